/*
 * Drives one team's controlled player in a kids mode where movement is chosen automatically and
 * the user only charges and releases shots. Touch events fill per-pointer coordinate arrays and
 * mark which pointer sits on the left or right half of the screen. update then steers the player
 * toward the ball, toward a predicted rival position or, when holding the ball, through the best
 * gap among nearby rivals toward goal, and turns a held-then-released right-side touch into a shot
 * or pass. Results go into the inherited control_dir, control_dirx/diry, control_s,
 * control_s_force and control_s_x/y fields, and doDraw renders the charge bar and direction arrow
 * from that same state. create loads the bitmaps and paints that doDraw needs, and the constructor
 * calls it.
 */
package com.solvoza.android.strikersoccer;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class ControlUserTouch2Kids extends Control {

    private Bitmap minigoal = null;
    private Paint jPaint1, jPaint2, jPaintControl, jPaint, jPaint3, pDebug = null;
    private Bitmap user, bg;
    float width = 0;
    /**
     * Half the screen width; touches left of it fill the left pointer slot and all others fill the
     * right (shoot) slot.
     */
    int width2 = 0;
    /**
     * Last position per pointer id, in game units after dividing by GameStates.scale; pointer ids
     * index these 10-slot arrays directly.
     */
    int[] touchX;
    int[] touchY;
    boolean[] touched;
    int control_dir_id;
    int control_s_id;
    /**
     * Charge cap: adding 3 per update from 0 reaches 45 after 15 updates.
     */
    private static final int control_s_max_force = 45;
    private static final int control_s_inc_force = 3;
    /**
     * A released charge above this value shoots at goal instead of passing; at 3 per update, 18 is
     * the first value above it, six updates after the charge starts.
     */
    private static final int control_s_shoot_force = 15;
    float height = 0;
    Random r;
    float control_xs_orig = 0, control_ys_orig = 0;
    /**
     * True while a shot charge is building, set by a right-side touch or the D-pad centre key.
     */
    boolean control_s_subiendo = false;
    int boton_pulsado = 0;
    int boton_alpha = 0;

    /**
     * These two flags and control_dir_alpha drive the arrow paint fade in checkControlDirAlpha.
     */
    boolean control_dir_soltado = false;
    boolean control_dir_pulsado = false;
    int control_dir_alpha = 255;
    /**
     * Pointer ids: slot 0 holds the latest left-half touch, slot 1 the latest right-half touch,
     * which is reset to 9 after each release.
     */
    int[] control_index;
    float PI = 3.1415926536f;
    /**
     * Half-width of the wedge behind the player that avanzar excludes; avanzar recomputes it from
     * the distance to the y=689 line.
     */
    float angulo_libre = PI / 4;
    float gapAngleStart;
    float gapAngleEnd;
    float minang = 0;
    float maxang = 0;
    float ang_port = 0;
    /**
     * avanzar considers only rivals closer than this many units, and gives the two arc boundaries
     * a quarter of it as their distance.
     */
    float mindist = 250;
    /**
     * Reused by every avanzar call, which clears it first.
     */
    ArrayList<Angulo> angulos = new ArrayList<Angulo>();
    /**
     * Angle that convertirAng treats as zero; avanzar sets it to the start of the allowed arc.
     */
    float ang_origen = 0;

    float ang_ant = 0;

    public ControlUserTouch2Kids(int id_team, Scene s) {

        touchX = new int[10];
        touchY = new int[10];
        touched = new boolean[10];
        control_index = new int[2];

        Achievements.sendAchievement(Achievements.PLAY_KIDS_MODE);
        xinit = 0;
        yinit = 0;
        xdest = 0;
        ydest = 0;

        pDebug = new Paint();
        pDebug.setAntiAlias(true);
        pDebug.setARGB(255, 255, 255, 0);
        pDebug.setStyle(Paint.Style.FILL);
        scn = s;
        this.id_team = id_team;
        // The attacked goal is at x=499, at y=MAXY for team 1 and y=0 otherwise.
        goal_x = 499;

        if (id_team == 1) goal_y = GameStates.MAXY;
        else goal_y = 0;


        create();

    }

    /**
     * Recomputes the attacked goal for the new team, the same way the constructor does.
     */
    public void changeIdTeam(int id_team) {
        this.id_team = id_team;
        goal_x = 499;
        if (id_team == 1) goal_y = GameStates.MAXY;
        else goal_y = 0;

    }

    /**
     * Loads the bitmaps through the scene and builds the paints; jPaint3 is red for team 0 and
     * blue otherwise and draws the direction arrow. initialized is set last.
     */
    public void create() {
        is_user = true;
        r = new Random();
        control_dir_id = -1;
        control_s_id = -1;
        width = GameStates.width;
        height = GameStates.height;
        width2 = (int) width / 2;

        minigoal = scn.getResourcesBitmap(R.drawable.minigoal);


        bg = scn.getResourcesBitmap(R.drawable.controlbg);
        user = scn.getResourcesBitmap(R.drawable.control_user_bg);

        //paints
        jPaint = new Paint();

        jPaint1 = new Paint();
        jPaint1.setARGB(20, 40, 40, 40);
        jPaint1.setAntiAlias(true);
        jPaint1.setDither(true);

        jPaint3 = new Paint();
        if (id_team == 0) jPaint3.setARGB(180, 255, 0, 0);
        else jPaint3.setARGB(180, 0, 0, 255);
        jPaint3.setAntiAlias(true);
        jPaint3.setDither(true);
        jPaint3.setStyle(Paint.Style.STROKE);
        jPaint3.setStrokeWidth(4);
        jPaint3.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));

        jPaint2 = new Paint();
        jPaint2.setARGB(40, 40, 40, 40);
        jPaint2.setStrokeWidth(4);
        jPaint2.setAntiAlias(true);
        jPaint2.setStyle(Paint.Style.STROKE);
        jPaint2.setDither(true);

        jPaintControl = new Paint();
        jPaintControl.setARGB(200, 255, 0, 0);
        jPaintControl.setMaskFilter(new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL));
        initialized = true;

    }

    public void doDraw(Canvas canvas) {
        // Centres the minigoal icon on the left end of the charge bar.
        float minigoal_x = width - 220 - minigoal.getWidth() / 2;
        float minigoal_y = height - 14 - minigoal.getHeight() / 2;
        if (user != null) {
            if (control_s_subiendo) {
                Player controlado = GameStates.teams[id_team].player_controlado;
                if (controlado != null) {
                    if (controlado.has_ball) {
                        // The bar is green while the force is below the shoot threshold and red
                        // from 15 upward.
                        if (control_s_force < control_s_shoot_force) pDebug.setARGB(255, 0, 255, 0);
                        else pDebug.setARGB(255, 255, 0, 0);
                        // Bar width is the force scaled to 100 pixels: 15 gives 33 and 45 gives
                        // the full 100.
                        canvas.drawRect(width - 220, height - 20, width - 220 + control_s_force * 100 / control_s_max_force, height - 10, pDebug);

                        if (control_s_force > control_s_shoot_force) {
                            jPaint.setAlpha(255);
                            canvas.drawBitmap(minigoal, minigoal_x, minigoal_y, jPaint);
                        }
                    }
                }
            }


            // Runs every frame, even when no arrow is drawn, so a fade in progress keeps
            // advancing.
            checkControlDirAlpha();
            if (control_dir) {
                // Nothing more is drawn when the team has no controlled player.
                if (GameStates.teams[id_team].player_controlado == null) return;
                // Converts the unit direction to degrees for canvas.rotate. The two strokes are
                // drawn along +x after rotating, so they point along the direction, and rotating
                // back restores the canvas for later draws.
                float ang = (float) (java.lang.Math.atan2(control_diry, control_dirx) * 180 / java.lang.Math.PI);
                float px = GameStates.teams[id_team].player_controlado.x + GameStates.canvas_offset_x;
                float py = GameStates.teams[id_team].player_controlado.y + GameStates.canvas_offset_y;
                canvas.rotate(ang, px, py);
                //arrow
                canvas.drawLine(px + 15, py - 5, px + 20, py, jPaint3);
                canvas.drawLine(px + 20, py, px + 15, py + 5, jPaint3);
                canvas.rotate(-ang, px, py);

            }

        }


    }

    /**
     * Sets the jPaint alpha once per frame: 80 while a direction is active, a fade down from 255
     * by 15 per frame after setControlDirPulsado, a fade up from 80 by 15 per frame after
     * setControlDirSoltado, and 255 otherwise. The fade down runs 255, 240, …, 90; the next value,
     * 75, is clamped to 80 and ends the fade twelve frames after it began.
     */
    private void checkControlDirAlpha() {
        if (control_dir) {
            jPaint.setAlpha(80);
        } else {
            if (control_dir_pulsado) {

                jPaint.setAlpha(control_dir_alpha);
                control_dir_alpha -= 15;
                if (control_dir_alpha < 80) {
                    control_dir_alpha = 80;
                    control_dir_pulsado = false;
                }
            } else {
                if (control_dir_soltado) {

                    jPaint.setAlpha(control_dir_alpha);
                    control_dir_alpha += 15;
                    if (control_dir_alpha > 255) {
                        control_dir_alpha = 255;
                        control_dir_soltado = false;
                    }
                } else {
                    jPaint.setAlpha(255);
                }
            }
        }
    }

    /**
     * Starts the fade up from 80. It only advances on frames where control_dir is false and no
     * fade down is running.
     */
    public void setControlDirSoltado() {
        control_dir_soltado = true;
        control_dir_alpha = 80;
    }

    /**
     * Starts the fade down from 255. It only advances on frames where control_dir is false.
     */
    public void setControlDirPulsado() {
        control_dir_pulsado = true;
        control_dir_alpha = 255;
    }

    public void onKeyDown(int keyCode, KeyEvent event) {
        // The D-pad centre key starts a charge from zero, and releasing it sets control_s
        // directly.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            control_s_subiendo = true;
            control_s_force = 0;


        }

    }

    public void onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            control_s_subiendo = false;

            control_s = true;

        }

    }

    public void onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // With several pointers down, the index packed into the action selects which pointer went
        // down or up.
        int pointerId = event.getPointerId(0);
        if (event.getPointerCount() > 1)
            pointerId = event.getPointerId((action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT);
        // Masking drops the pointer index bits, leaving only the action code for the checks below.
        action = action & MotionEvent.ACTION_MASK;
        int x, y, i, id;

        if (action < 7 && action > 4) {
            // pointer down/up events are handled as down/up
            action = action - 5;
        }

        if (action == MotionEvent.ACTION_DOWN) {

            // Every pointer in the event is re-recorded, and the last one found on each half takes
            // that half's slot.
            for (i = 0; i < event.getPointerCount(); i++) {
                x = (int) (event.getX(i) / GameStates.scale);
                y = (int) (event.getY(i) / GameStates.scale);
                id = event.getPointerId(i);
                touchX[id] = x;
                touchY[id] = y;
                touched[id] = true;
                if (x < width2) {
                    control_index[0] = id;
                } else {
                    control_index[1] = id;
                }
            }
        }


        if (action == MotionEvent.ACTION_MOVE) {
            for (i = 0; i < event.getPointerCount(); i++) {
                x = (int) (event.getX(i) / GameStates.scale);
                y = (int) (event.getY(i) / GameStates.scale);
                touchX[event.getPointerId(i)] = x;
                touchY[event.getPointerId(i)] = y;
            }

        }

        if (action == MotionEvent.ACTION_UP) {

            touched[pointerId] = false;
            // When the lifted pointer was the only one down, all ten slots are cleared so no stale
            // touch keeps charging.
            if (event.getPointerCount() == 1) {
                for (i = 0; i < 10; i++) {
                    touched[i] = false;
                }
            }
        }

        if (action == MotionEvent.ACTION_CANCEL) {
            touched[pointerId] = false;
            if (event.getPointerCount() == 1) {
                for (i = 0; i < 10; i++) {
                    touched[i] = false;
                }
            }

        }
    }

    public void update(Player player_controlado, int game_state, int game_state_last) {
        // While waiting, every output is zeroed so nothing carries over into the next play.
        if (game_state == SceneGame.GAME_WAITING) {
            control_s = false;
            control_s_force = 0;
            control_dirx = 0;
            control_diry = 0;
            control_dir = false;
            control_s_x = 0;
            control_s_y = 0;

        } else {
            PlayerConditions conditions = new PlayerConditions(player_controlado);
            MatchConditions match = new MatchConditions(game_state, game_state_last);

            float px;
            float py;

            // The advance target blends the goal x with the player's starting x, one part to four,
            // so players keep to their lane: a start of 100 gives (499+400)/5 = 179.8.
            float goal_x2 = (goal_x + 4 * (player_controlado.x_start)) / 5;

            if ((match.currentStateIs(SceneGame.GAME_PLAYING).resultado)) {
                // When the player is behind a rival who holds the ball, the aim is the ball's
                // destination x and the rival's y, projected forward by the rival's y speed times
                // a quarter of their Manhattan distance.
                if ((conditions.reset().notHasBall().rivalHasBall().isBehindRival().resultado)) { //si no la tengo y el rival la tiene
                    Player rival = GameStates.teams[1 - id_team].player_controlado;
                    float dist = player_controlado.getManhatanDistance(rival);
                    px = GameStates.ball.destination_x;
                    py = rival.y + (rival.vy * dist / 4);
                    setControlDir(px, py, player_controlado);
                } else {
                    if (conditions.reset().notHasBall().resultado) { //si no la tengo ni la tiene el rival
                        px = GameStates.ball.destination_x;
                        py = GameStates.ball.destination_y;
                        setControlDir(px, py, player_controlado);
                    } else {//la tengo yo de nuevo la intentamos avanzar 
                        if (conditions.reset().hasBall().resultado) {
                            avanzar(player_controlado, goal_x2, goal_y);
                        }

                    }
                }
            } else {
                //atacamos a porteria rival
                setControlDir(goal_x, goal_y, player_controlado);

            }

            int x, y;
            int i;
            // The left pointer's last position is read before i switches to the right slot.
            i = control_index[0];
            x = touchX[i];
            y = touchY[i];
            i = control_index[1];

            // A held right touch first starts the charge at 0, then adds 3 per update up to 45.
            if (touched[i]) {
                if (control_s_subiendo) {
                    control_s_force += control_s_inc_force;
                    if (control_s_force > control_s_max_force) control_s_force = control_s_max_force;
                } else {
                    control_s_subiendo = true;
                    control_s_force = 0;
                }
            } else {
                // Releasing after a charge lets setControlShoot choose a shot or a pass, and
                // control_s is set afterwards as well. Slot 1 then points at 9 until a new
                // right-half touch.
                if (control_s_subiendo) {
                    setControlShoot(x, y);
                    control_s = true;
                }
                control_s_subiendo = false;
                control_index[1] = 9;
            }
        }


    }

    /**
     * Normalises the vector from the player to the point into control_dirx/diry. A point exactly
     * on the player clears control_dir instead of dividing by zero.
     */
    private void setControlDir(float px, float py, Player player_controlado) {
        float mod = Maths.module(px, py, player_controlado.x, player_controlado.y);
        if (mod > 0) {
            control_dirx = (px - player_controlado.x) / mod;
            control_diry = (py - player_controlado.y) / mod;
            control_dir = true;
        } else {
            control_dir = false;
        }
    }

    /**
     * Picks the pass receiver: the non-controlled, non-expelled teammate whose angle gap to the
     * current direction is smallest after weighting by distance over MAXX (capped at 1). A
     * teammate half the pitch width away therefore counts half their angle.
     */
    private void setControlShoot(float x, float y) {
        Player controlado = GameStates.teams[id_team].player_controlado;
        if (controlado == null) return;
        float ang = (float) (java.lang.Math.atan2(control_diry, control_dirx));
        float minang = 99999;
        float px, py;
        Player dest = null;
        for (Player p : GameStates.teams[id_team].main_players) {

            if (!p.controled && !p.expulsado) {
                float ang2 = Maths.angleGap(java.lang.Math.atan2(p.y - controlado.y, p.x - controlado.x), ang);
                float dist = Maths.module(controlado.x, controlado.y, p.x, p.y) / GameStates.MAXX;
                if (dist > 1) dist = 1;
                ang2 *= dist;
                if (ang2 < minang || dest == null) {
                    dest = p;
                    minang = ang2;
                }
            }
        }

        float ang_real = 0;


        // Above force 15, the release shoots at goal with random spread.
        if (control_s_force > control_s_shoot_force || Math.abs(ang_real) > Math.PI / 2.0) {
            if (control_s_force <= control_s_shoot_force) control_s_force = control_s_max_force;
            control_s = true;
            // The lift falls in [-0.04, 0.16): nextFloat gives [0,1), minus 0.2, times 0.2.
            control_s_y = -0.2f + r.nextFloat() * 1;
            control_s_y *= 0.2f;


            //distorsion
            float mult_fuerza = 0.9f * control_s_force / control_s_max_force;
            // Sideways spread grows with force: at 45 the multiplier is 0.9 and control_s_x falls
            // in [-0.45, 0.45); at 18 it is 0.36 and the range is [-0.18, 0.18).
            control_s_x = (-1 * mult_fuerza) + (r.nextFloat() * 2 * mult_fuerza);
            control_s_x *= 0.5f;

            //ajustamos destino
            px = goal_x + ((r.nextFloat() * 2.0f - 1.0f) * 50.0f);
            py = goal_y;
            // Steering is re-aimed at the jittered point, up to 50 units either side of goal_x, so
            // the shot direction carries that spread.
            setControlDir(px, py, controlado);

        } else {


            // Below the threshold, the release passes to the chosen teammate if the player has the
            // ball; otherwise it only sets control_s.
            if (controlado.has_ball && dest != null) {
                pasar(controlado, dest.x, dest.y);
            } else {
                control_s = true;
            }
        }


    }

    /**
     * Places the pass target ahead of the receiver and toward the centre, then asks
     * BallGameObject.buscarFuerzaShoot for force and lift based on the distance and whether a
     * rival blocks the line.
     */
    private void pasar(Player player_controlado, float px, float py) {
        float max_dist_adelantado = 30.0f;

        // The lead shrinks as the pass gets wider: the same x gives verticalidad 1 and the full
        // 30-unit lead; a sideways gap of half MAXX gives 0.5 squared = 0.25, a 7.5-unit lead.
        float verticalidad = Math.abs(player_controlado.x - px) / GameStates.MAXX;
        if (verticalidad > 1.0f) verticalidad = 1.0f;
        if (verticalidad < 0.0f) verticalidad = 0.0f;
        verticalidad = 1.0f - verticalidad;
        verticalidad = verticalidad * verticalidad;
        float adelantado = max_dist_adelantado * verticalidad;


        //calculo de delantero (cuantos delanteros lineas hay por encima)
        float delantero = Math.abs(goal_y - py) / 459.0f;
        // Measures closeness to the attacked goal over a 459-unit range: a receiver on the goal
        // line gives 1, and 459 or more units away gives 0.
        if (delantero > 1.0f) delantero = 1.0f;
        if (delantero < 0.0f) delantero = 0.0f;
        delantero = 1.0f - delantero;

        float x;

        // The lead goes toward decreasing y for team 0 and increasing y for team 1, matching
        // goal_y.
        py = py + ((id_team == 0) ? -1 : 1) * adelantado;
        float dx = 499.0f - px;
        // Near the goal, the target moves up to a fifth of the way toward x=499: with delantero 1,
        // px 299 becomes 339.
        x = px + (delantero * dx * 0.2f);

        //vemos si hay un rival en la linea de pase
        float ang_dest = Maths.angle(player_controlado.x, player_controlado.y,
                x, py);
        float dist_dest = Maths.module(player_controlado.x, player_controlado.y, x, py);
        boolean hay_rival = false;
        // A rival within π/16 of the pass line and no farther than the target plus 10 units counts
        // as blocking. The rival team is taken from the passer's _equipo.
        for (Player p : GameStates.teams[1 - player_controlado._equipo].main_players) {
            if (!p.expulsado) {
                float ang = Maths.angle(player_controlado.x, player_controlado.y,
                        p.x, p.y);
                float difa = Maths.angleGap(ang, ang_dest);
                if (difa <= Math.PI / 16.0) {
                    float dist = Maths.module(player_controlado.x, player_controlado.y, p.x, p.y);
                    if (dist < dist_dest + 10) {
                        hay_rival = true;
                        break;
                    }
                }
            }
        }


        // Records the pass start and target in xinit, yinit, xdest and ydest.
        xinit = player_controlado.x;
        yinit = player_controlado.y;
        xdest = x;
        ydest = py;
        setControlDir(x, py, player_controlado);
        float[] fuerzas = BallGameObject.buscarFuerzaShoot(dist_dest, (hay_rival) ? 1 : 0);
        control_s = true;
        // Index 1 of the returned array becomes the force and index 2 the lift.
        control_s_force = (int) fuerzas[1];
        control_s_y = fuerzas[2];
    }

    /**
     * Wraps an angle measured from ang_origen into [0, 2π]: with an origin of 3 rad, an input of 1
     * gives 1 − 3 + 2π ≈ 4.28.
     */
    public float convertirAng(float angx) {

        float ret = angx - ang_origen;
        while (ret < 0) ret += 2 * Math.PI;
        while (ret > 2 * Math.PI) ret -= 2 * Math.PI;
        return ret;
    }

    /**
     * Pulls an angle toward the middle of [minang, maxang], keeping 1/1.4 of its offset: with
     * bounds 0 and 2, an angle of 0 maps to 1 − 1/1.4 ≈ 0.29.
     */
    public float transformarAng(float ang, float minang, float maxang) {
        float ang_mid = (minang + maxang) / 2;
        float dif = (ang_mid - ang) / 1.4f;
        return ang_mid - dif;
    }

    float xinit, yinit, xdest, ydest;
    Scene scn;
    int id_team;
    float goal_x;
    float goal_y;

    /**
     * Steers a ball carrier toward (destx, desty) through rivals in four steps: build the allowed
     * arc around the target direction, rebase angles so the arc starts at 0, score the gaps
     * between sorted rival angles, then head for a point inside the winning gap.
     */
    private void avanzar(Player player_controlado, float destx, float desty) {

        angulos.clear();
        float dx = destx - player_controlado.x;
        float dy = desty - player_controlado.y;
        float dx1 = dx;
        float dy1 = dy;
        // This angle points away from the target; the excluded wedge is centred on it.
        ang_port = (float) (java.lang.Math.atan2(dy, dx)) + PI;


        float d_porteria;
        // Distance still to cover to the y=689 line on the attacking side, or zero once the player
        // is past it.
        if (id_team == 0) {
            if (player_controlado.y < 689) d_porteria = java.lang.Math.abs(689 - player_controlado.y);
            else d_porteria = 0;
        } else {
            if (player_controlado.y > 689) d_porteria = java.lang.Math.abs(689 - player_controlado.y);
            else d_porteria = 0;
        }
        // The excluded wedge widens with that distance: 344.5 units gives π/2, leaving an allowed
        // arc of 2π − π = π, the half-plane toward the target. The wedge never goes below π/16.
        angulo_libre = PI * d_porteria / 689;
        if (angulo_libre < PI / 16) angulo_libre = PI / 16;


        //caso borde
        minang = ang_port + angulo_libre;
        maxang = ang_port - angulo_libre;
        float limite = 10;


        // Within 10 units of a side or end line, fixed arcs replace the computed one; in open
        // field no branch changes it.
        if (player_controlado.x < limite) {
            if (player_controlado.y > GameStates.MAXY - limite) {
                minang = -PI / 2;
                maxang = PI * 2;
            } else {
                if (player_controlado.y < limite) {
                    minang = 2 * PI;
                    maxang = PI / 2;
                } else {
                    minang = -PI / 2;
                    maxang = PI / 2;
                }
            }
        } else {
            if (player_controlado.x > GameStates.MAXX - limite) {
                if (player_controlado.y > GameStates.MAXY - limite) {
                    minang = -PI;
                    maxang = -PI / 2;
                } else {
                    if (player_controlado.y < limite) {
                        minang = PI / 2;
                        maxang = -PI;
                    } else {
                        minang = PI / 2;
                        maxang = -PI / 2;
                    }
                }
            } else {
                if (player_controlado.y > GameStates.MAXY - limite) {
                    minang = -PI;
                    maxang = 0;
                } else {
                    if (player_controlado.y < limite) {
                        minang = 0;
                        maxang = -PI;
                    }
                }
            }
        }


        // Rebases angles so the arc runs from 0 to maxang.
        ang_origen = minang;
        minang = 0;
        maxang = convertirAng(maxang);


        //hacemos un mapeo de 0 a 2pi de menor a mayor de borde minimo a borde maximo
        angulos.add(new Angulo(minang, mindist / 4));

        // Adds each non-expelled rival within 250 units whose rebased angle lies inside the arc.
        // The arc ends are added before and after as entries with distance 62.5.
        for (Player p : GameStates.teams[1 - id_team].main_players) {
            if (!p.expulsado) {
                dx = p.x - player_controlado.x;
                dy = p.y - player_controlado.y;
                float dist = (float) Math.sqrt(dx * dx + dy * dy);
                if (dist < mindist) {
                    float ang = (float) (java.lang.Math.atan2(dy, dx));
                    ang = convertirAng(ang);

                    if (ang >= minang && ang <= maxang) {
                        angulos.add(new Angulo(ang, dist));
                    }
                }
            }
        }


        angulos.add(new Angulo(maxang, mindist / 4));//por si acaso

        // Sorting by angle makes neighbouring entries bound each gap.
        Collections.sort(angulos, new AnguloComparator());
        gapAngleStart = 0;
        gapAngleEnd = 0;
        float p1 = 0;
        float p2 = 0;
        float mina = -1;

        // The target direction in the rebased frame.
        float ang_port2 = convertirAng((float) (java.lang.Math.atan2(dy1, dx1)));


        // Scores each gap between neighbours. The score is the gap width, doubled when the gap's
        // middle is π/8 or more from the target direction, plus π times the sum of the two
        // distances over 500; rivals at 125 and 250 add 0.75π. The highest score wins.
        for (int i = 0; i < angulos.size() - 1; i++) {
            float ang = angulos.get(i + 1).ang;

            float med = (angulos.get(i).ang + ang) / 2;

            float dif2 = Math.abs(ang_port2 - med);
            float difa = angulos.get(i + 1).ang - angulos.get(i).ang;
            if (dif2 >= PI / 8) {
                difa *= 2;
            }
            float dist = angulos.get(i + 1).dist;
            float peso = (angulos.get(i).dist + dist) / (mindist * 2) * PI;


            difa += peso;
            if ((mina == -1) || (difa > mina)) {
                mina = difa;
                gapAngleStart = angulos.get(i).ang;
                gapAngleEnd = angulos.get(i + 1).ang;
                p1 = angulos.get(i).dist;
                p2 = angulos.get(i + 1).dist;
            }
        }


        float ang_dest;

        float mod = 50;


        // The gap ends are pulled toward the arc middle. The heading is their average weighted by
        // the two distances, shifted back by ang_origen.
        gapAngleStart = transformarAng(gapAngleStart, minang, maxang);
        gapAngleEnd = transformarAng(gapAngleEnd, minang, maxang);

        ang_dest = (gapAngleStart * p1 + gapAngleEnd * p2) / (p1 + p2) + ang_origen;

        // If the chosen gap is narrower than π/8 scaled by d_porteria/689, the direction is
        // cleared; otherwise the player steers toward a point 50 units along the heading.
        float angulo_limite = PI / 8 * d_porteria / 689;
        if (Math.abs(gapAngleStart - gapAngleEnd) < angulo_limite) {
            control_dir = false;
        } else {
            dx = player_controlado.x + (float) java.lang.Math.cos(ang_dest) * mod;
            dy = player_controlado.y + (float) java.lang.Math.sin(ang_dest) * mod;
            setControlDir(dx, dy, player_controlado);
        }


    }

    /**
     * Rebased angle and distance of an arc edge or a rival, used by avanzar's gap search.
     */
    class Angulo {
        public float ang;
        public float dist;

        public Angulo(float ang, float dist) {
            this.ang = ang;
            this.dist = dist;
        }
    }

    /**
     * Orders entries by ascending angle using Float.compare.
     */
    class AnguloComparator implements Comparator<Angulo> {
        @Override
        public int compare(Angulo arg0, Angulo arg1) {
            float z0 = arg0.ang;
            float z1 = arg1.ang;
            return Float.compare(z0, z1);
        }
    }

}
