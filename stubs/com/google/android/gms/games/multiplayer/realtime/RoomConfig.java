/*
 * Stand-in for the old Play Games services' RoomConfig: what createRoom or joinRoom is asked
 * for (invitees, auto-match criteria or the invitation to accept) and the listeners the room
 * answers; the GamesClient stand-in reads them through the getters.
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import com.google.android.gms.games.GamesClient;

import java.util.ArrayList;

/**
 * Carries a room request by holding its Builder, and each getter reads that Builder's field
 * directly, so Builder setters called after build() still show through, and getInvitedPlayerIds
 * returns the Builder's own list rather than a copy.
 */
public final class RoomConfig {
	private final Builder b;

	private RoomConfig(Builder b) {
		this.b = b;
	}

	public static Builder builder(RoomUpdateListener listener) {
		return new Builder(listener);
	}

	public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers,
			long exclusiveBitMask) {
		Bundle criteria = new Bundle();
		criteria.putInt(GamesClient.EXTRA_MIN_AUTOMATCH_PLAYERS, minAutoMatchPlayers);
		criteria.putInt(GamesClient.EXTRA_MAX_AUTOMATCH_PLAYERS, maxAutoMatchPlayers);
		criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
		return criteria;
	}

	public RoomUpdateListener getRoomUpdateListener() {
		return b.updateListener;
	}

	public RoomStatusUpdateListener getRoomStatusUpdateListener() {
		return b.statusListener;
	}

	public RealTimeMessageReceivedListener getMessageReceivedListener() {
		return b.messageListener;
	}

	public String getInvitationId() {
		return b.invitationId;
	}

	public ArrayList<String> getInvitedPlayerIds() {
		return b.invitees;
	}

	public Bundle getAutoMatchCriteria() {
		return b.autoMatchCriteria;
	}

	public static final class Builder {
		private final RoomUpdateListener updateListener;
		private RoomStatusUpdateListener statusListener;
		private RealTimeMessageReceivedListener messageListener;
		private String invitationId;
		private final ArrayList<String> invitees = new ArrayList<String>();
		private Bundle autoMatchCriteria;

		private Builder(RoomUpdateListener listener) {
			updateListener = listener;
		}

		public Builder setMessageReceivedListener(RealTimeMessageReceivedListener l) {
			messageListener = l;
			return this;
		}

		public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener l) {
			statusListener = l;
			return this;
		}

		public Builder setInvitationIdToAccept(String invitationId) {
			this.invitationId = invitationId;
			return this;
		}

		public Builder addPlayersToInvite(ArrayList<String> playerIds) {
			invitees.addAll(playerIds);
			return this;
		}

		public Builder setAutoMatchCriteria(Bundle autoMatchCriteria) {
			this.autoMatchCriteria = autoMatchCriteria;
			return this;
		}

		public RoomConfig build() {
			return new RoomConfig(this);
		}
	}
}
