/*
 * Stand-in for the old Play Games services' Invitation: an invitation to a real-time room,
 * passed in Intent extras by the invitation inbox.
 */
package com.google.android.gms.games.multiplayer;

import android.os.Parcelable;

public interface Invitation extends Parcelable {
	String getInvitationId();
}
