/*
 * Menu for the team set: three stacked buttons for editing, sharing and downloading, plus a back
 * button, each reporting a numeric response to the scene listener at most once. Sharing dispatches
 * message 7 to the handler, and the name then arrives through setName. A non-blank name shows an
 * uploading screen and reports 2. A blank name re-sends message 7 along with a warning as message
 * 15.
 */
package com.solvoza.android.strikersoccer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint.Align;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class SceneEditMenu extends Scene {

	/**
	 * Set on the first response, so later taps or back presses are ignored.
	 */
	boolean send_response=false;
	
	ButtonObject button_edit=null;
	ButtonObject button_share=null;
	ButtonObject button_download=null;
	
	public String name="";
	
	Handler mHandler;
	
	public SceneEditMenu(GameView gv,Handler h) {
		super(gv);	
		
		
		
		mHandler=h;
	
	}



	@Override
	public void createScene() {
		super.createScene();
	
	
		
		addDefaultBackground(PlayerBitmap.currentActivity.getString(R.string.customize_team_set));
		addDefaultBackButton(PlayerBitmap.currentActivity.getString(R.string.back));
		
		// The left edge sits 117 px left of centre, and the buttons stack 60 px apart starting at
		// y=80.
		int xw=GameStates.width/2-117;
		
		int y=80;
		int yinc=60;
		
		button_edit=new ButtonObject(xw,y,PlayerBitmap.currentActivity.getString(R.string.edit_teams),this,0);
		addSprite(button_edit);
		y+=yinc;
		button_share=new ButtonObject(xw,y,PlayerBitmap.currentActivity.getString(R.string.share_current_set),this,0);
		addSprite(button_share);
		y+=yinc;
		button_download=new ButtonObject(xw,y,PlayerBitmap.currentActivity.getString(R.string.download_set),this,0);
		addSprite(button_download);
	
	}
	
	
	@Override
	public void onTouchEvent(MotionEvent event) {
		float xt=event.getX()/GameStates.scale;
		float yt=event.getY()/GameStates.scale;
		
		// Every release clears the pressed look on all three buttons before acting; edit answers
		// 1, download 3 and back -1.
		if(event.getAction()==MotionEvent.ACTION_UP){
			button_edit.setStatus(0);
			button_share.setStatus(0);
			button_download.setStatus(0);
			
			if(button_edit.touched(xt,yt))
				{enviarRespuesta(1);}
			
			else if(button_share.touched(xt,yt)){
							
				Message msg = mHandler.obtainMessage(7,"");
				mHandler.dispatchMessage(msg);
					
				
			}
			else if(button_download.touched(xt,yt))
				{enviarRespuesta(3);}
		
			else if(button.touched(xt, yt))
			{ enviarRespuesta(-1);}
			
		}else if(event.getAction()==MotionEvent.ACTION_DOWN){
			
			// A press only highlights the button under the finger (status 1); nothing is sent
			// until release.
			button_edit.setStatus(0);
			button_share.setStatus(0);
			button_download.setStatus(0);
			
			if(button_edit.touched(xt,yt))
				{button_edit.setStatus(1);}
			
			else if(button_share.touched(xt,yt))
				{button_share.setStatus(1);}
			else if(button_download.touched(xt,yt))
				{button_download.setStatus(1);}
		
			
			
		}else if(event.getAction()==MotionEvent.ACTION_MOVE){
			
		}
		
	}
	
	
	@Override
	public void onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK) enviarRespuesta(-1);
	}
	
	public void enviarRespuesta(int resp){
		if(!send_response)
		{
			send_response=true;
			
			response_listener.getSceneResponse(resp);
		}
	}



	public void setName(String n) {
		
		// Whitespace is trimmed, so a name made only of spaces counts as empty.
		name=n.trim();
		
		if(name!=null&&!name.equals("")){
		
			Bitmap bg= getResourcesBitmap(R.drawable.menu_seccion);
			// The loading screen is drawn on a copy of the menu background, then gameview.loading
			// is set and the canvas redrawn, so it is painted before response 2 is reported.
			gameview.loading_screen=cloneBitmap(bg);
			
			Canvas c= new Canvas(gameview.loading_screen);
			c.setDrawFilter(df_nice);
			drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.uploading_team_set), 5, 28, c,24,Align.LEFT);
			// textPaint is switched to CENTER for the centred line and restored to LEFT
			// afterwards, so later text keeps its left alignment.
			textPaint.setTextAlign(Align.CENTER);
			drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.wait_a_moment), GameStates.width/2, GameStates.height*3/4, c,18);
			textPaint.setTextAlign(Align.LEFT);
			
			Bitmap balon=getResourcesBitmap(R.drawable.balon_futbol_full);
			// The ball is centred at mid-width and mid-height (4/8 of the height).
			c.drawBitmap(balon, GameStates.width/2-balon.getWidth()/2, GameStates.height*4/8-balon.getHeight()/2, paint_sprites);
	
			gameview.loading=true;
			gameview.updateCanvas();
			
			enviarRespuesta(2);
		}
		else{
			// Blank name: message 7 goes out again with an empty string, followed by message 15
			// carrying the warning text.
			Message msg = mHandler.obtainMessage(7,"");
			mHandler.dispatchMessage(msg);
			
			msg = mHandler.obtainMessage(15,PlayerBitmap.currentActivity.getString(R.string.you_should_write_a_name));
			mHandler.dispatchMessage(msg);
			
		}
		
	}


	
	

}
