/*
 * Stand-in for the Zeemote SDK's JoystickEvent: the stick's raw position as the device sends
 * it, each axis from RAW_MIN (left/up) to RAW_MAX (right/down), 0 at rest.
 */
package com.zeemote.zc.event;

public class JoystickEvent extends ControllerEvent {
	public static final int RAW_MIN = -127;
	public static final int RAW_MAX = 127;

	private final int x;
	private final int y;

	public JoystickEvent(Object controller, int x, int y) {
		super(controller);
		this.x = x;
		this.y = y;
	}

	/** The x position mapped linearly from [RAW_MIN, RAW_MAX] onto [min, max]. */
	public int getScaledX(int min, int max) {
		return scale(x, min, max);
	}

	/** The y position mapped linearly from [RAW_MIN, RAW_MAX] onto [min, max]. */
	public int getScaledY(int min, int max) {
		return scale(y, min, max);
	}

	private static int scale(int raw, int min, int max) {
		return min + Math.round((raw - RAW_MIN) * (float) (max - min) / (RAW_MAX - RAW_MIN));
	}
}
