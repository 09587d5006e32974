/*
 * Stand-in for the old Play Games services' OnInvitationReceivedListener: told of an
 * invitation that arrives for the connected player.
 */
package com.google.android.gms.games.multiplayer;

public interface OnInvitationReceivedListener {
	void onInvitationReceived(Invitation invitation);
}
