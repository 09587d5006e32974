/*
 * Stand-in for the old Play Games services' Room: a real-time room as one client sees it.
 */
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

public interface Room {
	String getRoomId();

	ArrayList<Participant> getParticipants();

	String getCreatorId();

	String getParticipantId(String playerId);
}
