/*
 * Turns touches into steering and kick requests for the user's team, and draws the on-screen pad,
 * two buttons and an aim arrow. Touches on the left half of the screen steer: the finger is
 * tracked by pointer id and its offset from the pad centre becomes control_dirx and control_diry.
 * Lifting a finger from the right half picks whichever button centre is nearer. One button shoots
 * with a force based on distance to goal; the other passes to the teammate nearest the current
 * direction. create() must run before doDraw(), because it loads the bitmaps and lays out the
 * controls from GameStates.width and GameStates.height.
 */
package com.solvoza.android.strikersoccer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Random;

public class ControlUserTouchEasy extends Control {
	/**
	 * Shared paint for every bitmap; the fade helpers set its alpha just before each draw, so draw
	 * order decides which alpha each bitmap gets.
	 */
	private Paint jPaint;
	private Paint jPaint1;
	private Paint jPaint2;
	private Paint jPaint3;
	private Paint jPaintControl;

	float width = 0.0f;
	float height = 0.0f;

	/**
	 * Pad centre as laid out by create(); press and release copy it back into
	 * control_xc/control_yc.
	 */
	float control_xc_orig = 0.0f;
	float control_yc_orig = 0.0f;
	float control_xc = 0.0f;
	float control_yc = 0.0f;
	float control_r = 0.0f;
	/**
	 * Red button centre and radius; a release nearer this centre than the yellow one shoots.
	 */
	float control_xs = 0.0f;
	float control_ys = 0.0f;
	float control_rs = 0.0f;
	float control_xs2 = 0.0f;
	float control_ys2 = 0.0f;
	float control_rs2 = 0.0f;

	float control_xs_orig = 0.0f;
	float control_ys_orig = 0.0f;
	boolean control_s_subiendo = false;
	private Bitmap ui_red = null;
	private Bitmap ui_yellow = null;
	private Bitmap bg;
	private Bitmap user;

	/**
	 * Pointer ids of the fingers on the pad and on the buttons, -1 when none, so each finger keeps
	 * its role across later move and up events.
	 */
	int control_dir_id;
	int control_s_id;

	private Paint pDebug = null;
	Random r;

	public ControlUserTouchEasy(int newTeam, Scene s) {
		pDebug = new Paint();
		pDebug.setAntiAlias(true);
		pDebug.setARGB(255, 255, 255, 0);
		pDebug.setStyle(Paint.Style.STROKE);
		scn = s;
		id_team = newTeam;
		goal_x = 499;
		goal_y = id_team == 1 ? GameStates.MAXY : 0;
		create();

	}

	@Override
	public void changeIdTeam(int newTeam) {
		id_team = newTeam;
		goal_x = 499;
		goal_y = id_team == 1 ? GameStates.MAXY : 0;
	}

	Scene scn;
	int id_team;
	float goal_x;
	float goal_y;

	@Override
	public void create() {
		is_user = true;
		r = new Random();
		control_dir_id = -1;
		control_s_id = -1;
		width = GameStates.width;
		height = GameStates.height;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inScaled = false;
		opt.inDensity = 0;
		ui_red = scn.getResourcesBitmap(R.drawable.control_user_red);
		ui_yellow = scn.getResourcesBitmap(R.drawable.control_user_yellow);
		bg = scn.getResourcesBitmap(R.drawable.controlbg);
		user = scn.getResourcesBitmap(R.drawable.control_user_bg);
		// Integer division on the bitmap width: a 201 px background gives a radius of 100, and 200
		// px gives 99.
		control_r = (bg.getWidth() - 1) / 2;

		control_xc = 10 + control_r;

		// With r = 100 and height 480, yc = 480 - 110 - 10 = 360, so the pad spans 260..460 and
		// leaves 20 px below it.
		control_yc = height - control_xc - 10;

		control_xc_orig = control_xc;
		control_yc_orig = control_yc;

		control_rs = (ui_red.getHeight() - 1) / 2;

		// The red button sits one diameter in from the right edge and down from the top; the
		// yellow one sits five radii in from the right edge and three radii down.
		control_xs = width - control_rs * 2;
		control_ys = control_rs * 2;

		control_rs2 = (ui_yellow.getHeight() - 1) / 2;

		control_xs2 = width - control_rs2 * 5;
		control_ys2 = control_rs2 * 3;

		jPaint = new Paint();

		jPaint1 = new Paint();
		jPaint1.setARGB(20, 40, 40, 40);
		jPaint1.setAntiAlias(true);
		jPaint1.setDither(true);

		jPaint3 = new Paint();
		jPaint3.setARGB(180, 255, 0, 0);
		jPaint3.setAntiAlias(true);
		jPaint3.setDither(true);
		jPaint3.setStyle(Paint.Style.STROKE);
		jPaint3.setStrokeWidth(4.0f);
		jPaint3.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));

		jPaint2 = new Paint();
		jPaint2.setARGB(40, 40, 40, 40);
		jPaint2.setStrokeWidth(4.0f);
		jPaint2.setAntiAlias(true);
		jPaint2.setStyle(Paint.Style.STROKE);
		jPaint2.setDither(true);

		jPaintControl = new Paint();
		jPaintControl.setARGB(200, 255, 0, 0);
		jPaintControl.setMaskFilter(new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL));

		initialized = true;
	}

	@Override
	public void doDraw(Canvas canvas) {
		if (user != null) {

			// Sets the pad background's alpha; the knob is then forced to full opacity.
			checkControlDirAlpha();
			canvas.drawBitmap(bg, control_xc - control_r, control_yc - control_r, jPaint);
			jPaint.setAlpha(255);

			if (control_dir) {
				// The knob moves by direction times radius, so a direction of (1, 0) puts it on
				// the pad's right rim.
				canvas.drawBitmap(user, control_xc + control_dirx * control_r - (user.getWidth() - 1) / 2, control_yc + control_diry * control_r - (user.getHeight() - 1) / 2, jPaint);
			} else {
				canvas.drawBitmap(user, control_xc - (user.getWidth() - 1) / 2, control_yc - (user.getHeight() - 1) / 2, jPaint);
			}

			checkBotonPulsado(1);
			canvas.drawBitmap(ui_red, control_xs - ui_red.getWidth() / 2, control_ys - ui_red.getHeight() / 2, jPaint);

			checkBotonPulsado(2);
			canvas.drawBitmap(ui_yellow, control_xs2 - ui_yellow.getWidth() / 2, control_ys2 - ui_yellow.getHeight() / 2, jPaint);

			if (control_dir) {
				if (GameStates.teams[id_team].player_controlado != null) {
					float ang = (float) (Math.atan2(control_diry, control_dirx) * 180.0f / Math.PI);
					float px = GameStates.teams[id_team].player_controlado.x + GameStates.canvas_offset_x;
					float py = GameStates.teams[id_team].player_controlado.y + GameStates.canvas_offset_y;
					// Rotates around the controlled player's screen position so the chevron, drawn
					// 15 to 20 px to the right, points along the direction; the inverse rotation
					// restores the canvas for later drawing.
					canvas.rotate(ang, px, py);
					canvas.drawLine(px + 15, py - 5, px + 20, py, jPaint3);
					canvas.drawLine(px + 20, py, px + 15, py + 5, jPaint3);
					canvas.rotate(-ang, px, py);
				}
			}
		}
	}

	/**
	 * Branches are tested in order: a held pad is dimmed to 80; a pending press fade drops 15 per
	 * frame down to 80 and clears itself; only then does a release fade run.
	 */
	private void checkControlDirAlpha() {
		if (control_dir) {
			jPaint.setAlpha(80);
		} else if (control_dir_pulsado) {
			jPaint.setAlpha(control_dir_alpha);
			control_dir_alpha -= 15;
			if (control_dir_alpha < 80) {
				control_dir_alpha = 80;
				control_dir_pulsado = false;
			}
		} else if (control_dir_soltado) {
			jPaint.setAlpha(control_dir_alpha);
			control_dir_alpha += 15;
			// A release fade starts at 80 and rises 15 per frame: 80 + 15 × 12 = 260 is clamped to
			// 255 on the twelfth frame.
			if (control_dir_alpha > 255) {
				control_dir_alpha = 255;
				control_dir_soltado = false;
			}
		} else {
			jPaint.setAlpha(255);
		}
	}

	boolean control_dir_soltado = false;
	boolean control_dir_pulsado = false;
	int control_dir_alpha = 255;
	
	public void setControlDirSoltado() {
		control_dir_soltado = true;
		control_dir_alpha = 80;
	}
	
	public void setControlDirPulsado() {
		control_dir_pulsado = true;
		control_dir_alpha = 255;
	}

	
	int boton_pulsado = 0;
	int boton_alpha = 0;
	/**
	 * The pressed button is drawn at 255, 240 … 120 over ten frames, then boton_pulsado resets and
	 * it stays at the resting alpha of 120.
	 */
	private void checkBotonPulsado(int idb) {
		if (idb == boton_pulsado) {
			jPaint.setAlpha(boton_alpha);
			boton_alpha -= 15;
			if (boton_alpha < 120) {
				boton_pulsado = 0;
			}
		} else {
			jPaint.setAlpha(120);
		}
	}
	
	public void setBotonPulsado(int idb) {
		boton_pulsado = idb;
		boton_alpha = 255;
	}

	@Override
	public void onKeyDown(int keyCode, KeyEvent msg) {
		// The D-pad centre starts a charge from zero force; the key release sets control_s to
		// request the kick.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			control_s_subiendo = true;
			control_s_force = 0;
		}
	}

	@Override
	public void onKeyUp(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			control_s_subiendo = false;
			control_s = true;
		}
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		float x;
		float y;
		int action = event.getAction();
		// Masking strips the pointer index, so the first finger and later fingers share one case.
		int actionCode = action & MotionEvent.ACTION_MASK;

		x = event.getX();
		y = event.getY();
		switch (actionCode) {
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_DOWN:
			boolean es_control_dir = false;
			// The shifted bits give the index of the finger that changed; its id is then matched
			// in the loop to read that finger's own coordinates.
			int id_track = event.getPointerId(event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT);
			int count = event.getPointerCount();
			for (int i = 0; i < count; i++) {
				int id = event.getPointerId(i);
				if (id == id_track) {
					x = event.getX(i);
					y = event.getY(i);
					// left half of the screen is the direction pad, right half the buttons
					if (x < width / 2.0f)
						es_control_dir = true;
					if (es_control_dir) {
						// Each new pad touch measures from the fixed pad centre.
						control_xc = control_xc_orig;
						control_yc = control_yc_orig;
						control_dir = true;
						control_dir_id = id;
						setControlDir(x, y);
						setControlDirPulsado();
					} else {
						control_s_subiendo = true;
						control_s_id = id;
						control_s_force = 0;
						// A button touch only records its id and start point; the button is chosen
						// on release.
						control_xs_orig = x;
						control_ys_orig = y;
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			count = event.getPointerCount();
			for (int i = 0; i < count; i++) {
				int id = event.getPointerId(i);
				// Only the finger registered on the pad updates the direction; other fingers are
				// ignored here.
				if (id == control_dir_id) {
					if (control_dir) {
						x = event.getX(i);
						y = event.getY(i);
						setControlDir(x, y);
					}
				}
				if (id == control_s_id) {
					if (control_s_subiendo) {
						x = event.getX(i);
						y = event.getY(i);
					}
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			id_track = event.getPointerId(event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT);
			count = event.getPointerCount();
			for (int i = 0; i < count; i++) {
				int id = event.getPointerId(i);
				if (id == id_track) {
					x = event.getX(i);
					y = event.getY(i);

					if (id == control_dir_id) {
						control_dir = false;
						setControlDirSoltado();
						// The release point updates control_dirx/control_diry, and that last
						// direction remains for choosing a pass target.
						setControlDir(x, y);

						// -1 matches no pointer id, so later moves no longer steer.
						control_dir_id = -1;

						control_xc = control_xc_orig;
						control_yc = control_yc_orig;
					} else if (id == control_s_id) {
						control_s_subiendo = false;
						setControlShoot(x, y);
						control_s_id = -1;
					}
				}
			}
			break;
		}

	}

	/**
	 * Each axis is the offset divided by the pad radius and clamped on its own to [-1, 1]. For
	 * example, 150 px right of centre with r = 100 gives 1.5, which becomes 1.
	 */
	private void setControlDir(float x, float y) {
		control_dirx = (x - control_xc) / control_r;
		control_diry = (y - control_yc) / control_r;
		if (Math.abs(control_dirx) > 1.0f)
			control_dirx = control_dirx > 0.0f ? 1 : -1;
		if (Math.abs(control_diry) > 1.0f)
			control_diry = control_diry > 0.0f ? 1 : -1;
	}

	private void setControlShoot(float x, float y) {
		int boton;
		// Ties go to button 2.
		float dS = Maths.module(x, y, control_xs, control_ys);
		float dA = Maths.module(x, y, control_xs2, control_ys2);
		if (dS < dA) {
			boton = 1;
		} else {
			boton = 2;
		}
		Player controlado = GameStates.teams[id_team].player_controlado;
		if (controlado == null)
			return;
		// teammate closest to the current direction
		Player dest = null;
		// Chooses the teammate that is not controlled, not expelled, and has the smallest angular
		// gap from the current direction; a null dest accepts the first candidate.
		float ang = (float) Math.atan2(control_diry, control_dirx);
		float minang = 99999;
		for (Player sp_p : GameStates.teams[id_team].main_players) {
			if (!sp_p.controled && !sp_p.expulsado) {
				float ang2 = Maths.angleGap(Math.atan2(sp_p.y - controlado.y, sp_p.x - controlado.x), ang);
				if (ang2 < minang || dest == null) {
					dest = sp_p;
					minang = ang2;
				}
			}
		}

		if (boton == 1) {
			// The shot gets stronger beyond 250 units from goal: at 850 units, dist = 600 and the
			// force is 600 × 30 / 600 + 30 = 60. Anywhere within 250 units the force is 30.
			float dist = Maths.module(goal_x, goal_y, controlado.x, controlado.y);
			
			dist -= 250;
			if (dist < 0) dist = 0;
			control_s = true;
			control_s_force = (int) (dist* 30 / 600) + 30;
			// The vertical component is drawn from [-0.2, 0.3).
			control_s_y = -0.2f + r.nextFloat() * 0.5f;

			setBotonPulsado(1);
			return;
		}
		if (boton == 2) {
			if (controlado.has_ball && dest != null) {
				pasar(controlado, dest.x, dest.y);
			} else {
				control_s = true;
				return;
			}
			return;
		}

	}

	/**
	 * Aims a pass at a point led ahead of the receiver. It records the start and target, points
	 * the direction there, and sets the kick force and lift from BallGameObject.buscarFuerzaShoot.
	 */
	private void pasar(Player player_controlado, float x, float y) {
		float max_dist_sep = 200;

		// 0 at x = 499 and 1 at x = 0 or 998; the vertical gap is then clamped to 200 and scaled
		// to [0, 1].
		float distancia_centro = Math.abs(x-499)/499.0f;
		float distancia_separacion = Math.abs(y-player_controlado.y);
		
		if (distancia_separacion > max_dist_sep) distancia_separacion = max_dist_sep;
		
		distancia_separacion /= max_dist_sep;
		
		// aim ahead of the receiver, towards the rival goal
		float adelantado = 50 * distancia_separacion * distancia_centro;
		// For a receiver at x = 998 and 100 px away vertically, the lead is 50 × 0.5 × 1 = 25 px.
		// The sign comes from the passer's _equipo.
		y += ((player_controlado._equipo == 0 ? -1 : 1) * adelantado);
		
		float ang_dest = Maths.angle(player_controlado.x, player_controlado.y, x, y);
		float dist_dest = Maths.module(player_controlado.x, player_controlado.y, x, y);
		
		boolean hay_rival = false;
		// The pass counts as contested if any non-expelled opponent lies within π/8 of the pass
		// line and is closer than the target distance plus 30.
		for (Player p : GameStates.teams[1-player_controlado._equipo].main_players) {
			if (p.expulsado) continue;
			float ang = Maths.angle(player_controlado.x, player_controlado.y, p.x, p.y);
			float difa = Maths.angleGap(ang, ang_dest);
			if (difa <= Math.PI / 8) {
				float dist = Maths.module(player_controlado.x, player_controlado.y, p.x, p.y);
				if (dist < 30 + dist_dest) {
					hay_rival = true;
					break;
				}				
			}
		}
		
		xinit = player_controlado.x;
		yinit = player_controlado.y;
		xdest = x;
		ydest = y;
		
		setControlDir(x, y, player_controlado);
		
		float [] shoot = BallGameObject.buscarFuerzaShoot(dist_dest, hay_rival? 1: 0);
		control_s = true;
		control_s_force = (int) shoot[1];
		control_s_y = shoot[2];
	}

	float xdest, ydest, xinit, yinit;
	/**
	 * Points the direction from the player to the target unless a kick is already pending. A zero
	 * distance clears control_dir, which avoids dividing by zero.
	 */
	private void setControlDir(float xd, float yd, Player player_controlado) {
		if (!control_s) {
			float mod = (float) Math.sqrt(Math.pow(xd - player_controlado.x, 2.0) + Math.pow(yd - player_controlado.y, 2.0));

			if (mod > 0.0f) {
				control_dirx = (xd - player_controlado.x) / mod;
				control_diry = (yd - player_controlado.y) / mod;
				control_dir = true;
			} else {
				control_dir = false;
			}
		}
	}

	@Override
	public void update(Player player_controlado, int game_state, int game_state_last) {
		
	}
}
