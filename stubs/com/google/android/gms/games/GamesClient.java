/*
 * Stand-in for Google Play games services, a sign-in service that is not part of this project:
 * sign-in succeeds at once and checks no account; achievements and scores are kept in memory.
 */
package com.google.android.gms.games;

import android.content.Intent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GamesClient {

	/** The result code by which the leaderboards and achievements screens say the player signed out there. */
	public static final int RESULT_RECONNECT_REQUIRED = 10001;

	public final Set<String> m_oUnlocked = new HashSet<>();
	public final Map<String, Long> m_oScores = new HashMap<>();

	private boolean m_bSignedIn;

	public void signIn() {
		m_bSignedIn = true;
	}

	public void signOut() {
		m_bSignedIn = false;
	}

	public boolean isSignedIn() {
		return m_bSignedIn;
	}

	public void unlockAchievement(String strID) {
		m_oUnlocked.add(strID);
	}

	public void submitScore(String strLeaderboardID, long nScore) {
		m_oScores.put(strLeaderboardID, nScore);
	}

	public Intent getLeaderboardsIntent() {
		return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
	}

	public Intent getAchievementsIntent() {
		return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
	}
}
