/*
 * Runs one soccer match as a scene. The constructor loads sounds, bitmaps and static objects,
 * startScene builds the teams and one shared draw list, and a touch in STATE_ORDERS calls
 * startGame. The per-tick methods each check GameStates.mState first and share the ball, teams,
 * foul flags and camera offset through GameStates static fields. An event found in GAME_PLAYING
 * goes through setNextGameState into a timed GAME_WAITING; a one-call restart branch then places
 * players and ends in GAME_FREEKICK, which holds the ball until a team's updateInput returns
 * another state. The clock, half time and full time all derive from turno, which advances only
 * when updateCanvas draws a running frame.
 */
package com.solvoza.android.strikersoccer;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Arrays;

/**
 * Extends Scene, whose textPaint, paint_sprites, df_fast, df_nice, drawTextShadow,
 * getResourcesBitmap and response_listener are used throughout. textPaint is shared, so several
 * methods put its alignment or typeface back after drawing so that later text keeps the expected
 * style.
 */
public class SceneGame extends Scene {
	
	/**
	 * Match states held in game_state and game_state_next. fireEvent looks up event_names and
	 * event_icons by the state value, and those arrays have 16 slots, so only values 0 to 15 can
	 * be passed there.
	 */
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
	public static final int GAME_END_END = 21;
	public static final int GAME_DESEMPATE_PENALTIS = 22;
	public static final int GAME_DOUBLE_YELLOW = 24;

	private AnimatedObject event_panel;
	private AnimatedObject event_icon;
	private AnimatedObject lineas_de_campo;
	private AnimatedObject goal_object;
	private ButtonObject button_resume;
	private ButtonObject button_quit;
	
	private Bitmap[] event_icons;
	private String[] event_names;
	
	/**
	 * Static, so it is shared by every SceneGame instance and keeps its value between matches.
	 * startGame resets it to GAME_WAITING before play.
	 */
	public static int game_state = GAME_WAITING;
	/**
	 * State entered when the GAME_WAITING countdown runs out. It is also static.
	 */
	public static int game_state_next = GAME_START;
	/**
	 * Copy of game_state_next taken when the wait ends. It lets the restart code still tell a
	 * throw-in from other restarts after game_state has moved on to GAME_FREEKICK.
	 */
	public int game_state_last = GAME_START;
	/**
	 * Number of updateState calls left in GAME_WAITING. setNextGameState sets it to 80, and to 240
	 * after a goal.
	 */
	public int game_state_wait = 0;
	/**
	 * Point the ball is moved to when the wait ends. The initializer uses SIZEX / 2 - 1, while
	 * startGame and the kick-off calls use 500 - 1.
	 */
	public float game_state_ball_x = GameStates.SIZEX / 2 - 1;
	public float game_state_ball_y = 689;
	/**
	 * Team that takes the next restart. crearBarrera, separarRadio, searchFreekickLauncher and the
	 * GAME_START placement all read it.
	 */
	public int game_state_next_team = 0;
	public float game_minutes = 5;
	public long turno = 0;
	/**
	 * The field initializers assume 5 minutes: 5 * 60 * 1000 / 32 = 9375 turns, with half time at
	 * ceil(4687.5) = 4688. The constructor recomputes both from maxtime.
	 */
	public float maxturns = (float) Math.ceil(game_minutes * 60 * 1000 / 32f);
	public float turn_half_time = (float) Math.ceil(maxturns / 2);
	public int half = 1;

	/**
	 * Sound pool ids. They stay 0 when loading fails, and the play calls check for a non-zero id
	 * first.
	 */
	int sound_pito = 0, sound_crowd = 0, sound_gol = 0, sound_body = 0;
    int stream_crowd = 0;

	boolean desempate_penaltis = false;
	int numero_penaltis_restantes = 0;
	int equipo_penalti_chuta = 0;

	public int id_competition = 0;

	/**
	 * Set from the GraphicDetail setting in the constructor. draw_sombra gates the sombracampo
	 * overlay and draw_minimap gates the minimap with its radar dots.
	 */
	public boolean draw_sombra = true;
	public boolean draw_cesped = true;
	public boolean draw_minimap = true;
	
	/**
	 * Frame counter of the replay shown after a goal. It runs from 0 until it reaches 300.
	 */
	int repetition_index = 0;
	
	public boolean multiplayer = false;
	
	/**
	 * Receives numbered messages from this scene: 5 at kick-off and half time, 2 when the match
	 * ends or is quit, 13 with the score at full time, and 55 with the ball position in
	 * multiplayer.
	 */
	Handler mHandler;

	TeamPreferences team0, team1;
	int control_user, control_ai;
	
	private Bitmap sombracampo = null;

	public Team[] teams = null;
	public BallGameObject ball = null;

	/**
	 * Holds exactly 32 fixed objects. The constructor fills every slot from 0 to 31, so the draw
	 * list built from them has no null entries.
	 */
	private StaticGameObject[] staticobjects;
	/**
	 * Built once by getListaObjetos. The sorts in the draw methods reorder it in place, so its
	 * order changes every frame. It is also what ball.updateStatus receives.
	 */
	private StaticGameObject[] lista_objetos = null;
	private Player[] players;
	private Keeper[] keepers;
	private Referee[] referees;

	private GameObjectComparator comparator;
	private GameObjectComparatorReplay comparator_replay;

	/**
	 * A background bitmap, an ARGB_8888 copy of the same size, and a Canvas on that copy.
	 * fireEvent redraws the copy and event_panel displays it.
	 */
	private Bitmap event_panel_bmp;
	private Bitmap event_panel_canvas_bmp;
	private Canvas event_panel_canvas;

	private final Paint paint_overlay;
	private final Shader mShader1;
    private final Paint mPaint;

    private final Shader mShader_sombra;
    private final Paint mPaint_sombra;

    private final Paint pRojo;
	private final Paint pAzul;
	private final Paint pBlanco;
	private final Paint pTrans;
	private final Paint jPaintDebug;

	/**
	 * Stores the match setup, derives the turn budget from maxtime, shows a loading screen and
	 * loads everything the match draws or plays. The teams are not created until startScene.
	 * control chooses the loading screen only when it is 10 or less; otherwise ai does.
	 */
	public SceneGame(GameView gv, TeamPreferences t0, TeamPreferences t1, int maxtime, int control, int ai, Handler h) {
		super(gv);
		
		// The PLAY_YOURSELF achievement is sent when both sides share a team_id.
		if(t0.team_id == t1.team_id){
			Achievements.sendAchievement(Achievements.PLAY_YOURSELF);
		}
				
		mHandler = h;

		team0 = t0;
		team1 = t1;
		control_user = control;
		control_ai = ai;
				
		game_minutes = maxtime;
		turno = 0;
		// Unlike the field initializer, this has no ceil. For example, maxtime 3 gives 180000 / 32
		// = 5625 turns, with half time at ceil(2812.5) = 2813.
		maxturns = game_minutes * 60 * 1000 / 32f;
		turn_half_time = (float) Math.ceil(maxturns / 2);

		// STATE_START lasts until startScene switches to STATE_ORDERS.
		GameStates.mState = GameStates.STATE_START;
				
		// createLoadingScreen runs here, before the paints, bitmaps and sounds below are loaded,
		// so the loading image is on screen while they load.
		int select_control = (control <= 10 ? control : ai);
		createLoadingScreen(select_control);
		
		MainGame.tracker.trackEvent("Game", "Start", ""+control+" "+ai, 0);
		
		paint_overlay = new Paint();
		paint_overlay.setARGB(150, 0, 0, 0);
		
		sombracampo = getResourcesBitmap(R.drawable.sombracampo);

        // The grass tile repeats in both directions and is shifted 38 units down. The draw methods
        // fill the whole canvas with mPaint after translating by the camera offset, so the tiling
        // scrolls with the pitch.
        Bitmap bmp = getResourcesBitmap(R.drawable.cesped_tile);
        mShader1 = new BitmapShader(bmp,
                Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        Matrix m = new Matrix();
        m.setTranslate(0, 38);
        mShader1.setLocalMatrix(m);
        mPaint = new Paint();
        mPaint.setShader(mShader1);
        // This solid colour is what remains when the low-detail branch clears the shader.
        mPaint.setARGB(0xFF, 0x19, 0x9D, 0x0F);

        // Tiled with bitmap filtering. It paints the rectangle drawn beside sombracampo when
        // draw_sombra is on.
        bmp = getResourcesBitmap(R.drawable.sombracampo_pix);
        mShader_sombra = new BitmapShader(bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        mPaint_sombra = new Paint(Paint.FILTER_BITMAP_FLAG);
        mPaint_sombra.setShader(mShader_sombra);
		
		pRojo = new Paint();
		pRojo.setARGB(255, 255, 0, 0);
		pRojo.setAntiAlias(true);
		pRojo.setStyle(Style.FILL);
		
		pAzul = new Paint();
		pAzul.setARGB(255, 0, 0, 255);
		pAzul.setAntiAlias(true);
		pAzul.setStyle(Style.FILL);
		
		pBlanco = new Paint();
		pBlanco.setARGB(255, 255, 255, 255);
		pBlanco.setAntiAlias(true);
		pBlanco.setStyle(Style.STROKE);
		
		pTrans = new Paint();
		pTrans.setARGB(0, 0, 0, 0);
		pTrans.setStyle(Style.FILL);
		
		jPaintDebug = new Paint();
		jPaintDebug.setARGB(255, 255, 0, 0);
		jPaintDebug.setAlpha(128);

		bmp = getResourcesBitmap(R.drawable.bola_new);
        Bitmap shadowBmp =  getResourcesBitmap(R.drawable.bola_shadow);
		ball = new BallGameObject(150, 150, bmp, shadowBmp);
		
		// Hit sounds for static objects; they are used only inside this constructor.
		int sound_red = 0, sound_vallas = 0, sound_pal = 0;

		// One try block covers every load, so the first failure leaves that sound and every later
		// one at 0. The empty catch lets the match go on without sound instead of stopping.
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
		
		// Slots 0 to 3 have no bitmap and carry only a Cillinder and the sound_vallas id. Slots 20
		// to 31 are the twelve pitch-line bitmaps, all at z-index 0. The remaining slots hold the
		// two goals, split into drawn objects and bitmap-less Cillinder parts, each with a
		// softness and a hit sound.
		staticobjects = new StaticGameObject[32];

		staticobjects[0] = new StaticGameObject(0, 0, null);
		staticobjects[0].setCillinder(new Cillinder(-100, 1100, -200, -100, 0, 1000000, 0, 0, 0));
		staticobjects[0].sound_bota = sound_vallas;
		staticobjects[1] = new StaticGameObject(0, 0, null);
		staticobjects[1].setCillinder(new Cillinder(-100, 1100, 1480, 1580, 0, 1000000, 0, 0, 0));
		staticobjects[1].sound_bota = sound_vallas;
		staticobjects[2] = new StaticGameObject(0, 0, null);
		staticobjects[2].setCillinder(new Cillinder(-200, -100, -100, 1580, 0, 1000000, 0, 0, 0));
		staticobjects[2].sound_bota = sound_vallas;
		staticobjects[3] = new StaticGameObject(0, 0, null);
		staticobjects[3].setCillinder(new Cillinder(1100, 1200, -100, 1580, 0, 1000000, 0, 0, 0));
		staticobjects[3].sound_bota = sound_vallas;
		
		bmp = getResourcesBitmap(R.drawable.lineas_area_b);
		staticobjects[20] = new StaticGameObject(249, 1154, bmp);
		staticobjects[20].setZindex(0);
		bmp = getResourcesBitmap(R.drawable.lineas_area_t);
		staticobjects[21] = new StaticGameObject(249, 3, bmp);
		staticobjects[21].setZindex(0);
		bmp = getResourcesBitmap(R.drawable.lineas_banda_l);
		staticobjects[22] = new StaticGameObject(0, 0, bmp);
		staticobjects[22].setZindex(0);
		bmp = getResourcesBitmap(R.drawable.lineas_banda_r);
		staticobjects[23] = new StaticGameObject(GameStates.SIZEX - 5, 0, bmp);
		staticobjects[23].setZindex(0);
		bmp = getResourcesBitmap(R.drawable.lineas_centro);
		staticobjects[24] = new StaticGameObject(5, 687, bmp);
		staticobjects[24].setZindex(0);
		bmp = getResourcesBitmap(R.drawable.lineas_circul);
		staticobjects[25] = new StaticGameObject(358, 548, bmp);
		staticobjects[25].setZindex(0);
		bmp = getResourcesBitmap(R.drawable.lineas_corner_bl);
		staticobjects[26] = new StaticGameObject(5, GameStates.SIZEY - 44, bmp);
		staticobjects[26].setZindex(0);
		bmp = getResourcesBitmap(R.drawable.lineas_corner_br);
		staticobjects[27] = new StaticGameObject(957, GameStates.SIZEY - 44, bmp);
		staticobjects[27].setZindex(0);
		bmp = getResourcesBitmap(R.drawable.lineas_corner_tl);
		staticobjects[28] = new StaticGameObject(5, 3, bmp);
		staticobjects[28].setZindex(0);
		bmp = getResourcesBitmap(R.drawable.lineas_corner_tr);
		staticobjects[29] = new StaticGameObject(957, 3, bmp);
		staticobjects[29].setZindex(0);
		bmp = getResourcesBitmap(R.drawable.lineas_fondo_b);
		staticobjects[30] = new StaticGameObject(5, GameStates.SIZEY - 3, bmp);
		staticobjects[30].setZindex(0);
		bmp = getResourcesBitmap(R.drawable.lineas_fondo_t);
		staticobjects[31] = new StaticGameObject(5, 0, bmp);
		staticobjects[31].setZindex(0);

		//Porteria superior
		bmp = getResourcesBitmap(R.drawable.porteria_1);
		// The top goal uses slots 4 to 8 and 10 to 12. Slot 4 has both a bitmap and a Cillinder,
		// and slot 5 is drawn at the same position with z-index 0. Slots 6 to 8 use softness 0.1
		// and sound_red, while slots 10 to 12 use 0.7 and sound_pal.
		staticobjects[4] = new StaticGameObject(410, -58, bmp);
		staticobjects[4].setZindex(-55);
		staticobjects[4].setCillinder(new Cillinder(421, 577, -23, -20, 0, 44, 0, 0, 0));
		staticobjects[4].setSoftness(0.1f);
		staticobjects[4].sound_bota = sound_red;
		
		bmp = getResourcesBitmap(R.drawable.porteria_1b);
		staticobjects[5] = new StaticGameObject(410, -58, bmp);
		staticobjects[5].setZindex(0);  
		
		staticobjects[6] = new StaticGameObject(0, 0, null);
		staticobjects[6].setCillinder(new Cillinder(420, 422, -23, 6, 0, 44, 0, 0, 0));
		staticobjects[6].setSoftness(0.1f);
		staticobjects[6].sound_bota = sound_red;

		staticobjects[7] = new StaticGameObject(0, 0, null);
		staticobjects[7].setCillinder(new Cillinder(576, 578, -23, 6, 0, 44, 0, 0, 0));
		staticobjects[7].setSoftness(0.1f);
		staticobjects[7].sound_bota = sound_red;
		
		staticobjects[8] = new StaticGameObject(0, 0, null);
		staticobjects[8].setCillinder(new Cillinder(420, 578, -23, 6, 41, 44, 0, 0, 0));
		staticobjects[8].setSoftness(0.1f);
		staticobjects[8].sound_bota = sound_red;
		
		//postes de porteria 
		staticobjects[10] = new StaticGameObject(0, 0, null);
		staticobjects[10].setCillinder(new Cillinder(419, 423, 3, 7, 0, 44, 0, 0, 0));
		staticobjects[10].setSoftness(0.7f);
		staticobjects[10].sound_bota = sound_pal;
		
		staticobjects[11] = new StaticGameObject(0, 0, null);
		staticobjects[11].setCillinder(new Cillinder(575, 579, 3, 7, 0, 44, 0, 0, 0));
		staticobjects[11].setSoftness(0.7f);
		staticobjects[11].sound_bota = sound_pal;
		
		staticobjects[12] = new StaticGameObject(0, 0, null);
		staticobjects[12].setCillinder(new Cillinder(419, 579, 3, 7, 40, 44, 0, 0, 0));
		staticobjects[12].setSoftness(0.7f);
		staticobjects[12].sound_bota = sound_pal;
		
		//Porteria inferior
		bmp = getResourcesBitmap(R.drawable.porteria_2);
		// The bottom goal repeats the pattern in slots 13 to 19 plus slot 9, except that slot 14
		// gets z-index 1404. Slots 4 and 13 are the objects hidden in low-detail mode.
		staticobjects[13] = new StaticGameObject(419, 1290, bmp);
		staticobjects[13].setZindex(-55);
		staticobjects[13].setCillinder(new Cillinder(422, 577, 1401, 1403, 0, 44, 0, 0, 0));
		staticobjects[13].setSoftness(0.1f);
		staticobjects[13].sound_bota = sound_red;

		bmp = getResourcesBitmap(R.drawable.porteria_2b);
		staticobjects[14] = new StaticGameObject(419, 1290, bmp);
		staticobjects[14].setZindex(1404);

		staticobjects[15] = new StaticGameObject(0, 0, null);
		staticobjects[15].setCillinder(new Cillinder(423, 425, 1377, 1401, 0, 44, 0, 0, 0));
		staticobjects[15].setSoftness(0.1f);
		staticobjects[15].sound_bota = sound_red;

		staticobjects[16] = new StaticGameObject(0, 0, null);
		staticobjects[16].setCillinder(new Cillinder(574, 576, 1377, 1401, 0, 44, 0, 0, 0));
		staticobjects[16].setSoftness(0.1f);
		staticobjects[16].sound_bota = sound_red;
		
		staticobjects[17] = new StaticGameObject(0, 0, null);
		staticobjects[17].setCillinder(new Cillinder(423, 576, 1377, 1401, 41, 44, 0, 0, 0));
		staticobjects[17].setSoftness(0.1f);
		staticobjects[17].sound_bota = sound_red;
		
		//postes de porteria 
		staticobjects[18] = new StaticGameObject(0, 0, null);
		staticobjects[18].setCillinder(new Cillinder(422, 426, 1377, 1381, 0, 44, 0, 0, 0));
		staticobjects[18].setSoftness(0.7f);
		staticobjects[18].sound_bota = sound_pal;
		
		staticobjects[19] = new StaticGameObject(0, 0, null);
		staticobjects[19].setCillinder(new Cillinder(573, 577, 1377, 1381, 0, 44, 0, 0, 0));
		staticobjects[19].setSoftness(0.7f);
		staticobjects[19].sound_bota = sound_pal;
		
		staticobjects[9] = new StaticGameObject(0, 0, null);
		staticobjects[9].setCillinder(new Cillinder(422, 577, 1376, 1380, 40, 44, 0, 0, 0));
		staticobjects[9].setSoftness(0.7f);
		staticobjects[9].sound_bota = sound_pal;
		
		// Minimap background placed at (width - 110, height - 149). doDrawRunning draws the radar
		// dots in the same corner, scaling pitch coordinates by 1/10.
		bmp = getResourcesBitmap(R.drawable.lineas_de_campo);
		lineas_de_campo = new AnimatedObject(GameStates.width - 10 - 100, GameStates.height - 10 - 138 - 1, bmp);
		
		// The panel starts off-screen to the left, its own width plus 10 left of x 0, and slides
		// in only when fireEvent animates it.
		event_panel_bmp = getResourcesBitmap(R.drawable.eventbg);
		event_panel_canvas_bmp = Bitmap.createBitmap(event_panel_bmp.getWidth(), event_panel_bmp.getHeight(), Bitmap.Config.ARGB_8888);
        event_panel_canvas_bmp.setDensity(event_panel_bmp.getDensity());
		event_panel_canvas = new Canvas(event_panel_canvas_bmp);
		event_panel = new AnimatedObject( - event_panel_canvas_bmp.getWidth() - 10, GameStates.height - 10 - event_panel_canvas_bmp.getHeight(), event_panel_canvas_bmp);
		
		// Indexed by state value. States without an entry stay null, and fireEvent then leaves the
		// current icon unchanged.
		event_icons = new Bitmap[16];
		event_icons[GAME_WAITING] = null;
		event_icons[GAME_FREEKICK] = getResourcesBitmap(R.drawable.event_fault);
		event_icons[GAME_THROWIN] = getResourcesBitmap(R.drawable.event_throwin);
		event_icons[GAME_GOAL] = getResourcesBitmap(R.drawable.event_goal);
		event_icons[GAME_GOALKICK] = getResourcesBitmap(R.drawable.event_goalkick);
		event_icons[GAME_START] = getResourcesBitmap(R.drawable.event_fault);
		event_icons[GAME_PLAYING] = null;
		event_icons[GAME_END] = getResourcesBitmap(R.drawable.event_fault);
		event_icons[GAME_CORNER] = getResourcesBitmap(R.drawable.event_corner);
		event_icons[GAME_FAULT] = getResourcesBitmap(R.drawable.event_fault);
		event_icons[GAME_PENALTY] = getResourcesBitmap(R.drawable.event_penalty);
		event_icons[GAME_HALFTIME] = getResourcesBitmap(R.drawable.event_fault);
		event_icons[GAME_OFFSIDE] = getResourcesBitmap(R.drawable.event_offside);
		event_icons[GAME_YELLOW] = getResourcesBitmap(R.drawable.event_yellow);
		event_icons[GAME_RED] = getResourcesBitmap(R.drawable.event_red);
		
		// GAME_PLAYING maps to an empty string. The strings come from the current activity, so
		// they follow its locale.
		event_names = new String[16];
		event_names[GAME_WAITING] = PlayerBitmap.currentActivity.getString(R.string.game_waiting);
		event_names[GAME_FREEKICK] = PlayerBitmap.currentActivity.getString(R.string.game_freekick);
		event_names[GAME_THROWIN] = PlayerBitmap.currentActivity.getString(R.string.game_throwin);
		event_names[GAME_GOAL] = PlayerBitmap.currentActivity.getString(R.string.game_goal);
		event_names[GAME_GOALKICK] = PlayerBitmap.currentActivity.getString(R.string.game_goalkick);
		event_names[GAME_START] = PlayerBitmap.currentActivity.getString(R.string.game_start);
		event_names[GAME_PLAYING] = "";
		event_names[GAME_END] = PlayerBitmap.currentActivity.getString(R.string.game_end);
		event_names[GAME_CORNER] = PlayerBitmap.currentActivity.getString(R.string.game_corner);
		event_names[GAME_FAULT] = PlayerBitmap.currentActivity.getString(R.string.game_fault);
		event_names[GAME_PENALTY] = PlayerBitmap.currentActivity.getString(R.string.game_penalty);
		event_names[GAME_HALFTIME] = PlayerBitmap.currentActivity.getString(R.string.game_halftime);
		event_names[GAME_OFFSIDE] = PlayerBitmap.currentActivity.getString(R.string.game_offside);
		event_names[GAME_YELLOW] = PlayerBitmap.currentActivity.getString(R.string.game_yellow);
		event_names[GAME_RED] = PlayerBitmap.currentActivity.getString(R.string.game_red);
		
		// Starts 10 units right of the off-screen panel and 20 units above it, so it stays hidden
		// until fireEvent moves it.
		event_icon = new AnimatedObject(event_panel.x + 10, event_panel.y - 20, event_icons[GAME_START]);
		
		// bmp is used here only for its density, which at this point is that of the
		// lineas_de_campo bitmap. The new bitmap is full width and half height, with the text at
		// 60% of its height. setNextGameState later erases and redraws this same bitmap with the
		// final result.
		bmp = getNewBitmap(GameStates.width, GameStates.height / 2, bmp.getDensity());
		
		Canvas c = new Canvas(bmp);
		// textPaint is shared, so centred alignment and bold italic are set only for this text,
		// and the typeface goes back to bold afterwards.
		textPaint.setTextAlign(Align.CENTER);
		
		textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
		drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.goal), bmp.getWidth() / 2, (int)(bmp.getHeight() * 0.6f), c, 80, Align.CENTER);
		textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		goal_object = new AnimatedObject(0, GameStates.height / 4, bmp);
		
		//Sound
		if(sound_crowd > 0) stream_crowd = SoundManager.playSound(sound_crowd, 0.4f, 0.4f, 1, -1, 1);
		
		//Ponemos todos los efectos graficos a off si tenemos el modo de calidad rapida
		if(MainGame.settings.getInt("GraphicDetail", 2) == 1){
			draw_sombra = false;
			draw_cesped = false;
			draw_minimap = false;
			mPaint.setShader(null);
						
			staticobjects[4].visible = false;
			staticobjects[13].visible = false;
		}else{
			draw_sombra = true;
			draw_cesped = true;
			draw_minimap = true;
		}
	}

    /**
     * Builds gameview.loading_screen from the instruction image for the control scheme. Schemes 1,
     * 3, and 2 or 5 each have an image; any other value leaves loading_screen null, and startScene
     * and startGame then skip it. The labels go on a new ARGB_8888 copy, with the image drawn
     * first as the background.
     */
    private void createLoadingScreen(int select_control){
        Bitmap loading_image = null;
        if(select_control == 1){
            loading_image = getResourcesBitmap(R.drawable.loading_screen);
        }else if(select_control == 2 || select_control == 5){
            loading_image = getResourcesBitmap(R.drawable.loading_screen2);
        }else if(select_control == 3){
            loading_image = getResourcesBitmap(R.drawable.loading_screen3);
        }

        if(loading_image != null){
            gameview.loading_screen = Bitmap.createBitmap(loading_image.getWidth(), loading_image.getHeight(), Bitmap.Config.ARGB_8888);
            gameview.loading_screen.setDensity(loading_image.getDensity());

            Canvas cload = new Canvas(gameview.loading_screen);
            cload.drawBitmap(loading_image, 0, 0, paint_sprites);

            // Text is drawn with df_nice, and df_fast is restored at the end.
            cload.setDrawFilter(df_nice);
            textPaint.setTextAlign(Align.LEFT);
            drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.loading), 5, 28, cload, 24, Align.LEFT);

            if(select_control == 1){
                drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.direction_control), 192, 250, cload, 18, Align.RIGHT);
                drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.kick), 365, 74, cload, 18);
                drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.jump), 365, 94, cload, 18);
                drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.tackle), 365, 114, cload, 18);
                drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.ball_spin), 365, 134, cload, 18);
            }else if(select_control == 2 || select_control == 5){
                // Scheme 2 adds the direction-control help; scheme 5 shares the action help but
                // leaves that part out.
                if(select_control == 2){
                    drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.direction_control), 128, 105, cload, 18, Align.LEFT);
                    textPaint.setTypeface(Typeface.DEFAULT);
                    drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.use_the_direction_control), 128, 128, cload, 18, Align.LEFT);
                    drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.to_move_your_player), 128, 148, cload, 18, Align.LEFT);
                    textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                }
                drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.action), GameStates.width-20, 120, cload, 18, Align.RIGHT);
                textPaint.setTypeface(Typeface.DEFAULT);
                drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.press_the_right_side), GameStates.width-20, 143, cload, 18, Align.RIGHT);
                drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.of_the_screen_to_pass), GameStates.width-20, 163, cload, 18, Align.RIGHT);
                drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.jump_shoot_or_tackle), GameStates.width-20, 183, cload, 18, Align.RIGHT);
                textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                textPaint.setTypeface(Typeface.DEFAULT);
                drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.use_a_short_press), 70, 223, cload, 18, Align.LEFT);
                drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.do_a_long_press), 70, 243, cload, 18, Align.LEFT);
                textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            }else if(select_control == 3){
                drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.direction_control), 162, 124, cload, 18, Align.RIGHT);
                drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.pass)+"/"+PlayerBitmap.currentActivity.getString(R.string.jump), 135, 263, cload, 18, Align.RIGHT);
                drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.kick)+"/"+PlayerBitmap.currentActivity.getString(R.string.tackle), 130, 284, cload, 18, Align.RIGHT);
            }
            // Leaves textPaint left-aligned at size 24 for later callers.
            textPaint.setTextAlign(Align.LEFT);
            textPaint.setTextSize(24);

            cload.setDrawFilter(df_fast);

            // The loading flag plus an immediate updateCanvas put the screen up before the
            // remaining resources load. startGame clears the flag.
            gameview.loading = true;
            gameview.updateCanvas();
        }
    }
	
	/**
	 * Plays the whistle, repaints the panel bitmap with the event name right-aligned at x 200, and
	 * animates the panel toward x 0 from the current turno. updatePhysics later slides it back
	 * out. event must be below 16 because it indexes event_names and event_icons.
	 */
	public void fireEvent(int event, int id){
		if(sound_pito != 0) SoundManager.playSound(sound_pito, 1, 1, 1, 0, 1);
		
		// The bitmap is reused for every event, so the previous text is cleared before the
		// background is drawn again.
		event_panel_canvas_bmp.eraseColor(0);
		event_panel_canvas.setDrawFilter(df_fast);
		event_panel_canvas.drawPaint(pTrans);
		
		event_panel_canvas.drawBitmap(event_panel_bmp, 0, 0, paint_sprites);
		
		event_panel_canvas.setDrawFilter(df_nice);
		
		drawTextShadow(event_names[event], 200, 22, event_panel_canvas, 20, Align.RIGHT);
		
		event_panel.animate(0, event_panel.y, 10, turno);

		// Without an icon, the old icon bitmap and its position stay as they were.
		if(event_icons[event] != null){
			event_icon.bmp = event_icons[event];
			event_icon.animate(10 + 200, event_panel.y - 20, 10, turno);
		}
	}
		
	/**
	 * Concatenates players, static objects, keepers, the ball and referees once; later calls
	 * return the cached array. It needs the players, keepers and referees created in startScene,
	 * so it must not run before that. With 20 players, 32 static objects, 2 keepers and 3
	 * referees, the array has 58 slots.
	 */
	public StaticGameObject[] getListaObjetos(){
		if(lista_objetos != null) return lista_objetos;
		
		lista_objetos = new StaticGameObject[players.length + staticobjects.length + keepers.length + referees.length + 1];
		int idx = 0;
		for (Player p : players) {
			lista_objetos[idx] = p;
			idx++;
		}
		for (StaticGameObject staticob : staticobjects) {
			lista_objetos[idx] = staticob;
			idx++;
		}
		for (Keeper p : keepers) {
			lista_objetos[idx] = p;
			idx++;
		}
		lista_objetos[idx] = ball;
		idx++;
		for (Referee r : referees) {
			lista_objetos[idx] = r;
			idx++;
		}
		return lista_objetos;
	}

	/**
	 * Creates the pause buttons, both teams, the referees and the player, keeper and draw lists,
	 * then publishes ball and teams through GameStates. It ends in STATE_ORDERS, where the next
	 * touch calls startGame.
	 */
	@Override
	public void startScene() {
		button_resume = new ButtonObject(GameStates.width / 2 - 117, 140, PlayerBitmap.currentActivity.getString(R.string.resume_game), this, 0);
		button_quit = new ButtonObject(GameStates.width / 2 - 117, 200, PlayerBitmap.currentActivity.getString(R.string.quit_game), this, 0);
		
		teams = new Team[2];
		
		// Team 0 gets the user control, red radar dots and a score row at y 16; team 1 gets the AI
		// control, blue dots and y 38. Both fields belong to the Team objects, so they move with
		// them when half time swaps the array.
		teams[0] = new Team(team0.name, 0, team0, sound_body, control_user, this);
		teams[0].color_radar = pRojo;
		teams[0].position_marcador = 16;
		teams[1] = new Team(team1.name, 1, team1, sound_body, control_ai, this);
		teams[1].color_radar = pAzul;
		teams[1].position_marcador = 38;
		
		players = new Player[20];
		keepers = new Keeper[2];
		referees = new Referee[3];
		referees[0] = new Referee(-20, 689, Referee.ROL_ASSISTANT_WEST, 3, 2, this);
        referees[1] = new Referee(1019, 689, Referee.ROL_ASSISTANT_EAST, 2, 3, this);
        referees[2] = new Referee(399, 689, Referee.ROL_REFEREE, 1, 4, this);
		int i = 0;
        // Player slots are filled team 0 first, then team 1, from each team's main_players, and
        // keepers[t] takes each team's keeper.
        for(int t = 0; t < 2; t++){
			for (Player p : teams[t].main_players) {
	        	players[i] = p;
	        	i++;
	        }
	        keepers[t] = teams[t].keeper;
        }
        
        comparator = new GameObjectComparator();
        comparator_replay = new GameObjectComparatorReplay();
		
		//Cargamos la lista de objectos
	    lista_objetos = getListaObjetos();

		GameStates.ball = ball;
		GameStates.teams = teams;
		
		// Adds the start prompt at 7/8 of the loading screen's height.
		if(gameview.loading_screen != null){
			Canvas c2 = new Canvas(gameview.loading_screen);
			
			c2.setDrawFilter(df_nice);
			textPaint.setTextAlign(Align.CENTER);
			drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.touch_to_start), c2.getWidth() / 2, c2.getHeight() * 7 / 8, c2, 24);
					
			gameview.updateCanvas();
		}
		
		GameStates.mState = GameStates.STATE_ORDERS;
		
		super.startScene();
	}
	
	/**
	 * Called on the first touch in STATE_ORDERS. It resets the clock and the state machine with a
	 * wait of 0, so the next updateState call leaves GAME_WAITING at once for GAME_START with the
	 * ball at (499, 689). It then frees the loading bitmap.
	 */
	public void startGame(){
		turno = 0;
		game_state = GAME_WAITING;
		game_state_next = GAME_START;
		game_state_wait = 0;
		game_state_ball_x = 500 - 1;
		game_state_ball_y = 689;
		
		gameview.loading = false;
		if(gameview.loading_screen != null) gameview.loading_screen.recycle();
		gameview.loading_screen = null;
		
		GameStates.mState = GameStates.STATE_RUNNING;
	}

	/**
	 * Stops play and queues type. The state becomes GAME_WAITING with a countdown, the restart
	 * point is stored, both teams lose their controlled player, and the panel shows the event.
	 * id_eq_event names the team taking the restart, except for GAME_GOAL, where it is the scoring
	 * team and the restart goes to the other side, and GAME_END, where it is replaced by the
	 * winner.
	 */
	private void setNextGameState(int type, float xev, float yev, int id_eq_event){
		int ganador = -1;
		
		game_state = GAME_WAITING;
		game_state_next = type;
		game_state_wait = 80;
		game_state_ball_x = xev;
		game_state_ball_y = yev;
		teams[0].player_controlado = null; 
		teams[1].player_controlado = null; 

		game_state_next_team = id_eq_event;
		
		// At full time the goal_object bitmap is cleared and redrawn with the result, and the
		// score is reported. ganador, which is still -1 after a draw, decides who celebrates.
		if(type == GAME_END){
			goal_object.bmp.eraseColor(Color.TRANSPARENT);

			Canvas c = new Canvas(goal_object.bmp);
			textPaint.setTextAlign(Align.CENTER);
			textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
			
            int goals_a, goals_b, ia_level;
			Team player_team;
			// When team 1 is user-controlled, goals_b is team 1's total and goals_a team 0's.
			// Otherwise team 0's goals become goals_b.
			if(teams[1].control.is_user){
                goals_a = teams[0].goals;
                goals_b = teams[1].goals;
				ia_level = teams[0].control.ai_level;
				player_team = teams[1];
			}else{
				goals_b = teams[0].goals;
                goals_a = teams[1].goals;
				ia_level = teams[1].control.ai_level;
				player_team = teams[0];
			}

			if(player_team.countExpulsados() >= 3){
				Achievements.sendAchievement(Achievements.EXPULSED_3_PLAYERS);
			}

			//achievements
			int score = (3 - ia_level + 1) * -goals_a + goals_b * ia_level;
            if (goals_a > goals_b) {
				if(teams[1].control.is_user) ganador = 0;
	    		else ganador = 1;
				
				if(goals_a - goals_b >= 3) Achievements.sendAchievement(Achievements.LOSE_3_GOALS);

				drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.you_lose), goal_object.bmp.getWidth() / 2, (int)(goal_object.bmp.getHeight() * 0.6f), c, 54);				

				MainGame.tracker.trackEvent("Game", "EndResult", "loose-"+control_ai+"-"+control_user, teams[1].goals - teams[0].goals);
			}else if (goals_a < goals_b) {
				// In this branch ganador comes from control_user: 1 when it is 10 or less,
				// otherwise 0.
				if(control_user <= 10) ganador = 1;
				else ganador = 0;
				
				if(goals_b - goals_a >= 9) Achievements.sendAchievement(Achievements.WIN_9_GOALS);
				else if(goals_b - goals_a >= 6) Achievements.sendAchievement(Achievements.WIN_6_GOALS);
				else if(goals_b - goals_a >= 3) Achievements.sendAchievement(Achievements.WIN_3_GOALS);

				drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.you_win), goal_object.bmp.getWidth() / 2, (int)(goal_object.bmp.getHeight() * 0.6f), c, 54);
				score += 3;
				
				MainGame.tracker.trackEvent("Game", "EndResult", "win-"+control_ai+"-"+control_user, teams[1].goals - teams[0].goals);
			}else{
				// On a draw no text is drawn, so goal_object shows an empty bitmap. ganador stays
				// -1, so no player celebrates.
				score++;
				
				MainGame.tracker.trackEvent("Game", "EndResult", "draw-"+control_ai+"-"+control_user, teams[1].goals - teams[0].goals);
			}
			
			//PLAY
			Achievements.increaseScore(score);
			Achievements.sendIncrementalAchievement(Achievements.PLAY_10_GAMES, 1, "Play10");
			Achievements.sendIncrementalAchievement(Achievements.PLAY_50_GAMES, 1, "Play50");
			Achievements.sendIncrementalAchievement(Achievements.PLAY_100_GAMES, 1, "Play100");
			Achievements.sendIncrementalAchievement(Achievements.PLAY_500_GAMES, 1, "Play500");
			
			// Message 13 carries the score in arg1 to the handler.
			Message msg = mHandler.obtainMessage(13);
		    msg.arg1 = score;
		    mHandler.sendMessage(msg);

			textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

			MainGame.tracker.trackEvent("Game", "End", teams[1].goals+"-"+teams[0].goals, teams[1].goals);
			
			// From here on id_eq_event is the winner's id, or -1 on a draw, and fireEvent receives
			// it.
			id_eq_event = ganador;
		}else if(type == GAME_GOAL){
			game_state_wait *= 3;
		}

		// After a goal, the scoring team's players run toward the last toucher when that player is
		// one of theirs; the toucher and, otherwise, all of them celebrate. The conceding side
		// stops. At full time the winner celebrates, and any other event stops everyone.
		for (Player p : players) {
			if(type == GAME_GOAL){
				if(p._equipo == id_eq_event){
					if(GameStates.last_player_touch != null && GameStates.last_player_touch._equipo == id_eq_event){
						if(GameStates.last_player_touch.equals(p)){
							p.setAction(Player.CELEBRATION);
						}else{
							float dx = GameStates.last_player_touch.x - p.x;
							float dy = GameStates.last_player_touch.y - p.y;
							float mod = Maths.module(dx, dy);
							if(mod > 0){
								// Shortens the vector to the toucher by 10, so a team-mate 50
								// units away ends up 40 units along the same line. If both stand
								// on the same spot the length is 0, and the division is skipped in
								// favour of celebrating.
								dx = (mod - 10) * dx / mod;
								dy = (mod - 10) * dy / mod;
								
								p.setDestination(p.x + dx, p.y + dy);
							}else{
								p.setAction(Player.CELEBRATION);
							}
						}
					}else{
						p.setAction(Player.CELEBRATION);
					}
				}else{
					p.setAction(Player.STOPPED);
				}
				// The conceding team takes the kick-off. This is set inside the loop, but the
				// value is the same on every pass.
				game_state_next_team = 1 - id_eq_event;
			}else if(type == GAME_END){
				if(p._equipo == ganador){
					p.setAction(Player.CELEBRATION);
				}else{
					p.setAction(Player.STOPPED);
				}
			}else{
				p.setAction(Player.STOPPED);
			}
		}
		
        // Goal achievements apply only when the scoring team is user-controlled: an own goal by
        // the opponent, a shot whose spin magnitude is above 0.4, or a goal more than 551.60004
        // units along y from where the shot was taken.
        if(type == GAME_GOAL && teams[id_eq_event].control.is_user){
        	//Own goal
        	if(GameStates.last_player_touch != null && GameStates.last_player_touch._equipo != id_eq_event){
        		Achievements.sendAchievement(Achievements.RIVAL_OWN_GOAL);
        	}
        	//Spin Goal
        	if(Math.abs(GameStates.shoot_spin) > 0.4){
        		Achievements.sendAchievement(Achievements.SPIN_GOAL);
        	}
        	//Midfield Goal
        	if(Math.abs(GameStates.shoot_position_y - ball.y) > 551.60004f){
        		Achievements.sendAchievement(Achievements.MIDFIELD_GOAL);
        	}
        }
		
		// Passes game_state_next, which equals type at this point.
		fireEvent(game_state_next, id_eq_event);
		
		// Clears possession and touch flags on every main player and recomputes each team's
		// offside data, so nothing from the stopped play carries into the restart.
		for (Team t : teams) {
			for (Player p : t.main_players) {
				p.has_ball = false;
				p.controled = false;
				p.has_touched_ball = false;
			}
			t.updateOffside();
		}

		// The foul and offside flags are reset here, but player_falta is kept, because the
		// GAME_YELLOW and GAME_RED branch of updateState reads it after the wait.
		GameStates.ha_habido_falta = false;
		GameStates.ha_habido_offside = false;
		GameStates._equipo_falta = 0;
		GameStates.player_has_ball = null;
	}

	//Convierte los eventos en otros eventos
	@Override
	public void updateState(){
		// Runs the match state machine once per call while running. It counts down GAME_WAITING,
		// detects fouls, offside, out-of-play, goals and time in GAME_PLAYING, and runs the
		// one-call setup branch of each restart state. Most setups end in GAME_FREEKICK; the block
		// after the chain then pins the ball and, when repartir is set, spreads both teams around
		// it. Finally both teams update against the ball.
		if(GameStates.mState != GameStates.STATE_RUNNING){
			return;
		}

		boolean repartir = false;
		int card = 0;
		
		if(GameStates.debug) Log.e("STRIKER", "state="+game_state+" "+ball.x+","+ball.y+" game_state_next_team="+game_state_next_team);
		// When the countdown ends, the queued state takes over and the ball is reset to the stored
		// point. It is released from any keeper, and its destination, height, speed and
		// acceleration are cleared, so every restart starts from a dead ball.
		if(game_state == GAME_WAITING){
			game_state_wait--;
			if(game_state_wait <= 0){
				game_state_last = game_state_next;
				game_state = game_state_next;
				
				ball.x = game_state_ball_x;
				ball.y = game_state_ball_y;
				if(ball.trapped){
					ball.trapped = false;
					ball.keeper_trap.has_ball = false;
					ball.keeper_trap = null;
				}
				ball.destination_x = ball.x;
				ball.destination_y = ball.y;
				
				//Inicializar los estados de la pelota
				ball.z = 0;
				ball.vx = 0;
				ball.vy = 0;
				ball.vz = 0;
				ball.ax = 0;
				ball.ay = 0;
				
				GameStates.ha_habido_falta = false;
				GameStates.ha_habido_offside = false;
			}
		}else if(game_state == GAME_PLAYING){
			// These checks run in this order on each call. A foul wins over offside, offside over
			// the ball leaving, and the side lines over the goal lines. An updateCards result of 1
			// shows a yellow and 2 a red; anything else goes straight to a free kick or penalty.
			// The restart always goes to the team that did not commit the foul.
			if(GameStates.ha_habido_falta){
				card = GameStates.player_falta.updateCards();
				float xf = GameStates.player_falta.x, yf = GameStates.player_falta.y;
				if(card == 1){
					setNextGameState(GAME_YELLOW, xf, yf, 1 - GameStates._equipo_falta);
				}else if(card == 2){
					setNextGameState(GAME_RED, xf, yf, 1 - GameStates._equipo_falta);
				}else{
					// A foul becomes a penalty when x is within 250 to 750 and y is deep in the
					// fouling team's end: 193 or less for team 1, 1186 or more for team 0.
					// Example: team 1 fouls at (400, 150), so team 0 gets a penalty from (500,
					// 140).
					int next = GAME_FAULT;
					//Comprobar si la falta ha sido dentro del area y generar un penalti
					if((xf >= 250 && xf <= 750) && 
							((yf <= 193 && GameStates._equipo_falta == 1) || (yf >= 1186 && GameStates._equipo_falta == 0))
							){
						next = GAME_PENALTY;
						
						if(GameStates._equipo_falta == 1){ //visitor
							xf = 500;
							yf = 140;
						}else{ //local
							xf = 500;
							yf = 1240;							
						}
					}
					setNextGameState(next, xf, yf, 1 - GameStates._equipo_falta);
				}
			}else if(GameStates.ha_habido_offside && control_ai != 0){
				setNextGameState(GAME_OFFSIDE, GameStates.player_falta.x, GameStates.player_falta.y, 1 - GameStates._equipo_falta);
			}else if(ball.x < 0 || ball.x > GameStates.MAXX){ //throw in
				setNextGameState(GAME_THROWIN, ball.x < 0 ? 0 : GameStates.MAXX, ball.y, 1 - GameStates.last_team_touch);
			}else if(ball.y < 0 || ball.y > GameStates.MAXY){ //Corner o Gol
				// Crossing a goal line between GOAL_MINX and GOAL_MAXX below height 44 counts as a
				// goal: past y 0 it scores for team 0, past MAXY for team 1. The restart is from
				// the centre spot (499, 689).
				if((ball.x >= GameStates.GOAL_MINX) && (ball.x <= GameStates.GOAL_MAXX) && ball.z < 44){ //La pelota ha hecho gol
					if(sound_gol > 0) SoundManager.playSound(sound_gol, 0.6f, 0.6f, 1, 0, 1);
					teams[ball.y < 0 ? 0 : 1].goals++;
					setNextGameState(GAME_GOAL, 500 - 1, 689, ball.y < 0 ? 0 : 1);
				}else{ //La pelota ha salido por la linea de meta
					if(ball.y < 0){
						// Past y 0, a last touch by team 0 gives team 1 a goal kick, and any other
						// last touch gives team 0 a corner; past MAXY the outcomes are reversed.
						// The side is chosen by comparing ball.x with 499.
						if(GameStates.last_team_touch == 0){ //Saque de puerta
							float x = 0, y = 0;
							
							if(ball.x < 500 - 1) x = GameStates.GOALKICK_MINX;
							else x = GameStates.GOALKICK_MAXX;
							y = GameStates.GOALKICK_MINY;
							setNextGameState(GAME_GOALKICK, x, y, 1);
						}else{ //Corner
							float x = 0, y = 0;
							
							if(ball.x < 500 - 1) x = 0;
							else x = GameStates.MAXX;
							y = 0;
							
							setNextGameState(GAME_CORNER, x, y, 0);
						}					
					}else{
						if(GameStates.last_team_touch == 0){ //Corner
							float x = 0, y = 0;
							
							if(ball.x < 500 - 1) x = 0;
							else x = GameStates.MAXX;
							y = GameStates.MAXY;
							
							setNextGameState(GAME_CORNER, x, y, 1);
						}else{ //Saque de puerta
							float x = 0, y = 0;
							
							if(ball.x < 500 - 1) x = GameStates.GOALKICK_MINX;
							else x = GameStates.GOALKICK_MAXX;
							y = GameStates.GOALKICK_MAXY;
							
							setNextGameState(GAME_GOALKICK, x, y, 0);
						}
					}
				}
			}else{
				// Time ends a half only while the ball is between y 229 and 1149. Outside that
				// band the check waits for a later call, so a half can run past its turn count.
				// Half time is checked only in the first half.
				if(turno > maxturns){
					if(ball.y > 229 && ball.y < 1149){
						setNextGameState(GAME_END, 500 - 1, 689, 0);
					}
				}else if(turno > turn_half_time){
					if(half == 1 && ball.y > 229 && ball.y < 1149){
						setNextGameState(GAME_HALFTIME, 500 - 1, 689, 0);
					}
				}
			}
		}else if(game_state == GAME_YELLOW || game_state == GAME_RED){
			// The card is shown first. On the next tick it turns into a fault or a penalty with no
			// second wait. A penalty moves the ball from the foul to the penalty spot.
			float xf = GameStates.player_falta.x, yf = GameStates.player_falta.y;
			int next = GAME_FAULT;
			//Comprobar si la falta ha sido dentro del area y generar un penalti
			if((xf >= 250 && xf <= 750) && 
					((yf <= 193 && GameStates._equipo_falta == 1) || (yf >= 1186 && GameStates._equipo_falta == 0))
					){
				next = GAME_PENALTY;
				if(GameStates._equipo_falta == 1){ //visitor
					xf = 500;
					yf = 140;
				}else{ //local
					xf = 500;
					yf = 1240;							
				}
			}
			// The spot is read again from player_falta, so that field must still be set here. Only
			// the GAME_FAULT and GAME_PENALTY branches clear it.
			ball.x = ball.destination_x = xf;
			ball.y = ball.destination_y = yf;
			game_state = next;
		}else if(game_state == GAME_FAULT){
			// A plain foul clears the foul record and becomes a free kick, with both teams spread
			// around the ball.
			repartir = true;
			GameStates.ha_habido_falta = false;
			GameStates.player_falta = null;
			GameStates._equipo_falta = 0;
			game_state = GAME_FREEKICK;
		}else if(game_state == GAME_PENALTY){
			// Lines every player up in a fan starting at y 245 when team 0 takes the kick, or 1135
			// otherwise, alternating left and right of x 500 and stepping along y toward the
			// spot's end.
			float xo = 500, yo = (game_state_next_team == 0 ? 245 : 1135);
			int i = 0;
			for(Player p : players){
				// Example with team 0 kicking: i = 0 to 3 give x 500, 489, 522, 467 and y 245,
				// 243, 241, 239. Integer division keeps the steps whole.
				p.x = xo + (i%2 == 0 ? 1 : -1) * (i*22/2);
				p.y = yo + (game_state_next_team == 0 ? -1 : 1) * (i*4/2);
				p.setAction(Player.STOPPED);
				i++;
			}

			// The nearest player of the kicking team is then moved onto the ball. The line-up is
			// not spread afterwards.
			searchFreekickLauncher();
			repartir = false;
			GameStates.ha_habido_falta = false;
			GameStates.player_falta = null;
			GameStates._equipo_falta = 0;
			game_state = GAME_FREEKICK;
		}else if(game_state == GAME_CORNER){
			repartir = true;
			game_state = GAME_FREEKICK;
		}else if(game_state == GAME_OFFSIDE){
			repartir = true;
			game_state = GAME_FREEKICK;
		}else if(game_state == GAME_GOALKICK){
			// A goal kick first places both teams as for a restart at the centre spot. It then
			// clears 100 units around the ball for the defending side and 50 for the kicking side.
			posicionarFalta(500 - 1, 689);
			repartir = false;
			separarRadio(100);
			searchFreekickLauncher();
			
			game_state = GAME_FREEKICK;
		}else if(game_state == GAME_GOAL){
			// Starts the replay from frame 0. updateState returns early until the replay ends, and
			// the queued GAME_START then kicks off.
			repetition_index = 0;
			
			GameStates.mState = GameStates.STATE_REPLAY;
						
			game_state = GAME_START;
		}else if(game_state == GAME_START){
			Message msg = mHandler.obtainMessage(5);
			mHandler.sendMessage(msg);
			
			// Players return to their start positions: team 0 in the lower half and team 1 in the
			// upper half, at half their start y. The team not kicking off is kept out of the other
			// half, with team 0 at y 840 or more and team 1 at 539 or less.
			for(Player p : players){
				p.x = p.x_start;
				if(p._equipo == 0){
					p.y = GameStates.SIZEY / 2 + p.y_start / 2.0f;
					if(game_state_next_team == 1 && p.y < 840) p.y = 840;
				}else{
					p.y = p.y_start / 2.0f;
					if(game_state_next_team == 0 && p.y > 539) p.y = 539;
				}
				p._xdest = p.x; p._ydest = p.y;
				p.setAction(Player.STOPPED);
			}
			separarRadio(100);
			searchFreekickLauncher();
			
			repartir = false;
			game_state = GAME_FREEKICK;
		}else if(game_state == GAME_THROWIN){
			repartir = true;
			game_state = GAME_FREEKICK;
		}else if(game_state == GAME_END){
			SoundManager.stopSound(stream_crowd);
			Message msg = mHandler.obtainMessage(2);
			mHandler.sendMessage(msg);
			
			response_listener.getSceneResponse(0);
			
			repartir = false;
		}else if(game_state == GAME_HALFTIME){
			Message msg = mHandler.obtainMessage(5);
			mHandler.sendMessage(msg);
			
			// Swaps the two Team objects so each plays toward the other end, renumbers them, and
			// republishes the array through GameStates.
			Team aux = teams[0];
			teams[0] = teams[1];
			teams[1] = aux;
			teams[0].changeIdTeam(0);
			teams[1].changeIdTeam(1);
			GameStates.teams = teams;
			
			for(Player p : players){
				p.x = p.x_start;
				if(p._equipo == 0){
					p.y = GameStates.SIZEY / 2 + p.y_start / 2.0f;
					if(game_state_next_team == 1 && p.y < 840) p.y = 840;
				}else{
					p.y = p.y_start / 2.0f;
					if(game_state_next_team == 0 && p.y > 539) p.y = 539;
				}	
				p.setAction(Player.STOPPED);
			}
			
			separarRadio(100);
			searchFreekickLauncher();
			
			repartir = false;
			game_state = GAME_FREEKICK;
			// Resetting to the half-time turn drops any overrun spent waiting for the ball to
			// reach the middle band, so the second half gets its full length. Example: if half
			// time fired at turn 4700 with the half at 4688, the clock restarts at 4688.
			turno = (int)turn_half_time;
			half = 2;
		}
		
		// This runs on every call while the state is GAME_FREEKICK, not only on entry. The ball is
		// held at rest on its spot until a team's updateInput changes the state, and repartir is
		// true only on the call that entered it.
		if(game_state == GAME_FREEKICK){
			if(ball.trapped){
				ball.trapped = false;
				ball.keeper_trap.has_ball = false;
				ball.keeper_trap = null;
			}
			ball.destination_x = ball.x;
			ball.destination_y = ball.y;
			
			//Inicializar los estados de la pelota
			ball.z = 0;
			ball.vx = 0;
			ball.vy = 0;
			ball.vz = 0;
			ball.ax = 0;
			ball.ay = 0;
			
			// A throw-in starts the ball at height 30.
			if(game_state_last == GAME_THROWIN)
				ball.z = 30;
			
			// The formation point passed to posicionarFalta is not the ball's y. For team 0 it is
			// halved, with a minimum of 10; for team 1 it moves halfway toward MAXY, with a
			// maximum of 1369. Throw-ins keep the ball's y. Example: ball at y 600 with team 0
			// kicking gives 300.
			if(repartir){
				float posy = ball.y;
				if(game_state_last != GAME_THROWIN){
					if(game_state_next_team == 0){
						posy = posy / 2;
						if (posy < 10) posy = 10;
					}else{
						posy = posy + ((GameStates.MAXY - posy) / 2); 
						if (posy > 1369) posy = 1369;
					}
				}

				posicionarFalta(ball.x, posy);
				separarRadio(200);
				crearBarrera();
				searchFreekickLauncher();
			}
		}
		
		//update state jugadores
		teams[0].updateState(ball);
		teams[1].updateState(ball);
	}
	
	/**
	 * Both teams take formation around (xf, yf) and recompute their last-defender line. Only then
	 * is each player in main_players 0 to 9 who has not been sent off moved by evitarOffside.
	 */
	private void posicionarFalta(float xf, float yf) {
		teams[0].posicionarFalta(xf, yf);
		teams[1].posicionarFalta(xf, yf);
		teams[0].recalcularLastDefY();
		teams[1].recalcularLastDefY();
		for(int j = 0; j < 2; j++){
			for(int i = 0; i < 10; i++){
				Player p = teams[j].main_players[i];
				if(!p.expulsado) p.y = teams[j].evitarOffside(p, p.y);
			}
		}
	}

	/**
	 * Builds a wall for the team not taking the kick, only within 564 units of the goal at (500,
	 * 0), or (500, MAXY) when team 1 kicks. The size is ceil(|sin| * 6) of the angle from goal to
	 * ball, minus one for each full 64 units beyond 180.
	 */
	private int crearBarrera() {
		int num_players = 0;
		float xgoal = 500, ygoal = 0;
		if(game_state_next_team != 0) ygoal = GameStates.MAXY;
		
		float dgoal = ball.getDistance(xgoal, ygoal);
		if(dgoal <= 564){
			float ang = (float) Math.atan2(ball.y - ygoal, ball.x - xgoal);
			//Numero de jugadores de la barrera en funcion del angulo
			num_players = (int)Math.ceil(Math.abs(Math.sin(ang) * 6.0));
			//Ajuste en funcion de la distancia
			if(dgoal > 180){
				// Example: a ball straight in front of goal at 300 units gives ceil(6) = 6, then
				// (300 - 180) / 64 = 1 in integer division, so 5 players. Near the goal line sin
				// is small and the count drops toward 0, and then no wall is built.
				int dif = ((int) Math.floor(dgoal - 180)) / 64;
				num_players = num_players - dif;
			}
			
			if(num_players > 0){
				Player[] players_barrera = teams[1 - game_state_next_team].getPlayerAlejados(num_players);
				
				float player_separation = 20;
				
				// The wall's centre sits 100 units from the ball, five times the 20 spacing, along
				// the line to the goal.
				float mod = player_separation * 5;
				ang = (float) Math.atan2(ygoal - ball.y, xgoal - ball.x);
				float xp = ball.x + (float) Math.cos(ang) * mod, yp = ball.y + (float) Math.sin(ang) * mod;
				
				// This angle is perpendicular to the ball-to-goal line. The first player starts
				// half the wall width, (n - 1) * 20 / 2, to one side, and each next one steps 20
				// along it, so 5 players span 80 units centred on that point.
				ang = (float) Math.atan2(-(xgoal - ball.x), (ygoal - ball.y));
				float width_barrera = (num_players - 1) * player_separation;
				xp -= ((float) Math.cos(ang) * (width_barrera / 2));
				yp -= ((float) Math.sin(ang) * (width_barrera / 2));

				for (int i = 0; i < players_barrera.length; i++) {
					players_barrera[i].x = xp;
					players_barrera[i].y = yp;
					players_barrera[i].setDestination(players_barrera[i].x, players_barrera[i].y);
					players_barrera[i].setAction(Player.STOPPED);
					xp += ((float) Math.cos(ang) * player_separation);
					yp += ((float) Math.sin(ang) * player_separation);
				}
			}
		}
		
		// The count can be zero or negative far from goal. No caller uses it.
		return num_players;
	}
	
	/**
	 * The team not taking the restart is cleared from radio around the ball and the kicking team
	 * only from half of it, so opponents keep twice the distance.
	 */
	private void separarRadio(float radio) {
		separarRadio(radio, 1 - game_state_next_team);
		separarRadio(radio/2, game_state_next_team);
	}

	/**
	 * Any player whose Manhattan distance to the ball is under radio is pushed out along the line
	 * from ball to player to exactly radio in straight-line distance, then clamped to the pitch
	 * and stopped. Example: with radio 100, a player 30 along x and 40 along y moves to 60 and 80.
	 * A player exactly on the ball gets angle 0 and goes radio along +x.
	 */
	private void separarRadio(float radio, int id_equipo) {
		for (Player p : teams[id_equipo].main_players) {
			if (p.getManhatanDistance(ball) < radio) {
				float ang = (float) Math.atan2(p.y - ball.y, p.x - ball.x);
				p.x = ball.x + (float) Math.cos(ang) * radio;

				p.y = ball.y + (float) Math.sin(ang) * radio;

				// Clamping at a side or goal line can leave the player inside radio again.
				if(p.x < 0) p.x = 0;
				if(p.x >= GameStates.MAXX) p.x = GameStates.MAXX;
				if(p.y < 0) p.y = 0;
				if(p.y >= GameStates.MAXY) p.y = GameStates.MAXY;
				
				p.setDestination(p.x, p.y);
				p.setAction(Player.STOPPED);
			}
		}
	}
	
	/**
	 * Puts the kicking team's player nearest the ball onto it and stops him. For a throw-in the
	 * ball waits to be thrown, and the taker faces east when the ball is left of x 499, west
	 * otherwise, and waits in the WAIT_BAND action.
	 */
	private void searchFreekickLauncher() {
		Player p = teams[game_state_next_team].getNearestPlayerBall(ball);
		p.x = ball.x;
		p.y = ball.y;			
		p.setDestination(ball.x, ball.y);
		p.setAction(Player.STOPPED);
		
		if(game_state_last == GAME_THROWIN){
			ball.setWaitingBandOut();
			if(ball.x < 500 - 1) p.setDirection(Player.EAST);
			else p.setDirection(Player.WEST);
			p.setAction(Player.WAIT_BAND);
		}
	}
	
    /**
     * Key presses are forwarded to both controls whatever the scene state.
     */
    public void onKeyDown(int keyCode, KeyEvent event){
    	teams[0].control.onKeyDown(keyCode, event);
    	teams[1].control.onKeyDown(keyCode, event);
    }
    
    /**
     * After forwarding, menu or back toggles between STATE_PAUSE and STATE_RUNNING, except in
     * STATE_ORDERS. Pausing during a replay also works, and resuming then goes straight to
     * running.
     */
    public void onKeyUp(int keyCode, KeyEvent event){
    	teams[0].control.onKeyUp(keyCode, event);
    	teams[1].control.onKeyUp(keyCode, event);
    	
    	//Menu
    	if(GameStates.mState != GameStates.STATE_ORDERS && (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)){
    		if(GameStates.mState == GameStates.STATE_PAUSE){
    			GameStates.mState = GameStates.STATE_RUNNING;
    		}else{
    			button_quit.setStatus(0);
    	        button_resume.setStatus(0);
    			GameStates.mState = GameStates.STATE_PAUSE;
    		}
    	}
    }
	
	/**
	 * Any touch in STATE_ORDERS starts the match. In STATE_PAUSE touches drive the two buttons,
	 * while running they go to both controls, and during a replay a touch ends it.
	 */
	public void onTouchEvent(MotionEvent event) {
		if(GameStates.mState == GameStates.STATE_ORDERS){
			startGame();
			return;
		}
		
		if(GameStates.mState == GameStates.STATE_PAUSE){
			// Screen coordinates are divided by GameStates.scale to match the button positions.
			float xt = event.getX() / GameStates.scale, yt = event.getY() / GameStates.scale;

	        // A press highlights a button. A release clears both highlights and then acts on the
	        // button under the finger, so a press that slides off does nothing.
	        if (event.getAction() == MotionEvent.ACTION_UP) {
	        	button_quit.setStatus(0);
		        button_resume.setStatus(0);
	        	// Quitting returns to the running state, stops the crowd, sends message 2 and
	        	// answers the listener with -1, whereas full time answers 0.
	        	if(button_quit.touched(xt, yt)){
	        		GameStates.mState = GameStates.STATE_RUNNING;
	        		SoundManager.stopSound(stream_crowd);
	        		Message msg = mHandler.obtainMessage(2);
	    			mHandler.sendMessage(msg);
	    			response_listener.getSceneResponse(-1);
	            }else if(button_resume.touched(xt, yt)){
	            	GameStates.mState = GameStates.STATE_RUNNING;
	            }
	        }else if (event.getAction() == MotionEvent.ACTION_DOWN) {
		        if(button_quit.touched(xt, yt)){
		        	button_quit.setStatus(1);
	            }else if(button_resume.touched(xt, yt)){
	            	button_resume.setStatus(1);
	            }
	        }
			
			return;
		}

		if(GameStates.mState == GameStates.STATE_RUNNING){
			teams[0].control.onTouchEvent(event);
			teams[1].control.onTouchEvent(event);
		}else if(GameStates.mState == GameStates.STATE_REPLAY){
			GameStates.mState = GameStates.STATE_RUNNING;
		}
		
	}
	
	/**
	 * During GAME_WAITING both controls are reset on every call, and the method returns before the
	 * camera update, so input made during a stoppage is dropped. In play both teams get input,
	 * with team 1 seeing team 0's returned state. In a free kick only the kicking team gets input,
	 * and its return value is what ends GAME_FREEKICK.
	 */
	public void updateInput(){ 
		if(GameStates.mState == GameStates.STATE_RUNNING){
			if(game_state == GAME_WAITING){
				//Limpiamos todos los input en este momento
				teams[0].control.reset();
				teams[1].control.reset();
				return;
			}
			
			if(game_state == GAME_PLAYING){
				game_state = teams[0].updateInput(ball, game_state, game_state_last, game_state_next_team, turno);
				game_state = teams[1].updateInput(ball, game_state, game_state_last, game_state_next_team, turno);
			}else if(game_state == GAME_FREEKICK && game_state_next_team == 0){
				game_state = teams[0].updateInput(ball, game_state, game_state_last, game_state_next_team, turno);
			}else if(game_state == GAME_FREEKICK && game_state_next_team == 1){
				game_state = teams[1].updateInput(ball, game_state, game_state_last, game_state_next_team, turno);
			}
			
			// The camera follows the ball. This call is skipped during GAME_WAITING.
			setCanvasOffset(ball.x, ball.y);
		}
	}
	
	/**
	 * Every 20th turn both teams take positions around the ball, or around the centre spot while a
	 * keeper holds it. The last-defender line is recomputed on every call during play.
	 */
	public void updateAI() {
		if(GameStates.mState == GameStates.STATE_RUNNING){
			if(game_state == GAME_PLAYING){
				//Posicionamiento de los jugadores cada 20 turnos
				if(turno % 20 == 0){
					if(ball.trapped) { //Si la pelota esta con un portero
						teams[0].posicionar(500 - 1, 689, false);
						teams[1].posicionar(500 - 1, 689, false);
					}else{
						teams[0].posicionar(ball.x, ball.y, false);
						teams[1].posicionar(ball.x, ball.y, false);
					}
				}
				//Se recalcula 1 vez por turno
				teams[0].recalcularLastDefY();
				teams[1].recalcularLastDefY();
			}
		}
	}
	/**
	 * The ball moves on every call; referees, keepers and players move only on even turns, in two
	 * phases: every player runs updateStatus before any runs commitStatus. While waiting, keepers
	 * go first and the method returns early, so on those turns the event panel and goal_object are
	 * not updated. In play, keepers follow the players and each team's own physics runs last.
	 */
	public void updatePhysics() {
		if(GameStates.mState == GameStates.STATE_RUNNING){
			//update ball
			ball.updateStatus(turno, lista_objetos);
			
			if(turno % 2 == 0){
				//update referees
				for (Referee r : referees) {
					r.updateStatus(turno, game_state, game_state_next);
					r.commitStatus(turno);
				}
	
				//update players
				if(game_state == GAME_WAITING){
					for (Keeper p : keepers) {
						p.updateStatus(turno, ball, game_state);
					}
					
					for (Player p : players) {
						// Stopped players turn to face the ball.
						if(p._action == Player.STOPPED) p.setDirection(p.getDirection((int)(ball.x - p.x), (int)(ball.y - p.y)));
						p.updateStatus(turno);
					}
					
					for (Player p : players) {
						p.commitStatus(turno, game_state);
					}
					return;
				}else{
					for (Player p : players) {
						if(p._action == Player.STOPPED) p.setDirection(p.getDirection((int)(ball.x - p.x), (int)(ball.y - p.y)));
						p.updateStatus(turno);
					}
					
					for (Keeper p : keepers) {
						p.updateStatus(turno, ball, game_state);
					}
					
					for (Player p : players) {
						p.commitStatus(turno, game_state);
					}
					
					teams[0].updatePhysics(ball, game_state, game_state_next_team);
					teams[1].updatePhysics(ball, game_state, game_state_next_team);
				}
			}
			
			event_panel.updateStatus(turno);
			event_icon.updateStatus(turno);
			
			// Once the panel has reached x 0 and finished animating, its slide back out, and the
			// icon's, is queued with turno + 60.
			if(event_panel.x >= 0 && !event_panel.animating){
				event_panel.animate( - event_panel.bmp.getWidth() - 10, event_panel.y, 10, turno + 60);
				event_icon.animate( - event_panel.bmp.getWidth() - 10 + 10, event_panel.y - 20, 10, turno + 60);
			}
			
			goal_object.updateStatus(turno);
		}
		
	}
	
	/**
	 * turno advances only here, once per running frame, so pause and replay stop the clock. The
	 * replay sleeps 40 ms per frame and ends after 300 frames, about 12 seconds plus drawing time,
	 * unless a touch ends it sooner.
	 */
	public void updateCanvas(Canvas canvas) {
		if(GameStates.mState == GameStates.STATE_RUNNING){
			doDrawRunning(canvas);
			
			turno++;
		}else if(GameStates.mState == GameStates.STATE_PAUSE){
			doDrawRunning(canvas);
		}else if(GameStates.mState == GameStates.STATE_REPLAY){
			doDrawReplay(canvas);
			
			try {
				Thread.sleep(40L);
			}catch(Exception e){ }
			
			repetition_index++;
			//Controlar repeticion tiempo
			if(repetition_index >= 300) GameStates.mState = GameStates.STATE_RUNNING;
		}
	}
	
	/**
	 * Draws frame repetition_index of the replay. Recorded y values are refreshed for players,
	 * referees and the ball before the sort, while other objects take their live y. The camera
	 * centres on the ball's recorded position. Only the pitch, the objects, the shadow overlay and
	 * a blinking replay mark are drawn.
	 */
	private void doDrawReplay(Canvas canvas){

		for (int i = 0; i < lista_objetos.length; i++) {
			if(lista_objetos[i].visible){
				if(lista_objetos[i] instanceof Player){
					((Player)lista_objetos[i]).calcularYReplay(repetition_index);
				}else if(lista_objetos[i] instanceof Referee){
					((Referee)lista_objetos[i]).calcularYReplay(repetition_index);
				}else if(lista_objetos[i] instanceof BallGameObject){
					((BallGameObject)lista_objetos[i]).calcularYReplay(repetition_index);
				}else{
					lista_objetos[i].y_replay = (int) lista_objetos[i].y;
				}
			}
		}

		//Ordenamos segun la posicion de la repeticion
		Arrays.sort(lista_objetos, comparator_replay);
		
		int ind = ball.repetition.getIndex(repetition_index);
		int xb = ball.repetition.x[ind];
		int yb = ball.repetition.y[ind];


		setCanvasOffset(xb, yb);
				
		canvas.setDrawFilter(df_fast);
		
		canvas.translate(GameStates.canvas_offset_x, GameStates.canvas_offset_y);
		
		// Fills the whole translated canvas with the grass paint before any object is drawn.
		canvas.drawPaint(mPaint);
		
		for (int i = 0; i < lista_objetos.length; i++) {
			if(lista_objetos[i].visible){
				if(lista_objetos[i] instanceof Player){
					((Player)lista_objetos[i]).drawReplay(canvas, paint_sprites, repetition_index);
				}else if(lista_objetos[i] instanceof Referee){
					((Referee)lista_objetos[i]).drawReplay(canvas, paint_sprites, repetition_index);
				}else if(lista_objetos[i] instanceof BallGameObject){
					((BallGameObject)lista_objetos[i]).drawReplay(canvas, paint_sprites, repetition_index);
				}else{
					lista_objetos[i].drawObject(canvas, paint_sprites);
				}
			}
		}

        // The shadow bitmap sits at (40, -100), and the tiled rectangle covers everything left of
        // x 40 from y -100 to SIZEY + 100.
        if(draw_sombra){
            canvas.drawBitmap(sombracampo, 40, - 100, paint_sprites);
            canvas.drawRect(-100 - (GameStates.height / 2), -100, 40, 100 + GameStates.SIZEY, mPaint_sombra);
        }
		
		canvas.translate( - GameStates.canvas_offset_x, - GameStates.canvas_offset_y);
		
		// The mark shows for 5 frames, then hides for 5.
		if((repetition_index / 5) % 2 == 0) { 
			drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.replay_symbol), 5, 16, canvas, 16, Align.LEFT);
		}
	}
	
	/**
	 * Sorts the draw list with comparator, then draws the pitch, objects and shadow in pitch
	 * coordinates. It then undoes the translation and draws the fixed layers: event panel, goal or
	 * result text, minimap, controls, names, scores, clock, and the pause menu over a dark
	 * overlay.
	 */
	private void doDrawRunning(Canvas canvas){
		Arrays.sort(lista_objetos, comparator);
		
		canvas.setDrawFilter(df_fast);
				
		canvas.translate(GameStates.canvas_offset_x, GameStates.canvas_offset_y);

		canvas.drawPaint(mPaint);
		
		for (int i = 0; i < lista_objetos.length; i++) {
			if(lista_objetos[i].visible){
				lista_objetos[i].drawObject(canvas, paint_sprites);
			}
		}

        if(draw_sombra){
            canvas.drawBitmap(sombracampo, 40, - 100, paint_sprites);
            canvas.drawRect(-100 - (GameStates.height / 2), -100, 40, 100 + GameStates.SIZEY, mPaint_sombra);
        }
		
		canvas.translate( - GameStates.canvas_offset_x, - GameStates.canvas_offset_y);
		
		event_panel.drawObject(canvas, paint_sprites);
		event_icon.drawObject(canvas, paint_sprites);
		
		// goal_object holds the goal text, or the result text once setNextGameState has handled
		// GAME_END.
		if((game_state == GAME_WAITING) && (game_state_next == GAME_GOAL || game_state_next == GAME_END)){
			goal_object.drawObject(canvas, paint_sprites);
		}
		
		canvas.setDrawFilter(df_nice);
		
		//Minimapa
		if(draw_minimap) lineas_de_campo.drawObject(canvas, paint_sprites);
		
		for(int t = 0; t < 2; t++){
			Team team = teams[t];
			
	        team.control.doDraw(canvas);
	        
	        drawTextShadow(team.name, 5, team.position_marcador, canvas, 16, Align.LEFT);
	        drawTextShadow("" + team.goals, 160, team.position_marcador, canvas, 16, Align.RIGHT);
	        
	        //Radar
	        if(draw_minimap) for (Player p : team.main_players) {
	            // Radar dots scale pitch coordinates by 1/10 into the minimap box at (width - 110,
	            // height - 148), and a line marks each team's last_def_y.
	            canvas.drawCircle(GameStates.width - 10 - 100 + p.x / 10.0f, GameStates.height - 10 - 138 + p.y  / 10.0f, 2, team.color_radar);
	        }
	        if(draw_minimap) canvas.drawCircle(GameStates.width - 10 - 100 + team.keeper.x / 10.0f, GameStates.height - 10 - 138 + team.keeper.y  / 10.0f, 2, team.color_radar);
	        if(draw_minimap) canvas.drawLine(GameStates.width - 10 - 100 + 0, GameStates.height - 10 - 138 + team.last_def_y / 10.0f, GameStates.width - 10 - 100 + 100, GameStates.height - 10 - 138 + team.last_def_y / 10.0f, team.color_radar);
		}
		if(draw_minimap) canvas.drawCircle(GameStates.width - 10 - 100 + ball.x / 10.0f, GameStates.height - 10 - 138 + ball.y  / 10.0f, 2, pBlanco);
		
		//Scoreboard
		float partido_pasado = (turno / maxturns) * 90;
		// The clock always runs from 0 to 90 whatever the match length: turno / maxturns * 90
		// minutes. Example: turno 4688 of 9375 gives 45.0048, shown as 45:00.
		int minutes= (int)Math.floor(partido_pasado);
		int seconds = (int)Math.floor((partido_pasado - minutes) * 60);
		
		drawTextShadow((minutes<10?"0":"")+minutes+":"+(seconds<10?"0":"")+seconds, GameStates.width-5, 16, canvas, 16, Align.RIGHT);
		
		// The pause menu is drawn over the frozen match, because updateCanvas calls this method in
		// STATE_PAUSE too.
		if(GameStates.mState == GameStates.STATE_PAUSE){			
			canvas.drawPaint(paint_overlay);
			
			if(PlayerBitmap.currentActivity != null){
				drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.pause_menu), GameStates.width / 2, 90, canvas, 20, Align.CENTER, 255, 255, 255);
			}
			
			button_resume.drawObject(canvas, mPaint);
	        button_quit.drawObject(canvas, mPaint);
		}
		
		if(GameStates.debug){
			drawTextShadow("gs="+game_state+" bt="+(ball.trapped?1:0)+" bw="+(ball.waiting_band_out?1:0), 5, 70, canvas, 16, Align.LEFT);
		}
	}
	
	/**
	 * Aims the camera so that (x, y) is centred, shifted a quarter screen along y according to
	 * which team has the ball, and clamped to the pitch edges. It then eases toward the target: a
	 * gap over 5 closes by 20% per call, and a smaller one jumps straight there. Example: current
	 * -200 and target -300 give -220.
	 */
	public void setCanvasOffset(float x, float y){
		//Screen scroll
		float n_canvas_offset_x = -x + (GameStates.width / 2);
		float n_canvas_offset_y = -y + (GameStates.height / 2);
		
		//Para mirar al lado que va el jugador
		if(GameStates.player_has_ball != null){
			if(GameStates.player_has_ball._equipo == 0) n_canvas_offset_y += (GameStates.height / 4);
			else n_canvas_offset_y -= (GameStates.height / 4);
		}
		
		// The upper limits keep at most height / 2 + 100 along x and 100 along y; the lower limits
		// keep the far edge plus 100 inside the screen.
		if(n_canvas_offset_x > (GameStates.height / 2) + 100) n_canvas_offset_x = (GameStates.height / 2) + 100;
		if(n_canvas_offset_y > 100) n_canvas_offset_y = 100;
		if(n_canvas_offset_x < GameStates.width - (GameStates.SIZEX + 100)) n_canvas_offset_x = GameStates.width - (GameStates.SIZEX + 100);
		if(n_canvas_offset_y < GameStates.height - (GameStates.SIZEY + 100)) n_canvas_offset_y = GameStates.height - (GameStates.SIZEY + 100);
		
		//Suavizado del scroll
		float dif = n_canvas_offset_x - GameStates.canvas_offset_x;
		if(Math.abs(dif) > 5){
			dif = dif * 0.2f;
			n_canvas_offset_x = GameStates.canvas_offset_x + dif;
		}
		dif = n_canvas_offset_y - GameStates.canvas_offset_y;
		if(Math.abs(dif) > 5){ 
			dif = dif * 0.2f;
			n_canvas_offset_y = GameStates.canvas_offset_y + dif;
		}
		GameStates.canvas_offset_x = n_canvas_offset_x;
		GameStates.canvas_offset_y = n_canvas_offset_y;
	}

	public void updateSound(){
	}

    /**
     * In multiplayer each call sends message 55 with the ball position as text, such as
     * "pos#499.0;689.0;0.0;".
     */
    @Override
    public void updateAnimations() {
        if(multiplayer){
            Message msg = mHandler.obtainMessage(55);
            String p_msg = "pos#" + GameStates.ball.x + ";" + GameStates.ball.y + ";" + GameStates.ball.z + ";";
            msg.obj = p_msg;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * The crowd loop is stopped before the base scene stops.
     */
    @Override
	public void stopScene() {
		SoundManager.stopSound(stream_crowd);
		super.stopScene();
	}

	/**
	 * Pausing the activity stops the crowd loop before the base class pauses.
	 */
	@Override
    public void pauseScene() { SoundManager.stopSound(stream_crowd); super.pauseScene(); }

	/**
	 * The teams are recycled after the base class, and they must have been created by startScene.
	 */
	@Override
	public void recycle(){
		super.recycle();
        teams[0].recycle();
        teams[1].recycle();
	}
}
