/*
 * Base for player controllers. It holds the inputs a controller produces each update: a unit
 * direction with a flag saying whether to steer, and a shoot flag with force and x/y components.
 * It also declares hooks for setup, per-update decisions, drawing, and key and touch events. reset
 * returns the inputs to neutral.
 */
package com.solvoza.android.strikersoccer;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

public abstract class Control
{
	/* INPUTS */
	public float control_dirx = 0;
	public float control_diry = 0;
	public boolean control_dir = false;
	
	public float marcaje_al_hombre = 25;
	
	public boolean control_s = false;
	public int control_s_force = 0;


	/* CABEZAZO */
	public float control_s_y = 0;
	public float control_s_x = 0;
	
	public boolean initialized = false;
	
	public boolean is_user=false;
	
	public int ai_level=0;
	
	/**
	 * reset leaves marcaje_al_hombre, initialized, is_user and ai_level untouched.
	 */
	public void reset()
	{
		control_s = false;
		control_s_force = 0;
		control_dirx = 0;
		control_diry = 0;
		control_dir = false;
		/* CABEZAZO */
		control_s_x = 0;
		control_s_y = 0;
	}

	public void finalize()
	{

	}

	abstract public void changeIdTeam(int newTeam);
	
	abstract public void create();
	
	abstract public void update(Player player_controlado, int game_state, int game_state_last);

	abstract public void doDraw(Canvas canvas);

	abstract public void onKeyDown(int keyCode, KeyEvent event);
		
	abstract public void onKeyUp(int keyCode, KeyEvent event);
		
	abstract public void onTouchEvent(MotionEvent event);


	
}
