/*
 * Stand-in for the old Play Games services' LeaderboardVariant: the time span and collection
 * a score load asks for.
 */
package com.google.android.gms.games.leaderboard;

public interface LeaderboardVariant {
	int TIME_SPAN_ALL_TIME = 2;
	int COLLECTION_PUBLIC = 0;
	int COLLECTION_SOCIAL = 1;
}
