/*
 * Stand-in for the Zeemote SDK's IButtonListener: told when a controller button goes down
 * and up.
 */
package com.zeemote.zc.event;

public interface IButtonListener {
	void buttonPressed(ButtonEvent event);

	void buttonReleased(ButtonEvent event);
}
