/*
 * Creates an Urban Airship manager bound to one activity.
 */
package com.mirevo.engine.urbanairship;

import com.mirevo.engine.AndroidActivity;

public interface PhobicUrbanAirshipFactory {
    PhobicUrbanAirshipManager getInstance(AndroidActivity activity);
}
