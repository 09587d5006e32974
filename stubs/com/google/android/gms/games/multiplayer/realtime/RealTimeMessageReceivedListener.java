/*
 * Stand-in for the old Play Games services' RealTimeMessageReceivedListener: receives the
 * messages sent to this participant of a room.
 */
package com.google.android.gms.games.multiplayer.realtime;

public interface RealTimeMessageReceivedListener {
	void onRealTimeMessageReceived(RealTimeMessage message);
}
