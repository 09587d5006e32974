/*
 * Stand-in for the old Play Games services' Leaderboard: the metadata of one leaderboard.
 */
package com.google.android.gms.games.leaderboard;

import android.net.Uri;

public interface Leaderboard {
	int SCORE_ORDER_LARGER_IS_BETTER = 1;

	String getLeaderboardId();

	String getDisplayName();

	Uri getIconImageUri();

	int getScoreOrder();
}
