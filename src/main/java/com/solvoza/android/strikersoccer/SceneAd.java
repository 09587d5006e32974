/*
 * An advertisement screen with a background, one bottom-right button labelled "next" and a white
 * box centred on the screen. The handler gets message 5 when the scene starts and message 2 when
 * it stops. Releasing a touch on the button, or the back key, sends response 0 once.
 */
package com.solvoza.android.strikersoccer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class SceneAd extends Scene {

	boolean send_response=false;

	Handler mHandler;

    Paint paint_campo;

	public SceneAd(GameView gv,Handler handler) {
		super(gv);
		mHandler=handler;

		addDefaultBackground(PlayerBitmap.currentActivity.getString(R.string.advertisement));
		addDefaultBackButton(PlayerBitmap.currentActivity.getString(R.string.next));

        paint_campo=new Paint();
        paint_campo.setARGB(0xff,0xff,0xff,0xff);
        paint_campo.setStyle(Paint.Style.FILL);
	}
	
	public void startScene() {
		GameStates.mState=GameStates.STATE_RUNNING;


        // The handler is told before super.startScene runs, so it gets the message before the loop
        // thread starts.
        Message msg = mHandler.obtainMessage(5);
        mHandler.sendMessage(msg);
		
        super.startScene();
	}	

    public void stopScene() {
    	Message msg = mHandler.obtainMessage(2);	    	
    	mHandler.sendMessage(msg);
    	super.stopScene();
    }	
	
	public void updateCanvas(Canvas c) {
		
		super.updateCanvas(c);

		c.setDrawFilter(df_nice);
        // A white box 330x64 centred on the screen (163+2 px each side across, 30+2 px up and
        // down); on 480x320 it spans (75,128) to (405,192).
        c.drawRect(GameStates.width/2 - 163 - 2,GameStates.height/2 - 30 - 2, GameStates.width/2 + 163 + 2, GameStates.height/2 + 30 + 2,paint_campo);
	}



	public void showButtonNext() {
		// Shows the inherited back button, which this screen labels "next".
		button.visible=true;
	}

	public void onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP) {
			// Touch coordinates are divided by GameStates.scale into scene coordinates before the
			// hit test.
			float xt = event.getX() / GameStates.scale;
			float yt = event.getY() / GameStates.scale;
			if (button.touched(xt,yt)) {
				enviarRespuesta();
			}
		}
	}
	
    public void onKeyUp(int keyCode, KeyEvent msg) {
      	if(keyCode==KeyEvent.KEYCODE_BACK)
       	    enviarRespuesta();    	
    } 
    
    public void enviarRespuesta() {	
     // The flag makes sure the listener hears only the first tap or key press.
     if(send_response==false) {
    	send_response=true;
    	response_listener.getSceneResponse(0);   	
     }
    }	
	
}
