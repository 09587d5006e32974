/*
 * Drives the user's team from a Zeemote joystick. Joystick events set the direction directly, and
 * button releases trigger a shot or a pass built the same way as in the touch control. create()
 * loads the minigoal bitmap and registers this object with MainGame, so it must run before
 * doDraw(). Touch and key callbacks do nothing, and both Zeemote callbacks return unless the game
 * is running.
 */
package com.solvoza.android.strikersoccer;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zeemote.zc.event.ButtonEvent;
import com.zeemote.zc.event.JoystickEvent;

import java.util.Random;

public class ControlZeemote extends Control implements IZeemoteListener {
	float width = 0.0f;
	int width2 = 0;
	float height = 0.0f;

	boolean control_s_subiendo = false;
	private Paint jPaint3;
	private Paint jPaint;

	private Bitmap minigoal = null;

	Random r;

	float goal_x;
	float goal_y;
	private int id_team;

	private Paint pDebug = null;

	public ControlZeemote(int newTeam, Scene s) {
		changeIdTeam(newTeam);
		scn = s;
		jPaint3 = new Paint();
		if (id_team == 0)
			jPaint3.setARGB(180, 255, 0, 0);
		else
			jPaint3.setARGB(180, 0, 0, 255);

		jPaint3.setAntiAlias(true);
		jPaint3.setDither(true);
		jPaint3.setStyle(Paint.Style.STROKE);
		jPaint3.setStrokeWidth(4.0f);
		jPaint3.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));
		jPaint = new Paint();

		pDebug = new Paint();
		pDebug.setAntiAlias(true);
		pDebug.setARGB(255, 255, 255, 0);
		pDebug.setStyle(Paint.Style.FILL);
	}

	@Override
	public void changeIdTeam(int newTeam) {
		id_team = newTeam;
		goal_x = 499;
		goal_y = id_team == 1 ? GameStates.MAXY : 0;
	}

	Scene scn;

	@Override
	public void create() {
		is_user = true;
		minigoal = scn.getResourcesBitmap(R.drawable.minigoal);
		r = new Random();
		((MainGame) PlayerBitmap.currentActivity).setZeemote(this);
	}
	
	/**
	 * Force above which the goal icon shows, and the force that fills the power bar.
	 */
	private final static int control_s_shoot_force = 15;
	private final static int control_s_max_force = 45;
	private final static int control_s_inc_force = 3;
	
	@Override
	public void doDraw(Canvas canvas) {

		float minigoal_x = width - 220 - minigoal.getWidth() / 2;
		float minigoal_y = height - 14 - minigoal.getHeight() / 2;
		if (control_s_subiendo) {
			Player controlado = GameStates.teams[id_team].player_controlado;
			if (controlado != null && controlado.has_ball) {
				if (control_s_force < 15) pDebug.setARGB(255, 0, 255, 0);
				else
					pDebug.setARGB(255, 255, 0, 0);
				// The bar is 100 px at force 45, computed with integer math, so a force of 20
				// gives 2000 / 45 = 44 px. It is green below 15 and red from 15 up.
				canvas.drawRect(width - 220, height - 20, width - 220 + control_s_force * 100 / control_s_max_force, height - 10, pDebug);
				if (control_s_force > control_s_shoot_force) {
					jPaint.setAlpha(255);
					canvas.drawBitmap(minigoal, minigoal_x, minigoal_y, jPaint);
				}
			}
		}
		if (control_dir) {

			if (GameStates.teams[id_team].player_controlado != null) {
				float ang = (float) (Math.atan2(control_diry, control_dirx) * 180.0f / Math.PI);
				float px = GameStates.teams[id_team].player_controlado.x + GameStates.canvas_offset_x;
				float py = GameStates.teams[id_team].player_controlado.y + GameStates.canvas_offset_y;
				canvas.rotate(ang, px, py);
				canvas.drawLine(px + 15, py - 5, px + 20, py, jPaint3);
				canvas.drawLine(px + 20, py, px + 15, py + 5, jPaint3);
				canvas.rotate(-ang, px, py);
			}
		}
	}

	@Override
	public void onKeyDown(int keyCode, KeyEvent msg) {
	}

	@Override
	public void onKeyUp(int keyCode, KeyEvent msg) {
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
	}

	@Override
	public void buttonReleased(ButtonEvent event) {
		// Input is ignored unless GameStates.mState is STATE_RUNNING.
		if (GameStates.mState != GameStates.STATE_RUNNING) {
			return;
		}

		Player controlado = GameStates.teams[id_team].player_controlado;
		if (controlado == null)
			return;
		int key_id = event.getButtonGameAction();
		// teammate closest to the current direction
		Player dest = null;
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

			// Game action 5 shoots, using the same distance formula as the touch control; game
			// action 6 passes.
			switch (key_id) {
				case 5: // shoot
								float dist = Maths.module(goal_x, goal_y, controlado.x, controlado.y);
					
								dist -= 250;
								if (dist < 0) dist = 0;
								control_s = true;
								control_s_force = (int) (dist* 30 / 600) + 30;
								control_s_y = -0.2f + r.nextFloat() * 0.5f;
								return;
			
					case 6: // pass
							// Unlike the touch control, this pass does not check has_ball.
							if (dest != null) pasar(controlado, dest.x, dest.y);
							return;
	
					default:
			}
			

	}

	@Override
	public void joystickMoved(JoystickEvent event) {

		if (GameStates.mState != GameStates.STATE_RUNNING) {
			return;
		}
		// Scaling to ±100 and dividing gives each axis in [-1, 1].
		float x = event.getScaledX(-100, 100) / 100.0f;
		float y = event.getScaledY(-100, 100) / 100.0f;
		control_dir = true;
		control_dirx = x;
		control_diry = y;
	}

	/**
	 * Shifts the pass target: forward more for straight passes, and towards x 499 for receivers
	 * near the rival goal. It then checks for blockers and sets force and lift from
	 * BallGameObject.buscarFuerzaShoot.
	 */
	private void pasar(Player player_controlado, float x, float y) {

		float max_dist_adelantado = 50;

		float verticalidad = Math.abs(player_controlado.x - x);
		verticalidad /= GameStates.MAXX;

		if (verticalidad > 1.0f)
			verticalidad = 1.0f;
		if (verticalidad < 0.0f)
			verticalidad = 0.0f;
		verticalidad = 1.0f - verticalidad;
		// A sideways gap of 0 gives full lead, and a gap of MAXX/2 gives 0.5² = 0.25, so 12.5 of
		// the 50 px.
		verticalidad *= verticalidad;

		float adelantado = max_dist_adelantado * verticalidad;

		float delantero = Math.abs(goal_y - y);
		delantero /= 459;

		if (delantero > 1.0f)
			delantero = 1.0f;
		if (delantero < 0.0f)
			delantero = 0.0f;
		// 1 for a receiver on the goal line, falling to 0 at 459 or more away.
		delantero = 1.0f - delantero;

		// pull passes near the rival goal towards the centre
		float dx = 499 - x;
		// A receiver at x = 199 on the goal line has dx = 300 and moves to x = 259.
		x = x + (delantero * dx * 0.2f);

		y += ((id_team == 0 ? -1 : 1) * adelantado);

		float ang_dest = Maths.angle(player_controlado.x, player_controlado.y, x, y);
		float dist_dest = Maths.module(player_controlado.x, player_controlado.y, x, y);
		boolean hay_rival = false;
		for (Player p : GameStates.teams[1 - player_controlado._equipo].main_players) {
			if (p.expulsado)
				continue;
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

		setControlDir(x, y, player_controlado);

		float[] shoot = BallGameObject.buscarFuerzaShoot(dist_dest, hay_rival ? 1 : 0);
		control_s = true;
		control_s_force = (int) shoot[1];
		control_s_y = shoot[2];
	}

	float xdest, ydest, xinit, yinit;

	/**
	 * Skipped while a kick is pending; a zero distance clears control_dir instead of dividing by
	 * zero.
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
