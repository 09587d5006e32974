/*
 * Stand-in for the old Play Games services' LeaderboardBuffer: the leaderboards a load
 * returns, in a list.
 */
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LeaderboardBuffer implements Iterable<Leaderboard> {
	private final List<Leaderboard> items;

	public LeaderboardBuffer(List<? extends Leaderboard> items) {
		this.items = new ArrayList<Leaderboard>(items);
	}

	@Override
	public Iterator<Leaderboard> iterator() {
		return items.iterator();
	}
}
