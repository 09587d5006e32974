/*
 * Stand-in for the old Play Games services' LeaderboardScoreBuffer: the scores a load
 * returns, best first, in a list.
 */
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LeaderboardScoreBuffer implements Iterable<LeaderboardScore> {
	private final List<LeaderboardScore> items;

	public LeaderboardScoreBuffer(List<? extends LeaderboardScore> items) {
		this.items = new ArrayList<LeaderboardScore>(items);
	}

	@Override
	public Iterator<LeaderboardScore> iterator() {
		return items.iterator();
	}
}
