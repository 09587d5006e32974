/*
 * Stand-in for the old Play Games services' LeaderboardScore: one player's score on a
 * leaderboard, with its rank.
 */
package com.google.android.gms.games.leaderboard;

import android.net.Uri;

import com.google.android.gms.games.Player;

public interface LeaderboardScore {
	Player getScoreHolder();

	String getDisplayRank();

	String getScoreHolderDisplayName();

	Uri getScoreHolderIconImageUri();

	String getDisplayScore();
}
