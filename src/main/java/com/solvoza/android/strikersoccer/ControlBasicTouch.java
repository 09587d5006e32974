/*
 * Touch controller for the user's player. onTouchEvent records the touch point and the camera
 * offset at that moment. update turns these flags into control output: force builds while the
 * finger is down, and on release the player shoots toward the touch point or passes to a player
 * found near it. doDraw shows a marker while pressing and a fading, growing ring after release.
 */
package com.solvoza.android.strikersoccer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class ControlBasicTouch extends Control{

	/**
	 * True while the finger is down; update then adds charge to the force each call.
	 */
	boolean control_s_subiendo = false;
	/**
	 * Set on release and consumed by the next update, so each release fires at most one kick.
	 */
	boolean control_s_soltado = false;
	float control_local_x = 0;
	float control_local_y = 0;
	float canvas_offset_x;
	float canvas_offset_y;
	/**
	 * Frame counter for the release ring: 0 means idle, and 1 to 24 are animation frames.
	 */
	int turno = 0;
	private Player pDest = null;
	boolean buscar_player = false;
	
	private Paint jPaint;
	RectF rect;
	int id_equipo;
	float goal_x, goal_y, center_y;
	
	public ControlBasicTouch(int eq){
		id_equipo = eq;
		goal_x = 499.0f;
		goal_y = id_equipo == 1 ? GameStates.MAXY : 0;
		center_y = id_equipo == 1 ? 1241.1f : 137.90001f;
		this.create();
	}

	@Override
	public void changeIdTeam(int newTeam){
		id_equipo = newTeam;
		goal_y = id_equipo == 1 ? GameStates.MAXY : 0;
		center_y = id_equipo == 1 ? 1241.1f : 137.90001f;
	}
	
	@Override
	public void create() {
		is_user = true;
		jPaint = new Paint();  
		jPaint.setARGB(255, 255, 0, 0);
		jPaint.setStrokeWidth(4);
		jPaint.setAntiAlias(true);
		jPaint.setStyle(Paint.Style.STROKE);
		jPaint.setDither(true); 
		rect = new RectF();
	}
	
	@Override
	public void doDraw(Canvas canvas) {
		// Subtracting the offset stored at touch time gives the field point that was touched;
		// adding the current offset keeps the marker on that field point while the camera scrolls.
		float x = control_local_x - canvas_offset_x + GameStates.canvas_offset_x;
		float y = control_local_y - canvas_offset_y + GameStates.canvas_offset_y;
		if(control_s_subiendo){
			jPaint.setAlpha(255);
			canvas.drawCircle(x, y, 10, jPaint);
			if(pDest != null){
				float px = pDest.x + GameStates.canvas_offset_x;
				float py = pDest.y + GameStates.canvas_offset_y;
				jPaint.setAlpha(255);
				rect.left = px - 60.0f;
				rect.right = px + 60.0f;
				rect.top = py - 50.0f;
				rect.bottom = py + 50.0f;
				canvas.drawOval(rect, jPaint);
			}
		}else{
			if(turno > 0){
				if(turno < 25){
					// Over frames 1 to 24 the alpha falls from 245 to 15 and the oval grows by one
					// unit per side per frame; at frame 25 the counter goes back to idle. Because
					// the counter advances inside doDraw, the speed follows the draw rate.
					jPaint.setAlpha(255-turno*10);
					rect.left = x - 60.0f - turno;
					rect.right = x + 60.0f + turno;
					rect.top = y - 50.0f - turno;
					rect.bottom = y + 50.0f + turno;
					canvas.drawOval(rect, jPaint);
					turno++;
				}else{
					turno = 0;
				}
			}
		}
	}

	@Override
	public void onKeyDown(int keyCode, KeyEvent msg) {
	}
	
	@Override
	public void onKeyUp(int keyCode, KeyEvent msg){
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float x, y;
		// Dividing by GameStates.scale converts screen pixels into the unscaled units the field
		// uses.
		x = event.getX()/GameStates.scale;
		y = event.getY()/GameStates.scale;

		switch(action){
			case MotionEvent.ACTION_MOVE:
				control_s_subiendo = true;
				control_s_soltado = false;
				control_local_x = x;
				control_local_y = y;
				turno = 0;
				canvas_offset_x = GameStates.canvas_offset_x;
				canvas_offset_y = GameStates.canvas_offset_y;
				buscar_player = true;
			break;
			case MotionEvent.ACTION_DOWN:
				control_s_subiendo = true;
				control_s_soltado = false;
				control_local_x = x;
				control_local_y = y;
				turno = 0;
				canvas_offset_x = GameStates.canvas_offset_x;
				canvas_offset_y = GameStates.canvas_offset_y;
				// Only a fresh press clears the charge and the target; dragging keeps the force
				// already built up.
				control_s_force = 0;
				pDest = null;
				buscar_player = true;
			break;
			case MotionEvent.ACTION_UP:
				control_s_subiendo = false;
				control_s_soltado = true;
				control_local_x = x;
				control_local_y = y;
				turno = 1;
				canvas_offset_x = GameStates.canvas_offset_x;
				canvas_offset_y = GameStates.canvas_offset_y;
				buscar_player = true;
			break;
			default:
		}
	}

	@Override
	public void update(Player playerControlado, int gameState, int game_state_last) {
		// Outside play and free kicks, any pending press or release is dropped so it cannot fire
		// later.
		if((gameState != SceneGame.GAME_FREEKICK)&&(gameState != SceneGame.GAME_PLAYING)){
			control_s_subiendo = false;
			control_s_soltado = false;
		}
		if(control_s_subiendo){
			// Charge grows by 4 per update up to 100, so a full charge takes 25 updates.
			control_s_force = control_s_force + 4;
			if(control_s_force > 100)control_s_force = 100;
		}
		// Touch point in field coordinates, using the current camera offset.
		float x = control_local_x - GameStates.canvas_offset_x;
		float y = control_local_y - GameStates.canvas_offset_y;
		if(buscar_player){
			if(playerControlado.has_ball){
				// With the ball, the search looks among teammates for a pass target; without it,
				// among opponents, and a hit then orders a kick of force 50 on release.
				pDest = buscarNearPlayer(id_equipo, x, y);
			}else{
				pDest = buscarNearPlayer(1 - id_equipo, x, y);
			}
			buscar_player = false;
		}

		if(control_s_soltado){
			control_s_soltado = false;
			float dirx = x - playerControlado.x;
			float diry = y - playerControlado.y;
			float mod = (float)Math.sqrt(dirx*dirx + diry*diry);
			if(mod > 0){
				dirx = dirx/mod;
				diry = diry/mod;
			}
			control_dirx = dirx;
			control_diry = diry;
			control_dir = true;
			if(playerControlado.has_ball){
				// A shot straight at the touch point, using the charged force and a lift of 0.3,
				// requires no player under the touch, a touch y between 20 and 1399 and no free
				// kick in progress.
				if((pDest == null)&&(!(y < 20))&&(!(y > 1399.0f))&&(gameState != SceneGame.GAME_FREEKICK)){
					dirx = x - playerControlado.x;
					diry = y - playerControlado.y;
					mod = (float)Math.sqrt(dirx*dirx + diry*diry);
					if(mod > 0){
						dirx = dirx/mod;
						diry = diry/mod;
					}
					control_dirx = dirx;
					control_diry = diry;
					control_dir = true;
					control_s = true;
					control_s_y = 0.3f;
				}else{
					if(pDest != null){
						dirx = pDest.x - playerControlado.x;
						diry = pDest.y - playerControlado.y;
						mod = (float)Math.sqrt(dirx*dirx + diry*diry);
						if(mod > 0){
							dirx = dirx/mod;
							diry = diry/mod;
						}
						control_dirx = dirx;
						control_diry = diry;
						control_dir = true;
						// The pass strength comes from buscarFuerzaShoot using the distance to the
						// target player.
						float fuerzas[] = BallGameObject.buscarFuerzaShoot(mod, 0);
						control_s = true;
						control_s_force = (int) fuerzas[1];
						control_s_y = fuerzas[2];
					}else{
						// With no target here (a touch out of range or a free kick), the strength
						// comes from the distance to the touch point.
						float fuerzas[] = BallGameObject.buscarFuerzaShoot(mod, 0);
						control_s = true;
						control_s_force = (int) fuerzas[1];
						control_s_y = fuerzas[2];
					}
					control_s = true;
				}
			}else{
				if(pDest!=null){
					control_s_force = 50;
					control_s = true;
				}
			}
		}else{
			// With no release pending, the player steers like the AI: toward the lane target at
			// the attacked goal when holding the ball, otherwise toward where the ball will land.
			float xd = (goal_x + 4.0f*playerControlado.x_start)/5.0f;
			float yd;
			if(playerControlado.has_ball == true){
				yd = goal_y;
			}else{
				xd = GameStates.ball.destination_x;
				yd = GameStates.ball.destination_y;
			}
			setControlDir(xd, yd, playerControlado);
		}
	}
	
	public Player buscarNearPlayer(int id_equipo, float x, float y){
		// Returns the first player in team order who is not sent off and whose getManhatanDistance
		// to the touch point is under 60, so the array order settles ties; it returns null if none
		// qualifies.
		for(Player p : GameStates.teams[id_equipo].main_players){
			if(p.expulsado)continue;
			if(p.getManhatanDistance(p.x, p.y, x, y) < 60){
				return p;
			}
		}
		return null;
	}
	
	private void setControlDir(float xd, float yd, Player player_controlado){
		// Unit direction toward the target; when the player is exactly on the target, control_dir
		// is cleared instead of dividing by zero.
		float mod = (float) Math.sqrt(Math.pow(xd - player_controlado.x, 2) + Math.pow(yd - player_controlado.y, 2));
		if(mod > 0){
			control_dirx = (xd - player_controlado.x)/mod;
			control_diry = (yd - player_controlado.y)/mod;
			control_dir = true;
		}else{
			control_dir = false;
		}
	}
}
