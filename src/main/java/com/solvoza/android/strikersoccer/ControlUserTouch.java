/*
 * Turns touches and D-pad keys into a direction stick and a charged shot for the user's player,
 * and draws both. A touch on the left half of the screen steers: its offset from the stick centre
 * sets the inherited control_dirx and control_diry, each kept within -1 to 1. A touch on the right
 * half starts charging: update() then raises control_s_force, dragging sets control_s_x and
 * control_s_y, and lifting the finger sets control_s. doDraw reads the same fields, and create()
 * must run before it, since it loads the bitmaps and sizes the layout from GameStates.width and
 * height.
 */
package com.solvoza.android.strikersoccer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class ControlUserTouch extends Control {

	float width = 0f, height = 0f;
    /**
     * Ids of the pointers that own the stick and the shot; -1 means no finger is assigned.
     */
    int control_dir_id, control_s_id;

    Scene scn;

    /**
     * Stick centre and radius in game coordinates, set once in create().
     */
    float control_xc = 0f, control_yc = 0f, control_r = 0f;
    /**
     * Centre of the ball icon, where the shot marker is drawn.
     */
    float control_xs = 0f, control_ys = 0f;
    /**
     * Point where the shot finger went down; shot aim is measured from here, not from the ball
     * icon.
     */
    float control_xs_orig = 0f, control_ys_orig = 0f;
    float control_rs = 0f;
    
    /**
     * True while the shot is charging, from press until release.
     */
    boolean control_s_subiendo = false;

    private Bitmap user;
    private Bitmap bg;
    
    /*** Paint, stuff for render */
    private Paint jPaint, jPaint1, jPaint2, jPaint3, jPaintControl;


    private Bitmap ui_ball = null; 
    
    public ControlUserTouch(Scene s){
    	scn = s;
    	create();
    }
    
    @Override
    public void changeIdTeam(int t){}

	@Override
	public void create(){
		is_user = true;
		control_dir_id = -1;
        control_s_id = -1;
        width = GameStates.width;
		height = GameStates.height;

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inScaled = false;
        opt.inDensity = 0;
        ui_ball = scn.getResourcesBitmap(R.drawable.balon_futbol);

		bg = scn.getResourcesBitmap(R.drawable.controlbg);
		user = scn.getResourcesBitmap(R.drawable.control_user_bg);

		// Integer division, so a 200 px wide background gives (199)/2 = 99.
		control_r = (bg.getWidth()-1)/2;
		control_xc = control_r;
		// Puts the pad in the bottom-left corner, inset by its radius so it touches the left and
		// bottom edges.
		control_yc = height - control_xc;

		// The ball icon sits in the top-right corner, inset by its own half-height.
		control_rs = (ui_ball.getHeight()-1)/2;
		control_xs = width-control_rs;
		control_ys = control_rs;

        /*** Create a new paint */
        jPaint = new Paint();

        /** Paint for fill circle */
        jPaint1 = new Paint();
        jPaint1.setARGB(20, 40, 40, 40);
        jPaint1.setAntiAlias(true);
        jPaint1.setDither(true);

        /** Paint for the shot marker */
        jPaint3 = new Paint();
        jPaint3.setARGB(180, 255, 0, 0);
        jPaint3.setAntiAlias(true);
        jPaint3.setDither(true);
        jPaint3.setStyle(Paint.Style.FILL_AND_STROKE);
        jPaint3.setStrokeWidth(4.0f);
        jPaint3.setMaskFilter(new BlurMaskFilter(3.0f, BlurMaskFilter.Blur.NORMAL));

        /** Paint for border circles */
        jPaint2 = new Paint();
        jPaint2.setARGB(40, 40, 40, 40);
        jPaint2.setStrokeWidth(4.0f);
        jPaint2.setAntiAlias(true);
        jPaint2.setStyle(Paint.Style.STROKE);
        jPaint2.setDither(true);


        jPaintControl = new Paint();
        jPaintControl.setARGB(200, 255, 0, 0);
        jPaintControl.setMaskFilter(new BlurMaskFilter(8.0f, BlurMaskFilter.Blur.NORMAL));

		initialized = true;
	}


	@Override
	public void doDraw(Canvas canvas) {

        /// dibujamos control de direccion
		canvas.drawBitmap(bg, control_xc-control_r, control_yc-control_r, jPaint);
		// Knob is pushed out by direction times radius, so control_dirx = 1 puts its centre on the
		// right rim.
		if(control_dir){
			canvas.drawBitmap(user, control_xc+control_dirx*control_r-(user.getWidth()-1)/2, control_yc+control_diry*control_r-(user.getHeight()-1)/2, jPaint);
		}else{
			canvas.drawBitmap(user, control_xc-(user.getWidth()-1)/2, control_yc-(user.getHeight()-1)/2, jPaint);
		}


        canvas.drawBitmap(ui_ball, control_xs-ui_ball.getWidth()/2, control_ys-ui_ball.getHeight()/2, jPaint);

		// Marker is 10 px when idle; while charging or with a shot flagged it scales with force,
		// e.g. control_rs 30 and force 50 give 15.
		float radius = 10f;
		if (control_s_subiendo || control_s)
			radius= control_rs*control_s_force/100f;

		// Marker is offset from the ball centre by the aim times the ball radius.
		canvas.drawCircle(control_xs+control_rs*control_s_x,control_ys+control_rs*control_s_y, radius, jPaint3);

		if(control_s)
			canvas.drawCircle(control_xs+control_rs*control_s_x,control_ys+control_rs*control_s_y, 1.5f*radius, jPaintControl);

	}


	@Override
	public void onKeyDown(int keyCode, KeyEvent event){
		// Holding the centre key charges from zero, the same as a right-half touch.
		if (keyCode==KeyEvent.KEYCODE_DPAD_CENTER){
			control_s_subiendo = true;
			control_s_force = 0;
		}
	}

	@Override
	public void onKeyUp(int keyCode, KeyEvent event){
		// Releasing the centre key stops charging and flags the shot, like lifting a right-half
		// touch.
		if (keyCode==KeyEvent.KEYCODE_DPAD_CENTER){
            control_s_subiendo = false;
            control_s = true;
        }else if (keyCode==KeyEvent.KEYCODE_DPAD_UP){
        	// Each arrow release nudges the aim by 0.2, clamped to the -1 to 1 range, so five
        	// presses move it from centre to an edge.
        	control_s_y -= 0.2f;
        	if(control_s_y < -1 )
				 control_s_y  = -1;
        }else if (keyCode==KeyEvent.KEYCODE_DPAD_DOWN){
        	control_s_y += 0.2f;
        	if(control_s_y > 1 )
				 control_s_y  = 1;
        }else if (keyCode==KeyEvent.KEYCODE_DPAD_LEFT){
        	control_s_x -= 0.2f;
        	if(control_s_x < -1 )
				 control_s_x  = -1;
        }else if (keyCode==KeyEvent.KEYCODE_DPAD_RIGHT){
        	control_s_x += 0.2f;
        	if(control_s_x > 1 )
				 control_s_x  = 1;
		}

	}

	@Override
	public void onTouchEvent(MotionEvent ev) {

		final int action = ev.getAction();
		// Masking drops the pointer index bits so a second finger's POINTER_DOWN lands in the same
		// case as ACTION_DOWN.
		int actionCode = action & MotionEvent.ACTION_MASK;
		float x,y;
		// Dividing by the scale turns screen pixels into the game coordinates used by width and
		// height.
		x = ev.getX() / GameStates.scale;
		y = ev.getY() / GameStates.scale;
		boolean es_control_dir = false;
		switch (actionCode){

			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_DOWN:{

	            // Index of the one pointer this down event is about; other fingers in the event
	            // are ignored.
	            final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) 
	                                         >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	            final int pointerCount = ev.getPointerCount();
	 
	            for (int i = 0; i < pointerCount; i++) {
	                final int pointerId = ev.getPointerId(i);

	                // Only the pointer that went down
	                if (i == pointerIndex) {
	                	float x2,y2;
	                	x2 = ev.getX(i) / GameStates.scale;
	                	y2 = ev.getY(i) / GameStates.scale;
	    				es_control_dir = false;
	                	// Left half of the screen steers, right half shoots.
	                	if(x2 < width/2)
	                		es_control_dir = true;
	                	if(es_control_dir){
	                		control_dir = true;
		                    control_dir_id = pointerId;
		                    setControlDir(x2, y2);
	                	}else{
	                		control_s_subiendo = true;
		                    control_s_id = pointerId;
		                    // Force restarts at zero so update() charges the new shot from
		                    // nothing.
		                    control_s_force = 0;
		                    // Origin is stored before setControlShoot so the first aim offset is
		                    // zero.
		                    control_xs_orig = x2; control_ys_orig = y2;
		                    setControlShoot(x2, y2);
	                		
	                	}
	                }
	            }
			}
		    break;
		    
			case MotionEvent.ACTION_MOVE:{
				
	            final int pointerCount = ev.getPointerCount();
	 
	            for (int i = 0; i < pointerCount; i++) {
	                // Some pointer has moved, search it by pointer id
	                final int pointerId = ev.getPointerId(i);
	 
	                // MOVE reports every pointer at once, and indices can shift, so each is
	                // matched by the id stored on press.
	                if (pointerId == control_dir_id && control_dir) {
	                	x = ev.getX(i) / GameStates.scale;
	                	y = ev.getY(i) / GameStates.scale;
	                	setControlDir(x, y);
	                }
	                if (pointerId == control_s_id && control_s_subiendo) {
	                	x = ev.getX(i) / GameStates.scale;
	                	y = ev.getY(i) / GameStates.scale;
	                	setControlShoot(x, y);
	                }
	            }
			}
		    break;

			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:{

	            final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) 
	                                         >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	            final int pointerCount = ev.getPointerCount();
	 
	            for (int i = 0; i < pointerCount; i++) {
	                final int pointerId = ev.getPointerId(i);

	                // Only the pointer that went up
	                if (i == pointerIndex) {
	                	float x2,y2;
	                	x2 = ev.getX(i) / GameStates.scale;
	                	y2 = ev.getY(i) / GameStates.scale;

	                	// Lifting the steering finger clears control_dir, so the knob is drawn
	                	// centred, though the direction still takes the last touch position.
	                	if(pointerId == control_dir_id){
		                	control_dir = false;
		                	setControlDir(x2, y2);
		                	control_dir_id = -1;
	                	}else if(pointerId == control_s_id){
		                	// Lifting the shot finger stops charging, records the final aim and
		                	// flags the shot with the force reached.
		                	control_s_subiendo = false;
		                	setControlShoot(x2, y2);
		                	control_s = true;
		                	control_s_id = -1;
	                	}
	                }
	            }
			}
		    break;
		} 

	}

	private void setControlDir(float x, float y){
		
		// Each axis is clamped on its own, so the valid area is a square; e.g. centre 99, radius
		// 99, touch x 148.5 gives 0.5, and x 300 clamps to 1.
		control_dirx = (x-control_xc)/control_r;
		control_diry = (y-control_yc)/control_r;
		if(Math.abs(control_dirx) > 1)
			control_dirx = control_dirx > 0 ? 1:-1;
		if(Math.abs(control_diry) > 1)
			control_diry = control_diry > 0 ? 1:-1;
		
	}

	private void setControlShoot(float x, float y){
		
		// Aim comes from the drag distance from the press point, in units of the ball radius,
		// clamped per axis to -1 to 1.
		control_s_x = (x-control_xs_orig)/control_rs;
		control_s_y = (y-control_ys_orig)/control_rs;
		if(Math.abs(control_s_x) > 1)
			control_s_x = control_s_x > 0 ? 1:-1;
		if(Math.abs(control_s_y) > 1)
			control_s_y = control_s_y > 0 ? 1:-1;
		
	}
	
	@Override
	public void update(Player player_controlado, int game_state, int game_state_last){
		// Force grows by 4 per update, so a full charge from 0 to 100 takes 25 updates.
		if(control_s_subiendo){
			control_s_force+=4;
			if(control_s_force>100)
				control_s_force = 100;
		}
	}
}
