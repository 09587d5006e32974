/*
 * Runs a two-step menu for setting up a custom competition, with all sprites built in the
 * constructor. First the player picks a difficulty and then league or cup; that choice sets
 * competition_type to 1 or 2, saves the difficulty under "AILevel" and swaps the visible sprites
 * for the team-count buttons. The next tap on a count button sets number_of_teams and answers 1
 * through enviarRespuesta, while back answers -1. Both touch handlers branch on competition_type
 * to decide which buttons they check.
 */
package com.solvoza.android.strikersoccer;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class SceneCustomCompetition extends Scene
{
	/**
	 * Guards enviarRespuesta so the listener is told only once.
	 */
	boolean send_response=false;
	/**
	 * 0 while the league or cup choice is pending, 1 for league, 2 for cup.
	 */
	public int competition_type=0;
	/**
	 * Stays 0 until a release lands on a count button, and holds the chosen count when response 1
	 * is sent.
	 */
	public int number_of_teams=0;
	public TeamPreferences	prefs;
	AnimatedObject titulo;
	MultiRadioObject select_dif;
	ButtonObject button_liga, button_copa;
	ButtonObject bnum2, bnum4, bnum6, bnum8,bnum10,bnum12,bnum14,bnum16,bnum18,bnum20;
	
	public SceneCustomCompetition(GameView gv, TeamPreferences tp)
	{
		super(gv);
		prefs=tp;
		
		addDefaultBackground(PlayerBitmap.currentActivity.getString(R.string.create_competition));
		addDefaultBackButton(PlayerBitmap.currentActivity.getString(R.string.back));
		
		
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
		
		
		bmp_name_bg=PlayerBitmap.createRoundRectBitmap(250,35,0,0,0,0,0);
		bmp1=cloneBitmap(bmp_name_bg);
		drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.number_of_teams),0,bmp1.getHeight()/2+5,bmp1,20,Paint.Align.LEFT);
		
		// Heading for the count step, hidden until league or cup is chosen.
		titulo=new AnimatedObject(250-44,54,bmp1);
		titulo.visible=false;
		addSprite(titulo);
		
		
		//En principio mostrar los botones de elegir entre liga o copa
		select_dif=new MultiRadioObject(this,200,70,PlayerBitmap.currentActivity.getString(R.string.choose_level),new String[] {PlayerBitmap.currentActivity.getString(R.string.easy),PlayerBitmap.currentActivity.getString(R.string.medium),PlayerBitmap.currentActivity.getString(R.string.hard)}, new int[]{1,2,3},MultiRadioObject.ORIENTACION_VERTICAL,25,MainGame.settings.getInt("AILevel",1));
		addSprite(select_dif);
		
		
		button_liga=new ButtonObject(220,167,PlayerBitmap.currentActivity.getString(R.string.custom_league),this,0);
		button_copa=new ButtonObject(220,222,PlayerBitmap.currentActivity.getString(R.string.custom_cup),this,0);
		addSprite(button_liga);
		addSprite(button_copa);
		
		// The count buttons sit in a grid with 55-unit spacing (rows at y 100, 155 and 210) and
		// start hidden until the second step.
		bnum2=new ButtonObject(200,100,"2",this,1);
		bnum4=new ButtonObject(255,100,"4",this,1);
		bnum6=new ButtonObject(310,100,"6",this,1);
		bnum8=new ButtonObject(365,100,"8",this,1);
		
		bnum10=new ButtonObject(200,155,"10",this,1);
		bnum12=new ButtonObject(255,155,"12",this,1);
		bnum14=new ButtonObject(310,155,"14",this,1);
		bnum16=new ButtonObject(365,155,"16",this,1);
		
		bnum18=new ButtonObject(255,210,"18",this,1);
		bnum20=new ButtonObject(310,210,"20",this,1);
		
		bnum2.visible=false;
		bnum4.visible=false;
		bnum6.visible=false;
		bnum8.visible=false;
		
		bnum10.visible=false;	
		bnum12.visible=false;
		bnum14.visible=false;
		bnum16.visible=false;
		
		bnum18.visible=false;
		bnum20.visible=false;
		
		addSprite(bnum2);
		addSprite(bnum4);
		addSprite(bnum6);
		addSprite(bnum8);
		
		addSprite(bnum10);
		addSprite(bnum12);
		addSprite(bnum14);
		addSprite(bnum16);
		
		addSprite(bnum18);	
		addSprite(bnum20);
	}
	
	@Override
	public void onTouchEvent(MotionEvent event)
	{
		float xt=event.getX()/GameStates.scale;
		float yt=event.getY()/GameStates.scale;
		
		
		if (event.getAction()==MotionEvent.ACTION_UP)
		{
			// The difficulty radio receives every release before any button handling, so its
			// selection is current when the level is saved.
			select_dif.touched(xt, yt);
			if (button.touched(xt, yt)){
				enviarRespuesta(-1);
			} else {
				//Si no hay seleccionado el tipo de competición
				if (competition_type==0){
					if (button_liga.touched(xt, yt)){
						competition_type=1;
					} else if (button_copa.touched(xt, yt)){
						competition_type=2;
					}
					// Runs only on the release that picked league or cup, because competition_type
					// is no longer 0 afterwards.
					if (competition_type>0)
					{
						SharedPreferences.Editor editor = MainGame.settings.edit();
						editor.putInt("AILevel", select_dif.getValue());
						// commit writes synchronously, so the level is stored before the scene
						// moves on.
						editor.commit();
						
						select_dif.visible=false;
						// A cup offers only 2, 4, 8 and 16 teams. Moving 8 to x=310 and 16 to
						// (365,100) puts all four in one row, with 2 at 200 and 4 at 255.
						if (competition_type==2){
							bnum8.x=310;
							bnum16.y=100;
							bnum16.x=365;
						}
						bnum2.visible=true;
						bnum4.visible=true;
						if (competition_type==1)bnum6.visible=true;
						bnum8.visible=true;
						
						
						
						if (competition_type==1)bnum10.visible=true;	
						if (competition_type==1)bnum12.visible=true;
						if (competition_type==1)bnum14.visible=true;
						bnum16.visible=true;
						
						if (competition_type==1)bnum18.visible=true;
						if (competition_type==1)bnum20.visible=true;
						
						
						
						titulo.visible=true;
						button_liga.visible=false;
						button_copa.visible=false;
					}
				//En caso contrario selecciona el número de equipos
				} else {
					// The else-if chain takes the first button whose area contains the point, so
					// at most one count is set per release.
					if (bnum2.touched(xt, yt))number_of_teams=2;
					else if (bnum4.touched(xt, yt))number_of_teams=4;
					else if (bnum6.touched(xt, yt))number_of_teams=6;
					else if (bnum8.touched(xt, yt))number_of_teams=8;
					
					else if (bnum10.touched(xt, yt))number_of_teams=10;
					else if (bnum12.touched(xt, yt))number_of_teams=12;
					else if (bnum14.touched(xt, yt))number_of_teams=14;
					else if (bnum16.touched(xt, yt))number_of_teams=16;
					
					else if (bnum18.touched(xt, yt))number_of_teams=18;
					else if (bnum20.touched(xt, yt))number_of_teams=20;
					
					// Only a release on a count button answers; a release elsewhere leaves the
					// scene waiting.
					if (number_of_teams>0)enviarRespuesta(1);
					
				}
			}
			// Every button loses its pressed look after any release, whether or not the release
			// hit it.
			button_liga.setStatus(0);
			button_copa.setStatus(0);
			bnum2.setStatus(0);
			bnum4.setStatus(0);
			bnum6.setStatus(0);
			bnum8.setStatus(0);
			bnum10.setStatus(0);
			bnum12.setStatus(0);
			bnum14.setStatus(0);
			bnum16.setStatus(0);
			bnum18.setStatus(0);
			bnum20.setStatus(0);
					
		} else if (event.getAction()==MotionEvent.ACTION_DOWN)
		{
			// A press highlights only the buttons of the current step; the choice itself is made
			// on release.
			if (competition_type==0){
				if (button_liga.touched(xt, yt)){
					button_liga.setStatus(1);
				} else if (button_copa.touched(xt, yt)){
					button_copa.setStatus(1);
				}
			} else {
				if (bnum2.touched(xt, yt))
					bnum2.setStatus(1);
				else if (bnum4.touched(xt, yt))
					bnum4.setStatus(1);
				else if (bnum6.touched(xt, yt))bnum6.setStatus(1);
				else if (bnum8.touched(xt, yt))bnum8.setStatus(1);
				
				else if (bnum10.touched(xt, yt))bnum10.setStatus(1);
				else if (bnum12.touched(xt, yt))bnum12.setStatus(1);
				else if (bnum14.touched(xt, yt))bnum14.setStatus(1);
				else if (bnum16.touched(xt, yt))bnum16.setStatus(1);
				
				else if (bnum18.touched(xt, yt))bnum18.setStatus(1);
				else if (bnum20.touched(xt, yt))bnum20.setStatus(1);
			}		
			
		} else if (event.getAction()==MotionEvent.ACTION_MOVE)
		{
			
		}
        
    }
	
	@Override
	public void onKeyUp(int keyCode, KeyEvent event)
	{
        // The hardware back key answers -1, the same as the on-screen back button.
        if( keyCode == KeyEvent.KEYCODE_BACK) { 
        	enviarRespuesta(-1);
        	
        }
    }
	
	
	
	/**
	 * Forwards resp once; later calls are dropped because send_response stays true.
	 */
	public void enviarRespuesta(int resp)
	{
		if (!send_response){
			send_response=true;
			response_listener.getSceneResponse(resp);
		}
	}
	
}
