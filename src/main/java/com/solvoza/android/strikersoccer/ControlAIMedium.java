/*
 * Each update, this AI picks an action for the player it controls and writes it into the inherited
 * control fields: a unit direction, a kick flag, a force and a vertical value. During play it
 * tests an ordered chain of PlayerConditions checks, and the first one that holds picks a pass, a
 * long kick, a shot, a cross, a tackle or a run direction. Outside play it waits out a free-kick
 * countdown and then chooses a set piece from the previous game state. The pass helpers fall back
 * in a fixed order, pasarAdelante to pasarAtras to patadonAdelante, and each ends in pasar, which
 * shifts the target and sets kick strength.
 */
package com.solvoza.android.strikersoccer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Random;

public class ControlAIMedium extends Control{

	private Random random = new Random();
	/**
	 * Free-kick delay counter: armed to 80 only when it is zero, decremented once per update, and
	 * set pieces run only once it is back at zero.
	 */
	private int turns_wait_freekick = 0;
	private Paint pDebug = null;
	private Player last_player = null;
	private int tercio = 0;
	private int[] distancias_patadon = {0, 100, 70, 30, 20};
	private int[] distancias_dermarque = {0, 200, 150, 100, 50};
	int id_equipo;
	
	/**
	 * Team 1 attacks the goal at y = MAXY and team 0 the goal at y = 0, and own_goal_y is always
	 * the opposite end; both goals share x = 499.
	 */
	public ControlAIMedium(int eq){
		ai_level = 2;
		id_equipo = eq;
		marcaje_al_hombre = 40.0f;
		goal_x = 499.0f;
		goal_y = id_equipo == 1 ? GameStates.MAXY : 0;
		center_y = id_equipo == 1 ? 1241.1f : 137.90001f;
		own_goal_x = 499.0f;
		own_goal_y = id_equipo == 0 ? GameStates.MAXY : 0;
		pDebug = new Paint();
		pDebug.setAntiAlias(true);
		pDebug.setARGB(255,255,0,0);
		pDebug.setStyle(Paint.Style.STROKE);
		create();
	}

	float goal_x, goal_y, center_y, own_goal_x, own_goal_y;
	@Override
	public void changeIdTeam(int newTeam){
		id_equipo = newTeam;
		goal_y = id_equipo == 1 ? GameStates.MAXY : 0;
		center_y = id_equipo == 1 ? 1241.1f : 137.90001f;
		own_goal_y = id_equipo != 0 ? 0 : GameStates.MAXY;
	}

	@Override
	public void create() {
	}

	@Override
	public void doDraw(Canvas canvas) {
		if(!GameStates.debug)return;
	}

	@Override
	public void onKeyDown(int keyCode, KeyEvent msg) {
	}
	
	@Override
	public void onKeyUp(int keyCode, KeyEvent msg){
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
	}
	
	@Override
	public void update(Player player_controlado, int game_state, int game_state_last) {
		last_player = player_controlado;

		// Run target x lies one fifth of the way from the player's starting x toward goal_x, so
		// players keep to their lane; for example x_start 199 gives (499 + 796) / 5 = 259.
		float xd = (goal_x + 4.0f*player_controlado.x_start)/5.0f;
		PlayerConditions ok = new PlayerConditions(player_controlado);
		MatchConditions match = new MatchConditions(game_state, game_state_last);
		
		// Because the counter is decremented in the same call that arms it, the set piece below
		// runs on the 80th update of the free kick, counting the arming one.
		if((turns_wait_freekick == 0)&&(game_state == SceneGame.GAME_FREEKICK)){
			// Espera antes de sacar el saque
			turns_wait_freekick = 80;
		}
		if(turns_wait_freekick > 0)turns_wait_freekick--;
		
		// Branches are tested in order and only the first true one acts; reset() is called before
		// each chain because the checks accumulate into resultado.
		if(match.currentStateIs(SceneGame.GAME_PLAYING).resultado){
			// DENTRO CAMPO
			if(ok.reset().isRol(1).resultado){ // POR
				if(ok.hasBall().random(30).resultado){
					// A keeper with libre set does nothing in this branch, so no control field is
					// written this update.
					if(((Keeper)player_controlado).libre == false)
						pasarAdelante(player_controlado);
				}else{
					// Reached when the keeper lacks the ball or the random check fails; the keeper
					// steers toward the lane target at the attacked goal's y.
					setControlDir(xd, goal_y, player_controlado);
				}
			}else
			if(ok.reset().hasBall().isRolRange(0, 3).isAfterHisZone().resultado){
				pasarAdelante(player_controlado);
			}else
			if(ok.reset().hasBall().isRolRange(3, 4).isBehindHisZone().isInFieldZoneRange(0,2).resultado){
				pasarAtras(player_controlado);
			}else
			if(ok.reset().hasBall().isRol(4).isNotDesmarcado().random(5).resultado){
				pasarAdelante(player_controlado);
			}else
			// PATADÓN cuando la posesión está en las lineas de atrás
			if(ok.reset().hasBall().isNotDesmarcado().random(5).isRolRange(2, 4).isInFieldZoneRange(0, 0).resultado){ 
				patadonAdelante(player_controlado);
			}else
			if(ok.reset().hasBall().isNotDesmarcado().random(5).resultado){
				// PASE AL LIBRE, depende del random
				pasarAdelante(player_controlado);
			}else
			// CHUTE
			if(ok.reset().hasBall().isInFieldZoneRange(6, 7).isNotDesmarcado().isInColumnRange(2, 5).resultado){
				chutarAPuerta(player_controlado);
			}else
			if(ok.reset().hasBall().isInFieldZoneRange(6, 7).isNotDesmarcado().isNotInColumnRange(2, 5).random(20).resultado){
				pasarAtras(player_controlado);
			}else
			
			// CENTRO
			if(ok.reset().hasBall().isInFieldZone(7).isInColumnRange(2, 5).resultado){
				chutarAPuerta(player_controlado);
			}else
			if(ok.reset().hasBall().isInFieldZone(7).isNotInColumnRange(2, 5).resultado){
				centrar(player_controlado);
			}
			
			// ZASCA A ENEMIGO
			else
			if(ok.reset().notHasBall().isRivalMarcado().isBehindBallDefense().random(20).resultado){
				zasca(player_controlado);
			}
			// DIRECCIÓN DEFAULT
			else
			if(ok.reset().notHasBall().resultado){
				// Players without the ball head for where the ball will land, not where it is now.
				setControlDir(GameStates.ball.destination_x, GameStates.ball.destination_y, player_controlado);
			}
			else
			if(ok.reset().hasBall().resultado){
				setControlDir(xd, goal_y, player_controlado);
			}
		}else{
			// NO DENTRO CAMPO
			if((turns_wait_freekick == 0)){
				if(ok.reset().resultado){
					// The state before the free kick decides the set piece: goal kick, corner,
					// kick-off or restart after a goal.
					if(match.reset().currentStateIs(SceneGame.GAME_FREEKICK).lastStateIs(SceneGame.GAME_GOALKICK).resultado){
						saquedePuerta(player_controlado);
					}else
					if(match.reset().currentStateIs(SceneGame.GAME_FREEKICK).lastStateIs(SceneGame.GAME_CORNER).resultado){
						centrar(player_controlado);
					}else
					if(match.reset().currentStateIs(SceneGame.GAME_FREEKICK).lastStateIs(SceneGame.GAME_START).resultado){
						pasarAtras(player_controlado);
					}else
					if(match.reset().currentStateIs(SceneGame.GAME_FREEKICK).lastStateIs(SceneGame.GAME_GOAL).resultado){
						pasarAtras(player_controlado);
					}else
					if(ok.reset().hasBall().isInFieldZoneRange(5, 7).isInColumnRange(2, 5).resultado){
						chutarAPuerta(player_controlado);
					}else{
						pasarAdelante(player_controlado);
					}
				}
			}else{
				if(ok.reset().hasBall().resultado){
					setControlDir(goal_x, goal_y, player_controlado);
				}
			}
		}
	}

	private void setControlDir(float xd, float yd, Player player_controlado){
		// Normalises the offset to the target into a unit vector; for example, from (0,0) to (3,4)
		// gives mod 5 and direction (0.6, 0.8). When the player is exactly on the target,
		// control_dir is cleared, which avoids dividing by zero.
		float mod = (float) Math.sqrt(Math.pow(xd - player_controlado.x, 2) + Math.pow(yd - player_controlado.y, 2));
		if(mod > 0){
			control_dirx = (xd - player_controlado.x)/mod;
			control_diry = (yd - player_controlado.y)/mod;
			control_dir = true;
		}else{
			control_dir = false;
		}
	}
	
	// Pasa balón a un hombre desmarcado que se encuentra detrás
	private void pasarAtras(Player player_controlado){
		// Candidates are unmarked teammates between the player and his own goal line, excluding
		// himself. Role 4 passes to the nearest of them and the other roles to the most advanced
		// one; if there are none, the ball is kicked long.
		PlayersFilter filter = new PlayersFilter().getJugadoresEquipo(id_equipo).getJugaresDesmarcados().getJugaresEntreLineas(player_controlado.y, own_goal_y).eliminame(player_controlado);
		Player pDest;
		if(player_controlado._rol == 4){
			pDest = filter.getPlayerMasCercano(player_controlado);
		}else{
			pDest = filter.getPlayerMasAdelantado();
		}
		if(pDest != null){
			pasar(player_controlado, pDest.x, pDest.y);
		}else{
			patadonAdelante(player_controlado);
		}
	}

	// Pasa balón al hombre más desmarcado que se encuentra delante
	private void pasarAdelante(Player player_controlado){
		Player pDest = new PlayersFilter().getJugadoresEquipo(id_equipo).getJugaresDesmarcados().getJugaresEntreLineas(player_controlado.y, goal_y).eliminame(player_controlado).getPlayerMasDesmarcado();
		if(pDest != null){
			pasar(player_controlado, pDest.x, pDest.y);
		}else{
			pasarAtras(player_controlado);
		}
	}

	// Pasa balón a un hombre desmarcado de la línea 3 que se encuentra delante
	private void saquedePuerta(Player player_controlado){
		Player pDest = new PlayersFilter().getJugadoresEquipo(id_equipo).getJugaresDesmarcados().getJugaresEntreLineas(player_controlado.y, goal_y).getJugaresPorLinea(3).eliminame(player_controlado).getUnoCualquiera();
		if(pDest != null){
			pasar(player_controlado, pDest.x, pDest.y);
		}else{
			patadonAdelante(player_controlado);
		}
	}

	// Pasa a un hombre desmarcado que se encuentra dentro del area
	private void centrar(Player player_controlado){
		// Targets any unmarked teammate in columns 2 to 5 of field zones 6 to 7.
		Player pDest = new PlayersFilter().getJugadoresEquipo(id_equipo).getJugaresDesmarcados().isInColumnRange(2, 5).isInFieldZoneRange(6, 7).eliminame(player_controlado).getUnoCualquiera();
		if(pDest != null){
			pasar(player_controlado, pDest.x, pDest.y);
		}else{
			// Si no hay nadie desmarcado, atrasa la pelota
			pasarAtras(player_controlado);
		}
	}

	private static final float PERCENT_DESV_GOAL = 0.25f;

	// Chuta a puerta con algo de desviación
	private void chutarAPuerta(Player player_controlado){
		float dest_x = goal_x;
		// The aim point drifts uniformly up to 50 units either side of goal_x, and control_s_y
		// falls in [-0.25, 0.25); the force is always 40.
		dest_x += (random.nextFloat()*2 - 1) * 50.0f;
		float dest_y = goal_y;
		control_s_y = (random.nextFloat() - 0.5f)*(PERCENT_DESV_GOAL*2);
		setControlDir(dest_x, dest_y, player_controlado);
		control_s = true;
		control_s_force = 40;
	}

	// Patadón hacia el medio campo a una x aleatoria
	private void patadonAdelante(Player player_controlado){
		// Lands on a random x from 0 to 998 at the fixed y of 689, whichever team is kicking.
		float dest_x = random.nextInt(999);
		float dest_y = 689.0f;
		pasar(player_controlado, dest_x, dest_y);
	}

	// Va a por el balón y lo golpea con toda la fuerza
	private void zasca(Player player_controlado){
		// Aims at the ball's current position and kicks at the maximum force of 100.
		float dest_x = GameStates.ball.x;
		float dest_y = GameStates.ball.y;
		setControlDir(dest_x, dest_y, player_controlado);
		control_s = true;
		control_s_force = 100;
	}

	// Función que contiene la lógica para simular el decidir a quién, dónde y cuándo pasar
	private void pasar(Player player_controlado, float x, float y){
		final float max_dist_adelantado = 50.0f;
		// Lead distance shrinks with the sideways gap: the gap as a fraction of MAXX is clamped,
		// inverted and squared, then scaled by 50. A straight-up pass leads by 50, and a gap of
		// half of MAXX gives (0.5)² × 50 = 12.5.
		float verticalidad = Math.abs(player_controlado.x - x)/GameStates.MAXX;
		if(verticalidad > 1.0f)verticalidad = 1.0f;
		if(verticalidad < 0.0f)verticalidad = 0.0f;
		verticalidad = 1.0f - verticalidad;
		verticalidad *= verticalidad;
		float adelantado = max_dist_adelantado*verticalidad;
		
		// Factor lateral
		final float PERCENT_ATRIBUTOS_PASE = 0.2f;
		// The closer the target is to the attacked goal line (within 459 units), the more its x is
		// pulled toward 499, up to 20 percent. A target on the goal line at x = 199 moves to 259.
		float delantero = Math.abs(goal_y - y)/459.0f;
		if(delantero > 1.0f)delantero = 1.0f;
		if(delantero < 0.0f)delantero = 0.0f;
		delantero = 1.0f - delantero;
		float dist_a_porteria = 499.0f - x;
		x = x + dist_a_porteria*delantero*PERCENT_ATRIBUTOS_PASE;

		// Team 0 leads toward smaller y and team 1 toward larger y, matching the goal each one
		// attacks.
		y = y + (id_equipo == 0 ? -1 : 1)*adelantado;
		
		float ang_dest = Maths.angle(player_controlado.x, player_controlado.y, x, y);
		float dist_dest = Maths.module(player_controlado.x, player_controlado.y, x, y);
		boolean hay_rival = false;
		boolean demasiado_cerca = false;
		// Scans the opposing team's players who are not sent off, within π/8 of the pass line and
		// nearer than the pass length plus 30. The first such player marks the lane as contested,
		// and one closer than 30 marks it as blocked.
		for(Player p : GameStates.teams[1 - player_controlado._equipo].main_players){
			if(p.expulsado)continue;
			float ang = Maths.angle(player_controlado.x, player_controlado.y, p.x, p.y);
			float difa = Maths.angleGap(ang, ang_dest);
			if(difa <= (Math.PI/8)){
				float dist = Maths.module(player_controlado.x, player_controlado.y, p.x, p.y);
				if(dist < (30.0f+dist_dest)){
					hay_rival = true;
					if(dist < 30.0f){
						demasiado_cerca = true;
					}
					break;
				}
			}
		}
		setControlDir(x, y, player_controlado);
		// When the lane is blocked, only the direction is set and no kick is ordered; otherwise
		// buscarFuerzaShoot gets the distance and a contested flag, and indices 1 and 2 of its
		// result become force and vertical value.
		if(!demasiado_cerca){
			float[] fuerzas = BallGameObject.buscarFuerzaShoot(dist_dest, hay_rival ? 1 : 0);
			control_s = true;
			control_s_force = (int) fuerzas[1];
			control_s_y = fuerzas[2];
		}
	}
}
