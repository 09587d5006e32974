/*
 * Steers one computer-controlled player on each update by setting the movement and kick fields
 * inherited from Control. During open play, update tests a fixed series of PlayerConditions chains
 * and runs the first matching action. Outside open play it counts down before taking a set piece.
 * Each action (pass forward or back, long kick, cross, shot, tackle, dribble) picks a target point
 * and hands it to setControlDir. pasar also picks kick force through
 * BallGameObject.buscarFuerzaShoot, and avanzar scans rival angles to find the most open
 * direction. Goal coordinates depend on the team id and are recomputed by changeIdTeam.
 */
package com.solvoza.android.strikersoccer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class ControlAIHard extends Control {

	
	private Random random = new Random();
	/**
	 * Set to 80 when a free kick begins. The set piece is taken only on the update where it
	 * reaches 0, so the 80th update of the free kick.
	 */
	private int turns_wait_freekick = 0;
	private Paint pDebug = null;
	
	private Player last_player = null;
	private int tercio = 0;
	
	int id_equipo;
	/**
	 * goal_x/goal_y is the goal this team attacks and own_goal_x/own_goal_y the one it defends.
	 * Both sit at x 499 and differ only in y.
	 */
	float goal_x,goal_y,center_y,own_goal_x,own_goal_y;
	private int[] distancias_patadon = new int[]{0,100,70,30,20};
	private int[] distancias_dermarque = new int[]{0,200,150,100,50};
	
	float PI = (float) Math.PI;
	float angulo_libre = PI/4;
	float minang = 0;
	float maxang = 0;
	float ang_port = 0;
	/**
	 * Radius within which rivals count as obstacles in avanzar. The two window edges get mindist/4
	 * = 62.5 as their distance.
	 */
	float mindist = 250;
	
	/**
	 * Reused by each avanzar call and cleared at its start.
	 */
	ArrayList<Angulo> angulos = new ArrayList<Angulo>();
	class AnguloComparator implements Comparator <Object> {
		public int compare(Object arg0, Object arg1) {
			float z0 = ((Angulo)arg0).ang;
			float z1 = ((Angulo)arg1).ang;
			return Float.compare(z0, z1);
		}
	}
	/**
	 * An angle measured from ang_origen, paired with the distance of what lies at that angle.
	 */
	class Angulo{
		public float ang;
		public float dist;
		
		public Angulo(float ang,float dist){
			this.ang=ang;
			this.dist=dist;
		}
	}
	
	/**
	 * Origin subtracted by convertirAng, set by avanzar to the start of its search window.
	 */
	float ang_origen = 0;
	float ang_ant = 0;
	
	/**
	 * Team 1 attacks y = MAXY and defends y = 0; team 0 the reverse.
	 */
	public ControlAIHard(int eq){
		ai_level = 3;
		id_equipo =eq;
		marcaje_al_hombre = 80;
		goal_x = 499.0f;
		goal_y = id_equipo==1?GameStates.MAXY:0;
		center_y = id_equipo==1?1241.1f:137.90001f;
		
		own_goal_x = 499.0f;
		own_goal_y = id_equipo==0?GameStates.MAXY:0;
		
		
		pDebug = new Paint();
		pDebug.setAntiAlias(true);
		pDebug.setARGB(255, 255, 0, 0);
		pDebug.setStyle(Paint.Style.STROKE);
		
		create();
	}
	
	/**
	 * Only the y coordinates change, because both goals keep x 499.
	 */
	public void changeIdTeam(int new_team){
		id_equipo = new_team;
		goal_y = id_equipo==1?GameStates.MAXY:0;
		center_y = id_equipo==1?1241.1f:137.90001f;
		
		own_goal_y = id_equipo==0?GameStates.MAXY:0;
	}
	
	public void create() {
		
	}

	public void doDraw(Canvas canvas) {
		if(!GameStates.debug)return;
		
	}

	public void onKeyDown(int keyCode, KeyEvent msg) {
		
		
		
	}

	public void onKeyUp(int keyCode, KeyEvent msg) {

	}

	public void onTouchEvent(MotionEvent event) {
		
	}

	public void update(Player player_controlado, int game_state, int game_state_last) {
		last_player = player_controlado;
		
		// Target x lies one fifth of the way from the player's start x toward goal_x; with x_start
		// 99 it is (499 + 4·99)/5 = 178.6.
		float dest_x = (goal_x+4*player_controlado.x_start)/5;
		
		PlayerConditions cd = new PlayerConditions(player_controlado); 
		MatchConditions md = new MatchConditions(game_state,game_state_last); 
		
		// The counter re-arms only at 0, so a free kick lasting over 80 updates starts another
		// countdown after its kick.
		if (turns_wait_freekick==0 && game_state == SceneGame.GAME_FREEKICK)
			turns_wait_freekick = 80;
		
		if (turns_wait_freekick > 0)
			turns_wait_freekick--;
		
		// Chains are tried in order and the first true one acts. Each restarts cd with reset()
		// before testing.
		if (md.currentStateIs(SceneGame.GAME_PLAYING).resultado) {
			// Role 1 is cast to Keeper, so any player with that role must be a Keeper instance.
			if (cd.reset().isRol(1).resultado) {
				if (cd.hasBall().random(30).resultado) {
					// With libre set, this branch writes no control field, so values from earlier
					// updates stay in effect.
					if (!((Keeper)player_controlado).libre)
						pasarAdelante(player_controlado);
				} else {
					setControlDir(dest_x, goal_y, player_controlado);
				}
			
			} else if (cd.reset().hasBall().isRolRange(0,3).isAfterHisZone().resultado) {
				pasarAdelante(player_controlado);
			
			} else if (cd.reset().hasBall().isRolRange(3,4).isBehindHisZone().isInFieldZoneRange(0,2).resultado) {
				pasarAtras(player_controlado);
			} else if (cd.reset().hasBall().isRol(4).isNotDesmarcado().resultado) {
				pasarAdelante(player_controlado);
			} else if (cd.reset().hasBall().isNotDesmarcado().isInFieldZoneRange(0,0).isRolRange(2, 4).resultado) {
				patadonAdelante(player_controlado);
			} else if (cd.reset().hasBall().isNotDesmarcado().random(40).resultado) {
				pasarAdelante(player_controlado);
			} else if (cd.reset().hasBall().isInFieldZoneRange(6,7).isNotDesmarcado().isInColumnRange(2, 5).resultado) {
				chutarAPuerta(player_controlado);
			} else if (cd.reset().hasBall().isInFieldZoneRange(6,7).isNotDesmarcado().isNotInColumnRange(2, 5).random(10).resultado) {
				pasarAtras(player_controlado);
			} else if (cd.reset().hasBall().isInFieldZone(7).isInColumnRange(2, 5).resultado) {
				chutarAPuerta(player_controlado);
			} else if (cd.reset().hasBall().isInFieldZone(7).isNotInColumnRange(2, 5).resultado) {
				centrar(player_controlado);
			} else if (cd.reset().notHasBall().isRivalMarcado().isBehindBallDefense().random(30).resultado) {
				zasca(player_controlado);				
			} else if (cd.reset().notHasBall().rivalHasBall().isBehindRival().resultado) {
				// Aims at the ball's destination x and the rival's y projected ahead by vy times a
				// quarter of the Manhattan distance.
				Player rival = GameStates.teams[1-id_equipo].player_controlado;
				float dist = player_controlado.getManhatanDistance(rival);
				setControlDir(GameStates.ball.destination_x, rival.y + rival.vy*dist/4, player_controlado);				
			} else if (cd.reset().notHasBall().resultado) {
				setControlDir(GameStates.ball.destination_x, GameStates.ball.destination_y, player_controlado);
			} else if (cd.reset().hasBall().resultado) {
				avanzar(player_controlado, dest_x, goal_y);
			}
				
		} else {
			Log.e("STRIKER","turns_wait_freekick="+turns_wait_freekick);
			
			if (turns_wait_freekick == 0) {
				Log.e("STRIKER","current="+game_state+" last="+game_state_last);
				if (cd.reset().resultado) {
					// The previous state tells which set piece this free kick is: goal kick,
					// corner, kickoff or restart after a goal.
					if (md.reset().currentStateIs(SceneGame.GAME_FREEKICK).lastStateIs(SceneGame.GAME_GOALKICK).resultado) {
						Log.e("STRIKER","saque de puerta");
						saquedePuerta(player_controlado);
						
					} else if (md.reset().currentStateIs(SceneGame.GAME_FREEKICK).lastStateIs(SceneGame.GAME_CORNER).resultado) {
						centrar(player_controlado);
					} else if (md.reset().currentStateIs(SceneGame.GAME_FREEKICK).lastStateIs(SceneGame.GAME_START).resultado) {
						pasarAtras(player_controlado);						
					} else if (md.reset().currentStateIs(SceneGame.GAME_FREEKICK).lastStateIs(SceneGame.GAME_GOAL).resultado) {
						pasarAtras(player_controlado);				
					} else if (cd.reset().hasBall().isInFieldZoneRange(5,7).isInColumnRange(2, 5).resultado) {
						chutarAPuerta(player_controlado);
					} else {
						pasarAdelante(player_controlado);
					}
				}
			}else{
				// While the countdown runs, a player holding the ball only turns toward the
				// attacked goal.
				if (cd.reset().hasBall().resultado) {
					setControlDir(goal_x, goal_y, player_controlado);
				}
			}
			
		}
		
		
	}
	
	
	/**
	 * Stores a unit direction: from (0,0) toward (3,4), mod is 5 and the direction is (0.6, 0.8).
	 * A target on the player's own spot clears control_dir instead of dividing by zero.
	 */
	private void setControlDir(float x, float y, Player player_controlado){
		float mod = (float) Math.sqrt(Math.pow(x - player_controlado.x, 2)+Math.pow(y - player_controlado.y, 2));
		if (mod > 0)
		{
			control_dirx = (x - player_controlado.x)/(mod);
			control_diry = (y - player_controlado.y)/(mod);
			control_dir = true;
		} else {
			control_dir = false;
		}
	}
	//-----------------------------------------------------------------------------------------------------------------
	private void pasarAtras(Player player_controlado) {
		// Candidates are unmarked teammates between the player's y and the own goal, minus the
		// player. Role 4 takes the nearest; other roles use the filter's 30/70 variant. With no
		// candidate it falls back to a long kick.
		PlayersFilter pf = new PlayersFilter().getJugadoresEquipo(id_equipo).getJugaresDesmarcados().getJugaresEntreLineas(player_controlado.y, own_goal_y).eliminame(player_controlado);
		Player pass_to = null;
		if (player_controlado._rol == 4) {
			pass_to = pf.getPlayerMasCercano(player_controlado);
		} else {
			pass_to = pf.getPlayerMasCercanoDesmarcadoTipoJuego(player_controlado, 30,70);
		}
		if (pass_to != null) {
			pasar(player_controlado, pass_to.x, pass_to.y);
		} else {
			patadonAdelante(player_controlado);
		}
	}
	//-----------------------------------------------------------------------------------------------------------------
	private void pasarAdelante(Player player_controlado) {
		// Looks forward toward goal_y for the most unmarked teammate. Its fallback pasarAtras ends
		// in patadonAdelante, so the chain always produces an action.
		Player pass_to = new PlayersFilter().getJugadoresEquipo(id_equipo).getJugaresDesmarcados().getJugaresEntreLineas(player_controlado.y, goal_y).eliminame(player_controlado).getPlayerMasDesmarcado();
		if (pass_to != null) {
			pasar(player_controlado, pass_to.x, pass_to.y);
		} else {
			pasarAtras(player_controlado);	
		}
		
	}
	//-----------------------------------------------------------------------------------------------------------------
	private void saquedePuerta(Player player_controlado) {
		PlayersFilter pf = new PlayersFilter().getJugadoresEquipo(id_equipo).getJugaresDesmarcados().getJugaresEntreLineas(player_controlado.y, goal_y).getJugaresPorLinea(3).eliminame(player_controlado);
		Player pass_to = pf.getUnoCualquiera();
		if (pass_to != null) {
			Log.e("STRIKER","saque de puerta me=("+player_controlado.x+","+player_controlado.y+") pass=("+pass_to.x+","+pass_to.y+")");
			pasar(player_controlado, pass_to.x, pass_to.y);
		} else {
			Log.e("STRIKER","saque de puerta me=("+player_controlado.x+","+player_controlado.y+") patadon");
			patadonAdelante(player_controlado);
		}
	}
	//-----------------------------------------------------------------------------------------------------------------
	private void centrar(Player player_controlado) {
		// Targets unmarked teammates in columns 2 to 5 and field zones 6 to 7. Otherwise it passes
		// back.
		PlayersFilter pf = new PlayersFilter().getJugadoresEquipo(id_equipo).getJugaresDesmarcados().isInColumnRange(2, 5).isInFieldZoneRange(6,7).eliminame(player_controlado);
		Player pass_to = pf.getUnoCualquiera();
		if (pass_to != null) {
			pasar(player_controlado, pass_to.x, pass_to.y);
		} else {
			pasarAtras(player_controlado);
		}
	}
	//-----------------------------------------------------------------------------------------------------------------

	private void chutarAPuerta(Player player_controlado) {
		// Aim x is spread by up to 50 either side of goal_x, giving [449, 549). control_s_y falls
		// in [-0.35, 0.15).
		float gol_x = goal_x+(random.nextFloat()*2-1)*50;
		float gol_y = goal_y;
		control_s_y = random.nextFloat()*0.5f-0.35f;
		setControlDir(gol_x,gol_y, player_controlado);
		control_s = true;
		control_s_force = 40;
	}

	private void patadonAdelante(Player me) {
		// x is uniform in [0, 998] and y is fixed at 689 for either team.
		float pat_x = random.nextInt(999);
		float pat_y = 689.0f;
		
		pasar(me, pat_x,pat_y);
	}

	private void zasca(Player player_controlado) {
		// Runs at the ball's current position rather than its destination, with kick force 100.
		float zas_x=GameStates.ball.x;
		float zas_y=GameStates.ball.y;
		setControlDir(zas_x,zas_y, player_controlado);
		control_s = true;
		control_s_force = 100;
	}

	private void pasar(Player player_controlado, float x, float y) {
		float max_dist_adelantado = 50;			
		//La distancia de adelantado depende de lo lejos que este del otro través
		float verticalidad = Math.abs(player_controlado.x - x) / GameStates.MAXX; 
		if (verticalidad > 1) verticalidad = 1;
		if (verticalidad < 0) verticalidad = 0;
		
		verticalidad = 1 - verticalidad;
		verticalidad = verticalidad * verticalidad;
		
		float adelantado = max_dist_adelantado * verticalidad;	
		
		
		//La distancia de adelantado al centro para jugadores de medio campo adelante
		float delantero = Math.abs(goal_y - y) / 459.0f; 
		if (delantero > 1) delantero = 1;
		if (delantero < 0) delantero = 0;
		delantero = 1 - delantero;
		
		float ax = goal_x - x;
		
		float dest_x = x + delantero * ax*0.2f;
		// The sign moves the lead toward the attacked goal: down for team 0, up for team 1.
		float dest_y = y + (id_equipo==0?-1:1) * adelantado;
		
		
		
		float ang_dest = Maths.angle(player_controlado.x, player_controlado.y, dest_x, dest_y);
		float dist_dest = Maths.module(player_controlado.x, player_controlado.y, dest_x, dest_y);
		boolean hay_rival = false;
		boolean demasiado_cerca = false;
		// Scans non-expelled rivals within π/8 of the pass line and closer than the target plus
		// 30. It stops at the first one found. A rival within 30 marks the pass as blocked.
		for (Player player : GameStates.teams[1-player_controlado._equipo].main_players){
			if (!player.expulsado) {
				float ang = Maths.angle(player_controlado.x, player_controlado.y, player.x, player.y);
				float difa = Maths.angleGap(ang, ang_dest);
				if (difa <= Math.PI/8) {
					float dist = Maths.module(player_controlado.x, player_controlado.y, player.x, player.y);
					if (dist < 30+dist_dest) {
						hay_rival = true;
						if (dist < 30) {
							demasiado_cerca = true;
						}
						break;
					}
				}		
			}		
		}
		
		// Direction is always set, even when the kick is skipped.
		setControlDir(dest_x,dest_y, player_controlado);
		
		// When blocked, control_s is not written and keeps its earlier value.
		if (!demasiado_cerca) {
			//Fuerza del chute
			float [] vals = BallGameObject.buscarFuerzaShoot(dist_dest, hay_rival?1:0);
			control_s = true;
			control_s_force = (int)vals[1];

			control_s_y = vals[2];
			
		}
	}
	//-----------------------------------------------------------------------------------------------------------------
	public float convertirAng(float ang) {
		// Shifts by ang_origen and wraps into [0, 2π]. With ang_origen = π and ang = π/2, the
		// result is 3π/2.
		float ang2 = ang - ang_origen;
		while (ang2 < 0) ang2 += 2*Math.PI;
		while (ang2 > 2*Math.PI) ang2 -= 2*Math.PI; 
		return ang2;
	}
	
	//-----------------------------------------------------------------------------------------------------------------
	public float transformarAng(float ang, float minang, float maxang) {
		// Pulls the angle toward the window midpoint, keeping 1/1.4 of its offset. With window
		// [0,2] and angle 0, the result is 1 − 0.714 = 0.286.
		float ang_mid = (minang+maxang)/2;
		float dif = (ang_mid - ang)/1.4f;				
		return (ang_mid-dif);
	}
	//-----------------------------------------------------------------------------------------------------------------

	float gapStartAng,gapEndAng;
	
	/**
	 * Dribbles toward (x, y) by finding the widest gap between nearby rivals inside an angular
	 * window, then stepping along it.
	 */
	private void avanzar(Player player_controlado, float x, float y) {
		angulos.clear();
		float ox = x - player_controlado.x;
		float oy = y - player_controlado.y;
		float ox_dest = ox;
		float oy_dest = oy;
		// atan2 plus π gives the direction pointing away from the target.
		ang_port = (float) Math.atan2(oy, ox) + PI;
		//Distancia a porteria
		float d_porteria = 0;
		// d_porteria is nonzero only when the player is past y 689 on the side of the goal it
		// attacks.
		if (id_equipo == 0) {
			if (player_controlado.y < 689.0f) {
				d_porteria = Math.abs(689.0f - player_controlado.y);
			}
		} else {
			if (player_controlado.y > 689.0f) {
				d_porteria = Math.abs(689.0f - player_controlado.y);
			}
		}
		// The window half-width grows with d_porteria: π at 689, floored at π/16.
		angulo_libre = PI * d_porteria / 689.0f;
	
		if (angulo_libre < PI/16) angulo_libre = PI/16;
		minang = ang_port + angulo_libre;
		maxang = ang_port - angulo_libre;
		
		//Comprobar esquinas
		float dist_esq = 10;
		if (player_controlado.x < dist_esq) {
			if (player_controlado.y > GameStates.MAXY - dist_esq) {
				minang = -PI/2;
				maxang = 2*PI;
			} else if (player_controlado.y < dist_esq) {
				minang = 2*PI;
				maxang = PI/2;				
			} else {
				minang = -PI/2;
				maxang = PI/2;
			}
		} else if (player_controlado.x > GameStates.MAXX - dist_esq) {
			if (player_controlado.y > GameStates.MAXY - dist_esq) {
				minang = -PI;
				maxang = -PI/2;
			} else if (player_controlado.y < dist_esq) {
				minang = PI/2;
				maxang = -PI;				
			} else {
				minang = PI/2;
				maxang = -PI/2;
			}		
		} else if (player_controlado.y > GameStates.MAXY - dist_esq) {
			minang = -PI;
			maxang = 0;
		} else if (player_controlado.y < dist_esq) {
			minang = 0;
			maxang = -PI;
		}
		
		// After this, minang is 0 and maxang is the window width measured from ang_origen.
		ang_origen = minang;
		minang = 0;
		maxang = convertirAng(maxang);
		
		// The window edges are added as sentinels, so even with no rivals there is one gap to
		// score.
		angulos.add(new Angulo(minang,mindist/4));
		for (Player player : GameStates.teams[1-id_equipo].main_players){
			if (!player.expulsado) {
				ox = player.x - player_controlado.x;
				oy = player.y - player_controlado.y;
				float dist = (float) Math.sqrt(ox*ox+oy*oy);
				// Only non-expelled rivals closer than mindist and inside the window split the
				// gaps.
				if (dist < mindist) {
					float ang = convertirAng((float) Math.atan2(oy, ox));
					if (ang >= minang && ang <= maxang)
						angulos.add(new Angulo(ang,dist));
				}
			}
		}
		angulos.add(new Angulo(maxang,mindist/4));
		
		Collections.sort(angulos, new AnguloComparator());
		
		//Buscamos el angulo donde haya mas sitio libre
		gapStartAng = 0;
		gapEndAng = 0;
		float p1 = 0;
		float p2 = 0;
		float mina = -1;
		
		float ang_port2 = convertirAng((float) Math.atan2(oy_dest, ox_dest));
		
		// Each gap scores its width, doubled when its midpoint is π/8 or more from the target
		// direction. π times the mean endpoint distance over mindist is added. The highest score
		// wins and ties keep the earlier gap.
		for (int i=0;i<angulos.size()-1;i++) {			
			float med,difa,dist,peso;
			float ang = angulos.get(i+1).ang;
			med = (angulos.get(i).ang + ang)/2;
			float dif2 = Math.abs(ang_port2 - med);
			difa = angulos.get(i+1).ang - angulos.get(i).ang;
			
			if (dif2 >= PI/8) difa = 2*difa;
			
			dist = angulos.get(i+1).dist;
			peso = (angulos.get(i).dist+ dist) / (mindist*2);
			peso = peso*PI;
			difa += peso;
			if (mina == -1 || difa > mina) {
				mina = difa;
				gapStartAng = angulos.get(i).ang;
				gapEndAng = angulos.get(i+1).ang;
				p1 = angulos.get(i).dist;
				p2 = angulos.get(i+1).dist;
				
			}
		}
		
		gapStartAng = transformarAng(gapStartAng,minang,maxang);
		gapEndAng = transformarAng(gapEndAng,minang,maxang);

		float mod = 50;
		float ang_dest;
		// Blends the gap edges by their distances, so the edge with the farther obstacle pulls the
		// heading its way.
		ang_dest = (gapStartAng * p1 + gapEndAng * p2) / (p1+p2) ;
		
		float ang_dest_trans = ang_dest + ang_origen;
		
		// If the chosen gap is narrower than (π/8)·d_porteria/689, the player stops steering. When
		// d_porteria is 0 the limit is 0 and this never happens.
		float angulo_limite = (PI/8) * d_porteria / 689.0f;
		if (Math.abs(gapStartAng-gapEndAng) < angulo_limite) {
			control_dir = false;
		} else {		
			// The 50-unit step only fixes a point; setControlDir normalizes it, so only its angle
			// matters.
			float dest_x = player_controlado.x + (float) Math.cos(ang_dest_trans) * mod;
			float dest_y = player_controlado.y + (float) Math.sin(ang_dest_trans) * mod;
			setControlDir(dest_x, dest_y, player_controlado);
		}
	}

}
