/*
 * Drives one team's currently controlled player each tick by turning match state and player
 * conditions into a movement direction and an optional kick. update() copies the game states, sets
 * a default final destination, then tests an ordered chain of PlayerConditions and MatchConditions
 * checks. The first check that holds runs a single action: pass forward or back, shoot, cross,
 * clear, tackle, dribble through a gap, or reposition. Every action ends by writing the inherited
 * control_dir, control_dirx/control_diry and control_s* fields. A free-kick countdown, a cached
 * ball landing point and the reusable angle list for dribbling carry over between ticks.
 */
package com.solvoza.android.strikersoccer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

/**
 * The keyboard and touch handlers are empty, so every decision for this controller is made in
 * update().
 */
public class ControlAIUltraHard extends Control {

	/**
	 * Supplies the randomness for shot aim, shot height, side offset and the x target of
	 * clearances.
	 */
	private Random r=new Random();
	
	/**
	 * Set to 80 when a free kick starts and counted down once per tick; while it is above zero,
	 * set-piece actions wait and a player holding the ball only turns toward goal.
	 */
	private int turns_wait_freekick=0;
	
	private Paint pDebug=null;
	
	/**
	 * Kept only so that doDraw can tell whether update has run at least once.
	 */
	private Player last_player=null;
	private int tercio=0;
	
    int id_equipo;
    
    /**
     * The goal column is fixed at x 499; team 1 attacks y = MAXY and team 0 attacks y = 0, and the
     * own goal is on the opposite line.
     */
    float goal_x,goal_y;
    float own_goal_x,own_goal_y;
    float center_y;
    
    long turno_act=0;

    /**
     * Copied in update so that pasarAdelante and chutarAPuerta can read the current and previous
     * state without parameters.
     */
    int game_state_act=0;
    int game_state_ult=0;
	
	public ControlAIUltraHard(int eq)
	{
		ai_level=4;
		id_equipo=eq;
        goal_x=499;
        // The target goal line depends only on the team index, so changeIdTeam must repeat these
        // assignments.
        goal_y=(id_equipo==1)? GameStates.MAXY:0;
        center_y=(id_equipo==1)? 1241.1f:137.90001f;

        own_goal_x=499;
        own_goal_y=(id_equipo==0)? GameStates.MAXY:0;
        pDebug=new Paint();
        pDebug.setAntiAlias(true);
        pDebug.setARGB(255, 255, 255, 0);
        pDebug.setStyle(Paint.Style.STROKE);
		create();
	}

    /**
     * Only the y coordinates are recomputed, because both goal x values stay at 499 whatever the
     * team.
     */
    @Override
    public void changeIdTeam(int newTeam)
    {
        id_equipo=newTeam;
        goal_y=(id_equipo==1)? GameStates.MAXY:0;
        center_y=(id_equipo==1)? 1241.1f:137.90001f;

        own_goal_y=(id_equipo==0)? GameStates.MAXY:0;
    }

	@Override
	public void create() {
	}

	@Override
	public void doDraw(Canvas canvas) {
        // In debug mode, with a direction active, draws a 50 px circle with a radius along the
        // current unit direction.
        if (GameStates.debug==true)
        {
            if (control_dir==true && last_player!=null) {

                canvas.drawCircle(60,60,50,pDebug);
                canvas.drawLine(60,60,60+control_dirx*50,60+control_diry*50,pDebug);
                canvas.drawText(""+tercio,10,110,pDebug);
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

    /**
     * Cached ball landing point and the player it was computed for; the no-ball branch of update
     * refreshes or keeps them.
     */
    Player ultimo_player_controlado=null;
    float dest_x_calculado=0,dest_y_calculado=0;

    float PI=(float)Math.PI;

    /**
     * Scratch values used by avanzar: the half-width of the forward cone, the range ends, and the
     * angle pointing away from the target.
     */
    float angulo_libre=PI/4;
    float minang=0,maxang=0;
    float ang_port=0;

    /**
     * Only rivals closer than this radius count as obstacles in avanzar; a quarter of it is the
     * distance given to the range edges.
     */
    float mindist=150;

    /**
     * One edge of a candidate gap: a direction in the rotated frame and the distance of the
     * obstacle that defines it.
     */
    class Angulo {
		public float ang;
		public float dist;
		
		public Angulo(float a,float d)
		{ ang=a; dist=d;}
	}
	
	/**
	 * Orders by angle only, so obstacles at the same angle keep no particular order by distance.
	 */
	class AnguloComparator implements Comparator<Angulo> {

		@Override
		public int compare(Angulo arg0, Angulo arg1) {
			float z0=arg0.ang;
			float z1=arg1.ang;
			
			return Float.compare(z0,z1);
		}
	
	}
    /**
     * Reused across calls, and avanzar clears it before refilling it.
     */
    ArrayList<Angulo> angulos=new ArrayList<Angulo>();

    /**
     * The rotation that convertirAng subtracts so that avanzar's allowed range starts at angle 0.
     */
    float ang_origen=0;
    float ang_ant=0;
	
	float gapAngleStart;
	float gapAngleEnd;



    /**
     * The branches in each chain are ordered by priority, so reordering them changes behaviour;
     * conditions.reset() is called before each test to clear the result left by the previous test.
     */
    @Override
	public void update(Player player_controlado,int game_state,int game_state_last)
	{
        game_state_act=game_state;
        game_state_ult=game_state_last;

        last_player=player_controlado;
        // Puts the default final destination halfway between the goal column and the player's
        // start column, e.g. x_start 200 gives (24950+10000)/100 = 349.5.
        float algox=50*goal_x+50*player_controlado.x_start;
        algox=algox/100;
        player_controlado._xdestfinal=algox;
        player_controlado._ydestfinal=goal_y;

        PlayerConditions conditions=new PlayerConditions(player_controlado);
        MatchConditions match=new MatchConditions(game_state,game_state_last);

        // The countdown starts only when it is already 0, and it is decremented on the same tick,
        // so 79 ticks remain after the first one.
        if (turns_wait_freekick==0 && game_state==SceneGame.GAME_FREEKICK)
        {
            turns_wait_freekick=80;
        }

        if (turns_wait_freekick>0) turns_wait_freekick--;

        if (match.currentStateIs(SceneGame.GAME_PLAYING).resultado)
        {


            // Role 1 is handled first, so a keeper never reaches any of the outfield branches
            // below.
            if (conditions.reset().isRol(1).resultado)
            {
                // Portero

                if (conditions.hasBall().random(30).resultado)
                {

                    if (((Keeper)player_controlado).libre==false)
                    {
                        pasarAdelante(player_controlado);
                    }
                } else
                {
                    // The keeper keeps its own x and moves only along y toward a fixed line, 1229
                    // for team 0 and 150 for team 1.
                    float xd=player_controlado.x;
                    float yd;
                    if (id_equipo==0) yd=1229;
                    else yd=150;
                    // Within 10 px of that line the target becomes the keeper's own position, and
                    // setControlDir then switches movement off.
                    if (Maths.module(xd,yd,player_controlado.x,player_controlado.y)<10)
                    {
                        xd=player_controlado.x;
                        yd=player_controlado.y;
                        setControlDir(xd,yd,player_controlado);
                    } else
                    setControlDir(xd,yd,player_controlado);
                }
                // Portero Fin

            } else if (conditions.reset().hasBall().isRolRange(2,3).isAfterHisZone().resultado)
            {
                pasarAdelante(player_controlado);
            }  else if (conditions.reset().hasBall().isInFieldZoneRange(7,7).isNotDesmarcado().random(80).isInColumnRange(3,4).resultado)
            {
                chutarAPuerta(player_controlado);
            } else if (conditions.reset().hasBall().isInFieldZoneRange(7,7).isNotDesmarcado().random(50).isInColumnRange(2,5).resultado)
            {
                chutarAPuerta(player_controlado);
            } else if (conditions.reset().hasBall().isRolRange(3,4).masDeRivalesPorDelante(8).menosDeCompisPorDelante(2).resultado)
            {
                pasarAtras(player_controlado);
            } else if (conditions.reset().hasBall().isRolRange(3,4).isBehindHisZone().isInFieldZoneRange(0,2).resultado)
            {
                pasarAdelante(player_controlado);
            } else if (conditions.reset().hasBall().isRol(4).isNotDesmarcado().random(25).resultado)
            {
                pasarAdelante(player_controlado);
            } else if (conditions.reset().hasBall().isNotDesmarcado().random(25).resultado)
            {
                pasarAdelante(player_controlado);
            } else if (conditions.reset().hasBall().isNotDesmarcado().isInFieldZoneRange(0,0).isRolRange(2,4).resultado)
            {
                patadonAdelante(player_controlado);
            } else if (conditions.reset().hasBall().isInFieldZoneRange(6,7).isNotDesmarcado().isNotInColumnRange(2,5).random(30).resultado)
            {
                pasarAtras(player_controlado);
            } else if (conditions.reset().hasBall().isInFieldZoneRange(7,7).isNotInColumnRange(2,5).resultado)
            {
                centrar(player_controlado);
            } else if (conditions.reset().hasBall().isNotDesmarcado().resultado)
            {
                // Dribbles away from the nearest rival with a sideways offset at least as large as
                // the distance to the goal line, e.g. x 400, rival x 380, y 300 toward goal y 0
                // gives dif 300, xd 700, a 45° run.
                float yd;
                float xd;
                yd=goal_y;
                float disty=Math.abs(player_controlado.y-yd);
                float dif=player_controlado.x-player_controlado.rival_cercano.x;
                // A dif of exactly 0 counts as positive, so the player breaks to the right.
                if (dif>=0 && dif<disty)
                {
                    dif=disty;
                }
                if (dif<0 && dif>-disty)
                {
                    dif=-disty;
                }
                xd=player_controlado.x+dif;
                if (xd>994) xd=994;
                if (xd<5) xd=5;
                setControlDir(xd,yd,player_controlado);

            } else if (conditions.reset().hasBall().isInFieldZone(7).isInColumnRange(3,4).resultado)
            {
                chutarAPuerta(player_controlado);
            } else if (conditions.reset().hasBall().isInFieldZone(7).isInColumnRange(2,5).random(60).resultado)
            {
                chutarAPuerta(player_controlado);
            } else if (conditions.reset().notHasBall().isRivalMarcado().isBehindBallDefense().random(20).resultado)
            {
                zasca(player_controlado);
            } else if (conditions.reset().notHasBall().rivalHasBall().isRivalMarcado().isBehindRival().random(25).resultado)
            {
                zasca(player_controlado);
            } else if (conditions.reset().notHasBall().rivalHasBall().isBehindRival().resultado)
            {
                // When the rival team holds the ball and this player is behind the rival, it
                // closes in rather than waiting for the ball.
                Player rival=GameStates.teams[1-id_equipo].player_controlado;
                float xd,yd;
                // Against a rival keeper, the player stays in its start column 200 px in front of
                // the ball, on the side away from its own goal line.
                if (rival instanceof Keeper)
                {
                    xd=player_controlado.x_start;
                    if (id_equipo==0) yd=GameStates.ball.y-200;
                    else yd=GameStates.ball.y+200;
                } else
                {
                    // The rival's velocity is scaled by a quarter of the Manhattan distance, so
                    // farther rivals are led by more.
                    float dist=player_controlado.getManhatanDistance(rival);

                    if (player_controlado.x<GameStates.ball.destination_x)
                        xd=GameStates.ball.destination_x-20;
                    else
                        xd=GameStates.ball.destination_x+20;

                    yd=rival.y+rival.vy*dist/4;
                }
                setControlDir(xd,yd,player_controlado);
            } else if (conditions.reset().notHasBall().resultado)
            {
                // Set before the checks so that the final setControlDir runs unless the arrival
                // test below clears the flag.
                control_dir=true;

                // The target is refreshed when the controlled player changes, when the ball is
                // almost still on all three axes, or when the prediction moves over 20 px; smaller
                // shifts leave the cached target as it is.
                if (ultimo_player_controlado==null || player_controlado.equals(ultimo_player_controlado)==false ||
                    (Math.abs(GameStates.ball.vx)<1 && Math.abs(GameStates.ball.vy)<1 && Math.abs(GameStates.ball.vz)<1) ||
                    Maths.module(dest_x_calculado,dest_y_calculado,GameStates.ball.destination_x,GameStates.ball.destination_y)>20 )
                {
                    dest_x_calculado=GameStates.ball.destination_x;
                    dest_y_calculado=GameStates.ball.destination_y;
                    ultimo_player_controlado=player_controlado;
                }

                float xd,yd;

                float dist_ball=Maths.module(player_controlado.x,player_controlado.y,GameStates.ball.x,GameStates.ball.y);

                // A ball above z 40, within 50 px and closer after one more velocity step is
                // struck at once, and the return skips the rest of the positioning.
                if (dist_ball<50 && GameStates.ball.z>40 && Maths.module(player_controlado.x,player_controlado.y,(GameStates.ball.x+GameStates.ball.vx),(GameStates.ball.y+GameStates.ball.vy))<=dist_ball)
                {
                    zasca(player_controlado);
                    return;
                }

                float dist=Maths.module(player_controlado.x,player_controlado.y,dest_x_calculado,dest_y_calculado);
                yd=dest_y_calculado;

                // The rival team's controlled player decides where to stand; with none, the cached
                // landing x is used.
                if (GameStates.teams[1-id_equipo].player_controlado!=null)
                {
                    if (GameStates.teams[1-id_equipo].player_controlado instanceof Keeper)
                    {
                        xd=player_controlado.x_start;
                        if (id_equipo==0) yd=GameStates.ball.y-150;
                        else yd=GameStates.ball.y+150;
                    } else
                    if (GameStates.teams[1-id_equipo].player_controlado.has_ball)
                    {
                        // A standing rival's heading is taken from the direction to its
                        // _xdest/_ydest target.
                        float vx=GameStates.teams[1-id_equipo].player_controlado.vx;
                        float vy=GameStates.teams[1-id_equipo].player_controlado.vy;
                        float ang_destino;
                        if (vx==0 && vy==0)
                        {
                            vx=GameStates.teams[1-id_equipo].player_controlado._xdest-GameStates.teams[1-id_equipo].player_controlado.x;
                            vy=GameStates.teams[1-id_equipo].player_controlado._ydest-GameStates.teams[1-id_equipo].player_controlado.y;
                            ang_destino=(float)Math.atan2(vy,vx);
                        } else
                        {
                            // A moving rival's heading is the mean of its velocity angle and its
                            // target angle.
                            float ang1=(float)Math.atan2(vy,vx);
                            vx=GameStates.teams[1-id_equipo].player_controlado._xdest-GameStates.teams[1-id_equipo].player_controlado.x;
                            vy=GameStates.teams[1-id_equipo].player_controlado._ydest-GameStates.teams[1-id_equipo].player_controlado.y;
                            float ang2=(float)Math.atan2(vy,vx);
                            // Unwraps before averaging: ang1 170° and ang2 -170° differ by over
                            // 180°, so ang2 becomes 190° and the mean is 180°, not 0°.
                            if (Math.abs(ang1-ang2)>PI) ang2+=(ang2<ang1)? 2*PI:-2*PI;
                            ang_destino=(ang1+ang2)/2;
                        }
                        // The intercept point lies ahead of the rival by a sixth of its distance
                        // to the goal line it attacks, capped at 30, e.g. 120 px away gives 20 px.
                        float dist3;
                        if (id_equipo==1) dist3=GameStates.teams[1-id_equipo].player_controlado.y/6;
                        else dist3=(GameStates.MAXY-GameStates.teams[1-id_equipo].player_controlado.y)/6;
                        if (dist3>30) dist3=30;
                        xd=GameStates.teams[1-id_equipo].player_controlado.x+(float)Math.cos(ang_destino)*dist3;
                        yd=GameStates.teams[1-id_equipo].player_controlado.y+(float)Math.sin(ang_destino)*dist3;
                    } else
                    xd=dest_x_calculado;
                } else
                xd=dest_x_calculado;

                if (xd<5) xd=5;
                if (xd>994) xd=994;

                // A high ball within 12 px sends the player to the default destination; otherwise
                // the player stops once within 2 px of the cached target.
                dist_ball=Maths.module(player_controlado.x,player_controlado.y,GameStates.ball.x,GameStates.ball.y);
                if (dist_ball<12)
                {
                    if (GameStates.ball.z>20)
                    {
                        xd=algox;
                        yd=goal_y;
                    }
                } else
                {
                if (dist<2)
                {
                    control_dir=false;
                }
                }

                if (control_dir==true)
                    setControlDir(xd,yd,player_controlado);
            } else if (conditions.reset().hasBall().resultado)
            {
                avanzar(player_controlado,algox,goal_y);
            }
        } else
        if (turns_wait_freekick==0)
        {
            if (conditions.reset().resultado)
            {

                if (match.reset().currentStateIs(SceneGame.GAME_FREEKICK).lastStateIs(SceneGame.GAME_GOALKICK).resultado)
                {
                    saquedePuerta(player_controlado);
                } else if (match.reset().currentStateIs(SceneGame.GAME_FREEKICK).lastStateIs(SceneGame.GAME_CORNER).resultado)
                {
                    centrar(player_controlado);
                } else if (match.reset().currentStateIs(SceneGame.GAME_FREEKICK).lastStateIs(SceneGame.GAME_START).resultado)
                {
                    pasarAtras(player_controlado);
                } else if (match.reset().currentStateIs(SceneGame.GAME_FREEKICK).lastStateIs(SceneGame.GAME_GOAL).resultado)
                {
                    pasarAtras(player_controlado);
                } else if (conditions.reset().hasBall().isInFieldZoneRange(5,7).isInColumnRange(2,5).resultado)
                {
                    chutarAPuerta(player_controlado);
                } else
                pasarAdelante(player_controlado);

            }
        } else
        if (conditions.reset().hasBall().resultado)
        {
         setControlDir(goal_x,goal_y,player_controlado);
        }

	}

    /**
     * Stores the unit vector toward the point, e.g. a target 3 px right and 4 px down gives (0.6,
     * 0.8); a zero distance turns movement off rather than dividing by zero.
     */
    private void setControlDir(float xd,float yd,Player player_controlado)
    {
        float mod=Maths.module(xd, yd, player_controlado.x, player_controlado.y);
        if (mod>0)
        {
            control_dirx=(xd-player_controlado.x)/mod;
            control_diry=(yd-player_controlado.y)/mod;
            control_dir=true;
        } else
        {
            control_dir=false;
        }
    }

	/**
	 * Looks for free teammates between this player's y and its own goal line.
	 */
	private void pasarAtras(Player player_controlado)
	{
        PlayersFilter filter=new PlayersFilter().getJugadoresEquipo(id_equipo).getJugaresDesmarcados().getJugaresEntreLineas(player_controlado.y,own_goal_y).eliminame(player_controlado);
        Player encontrado;
        // Role 4 passes to the nearest such teammate; other roles pass to the most advanced one,
        // and if none exists the ball is cleared.
        if (player_controlado._rol==4) {
            encontrado=filter.getPlayerMasCercano(player_controlado);
        } else {
            encontrado=filter.getPlayerMasAdelantado();
        }
        if (encontrado!=null)
        {
            pasar(player_controlado,encontrado.x,encontrado.y);
        }
        else {
            patadonAdelante(player_controlado);
        }
	}
	
	/**
	 * Looks for free teammates between the player and the goal line and picks the nearest with
	 * getPlayerMasCercanoDesmarcadoTipoJuego.
	 */
	private void pasarAdelante(Player player_controlado)
	{

		
 	   Player encontrado=new PlayersFilter().getJugadoresEquipo(id_equipo).eliminame(player_controlado).getJugaresDesmarcados().getJugaresEntreLineas(player_controlado.y, goal_y).
               getPlayerMasCercanoDesmarcadoTipoJuego(player_controlado,30,70);

		
		if (encontrado!=null)
		{
			pasar(player_controlado,encontrado.x,encontrado.y);
		} else
		{
            // With no receiver, the player shoots inside the band near the goal (team 0 below y
            // 275, team 1 above 1103).
            if ((player_controlado._equipo==0 && player_controlado.y<275) ||
                (player_controlado._equipo==1 && player_controlado.y>1103))  chutarAPuerta(player_controlado);
            else
            {
                PlayerConditions cond=new PlayerConditions(player_controlado);
                // Outside that band it passes back only during a free kick or when
                // isNotDesmarcadoFar holds; otherwise this call writes no control fields.
                if (game_state_act==SceneGame.GAME_FREEKICK || cond.isNotDesmarcadoFar().resultado==true)
                {
                    pasarAtras(player_controlado);
                }
            }
		}
	}
	
    /**
     * Leads the receiver before kicking and then picks the kick strength from the real distance to
     * the adjusted point.
     */
    private void pasar(Player player_controlado,float x,float y)
    {

        float max_dist_adelantado=50;

        // The lead grows as the pass becomes more vertical: a lateral gap of half MAXX gives 0.5²
        // = 0.25, so 12.5 px forward.
        float verticalidad=Math.abs(player_controlado.x-x)/GameStates.MAXX;
        if (verticalidad>1) verticalidad=1;
        if (verticalidad<0) verticalidad=0;
        verticalidad=1-verticalidad;
        verticalidad=verticalidad*verticalidad;
        float adelantado=max_dist_adelantado*verticalidad;
        // Receivers near the goal line are drawn toward x 499, e.g. 229.5 px from the line at x
        // 199 gives factor 0.5 and x 229.
        float delantero=Math.abs(goal_y-y)/459;
        if (delantero>1) delantero=1;
        if (delantero<0) delantero=0;
        delantero=1-delantero;

        float dx=499-x;

        x=x+delantero*dx*0.2f;
        y=y+((id_equipo==0)? -1:1)*(adelantado);

        float ang_dest= Maths.angle(player_controlado.x,player_controlado.y,x,y);
        float dist_dest=Maths.module(player_controlado.x,player_controlado.y,x,y);
        boolean hay_rival=false;

        // A rival counts as blocking if it lies within π/16 of the pass direction and is closer
        // than the target.
        float angulo_limite=(float)(Math.PI/16);

        // se busca un rival en la linea del pase y mas cerca que el destino
        Player[] players=GameStates.teams[1-player_controlado._equipo].main_players;
        for (Player p:players)
        {
            float ang=Maths.angle(player_controlado.x,player_controlado.y,p.x,p.y);
            float dist;
            float difa=Maths.angleGap(ang,ang_dest);
            if ((difa)<=angulo_limite)
            {
                dist=Maths.module(player_controlado.x,player_controlado.y,p.x,p.y);
                if (dist<dist_dest)
                {hay_rival=true; break; }
            }
        }
        setControlDir(x,y,player_controlado);
        dist_dest=Maths.module(player_controlado.x,player_controlado.y,x,y);

        // The blocking flag selects the profile passed to buscarFuerzaShoot; element 1, scaled by
        // 0.9, becomes the kick force and element 2 the vertical component.
        float fuerzas[]=BallGameObject.buscarFuerzaShoot(dist_dest,(hay_rival)? 1:0);
        control_s=true;
        control_s_force=(int)(fuerzas[1]*0.9f);
        control_s_y=fuerzas[2];

        // Cleared so that a sideways value left by an earlier shot does not carry into this pass.
        control_s_x=0;


    }

	
	private void saquedePuerta(Player player_controlado)
	{
 	   Player encontrado=new PlayersFilter().getJugadoresEquipo(id_equipo).getJugaresDesmarcados().getJugaresEntreLineas(player_controlado.y,goal_y).getJugaresPorLinea(3).eliminame(player_controlado).getUnoCualquiera();
	   if (encontrado!=null)
		{
			pasar(player_controlado,encontrado.x,encontrado.y);
		} else
       {
        patadonAdelante(player_controlado);
       }
	}
	
	
	/**
	 * Crosses to any teammate in columns 2–5 and field zones 6–7, otherwise passes back.
	 */
	private void centrar(Player player_controlado)
	{
		Player encontrado=new PlayersFilter().getJugadoresEquipo(id_equipo).isInColumnRange(2,5).isInFieldZoneRange(6,7).eliminame(player_controlado).getUnoCualquiera();
	   if (encontrado!=null)
		{
			pasar(player_controlado,encontrado.x,encontrado.y);
		} else pasarAtras(player_controlado);
	}
	
	
	/**
	 * Aims halfway between the goal centre and the post farther from the rival keeper, with random
	 * spread, height and sideways values.
	 */
	private void chutarAPuerta(Player player_controlado) {
		


        float xd;

        // Compares the keeper's distance to each post; the larger distance marks the open side.
        Keeper portero_rival=GameStates.teams[1-id_equipo].keeper;
        float dmin=Math.abs(portero_rival.x-GameStates.GOAL_MINX);
        float dmax=Math.abs(portero_rival.x-GameStates.GOAL_MAXX);

        if (dmin>dmax)
        {
            xd=(GameStates.GOAL_MINX+goal_x)/2;
        } else
        {
            xd=(GameStates.GOAL_MAXX+goal_x)/2;
        }

        // 0.3939394×308 ≈ 121.3, so penalties spread about ±60.7 px and other shots about ±121.3
        // px.
        if (game_state_ult==SceneGame.GAME_PENALTY) xd+=(r.nextFloat()-0.5f)*1f*0.3939394f*308;
            else xd+=(r.nextFloat()-0.5f)*2f*0.3939394f*308;



        // With equal odds the height lands in [-0.6, -0.482] or in [-0.325, 0.128].
        int rx=r.nextInt(2);
            if (rx==0)
            {
                control_s_y=r.nextFloat()*0.1969697f-1f;
                control_s_y=(float)(control_s_y*0.6);
            }
            else
            {
                control_s_y=r.nextFloat()*0.6969697f-0.5f;
                control_s_y=(float)(control_s_y*0.65);
            }


		
        setControlDir(xd,goal_y,player_controlado);
		control_s=true;
		control_s_force=44;
        // With force 44, f = 0.88, so the sideways value is uniform in ±0.88 and ends within
        // ±0.616 after the 0.7 scale.
        float f=(control_s_force*0.9f)/45;
        control_s_x=-1*f+r.nextFloat()*2*f;

        control_s_x=control_s_x*0.7f;

	}

	
	/**
	 * Passes toward a random x in 0–998 at y 689, letting pasar apply its lead and compute the
	 * force.
	 */
	private void patadonAdelante(Player player_controlado)
	{
        float xd=r.nextInt(999);
        float yd=689;
        pasar(player_controlado,xd,yd);
        // Replaces the 0 left by pasar with a sideways value in ±0.25.
        control_s_x=(r.nextFloat()-0.5f)*0.5f;
	}
	
	
	/**
	 * Runs at the ball's current position and kicks at force 100; it is used for tackles and for
	 * meeting high balls.
	 */
	private void zasca(Player player_controlado)
	{
        float xd=GameStates.ball.x;
        float yd=GameStates.ball.y;
        setControlDir(xd,yd,player_controlado);
        control_s=true;
        control_s_force=100;
	}

	
	/**
	 * Rotates by ang_origen and wraps into [0, 2π], e.g. with origin π an input of -π/2 becomes
	 * π/2.
	 */
	public float convertirAng(float angx)
	{ float ang=angx;
		ang-=ang_origen;
		while (ang<0) ang+=Math.PI*2;
		while (ang>Math.PI*2) ang-=Math.PI*2;
		return ang;
	}
	/**
	 * Pulls an angle toward the range midpoint, keeping 1/1.4 of its offset, e.g. range 0–2 turns
	 * 0 into about 0.286.
	 */
	public float transformarAng(float a1,float minang,float maxang)
	{
		float ang_mid=(minang+maxang)/2;
		float dif=(ang_mid-a1)/1.4f;
		return ang_mid-dif;
	}
	/**
	 * Dribbles by finding the widest, emptiest gap among nearby rivals inside an allowed cone and
	 * stepping 50 px along it.
	 */
	private void avanzar(Player player_controlado,float destx,float desty)
	{
		angulos.clear();
		float ang=0;
		float dist;
		float dx=destx-player_controlado.x;
		float dy=desty-player_controlado.y;
		
		float dx1=dx;
		float dy1=dy;

		// Points away from the target; the cone ends are built around this angle.
		ang_port=((float)Math.atan2(dy,dx))+PI;
		
		// distancia a porteria
		float d_porteria=0;
		// Distance past y 689 toward the attacked goal sets the cone width, e.g. team 0 at y 344.5
		// gives π/2, never below π/16.
		if (id_equipo==0)
		{
			if (player_controlado.y<689)
			d_porteria=Math.abs(689-player_controlado.y);
			else
			d_porteria=0;
		}
		else
		{
			if (player_controlado.y>689)
			d_porteria=Math.abs(689-player_controlado.y);
			else
			d_porteria=0;
		}
		
		// calculamos los angulos libres directamente hacia porteria
		angulo_libre=PI*d_porteria/689;
		
		if (angulo_libre<PI/16) angulo_libre=PI/16;
		
		// Here minang exceeds maxang; convertirAng later maps both ends onto a 0-based range.
		minang=ang_port+angulo_libre;
		maxang=ang_port-angulo_libre;

		// junto a las bandas o los fondos se limita el rango de angulos
		float limite=10;
		if (player_controlado.x<limite)
		{ if (player_controlado.y>GameStates.MAXY-limite)
		{
			minang=-PI/2;
            maxang=PI*2;
		} else
		if (player_controlado.y<limite)
		{
			minang=PI*2;
			maxang=PI/2;
		} else
		{
			minang=0-PI/2;
			maxang=PI/2;
		}
		} else
		if (player_controlado.x>GameStates.MAXX-limite)
		{ if (player_controlado.y>GameStates.MAXY-limite)
		{
			minang=-PI;
			maxang=0-PI/2;
		} else
		if (player_controlado.y<limite)
		{
			minang=PI/2;
            maxang=-PI;
		} else
		{
			minang=PI/2;
			maxang=0-PI/2;
		}
		} else
		{ if (player_controlado.y>GameStates.MAXY-limite)
		{
			minang=-PI;
			maxang=0;
		} else
		if (player_controlado.y<limite)
		{
			minang=0;
			maxang=-PI;
		}
		}
		// Orientamos a 0
		ang_origen=minang;
		// After the rotation the range runs from 0 to maxang, wrapped into [0, 2π].
		minang=0;
		maxang=convertirAng(maxang);
		
		// Anadimos los angulos libres
		
		angulos.add(new Angulo(0,mindist/4));
		
		// Sent-off rivals, and rivals outside the radius or the range, are skipped; the two edge
		// entries at distance 37.5 make the range ends into gap limits.
		Player[] players=GameStates.teams[1-id_equipo].main_players;
		
		for (Player p:players)
		{
			if (p.expulsado==true) continue;
			dx=p.x-player_controlado.x;
			dy=p.y-player_controlado.y;
			dist=(float)Math.sqrt(dx*dx+dy*dy);
			if (dist<mindist)
			{
				ang=convertirAng((float)Math.atan2(dy,dx));

				if (ang<minang) continue;
				if (ang>maxang) continue;
				
				angulos.add(new Angulo(ang,dist));
			}
		}
		// Closes the range so that the last rival also forms a gap with the upper edge.
		angulos.add(new Angulo(maxang,mindist/4));
		
		
		// Adjacent entries after sorting bound the candidate gaps.
		Collections.sort(angulos,new AnguloComparator());
		
		gapAngleStart=0;
		gapAngleEnd=0;
		float p1=0;
		float p2=0;
		
		// The value -1 makes the first gap always taken before any comparison.
		float mina=-1;
		
		// Buscamos el mejor angulo basándonos en su peso
		
		float ang_port2=convertirAng((float)Math.atan2(dy1,dx1));
		
		// Scores each gap as its width, doubled when its middle is at least π/8 from the target
		// direction, plus a term for the distance of its edges.
		for (int i=0;i<angulos.size()-1;i++)
		{
			ang=angulos.get(i+1).ang;
			float med=(angulos.get(i).ang+ang)/2;

			float dif2=Math.abs(ang_port2-med);
			
			float difa=angulos.get(i+1).ang-angulos.get(i).ang;
			
			if (dif2>=PI/8) difa=difa*2;
			
			// Edges at 150 px add π, while the two 37.5 px range edges add π/4.
			float peso=(angulos.get(i).dist+angulos.get(i+1).dist)/(2*mindist)*PI;
			difa+=peso;
			
			if (mina==-1 || difa>mina)
			{
				mina=difa;
				gapAngleStart=angulos.get(i).ang;
				gapAngleEnd=angulos.get(i+1).ang;
				
				p1=angulos.get(i).dist;
				p2=angulos.get(i+1).dist;
			}
		}
		
		float mod=50; // Distancia al punto destino

		// pasamos de 0-PI a minang-maxang
		gapAngleStart=transformarAng(gapAngleStart,minang,maxang);
		// Both ends are squeezed toward the range midpoint, and the heading is then their
		// distance-weighted mean with ang_origen added back.
		gapAngleEnd=transformarAng(gapAngleEnd,minang,maxang);
		// recuperamos el angulo origen
		ang=(gapAngleStart*p1+gapAngleEnd*p2)/(p1+p2)+ang_origen;
		
		// A gap narrower than π/8 scaled by the goal-side distance stops movement instead of
		// stepping into it.
		float angulo_limite=PI/8*d_porteria/689;

        if (Math.abs(gapAngleStart-gapAngleEnd)<angulo_limite)
        {
            control_dir=false;
        } else
        {
            dx=player_controlado.x+(float)Math.cos(ang)*mod;
            dy=player_controlado.y+(float)Math.sin(ang)*mod;

            setControlDir(dx,dy,player_controlado);
        }
	}

}
