/*
 * Computer controller for one team. Each update it tests the controlled player and the match state
 * through chained condition objects, then picks one action: move to a point, pass forward or back,
 * cross, long kick, shoot or tackle. Each action is written as the inherited direction and shot
 * fields. Actions fall back on one another: a forward pass with no target becomes a back pass, and
 * a back pass with no target becomes a long kick. When a free kick starts it waits 80 updates
 * before the set-piece choice, meanwhile only steering the ball carrier toward goal.
 */
package com.solvoza.android.strikersoccer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Random;

public class ControlAIEasy extends Control
{
	private Random r;
	
	int id_equipo;
	float goal_x;
	float goal_y;
	private int turns_wait_freekick = 0;


	/* Debug */
	private Paint pDebug = null;
	
	float center_y;
	
	float own_goal_x;
	float own_goal_y;
	private Player last_player = null;
	
	private int tercio = 0;
	
	public ControlAIEasy(int eq)
	{
		r = new Random();
		ai_level=1;
		id_equipo = eq;			
		goal_x = 499.0f;
		// Team 1 attacks the goal at MAXY and team 0 the goal at 0; own_goal_y is always the
		// opposite end.
		goal_y = (id_equipo == 1) ? GameStates.MAXY : 0;
		center_y = (id_equipo == 1) ? 1241.1f : 137.90001f;
		
		own_goal_x = 499.0f;
		own_goal_y = (id_equipo == 0) ? GameStates.MAXY : 0;
	
		pDebug = new Paint();
		pDebug.setAntiAlias(true);
		pDebug.setARGB(255, 255, 255, 0);
		pDebug.setStyle(Paint.Style.STROKE);
		create();

	}
		
	public void changeIdTeam(int newTeam)
	{
		// Only the y targets depend on the side; both goals stay centred at x 499.
		id_equipo = newTeam;			
		
		goal_y = (id_equipo == 1) ? GameStates.MAXY : 0;
		center_y = (id_equipo == 1) ? 1241.1f : 137.90001f;

		own_goal_y = (id_equipo == 0) ? GameStates.MAXY : 0;

	}

	
	public void create()
	{
	}

	@Override
	public void doDraw(Canvas canvas)
	{
		if (!GameStates.debug)
		{
		}
	}

	@Override
	public void onKeyDown(int keyCode, KeyEvent event)
	{
	}

	@Override
	public void onKeyUp(int keyCode, KeyEvent event)
	{
	}

	@Override
	public void onTouchEvent(MotionEvent event)
	{
	}
	
	@Override
	public void update(Player player_controlado, int game_state, int game_state_last)
	{
		last_player = player_controlado;
		
		// A 3:1 mix of goal centre and starting column shifts the aim a quarter of the way toward
		// the player's start, e.g. x_start 899 gives (1497+899)/4 = 599.
		float goal_x_disrupted = ((goal_x*3) + player_controlado.x_start)/4;
		
		PlayerConditions p = new PlayerConditions(player_controlado);
		MatchConditions g = new MatchConditions(game_state, game_state_last);

		// Armed only when the timer is idle, so the same free kick is not restarted; with the
		// decrement below, the set-piece choice first runs on the 80th update.
		if (turns_wait_freekick == 0 && game_state == SceneGame.GAME_FREEKICK)
		{
			turns_wait_freekick = 80;
		}

		if (turns_wait_freekick > 0)
		{
			turns_wait_freekick--;
		}
		
		
		// During play the branches are tried in order and the first match wins; p.reset() clears
		// the previous chain's result before each test.
		if (g.currentStateIs(SceneGame.GAME_PLAYING).resultado)
		{
			if (p.reset().isRol(1).resultado)
			{
				if (p.hasBall().random(30).resultado)
				{
					// The cast assumes every player with role 1 is a Keeper.
					if (!((Keeper)player_controlado).libre)
					{
						pasarAdelante(player_controlado);
					}
				}
				else
				{
					setControlDir(goal_x_disrupted, goal_y, player_controlado);
				}
			}		
			else if (p.reset().hasBall().isRolRange(0, 3).isAfterHisZone().resultado)
			{
				pasarAdelante(player_controlado);
			}
			else if (p.reset().hasBall().isRolRange(3, 4).isBehindHisZone().isInFieldZoneRange(0, 2).resultado)
			{
				pasarAtras(player_controlado);
			}
			else if (p.reset().hasBall().isNotDesmarcado().random(5).isInFieldZoneRange(0,0).isRolRange(2, 4).resultado)
			{
				patadonAdelante(player_controlado);
			}
			//Si tiene el balon y esta en zona centro media arrea
			else if (p.reset().hasBall().isInFieldZoneRange(6, 7).isNotDesmarcado().isInColumnRange(2, 5).random(20).resultado)
			{
				chutarAPuerta(player_controlado);
			}
			//Si tiene el balon y esta en zona centro media busca sitio
			else if (p.reset().hasBall().isInFieldZoneRange(6, 7).isNotDesmarcado().isNotInColumnRange(2, 5).random(50).resultado)
			{
				pasarAtras(player_controlado);
			}
			//Si tiene el balon y esta en la puerta arrea
			else if (p.reset().hasBall().isInFieldZone(7).isInColumnRange(2, 5).random(40).resultado)
			{
				chutarAPuerta(player_controlado);
			}
			//Si tiene el balon y esta fuera del area
			else if (p.reset().hasBall().isInFieldZone(7).isNotInColumnRange(2, 5).random(20).resultado)
			{
				centrar(player_controlado);
			}
			else if (p.reset().notHasBall().isRivalMarcado().isBehindBallDefense().random(5).resultado)
			{
				zasca(player_controlado);
			}
			
			//Si no tiene el balon va hacia donde va el balon
			else if (p.reset().notHasBall().resultado)
			{

				float pos_x;
				float pos_y = GameStates.ball.destination_y;

				// A chaser heads for the ball's destination. If the rival controls their keeper it
				// returns to its start spot instead. If a rival carries the ball, it aims at a 1:3
				// mix of the ball's x and its own starting x.
				if (GameStates.teams[1-id_equipo].player_controlado != null)
				{
					if (GameStates.teams[1-id_equipo].player_controlado instanceof Keeper)
					{
						pos_x = player_controlado.x_start;
						pos_y = player_controlado.y_start;
					}
					else
					{
						if (GameStates.teams[1-id_equipo].player_controlado.has_ball)
						{
							pos_x = (GameStates.ball.destination_x+(player_controlado.x_start*3))/4;
						}
						else
						{
							pos_x = GameStates.ball.destination_x;		
						}
					}
				}
				else
				{
					pos_x = GameStates.ball.destination_x;		
				}
				
				// Keeps the target x within 5..994.
				if (pos_x < 5) pos_x = 5;
				if (pos_x > 994) pos_x = 994;
				
				setControlDir(pos_x, pos_y, player_controlado);

			}				
			else if (p.reset().hasBall().resultado)
			{
				setControlDir(goal_x_disrupted, goal_y, player_controlado);
			}
		}
		else if (turns_wait_freekick == 0)
		{

		if (p.reset().resultado)
		{
			// The state before the free kick decides the action: a goal kick, a cross after a
			// corner, or a back pass after kick-off or a goal. Otherwise it shoots when in zones
			// 5-7 and columns 2-5, and passes forward in every other case.
			if (g.reset().currentStateIs(SceneGame.GAME_FREEKICK).lastStateIs(SceneGame.GAME_GOALKICK).resultado)
			{
				saquedePuerta(player_controlado);
			}
			else if (g.reset().currentStateIs(SceneGame.GAME_FREEKICK).lastStateIs(SceneGame.GAME_CORNER).resultado)
			{
				centrar(player_controlado);
			}
			else if (g.reset().currentStateIs(SceneGame.GAME_FREEKICK).lastStateIs(SceneGame.GAME_START).resultado)
			{
				pasarAtras(player_controlado);
			}
			else if (g.reset().currentStateIs(SceneGame.GAME_FREEKICK).lastStateIs(SceneGame.GAME_GOAL).resultado)
			{
				pasarAtras(player_controlado);
			}
			else if (p.reset().hasBall().isInFieldZoneRange(5, 7).isInColumnRange(2, 5).resultado)
			{
				chutarAPuerta(player_controlado);
			}
			else
			{
				pasarAdelante(player_controlado);
			}
		}
		}
		else
		{
			// While waiting only the ball carrier moves, straight at goal centre, and no shot is
			// set.
			if (p.reset().hasBall().resultado)
			{
				setControlDir(goal_x, goal_y, player_controlado);
			}
		}

	}
	
	/**
	 * Normalises the vector to the target, e.g. from (0,0) to (3,4) gives (0.6,0.8); standing
	 * exactly on the target clears control_dir instead of dividing by zero.
	 */
	private void setControlDir(float xd, float yd, Player player_controlado)
	{
		float mod = (float) Math.sqrt(Math.pow(xd-player_controlado.x,2)+Math.pow(yd-player_controlado.y,2));

		if (mod > 0)
		{
			control_dirx = (xd-player_controlado.x) / mod;
			control_diry = (yd-player_controlado.y) / mod;
			control_dir = true;
		}
		else
		{
			control_dir = false;
		}

	}
	
	
	private void pasarAtras(Player player_controlado)
	{
		// Candidates are unmarked teammates between this player and its own goal, excluding
		// itself; role 4 takes the nearest, others the most advanced.
		PlayersFilter filter = new PlayersFilter().getJugadoresEquipo(id_equipo).getJugaresDesmarcados().getJugaresEntreLineas(player_controlado.y, own_goal_y).eliminame(player_controlado);
		Player _p;
		if (player_controlado._rol == 4)
		{
			_p = filter.getPlayerMasCercano(player_controlado);
		}
		else
		{
			_p = filter.getPlayerMasAdelantado();
		}
		
		if (_p != null)
		{
			pasar(player_controlado, _p.x, _p.y);
		}
		else
		{
			patadonAdelante(player_controlado);
		}
	}
	
	private void pasarAdelante(Player player_controlado)
	{
		Player _p = new PlayersFilter().getJugadoresEquipo(id_equipo).getJugaresDesmarcados().getJugaresEntreLineas(player_controlado.y, goal_y).eliminame(player_controlado).getPlayerMasDesmarcado();
		
		if (_p != null)
		{
			pasar(player_controlado, _p.x, _p.y);
		}
		else
		{
			pasarAtras(player_controlado);
		}
	}
	
	private void saquedePuerta(Player player_controlado)
	{
		Player _p = new PlayersFilter().getJugadoresEquipo(id_equipo).getJugaresDesmarcados().getJugaresEntreLineas(player_controlado.y, goal_y).getJugaresPorLinea(3).eliminame(player_controlado).getUnoCualquiera();
		
		if (_p != null)
		{
			pasar(player_controlado, _p.x, _p.y);
		}
		else
		{
			patadonAdelante(player_controlado);
		}
	}
	private void centrar(Player player_controlado)
	{
		// A cross goes to an unmarked teammate in columns 2-5 of zones 6-7, or falls back to a
		// back pass.
		Player _p = new PlayersFilter().getJugadoresEquipo(id_equipo).getJugaresDesmarcados().isInColumnRange(2, 5).isInFieldZoneRange(6, 7).eliminame(player_controlado).getUnoCualquiera();
		
		if (_p != null)
		{
			pasar(player_controlado, _p.x, _p.y);
		}
		else
		{
			pasarAtras(player_controlado);
		}
	}
	
	private void chutarAPuerta(Player player_controlado)
	{
		// The target x is goal centre plus up to ±50, so 449..549, with a random control_s_y in
		// [-0.25, 0.25) and force 40.
		float xd = goal_x + (((r.nextFloat()*2)-1)*50);
		
		control_s_y = (r.nextFloat()*0.5f)-0.25f;
		setControlDir(xd, goal_y, player_controlado);
		control_s = true;
		control_s_force = 40;
	}

	private void patadonAdelante(Player player_controlado)
	{
		// A long kick goes to a random x in 0..998 at the fixed y 689, through the normal pass
		// logic.
		float xd = r.nextInt(999);
		float yd = 689.0f;
		pasar(player_controlado, xd, yd);
	}
	
	private void zasca(Player player_controlado)
	{
		// Steers at the ball's current position, not its destination, with force 100.
		float xd = GameStates.ball.x;
		float yd = GameStates.ball.y;
		
		setControlDir(xd, yd, player_controlado);
		control_s = true;
		control_s_force = 100;
	}
	
	private void pasar(Player player_controlado, float x, float y)
	{
		/*
		 * Formula para el % de ganancia de distancia: (1- (ABS(ycañonero - yjugador_deseado) / 459)) * 20
		 */
		float max_dist_adelantado = 50;
		
		// The receiver's spot is moved up to 50 pixels forward, scaled by the square of how
		// straight the pass is; the same x gives 50, and a gap of half MAXX gives 12.5.
		float verticalidad = Math.abs(player_controlado.x - x) / GameStates.MAXX;
		if (verticalidad > 1) verticalidad = 1;
		if (verticalidad < 0) verticalidad = 0;
		verticalidad = (1-verticalidad);
		verticalidad *= verticalidad;
		float adelantado  = max_dist_adelantado * verticalidad;
		
		float delantero = Math.abs(goal_y - y) / 459;
		
		if (delantero > 1) delantero = 1;
		if (delantero < 0) delantero = 0;
		// The closer the receiver is to the attacked goal line, the more x is pulled toward 499,
		// up to 20%; on the line, x=199 becomes 259.
		delantero = (1-delantero);

		float dx = 499 - x;
		
		/*
			X = Xjugador + ((((1-(ABS(ycañón - y) / 459)) * 0.2) * dx)
		*/
		x = x + ((0.2f*delantero*dx));
		y = y + ((id_equipo==0)?-1:1) * adelantado;
		
		
		//Ahora hay que saber la fuerza con que se mete el pase....para eso alguna formula rara y mezclar unas con otras...
		float ang_dest = Maths.angle(player_controlado.x, player_controlado.y, x, y);
		float dist_dest = Maths.module(player_controlado.x, player_controlado.y, x, y);
		
		boolean hay_rival = false;
		boolean demasiado_cerca = false;
		
		double dif_a_min = Math.PI / 8;
		// Finds the first rival, not sent off, within π/8 of the pass direction and nearer than
		// the target plus 30; such a rival within 30 pixels of the passer also sets
		// demasiado_cerca.
		for (Player p : GameStates.teams[1-player_controlado._equipo].main_players)
		{
			if (p.expulsado) continue;
			float ang = Maths.angle(player_controlado.x, player_controlado.y, p.x, p.y);
			float difa = Maths.angleGap(ang, ang_dest);
			if (difa <= dif_a_min)
			{
				float dist = Maths.module(player_controlado.x, player_controlado.y, p.x, p.y);
				if (dist < 30 + dist_dest)
				{
					hay_rival = true;
					if (dist < 30)
					{
						demasiado_cerca = true;
					}
					break;
				}
			}
		}
		
		setControlDir(x, y, player_controlado);
		
		// With a rival that close only the direction is set and no kick is made; otherwise
		// buscarFuerzaShoot supplies force in index 1 and the y component in index 2.
		if (!demasiado_cerca)
		{
			float [] fuerzas = BallGameObject.buscarFuerzaShoot(dist_dest, (hay_rival)?1:0);

			control_s = true;
			control_s_force = (int) fuerzas[1];
			control_s_y = fuerzas[2];
		}
		
	}
	
}
