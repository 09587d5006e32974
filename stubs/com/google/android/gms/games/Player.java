/*
 * Stand-in for the old Play Games services' Player: a player as the games client reports it
 * (the signed-in player, or the holder of a leaderboard score).
 */
package com.google.android.gms.games;

import android.net.Uri;

public interface Player {
	String getDisplayName();

	String getPlayerId();

	Uri getHiResImageUri();

	Uri getIconImageUri();
}
