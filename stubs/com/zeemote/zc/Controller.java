/*
 * Stand-in for the Zeemote SDK's Controller: one joystick controller. It keeps its status,
 * button and joystick listeners and tells the status listeners when it connects and
 * disconnects. While it is connected, what the device sends (joystickMoved, buttonReleased)
 * goes to the listeners of that kind; with no device here, a test plays the device.
 */
package com.zeemote.zc;

import com.zeemote.zc.event.ButtonEvent;
import com.zeemote.zc.event.ControllerEvent;
import com.zeemote.zc.event.DisconnectEvent;
import com.zeemote.zc.event.IButtonListener;
import com.zeemote.zc.event.IJoystickListener;
import com.zeemote.zc.event.IStatusListener;
import com.zeemote.zc.event.JoystickEvent;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Controller {
	private final List<IStatusListener> statusListeners = new CopyOnWriteArrayList<IStatusListener>();
	private final List<IButtonListener> buttonListeners = new CopyOnWriteArrayList<IButtonListener>();
	private final List<IJoystickListener> joystickListeners = new CopyOnWriteArrayList<IJoystickListener>();
	private volatile boolean connected;

	public Controller(int id) {
	}

	public void addStatusListener(IStatusListener l) {
		statusListeners.add(l);
	}

	public void addButtonListener(IButtonListener l) {
		buttonListeners.add(l);
	}

	public void addJoystickListener(IJoystickListener l) {
		joystickListeners.add(l);
	}

	public void removeStatusListener(IStatusListener l) {
		statusListeners.remove(l);
	}

	public void removeButtonListener(IButtonListener l) {
		buttonListeners.remove(l);
	}

	public void removeJoystickListener(IJoystickListener l) {
		joystickListeners.remove(l);
	}

	public boolean isConnected() {
		return connected;
	}

	/** Called by the connection process once a device is linked. */
	public void connect() {
		if (connected)
			return;
		connected = true;
		ControllerEvent e = new ControllerEvent(this);
		for (IStatusListener l : statusListeners)
			l.connected(e);
	}

	public void disconnect() throws IOException {
		if (!connected)
			return;
		connected = false;
		DisconnectEvent e = new DisconnectEvent(this);
		for (IStatusListener l : statusListeners)
			l.disconnected(e);
	}

	public void joystickMoved(JoystickEvent e) {
		if (connected)
			for (IJoystickListener l : joystickListeners)
				l.joystickMoved(e);
	}

	public void buttonReleased(ButtonEvent e) {
		if (connected)
			for (IButtonListener l : buttonListeners)
				l.buttonReleased(e);
	}
}
