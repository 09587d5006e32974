package com.solvoza.android.strikersoccer;

import android.util.DisplayMetrics;

/**
 * All match and screen state is static and shared by every scene; mState holds one of the STATE_
 * constants.
 */
public class GameStates {
    public static final int STATE_START = -1;
    public static final int STATE_ORDERS = 0;
    public static final int STATE_END_GAME = 1;
    public static final int STATE_PAUSE = 2;
    public static final int STATE_RUNNING = 3;
    public static final int STATE_WAITING_RIVAL = 4;
	public static final int STATE_ORDERS_MOVE = 5;
	public static final int STATE_REPLAY = 6;
    
    /**
     * Pitch coordinates run from 0 to MAXX and from 0 to MAXY inclusive, one less than SIZEX and
     * SIZEY.
     */
    public static final int MAXX = 999;
    public static final int MAXY = 1379;
    public static final int SIZEX = 1000;
    public static final int SIZEY = 1380;  

    public static int mState;
    public static BallGameObject ball;
    public static Team[] teams;

    //Control en red - jugador y local)
    public static Control remote_control;    
    public static Control local_control;

    //Equipo que ha tocado la pelota el último
    public static int last_team_touch = 0;
    
    //Jugador que ha tocado la pelota el último
    public static Player last_player_touch = null;

    //Jugador de campo que ha tocado la pelota el último (se usa para el tema 
    //de fuera de juego)
    public static Player last_field_player_touch = null;
    
    public static long last_turn_recuperacion = 0;

    // Qué equipo ha rellizado la falta  ...     
    public static boolean ha_habido_falta = false;
    public static boolean ha_habido_offside = false;
    public static int _equipo_falta = 0;
    public static Player player_falta = null;
    public static Player player_recibe_falta = null;
        
    //Constantes portería
    public static final int GOAL_MINX = 422;
    public static final int GOAL_MAXX = 576;

    //Resolución lógica de la pantalla
    public static int width = 0;
    public static int height = 0;
    public static float density = 1.0f;
    public static float scale = 1.0f;
    public static boolean scaled = false;
        
    //Estas variables sirven para salvar los valores originales, devolver
    //la resolución a su estado a dado la app., etc.
    public static int original_width = 0;
    public static int original_height = 0;
    public static float original_scale = 0.0f;  
    public static boolean original_scaled = false;
    
    //Resolución del hardware de verdad
    public static int hardw_width = 0;
    public static int hardw_height = 0;
    
	public static final int ACHIEVEMENT_3_GOALS = 478;
	
	//Constantes de los límites del goal-kick
    public static final int GOALKICK_MAXY = 1300;
    public static final int GOALKICK_MINY = 80;
    public static final int GOALKICK_MAXX = 632;
    public static final int GOALKICK_MINX =  365;
    
    public static Player player_has_ball = null;
        
    //Sirve para saber si estamos en tanda de penaltis o no
    public static boolean tanda_penaltis = false;
    
    //Cuando existe un cambio, define a qué equipo le toca (0 = local)
    public static int equipo_saca_en_cambios = -1;
    
    //Status en el cambio de jugadores (para ajustar el tema de los OnsceenControls)
    public static int estado_en_cambios = 0;
    
    
    //Lleva el control del tiempo de juego entre turnos (cuando tú y tu jugador daís un toque a pelota)
    public static long turn_time = 0l;

    //Variable para hacer debugs y ver las estadísticas por pantalla.
    public static boolean debug = false;
    
    //Canvas offset para que se posicione en el centro
    public static float canvas_offset_x = 0.0f;
    public static float canvas_offset_y = 0.0f;
    public static float shoot_position_x = -1.0f;
    public static float shoot_position_y = -1.0f;
    public static float shoot_spin = 0.0f;

    public static boolean hay_barrera = false;

    public static void initialize(DisplayMetrics dm) {
        width = dm.widthPixels;
        height = dm.heightPixels;
        density = dm.density;    	
    }
    
    /**
     * Works in a logical screen fixed at 320 high; the width keeps the hardware aspect ratio. For
     * example, 800x480 gives width 320*800/480 = 533, scale 1.5 and scaled true. h must be
     * non-zero, because the integer division throws on 0.
     */
    public static void recalcularSize(int w, int h) {
    	hardw_width = w;
    	hardw_height = h;
    	
        //Vamos a forzar la altura a 320.
        height = 320;

        //Y vamos a calcular el ancho como el alto/ancho de la pantalla
        width = (height * w) / h;
        scale = (float)h / (float)height;
        if (h != height)
        	scaled = true;
        else
        	scaled = false;

        // The originals are saved before the game starts so that setDefaultResolution can restore
        // them after setHardwareResolution.
        original_width = width;
        original_height = height;
        original_scale = scale;
        original_scaled = scaled;

        MainGame.startGame();
    }
    
	/**
	 * Switches to raw hardware pixels with no scaling; the saved originals are left untouched.
	 */
	public static void setHardwareResolution() {
		height = hardw_height;
		width = hardw_width;
		scale = 1.0f;
		scaled = false;
	}	
	
	public static void setDefaultResolution() {
		height = original_height;
		width = original_width;
		scale = original_scale;
		scaled = original_scaled;		
	}
	
	/**
	 * A null player is ignored. A keeper updates last_player_touch and the team but never
	 * last_field_player_touch.
	 */
	public static void setLastTeamTouch(Player p)
	{
		if (p != null) {
			int id_team = p._equipo;
        	
			if (!(p instanceof Keeper))
				last_field_player_touch = p;
        	
			last_player_touch = p;
			last_team_touch = id_team;
		}
	}	
}
