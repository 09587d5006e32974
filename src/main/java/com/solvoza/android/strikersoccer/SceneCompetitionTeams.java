/*
 * Lets the player review the rival teams for a new competition. The constructor either reuses a
 * previous rival list or draws number_of_teams-1 distinct random teams from the database, leaving
 * out the player's own team. createScene then shows the player's shirt and name on the left and
 * one ButtonTeam per rival in a grid. Touch and back-key handlers turn taps into a single integer
 * response through enviarRespuesta: -1 for back, 100 for next, or a rival's index in
 * lista_equipos.
 */
package com.solvoza.android.strikersoccer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SceneCompetitionTeams extends Scene
{
	/**
	 * Set by the first response so that later taps or key presses in the same scene are ignored.
	 */
	boolean send_response=false;
	public int competition_type=0;
	public int number_of_teams=0;
	public TeamPreferences	prefs;
	public List<TeamPreferences>	lista_equipos;
	List<TeamPreferences> teams;
	List<ButtonTeam> buttons;
	
	public SceneCompetitionTeams(GameView gv, TeamPreferences tp,  int type,  int num,List<TeamPreferences> lista_equipos_old)
	{
		super(gv);
		prefs=tp;
		competition_type=type;
		number_of_teams=num;
		
		// A non-null old list keeps the same rivals when the scene is rebuilt, so the random draw
		// only happens when no list is passed in.
		if (lista_equipos_old==null){
			lista_equipos=new ArrayList<TeamPreferences>(number_of_teams);
			teams=MainGame.database.selectTeamPrefs();
			int encontrado=-1;
			int l=teams.size();
			for (int i=0;i<l;i++)
				if (teams.get(i).team_id==prefs.team_id)encontrado=i;
			if (encontrado!=-1)teams.remove(encontrado);
			
			
			Random r=new Random();
			// Removing each pick after adding it keeps the rivals distinct. The pool must still
			// hold at least number_of_teams-1 teams, since nextInt throws when teams is empty.
			for (int i=0;i<number_of_teams-1;i++)
			{
				encontrado=r.nextInt(teams.size());
				lista_equipos.add(teams.get(encontrado));
				teams.remove(encontrado);
			}
		} else {
			lista_equipos=lista_equipos_old;
		}
		
		buttons=new ArrayList<ButtonTeam>(number_of_teams-1);
	}
	@Override
    public void createScene()
	{
		addDefaultBackground(PlayerBitmap.currentActivity.getString(R.string.select_your_rivals));
		addDefaultBackButton(PlayerBitmap.currentActivity.getString(R.string.back));
		addDefaultNextButton(PlayerBitmap.currentActivity.getString(R.string.next));
		
		Bitmap bmp=PlayerBitmap.createRoundRectBitmap(170, 233, 50, 47, 215, 28, 12);
		AnimatedObject frameObj=new AnimatedObject(12,52,bmp);
		addSprite(frameObj);
		
		Bitmap bmp_name_bg=PlayerBitmap.createRoundRectBitmap(150,35,50,0,0,0,12);
		Bitmap bmp1=cloneBitmap(bmp_name_bg);
		drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.your_team),bmp1.getWidth()/2,bmp1.getHeight()/2+5,bmp1,16,Paint.Align.CENTER);
		AnimatedObject yourTeamObj=new AnimatedObject(10+12,50+12,bmp1);
		addSprite(yourTeamObj);
		
		bmp1=getResourcesBitmap(R.drawable.cam_shadow);
		AnimatedObject shadowObj=new AnimatedObject(35,159-53,bmp1);
		addSprite(shadowObj);
		
		bmp1=ShirtGenerator.getShirt(prefs.camiseta,prefs.r1,prefs.g1,prefs.b1,prefs.r2,prefs.g2,prefs.b2,this,0);
		AnimatedObject shirtObj=new AnimatedObject(55-10,159-53+10,bmp1);
		addSprite(shirtObj);
		
		bmp_name_bg=PlayerBitmap.createRoundRectBitmap(150,35,50,0,0,0,12);
		bmp1=cloneBitmap(bmp_name_bg);
		drawTextShadow(prefs.name,bmp1.getWidth()/2,bmp1.getHeight()/2+5,bmp1,16,Paint.Align.CENTER);
		AnimatedObject nameObj=new AnimatedObject(50-28,298-63,bmp1);
		addSprite(nameObj);
		
		
		int i=0;
		for (TeamPreferences teamp:lista_equipos)
		{
			// Five buttons per row, 55 units apart: for index 7, x=200+55*2=310 and y=52+55*1=107.
			ButtonTeam but=new ButtonTeam(200+55*(i%5),52+55*(i/5),this,teamp);
			addSprite(but);
			buttons.add(but);
			i++;
		}
		
	}
	
	@Override
	public void onTouchEvent(MotionEvent event)
	{
		// Screen pixels are divided by the scale to match the unscaled coordinates used to place
		// the sprites.
		float xt=event.getX()/GameStates.scale;
		float yt=event.getY()/GameStates.scale;
		
		
		if (event.getAction()==MotionEvent.ACTION_UP)
		{
			if (button.touched(xt, yt)){
				enviarRespuesta(-1);
			} else if (button_next.touched(xt, yt)){
				// Paints the loading screen and forces a redraw before answering, so it is already
				// on screen while the response is handled.
				Bitmap bmpx=getResourcesBitmap(R.drawable.menu_seccion);
				gameview.loading_screen=cloneBitmap(bmpx);
				Canvas c2=new Canvas(gameview.loading_screen);
				c2.setDrawFilter(df_nice);
				drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.creating_competition),5,38-10,c2,24,Paint.Align.LEFT);
				textPaint.setTextAlign(Paint.Align.CENTER);
				drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.wait_a_moment),GameStates.width/2,GameStates.height*3/4,c2,18);
				// Restores left alignment because textPaint is a field that other text drawing
				// reuses.
				textPaint.setTextAlign(Paint.Align.LEFT);				
				
				
				Bitmap balon=getResourcesBitmap(R.drawable.balon_futbol_full);
				c2.drawBitmap(balon, GameStates.width/2-balon.getWidth()/2, GameStates.height*4/8-balon.getHeight()/2, paint_sprites);
				
				gameview.loading=true;
				gameview.updateCanvas();
				
				enviarRespuesta(100);
			}
			// Every release clears each button's pressed look. A release on a rival button answers
			// with its position, which matches lista_equipos because the buttons were added in
			// list order.
			int i=0;
			for (ButtonTeam but:buttons){
				but.setStatus(0);
				if (but.touched(xt, yt)){
					enviarRespuesta(i);
				}
				i++;
			}
						
		} else if (event.getAction()==MotionEvent.ACTION_DOWN)
		{
			// A press only highlights the button; the answer waits for the release.
			for (ButtonTeam but:buttons){
				if (but.touched(xt, yt))but.setStatus(1);
			}
			
			
		} else if (event.getAction()==MotionEvent.ACTION_MOVE)
		{
			
		}
        
    }
	
	@Override
	public void onKeyUp(int keyCode, KeyEvent event)
	{
        if( keyCode == KeyEvent.KEYCODE_BACK) { 
        	enviarRespuesta(-1);
        	
        }
    }
	
	
	
	/**
	 * Forwards resp to the listener at most once per scene instance.
	 */
	public void enviarRespuesta(int resp)
	{
		if (!send_response){
			send_response=true;
			response_listener.getSceneResponse(resp);
		}
	}
	
}
