/*
 * Stand-in for the old Play Games services' OnLeaderboardMetadataLoadedListener: answer of
 * GamesClient.loadLeaderboardMetadata.
 */
package com.google.android.gms.games.leaderboard;

public interface OnLeaderboardMetadataLoadedListener {
	void onLeaderboardMetadataLoaded(int statusCode, LeaderboardBuffer leaderboards);
}
