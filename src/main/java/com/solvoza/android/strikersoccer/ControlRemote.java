package com.solvoza.android.strikersoccer;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The peer's team on the host of a Bluetooth match. MainGame's handler writes the input fields
 * from "rcontrol#" lines, and update leaves them as they were set. It is not the user's control.
 */
public class ControlRemote extends Control
{
	@Override
	public void changeIdTeam(int newTeam) {}

	@Override
	public void create() {}

	@Override
	public void update(Player player_controlado, int game_state, int game_state_last) {}

	@Override
	public void doDraw(Canvas canvas) {}

	@Override
	public void onKeyDown(int keyCode, KeyEvent event) {}

	@Override
	public void onKeyUp(int keyCode, KeyEvent event) {}

	@Override
	public void onTouchEvent(MotionEvent event) {}
}
