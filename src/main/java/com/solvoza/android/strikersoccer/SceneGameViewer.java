/*
 * Sets up, runs and draws a two-team soccer match scene. The constructor loads the pitch paints,
 * the goal and wall colliders, the sound ids, the event panel and the goal banner. startScene then
 * builds the teams, the referees and the object list that is depth-sorted each frame, and the
 * first touch in STATE_ORDERS calls startGame to switch to STATE_RUNNING. Each frame, updateInput
 * moves the camera toward the ball and posts the local control state to the Handler as an
 * "rcontrol#" string, updateState advances both teams while running, and updateCanvas draws the
 * scene and counts turns. Shared state lives in GameStates static fields: mState, ball, teams, the
 * canvas offset and local_control.
 */
package com.solvoza.android.strikersoccer;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Arrays;

/**
 * Scene that owns the match objects, the HUD and the pause menu. Team 1 is the side driven by the
 * local player's keys and touches.
 */
public class SceneGameViewer  extends Scene{
	
	///////////////// ESTADOS DE JUEGO //////////////////////
	public static final int GAME_START = 0;
	public static final int GAME_PLAYING = 1;
	public static final int GAME_END = 2;
	public static final int GAME_PAUSE = 3;
	
	public static final int GAME_FREEKICK = 4;
	public static final int GAME_THROWIN = 5;
	public static final int GAME_GOAL = 6;
	public static final int GAME_GOALKICK = 7;
	public static final int GAME_CORNER = 8;
	public static final int GAME_WAITING = 9;
	public static final int GAME_FAULT = 10;
	public static final int GAME_PENALTY = 11;
	public static final int GAME_HALFTIME = 12;
	public static final int GAME_OFFSIDE = 13;
	public static final int GAME_YELLOW = 14;
	public static final int GAME_RED = 15;
	public static final int GAME_DESEMPATE_PENALTIS = 22;
	public static final int GAME_END_END = 21;
	public static final int GAME_DOUBLE_YELLOW = 24;
	
	/**
	 * Static, so its value is shared by every instance. doDrawRunning reads it together with
	 * game_state_next to decide whether the goal banner is shown.
	 */
	public static int game_state = GAME_WAITING;			// ESTADO EN EL QUE SE ESTA JUGANDO
	public static int game_state_next = GAME_START;			// ESTADO EN EL QUE SE INICIARA EN EL TURNO GAME_WAITING
	
	public int game_state_last = GAME_START;				// ULTIMO ESTADO DE JUEGO
	/**
	 * startGame resets this to 0 each time a match begins.
	 */
	public int game_state_wait = 0;							// TURNOS CUANDO EN UN ESTADO GAME_WAITING
	
	/**
	 * Start point 499,689 is restored by startGame. The y value matches the row the referees are
	 * placed on in startScene.
	 */
	public float game_state_ball_x = 499;					// POSICION INICIAL DE LA BOLA AL INICIAR EL ESTADO
	public float game_state_ball_y = 689;

	public int game_state_next_team = 0;					// SI EL SIGUITE ESTADO ES UNA FALTA, ENCARGADO DE SACAR
	
	public float game_minutes = 5;							// NUMERO DE MINUTOS DEL PARTIDO
	public long turno = 0;									// TURNO AL QUE ESTAMOS
	/**
	 * One turn stands for 32 ms, so each match minute is 60000/32 = 1875 turns; with the default 5
	 * minutes this gives 9375 turns and a half time of ceil(4687.5) = 4688. The constructor
	 * recomputes both from maxtime.
	 */
	public float maxturns = (float)Math.ceil(game_minutes*60*1000/32);
	public float turn_half_time = (float)Math.ceil(maxturns/2);
	public int half = 1;
	
	/**
	 * Two orderings: comparator sorts the live objects every frame in doDrawRunning, and
	 * comparator_replay sorts them by y_replay in doDrawReplay.
	 */
	private GameObjectComparator comparator;
	private GameObjectComparatorReplay comparator_replay;
	
	
	/**
	 * Sound ids from the SoundPool. A value of 0 means the load never happened, and fireEvent and
	 * the constructor check for that before playing.
	 */
	int sound_pito = 0;
	int sound_crowd = 0;

	int sound_gol = 0;
	int sound_body = 0;
	
	/**
	 * Stream id of the looping crowd sound, kept so that stopScene, pauseScene and the pause-menu
	 * quit can stop it.
	 */
	int stream_crowd = 0;
	
	/**
	 * Stays null until startScene runs. updateState, the key handlers, drawing and recycle all
	 * dereference it, so startScene must come first.
	 */
	public Team[] teams = null;
	public BallGameObject ball = null;
	private StaticGameObject[] staticobjects;

	private Player[] players;
	private Keeper[] keepers;
	private Referee[] referees;
	
	/**
	 * Built once by getListaObjetos and then re-sorted in place every frame, so the positions of
	 * its entries change between frames.
	 */
	private StaticGameObject[] lista_objetos = null;
	
	private Bitmap sombracampo = null;
	
	int control_ai;			// CONTROL DE LA IA
	/**
	 * The control code passed to the constructor. It picks the loading screen (1, 2 or 5, 3) and
	 * is handed to team 1 in startScene.
	 */
	int control_user;		// CONTROL DEL USUARIO, TOUCH, KEYS, KEYS + BUTTONS...
	
	private AnimatedObject event_panel = null;
	private AnimatedObject event_icon = null;
	private Bitmap event_panel_bmp;
	private Bitmap event_panel_canvas_bmp;
	private Canvas  event_panel_canvas;
	private Bitmap[] event_icons;
	private String[] event_names;
	
	private ButtonObject button_resume = null;
	private ButtonObject button_quit = null;
	
	private AnimatedObject lineas_de_campo = null;
	private final Paint paint_overlay;
	
	public boolean draw_sombra = true;
	public boolean draw_cesped = true;
	public boolean draw_minimap = true;
	
	/**
	 * Frame index into the recorded replay. doDrawReplay also uses it to make the replay symbol
	 * blink.
	 */
	int repetition_index = 0;
	
	boolean desempate_penaltis = false;
	int numero_penaltis_restantes = 0;
	int equipo_penalti_chuta = 0;
	
	/**
	 * Receives message 55 carrying the control string each input update, and message 2 when the
	 * player quits from the pause menu.
	 */
	Handler mHandler;
	
	TeamPreferences team0;
	TeamPreferences team1;
	
	public int id_competition = 0;			// IDENTIFICAR LA COMPETICION
	
	private AnimatedObject goal_object = null;
	
	/**
	 * maxtime is the match length in minutes. Loading happens here while the loading screen is
	 * shown; the teams are created later in startScene.
	 */
	public SceneGameViewer(GameView gv, TeamPreferences t0, TeamPreferences t1, int maxtime, int control, Handler h) {
		super(gv);
		
		mHandler = h;
		
		team0 = t0;
		team1 = t1;
		
		control_user = control;		/// CONTROL DEL USUARIO
		
		game_minutes = maxtime;

		turno = 0;
		// No ceil is needed for whole minutes, because every minute gives exactly 1875 turns: for
		// example, 3 minutes gives 180000/32 = 5625.
		maxturns = game_minutes*60*1000/32; // Minutos * 60 Segundos * 1000 (milisegundos) / 32 (sampletime)
		turn_half_time = (float)Math.ceil(maxturns/2);

		// createLoadingScreen runs before the heavy bitmap and sound loading, so its screen is on
		// display while those load.
		GameStates.mState = GameStates.STATE_START;
		createLoadingScreen(control);
		
		MainGame.tracker.trackEvent("Game", "Start", control+" btclient", 0);
		
		paint_overlay = new Paint();
		// Black at alpha 150, painted over the whole frame while paused so the menu stands out.
		paint_overlay.setARGB(150, 0, 0, 0);
	
		sombracampo = getResourcesBitmap(R.drawable.sombracampo);
		
		//////////////////// CESPED SHADER /////////////////
		Bitmap background = getResourcesBitmap(R.drawable.cesped_tile);
		
		// The grass tile repeats in both directions and is shifted 38 px down through the local
		// matrix. setARGB comes after setShader so that, when low detail removes the shader, the
		// paint fills with plain green 25,157,15 instead.
		mShader1 = new BitmapShader(background, TileMode.REPEAT, TileMode.REPEAT);
		Matrix m = new Matrix();
		m.setTranslate(0, 38);
		mShader1.setLocalMatrix(m);
		mPaint = new Paint(); 
		mPaint.setShader(mShader1);
		mPaint.setARGB(255, 25, 157, 15);
		
		background = getResourcesBitmap(R.drawable.sombracampo_pix);
		
		// Tiled shadow paint with bitmap filtering. Each draw pass uses it to fill the strip left
		// of x = 40.
		mShader_sombra = new BitmapShader(background, TileMode.REPEAT, TileMode.REPEAT);
		mPaint_sombra = new Paint(Paint.FILTER_BITMAP_FLAG); 
		mPaint_sombra.setShader(mShader_sombra);
		
		//////// PINTURAS DEL RADAR //////////
		
		pRojo = new Paint();
		// Radar paints: red for team 0 and blue for team 1, both filled; white is a stroke used
		// for the ball dot; pTrans has alpha 0.
		pRojo.setARGB(255, 255, 0, 0);
		pRojo.setAntiAlias(true);
		pRojo.setStyle(Paint.Style.FILL);
		
		pAzul = new Paint();
		pAzul.setARGB(255, 0, 0, 255);
		pAzul.setAntiAlias(true);
		pAzul.setStyle(Paint.Style.FILL);
		
		pBlanco = new Paint();
		pBlanco.setARGB(255, 255, 255, 255);
		pBlanco.setAntiAlias(true);
		pBlanco.setStyle(Paint.Style.STROKE);
		
		pTrans = new Paint();
		pTrans.setARGB(0, 0, 0, 0);
		pTrans.setStyle(Paint.Style.FILL);
		
		jPaintDebug = new Paint();
		jPaintDebug.setARGB(255,255,0,0);
		jPaintDebug.setAlpha(128);
		
		/////////////////// CREACION DE LA BOLA /////////////////////
		
		Bitmap bmp = getResourcesBitmap(R.drawable.bola_new);
		Bitmap sh = getResourcesBitmap(R.drawable.bola_shadow);
		
		// The ball starts at 150,150. It is positioned later by the match logic, not here.
		ball = new BallGameObject(150, 150, bmp, sh);
		// These three ids are only stored on the goal and wall colliders below, so they stay
		// local.
		int sound_red = 0;
		int sound_vallas = 0;
		int sound_pal = 0;
												
		// Every load shares one try block. If any asset fails to open, the loads after it are
		// skipped and their ids stay 0, so those sounds never play.
		try {
			ball.sound_chut = SoundManager.soundpool.load(PlayerBitmap.currentActivity.getAssets().openFd("sounds/chut2.wav"), 0);
			ball.sound_bota = SoundManager.soundpool.load(PlayerBitmap.currentActivity.getAssets().openFd("sounds/grass2.wav"), 0);
			sound_red = SoundManager.soundpool.load(PlayerBitmap.currentActivity.getAssets().openFd("sounds/red2.wav"), 0);	
			sound_vallas = SoundManager.soundpool.load(PlayerBitmap.currentActivity.getAssets().openFd("sounds/vallas2.wav"), 0);	
			sound_pal = SoundManager.soundpool.load(PlayerBitmap.currentActivity.getAssets().openFd("sounds/pal2.wav"), 0);
			sound_body = SoundManager.soundpool.load(PlayerBitmap.currentActivity.getAssets().openFd("sounds/body2.wav"), 0);
			sound_pito = SoundManager.soundpool.load(PlayerBitmap.currentActivity.getAssets().openFd("sounds/pito.wav"), 0);
			sound_crowd = SoundManager.soundpool.load(PlayerBitmap.currentActivity.getAssets().openFd("sounds/crowd2.wav"), 0);
			sound_gol = SoundManager.soundpool.load(PlayerBitmap.currentActivity.getAssets().openFd("sounds/gol2.wav"), 0);
		} catch (Exception e) {
			
		}
		
		/////////////////// CREACION DE LOS OBJETOS ESTATICOS //////////////////////
		staticobjects = new StaticGameObject[32];
		// The four pieces with no bitmap and a height range of 1000000 act as walls. They fence off
		// x -100..1100 and y -100..1480, the same area the camera can show.
		staticobjects[0] = new StaticGameObject(0f,0f,null);
		// All 32 slots, 0 to 31, are filled below. getListaObjetos copies every slot and the draw
		// loops read .visible on each one, so a slot left empty would fail at draw time.
		staticobjects[0].setCillinder(new Cillinder(-100f,10*110,10*(-20),10*(-10),0f,1000000.0f,0f,0f,0f));
		staticobjects[0].sound_bota = sound_vallas;
		staticobjects[1] = new StaticGameObject(0f,0f,null);
		staticobjects[1].setCillinder(new Cillinder(-100f,10*110,10*(148),10*(158),0f,1000000.0f,0f,0f,0f));
		staticobjects[1].sound_bota = sound_vallas;
		staticobjects[2] = new StaticGameObject(0f,0f,null);
		staticobjects[2].setCillinder(new Cillinder(10*(-20),10*(-10),10*(-10),10*(158),0f,1000000.0f,0f,0f,0f));
		staticobjects[2].sound_bota = sound_vallas;
		staticobjects[3] = new StaticGameObject(0f,0f,null);
		staticobjects[3].setCillinder(new Cillinder(10*110,10*120,10*(-10),10*(158),0f,1000000.0f,0f,0f,0f));
		staticobjects[3].sound_bota = sound_vallas;
		
		bmp = getResourcesBitmap(R.drawable.lineas_area_b);
		// Field line bitmaps at zindex 0, placed in field pixels over an area about 1000 wide and
		// 1380 high. They have no collider, so the ball passes over them.
		staticobjects[20] = new StaticGameObject(249,1154,bmp);
		staticobjects[20].setZindex(0f);
		
		bmp = getResourcesBitmap(R.drawable.lineas_area_t);
		staticobjects[21] = new StaticGameObject(249,3,bmp);
		staticobjects[21].setZindex(0f);
		
		bmp = getResourcesBitmap(R.drawable.lineas_banda_l);
		staticobjects[22] = new StaticGameObject(0,0,bmp);
		staticobjects[22].setZindex(0f);
		
		bmp = getResourcesBitmap(R.drawable.lineas_banda_r);
		staticobjects[23] = new StaticGameObject(995,0,bmp);
		staticobjects[23].setZindex(0f);
		
		bmp = getResourcesBitmap(R.drawable.lineas_centro);
		staticobjects[24] = new StaticGameObject(5,687,bmp);
		staticobjects[24].setZindex(0f);
		
		bmp = getResourcesBitmap(R.drawable.lineas_circul);
		staticobjects[25] = new StaticGameObject(358,548,bmp);
		staticobjects[25].setZindex(0f);
		
		bmp = getResourcesBitmap(R.drawable.lineas_corner_bl);
		staticobjects[26] = new StaticGameObject(5,1336,bmp);
		staticobjects[26].setZindex(0f);
		
		bmp = getResourcesBitmap(R.drawable.lineas_corner_br);
		staticobjects[27] = new StaticGameObject(957,1336,bmp);
		staticobjects[27].setZindex(0f);
		
		bmp = getResourcesBitmap(R.drawable.lineas_corner_tl);
		staticobjects[28] = new StaticGameObject(5,3,bmp);
		staticobjects[28].setZindex(0f);
		
		bmp = getResourcesBitmap(R.drawable.lineas_corner_tr);
		staticobjects[29] = new StaticGameObject(957,3,bmp);
		staticobjects[29].setZindex(0f);
		
		bmp = getResourcesBitmap(R.drawable.lineas_fondo_b);
		staticobjects[30] = new StaticGameObject(5,1377,bmp);
		staticobjects[30].setZindex(0f);
		
		bmp = getResourcesBitmap(R.drawable.lineas_fondo_t);
		staticobjects[31] = new StaticGameObject(5,0,bmp);
		staticobjects[31].setZindex(0f);
				
		bmp = getResourcesBitmap(R.drawable.porteria_1);
		// Top goal. The net pieces (4, 6, 7, 8) use softness 0.1 and the net sound; the lower
		// frame pieces (10, 11, 12) use 0.7 and the post sound.
		staticobjects[4] = new StaticGameObject(410,-58,bmp);
		staticobjects[4].setZindex(-55f);
		staticobjects[4].setCillinder(new Cillinder(421f, 577f, -23f, -20f, 0f, 44f, 0f, 0f, 0f));	// SUELO 1
		staticobjects[4].setSoftness(0.1f);
		staticobjects[4].sound_bota = sound_red;
		
		bmp = getResourcesBitmap(R.drawable.porteria_1b);
		staticobjects[5] = new StaticGameObject(410,-58,bmp);
		staticobjects[5].setZindex(0);
		
		staticobjects[6] = new StaticGameObject(0f,0f,null);
		staticobjects[6].setCillinder(new Cillinder(420f, 422f, -23f, 6f, 0f, 44f, 0f, 0f, 0f));	// POSTE IZQUIERDA ARRIBA
		staticobjects[6].setSoftness(0.1f);
		staticobjects[6].sound_bota = sound_red;
		
		staticobjects[7] = new StaticGameObject(0f,0f,null);
		staticobjects[7].setCillinder(new Cillinder(576f, 578f, -23f, 6f, 0f, 44f, 0f, 0f, 0f));	// POSTE DERECHA ARRIBA
		staticobjects[7].setSoftness(0.1f);
		staticobjects[7].sound_bota = sound_red;
		
		staticobjects[8] = new StaticGameObject(0f,0f,null);
		staticobjects[8].setCillinder(new Cillinder(420f, 578f, -23f, 6f, 41f, 44f, 0f, 0f, 0f));	// LARGERO
		staticobjects[8].setSoftness(0.1f);
		staticobjects[8].sound_bota = sound_red;
		
		staticobjects[10] = new StaticGameObject(0f,0f,null);
		staticobjects[10].setCillinder(new Cillinder(419f, 423f, 3f, 7f, 0f, 44f, 0f, 0f, 0f));	// POSTE IZQUIERDA PARTE BAJA
		staticobjects[10].setSoftness(0.7f);
		staticobjects[10].sound_bota = sound_pal;
		staticobjects[11] = new StaticGameObject(0f,0f,null);
		staticobjects[11].setCillinder(new Cillinder(575f, 579f, 3f, 7f, 0f, 44f, 0f, 0f, 0f));	// POSTE DERECHA PARTE BAJA
		staticobjects[11].setSoftness(0.7f);
		staticobjects[11].sound_bota = sound_pal;
		
		staticobjects[12] = new StaticGameObject(0f,0f,null);
		staticobjects[12].setCillinder(new Cillinder(419f, 579f, 3f, 7f, 40f, 44f, 0f, 0f, 0f));	// DARGO PARTE BAJA
		staticobjects[12].setSoftness(0.7f);
		staticobjects[12].sound_bota = sound_pal;
		
		
		bmp = getResourcesBitmap(R.drawable.porteria_2);
		// Bottom goal, mirroring the top one around y 1377 to 1403. Its lower crossbar goes in
		// slot 9 because the other slots from 4 to 19 are already taken.
		staticobjects[13] = new StaticGameObject(419,1290,bmp);
		staticobjects[13].setZindex(-55f);
		staticobjects[13].setCillinder(new Cillinder(422f, 577f, 1401f, 1403f, 0f, 44f, 0f, 0f, 0f));	// SUELO 1
		staticobjects[13].setSoftness(0.1f);
		staticobjects[13].sound_bota = sound_red;
		
		bmp = getResourcesBitmap(R.drawable.porteria_2b);
		staticobjects[14] = new StaticGameObject(419,1290,bmp);
		staticobjects[14].setZindex(1404);
		
		staticobjects[15] = new StaticGameObject(0f,0f,null);
		staticobjects[15].setCillinder(new Cillinder(423f, 425f, 1377f, 1401f, 0f, 44f, 0f, 0f, 0f));	// POSTE IZQUIERDA ARRIBA
		staticobjects[15].setSoftness(0.1f);
		staticobjects[15].sound_bota = sound_red;
		
		staticobjects[16] = new StaticGameObject(0f,0f,null);
		staticobjects[16].setCillinder(new Cillinder(574f, 576f, 1377f, 1401f, 0f, 44f, 0f, 0f, 0f));	// POSTE DERECHA ARRIBA
		staticobjects[16].setSoftness(0.1f);
		staticobjects[16].sound_bota = sound_red;
		
		staticobjects[17] = new StaticGameObject(0f,0f,null);
		staticobjects[17].setCillinder(new Cillinder(423f, 576f, 1377f, 1401f, 41f, 44f, 0f, 0f, 0f));	// LARGERO
		staticobjects[17].setSoftness(0.1f);
		staticobjects[17].sound_bota = sound_red;
		
		staticobjects[18] = new StaticGameObject(0f,0f,null);
		staticobjects[18].setCillinder(new Cillinder(422f, 426f, 1377f, 1381f, 0f, 44f, 0f, 0f, 0f));	// POSTE IZQUIERDA PARTE BAJA ~
		staticobjects[18].setSoftness(0.7f);
		staticobjects[18].sound_bota = sound_pal;
		
		staticobjects[19] = new StaticGameObject(0f,0f,null);
		staticobjects[19].setCillinder(new Cillinder(573f, 577f, 1377f, 1381f, 0f, 44f, 0f, 0f, 0f));	// POSTE DERECHA PARTE BAJA
		staticobjects[19].setSoftness(0.7f);
		staticobjects[19].sound_bota = sound_pal;
		
		staticobjects[9] = new StaticGameObject(0f,0f,null);
		staticobjects[9].setCillinder(new Cillinder(422f, 577f, 1376f, 1380f, 40f, 44f, 0f, 0f, 0f));	// DARGO PARTE BAJA
		staticobjects[9].setSoftness(0.7f);
		staticobjects[9].sound_bota = sound_pal;
		
		
		////////////////////// CREACION DE LA MINIMAP ////////////////////////
		
		bmp = getResourcesBitmap(R.drawable.lineas_de_campo);
		
		// Minimap placed 10 px from the bottom-right corner. Field coordinates divided by 10 map
		// onto it: for example, the ball at 499,689 is drawn at +49.9,+68.9 inside the 100 by 138
		// map.
		lineas_de_campo = new AnimatedObject(GameStates.width-10-100, GameStates.height-10-138-1, bmp);
		
		////////////////////// CREACION DEL EVENT PANEL ///////////////////////
		
		event_panel_bmp = getResourcesBitmap(R.drawable.eventbg);
		
		// Mutable bitmap the size of the panel background. fireEvent redraws the background and
		// the event name into it each time.
		event_panel_canvas_bmp = Bitmap.createBitmap(event_panel_bmp.getWidth(), event_panel_bmp.getHeight(), Bitmap.Config.ARGB_8888);
		event_panel_canvas_bmp.setDensity(event_panel_bmp.getDensity());
		event_panel_canvas  = new Canvas(event_panel_canvas_bmp);
		
		// Starts fully off the left edge, at x = -width - 10, and 10 px above the bottom.
		// fireEvent slides it in to x 0.
		event_panel = new AnimatedObject(-event_panel_canvas_bmp.getWidth()-10, GameStates.height-10-event_panel_canvas_bmp.getHeight(), event_panel_canvas_bmp);
		
		// ICONOS DE LOS EVENTOS
		event_icons = new Bitmap[16];
		
		// Slots left null (PLAYING, WAITING, and PAUSE, which is never set) make fireEvent keep
		// the previous icon instead of animating one in.
		event_icons[GAME_START] 	= getResourcesBitmap(R.drawable.event_fault);
		event_icons[GAME_PLAYING] 	= null;
		event_icons[GAME_END] 		= getResourcesBitmap(R.drawable.event_fault);
		
		event_icons[GAME_FREEKICK] 	= getResourcesBitmap(R.drawable.event_fault);
		event_icons[GAME_THROWIN] 	= getResourcesBitmap(R.drawable.event_throwin);
		event_icons[GAME_GOAL] 		= getResourcesBitmap(R.drawable.event_goal);
		event_icons[GAME_GOALKICK] 	= getResourcesBitmap(R.drawable.event_goalkick);
		event_icons[GAME_CORNER] 	= getResourcesBitmap(R.drawable.event_corner);
		event_icons[GAME_WAITING] 	= null;
		event_icons[GAME_FAULT] 	= getResourcesBitmap(R.drawable.event_fault);
		event_icons[GAME_PENALTY] 	= getResourcesBitmap(R.drawable.event_penalty);
		event_icons[GAME_HALFTIME] 	= getResourcesBitmap(R.drawable.event_fault);
		event_icons[GAME_OFFSIDE] 	= getResourcesBitmap(R.drawable.event_offside);
		event_icons[GAME_YELLOW] 	= getResourcesBitmap(R.drawable.event_yellow);
		event_icons[GAME_RED] 		= getResourcesBitmap(R.drawable.event_red);
		
		// NOMBRES DE LOS EVENTOS
		event_names = new String[16];
		
		event_names[GAME_START] 	= PlayerBitmap.currentActivity.getString(R.string.game_start);
		event_names[GAME_PLAYING] 	= "";
		event_names[GAME_END] 		= PlayerBitmap.currentActivity.getString(R.string.game_end);
		
		event_names[GAME_FREEKICK] 	= PlayerBitmap.currentActivity.getString(R.string.game_freekick);
		event_names[GAME_THROWIN] 	= PlayerBitmap.currentActivity.getString(R.string.game_throwin);
		event_names[GAME_GOAL] 		= PlayerBitmap.currentActivity.getString(R.string.game_goal);
		event_names[GAME_GOALKICK] 	= PlayerBitmap.currentActivity.getString(R.string.game_goalkick);
		event_names[GAME_CORNER] 	= PlayerBitmap.currentActivity.getString(R.string.game_corner);
		event_names[GAME_WAITING] 	= PlayerBitmap.currentActivity.getString(R.string.game_waiting);
		event_names[GAME_FAULT] 	= PlayerBitmap.currentActivity.getString(R.string.game_fault);
		event_names[GAME_PENALTY] 	= PlayerBitmap.currentActivity.getString(R.string.game_penalty);
		event_names[GAME_HALFTIME] 	= PlayerBitmap.currentActivity.getString(R.string.game_halftime);
		event_names[GAME_OFFSIDE] 	= PlayerBitmap.currentActivity.getString(R.string.game_offside);
		event_names[GAME_YELLOW] 	= PlayerBitmap.currentActivity.getString(R.string.game_yellow);
		event_names[GAME_RED] 		= PlayerBitmap.currentActivity.getString(R.string.game_red);
		
		
		// The icon starts off screen with the panel, 10 px right of it and 20 px above it.
		event_icon = new AnimatedObject(event_panel.x + 10, event_panel.y - 20, event_icons[GAME_START]);
		
		
		///////// CREACION DE LAS GOAL LETTERS ///////////
		
		bmp = getNewBitmap(GameStates.width, GameStates.height/2, bmp.getDensity());
		// Goal banner: a bitmap as wide as the screen and half as high, using the density of the
		// last loaded bitmap, with the text at 60% of its height.
		Canvas c2 = new Canvas(bmp);
		
		// textPaint is shared drawing state, so the typeface is set back to BOLD after the banner
		// text is drawn.
		textPaint.setTextAlign(Align.CENTER);
		textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
		drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.goal), bmp.getWidth()/2, (int)(bmp.getHeight()*0.6f), c2, 80, Align.CENTER);
		textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		
		// Placed at a quarter of the screen height, so a half-height banner sits across the middle
		// of the screen.
		goal_object = new AnimatedObject(0, GameStates.height/4, bmp);
		
		//////////////// TREMPEZAR LOS SONIDOS ////////////
		
		if(sound_crowd > 0){
			// Started only if the crowd sound loaded. The returned stream id is kept so it can be
			// stopped later.
			stream_crowd = SoundManager.playSound(sound_crowd, 0.4f, 0.4f, 1, -1, 1);
		}
		
		//////////////// OPCIONES GRAFICAS /////////////////
		
		if(MainGame.settings.getInt("GraphicDetail", 2)==1){
			draw_sombra = false;
			draw_cesped = false;
			draw_minimap = false;
			this.mPaint.setShader(null);
			
			staticobjects[4].visible = false;
			staticobjects[13].visible = false;
			
		}
		else{
			draw_sombra = true;
			draw_cesped = true;
			draw_minimap = true;
		}
		
		Log.e("STRIKER","finito1");
		
	}
	/**
	 * Only control codes 1, 2, 3 and 5 have a loading screen. For any other code nothing is drawn
	 * and gameview.loading stays unset.
	 */
	private void createLoadingScreen(int control) {
		/////////////////// CREAR PANTALLA LOADING /////////////
		
		Bitmap bmp = null;
		if(control == 1){
			bmp = getResourcesBitmap(R.drawable.loading_screen);
		}
		else if(control == 2 || control == 5){
			bmp = getResourcesBitmap(R.drawable.loading_screen2);
		}
		else if(control == 3){
			bmp = getResourcesBitmap(R.drawable.loading_screen3);
		}
		
		if(bmp != null){
			// The resource bitmap is copied into a new ARGB bitmap so that text can be drawn on
			// it, and startScene later draws on it again.
			gameview.loading_screen = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
			gameview.loading_screen.setDensity(bmp.getDensity());
			
			Canvas c2 = new Canvas(gameview.loading_screen);
			c2.drawBitmap(bmp, 0, 0, paint_sprites);
			
			c2.setDrawFilter(df_nice);
			
			textPaint.setTextAlign(Align.LEFT);
			
			
			drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.loading), 5, 28, c2, 24,  Align.LEFT);
			
			if(control == 1){
				drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.direction_control), 192, 250, c2, 18, Align.RIGHT);
				drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.kick), 365, 74, c2, 18);
				drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.jump), 365, 94, c2, 18);
				drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.tackle), 365, 114, c2, 18);
				drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.ball_spin), 365, 134, c2, 18);
			}
			else if(control == 2 || control == 5){
				
				// Code 5 shares code 2's image and action texts but leaves out the
				// direction-control lines.
				if(control == 2){
					drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.direction_control), 128, 105, c2, 18, Align.LEFT);
					
					textPaint.setTypeface(Typeface.DEFAULT);
					drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.use_the_direction_control), 128, 128, c2, 18, Align.LEFT);
					drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.to_move_your_player), 128, 148, c2, 18, Align.LEFT);
					textPaint.setTypeface(Typeface.DEFAULT_BOLD);
				}
				
				drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.action), GameStates.width-20, 120, c2, 18, Align.RIGHT);
				
				textPaint.setTypeface(Typeface.DEFAULT);
				drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.press_the_right_side), GameStates.width-20, 143, c2, 18, Align.RIGHT);
				drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.of_the_screen_to_pass), GameStates.width-20, 163, c2, 18, Align.RIGHT);
				
				drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.jump_shoot_or_tackle), GameStates.width-20, 183, c2, 18, Align.RIGHT);
				textPaint.setTypeface(Typeface.DEFAULT_BOLD);
				
				textPaint.setTypeface(Typeface.DEFAULT);
				drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.use_a_short_press), 70, 223, c2, 18, Align.LEFT);
				drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.do_a_long_press), 70, 243, c2, 18, Align.LEFT);
				textPaint.setTypeface(Typeface.DEFAULT_BOLD);
				
			}
			else if(control == 3){
				drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.direction_control), 162, 124, c2, 18, Align.RIGHT);
				drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.pass)+"/"+PlayerBitmap.currentActivity.getString(R.string.jump), 135, 263, c2, 18, Align.RIGHT);
				drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.kick)+"/"+PlayerBitmap.currentActivity.getString(R.string.tackle), 130, 284, c2, 18, Align.RIGHT);
			}
			
			// Sets the shared text alignment and size back so later text starts from a known
			// state.
			textPaint.setTextAlign(Align.LEFT);
			textPaint.setTextSize(24);
			
			c2.setDrawFilter(df_fast);
			
			// Flagging loading and redrawing now puts the screen up straight away, before the rest
			// of the constructor's loading.
			gameview.loading = true;
			gameview.updateCanvas();
			Log.e("STRIKER","finito2");
		}
	}
	
	/* DISPARAR EVENTO */
	/* Se muestra un mensaje con un icono sobre el panel de información */
	
	public void fireEvent(int event, int id){
		
		// EJECUTAR SONIDO
		if(sound_pito != 0){
			// Plays the whistle if it loaded, rebuilds the panel with the event's name, and slides
			// the panel and matching icon in. Each fireEvent call restarts these animations from
			// the current turno.
			SoundManager.playSound(sound_pito, 1, 1, 1, 0, 1);
		}
		
		// ACTIVAR PANEL
		event_panel_canvas_bmp.eraseColor(0);
		
		// The bitmap is cleared to transparent first so the previous event's text does not show
		// through. Fast filtering is used for the background blit and nice filtering for the text.
		event_panel_canvas.setDrawFilter(df_fast);
		
		// CANVAS Y PANEL
		event_panel_canvas.drawPaint(pTrans);
		event_panel_canvas.drawBitmap(event_panel_bmp, 0, 0, paint_sprites);
		
		event_panel_canvas.setDrawFilter(df_nice);
		
		// The name is right-aligned at x 200 on the panel, with baseline 22 and size 20.
		drawTextShadow(event_names[event], 200, 22, event_panel_canvas, 20,  Align.RIGHT);
		
		// ENTRAR EN EL PANEL DE INFORMACIÓN
		event_panel.animate(0, event_panel.y, 10, turno);
		
		// ACTIVAR Y ENTRAR EL ICONO CORRESPONDIENTE
		if(event_icons[event] != null){
			// The icon slides to x 210, 20 px above the panel, over 10 steps starting at turno.
			// Events without an icon leave the icon as it was.
			event_icon.bmp = event_icons[event];
			event_icon.animate(210, event_panel.y - 20, 10, turno);
		}
		
	}
	/**
	 * Built lazily on the first call and cached after that. It needs players, keepers and referees
	 * to be set, which startScene does before calling this. Its length is players + static +
	 * keepers + referees + 1 for the ball, so 20 + 32 + 2 + 3 + 1 = 58 entries.
	 */
	public StaticGameObject[] getListaObjetos(){
		if(lista_objetos == null){
			lista_objetos = new StaticGameObject[players.length+staticobjects.length+keepers.length+referees.length+1]; // 1 por la bola
			
			int k = 0;
			for(Player p : players){
				lista_objetos[k] = p;
				k++;
			}
			
			for(StaticGameObject obj : staticobjects){
				lista_objetos[k] = obj;
				k++;
			}
			
			for(Keeper p : keepers){
				lista_objetos[k] = p;
				k++;
			}

			lista_objetos[k] = ball;
			k++;
			
			for(Referee r : referees){
				lista_objetos[k] = r;
				k++;
			}
			
			return lista_objetos;
		}
		else{
			return lista_objetos;
		}
	}
	/**
	 * Runs after the constructor has finished loading. It creates the objects that depend on the
	 * team preferences, then waits for a touch.
	 */
	@Override
	public void startScene() {

		Log.e("STRIKER","finito3");
		

		//////////////////// CREACION DE LOS BOTONES /////////////////////
		
		button_resume = new ButtonObject((GameStates.width/2)-117, 140, PlayerBitmap.currentActivity.getString(R.string.resume_game), this, 0);
		button_quit = new ButtonObject((GameStates.width/2)-117, 200, PlayerBitmap.currentActivity.getString(R.string.quit_game), this, 0);
		
		/////////////////// CREACION DE LOS EQUIPOS /////////////////////
		
		teams = new Team[2];
		
		// Team 0 gets control_ai and team 1 gets the user's control, so the key and touch handlers
		// talk only to teams[1]. The marcador values 16 and 38 are the text baselines of the two
		// score rows.
		teams[0] = new Team(team0.name, 0, team0, sound_body, control_ai, this);
		teams[0].color_radar = pRojo;
		teams[0].position_marcador = 16;
		teams[1] = new Team(team1.name, 1, team1, sound_body, control_user, this);
		teams[1].color_radar = pAzul;
		teams[1].position_marcador = 38;
		
		players = new Player[20];
		keepers = new Keeper[2];
		referees = new Referee[3];
		
		// The two assistants start just outside the touchlines (x -20 and 1019) and the referee
		// starts at x 399, all on row 689.
		referees[0] = new Referee(-20,689,Referee.ROL_ASSISTANT_WEST,3,2,this);
		referees[1] = new Referee(1019,689,Referee.ROL_ASSISTANT_EAST,2,3,this);
		referees[2] = new Referee(399,689,Referee.ROL_REFEREE,1,4,this);
		
		// Both teams together must supply exactly 20 main players, because every slot of players
		// is later read during drawing and sorting.
		int i=0;
		for(int t=0;t<2;t++){
			for(Player p:teams[t].main_players){
				players[i] = p;
				i++;
			}
			
			keepers[t] = teams[t].keeper;
		}			
		
		/////////// CREACION DEL COMPARADOR DE OBJETOS /////////////
		
		comparator = new GameObjectComparator();
		comparator_replay = new GameObjectComparatorReplay();
		
		//////////// COJER LISTADO DE OBJETOS //////////////////////
		
		lista_objetos = getListaObjetos();
		
		
		////////////// ALGUNAS VARIABLES DEL GAME STATES ////////////
		
		GameStates.ball = ball;
		GameStates.teams = teams;
		
		////////////// CREAR BOTON DE START /////////////////////
		
		if(gameview.loading_screen != null){
			
			Canvas c2 = new Canvas(gameview.loading_screen);
			c2.setDrawFilter(df_nice);
			textPaint.setTextAlign(Align.CENTER);
			drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.touch_to_start), c2.getWidth()/2, c2.getHeight()*7/8, c2, 24);
			gameview.updateCanvas();
		}
		
		
		GameStates.mState = GameStates.STATE_ORDERS;
		Log.e("STRIKER","finito4");
		super.startScene();
	}
	
	/**
	 * Resets the clock and the state machine to wait before kick-off, and recycles and drops the
	 * loading bitmap so it is no longer drawn. STATE_RUNNING then lets updateState and the turn
	 * counter advance.
	 */
	public void startGame(){
		Log.e("STRIKER","finito5");
		turno = 0;
		game_state = GAME_WAITING;
		game_state_next = GAME_START;
		game_state_wait = 0;
		game_state_ball_x = 499;
		game_state_ball_y = 689;
		
		gameview.loading = false;
		if(gameview.loading_screen != null){
			gameview.loading_screen.recycle();
		}
		gameview.loading_screen = null;
		
		GameStates.mState = GameStates.STATE_RUNNING;
		
	}

	
	@Override
	public void updateState() {
		// Teams update only while running, team 0 before team 1, so pause and the start screen
		// freeze play.
		if(GameStates.mState == GameStates.STATE_RUNNING){
			teams[0].updateState(ball);
			teams[1].updateState(ball);
		}
	}

	@Override
	public void onKeyDown(int keyCode, KeyEvent msg) {
		// Every key goes to the local team's control, in all states.
		teams[1].control.onKeyDown(keyCode, msg);
	}

	@Override
	public void onKeyUp(int keyCode, KeyEvent msg) {	
		teams[1].control.onKeyUp(keyCode, msg);
		// Menu or back toggles the pause, except on the start screen. Entering pause resets both
		// buttons to status 0 before the menu shows.
		if(GameStates.mState != GameStates.STATE_ORDERS){
			if(keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK){
				if(GameStates.mState == GameStates.STATE_PAUSE){
					GameStates.mState = GameStates.STATE_RUNNING;
				}
				else{
					button_quit.setStatus(0);
					button_resume.setStatus(0);
					GameStates.mState = GameStates.STATE_PAUSE;
				}
			}
		}
		
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		// The pause menu's quit ends the match with -1, as in SceneGame.
		if(GameStates.mState == GameStates.STATE_PAUSE && event.getAction() == MotionEvent.ACTION_UP
				&& button_quit.touched(event.getX()/GameStates.scale, event.getY()/GameStates.scale)){
			// The state is set back to running and the crowd stream stopped before the handler and
			// listener are told the match is over.
			GameStates.mState = GameStates.STATE_RUNNING;
			SoundManager.stopSound(stream_crowd);
			mHandler.sendMessage(mHandler.obtainMessage(2));
			response_listener.getSceneResponse(-1);
			return;
		}
		// Every other touch feeds local_control, which then updates the player team 1 controls.
		GameStates.local_control.onTouchEvent(event);
		GameStates.local_control.update(teams[1].player_controlado, 1, 1);
		
		// On the start screen, the touch is passed to the controls first and then startGame begins
		// the match.
		if(GameStates.mState == GameStates.STATE_ORDERS){
			Log.e("STRIKER","finito7 touch "+GameStates.mState);
			startGame();
		}
	}
	
	@Override
	public void updateInput(){
		// The camera follows the live ball every input step.
		setCanvasOffset(ball.x, ball.y);
		// ENVIAR PETICION DE CONTROL
		Message msg = mHandler.obtainMessage(55);
		
		// Format is "rcontrol#" followed by seven fields, each ending in ';': the shot flag as 1
		// or 0, force, dirx, diry, the direction flag as 1 or 0, then the two shot coordinates.
		msg.obj = "rcontrol#"+
			(GameStates.local_control.control_s?1:0)+";"+				// control_s
			GameStates.local_control.control_s_force+";"+			// force
			GameStates.local_control.control_dirx+";"+			// dirx
			GameStates.local_control.control_diry+";"+			// diry
			(GameStates.local_control.control_dir?1:0)+";"+			// dir
			GameStates.local_control.control_s_x+";"+			// dirx2
			GameStates.local_control.control_s_y+";";			// diry2
	
		mHandler.sendMessage(msg);
		// The shot is cleared right after sending, so one press is reported in a single message
		// and not repeated each step.
		if(GameStates.local_control.control_s){
			GameStates.local_control.control_s = false;
			GameStates.local_control.control_s_x = 0;
			GameStates.local_control.control_s_y = 0;
		}
		
	}
	
	@Override
	public void updateAnimations() {
		
	}

	@Override
	public void updateSound() {
		
	}

	@Override
	public void updateCanvas(Canvas canvas) {
		// The frame is drawn in every state, but turno only advances while running, which stops
		// the clock during pause and on the start screen.
		doDrawRunning(canvas);
		if(GameStates.mState == GameStates.STATE_RUNNING){
			turno++;
		}
	}
	
	/**
	 * Replay drawing. Each visible object computes its y_replay for repetition_index; the list is
	 * sorted by that value, and the camera is centred on the ball's recorded position at the same
	 * index.
	 */
	private void doDrawReplay(Canvas canvas){
		
		for(int i=0;i<lista_objetos.length;i++){
			if(lista_objetos[i].visible){
				if(lista_objetos[i] instanceof Player){
					((Player)lista_objetos[i]).calcularYReplay(repetition_index);
				}
				else if(lista_objetos[i] instanceof Referee){
					((Referee)lista_objetos[i]).calcularYReplay(repetition_index);
				}
				else if(lista_objetos[i] instanceof BallGameObject){
					((BallGameObject)lista_objetos[i]).calcularYReplay(repetition_index);
				}
				else{
					// Objects with no recording use their current y as their replay depth.
					lista_objetos[i].y_replay = (int)lista_objetos[i].y;
				}
			}
		}
		/////////// ORDENAR OBJETOS //////////////////////
		Arrays.sort(lista_objetos, comparator_replay);
		// The ball's recording maps repetition_index to the slot that holds its x and y.
		int ind = ball.repetition.getIndex(repetition_index);
		int xb = ball.repetition.x[ind];
		int yb = ball.repetition.y[ind];
		
		setCanvasOffset(xb,yb);
		
		canvas.setDrawFilter(df_fast);
		
		canvas.translate(GameStates.canvas_offset_x, GameStates.canvas_offset_y);
		canvas.drawPaint(mPaint);
		
		for(int i=0;i<lista_objetos.length;i++){
			if(lista_objetos[i].visible){
				if(lista_objetos[i] instanceof Player){
					((Player)lista_objetos[i]).drawReplay(canvas, paint_sprites, repetition_index);
				}
				else if(lista_objetos[i] instanceof Referee){
					((Referee)lista_objetos[i]).drawReplay(canvas, paint_sprites, repetition_index);
				}
				else if(lista_objetos[i] instanceof BallGameObject){
					((BallGameObject)lista_objetos[i]).drawReplay(canvas, paint_sprites, repetition_index);
				}
				else{
					lista_objetos[i].drawObject(canvas, paint_sprites);
				}
			}
		}
		
		
		
		if(draw_sombra){
			canvas.drawBitmap(sombracampo,40, -100, paint_sprites);
			canvas.drawRect(-100-GameStates.height/2, -100, 40, 1480, mPaint_sombra);
		}
		
		canvas.translate(-GameStates.canvas_offset_x, -GameStates.canvas_offset_y);
		
		// The replay symbol blinks in blocks of five frames: indexes 0 to 4 show it and 5 to 9
		// hide it.
		if(repetition_index/5%2 == 0){
			drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.replay_symbol), 5, 16, canvas, 16, Align.LEFT);
		}
		
	}
	
	/**
	 * Draws the live match. Sorting every frame keeps the drawing order right as objects move.
	 */
	private void doDrawRunning(Canvas canvas){
		/////////// ORDENAR OBJETOS //////////////////////
		Arrays.sort(lista_objetos, comparator);

		canvas.setDrawFilter(df_fast);
		
		////////////////// DIBUJAR BACKGROUND ///////////////////////
		canvas.translate(GameStates.canvas_offset_x, GameStates.canvas_offset_y);
		canvas.drawPaint(mPaint);
		
		////////////////// DIBUJAR ELEMENTOS ///////////////////////
		
		for(int i=0;i<lista_objetos.length;i++){
			if(lista_objetos[i].visible){
				lista_objetos[i].drawObject(canvas, paint_sprites);
			}
		}
		// The shadow bitmap starts at x 40, and the tiled rectangle fills from x -100 - height/2
		// up to 40, down the whole y range -100 to 1480.
		if(draw_sombra){
			canvas.drawBitmap(sombracampo, 40, -100, paint_sprites);
			canvas.drawRect(-100-GameStates.height/2, -100, 40, 1480, mPaint_sombra);
		}
		
		//////////////////// LEYENDA Y MARCADORES ///////////////////////
		
		canvas.translate(-GameStates.canvas_offset_x, -GameStates.canvas_offset_y);
		
		/////////////////// ANIMAR EVENT ICON Y EVENT PANEL ////////////////////
		
		event_panel.drawObject(canvas, paint_sprites);
		event_icon.drawObject(canvas, paint_sprites);
		
		//////////////////// MOSTRAR GOAL SI HAY //////////////////

		if(game_state == GAME_WAITING && (game_state_next == GAME_GOAL || game_state_next == GAME_END)){
			goal_object.drawObject(canvas, paint_sprites);
		}
		
		/////////////////// MINIMAP ///////////////////////
		
		canvas.setDrawFilter(df_nice);
		
		if(draw_minimap){
			lineas_de_campo.drawObject(canvas, paint_sprites);
		}
		/////////////// NOMBRE DE LOS EQUIPOS Y MARCADOR ///////////////////
		
		
		for(int t=0;t<2;t++){
			Team team = teams[t];
			
			// Each team's control draws its own overlay.
			team.control.doDraw(canvas);
			
			drawTextShadow(team.name, 5, team.position_marcador, canvas, 16, Align.LEFT);
			drawTextShadow(""+team.goals, 160, team.position_marcador, canvas, 16, Align.RIGHT);
		
			if(draw_minimap){
				for(Player p : team.main_players){
					// Player dots use the same division by 10 as the minimap.
					canvas.drawCircle(GameStates.width-10-100+p.x/10f, GameStates.height-10-138+p.y/10f, 2, team.color_radar);
				}
				canvas.drawCircle(GameStates.width-10-100+team.keeper.x/10, GameStates.height-10-138+team.keeper.y/10, 2, team.color_radar);
				// A line in the team's colour across the 100 px minimap width, at the team's
				// last_def_y.
				canvas.drawLine(GameStates.width-10-100+0, GameStates.height-10-138+team.last_def_y/10f, GameStates.width-10-100+100, GameStates.height-10-138+team.last_def_y/10f, team.color_radar);
			}
			
		}

		
		if(draw_minimap){
			////////////////// DIBUJAR BALON EN MINIMAPA //////////
			canvas.drawCircle(GameStates.width-10-100+ball.x/10, GameStates.height-10-138+ball.y/10, 2, pBlanco);
		}
		
		////////////////// CALCULAR FECHA ///////////////////
		
		float partido_pasado = (turno / maxturns)*90.0f;
		int minutes = (int)Math.floor(partido_pasado);
		int seconds = (int)Math.floor((partido_pasado-minutes)*60.0f);
		String tiempo = "";
		tiempo += ((minutes<10)?"0":"")+minutes+":";
		tiempo += ((seconds<10)?"0":"")+seconds;
		
		drawTextShadow(tiempo, GameStates.width-5, 16, canvas, 16, Align.RIGHT);
		
		// Pause darkens the frame, then draws the title and both buttons on top.
		if(GameStates.mState == GameStates.STATE_PAUSE){
			canvas.drawPaint(paint_overlay);
			if(PlayerBitmap.currentActivity != null)
			drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.pause_menu), GameStates.width/2, 90, canvas, 20, Align.CENTER, 255,255,255);
			button_resume.drawObject(canvas, mPaint);
			button_quit.drawObject(canvas, mPaint);
		}
		

		// Debug text shows the game state, then the ball's trapped and waiting_band_out flags as 1
		// or 0.
		if(GameStates.debug){
			drawTextShadow("gs="+game_state
					+" bt="+(ball.trapped?1:0)
					+" bw="+(ball.waiting_band_out?1:0)
					,5,70, canvas, 16, Align.LEFT);
		}
	}
	
	/**
	 * Aims to put (x,y) in the centre of the screen, clamps that target, then eases toward it. For
	 * example, on a 480 by 320 view the point 499,689 gives a target of -259,-529.
	 */
	public void setCanvasOffset(float x, float y){
		float n_canvas_offset_x = -x+GameStates.width/2;
		float n_canvas_offset_y = -y+GameStates.height/2;
		
		// While someone holds the ball, the view shifts a quarter screen. For team 0 the point
		// moves down the screen, showing more of the field above it; for team 1 it moves up,
		// showing more below it.
		if(GameStates.player_has_ball != null){
			if(GameStates.player_has_ball._equipo == 0){
				n_canvas_offset_y+= GameStates.height/4;
			}
			else{
				n_canvas_offset_y-= GameStates.height/4;
			}
		}
		
		// The clamps keep the view inside the fenced area: the top of the screen never goes above
		// y -100, the right edge never past x 1100, and the bottom never below y 1480.
		if(n_canvas_offset_x > GameStates.height/2+100) n_canvas_offset_x = GameStates.height/2+100;
		if(n_canvas_offset_y > 100) n_canvas_offset_y = 100;
		if(n_canvas_offset_x < GameStates.width-1100) n_canvas_offset_x = GameStates.width-1100;
		if(n_canvas_offset_y < GameStates.height-1480) n_canvas_offset_y = GameStates.height-1480;
	
		
		// Gaps over 5 px close by 20% each call, and smaller gaps snap shut. For example, 0 toward
		// 100 goes to 20, then 36, then 48.8, and so on, until it snaps.
		float dif = n_canvas_offset_x - GameStates.canvas_offset_x;

		if(Math.abs(dif) > 5){
			dif *= 0.2f;
			n_canvas_offset_x = GameStates.canvas_offset_x + dif;
		}
		
		dif = n_canvas_offset_y - GameStates.canvas_offset_y;
		
		if(Math.abs(dif) > 5){
			dif *= 0.2f;
			n_canvas_offset_y = GameStates.canvas_offset_y + dif;
		}
	
		
		GameStates.canvas_offset_x = n_canvas_offset_x;
		GameStates.canvas_offset_y = n_canvas_offset_y;
		
		
	}
	
	/**
	 * Paints and shaders assigned once in the constructor. mPaint also draws the pause buttons.
	 */
	private final Shader mShader1;
	private final Paint mPaint;
	
	private final Shader mShader_sombra;
	private final Paint mPaint_sombra;
	
	
	private final Paint pRojo;
	private final Paint pAzul;
	private final Paint pTrans;
	private final Paint pBlanco;
	private final Paint jPaintDebug;

	@Override
	public void stopScene() {
		// The looping crowd stream is stopped before the base scene stops.
		SoundManager.stopSound(stream_crowd);
		super.stopScene();
	}
	
	@Override
	public void pauseScene() {
		// Pausing the scene stops the crowd stream as well.
		SoundManager.stopSound(stream_crowd);
		super.pauseScene();
	}
	
	@Override
	public void recycle(){
		// The teams are recycled after the base scene. This needs startScene to have run, because
		// teams is null until then.
		super.recycle();
		teams[0].recycle();
		teams[1].recycle();
	}
}
