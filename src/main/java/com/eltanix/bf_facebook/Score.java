/*
 * Holds a friend's id, display name and score, set once in the constructor and read through
 * getters only.
 */
package com.eltanix.bf_facebook;

public class Score {
	public Score(String i_friendId, String i_name, long i_score) {
		m_friendId = i_friendId;
		m_score = i_score;
		m_name = i_name;
	}

	public String getId() {
		return m_friendId;
	}

	public String getName() {
		return m_name;
	}

	public long getScore() {
		return m_score;
	}

	private long m_score;
	private String m_friendId;
	private String m_name;
}
