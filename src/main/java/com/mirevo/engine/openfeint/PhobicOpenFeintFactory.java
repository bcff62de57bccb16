/*
 * Creates the game-service manager for a given activity.
 */
package com.mirevo.engine.openfeint;

import com.mirevo.engine.AndroidActivity;

public interface PhobicOpenFeintFactory {
	
	public PhobicOpenFeintManager getInstance(AndroidActivity activity);
}
