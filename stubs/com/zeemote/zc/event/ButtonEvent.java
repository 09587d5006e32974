/*
 * Stand-in for the Zeemote SDK's ButtonEvent: a button of a controller went down or up; it
 * carries the game action the device gives that button.
 */
package com.zeemote.zc.event;

public class ButtonEvent extends ControllerEvent {
	private final int gameAction;

	public ButtonEvent(Object controller, int gameAction) {
		super(controller);
		this.gameAction = gameAction;
	}

	public int getButtonGameAction() {
		return gameAction;
	}
}
