/*
 * Stand-in for the Zeemote SDK's IStatusListener: told when a controller connects,
 * disconnects or reports its battery.
 */
package com.zeemote.zc.event;

public interface IStatusListener {
	void batteryUpdate(BatteryEvent event);

	void connected(ControllerEvent event);

	void disconnected(DisconnectEvent event);
}
