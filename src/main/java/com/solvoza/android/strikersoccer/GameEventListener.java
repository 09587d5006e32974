/*
 * Callback for integer game events; codes include player selected and unselected.
 */
package com.solvoza.android.strikersoccer;

public interface GameEventListener {
	static final int GAME_EVENT_PLAYER_SELECTED = 1;
	static final int GAME_EVENT_PLAYER_UNSELECTED = 2;

	public void onGameEvent(int type);
}
