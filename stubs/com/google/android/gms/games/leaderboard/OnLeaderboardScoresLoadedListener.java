/*
 * Stand-in for the old Play Games services' OnLeaderboardScoresLoadedListener: answer of
 * GamesClient.loadTopScores and loadPlayerCenteredScores.
 */
package com.google.android.gms.games.leaderboard;

public interface OnLeaderboardScoresLoadedListener {
	void onLeaderboardScoresLoaded(int statusCode, LeaderboardBuffer leaderboard,
			LeaderboardScoreBuffer scores);
}
