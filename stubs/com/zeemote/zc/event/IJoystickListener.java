/*
 * Stand-in for the Zeemote SDK's IJoystickListener: told when a controller's stick moves.
 */
package com.zeemote.zc.event;

public interface IJoystickListener {
	void joystickMoved(JoystickEvent event);
}
