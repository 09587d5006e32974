/*
 * Shows the results of one round (jornada) of a league or cup, read from the game database and
 * drawn into one tall bitmap board that the user can drag or fling up and down. The constructor
 * picks the round (current plus next), finds the controlled team and, for a league, decides
 * whether the season is over. createScene draws the rows and records the controlled team's match
 * and rival level. For a cup it also decides whether the player was knocked out or played the
 * final. When the competition is over, a trophy or consolation panel replaces the board, and Back,
 * Next or the back key send one response to the scene listener.
 */
package com.solvoza.android.strikersoccer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;

public class SceneLeagueResults extends Scene implements GestureDetector.OnGestureListener {
	
	int competition_id;
	CompetitionDB competition;
	List <GameDB> lista;
	AnimatedObject board;
	/**
	 * Set by the first enviarRespuesta call so that only one response is ever sent to the
	 * listener.
	 */
	boolean send_response = false;
	/**
	 * How far the board is scrolled up, in scene pixels, kept within 0..max_scroll; board.y is 50
	 * minus this value.
	 */
	int origin_scroll = 0;
	/**
	 * Fling speed in scene pixels per frame, used and decayed by updateAnimations.
	 */
	float velocity_scroll = 0;
	int max_scroll = 0;
	
	public int id_controlado = 0;
	/** Partido del equipo controlado o null si ha quedado eliminado (competition.type 2) **/
	public GameDB game_controlado = null;
	/**
	 * Stays 1 when the controlled team has no match in lista.
	 */
	public int rival_level = 1;
	public boolean finalizada = false;
	public int level = 0;
	CompetitionTeamDB winner = null;
	
	/**
	 * Index 0 has no string; difficulty_level 1 to 3 maps to easy, medium and hard.
	 */
	int[] levels_strings = {0,R.string.easy,R.string.medium,R.string.hard}; 
	
	private GestureDetector gestureScanner;
	
	/**
	 * Kept so createScene can tell the next-round view (1) from the current-round view (0) when
	 * detecting a cup final.
	 */
	private int current_next = 0;
	
	public SceneLeagueResults(GameView gv,int cid, int next) {
		super(gv);
		
		current_next = next;
		competition_id = cid;
		competition = MainGame.database.getCompetitionDB(competition_id);
		
		// next = 0 --> resultados de jornada actual
		// next = 1 --> resultados de jornada siguiente
		lista = MainGame.database.getLeagueGames(competition_id, competition.jornada + next);
		
		// En copa, si no hay partidos en la jornada pedida se muestran los de la actual
		if(lista.size() == 0 && competition.type == 2) lista = MainGame.database.getLeagueGames(competition_id, competition.jornada);
		
		id_controlado = MainGame.database.getControledIDTeam(competition_id);
		
		// Activarla si la competición acabó
		if(competition.type == 1) {
			// Example: with 10 teams, max_jornada is 9*2-1 = 17, so the league counts as finished
			// once jornada + next is 19 or more.
			int max_jornada = (competition.number_teams - 1) * 2 - 1;
			
			if(competition.jornada + next > (max_jornada + 1)) {
				finalizada = true;
				
				// buscamos ganador competicion
				winner = MainGame.database.getLeagueWinner(competition_id);
			}
		}
		
		level = competition.getLevel();
	}
	
	boolean prepared = false;
	
	@Override
	public void startScene(){
		if(!prepared){
			// The one-argument GestureDetector constructor needs a Looper on the calling thread,
			// and Looper.prepare throws if one already exists.
			if (Looper.myLooper() == null) Looper.prepare();
			prepared = true;
		}
		
		gestureScanner = new GestureDetector(this);	
		
		super.startScene();
	}
	
	@Override
	public void createScene(){
		Paint plines = new Paint();
		plines.setARGB(200,255,255,255);
		plines.setAntiAlias(true);
		
		super.createScene();
		
		addDefaultBackground(competition.name+" "+PlayerBitmap.currentActivity.getString(R.string.results)+" ("+PlayerBitmap.currentActivity.getString(levels_strings[competition.difficulty_level])+")");
		addDefaultBackButton(PlayerBitmap.currentActivity.getString(R.string.back));
		
		addDefaultNextButton(PlayerBitmap.currentActivity.getString(R.string.next));
		
		int lineh = 24;
		int margin = 12;
		int fz = 14; 
		int origx = 24;
		getResourcesBitmap(R.drawable.sube);
		getResourcesBitmap(R.drawable.baja);
		
		// Board height is one header line, one line per match, plus 36 px; for example, 10 matches
		// give 24*11+36 = 300 px.
		Bitmap bmp = PlayerBitmap.createRoundRectBitmap(GameStates.width-origx*2, lineh*(lista.size()+1)+36, 50, 0, 0, 0, 12);
		
		Canvas c = new Canvas(bmp);
		c.setDrawFilter(df_nice);
		
		// Cabecera
		drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.home_team), margin, lineh, c, fz,Paint.Align.LEFT);
		drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.away_team), bmp.getWidth()-margin, lineh, c, fz,Paint.Align.RIGHT);
		c.drawLine(12, lineh+7, bmp.getWidth()-margin, lineh+7, plines);
		
		// The first match goes on the second line because the header uses the first.
		int j = lineh*2;
		int r,g,b;
		int pos = 1;
		for(GameDB comp: lista){
			r = 255;
			g = 255;
			b = 255;
			// Dibujar linea resultado
			
			// COLOREAR PARTIDO DEL EQUIPO CONTROLADO
			if(comp.id_team_a == id_controlado){
				r = 255;
				g = 255;
				b = 0;
				game_controlado = comp;
				rival_level = MainGame.database.getCompetitionRivalLevel(competition_id, comp.id_team_b);
			}
			drawTextShadow(comp.team_a.name, margin, j, c, fz,Paint.Align.LEFT,r,g,b);
			// An unplayed match (jugado == 0) shows "-" in place of the goals; the two scores sit
			// lineh to either side of the centre dash.
			drawTextShadow(comp.jugado == 0?"-":""+comp.goles_a, (bmp.getWidth()/2)-lineh, j, c, fz,Paint.Align.RIGHT,r,g,b);
			
			// COLOREAR PARTIDO DEL EQUIPO CONTROLADO
			if(comp.id_team_b == id_controlado){
				r = 255;
				g = 255;
				b = 0;
				game_controlado = comp;
				rival_level = MainGame.database.getCompetitionRivalLevel(competition_id, comp.id_team_a);
			}else{
				b = 255;
			}
			drawTextShadow(comp.team_b.name, bmp.getWidth()-margin, j, c, fz,Paint.Align.RIGHT,r,g,b);
			drawTextShadow(comp.jugado == 0?"-":""+comp.goles_b, (bmp.getWidth()/2)+lineh, j, c, fz,Paint.Align.LEFT,r,g,b);
			drawTextShadow("-", bmp.getWidth()/2, j, c, fz,Paint.Align.CENTER);
	
			c.drawLine(12, j+7, bmp.getWidth()-margin, j+7, plines);
			j += lineh;
			pos++;
		}
		
		board = new AnimatedObject(origx,50,bmp);
		// The clip keeps the board between y=50 and 40 px above the bottom, so it scrolls under
		// the title and above the buttons.
		board.clip = new Rect(0,50,GameStates.width,GameStates.height-40);
		
		// Imagen del icono 
		String trofeo = null;
		String titulo = "";
		String subtitulo = "";
		if(competition.type == 1){
						
			if(finalizada){
				if(id_controlado == winner.id_team){
					trofeo = "trofeos/level"+level+".png";
					titulo = PlayerBitmap.currentActivity.getString(R.string.congratulations);
					subtitulo = PlayerBitmap.currentActivity.getString(competition.type == 1?R.string.you_won_a_league:R.string.you_won_a_cup, level);
				}else{
					titulo = PlayerBitmap.currentActivity.getString(R.string.sorry_no_luck);
					subtitulo = PlayerBitmap.currentActivity.getString(R.string.you_didnt_win);
				}
			}
		}else{
	
			boolean ganado = false;
			// CASOS DE VICTORIA
			if(game_controlado == null){
				finalizada = true;
				// eliminado en primera ronda
				if(competition.jornada == 1) 
					Achievements.sendAchievement(Achievements.FIRST_ROUND_ELIM);
			}
			// VICTORIA FINAL
			else if(lista.size() == 1 && current_next == 1 && game_controlado.jugado == 1){
				// hemos ganado o perdido la final
				if(game_controlado.id_team_a == id_controlado){
					if(game_controlado.goles_a > game_controlado.goles_b) ganado = true;
				}else if(game_controlado.goles_a < game_controlado.goles_b) ganado = true;
				finalizada = true;
			}
			
			if(finalizada){				
				if(ganado){
					trofeo = "trofeos/level"+level+".png";
					titulo = PlayerBitmap.currentActivity.getString(R.string.congratulations);
					subtitulo = PlayerBitmap.currentActivity.getString(competition.type == 1?R.string.you_won_a_league:R.string.you_won_a_cup, level);
				}else{
					titulo = PlayerBitmap.currentActivity.getString(R.string.sorry_no_luck);
					subtitulo = PlayerBitmap.currentActivity.getString(R.string.you_didnt_win);
				}				
			}
		}
		
		// While the competition runs, only the board is shown; otherwise a frame, an optional
		// trophy and a 300x200 message bitmap with title and subtitle are added.
		if(!finalizada)
		addSprite(board);
		else{
			bmp = PlayerBitmap.createRoundRectBitmap(140, 215, 51, 0, 0, 0, 12);
			AnimatedObject frameObj = new AnimatedObject(12,64,bmp);
			addSprite(frameObj);
			if(trofeo != null){
				Bitmap bmp2 = getAssetsBitmap(trofeo, false);
				AnimatedObject trophyObj = new AnimatedObject(32,84,bmp2);
				addSprite(trophyObj);
			}
			if(bmp != null){
				bmp = getNewBitmap(300, 200, bmp.getDensity());
				Canvas c2 = new Canvas(bmp);
				drawTextShadow(titulo, 150, 50, c2, 30, Paint.Align.CENTER);				
				drawTextShadow(subtitulo, 150, 80, c2, 16, Paint.Align.CENTER);
				AnimatedObject messageObj = new AnimatedObject(164,84,bmp);
				addSprite(messageObj);
			}
		}
		
		// Example: with a 480 px screen the clip spans 390 px, so a 300 px board gives -90, and
		// the clamps then hold the scroll at 0.
		if(bmp != null)
		max_scroll = bmp.getHeight() - (board.clip.bottom - board.clip.top);
	} 
		
	@Override
	public void onTouchEvent(MotionEvent event)
	{
		// Touch points are divided by GameStates.scale into the scene coordinates that the sprites
		// use.
		float xt = event.getX() / GameStates.scale;
		float yt = event.getY() / GameStates.scale;
		
		// Buttons act on release, while every event still goes to gestureScanner for dragging and
		// flinging.
		if(event.getAction() == MotionEvent.ACTION_UP) 
		{
			if(button.touched(xt, yt)) enviarRespuesta(-1);
			else if(button_next.touched(xt,yt)) enviarRespuesta(100);
		}
		
		gestureScanner.onTouchEvent(event);
	}
		
	@Override 
	public void onKeyUp(int keyCode, KeyEvent event) 
	{ 
        if(keyCode == KeyEvent.KEYCODE_BACK) enviarRespuesta(-1);
	} 

	public void enviarRespuesta(int resp){
		if(!send_response){
			send_response = true;
			response_listener.getSceneResponse(resp);
		}
	}
		
	
	@Override
	public void updateAnimations(){
		super.updateAnimations();
		
		// A positive velocity (downward fling) lowers origin_scroll and shows earlier rows; for
		// example, a speed of 20 decays to 18, then 16.2, and stops once it is below 1.
		origin_scroll -= velocity_scroll;
		
		if(origin_scroll > max_scroll) origin_scroll = max_scroll;
		if(origin_scroll < 0) origin_scroll = 0;
		
		velocity_scroll *= 0.9f;
		if(Math.abs(velocity_scroll) < 1) velocity_scroll = 0;
		
		board.y = 50-origin_scroll;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		
		// Fling speed in px/s is turned into pixels per frame; for example, 1000 px/s at scale 1
		// gives 50.
		velocity_scroll = 0.05f * velocityY / GameStates.scale;
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		
		// Dragging stops any fling; distanceY is positive when the finger moves up, which scrolls
		// toward later rows.
		velocity_scroll = 0;
		origin_scroll += distanceY / GameStates.scale;
		
		// check if out of bounds
		if(origin_scroll > max_scroll) origin_scroll = max_scroll;
		if(origin_scroll < 0) origin_scroll = 0;
		
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {		
		return false;
	}
	
}
