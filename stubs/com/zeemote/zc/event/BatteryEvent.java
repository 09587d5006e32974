/*
 * Stand-in for the Zeemote SDK's BatteryEvent: a battery report of a controller. Nothing here
 * sends one; it is the parameter type of IStatusListener.batteryUpdate.
 */
package com.zeemote.zc.event;

public class BatteryEvent extends ControllerEvent {
	public BatteryEvent(Object controller) {
		super(controller);
	}
}
