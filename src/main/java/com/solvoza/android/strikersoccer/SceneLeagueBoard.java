/*
 * League standings screen: the constructor loads the competition and its team rows from the
 * database, and createScene renders the whole table once into a single bitmap. Scrolling moves
 * that bitmap inside a clipped window. Touch events go to the buttons and to a GestureDetector
 * built in startScene. onScroll drags the table directly, while onFling sets a velocity that
 * updateAnimations applies and decays each frame. Back reports -1 and next reports the competition
 * id, at most once.
 */
package com.solvoza.android.strikersoccer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;

public class SceneLeagueBoard extends Scene implements OnGestureListener {

	AnimatedObject board;
	private GestureDetector gestureScanner;
	
	boolean send_response=false;
	/**
	 * Pixel offset of the table inside the window, kept between 0 and max_scroll; being an int,
	 * fractional steps are truncated.
	 */
	int origin_scroll=0;
	float velocity_scroll=0;
	int max_scroll=0;
	
	/**
	 * Indexed by competition.difficulty_level, with 1 to 3 naming easy, medium and hard.
	 */
	int levels_strings[]={0,R.string.easy,R.string.medium,R.string.hard};
	
	CompetitionDB competition;
	int competition_id;
	
	List<CompetitionTeamDB> lista;
	
	public SceneLeagueBoard(GameView gv,int cid)
	{
		super(gv);
		
		competition_id=cid;
		
		competition= MainGame.database.getCompetitionDB(competition_id);
		lista=MainGame.database.getLeagueTeams(competition_id);
	}
	
	@Override
	public void startScene() {
		
		// GestureDetector's constructor needs a Looper on the calling thread, so one is prepared
		// if absent; the detector must exist before any touch reaches onTouchEvent.
		if(Looper.myLooper()==null)
			Looper.prepare();
		
		gestureScanner=new GestureDetector(this);
		
		super.startScene();
		
	}
	
	@Override
	public void createScene() {
	
		Paint plines=new Paint();
		plines.setARGB(200,255,255,255);
		plines.setAntiAlias(true);
		
		super.createScene();
		
		
			
		
		addDefaultBackground(competition.name+" "+PlayerBitmap.currentActivity.getString(R.string.board)+" ("+PlayerBitmap.currentActivity.getString(levels_strings[competition.difficulty_level])+")");
		addDefaultBackButton(PlayerBitmap.currentActivity.getString(R.string.back));
		addDefaultNextButton(PlayerBitmap.currentActivity.getString(R.string.next));
		
		
		
		
		int margin=7;
		
		int lineh=24;
		int x_text=71;
		int fz=14;
		
		Bitmap sube =getResourcesBitmap(R.drawable.sube);
		Bitmap baja =getResourcesBitmap(R.drawable.baja);
		
		Bitmap bmp;
		// The height fits a header, one 24 px row per team and margins; 10 teams give 11*24+21 =
		// 285 px.
		bmp=PlayerBitmap.createRoundRectBitmap(502, (lista.size()+1)*lineh+3*margin, 50, 0, 0, 0, 12);
		Canvas c= new Canvas(bmp);
		c.setDrawFilter(df_nice);
		
	
		drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.team), x_text, lineh, c,fz,Align.LEFT);
		// Stat columns are centred at 224 px and every 40 px after, matching the row values drawn
		// below.
		drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.games_played), 16+8+200, lineh, c,fz,Align.CENTER);
		drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.games_won), 16+8+200+40, lineh, c,fz,Align.CENTER);
		drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.games_drawn), 16+8+200+40*2, lineh, c,fz,Align.CENTER);
		drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.games_lost), 16+8+200+40*3, lineh, c,fz,Align.CENTER);
		drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.goals_favour), 16+8+200+40*4, lineh, c,fz,Align.CENTER);
		drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.goals_against), 16+8+200+40*5, lineh, c,fz,Align.CENTER);
		drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.points_short), 16+8+200+40*6, lineh, c,fz,Align.CENTER);
		
		
		c.drawLine(24, lineh+7, 478, lineh+7, plines);
		
		int y=lineh*2;
		int pos=1;
		
		for(CompetitionTeamDB comp:lista)
		{
			
			
			int cr=255,cg=255,cb=255;
			// Controlled teams get blue zeroed, giving yellow text instead of white.
			if(comp.controlado>0)
				cb=0;
			
			// baja is drawn when pos exceeds increment, sube when pos is smaller, and no arrow
			// when they are equal; pos 3 with increment 5 draws sube.
			int delta_pos=pos-comp.increment;
			
			if(delta_pos>0)
				c.drawBitmap(baja,29,y-12-1,paint_sprites);
			else if(delta_pos<0)
				c.drawBitmap(sube,29,y-12-1,paint_sprites);
			
			drawTextShadow(""+pos, 64, y, c,fz,Align.RIGHT,cr,cg,cb);//POSICION
			drawTextShadow(comp.team.name, x_text, y, c,fz,Align.LEFT,cr,cg,cb);
			drawTextShadow(""+comp.jugados, 16+8+200, y, c,fz,Align.CENTER,cr,cg,cb);//JUGADOS
			drawTextShadow(""+comp.ganados, 16+8+200+40, y, c,fz,Align.CENTER,cr,cg,cb);
			drawTextShadow(""+comp.empatados, 16+8+200+40*2, y, c,fz,Align.CENTER,cr,cg,cb);
			drawTextShadow(""+comp.perdidos, 16+8+200+40*3, y, c,fz,Align.CENTER,cr,cg,cb);
			drawTextShadow(""+comp.goles_favor, 16+8+200+40*4, y, c,fz,Align.CENTER,cr,cg,cb);
			drawTextShadow(""+comp.goles_contra, 16+8+200+40*5, y, c,fz,Align.CENTER,cr,cg,cb);
			drawTextShadow(""+comp.puntos, 16+8+200+40*6, y, c,fz,Align.CENTER,cr,cg,cb);
	
			
			c.drawLine(24, y+margin, 478, y+margin, plines);
			
			y+=lineh;
			pos++;
		}

		board=new AnimatedObject(10,50,bmp);
		// The clip window runs from y=50 to 40 px above the bottom; board.y moves while the clip
		// stays fixed.
		board.clip=new Rect(0,50,GameStates.width,GameStates.height-40);
		this.addSprite(board);
	
		// If the table is shorter than the window this is negative, and the clamp to 0 keeps the
		// table unscrolled.
		max_scroll=bmp.getHeight()-(board.clip.bottom-board.clip.top);
		
	}
	

	@Override
	public void onTouchEvent(MotionEvent event) {
		float xt=event.getX()/GameStates.scale;
		float yt=event.getY()/GameStates.scale;
		
		if(event.getAction()==MotionEvent.ACTION_UP){
		
			if(button.touched(xt, yt))
				{enviarRespuesta(-1);}
			
			else if(button_next.touched(xt, yt))
			{ enviarRespuesta(competition.id);}
			
		}else if(event.getAction()==MotionEvent.ACTION_DOWN){
			
		}else if(event.getAction()==MotionEvent.ACTION_MOVE){
			
		}
		
		// Every event is also fed to the gesture detector, so drags and flings scroll whatever the
		// buttons did.
		gestureScanner.onTouchEvent(event);
		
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

	
	@Override
	public void updateAnimations() {
		super.updateAnimations();
		
		// Fling inertia: the offset moves by velocity and is clamped (max first, then 0, so a
		// negative max_scroll ends at 0); velocity then decays 10% per frame until it drops below
		// 1, as in 20, 18, 16.2.
		origin_scroll-=velocity_scroll;
		
		if(origin_scroll>max_scroll)
			origin_scroll=max_scroll;
		
		if(origin_scroll<0)
			origin_scroll=0;
	
		velocity_scroll*=0.9F;
		
		if(Math.abs(velocity_scroll)<1)
			velocity_scroll=0;
			
		board.y=50-origin_scroll;
	}
	
	//GESTURE LISTENER

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		// Converts fling speed in screen pixels per second into a per-frame step in logical
		// pixels; 1000 at scale 2 gives 25. A downward fling is positive and lowers the offset,
		// showing rows nearer the top.
		velocity_scroll=velocityY/GameStates.scale*0.05F;
		
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		// A drag cancels inertia and moves the offset by the finger distance in logical pixels;
		// dragging up gives a positive distanceY and reveals lower rows.
		velocity_scroll=0;
		
		origin_scroll+=distanceY/GameStates.scale;
		
		if(origin_scroll>max_scroll)
			origin_scroll=max_scroll;
		
		if(origin_scroll<0)
			origin_scroll=0;
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	

}
