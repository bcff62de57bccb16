/*
 * Creates a Flurry manager from an activity, Flurry id and store name.
 */
package com.mirevo.engine.flurry;

import com.mirevo.engine.AndroidActivity;

public interface PhobicFlurryFactory {
    public PhobicFlurryManager getInstance(AndroidActivity activity, String flurryIds, String store);
}
