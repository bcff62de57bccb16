/*
 * Builds a Kochava tracking manager bound to one activity.
 */
package com.mirevo.engine.kochava;

import com.mirevo.engine.AndroidActivity;

public interface PhobicKochavaFactory {
    PhobicKochavaManager getInstance(AndroidActivity activity);
}
