/*
 * Lets the user pick a team formation from radio buttons, with a preview on a drawn pitch. The
 * stored `CurrentTactic` index is loaded at construction. `startScene` builds and links the radio
 * buttons and selects the stored one. Each tap on a radio button swaps the preview positions. The
 * Next button or the back key saves the index and sends response 0 once.
 */
package com.solvoza.android.strikersoccer;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class SceneTactics extends Scene
{
	/**
	 * Preview positions of the current tactic; x ranges over 0–14 and y over 0–15, and at least 10
	 * rows are read.
	 */
	int[][] posiciones;
	public int current_tactic=0;			
	boolean send_response = false;
	Tactic[] tactics;
	RadioObject[] radtac; 
	SharedPreferences settings;
	private final Paint paint_campo; 
	private final Paint paint_bola;
	int sizey,sizex,origx,origy;
	
	public SceneTactics(GameView gv,SharedPreferences set) 
	{
		super(gv);				
		settings = set;
		current_tactic = settings.getInt("CurrentTactic", 0);				
		tactics = Tactic.getTacticsList();
		radtac = new RadioObject[tactics.length];
		paint_campo = new Paint();
		paint_campo.setARGB(255,255,255,255);
		paint_campo.setStyle(Paint.Style.STROKE);		
		paint_campo.setStrokeWidth(2.0f);
		paint_bola = new Paint();
		paint_bola.setARGB(255, 255, 0, 0);
		paint_bola.setStyle(Paint.Style.FILL);
		addDefaultBackground(PlayerBitmap.currentActivity.getString(R.string.select_your_formation));
		addDefaultBackButton(PlayerBitmap.currentActivity.getString(R.string.next));		
		// The pitch is 100 px shorter than the screen, keeps the `SIZEX:SIZEY` ratio and is drawn
		// 20 px from the right edge.
		sizey = GameStates.height-100;
		sizex = sizey*GameStates.SIZEX/GameStates.SIZEY;
		origx = GameStates.width-20-sizex;
		origy = 50;
	}
	
	@Override
	public void startScene()
	{				
		for(int i=0;i<tactics.length;i++)
		{
			// Radio buttons are placed in columns of six, with 35 px between rows and 100 px
			// between columns; for example, index 7 goes to column 1, row 1, at (140, 95).
			radtac[i] = new RadioObject(((i/6)*100)+40,(i%6)*35+60,false,tactics[i].name,tactics.length-1,i,this);
			addSprite(radtac[i]);
		}
		for(int i=0;i<tactics.length;i++)
		{
			// Links each radio button with every other one.
			for(int j=0;j<tactics.length;j++)
			{
				if(j!=i)
				{
					radtac[i].addFriend(radtac[j]);
				}
			}
		}
		// Touching the stored button at its own coordinates selects it at start.
		radtac[current_tactic].touched(radtac[current_tactic].x, radtac[current_tactic].y);
		posiciones = tactics[current_tactic].getPosicionesDefault(); 
		GameStates.mState = GameStates.STATE_RUNNING;
		super.startScene();
	}
	@Override
	public void updateCanvas(Canvas c)
	{
		super.updateCanvas(c);
		c.setDrawFilter(df_nice);
		c.drawRect(origx,origy,origx+sizex,origy+sizey,paint_campo);
		c.drawLine(origx,origy+sizey/2,origx+sizex,origy+sizey/2,paint_campo);
		c.drawCircle(origx+sizex/2, origy+sizey/2, sizex/8,paint_campo);
		// The six lines draw the penalty areas, a quarter of the pitch width deep, at the top and
		// the bottom.
		c.drawLine(origx+sizex/4,origy,origx+sizex/4,origy+sizex/4,paint_campo);
		c.drawLine(origx+sizex*3/4,origy,origx+sizex*3/4,origy+sizex/4,paint_campo);
		c.drawLine(origx+sizex/4,origy+sizex/4,origx+sizex*3/4,origy+sizex/4,paint_campo);
		c.drawLine(origx+sizex/4,origy+sizey,origx+sizex/4,origy+sizey-sizex/4,paint_campo);
		c.drawLine(origx+sizex*3/4,origy+sizey,origx+sizex*3/4,origy+sizey-sizex/4,paint_campo);
		c.drawLine(origx+sizex/4,origy+sizey-sizex/4,origx+sizex*3/4,origy+sizey-sizex/4,paint_campo);
		for(int i=0;i<10;i++)
		{
			float px = (posiciones[i][0]/14.0f)*sizex;
			// y is inverted so that 15 is at the top; for example, position (7,15) is drawn at the
			// top centre.
			float py = ((15-posiciones[i][1])/15.0f)*sizey;
			c.drawCircle(origx+px,origy+py,6,paint_bola);
		}
		// An eleventh dot is always drawn just above the bottom centre, whatever the tactic.
		c.drawCircle(origx+sizex/2,origy+sizey-3,6,paint_bola);
	}
	@Override
	public void onTouchEvent(MotionEvent event) 
	{
		if(event.getAction()== MotionEvent.ACTION_UP) 
		{
			float xt = event.getX()/GameStates.scale;
			float yt = event.getY()/GameStates.scale;
			boolean touched = false;
			// Stops at the first radio button that reports a hit and refreshes the preview from
			// it.
			for(int i=0;i<tactics.length && !touched;i++)
			{
				touched = radtac[i].touched(xt,yt);
				if(touched)
				{		
					current_tactic = i;
					posiciones = tactics[current_tactic].getPosicionesDefault();
				}
			}
			if(!touched)
			{
				// The Next button saves the choice on every press, but the response is sent only
				// once.
				if(this.button.touched(xt,yt))
				{
					SharedPreferences.Editor editor = settings.edit(); 
					editor.putInt("CurrentTactic",current_tactic);
					editor.commit();
					if(!send_response)
					{				
						send_response = true;
						response_listener.getSceneResponse(0);						
					}
				}			
			}
		}
	}
	@Override
	public void onKeyUp(int keyCode, KeyEvent event) 
	{		        
        // Back saves and answers exactly as the Next button does.
        if(keyCode == KeyEvent.KEYCODE_BACK) 
        {
        	SharedPreferences.Editor editor = settings.edit(); 
			editor.putInt("CurrentTactic",current_tactic);
			editor.commit();
			if(!send_response)
			{				
				send_response = true;
				response_listener.getSceneResponse(0);	
			}
        }
        
	}
	
	
}
