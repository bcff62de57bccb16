/*
 * Builds the Amazon purchasing observer bound to a given activity.
 */
package com.mirevo.engine.amazon;

import com.mirevo.engine.AndroidActivity;

public interface PhobicAmazonFactory {
    public PhobicAmazonObserver getInstance(AndroidActivity activity);
}
