/*
 * Team editing screen: shows six shirt patterns, two colour swatches, the team name, a shirt
 * preview and a slider, and writes every change straight into the shared TeamPreferences object.
 * Taps on a swatch or the name are passed to the Handler. Colour and name results come back
 * through colorChanged and setName, which swap in new bitmaps and refresh the preview. The back
 * key or back button saves prefs to the database, clears cached shirts for the team and reports
 * response 0, at most once.
 */
package com.solvoza.android.strikersoccer;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solvoza.android.strikersoccer.ColorPickerDialog.OnColorChangedListener;

public class SceneEdit extends Scene implements OnColorChangedListener {


	
	AnimatedObject sliderbar;
	AnimatedObject slidergrip;
	/**
	 * Guards enviarRespuesta so the save and the scene response happen only once, even if back is
	 * triggered again.
	 */
	boolean send_response=false;
	
	/**
	 * True while a press that began on the slider bar is being dragged; while it is set, a release
	 * skips the swatches, name and thumbnails.
	 */
	boolean slider_trapped=false;
	/**
	 * Range of grip x positions; the max is the bar's right edge minus the grip width, so the grip
	 * never overhangs the bar.
	 */
	int slider_min;
	int slider_max;
	
	
	AnimatedObject[] camisetas;
	/**
	 * lasttouch remembers which swatch was tapped, so colorChanged knows which colour to replace;
	 * it stays null until a swatch is tapped.
	 */
	AnimatedObject shirtprev,nameobj,c1obj,c2obj,lasttouch;
	/**
	 * Blank name plate kept as a template; each name change draws onto a fresh copy of it.
	 */
	Bitmap bmp_name_bg;
	RectF rect=new RectF();
	Paint paint_sel=new Paint();
	Handler mHandler;
	TeamPreferences prefs;
	
	public SceneEdit(GameView gv,Handler h,TeamPreferences tp) {
		super(gv);
		
		paint_sel.setARGB(255, 255, 255, 0);
		paint_sel.setAntiAlias(true);
		// An OUTER blur paints only a glow outside the shape, so the highlight rings the selected
		// thumbnail without covering it.
		paint_sel.setMaskFilter(new BlurMaskFilter(4,Blur.OUTER));
		paint_sel.setStyle(Style.FILL);
		mHandler=h;
		prefs=tp;
	
		addDefaultBackground(PlayerBitmap.currentActivity.getString(R.string.edit_team));
		addDefaultBackButton(PlayerBitmap.currentActivity.getString(R.string.back));
		
		
		Bitmap bmp;
		bmp=PlayerBitmap.createRoundRectBitmap(238, 233, 51, 0, 0, 0, 12);
		AnimatedObject frameObj=new AnimatedObject(12,52,bmp);
		addSprite(frameObj);
		
		bmp=PlayerBitmap.createRoundRectBitmap(44, 44, 255, prefs.r1,prefs.g1, prefs.b1, 4);
		c1obj=new AnimatedObject(71,214,bmp);
		addSprite(c1obj);
		bmp=PlayerBitmap.createRoundRectBitmap(44, 44, 255, prefs.r2,prefs.g2, prefs.b2, 4);
		c2obj=new AnimatedObject(154,214,bmp);
		addSprite(c2obj);
		
		
		camisetas=new AnimatedObject[6];
		for(int i=0;i<6;i++){
			
			// Thumbnails use fixed grey colours so only the pattern differs, and each is halved to
			// fit the grid.
			bmp=ShirtGenerator.getShirt(i+1, 100, 100, 100, 200, 200, 200,this,0);
			Bitmap mini=this.cloneHalfBitmap(bmp);
			// Three per row: i%3 picks the column and i/3 the row, so i=4 lands at (104,137).
			camisetas[i]=new AnimatedObject((i%3)*60+44,(i/3)*65+72,mini);
			addSprite(camisetas[i]);
		}
		bmp=getResourcesBitmap(R.drawable.cam_shadow);
		AnimatedObject shadowObj = new AnimatedObject(330,51,bmp);
		addSprite(shadowObj);
		bmp=ShirtGenerator.getShirt(prefs.camiseta, prefs.r1,prefs.g1, prefs.b1, prefs.r2,prefs.g2, prefs.b2,this,0);
		shirtprev=new AnimatedObject(340,61,bmp);
		addSprite(shirtprev);
		
		bmp_name_bg=PlayerBitmap.createRoundRectBitmap(214, 35, 51, 0, 0, 0, 12);
		bmp=cloneBitmap(bmp_name_bg);
		this.drawTextShadow(prefs.name, bmp.getWidth()/2,bmp.getHeight()/2+5, bmp, 16, Align.CENTER);
		nameobj=new AnimatedObject(288,177,bmp);
		addSprite(nameobj);
	
		bmp=getResourcesBitmap(R.drawable.skin_sel);
		AnimatedObject skinObj=new AnimatedObject(282,221,bmp);
		this.addSprite(skinObj);
	
		bmp=getResourcesBitmap(R.drawable.sliderbar);
		sliderbar=new AnimatedObject(294,253,bmp);
		this.addSprite(sliderbar);
	
		bmp=getResourcesBitmap(R.drawable.slidergrip);
		slidergrip=new AnimatedObject(364,260,bmp);
		this.addSprite(slidergrip);
		
		slider_trapped=false;
		slider_min=(int) this.sliderbar.x;
		slider_max=(int) (this.sliderbar.x+this.sliderbar.bmp.getWidth()-this.slidergrip.bmp.getWidth());
		// Maps the stored raza (0..100) onto a grip x; with a range of 294 to 394, raza 50 puts
		// the grip at 344.
		this.slidergrip.x=(prefs.raza*(slider_max-slider_min)/100.0F)+slider_min;
				
	}
	
	@Override
	public void updateCanvas(Canvas c) {
		super.updateCanvas(c);
		c.setDrawFilter(df_nice);
		
		// camiseta is 1-based (1..6), hence the -1; the rectangle is the 50 px thumbnail extended
		// 2 px above and below, drawn after super so the glow sits on top.
		rect.left=camisetas[prefs.camiseta-1].x;
		rect.top=camisetas[prefs.camiseta-1].y-2;
		rect.right=camisetas[prefs.camiseta-1].x+50-1;
		rect.bottom=camisetas[prefs.camiseta-1].y+50-1+2;
		
		c.drawRoundRect(rect, 12, 12, paint_sel);
			
	
	}
	

	@Override
	public void onTouchEvent(MotionEvent event) {
		float xt=event.getX()/GameStates.scale;
		float yt=event.getY()/GameStates.scale;
		
		// A release checks the back button first; the swatches, name and thumbnails are checked
		// only when no slider drag is active, and a release that ends a drag just fixes the grip's
		// final position.
		if(event.getAction()==MotionEvent.ACTION_UP){
		
			if(button.touched(xt, yt))
				enviarRespuesta();
			else if(!slider_trapped && c1obj.touched(xt, yt))
			{
				lasttouch=c1obj;
				
				// Passes the swatch's current colour as arg1 of message 6; dispatchMessage runs
				// the handler synchronously on this thread.
				Message msg = mHandler.obtainMessage(6,Color.argb(255, prefs.r1, prefs.g1, prefs.b1),0);
				mHandler.dispatchMessage(msg);
				
			}
			else if(!slider_trapped && c2obj.touched(xt, yt))
			{
				lasttouch=c2obj;
				Message msg = mHandler.obtainMessage(6,Color.argb(255, prefs.r2, prefs.g2, prefs.b2),0);
				mHandler.dispatchMessage(msg);
			}else if(!slider_trapped && nameobj.touched(xt, yt))
			{
				// The current name goes along as the message object, so whatever handles code 7
				// can start from it.
				Message msg = mHandler.obtainMessage(7,prefs.name);
				mHandler.dispatchMessage(msg);
			}
			else if(!slider_trapped)
			{
				for(int i=0;i<6;i++){
					if(camisetas[i].touched(xt, yt))
					{
						this.prefs.camiseta=i+1;
						this.updateShirt();
						// Stops at the first thumbnail hit, after the preview has been rebuilt.
						return;
					}
				}
			}else{
				slider_trapped=false;
				this.setGrip(xt);
			}
			
			
		}else if(event.getAction()==MotionEvent.ACTION_DOWN){
			
			// A drag can only start on the bar itself; after that, moves follow the finger
			// anywhere until release.
			if(sliderbar.touched(xt, yt)){
				this.slider_trapped=true;
				this.setGrip(xt);
			}
			
		}else if(event.getAction()==MotionEvent.ACTION_MOVE){
			
			if(this.slider_trapped)
			{
				this.setGrip(xt);
			}
			
		}
		
	}
	
	
	
	private void setGrip(float xt) {
		// Centres the grip on the finger, clamps it to the range, then derives raza with
		// truncation; with range 294..394, grip width 20 and a touch at 350, x becomes 340 and
		// raza 46.
		this.slidergrip.x=xt-this.slidergrip.bmp.getWidth()/2;
		
		
		if(this.slidergrip.x<this.slider_min)
			this.slidergrip.x=this.slider_min;
		if(this.slidergrip.x>slider_max)
			this.slidergrip.x=this.slider_max;
		
		prefs.raza=(int)((this.slidergrip.x-this.slider_min)*100/(this.slider_max-this.slider_min));
		
		
	}


	@Override
	public void onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK) enviarRespuesta();
	}
	public void enviarRespuesta(){
		if(!send_response)
		{
			// Persists the edited prefs and clears this team's cached shirts before reporting
			// response 0 to the listener.
			MainGame.database.updateTeamPrefs(prefs);
			ShirtGenerator.clearCache(prefs.team_id);
			
			send_response=true;
			response_listener.getSceneResponse(0);
		}
	}

	private void updateShirt(){
		
		Bitmap old=shirtprev.bmp;
		shirtprev.bmp=ShirtGenerator.getShirt(prefs.camiseta, prefs.r1,prefs.g1, prefs.b1, prefs.r2,prefs.g2, prefs.b2,this,0);
		// The old preview is recycled only after the new bitmap is assigned, so the sprite never
		// points at a recycled bitmap.
		old.recycle();
		
		
	}
	
	@Override
	public void colorChanged(int color) {
		int r=Color.red(color);
		int g=Color.green(color);
		int b=Color.blue(color);
		Bitmap bmp;
		bmp=PlayerBitmap.createRoundRectBitmap(44, 44, 255, r,g, b, 4);
		
		// Needs an earlier swatch tap; any swatch other than c1obj updates the second colour.
		Bitmap old=lasttouch.bmp;
		lasttouch.bmp=bmp;
		old.recycle();
		
		if(lasttouch.equals(c1obj)){
			prefs.r1=r;
			prefs.g1=g;
			prefs.b1=b;
		}else{
			prefs.r2=r;
			prefs.g2=g;
			prefs.b2=b;
		}
		
		this.updateShirt();
		
	}
	
	public void setName(String n){
	
		prefs.name=n;
		// prefs.name is updated first, then drawn on a copy of the blank plate, swapped in, and
		// the old label recycled.
		Bitmap bmp=cloneBitmap(bmp_name_bg);
		Bitmap old=nameobj.bmp;
		this.drawTextShadow(prefs.name, bmp.getWidth()/2,bmp.getHeight()/2+5, bmp, 16, Align.CENTER);
		nameobj.bmp=bmp;
		old.recycle();
		
		
	}
	

}
