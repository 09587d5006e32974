/*
 * Shows an options screen with a control radio group, a detail radio group and a sound checkbox,
 * each seeded from SharedPreferences. The constructor stores the preferences and draws the
 * background and a Next or Back button. startScene then builds the controls, so settings must be
 * set first. A tap on the button or the back key saves every choice and reports 0 once.
 */
package com.solvoza.android.strikersoccer;

import android.content.SharedPreferences;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class SceneOptions extends Scene {
	MultiRadioObject control_select, graphic_select;
	CheckBoxObject sound_chk;

	boolean send_response = false;
	SharedPreferences settings;

	@Override
	public void startScene() {
		// The labels map in order to stored values 2, 3 and 1; a missing key selects 2.
		control_select = new MultiRadioObject(this, 25, 75, PlayerBitmap.currentActivity.getString(R.string.select_control),
				new String [] {
				PlayerBitmap.currentActivity.getString(R.string.assisted_touch),
				PlayerBitmap.currentActivity.getString(R.string.zeemote_joystick),
				PlayerBitmap.currentActivity.getString(R.string.advanced_touch)
		}, new int [] {2,
				3,
				1}, MultiRadioObject.ORIENTACION_HORIZONTAL, 130, settings.getInt("ControlUser2", 2));
		addSprite(control_select);

		// Low and high detail store 1 and 2; the default is 2.
		graphic_select = new MultiRadioObject(this, 25, 175, PlayerBitmap.currentActivity.getString(R.string.choose_detail),
				new String [] {
				PlayerBitmap.currentActivity.getString(R.string.low_detail),
				PlayerBitmap.currentActivity.getString(R.string.high_detail)
		}, new int [] {1,
				2}, MultiRadioObject.ORIENTACION_VERTICAL, 30, settings.getInt("GraphicDetail", 2));
		addSprite(graphic_select);

		sound_chk = new CheckBoxObject(25, 260, settings.getBoolean("SoundEnabled", true), PlayerBitmap.currentActivity.getString(R.string.sound_enabled), this);
		addSprite(sound_chk);

		GameStates.mState = GameStates.STATE_RUNNING;
		super.startScene();
	}
	public SceneOptions(GameView gv, SharedPreferences set, boolean show_next) {
		super(gv);
		settings = set;

		textPaint.setTextAlign(Paint.Align.LEFT);

		addDefaultBackground(PlayerBitmap.currentActivity.getString(R.string.options));
		if (show_next)
			addDefaultBackButton(PlayerBitmap.currentActivity.getString(R.string.next));
		else addDefaultBackButton(PlayerBitmap.currentActivity.getString(R.string.back));
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float xt = event.getX() / GameStates.scale;
			float yt = event.getY() / GameStates.scale;
			// Every control sees every tap and reacts only to its own hit test.
			control_select.touched(xt, yt);
			graphic_select.touched(xt, yt);
			sound_chk.touched(xt, yt);
			if (button.touched(xt, yt)) {
				enviarRespuesta();
			}
		}
	}

	@Override
	public void onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			enviarRespuesta();
		}
	}

	public void enviarRespuesta() {
		// Guard so repeated taps or back presses save and report only once.
		if (!send_response) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("GraphicDetail", graphic_select.getValue());
			editor.putInt("ControlUser2", control_select.getValue());
			editor.putBoolean("SoundEnabled", sound_chk.status);
			// commit writes synchronously, so the values are stored before the listener runs.
			editor.commit();

			// Music is started or paused only when the checkbox differs from the current sound
			// state.
			if (sound_chk.status) {
				if (!SoundManager.enabled) {
					SoundManager.enabled = true;
					SoundManager.startMusic();
				}
			} else {
				if (SoundManager.enabled) {
					SoundManager.enabled = false;
					SoundManager.pauseMusic();
				}
			}

			send_response = true;
			response_listener.getSceneResponse(0);
		}
	}

}
