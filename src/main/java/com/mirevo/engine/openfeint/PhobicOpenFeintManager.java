/*
 * Declares the game-service operations the engine can call: setup from a Bundle, login state,
 * dashboard screens, score submission and lookup, achievement progress and a network check.
 */
package com.mirevo.engine.openfeint;

import android.os.Bundle;

public interface PhobicOpenFeintManager {
	public void initialize(Bundle data);
	
	public boolean isLoggedIn();
	public void login();
	public void logout();
	
	public void showLeaderboards();
	public void showGameDetail();
	public void showDashboard();
	public void showAchievements();
	
	public void submitScore(String leaderboard, long score);
	public void findUser(String name);
	public void showScores(String leaderboard);
	
	public long getLocalScore(String leaderboard);
	public String getHighScoreUser(String leaderboard, int duration);
	public long getHighScore(String leaderboard, int duration);
	public long getUserScore(String leaderboard, String user);
	/**
	 * Unlike the other score getters, getScores and getAllScores return nothing, so their results
	 * cannot come back as return values.
	 */
	public void getScores(String leaderboard);
	public void getAllScores();
	
	public void getAchievements(String user);
	public float getAchievementProgress(String id);
	public void setAchievementProgress(String id, float progress);
	
	public boolean isNetworkConnected();
}
