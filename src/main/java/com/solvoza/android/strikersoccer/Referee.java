/*
 * Models a referee or assistant that walks about the pitch and poses for calls. Each turn,
 * updateStatus picks a destination or a stance from the game state, the ball and the teams' last
 * defenders, then steps vx, vy toward that destination and advances the frame counter.
 * commitStatus must follow it to apply the velocity. drawObject blits one sprite cell chosen by
 * action, direction and frame, and logs what it drew into a Repetition ring buffer that drawReplay
 * and calcularYReplay read back by offset.
 */
package com.solvoza.android.strikersoccer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The referee or one of the assistant referees
 * 
 */
public class Referee  extends StaticGameObject {

	int _num = 0;
	public static final int size_tile_x = 23;
	public static final int size_tile_y = 47;
	public static final int incdiag = 4;
	public static final int inchoriz = 5;
	private Rect src = null;
	private Rect dst = null;
	private RectF oval = null;
	public float vz = 0;
	private Bitmap shadow_bmp;
	private boolean commited = false;

	Repetition repetition = new Repetition();

	Cillinder cil;
	Maths.Point p1;
	Maths.Point p2;
	public float _xdest;
	public float _ydest;

	int _rol;
	int _action;
	int _direction;
	public float vx;
	public float vy;
	
	
	private final Paint paintShadow;

	
	public static final int ROL_REFEREE = 1;
	public static final int ROL_ASSISTANT_WEST = 2;
	public static final int ROL_ASSISTANT_EAST = 3;

	
	public static final int STOPPED = 0;
	public static final int RUNNING = 1;
	public static final int RED_CARD = 2;
	public static final int YELLOW_CARD = 3;
	public static final int OFFSIDE = 4;

	public static final int WEST = 0;
	public static final int EAST = 1;
	public static final int SOUTH = 2;
	public static final int NORTH = 3;
	public static final int NORTHEAST = 4;
	public static final int NORTHWEST = 5;
	public static final int SOUTHEAST = 6;
	public static final int SOUTHWEST = 7;
	
	
	/**
	 * Each row holds {first tile column, tile row, frame count, x step, y step, frame cycle
	 * length}, indexed by action and then direction. Column 3 of the EAST row serves as the
	 * movement speed, and column 4 is not read in this class.
	 */
	private static final int[][][] sprites = {{ // STOPPED
			{7, 0, 1, 0, 0, 4}, // WEST
			{1, 0, 1, 0, 0, 4}, // EAST
			{0, 0, 1, 0, 0, 4}, // SOUTH
			{3, 0, 1, 0, 0, 4}, // NORTH
			{5, 0, 1, 0, 0, 4}, // NORTHEAST
			{4, 0, 1, 0, 0, 4}, // NORTHWEST
			{2, 0, 1, 0, 0, 4}, // SOUTHEAST
			{6, 0, 1, 0, 0, 4}},// SOUTHWEST
		{ // RUNNING
			{0, 1, 4, -5, 0, 4}, // WEST
			{0, 2, 4, 5, 0, 4}, // EAST
			{0, 3, 4, 0, 5, 4}, // SOUTH
			{0, 4, 4, 0, -5, 4}, // NORTH
			{0, 5, 4, 4, -4, 4}, // NORTHEAST
			{0, 6, 4, -4, -4, 4}, // NORTHWEST
			{0, 7, 4, 4, 4, 4}, // SOUTHEAST
			{0, 8, 4, -4, 4, 4}// SOUTHWEST
		},   	
		{ // RED_CARD
			{5, 1, 1, 0, 0, 4}, // WEST
			{5, 2, 1, 0, 0, 4}, // EAST
			{5, 3, 1, 0, 0, 4}, // SOUTH
			{5, 4, 1, 0, 0, 4}, // NORTH
			{5, 5, 1, 0, 0, 4}, // NORTHEAST
			{5, 6, 1, 0, 0, 4}, // NORTHWEST
			{5, 7, 1, 0, 0, 4}, // SOUTHEAST
			{5, 8, 1, 0, 0, 4}},// SOUTHWEST
		{ // YELLOW CARD
		 	{4, 1, 1, 0, 0, 4}, // WEST
			{4, 2, 1, 0, 0, 4}, // EAST
	 		{4, 3, 1, 0, 0, 4}, // SOUTH
		 	{4, 4, 1, 0, 0, 4}, // NORTH
		 	{4, 5, 1, 0, 0, 4}, // NORTHEAST
		 	{4, 6, 1, 0, 0, 4}, // NORTHWEST
		 	{4, 7, 1, 0, 0, 4}, // SOUTHEAST
		 	{4, 8, 1, 0, 0, 4}},// SOUTHWEST
	 	{ // OFFSIDE
			{7, 1, 1, 0, 0, 4}, // WEST
			{6, 1, 1, 0, 0, 4}, // EAST
			{0, 0, 0, 0, 0, 4}, // SOUTH
			{0, 0, 0, 0, 0, 4}, // NORTH
			{0, 0, 0, 0, 0, 4}, // NORTHEAST
			{0, 0, 0, 0, 0, 4}, // NORTHWEST
			{0, 0, 0, 0, 0, 4}, // SOUTHEAST
			{0, 0, 0, 0, 0, 4}},// SOUTHWEST

	};
	
	
	/**
	 * Leaves cil, p1, p2, src, dst, oval and shadow_bmp unset, so only the full constructor
	 * prepares the object for updating, drawing and collision.
	 */
	public Referee(int x, int y)
	{
		super(x, y, null);
		
		paintShadow = new Paint();
		
	}
	

	// Creates a referee at the given position with the given role
	public Referee(int x0, int y0, int rol, int color_piel, int color_pelo, Scene scn) {
		super(x0, y0, null);

		 cil = new Cillinder(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f);
		 p1 = new Maths.Point(0f, 0f);
		 p2 = new Maths.Point(0f, 0f);
		 bmp = PlayerBitmap.getBitmap(color_piel, color_pelo, 0, 0, 0, 0, 0, 0, -1);
		 shadow_bmp = scn.getResourcesBitmap(R.drawable.player_shadow); 
		 softness_factor = 0.2f;
		 x = x0;
		 y = y0;
		 // The destination starts at the spawn point, so the referee stands still until
		 // setDestination moves it.
		 _xdest = x;
		 _ydest = y;
		 _rol = rol;
		 _action = STOPPED;
		 _direction = SOUTH;
		
		 
		 paintShadow = new Paint();
		 paintShadow.setARGB(255, 255, 255, 255);
		 paintShadow.setStyle(Paint.Style.FILL);		
		 dst = new Rect();
		 src = new Rect();
		 oval = new RectF();
		
	}

	
	
	/**
	 * Re-aims only when the action changes. OFFSIDE and STOPPED turn the west assistant east and
	 * the other assistant west. OFFSIDE also turns the main referee west, while STOPPED turns him
	 * toward the ball. Card actions face GameStates.player_falta, and RUNNING leaves the facing to
	 * updateStatus.
	 */
	public void setAction(int acc) {
		if (acc != _action) {
			_action = acc;
			if (_action == OFFSIDE) {
				if (_rol == ROL_ASSISTANT_WEST) {
					setDirection(EAST);
				}
				else {
					setDirection(WEST);
				}
			}
			else if (_action == STOPPED) {
				if (_rol == ROL_ASSISTANT_WEST) {
					setDirection(EAST);
				}
				else if (_rol == ROL_ASSISTANT_EAST) {
					setDirection(WEST);
				}
				else {
				setDirection(getDirection(GameStates.ball.x - x, GameStates.ball.y -y));
				}
			}
			else if (_action == RED_CARD || _action == YELLOW_CARD) {
				setDirection(getDirection(GameStates.player_falta.x - x, GameStates.player_falta.y -y));
			}
	    }		
	}

	public void setDirection(int _dir) {
		_direction = _dir;
	}

	/**
	 * Splits the plane into eight sectors using 1.732 as the tangent of 60 degrees. Below 30
	 * degrees from the horizontal the result is WEST or EAST, from 60 degrees up it is NORTH or
	 * SOUTH, and between them it is a diagonal. Positive incy means SOUTH. For example, (10, 10)
	 * gives SOUTHEAST because 10 >= 5.77 and 10 < 17.32, and (0, 0) gives SOUTH.
	 */
	public int getDirection(float incx, float incy) {
	    int dir = EAST;
		float modulo;
		if (incx >= 0) {
			if (incy >= 0) {
				if(incy < incx / 1.732f) {   // angulo == EAST
					dir = EAST;
				}
				else if (incy >= incx * 1.732f) {  // angulo == SOUTH
					dir = SOUTH;
				}
				else 															// angulo == SOUTHEAST
					dir = SOUTHEAST;
			}
			else {
				if(Math.abs(incy) < incx / 1.732f) {   // angulo == EAST
					dir = EAST;
				}
				else if (Math.abs(incy) >= incx * 1.732f) {  // angulo == NORTH
					dir = NORTH;
				}
				else 															// angulo == NORTHEAST
					dir = NORTHEAST;
			}
		} else if (incx < 0) {
			modulo = Math.abs(incx);
			if (incy >= 0) {
				if(incy < modulo / 1.732f) {   // angulo == WEST
					dir = WEST;
				}
				else if (incy >= modulo * 1.732f) {  // angulo == SOUTH
					dir = SOUTH;
				}
				else 															// angulo == SOUTHWEST
					dir = SOUTHWEST;
			}
			else {
				if(Math.abs(incy) < modulo / 1.732f) {   // angulo == WEST
					dir = WEST;
				}
				else if (Math.abs(incy) >= modulo * 1.732f) {  // angulo == NORTH
					dir = NORTH;
				}
				else 															// angulo == NORTHWEST
					dir = NORTHWEST;
			}
		} else {
			dir = SOUTH;
		}
		
		return dir;
	}


	
	
	/**
	 * Assistants get a fixed x, with y clamped to 689..1359 for the west role and 20..689 for the
	 * east role. During play the main referee trails the ball: x moves a quarter of the way toward
	 * 999 and y's offset from 689 shrinks to three quarters. For example, a ball at (200, 1000)
	 * gives (399.75, 922.25). Outside play, targets under 140 away are dropped so he stays put.
	 * The action becomes STOPPED if the destination equals the current position and RUNNING
	 * otherwise.
	 */
	public void setDestination(float xd, float yd) {
		if (_rol == ROL_ASSISTANT_WEST) {
		    if (yd < 689f) yd = 689f;
		    if (yd > 1359f) yd = 1359f;
		    xd = -20f;
		}
		else if (_rol == ROL_ASSISTANT_EAST) {
		    if (yd > 689f) yd = 689f;
		    if (yd < 20f) yd = 20f;
		    xd = 90f + 929f;
		}
		else {
			if (SceneGame.game_state == SceneGame.GAME_PLAYING) {
		    	float inc_y = (yd - 689f)*0.75f;
		    	xd = (999f + 3f * xd) / 4f;
		    	yd = 689f + inc_y;
		    }
		    else if (Maths.module(x, y, xd, yd) < 140f) {
		    	xd = x;
		    	yd = y;
		    }
	    	if (yd < 193f) yd = 193f;
	    	else if (yd > 1186f) yd = 1186f;
		}
	    _xdest = xd;
	    _ydest = yd;
	    if (_xdest == x && _ydest == y) setAction(STOPPED);
	    else setAction(RUNNING);
	}

	
	/**
	 * During play, each assistant tracks its team's last defender only while that defender is in
	 * the assistant's half, and the referee follows the ball. In other states, an assistant
	 * signals OFFSIDE when the ball is in its half. While waiting before a card, the referee walks
	 * to the ball and shows the card once within 80 units, and otherwise waits stopped.
	 */
	public void updateStatus(long turno, int state, int next_state) {

		commited = false;
		
		if (state == SceneGame.GAME_PLAYING) {
			if (_rol == ROL_ASSISTANT_WEST) {
				float min_y = GameStates.teams[0].last_def_y;
				if (min_y > 689f) setDestination(0, Math.round(min_y));
			}
			else if (_rol == ROL_ASSISTANT_EAST) {
				float min_y = GameStates.teams[1].last_def_y;
				if (min_y < 689f) setDestination(0, Math.round(min_y));
			}
			else { 
				setDestination(Math.round(GameStates.ball.x), Math.round(GameStates.ball.y));
			}
		
		}
		else if (state == SceneGame.GAME_WAITING) {	
			if (_rol == ROL_ASSISTANT_WEST) {
				if (GameStates.ball.y > 689f) setAction(OFFSIDE);		
			}
			else if (_rol == ROL_ASSISTANT_EAST) {
				if (GameStates.ball.y < 689f) setAction(OFFSIDE);		
			}
			else {
			if (next_state == SceneGame.GAME_RED
					|| next_state == SceneGame.GAME_YELLOW) {
				if (Maths.module(x, y, GameStates.ball.x, GameStates.ball.y) < 80f) {
					if (next_state == SceneGame.GAME_RED)
						setAction(RED_CARD);
					else if (next_state == SceneGame.GAME_YELLOW)
						setAction(YELLOW_CARD);
				}
				else setDestination(Math.round(GameStates.ball.x), Math.round(GameStates.ball.y));
			}
			else setAction(STOPPED);
			}
		}
		else {
			if (_rol == ROL_ASSISTANT_WEST) {
				if (GameStates.ball.y > 689f) setAction(OFFSIDE);		
			}
			else if (_rol == ROL_ASSISTANT_EAST) {
				if (GameStates.ball.y < 689f) setAction(OFFSIDE);		
			}
			else setDestination(Math.round(GameStates.ball.x), Math.round(GameStates.ball.y));
		}
		// Gives 5 for RUNNING and 0 for every other action, so only running moves the referee.
		float speed = (float) sprites[_action][EAST][3];
		if(speed > 0) {  
			
			p1.x = x;
			p1.y = y;
			p2.x = _xdest;
	        p2.y = _ydest;
	        Maths.Point next = Maths.getNextPoint(p1, p2, speed);                       

	        // A null step zeroes the velocity and switches to STOPPED.
	        if(next == null) {
	        	vx = 0;
	        	vy = 0;
	            setAction(STOPPED);                 
	        } else {
	        	vx = next.x - x;
	        	vy = next.y - y;
	        }
			// While moving, the facing follows the actual step vector.
			setDirection(getDirection(vx, vy));
		}
		else {
			vx = 0f;
			vy = 0f;  
		}
		_num++;
		// Every row has a cycle length of 4, so _num runs 0..3 whatever the action.
		if (_num >= sprites[_action][_direction][5]) _num = 0;
		vz = 0;
		
	}
	
	/**
	 * Adds the velocity computed by updateStatus; the turn argument is not used.
	 */
	public void commitStatus(long turno) {
		x += vx;
		y += vy;
	}

	@Override
	public void drawObject(Canvas canvas, Paint paint) {
		int n = _num; 
		int a = _action;
		// Anchors the tile 9 pixels left of and 42 above the position; the shadow goes at yy + 37.
		int xx = (int) x - 9;
		int yy = (int) y - 42;
		// Clamps the frame to the row's frame count, so single-frame poses stay on frame 0 while
		// _num keeps cycling.
		if (n >= sprites[_action][_direction][2]) {
			n = sprites[_action][_direction][2] - 1;
		}
		// For RUNNING EAST at frame 2, px = (0 + 2) * 23 = 46 and py = 2 * 47 = 94.
		int px = (sprites[a][_direction][0] + n) * size_tile_x;
		int py = sprites[a][_direction][1] * size_tile_y;
		
		canvas.drawBitmap(shadow_bmp, xx, yy + 37f, paint);		

		src.left = px;
		src.top = py;
		src.right = px + size_tile_x - 1;
		src.bottom = py + size_tile_y - 1;
		// The source and destination rects have the same size, so the tile is drawn unscaled.
		dst.left = xx;
		dst.top = yy;
		dst.right = xx + size_tile_x - 1;
		dst.bottom = yy + size_tile_y - 1;
	    
		canvas.drawBitmap(bmp, src, dst, paint);

   		// Records the clamped frame on every draw, so the replay history advances once per drawn
   		// frame.
   		repetition.addPos((int)x, (int)y, 0, n, a, _direction);
		
	}

	/**
	 * Copies the y recorded at replay offset pos into the inherited y_replay.
	 */
	public void calcularYReplay(int pos) {
		int ind = repetition.getIndex(pos);
		y_replay = repetition.y[ind];
	}
	
	
	/**
	 * Repeats drawObject's layout from recorded values without clamping, because the recorded
	 * frame was clamped before it was stored, and it records nothing.
	 */
	public void drawReplay(Canvas canvas, Paint paint, int pos) {
		int ind = repetition.getIndex(pos);
		int n = repetition.num[ind]; 
		int a = repetition.acc[ind];
		int d = repetition.dir[ind];
		int xx = repetition.x[ind] - 9;
		int yy = repetition.y[ind] - 42;
		
		int px = (sprites[a][d][0] + n) * size_tile_x;
		int py = sprites[a][d][1] * size_tile_y;
		
		canvas.drawBitmap(shadow_bmp, xx, yy + 37f, paint);		

		src.left = px;
		src.top = py;
		src.right = px + size_tile_x - 1;
		src.bottom = py + size_tile_y - 1;
		dst.left = xx;
		dst.top = yy;
		dst.right = xx + size_tile_x - 1;
		dst.bottom = yy + size_tile_y - 1;

		canvas.drawBitmap(bmp, src, dst, paint);
	}		
	
	
	/**
	 * Returns a 20 by 20 box centred on the position, 26 high from the ground, carrying the
	 * current velocity. The same Cillinder is reused, so each call overwrites the previous result.
	 */
	@Override
	public Cillinder getCillinder() {
		float z0 = 0f;
		cil.x1 = x - 10f;
		cil.x2 = x + 10f;
		cil.y1 = y - 10f;
		cil.y2 = y + 10f;
		cil.z1 = z0;
		cil.z2 = 26f + z0;
		cil.vx = vx;
		cil.vy = vy;
		cil.vz = vz;
		return cil;
	}	
	
}
