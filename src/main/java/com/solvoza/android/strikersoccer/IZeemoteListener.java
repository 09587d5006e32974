package com.solvoza.android.strikersoccer;

import com.zeemote.zc.event.ButtonEvent;
import com.zeemote.zc.event.JoystickEvent;

/**
 * Receives Zeemote controller events: button releases and joystick changes.
 */
public interface IZeemoteListener {
    /**
     * Called whenever one of the buttons of the Zeemote controller was 
     * released.
     * 
     * @param evnt object containing information about the event
     */
    public void buttonReleased(final ButtonEvent evnt);

    /**
     * Called whenever the joystick state has been changed.
     * 
     * @param evnt object containing information about the event
     */
    public void joystickMoved(JoystickEvent evnt);
}
