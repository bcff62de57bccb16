/*
 * An empty Activity subclass holding only a debug prefix constant.
 */
package com.mirevo.engine;

import android.app.Activity;

public class HeroManager extends Activity {
	private static final String HERO_DEBUG_PREFIX = "HERO MANAGER: ";

}
