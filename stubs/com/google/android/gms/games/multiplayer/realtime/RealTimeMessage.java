/*
 * Stand-in for the old Play Games services' RealTimeMessage: the data one participant sent
 * and who sent it.
 */
package com.google.android.gms.games.multiplayer.realtime;

public final class RealTimeMessage {
	private final String senderParticipantId;
	private final byte[] messageData;

	public RealTimeMessage(String senderParticipantId, byte[] messageData) {
		this.senderParticipantId = senderParticipantId;
		this.messageData = messageData;
	}

	public String getSenderParticipantId() {
		return senderParticipantId;
	}

	public byte[] getMessageData() {
		return messageData;
	}
}
