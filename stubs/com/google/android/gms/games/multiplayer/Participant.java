/*
 * Stand-in for the old Play Games services' Participant: one player's place in a real-time
 * room.
 */
package com.google.android.gms.games.multiplayer;

public interface Participant {
	boolean isConnectedToRoom();

	String getParticipantId();
}
