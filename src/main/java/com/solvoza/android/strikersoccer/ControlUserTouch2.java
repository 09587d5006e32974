/*
 * A touch-screen controller for the user's team. Touches on the left half of the screen steer a
 * virtual joystick, and touches on the right half or the D-pad centre key charge a shot; a
 * registered accelerometer sets the ball's spin. onTouchEvent records positions and pressed flags
 * per pointer id, and update, called each frame with the game state, reads them to set direction,
 * grow the shot force while held and call setControlShoot on release. setControlShoot either
 * shoots or picks the teammate best matching the aim, and pasar aims the pass ahead of that
 * teammate. doDraw renders the joystick, force bar, tilt dot and player arrow from the same
 * fields.
 */
package com.solvoza.android.strikersoccer;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import java.util.Random;

// Controlador usando TOUCH
// El efecto del tiro se controla con el [ACELEROMETRO] si lo hay

public class ControlUserTouch2 extends Control implements SensorEventListener {
	
	/**
	 * A release with force strictly above 20 is a shot; at or below it, the release becomes a pass
	 * unless the aimed angle is more than 90 degrees from the chosen teammate.
	 */
	private static final int control_s_shoot_force = 20;
	/**
	 * Cap on control_s_force, and also the divisor that scales the force bar to at most 100 pixels
	 * wide.
	 */
	private static final int control_s_max_force = 60;
	/**
	 * Force added per update while the shoot touch is held, so from 0 it passes the threshold of
	 * 20 after 6 updates and reaches the cap of 60 after 15.
	 */
	private static final int control_s_inc_force = 4;
	
	/**
	 * Resting joystick centre, restored whenever the direction touch starts or ends.
	 */
	float control_xc_orig = 0, control_yc_orig = 0;
	float control_xc = 0, control_yc = 0, control_r = 0;
	
	Random r;
	boolean control_s_subiendo = false;
	int control_dir_id, control_s_id;

	private Bitmap ui_ball = null;
	private Bitmap user, bg, minigoal;
	private Paint jPaint, jPaint1, jPaint2, jPaint3, jPaintControl, pDebug = null;
	
	/**
	 * Indexed by pointer id, not by the pointer's index in the event, with 10 slots.
	 */
	int touchX[] = new int[10];
	int touchY[] = new int[10];
	boolean touched[] = new boolean[10];
	/**
	 * Slot 0 holds the pointer id steering the joystick, and slot 1 the id charging the shot;
	 * update points each back to 9 on release.
	 */
	int control_index[] = new int[2];
	
	boolean touched_dpad = false;
	
	private Sensor mAccelerometer;
	private boolean has_accelerometer = false;
	/**
	 * Tilt values captured when a shot press begins, because spin is measured as the change from
	 * them.
	 */
	float mSensorX_orig, mSensorY_orig;
	float mSensorX, mSensorY;
	
	float goal_x, goal_y;
	/**
	 * Start and target of the last pass, written only by pasar.
	 */
	float xinit = 0, yinit =0, xdest = 0, ydest = 0;
	Scene scn;
	int id_team;

	public ControlUserTouch2(int id_team, Scene s)
	{
		pDebug = new Paint();
		pDebug.setAntiAlias(true);
		pDebug.setARGB(255, 255, 255, 0);
		pDebug.setStyle(Paint.Style.FILL);
		
		scn = s;
		this.id_team = id_team;
		
		goal_x = 499;
		// Team 1 gets GameStates.MAXY and any other team gets 0; pasar measures the receiver's
		// distance in y from this value.
		goal_y = (id_team == 1)?GameStates.MAXY:0;

		if (MainGame.mSensorManager != null) {
			try {
				mAccelerometer = MainGame.mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				// If registration fails or throws, spin stays random, because has_accelerometer
				// remains false.
				has_accelerometer = MainGame.mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
			}catch(Exception ex) { has_accelerometer = false; }
		}
		// create reads id_team and scn, so both must be assigned before this call.
		create();
	}
	
	@Override
	public void changeIdTeam(int newTeam) {
		id_team = newTeam;
		// Kept in step with the constructor so that pass aiming uses the new team's goal_y.
		goal_x = 499;
		goal_y = (id_team == 1)?GameStates.MAXY:0;		
	}
	
	@Override
	public void create() 
	{
		is_user = true;
		r = new Random();
		control_dir_id = control_s_id = -1;
		
		minigoal = scn.getResourcesBitmap(R.drawable.minigoal);
		ui_ball = scn.getResourcesBitmap(R.drawable.balon_futbol);
		bg = scn.getResourcesBitmap(R.drawable.controlbg);
		user = scn.getResourcesBitmap(R.drawable.control_user_bg);
		
		// Joystick radius comes from the background bitmap, and the centre sits radius+10 from the
		// left edge and the bottom. For example, a 101-px bitmap gives radius 50, centre x 60 and
		// centre y height-70.
		control_r = (bg.getWidth() - 1) / 2;
		control_xc = control_r + 10;
		control_yc = GameStates.height - control_xc - 10;
		control_xc_orig = control_xc;
		control_yc_orig = control_yc;
		
		jPaint = new Paint();
		
		jPaint1 = new Paint();
		jPaint1.setARGB(20, 40, 40, 40);
		jPaint1.setAntiAlias(true);
		jPaint1.setDither(true);
		
		jPaint3 = new Paint();
		
		if(id_team == 0)
			jPaint3.setARGB(180, 255, 0, 0);
		else
			jPaint3.setARGB(180, 0, 0, 255);
		
		jPaint3.setAntiAlias(true);
		jPaint3.setDither(true);
		jPaint3.setStyle(Paint.Style.STROKE);
		jPaint3.setStrokeWidth(4);
		jPaint3.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));
		
		jPaint2 = new Paint();
		jPaint2.setARGB(40, 40, 40, 40);
		jPaint2.setStrokeWidth(4);
		jPaint2.setAntiAlias(true);
		jPaint2.setStyle(Paint.Style.STROKE);
		jPaint2.setDither(true);
		
		jPaintControl = new Paint();
		jPaintControl.setARGB(200, 255, 0, 0);
		jPaintControl.setMaskFilter(new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL));
		initialized = true;
	}
	
	@Override
	public void doDraw(Canvas canvas) 
	{
		// minigoal_x & y
		float minigoal_x = GameStates.width - 220 - minigoal.getWidth() / 2;
		// The minigoal icon is centred 220 px from the right edge and 14 px above the bottom, next
		// to the force bar.
		float minigoal_y = GameStates.height - 14 - minigoal.getHeight() / 2;
		
		// Posicion vertical del controlador
		control_yc = GameStates.height - control_xc - 10;
		
		if(user != null)
		{
			// ########################################
			// Barra de fuerza del tiro
			if(control_s_subiendo)
			{
				// The force bar and tilt dot show only while a shot is charging and the controlled
				// player holds the ball.
				if(GameStates.teams[id_team].player_controlado != null)
				{
					if(GameStates.teams[id_team].player_controlado.has_ball)
					{
						if(control_s_force < control_s_shoot_force)
						{
							// aun no
							pDebug.setARGB(255, 0, 255, 0);
						}
						else
						{
							// b) aqui se puede comprobar el acelerometro
							pDebug.setARGB(255, 255, 0, 0);
							
							if(has_accelerometer)
							{
								float max_r = 30;
								float ui_ball_x = GameStates.width - 100;
								float ui_ball_y = 80;
								
								// The tilt change since the press began is scaled so that a sensor
								// change of 3 moves the dot 30 px (max_r) from the ball icon's
								// centre; it is not clamped.
								float dif_x = (mSensorX - mSensorX_orig) / 3f * max_r;
								float dif_y = (mSensorY - mSensorY_orig) / 3f * max_r;
								
								canvas.drawBitmap(ui_ball, ui_ball_x - ui_ball.getWidth() / 2, ui_ball_y - ui_ball.getHeight() / 2, jPaint);
								canvas.drawCircle(ui_ball_x + dif_x, ui_ball_y + dif_y, 6, jPaintControl);
							}
							
						}
						
						// Bar width is force*100/60 in integer arithmetic, so force 40 gives 66
						// px.
						canvas.drawRect(GameStates.width - 220, GameStates.height - 20, GameStates.width - 220 + (control_s_force * 100 / control_s_max_force) , GameStates.height - 10, pDebug);
						
						// The icon appears once force is strictly above the threshold, the same
						// test setControlShoot uses to shoot.
						if(control_s_force > control_s_shoot_force)
						{
							// Dibuja el minigol
							jPaint.setAlpha(255);					
							canvas.drawBitmap(minigoal, minigoal_x, minigoal_y, jPaint);
						}
					}
				}
			}
			
			// ########################################
			
			// Chequea el alpha para el control jPaint
			checkControlDirAlpha();
			
			// Dibuja el Control, normal
			canvas.drawBitmap(bg, control_xc - control_r, control_yc - control_r, jPaint);
			
			// checkControlDirAlpha faded only the background, so the knob always draws fully
			// opaque.
			jPaint.setAlpha(255);		
			// Dibuja el Control, en modo posicion
			if(control_dir)
				canvas.drawBitmap(user, control_xc + control_dirx * control_r - (user.getWidth() - 1) / 2, control_yc + control_diry * control_r - (user.getHeight() - 1) / 2, jPaint);
			else
				canvas.drawBitmap(user, control_xc - (user.getWidth() - 1) / 2, control_yc - (user.getHeight() - 1) / 2, jPaint);

			// Dibuja la flecha que indica la direccion del control
			if(control_dir && GameStates.teams[id_team].player_controlado != null)
			{
				// The arrow angle in degrees comes from the joystick vector. The canvas is rotated
				// about the player, two lines form a chevron 15 to 20 px ahead, and the rotation
				// is undone so later drawing is unaffected.
				float ang_rotate = (float)(Math.atan2(control_diry, control_dirx) * 180 / Math.PI);
				float player_x = GameStates.teams[id_team].player_controlado.x + GameStates.canvas_offset_x;
				float player_y = GameStates.teams[id_team].player_controlado.y + GameStates.canvas_offset_y;
				
				canvas.rotate(ang_rotate, player_x, player_y);
				canvas.drawLine(player_x + 15, player_y - 5, player_x + 20, player_y, jPaint3);
				canvas.drawLine(player_x + 20, player_y, player_x + 15, player_y + 5, jPaint3);
				canvas.rotate(-ang_rotate, player_x, player_y);
			}
		}
	}
	

	int control_dir_alpha = 255;
	boolean control_dir_soltado = false;
	boolean control_dir_pulsado = false;
	
	/**
	 * Per-frame fade of the joystick. While steering it sits at alpha 80; after a press it drops
	 * from 255 by 15 per frame, reaching 80 after about 12 frames; after a release it climbs from
	 * 80 back to 255; otherwise it is opaque.
	 */
	private void checkControlDirAlpha() 
	{
		if(control_dir)
		{
			jPaint.setAlpha(80);
		}
		else
		{
			if(control_dir_pulsado)
			{
				jPaint.setAlpha(control_dir_alpha);
				control_dir_alpha -= 15;
				if(control_dir_alpha < 80) 
				{ 
					control_dir_alpha = 80; 
					control_dir_pulsado = false; 
				}
			}
			else if(control_dir_soltado)
			{
				jPaint.setAlpha(control_dir_alpha);
				control_dir_alpha += 15;
				if(control_dir_alpha > 255) 
				{ 
					control_dir_alpha = 255; 
					control_dir_soltado = false; 
				}
			}
			else
			{
				jPaint.setAlpha(255);	
			}
		}
	}
	
	public void setControlDirSoltado()
	{
		control_dir_soltado = true;
		control_dir_alpha = 80;
	}
	
	public void setControlDirPulsado()
	{
		control_dir_pulsado = true;
		control_dir_alpha = 255;
	}

	int boton_pulsado = 0;
	int boton_alpha = 0;
	
	/**
	 * Fades the button with id idb from 255 by 15 per call and clears it once below 120; any other
	 * id draws at 120.
	 */
	private void checkBotonPulsado(int idb)
	{
		if(idb == boton_pulsado)
		{
			jPaint.setAlpha(boton_alpha);
			boton_alpha -= 15;
			if(boton_alpha < 120)
			{
				boton_pulsado = 0;
			}
		}
		else
			jPaint.setAlpha(120);
	}
	
	/**
	 * Restarts the fade at full alpha; setControlShoot calls this with 1 when it takes a shot.
	 */
	public void setBotonPulsado(int idb)
	{
		boton_pulsado = idb;
		boton_alpha = 255;
	}
	
	// Key Listener key pad
	@Override
	public void onKeyDown(int keyCode, KeyEvent event) {
		// A
		if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
			touched_dpad = true;
	}
	
	/**
	 * The D-pad centre key stands in for the shoot touch in update, so lifting it counts as a shot
	 * release.
	 */
	@Override
	public void onKeyUp(int keyCode, KeyEvent event) {
		// A
		if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
			touched_dpad = false;
	}

	
	@Override
	public void onTouchEvent(MotionEvent event)  
	{
		int action = event.getAction();
		// Single-pointer events use pointer 0's id. With several pointers, the index packed in the
		// action bits picks the pointer that changed.
		int idx = event.getPointerId(0);
		
		if(event.getPointerCount() > 1) {
			idx = event.getPointerId((action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT);
		}
		
		action = action & MotionEvent.ACTION_MASK;
		// Maps ACTION_POINTER_DOWN (5) and ACTION_POINTER_UP (6) to ACTION_DOWN (0) and ACTION_UP
		// (1), so extra fingers go through the same branches.
		if(action < 7 && action > 4) action = action - 5;
		
		if(action == MotionEvent.ACTION_DOWN)
		{
			// Every pointer in the event is re-registered, not only the new one, and coordinates
			// are divided by GameStates.scale into game units.
			for(int i = 0; i < event.getPointerCount(); i++)
			{
				float x = event.getX(i) / GameStates.scale; 
				float y = event.getY(i) / GameStates.scale;
				
				int id = event.getPointerId(i);
				touchX[id] = (int)x;
				touchY[id] = (int)y;
				touched[id] = true;

				// Screen side decides the role: the last pointer on the left becomes the joystick
				// and the last on the right the shoot button.
				if(x < GameStates.width/2)
					control_index[0] = id;
				else
					control_index[1] = id;
			}
		}
		
		if(action == MotionEvent.ACTION_MOVE)
		{
			for(int i = 0; i < event.getPointerCount(); i++)
			{
				float x = event.getX(i) / GameStates.scale;
				float y = event.getY(i) / GameStates.scale;
				
				touchX[event.getPointerId(i)] = (int)x;
				touchY[event.getPointerId(i)] = (int)y;
			}
		}
		
		if(action == MotionEvent.ACTION_UP)
		{
			touched[idx] = false;
			// When the last finger lifts, all flags are cleared so no pointer stays marked as
			// pressed.
			if(event.getPointerCount() == 1)
			{
				for(int i = 0; i < 10; i++)
					touched[i] = false;
			}
		}
		
		if(action == MotionEvent.ACTION_CANCEL)
		{
			touched[idx] = false;
			if(event.getPointerCount() == 1)
			{
				for(int i = 0; i < 10; i++)
					touched[i] = false;
			}
		}
	}
	
	@Override
	public void update(Player player_controlado, int game_state, int game_state_last)
	{
		// While waiting, all direction and shot output is zeroed and touches are ignored;
		// control_s_subiendo is left unchanged.
		if(game_state == SceneGame.GAME_WAITING)
		{
			control_s = false;
			control_s_force = 0;
			control_dirx = control_diry = 0;
			control_dir = false;
			control_s_x = control_s_y = 0;
			
			return;
		}
		
		int index_dir = control_index[0];
		int x = touchX[index_dir];
		int y = touchY[index_dir];
		
		// Both the start and the end of a touch snap the joystick centre back to its origin and
		// start the matching fade. setControlDir runs even after release, so control_dirx/y keep
		// tracking the last touch point.
		if(touched[index_dir]) {
			if(!control_dir) {
				setControlDirPulsado();
				control_xc = control_xc_orig;
				control_yc = control_yc_orig;
			}
			control_dir = true;
			setControlDir(x, y);
		} else {
			if(control_dir) {
				setControlDirSoltado();
				control_xc = control_xc_orig;
				control_yc = control_yc_orig;
			}
			control_dir = false;
			setControlDir(x, y);
			// Points the slot at id 9 until a new left-side ACTION_DOWN overwrites it.
			control_index[0] = 9;
		}
		
		// Check Dpad
		int index_shoot = control_index[1];
		
		// Tocado o el dpad A está presionado
		if(touched[index_shoot] || touched_dpad) {
			// While held, force grows by 4 per update up to 60. The first update of a press starts
			// force at 0 and saves the tilt baseline.
			if(control_s_subiendo) {
				control_s_force += control_s_inc_force;
				if(control_s_force > control_s_max_force)
					control_s_force = control_s_max_force;
			} else {
				// al principio, pulsando
				control_s_subiendo = true;
				control_s_force = 0;
				mSensorX_orig = mSensorX;
				mSensorY_orig = mSensorY;
			}
		} else {
			
			// Soltado !
			if(control_s_subiendo) {
				// Release triggers the shot or pass, and control_s is set true afterwards
				// whichever branch setControlShoot took.
				setControlShoot(x, y);
				control_s = true;
			}
			
			control_s_subiendo = false;
			control_index[1] = 9;
		}
	}
	
	private void setControlDir(float x, float y)
	{
		// Offset from the joystick centre in units of the radius, with each axis clamped on its
		// own, so a diagonal can reach length sqrt(2). For example, 75 px right with radius 50
		// gives 1.5, clamped to 1.
		control_dirx = (x - control_xc) / control_r;
		control_diry = (y - control_yc) / control_r;
		
		// Limita la direccion a [-1, 1]
		if(Math.abs(control_dirx) > 1)
			control_dirx = (control_dirx > 0)?(1):(-1);
		
		if(Math.abs(control_diry) > 1)
			control_diry = (control_diry > 0)?(1):(-1);
	}
	
	private void setControlShoot(float x, float y)
	{
		Player player_controlado = GameStates.teams[id_team].player_controlado;
		if(player_controlado != null)
		{
			// Obtiene la direccion donde apunta el jugador con el control
			float angle = (float)Math.atan2(control_diry, control_dirx);
			// Picks the teammate with the smallest product of angle gap and distance as a fraction
			// of MAXX (capped at 1), so a near teammate slightly off-angle can beat a far one dead
			// ahead. Controlled and sent-off players are skipped; with no candidate, dest stays
			// null and ang_real stays 0.
			float minang = 99999, ang_real = 0;
			Player dest = null;
			
			// Cuando pulsa el boton del tiro comprueba donde apunta
			// Compañero mas cerca a la direccion marcada por el control
			for(final Player p : GameStates.teams[id_team].main_players)
			{
				if(p.controled || p.expulsado)
					continue;
				
				float ang_diff = Maths.angleGap(Math.atan2(p.y - player_controlado.y, p.x - player_controlado.x), angle);
				float dist_ang = Maths.module(player_controlado.x, player_controlado.y, p.x, p.y) / GameStates.MAXX;
				if(dist_ang > 1) dist_ang = 1;
				float ang_weighted = ang_diff * dist_ang;
				
				if(ang_weighted < minang || dest == null) {
					dest = p;
					minang = ang_weighted;
					ang_real = ang_diff;
				}
			}
			
			// Tiro normal si hay fuerza suficiente o no hay compañero en la direccion marcada
			if(control_s_force > control_s_shoot_force || Math.abs(ang_real) > Math.PI / 2) {
				// A weak press aimed more than 90 degrees from the best teammate is promoted to a
				// full-force shot.
				if(control_s_force <= control_s_shoot_force) { control_s_force = control_s_max_force; }
				
				control_s = true;
				
				if(!has_accelerometer) {
					// Sin acelerometro el efecto es aleatorio
					control_s_y = -0.2f + r.nextFloat() * 1;
					// nextFloat gives a value in [-0.2, 0.8), which scaled by 0.2 becomes a
					// vertical spin in [-0.04, 0.16).
					control_s_y *= 0.2f;
					
					// Sideways spin scales with force. At force 60, mult_fuerza is 0.9, so control_s_x
					// falls in [-0.45, 0.45).
					float mult_fuerza = control_s_force * 0.9f / control_s_max_force;
					control_s_x = -1.0f * (mult_fuerza) + r.nextFloat() * 2.0f * mult_fuerza;
					control_s_x *= 0.5f;
					
				} else {
					// Efecto segun la inclinacion desde que se empezo a pulsar
					float div = 4f;
					
					// The tilt change since the press began, divided by 4, becomes the spin; for
					// example, an X change of 2 gives 0.5.
					float force_x = (mSensorX - mSensorX_orig) / div;
					float force_y = (mSensorY - mSensorY_orig) / div;
					
					// Invierte el eje X para el equipo 1
					if(id_team == 1) {
						// Mirrors sideways spin for team 1.
						force_x = -force_x;
					}
					
					control_s_x = force_x;
					control_s_y = force_y;
					
				}								
				setBotonPulsado(1);
				
			} else {
				
				// Proyecta hacia alguien
				if(player_controlado.has_ball && dest != null) {
					// Pasa al compañero mas cercano a la direccion marcada
					pasar(player_controlado, dest.x, dest.y);
				} else {
					// tiro
					control_s = true;
				}
			}
		}
	}
	
	private void pasar(Player player_controlado, float x, float y)
	{
		float max_dist_adelantado = 30;
		// The lead of up to 30 scales with the square of how closely the two players line up in x.
		// The same x gives a lead of 30, and half of MAXX apart gives 0.25*30 = 7.5.
		float verticalidad = Math.abs(player_controlado.x - x) / GameStates.MAXX;
		
		if(verticalidad > 1) verticalidad = 1;
		if(verticalidad < 0) verticalidad = 0;
		verticalidad = 1 - verticalidad;
		verticalidad *= verticalidad;
		
		float adelantado = max_dist_adelantado * verticalidad;
		// delantero is 1 at goal_y and falls to 0 at 459 away, and dest_x moves up to 20% of the
		// gap toward 499.
		float delantero = (Math.abs(goal_y - y) / 459f);
		
		if(delantero > 1) delantero = 1;
		if(delantero < 0) delantero = 0;
		delantero = 1 - delantero;
		
		float dx = 499 - x;
		float dest_x = x + delantero * dx * 0.2f;
		// Team 0 leads the pass toward smaller y, and other teams toward larger y.
		float dest_y = y + ((id_team == 0)?-1:1) * adelantado;		
		float ang_dest = Maths.angle(player_controlado.x, player_controlado.y, dest_x, dest_y);
		float dist_dest = Maths.module(player_controlado.x, player_controlado.y, dest_x, dest_y);
				
		// Comprueba si hay rival delante
		boolean hay_rival = false;
		// A rival within pi/16 of the pass direction and nearer than the target distance plus 10
		// marks the pass as blocked, passed on to buscarFuerzaShoot as 1.
		for(Player p : GameStates.teams[1 - player_controlado._equipo].main_players)
		{
			if(p.expulsado) continue;
			
			float ang = Maths.angle(player_controlado.x, player_controlado.y, p.x, p.y);
			float difa = Maths.angleGap(ang, ang_dest);
			if(difa <= Math.PI / 16) 
			{
				float dist = Maths.module(player_controlado.x, player_controlado.y, p.x, p.y);			
				if(dist < 10 + dist_dest) {
					hay_rival = true;
					break;
				}
			}
		}
		
		xinit = player_controlado.x;
		yinit = player_controlado.y;
		xdest = dest_x;
		ydest = dest_y;
		
		// Sets a unit direction toward the target. This overload writes only while control_s is
		// false, and here it runs before control_s is set.
		setControlDir(dest_x, dest_y, player_controlado);
		float[] fuerzas = BallGameObject.buscarFuerzaShoot(dist_dest, hay_rival ? 1 : 0);
		control_s = true;
		// fuerzas entries 1 and 2 become the force and vertical spin, and control_s_x keeps its
		// earlier value.
		control_s_force = (int)fuerzas[1];
		control_s_y = fuerzas[2];
	}
	
	private void setControlDir(float xd, float yd, Player player_controlado)
	{
		if(!control_s)
		{
			// Builds a unit vector from the player to the target; a target on the player turns
			// direction off.
			float mod = (float)Math.sqrt(Math.pow(xd - player_controlado.x, 2) + Math.pow(yd - player_controlado.y, 2));
			if(mod > 0)
			{
				// Normalizado
				control_dirx = (xd - player_controlado.x) / mod;
				control_diry = (yd - player_controlado.y) / mod;
				control_dir = true;
			}
			else
				control_dir = false;
		}
	}
	
	@Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }
	
    // SensorEventListener
    @Override
    public void onSensorChanged(SensorEvent event) { 
        try {
			if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				// Remaps device axes to the current display rotation, so tilt reads as screen
				// left/right and up/down in any orientation; exceptions are swallowed.
				int rotation = MainGame.mDisplay.getOrientation();
		        switch (rotation) {
		            case Surface.ROTATION_0:
		            	mSensorX = event.values[0];
						mSensorY = event.values[1];
		            	break;
		            case Surface.ROTATION_90:
		            	mSensorX = -event.values[1];
						mSensorY = event.values[0];
		            	break;
		            case Surface.ROTATION_180:
		            	mSensorX = -event.values[0];
						mSensorY = -event.values[1];
		            	break;
		            case Surface.ROTATION_270:
		            	mSensorX = event.values[1];
						mSensorY = -event.values[0];
		            	break;
		        }
			}
        }catch(Exception ex) { }
    }
    
    /**
     * Unregisters only if registration succeeded, and runs only when the garbage collector
     * finalizes this object.
     */
    @Override
	public void finalize() {
        // unregister listener
    	if (has_accelerometer) MainGame.mSensorManager.unregisterListener(this);
    }
	
}
