/*
 * Stand-in for the Zeemote SDK's DisconnectEvent: a controller lost its connection.
 */
package com.zeemote.zc.event;

public class DisconnectEvent extends ControllerEvent {
	public DisconnectEvent(Object controller) {
		super(controller);
	}
}
