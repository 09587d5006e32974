/*
 * Shows the road-to-glory preview image under a titled background with a back button. A release on
 * the back button, or the back key, reports 0 once; a release anywhere else sends handler message
 * 4.
 */
package com.solvoza.android.strikersoccer;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class SceneRoad extends Scene {
	Paint paint_campo;

	boolean send_response = false;

	Handler mHandler;
	
	public SceneRoad(GameView gv, Handler h) {
		super(gv);
		mHandler = h;

		addDefaultBackground(PlayerBitmap.currentActivity.getString(R.string.road_to_glory));
		addDefaultBackButton(PlayerBitmap.currentActivity.getString(R.string.back));

		Bitmap stbmp = getResourcesBitmap(R.drawable.roadprev);
		// Centred horizontally at the top of the screen.
		AnimatedObject stadiums = new AnimatedObject(GameStates.width / 2 - stbmp.getWidth() / 2, 0, stbmp);
		addSprite(stadiums);		
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float xt = event.getX() / GameStates.scale;
			float yt = event.getY() / GameStates.scale;
			if (button.touched(xt, yt)) {
				enviarRespuesta();
			} else {
				// info road to glory
				Message msg = mHandler.obtainMessage(4);
				mHandler.sendMessage(msg);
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
		// Only the first response is sent, so repeated back presses are ignored.
		if (!send_response) {
			send_response = true;
			response_listener.getSceneResponse(0);
		}
	}
}
