/*
 * Friendly-match type menu with three buttons plus back. A press highlights the button under the
 * finger, and the release reports 1, 2, 3 or -1 to the scene listener. The send_response flag
 * makes only the first report count, so double taps and back presses after a choice are ignored.
 */
package com.solvoza.android.strikersoccer;

import android.view.KeyEvent;
import android.view.MotionEvent;

public class SceneFriendly extends Scene {

	boolean send_response=false;
	
	ButtonObject button_friendly=null;
	ButtonObject button_kids=null;
	ButtonObject button_online=null;
	
	
	
	public SceneFriendly(GameView gv) {
		super(gv);	
		
	
	
	}



	@Override
	public void createScene() {
		super.createScene();
	
		
		addDefaultBackground(PlayerBitmap.currentActivity.getString(R.string.select_friendly_type));
		addDefaultBackButton(PlayerBitmap.currentActivity.getString(R.string.back));
		
		// The buttons share a left edge 117 px left of centre and stack 60 px apart, starting at
		// y=80.
		int xw=GameStates.width/2-117;
		
		int y=80;
		int yinc=60;
		
		button_friendly=new ButtonObject(xw,y,PlayerBitmap.currentActivity.getString(R.string.friendly_match),this,0);
		addSprite(button_friendly);
		y+=yinc;
		button_kids=new ButtonObject(xw,y,PlayerBitmap.currentActivity.getString(R.string.kids_mode_match),this,0);
		addSprite(button_kids);
		y+=yinc;
		button_online=new ButtonObject(xw,y,PlayerBitmap.currentActivity.getString(R.string.online_friendly),this,0);
		addSprite(button_online);
	
		
	
		
		
	}
	
	
	@Override
	public void onTouchEvent(MotionEvent event) {
		float xt=event.getX()/GameStates.scale;
		float yt=event.getY()/GameStates.scale;
		
		// A release resets all pressed looks first, then the first matching button wins: friendly
		// 1, kids 2, online 3, back -1.
		if(event.getAction()==MotionEvent.ACTION_UP){
			button_friendly.setStatus(0);
			button_kids.setStatus(0);
			button_online.setStatus(0);
			
			if(button_friendly.touched(xt,yt))
				{enviarRespuesta(1);}
			
			else if(button_kids.touched(xt,yt))
				{enviarRespuesta(2);}
			else if(button_online.touched(xt,yt))
				{enviarRespuesta(3);}
		
			else if(button.touched(xt, yt))
			{ enviarRespuesta(-1);}
			
		}else if(event.getAction()==MotionEvent.ACTION_DOWN){
			
			// On a press, all buttons are reset before the one under the finger is marked, so at
			// most one shows as pressed.
			button_friendly.setStatus(0);
			button_kids.setStatus(0);
			button_online.setStatus(0);
			
			if(button_friendly.touched(xt,yt))
				{button_friendly.setStatus(1);}
			
			else if(button_kids.touched(xt,yt))
				{button_kids.setStatus(1);}
			else if(button_online.touched(xt,yt))
				{button_online.setStatus(1);}
		
			
			
		}else if(event.getAction()==MotionEvent.ACTION_MOVE){
			
		}
		
	}
	
	
	@Override
	public void onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK) enviarRespuesta(-1);
	}
	
	public void enviarRespuesta(int resp){
		// Only the first call reaches the listener.
		if(!send_response)
		{
			send_response=true;
			response_listener.getSceneResponse(resp);
		}
	}


	
	

}
