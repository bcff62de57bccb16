/*
 * Reports completed actions to Tapjoy, by ID or by action and parameter, and declares an offer
 * wall.
 */
package com.mirevo.engine.tapjoy;

public interface PhobicTapjoyManager {
	public void actionComplete(String actionId);
	public void actionComplete(String action, String param);
	
	public void showOfferwall();

}
