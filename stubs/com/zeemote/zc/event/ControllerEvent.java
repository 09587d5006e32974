/*
 * Stand-in for the Zeemote SDK's ControllerEvent: something that happened on a controller
 * (its source); the base of the other controller events.
 */
package com.zeemote.zc.event;

import java.util.EventObject;

public class ControllerEvent extends EventObject {
	public ControllerEvent(Object controller) {
		super(controller);
	}
}
