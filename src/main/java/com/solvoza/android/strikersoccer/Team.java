/*
 * Manages one side of a match: ten outfield players, a keeper and a Control that drives them. The
 * constructor reads a Tactic formation grid and TeamPreferences to place and build the players,
 * then picks a Control from the cont code. updateInput and updatePhysics dereference
 * player_controlado, so updateState must choose one before they run. posicionar moves teammates to
 * formation spots interpolated from the ball position, adjusted for interception, man-marking and
 * offside, and it reads the other team through GameStates.teams.
 */
package com.solvoza.android.strikersoccer;

import android.graphics.Paint;
import android.util.Log;

import java.util.Arrays;

public class Team {

	public String name = "";
	int id_team;
	
	int camiseta;
	
	//Color del primario y del secundario
	int r1,g1,b1;
	int r2,g2,b2;
	
	public int id_tactica;
	
	public int goals;
	
	public Paint color_radar;
	
	public Player[] main_players;
	public Player[] suplentes;
	public Keeper keeper;
	
	Tactic tactica;
	
	public Control control;
	/**
	 * updateState clears controled on the old choice before flagging the new one, so only the
	 * player referenced here carries the flag.
	 */
	public Player player_controlado;
	
	/**
	 * The y of the active outfielder nearest the own goal, set by recalcularLastDefY; the opposing
	 * team's evitarOffside reads it, so it is only as current as the last call.
	 */
	public float last_def_y;
	
	public int position_marcador;
	
	/**
	 * Formation grid indexed [row][column][player][x or y], with rows 0..6 and columns 0..4 as
	 * clamped in posicionar; values are scaled by 71 and 92 into field units.
	 */
	private int[][][][] posiciones2;

	/**
	 * Grid cell size; 197.14285 is 1380/7, giving seven rows of cells.
	 */
	private static final float TAMCASILLAX = 200, TAMCASILLAY =197.14285f;


	/**
	 * Per player start x, start y and role; posicionarDefault overwrites every row before the
	 * constructor reads it, so these literals only fix the array shape.
	 */
	int[][] posiciones = {   { 200, 1100,  2 },
			                 { 400, 1100,  2 },
			                 { 600, 1100,  2 },
			                 { 800, 1100,  2 },
			                 { 250,  600,  3 },
			                 { 500,  600,  3 },
			                 { 750,  600,  3 },
			                 { 250,  200,  4 },
			                 { 500,  200,  4 },
			                 { 750,  200,  4 } };
	
	
	
	public Team( String n, int id, int sound_body, int cont,Scene scn ){
		// Delegates with randomly generated preferences.
		this(n,id,TeamPreferences.generateRandom(),sound_body,cont,scn);
		
	}

	public Team( String n, int id, TeamPreferences prefs, int sound_body, int cont, Scene scn ){
		name = n;
		id_team = id;
		id_tactica = prefs.tactica;
		tactica = new Tactic(id_tactica);
		
		posiciones2 = tactica.posiciones;

		main_players = new Player[10];
		suplentes = new Player[7];
		
		camiseta = prefs.camiseta;
		
		// Must run before the player loop, which reads both the coordinates and the role column
		// filled in here.
		posicionarDefault();
		
		
		int sound_falta = 0, sound_tackle = 0;
		// If loading fails, both sound ids stay 0 and the players are still built.
		try{
			sound_falta=SoundManager.soundpool.load(PlayerBitmap.currentActivity.getAssets().openFd("sounds/falta2.wav"),0);
			sound_tackle = SoundManager.soundpool.load(PlayerBitmap.currentActivity.getAssets().openFd("sounds/segada2.wav"),0);
		}catch( Exception e){
			
		}
		
		for( int i = 0; i < 10; i++ ){
			int x = posiciones[i][0];
			int y = posiciones[i][1];
			
			prefs.recalculaRaza();
			
			// Outfield player i takes prefs.players[i+1]; row 0 is used for the keeper below.
			main_players[i] = new Player( x,y , posiciones[i][2], id_team , 
					prefs.players[i+1][0],
					prefs.players[i+1][1], 
					prefs.r1, prefs.g1, prefs.b1,
					prefs.r2, prefs.g2, prefs.b2, camiseta, scn );
			main_players[i].sound_bota = sound_body;
			main_players[i].sound_falta = sound_falta;
			main_players[i].sound_tackle = sound_tackle;
			
			// Code 0 leaves only defenders on the pitch by marking every other outfielder as sent
			// off; the same code also gets ControlAIEasy below.
			if( cont == 0 && main_players[i]._rol != Player.ROL_DEFENDER ){
				main_players[i].expulsado = true;
			}
		}
		int y = 20;
		if( id_team == 0 ){
			int i = 1379-y;
		}

		// The keeper receives the secondary colour set first and the primary second, the reverse
		// of the outfield players.
		keeper = new Keeper( id_team ,
				prefs.players[0][0],
				prefs.players[0][1],
				prefs.r2, prefs.g2, prefs.b2,
				prefs.r1, prefs.g1, prefs.b1 );
		keeper.sound_bota = sound_body;
		
		// Codes 0 and 11 give ControlAIEasy, and 12-14, 1-5 and 1000 each map to one control; any
		// other code leaves control null. Only ControlZeemote gets create().
		if( cont != 11 && cont != 0) {
			if( cont == 12) {
				control = new ControlAIMedium( id_team );
			}
			else if( cont == 13) {
				control = new ControlAIHard( id_team );
			}
			else if( cont == 14) {
				control = new ControlAIUltraHard( id_team );
			}
			else if( cont == 1) {
				control = new ControlUserTouch( scn );
			}
			else if( cont == 4) {
				control = new ControlBasicTouch( id_team );
			}
			else if( cont == 2) {
				control = new ControlUserTouch2( id_team,scn );
			}
			else if( cont == 5) {
				control = new ControlUserTouch2Kids( id_team,scn );
			}
			else if( cont == 3) {
				control = new ControlZeemote( id_team,scn );
				control.create();
			}
			else if( cont == 1000) {
				control = new ControlRemote( );
			}
		}
		else {
			control = new ControlAIEasy( id_team );
		}
		
		
	}
	
	
	/**
	 * Maps a field x to a grid column: x=500 gives floor(700/200)-1 = 2, clamped to 0..4.
	 */
	private int invPuntoX(float x) {
		//Punto X
		int xdisc= (int)(Math.floor((1200-x)/TAMCASILLAX))-1;
		if(xdisc<0)xdisc=0;
		if(xdisc>4)xdisc=4;
		return xdisc;
		
	}
	/**
	 * Maps a field y to a grid row: y=690 gives floor(887.14/197.14)-1 = 3, clamped to 0..6.
	 */
	private int invPuntoY(float y) {
		//Punto y
		int ydisc=(int)(Math.floor( (8*TAMCASILLAY-y)/ TAMCASILLAY)-1);
		if( ydisc < 0 ) ydisc = 0;
		if( ydisc > 6 ) ydisc = 6;
		return ydisc;
	}
	
	
	
	//Posicionamiento dependiendo de la tactica
	private float puntox( float x ){
		return (float)(1000-(Math.floor( TAMCASILLAX*x ) + Math.floor( 100 ) ));
	}
	
	private float puntoy( float y ){
		return (float)(1380-(Math.floor( TAMCASILLAY*y ) + Math.floor( TAMCASILLAY/2 ) ));
	}
	/**
	 * Places every active player instantly for a set piece, then releases any hold on the ball so
	 * play restarts from a free ball.
	 */
	public void posicionarFalta( float x, float y ){
		posicionar( x, y, true );
		
		//Ya no hay caso entre medias
		GameStates.ball.trapped = false;
		GameStates.ball.keeper_trap = null;
	}
	
	/**
	 * Recomputes each active outfielder's target from the ball position (xorig, yorig). With
	 * mover_directo players are placed instantly and stopped, the controlled one included;
	 * otherwise only a destination is set and the controlled player is skipped.
	 */
	public void posicionar( float xorig, float yorig, boolean mover_directo  ){
		// Marking assignments start fresh each call; a rival chosen below is flagged so the next
		// teammate picks a different one.
		for( Player p : GameStates.teams[1-id_team].main_players ){
			p.marcado = false;
		}
		BallGameObject ball = GameStates.ball;
		
		
		if( mover_directo ) {
			keeper.resetPosition();
		}
		
		// In a penalty shootout no outfielder moves; the keeper reset above still happens first.
		if( GameStates.tanda_penaltis ){
			return;
		}
		
		
		//La ideia es calcular las proporciones y luego hacer un punto de interpolacion
		for( int i = 0; i < 10; i++ ){
			Player p = main_players[i];
			if( p.expulsado == true || ( p.equals(player_controlado) && !mover_directo ) ){
				continue;
			}
			
			float x = xorig;
			float y = yorig;
			
			// Team 1 mirrors the point so both teams look the tactic up from their own side.
			if( id_team == 1 ){
				x = GameStates.SIZEX-x;
				y = GameStates.SIZEY-y; 
			}

			
			// floor and ceil give the two cells bracketing the point; on an exact cell centre they
			// coincide and the weight becomes 0.
			int cx1 = (int)Math.floor( (x+100)/TAMCASILLAX )-1;
			int cy1 = 7 - (int)Math.floor( (y+ TAMCASILLAY/2 )/TAMCASILLAY );

			if( cx1 > 4 ) cx1 = 4;
			if( cx1 < 0 ) cx1 = 0;
			if( cy1 > 6 ) cy1 = 6;
			if( cy1 < 0 ) cy1 = 0;
			
			int cx2 = (int)Math.ceil( (x+100)/ TAMCASILLAX )-1;
			int cy2 = 7 - (int)Math.ceil( (y+ TAMCASILLAY /2)/ TAMCASILLAY );

			if( cx2 > 4 ) cx2 = 4;
			if( cx2 < 0 ) cx2 = 0;
			if( cy2 > 6 ) cy2 = 6;
			if( cy2 < 0 ) cy2 = 0;
			
			//Perenteage
			float cx = ((x+100)/ TAMCASILLAX )-1;
			float cy = 7 - ((y+ TAMCASILLAY /2)/ TAMCASILLAY );
			if( cx > 4 ) cx = 4;
			if( cx < 0 ) cx = 0;
			if( cy > 6 ) cy = 6;
			if( cy < 0 ) cy = 0;
			
			float perx ;	
			if( cx2 == cx1 ) {
				perx = 0;
			}else{
				perx = (cx - cx1 )/(cx2-cx1);
			}
			
			float pery;
			if( cy2 == cy1 ){
				pery = 0;
			}else{
				pery = (cy-cy1)/(cy2-cy1);
			}

			
			// Interception: while the ball is loose, each player finds the foot of the
			// perpendicular from himself to the ball's path, the line from the ball to its
			// destination.
			if( !mover_directo && GameStates.player_has_ball == null ) {
				float rx = ball.destination_x-ball.x;
				float ry = ball.destination_y-ball.y;
				float jx = -ry; //Cambiamos de orden para rotar la recta
				float jy = rx;
				float vx = ball.vx;
				float vy = ball.vy;
				

				float xi =0,yi=0;
				boolean continuar = false;
				// Ball already at its destination: there is no path, so no interception.
				if( jx == 0 && rx == 0 ){
					
				}else if(rx == 0){
					// Vertical path: the perpendicular has slope 0, so yi equals p.y.
					xi = ball.x; 
					yi = jy/jx*(xi-p.x)+p.y;
					continuar = true;
				}else if( jx == 0 ){
					// Horizontal path: the foot is directly in line with the player, at the ball's
					// y.
					xi = p.x; 
					yi = ry/rx*(xi-ball.x)+ball.y;
					continuar = true;	
				}else if( jy/jx != ry/rx ){
					// General case: intersect the two lines by equating their slope forms.
					xi = (  ry/rx*(ball.x)-ball.y - jy/jx*(p.x)+p.y)/(ry/rx-jy/jx);
					yi = jy/jx*(xi-p.x)+p.y;
					continuar = true;
				}
						
				// Maths.module(...)/4 is used as the turns the player needs; the ball is
				// extrapolated at its current velocity for that many turns, and only if it will
				// then be within 40 of the foot does the player run there instead of to his
				// formation spot.
				if( continuar && Maths.between( yi , ball.y , ball.destination_y ) ){
					float turnos  = Maths.module( p.x, p.y, xi, yi )/4;
					float pfx = ball.x + vx*(turnos);
					float pfy = ball.y + vy*(turnos);
					if( Maths.module( pfx, pfy, xi, yi ) < 40  ) {
						p.setDestination( xi, yi );
						continue;
					}
				}
					
			}
			
			//Los 4 alrededor del centro
			float jx1y1x = posiciones2[cy1][cx1][i][0];
			float jx1y1y = posiciones2[cy1][cx1][i][1];
			float jx1y2x = posiciones2[cy2][cx1][i][0];
			float jx1y2y = posiciones2[cy2][cx1][i][1];
			
			float jx2y1x = posiciones2[cy1][cx2][i][0];
			float jx2y1y = posiciones2[cy1][cx2][i][1];
			float jx2y2x = posiciones2[cy2][cx2][i][0];
			float jx2y2y = posiciones2[cy2][cx2][i][1];
			
			float y1 = (jx1y2y-jx1y1y)*pery+jx1y1y;
			float y2 = (jx2y2y-jx2y1y)*pery+jx2y1y;
			float totaly = (y2-y1)*perx+y1;

			float x1 = (jx2y1x-jx1y1x)*perx+jx1y1x;
			float x2 = (jx2y2x-jx1y2x)*perx+jx1y2x;
			float totalx = (x2-x1)*pery+x1;
			
			// Combined with the flip below, team 0 ends at (round(71*totalx),
			// SIZEY-round(92*totaly)) and team 1 at the point mirror (SIZEX-round(71*totalx),
			// round(92*totaly)).
			float newx = GameStates.SIZEX-Math.round( 71*totalx );
			float newy = GameStates.SIZEY-Math.round( 92*totaly );

			
			//Si estamos en el otro equipo invertimos el campo
			if( id_team == 1 ){
				newy = GameStates.SIZEY-newy;	
			}else{
				newx = GameStates.SIZEX-newx;
			}
			
			//Marcaje al hombre. Puede interferir con newx y newy
			float defensa = control.marcaje_al_hombre;
			// marcaje_al_hombre acts as a percentage, and marking applies only while the own team
			// is not holding the ball.
			if( defensa > 0.0f && ( 
					( GameStates.player_has_ball!= null && GameStates.player_has_ball._equipo != id_team  ||
					  GameStates.player_has_ball == null ) ) ){
				float dist = 0, dist_real = 0;
				Player rival_encontrado = null;
				// Picks the nearest free rival by getManhatanDistanceStart; dist_real is the
				// distance from this player's formation spot to that rival.
				for( Player rival : GameStates.teams[1-id_team].main_players ){
					if( !rival.expulsado && !rival.marcado && !rival.controled ){
						float d =  rival.getManhatanDistanceStart(p);
						if( rival_encontrado == null || d < dist ){
							rival_encontrado = rival;
							dist = d;
							
							dist_real = Maths.module( newx, newy, rival.x, rival.y );
						}
					}
				}

				if( rival_encontrado != null ){
				  // Only a rival close to both the spot and the player is marked, and flagging it
				  // stops a second teammate marking the same rival.
				  if( dist_real < 172 && dist < 229 ) {
					rival_encontrado.marcado = true;
					
					//El marcaje presiona al rival que tengas mas cerca
					float distancia_marcaje = id_team == 0 ? (GameStates.MAXY-rival_encontrado.y)/10 : rival_encontrado.y/10 ;
					float ang = (float) Math.atan2( p.y-rival_encontrado.y, p.x-rival_encontrado.x );
					
					float marcx = rival_encontrado.x + (float)Math.cos( ang )*distancia_marcaje ;
					float marcy = rival_encontrado.y + (float)Math.sin( ang )*distancia_marcaje ;
					// Clamps the player's current position into the field; newx and newy are not
					// clamped here.
					if( p.x < 0 ) p.x = 0;
					if( p.x >= GameStates.MAXX ) p.x = GameStates.MAXX;
					if( p.y < 0 ) p.y = 0;
					if( p.y >= GameStates.MAXY ) p.y = GameStates.MAXY;
					// Linear blend: with defensa 30 the target is 70% formation spot and 30%
					// marking point.
					newx = ( (100-defensa)*newx + defensa*marcx )/100;
					newy = ( (100-defensa)*newy + defensa*marcy )/100;
				  }
				}
			}
				
			// Runs after marking, so the offside rule can override the marked y.
			newy = evitarOffside( p, newy );
			
			
				// Instant placement keeps 20 units from the side lines and, within the central
				// band 372..626, 50 from the end lines.
				if( mover_directo ){
					if( newx < 20 ) newx = 20;
					if( newx > 979 ) newx = 979;
					
					float maxy = 20;
					if( newx >= 372 && newx <= 626 ){
						maxy = 50;
					}
					
					if( newy < maxy ) newy = maxy;
					if( newy > GameStates.MAXY-maxy ) newy = GameStates.MAXY-maxy;
					
					p.x = newx;
					p.y = newy;
					p.setAction( Player.STOPPED );
				}else{
					// A new destination is issued only when it moves more than 15 units on either
					// axis, so small ball moves do not keep re-targeting players.
					if( Math.abs(p._xdest-newx) > 15 || Math.abs(p._ydest-newy) > 15 ){
						if( newx < 20 ) newx = 20;
						if( newx > 979 ) newx = 979;
						if( newy < 20 ) newy = 20;
						if( newy > 1359 ) newy = 1359;
						
						p.setDestination( newx, newy );
					}
				}
		}
	}

	/**
	 * Stores the largest active y for team 0 and the smallest for team 1; -1000 marks no value
	 * yet, and with no active players it stays -1000.
	 */
	public void recalcularLastDefY() {

		float min_y = -1000;
		for( Player p : main_players ){
			if( !p.expulsado && !p.sustituido ){
				if( min_y == -1000 ) min_y = p.y;
				else {
					if( id_team == 0 && p.y > min_y ) min_y = p.y;
					else if( id_team == 1 && p.y < min_y ) min_y = p.y;
				}
			}
		}
		last_def_y = min_y;
	}
	
	public int countExpulsados() {
		int count = 0;
		for( Player p : main_players ){
			if( p.expulsado )
				count++;
		}
		return count;
	}

	/**
	 * Pulls a player back to the rival's last defender or the ball, whichever is nearer the end he
	 * attacks; team 0 attacks toward low y, so y=350 with rival last_def_y 400 and ball at 500
	 * gives newy 400. The test uses the player's current y and acts only beyond 689.
	 */
	public float evitarOffside(Player p, float newy) {
		
		//EVITAR OFFSIDE
		float distancia_desmarque = 0;
		if( id_team == 0 ){
			float miny = Math.min( GameStates.teams[1-id_team].last_def_y , GameStates.ball.y );
			if( p.y < miny && p.y < 689 ) {
				newy = miny-distancia_desmarque;
			}
		}else{
			float miny = Math.max( GameStates.teams[1-id_team].last_def_y , GameStates.ball.y );
			if( p.y > miny && p.y > 689 ) {
				newy = miny+distancia_desmarque;
			}
		}

		return newy;
	}

	/**
	 * Fills posiciones from the tactic cell for the centre spot (500, 690), column 2 row 3. The
	 * role comes from the unflipped y (below 460 striker, below 920 midfielder, else defender), so
	 * both teams get the same roles; id_team decides the flip.
	 */
	public void posicionarDefault() {
		
		//Nos validamos al 50% del campo
		float x = 500;
		float y = 690;
		
		int ydisc = invPuntoY( y );
		int xdisc = invPuntoX( x );
		for( int i = 0; i < 10; i++ ){
			float totalx = posiciones2[ydisc][xdisc][i][0];
			float totaly = posiciones2[ydisc][xdisc][i][1];
			float newx = GameStates.SIZEX-Math.round( 71*totalx );
			float newy = GameStates.SIZEY-Math.round( 92*totaly );			
			
			if( newy<Math.round( 184*2.5f ) ){
				posiciones[i][2] = Player.ROL_STRIKER;
			}else if( newy<Math.round( 184*5 ) ){
				posiciones[i][2] = Player.ROL_MIDFIELDER;
			}else{
				posiciones[i][2] = Player.ROL_DEFENDER;
			}
			
			if( id_team == 1 ){
				newy = GameStates.SIZEY-newy;	
			}else{
				newx = GameStates.SIZEX-newx;
			}
			
			posiciones[i][0] = (int)newx;
			posiciones[i][1] = (int)newy;
		}
	}
	
	/**
	 * Applies the control's input to player_controlado, which must be non-null, and returns the
	 * game state, switched from free kick to playing once the kick is taken.
	 */
	public int updateInput(BallGameObject ball, int game_state, int game_state_last, int eq_tiro, long turno) {

		if( GameStates.debug ) Log.e( "STRIKER",id_team+" shoot 0");
		// At a free kick the kicker is held 8 units behind the ball, opposite the aim; in open
		// play he heads 100 units along the direction, except during penalties.
		if( this.control.control_dir ){
			if( game_state == SceneGame.GAME_FREEKICK ){
				if( player_controlado._action != Player.WAIT_BAND ){
					if( id_team == eq_tiro && player_controlado.hasBall( ball ) ){
						player_controlado.x = ball.x - 8*control.control_dirx;
						player_controlado.y = ball.y - 8*control.control_diry;
					}
				}
			}else{
				if( !GameStates.tanda_penaltis ) {
					player_controlado.setDestination( 
						player_controlado.x +control.control_dirx*100, 
						player_controlado.y +control.control_diry*100 );
				}
			}
		}else{
			// With no direction, the kicker at a free kick is set 8 units behind the ball toward
			// his own goal.
			if( game_state == SceneGame.GAME_FREEKICK ){
				if( player_controlado._action != Player.WAIT_BAND  ){
					if( id_team == eq_tiro && player_controlado.hasBall( ball ) ){
						player_controlado.x = ball.x;
						player_controlado.y = ball.y + (id_team==0 ? 8 : -8);
					}
					player_controlado.setAction( Player.STOPPED );
					}
			}else{
				player_controlado.setAction( Player.STOPPED );
			}
		}
		
		if( GameStates.debug ) Log.e( "STRIKER",id_team+" shoot 1");
		if( control.control_s ){
			if( GameStates.debug ) Log.e( "STRIKER",id_team+" shoot 2");
			if( player_controlado != null && GameStates.debug ) Log.e( "STRIKER",id_team+" shoot 2 "+Math.round(player_controlado.x)+","+Math.round(player_controlado.y)+" bt="+GameStates.ball.trapped+" perdido="+player_controlado.ha_perdido_balon+" act="+player_controlado._action+" chutado="+player_controlado.ha_chutado);
			// ha_chutado=10 starts a cooldown, counted down in updatePhysics, during which the
			// player cannot regain the ball or be picked by updateState.
			if( player_controlado.has_ball ){
				
				GameStates.setLastTeamTouch( player_controlado );
				player_controlado.ha_chutado = 10;
				player_controlado.has_ball = false;
				
				if( player_controlado._action == Player.WAIT_BAND ){
					player_controlado.setAction( Player.BAND );
				}else if( player_controlado instanceof Keeper ){
					((Keeper)player_controlado).accion = Keeper.ACCION_CHUTAR;
					((Keeper)player_controlado)._num = 0;
					ball.trapped = false;
					ball.keeper_trap = null;
				}else{
					player_controlado.setAction( Player.SHOOTING );
				}
				
				GameStates.player_has_ball = null;
				
				if( GameStates.debug ) Log.e( "STRIKER",id_team+" shoot 4");
				
				// Height from the vertical input: s_y 0 gives 8, s_y 1 gives 16.
				float dz = 8+8*this.control.control_s_y;
				
				// A BAND action caps the force at 25.
				if( !( player_controlado instanceof Keeper) && player_controlado._action == Player.BAND ){
					if( control.control_s_force > 25 ) {
						control.control_s_force = 25;
					}
				}
				
				// moddir only tests for a zero direction; the direction is not normalised, so its
				// length scales the shot. Example: direction (1,0) with force 25 gives shx 9.5.
				float moddir = (float)Math.sqrt( control.control_dirx*control.control_dirx+control.control_diry*control.control_diry );
				float shx = moddir > 0 ? (control.control_dirx*control.control_s_force*0.38f) : 0;
				float shy = moddir > 0 ? (control.control_diry*control.control_s_force*0.38f) : 0;
				
				ball.shoot( shx, shy, dz );
				
				if( GameStates.debug ) Log.e( "STRIKER",id_team+" shoot 5");
				
				if( !( player_controlado instanceof Keeper) && player_controlado._action == Player.SHOOTING ){
					player_controlado.setDirection( 
							player_controlado.getDirection(shx, shy ) );
				}else if( player_controlado instanceof Keeper && ((Keeper)player_controlado).accion == Keeper.ACCION_CHUTAR ){
					player_controlado.setDirection( 
							player_controlado.getDirection(shx, shy ) );
				}
				
				if( GameStates.debug ) Log.e( "STRIKER",id_team+" shoot 6");
				
				if( control.is_user ){
					GameStates.shoot_spin = control.control_s_x;
				}
				
				// Side input bends the ball with an acceleration perpendicular to the aim, 0.5 per
				// unit and sign reversed; aim (0,-1) with s_x 1 gives angle 0, so ax=-0.5 and
				// ay=0.
				if( control.control_s_x != 0 ){
					float effect = -control.control_s_x;
					double ang = Math.atan2( control.control_diry,control.control_dirx )+Math.PI/2;
					ball.ax = (float)( Math.cos( ang )*0.5f*effect);
					ball.ay = (float)( Math.sin( ang )*0.5f*effect);
				}else{
					ball.ax = 0;
					ball.ay = 0;
				}
				
				ball.turnos_since_shoot = 0;
				
				if( GameStates.debug ) Log.e( "STRIKER",id_team+" shoot 7");
				
				//Offside writing RULES
				if( (( id_team == 0 && ball.vy < 0 ) || ( id_team == 1 && ball.vy > 0 )) ){
					float dist = 0;
					Player pfound = null;
					for( Player p : main_players ){
						if( !p.equals(player_controlado) ){
							float d = p.getManhatanDistanceDestination(GameStates.ball);
							if( pfound == null || d < dist ){
								pfound = p;
								dist = d;
							}
						}
					}
					if( dist < 100 ){
						updateOffside();
						if( pfound.is_offside ){
							GameStates.ha_habido_offside = true;
							GameStates._equipo_falta = id_team;	
							GameStates.player_falta = player_controlado;
						}
					}
				}
				
				if( GameStates.debug ) Log.e( "STRIKER",id_team+" shoot 7");
				
				if( game_state == SceneGame.GAME_FREEKICK ) {
					game_state = SceneGame.GAME_PLAYING;
				}
			}else if( game_state == SceneGame.GAME_PLAYING ){
				// Without the ball, the button jumps for a high ball (z above 20) or tackles with
				// the input force.
				if( ball.z > 20 ){
					player_controlado.setAction( Player.JUMPING );
				}
				else {
					player_controlado.tackle_force = control.control_s_force;
					player_controlado.setAction( Player.TACKLE );
				}
			}
			
			if( GameStates.debug ) Log.e( "STRIKER",id_team+" shoot 8");
			
			// Clearing the flags makes one press produce one action.
			control.control_s = false;
			control.control_s_x = 0;
			control.control_s_y = 0;
			
			if( GameStates.debug ) Log.e( "STRIKER",id_team+" shoot 9");
		}
		
		control.update( player_controlado, game_state, game_state_last );
		
		return game_state;
	}

	/**
	 * Keeps control on the ball carrier; otherwise it goes to the keeper holding a trapped ball,
	 * or to the non-expelled outfielder off shot cooldown whose destination is nearest the ball.
	 * If none qualifies, the current choice stays.
	 */
	public void updateState( BallGameObject ball ) {
		float min_dist = 100000;
		if( player_controlado == null || !player_controlado.has_ball ){
			if( ( ball.trapped || ball.waiting_to_shoot ) && keeper.has_ball )
			{
				if( player_controlado != null ) player_controlado.controled = false;
				player_controlado = keeper;
				player_controlado.controled = true;
			}else{
				for( Player p : main_players ){
					if( !p.expulsado && p.ha_chutado <= 0 ){
						float dist = p.getManhatanDistanceDestination(ball);
						if( dist < min_dist ){
							if( player_controlado != null ) player_controlado.controled = false;
							player_controlado = p;
							player_controlado.controled = true;
							min_dist = dist;
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Possession can pass to the controlled player only after his shot cooldown reaches 0.
	 */
	public void updatePhysics(BallGameObject ball, int game_state, int game_state_next_team ) {

		player_controlado.ha_chutado--;
		if( player_controlado.ha_chutado < 0 ) player_controlado.ha_chutado = 0;
		
		if( player_controlado.ha_chutado == 0 ){
			if( player_controlado.hasBall( ball ) ){
				// In play the ball is taken unless ha_perdido_balon is still running, and a
				// previous holder loses it with ha_perdido_balon=100; outside play only the team
				// named by game_state_next_team takes it.
				if( game_state == SceneGame.GAME_PLAYING ){
					if( player_controlado.ha_perdido_balon == 0 ){
						if( GameStates.player_has_ball != null  ){
							if( GameStates.player_has_ball != player_controlado ){
								GameStates.player_has_ball.has_ball = false;
								GameStates.player_has_ball.ha_perdido_balon = 100;
							}
							player_controlado.has_ball = true;
							GameStates.player_has_ball = player_controlado;
						}else{
							player_controlado.has_ball = true;
							GameStates.player_has_ball = player_controlado;
						}
					}
				}else if( game_state_next_team == id_team ){
					player_controlado.has_ball = true;
					GameStates.player_has_ball = player_controlado;
				}
			}
			
			
			//BALL STUCK TO PLAYER
			if( player_controlado.has_ball && game_state == SceneGame.GAME_PLAYING && !ball.trapped ){
				GameStates.setLastTeamTouch( player_controlado );
				ball.vx = player_controlado.vx/1.7f;
				ball.vy = player_controlado.vy/1.7f;
				ball.vz = 0;
				ball.x = player_controlado.x + ball.vx*4;
				ball.y = player_controlado.y + ball.vy*4;
				ball.z = 0;
			}
		}
	}

	/**
	 * Returns the nearest non-expelled outfielder by getManhatanDistance, or null when none is
	 * under 1,000,000.
	 */
	public Player getNearestPlayerBall(BallGameObject ball) {
		float min_dist = 1000*1000;
		Player encontrado = null;
		for( Player p : main_players ){
			if( p.expulsado ) continue;
			float d = p.getManhatanDistance(ball);
			if( d < min_dist ){
				min_dist = d;
				encontrado = p;
				
			}
		}
		return encontrado;
	}
	
	/**
	 * Fills the slots with the players farthest in y from the own goal line, MAXY for team 0 and 0
	 * for team 1. With more slots than active players, the first active player fills the extra
	 * slots; with none active, the slots stay null.
	 */
	public Player[] getPlayerAlejados( int num_players ){
		Player[] list = new Player[num_players];
		
		float ygoal = GameStates.MAXY;
		if( id_team == 1 ){
			ygoal = 0;
		}
		
		while( num_players > 0 ){
			float min_dist = 0;
			Player encontrado = null;
			for( Player p : main_players ){
				if( p.expulsado ) continue;
				float d = Arrays.asList( list ).contains( p ) ? 0 : Math.abs( p.y - ygoal );
				if( d > min_dist || encontrado == null ){
					min_dist = d;
					encontrado = p;
					
				}
			}
			list[num_players-1] = encontrado;
			
			// A chosen player counts as on the goal line, which keeps them out of later picks.
			// The farthest player ends up in the last slot.
			num_players--;
		}
		return list;
		
	}
	
	/**
	 * Releases every outfielder, the keeper and the control.
	 */
	public void recycle( ){
		for( Player p : main_players ){
			p.recycle();
		}
		keeper.recycle();
		control.finalize();
	}
	
	/**
	 * Passes each own player the y of the rival outfielder nearest the end this team attacks, the
	 * smallest y for team 0 and the largest for team 1. Unlike recalcularLastDefY, this also
	 * counts expelled and substituted rivals.
	 */
	public void updateOffside() {
		float min_y_rival = -1000;
		for( Player p : GameStates.teams[1-id_team].main_players ){
			if( min_y_rival == -1000 ){
				min_y_rival = p.y;
			}else{
				if( id_team == 0 && p.y < min_y_rival ){
					min_y_rival = p.y;
				}else if( id_team == 1 && p.y > min_y_rival ){
					min_y_rival = p.y;
				}
			}
		}
		
		for( Player p : main_players ){
			p.updateOffside( min_y_rival );
		}
	}

	/**
	 * Switches sides: posicionarDefault recomputes positions for the new id, then each player, the
	 * keeper and the control are moved to match.
	 */
	public void changeIdTeam(int new_id) {
		id_team = new_id;
		posicionarDefault();
		//Despues de invertirlo nos recolocamos
		int i = 0;
		for( Player p : main_players ){
			int x = posiciones[i][0];
			int y = posiciones[i][1];
			
			p.setIdTeam( id_team, x, y );
			i++;
		}
		keeper.setIdTeam( id_team );
		control.changeIdTeam( id_team );
		
	}

}
