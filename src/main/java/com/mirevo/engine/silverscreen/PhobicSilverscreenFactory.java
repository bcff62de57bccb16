/*
 * Supplies a hero implementation and a gestures implementation through two getter methods.
 */
package com.mirevo.engine.silverscreen;

public interface PhobicSilverscreenFactory {
	public PhobicSilverscreenHero getHeroInstance();
	public PhobicSilverscreenGestures getGesturesInstance();
}
