/*
 * Simulates a ball in three dimensions (x, y and height z), one turn at a time, and draws it.
 * updateStatus applies drag, gravity or ground friction and puts the next position into the
 * x2/y2/z2 fields. It then lets each player or keeper change that next position through
 * checkCollision before committing it and bouncing off the ground. shoot sets the velocity and
 * tests whether the straight path crosses a goal line between x 400 and 600. drawObject records a
 * position into Repetition once per call, so that drawReplay can redraw the ball from those
 * records, and the class writes shared GameStates fields for the shot origin and the last touch.
 */
package com.solvoza.android.strikersoccer;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

public class BallGameObject extends StaticGameObject {

    /**
     * Sprite frames sit side by side in the first row, so frame index times 32 gives the source x.
     */
    public static final int size_tile_x = 32;		// Cada tile del sprite es de 32x32 px
    public static final int size_tile_y = 32;

    /**
     * Drawn diameter in pixels, enlarged with height in drawObject.
     */
    public int size_draw = 10;

    float z = 0; 			// Altura pelota
    float vx = 0, vy = 0, vz = 0;
    /**
     * az acts as gravity per turn and is added only while airborne; checkSuelo scales ax and ay by
     * 0.6 on every ground bounce.
     */
    float ax = 0, ay = 0, az = -0.5f;
    /**
     * Tentative next-turn state: built in updateStatus, possibly rewritten by checkCollision and
     * touchPlayer, then committed.
     */
    float x2 = 0, y2 = 0, z2 = 0, vx2 = 0, vy2 = 0, vz2 = 0;
    public float y_gol = 0, x_gol = 0;
    public boolean va_a_gol = false;
    /**
     * Predicted landing point, recomputed by updateDestination.
     */
    public float destination_x = 0, destination_y = 0;
    public float destination_x_shoot = 0, destination_y_shoot = 0;
    private int frame = 0;					// Frame de giro de la pelota (0-7)
    float frame_float = 0;
    private float angulo = 0;
    /**
     * While above zero, drawObject records an off-screen position instead of drawing the ball.
     */
    private int wait_band_out_turns = 0;	// Número de turnos con los jugadores parados en el inicio
    public boolean waiting_band_out = false;
    public int sound_chut = 0;
    public int sound_bota = 0;
    public boolean waiting_to_shoot = false;

    int estela_pos = 0;
    int estela_num = 0;
    private float[][] estela;
    boolean show_estela = false;

    /**
     * Incremented once per non-waiting turn in updateStatus; nothing in this class resets it.
     */
    public long turnos_since_shoot = 0;

    /**
     * When true, keeper_trap sets the ball position each turn and the physics step is skipped.
     */
    public boolean trapped = false;
    public Keeper keeper_trap = null;
    /**
     * Multipliers applied per turn: rozamiento_aire to all three velocities, rozamiento_suelo to
     * horizontal speed when rolling or bouncing, elasticidad_bote to vertical speed after a
     * bounce.
     */
    public float rozamiento_aire = 0.97f;
    public float rozamiento_suelo = 0.95f;
    public float elasticidad_bote = 0.4f;

    Bitmap shadow;
    Rect src_shadow = new Rect(0,0,size_tile_x-1,size_tile_y-1);

    public Repetition repetition;
    private final Paint paint2, paintShadow;


    // Fuerza shoot (filas suelo 0, filas aire 1)
    public static final float[][][] fuerza_shoot =
            {
                    {	{110, 30,-1}, {135, 30,-.8f}, {138, 20,-.4f}, {150, 40,-1}, {166, 30,-.6f},
                            {183, 40,-.8f}, {190, 50,-1}, {212, 30,-.4f}, {224, 40,-.6f}, {230, 60,-1},
                            {232, 50,-.8f}, {280, 60,-.8f}, {283, 50,-.6f}, {286, 40,-.4f}, {310, 40,-.2f},
                            {333, 40,  0}, {342, 60,-.6f}, {360, 50,-.4f}, {390, 50,-.2f}, {418, 50,  0},
                            {435, 60,-.4f}, {470, 60,-.2f}, {505, 60,  0}
                    },
                    {	{197, 20, .4f}, {204, 20, .6f}, {206, 20, .8f}, {302, 30, .4f}, {312, 30, .6f},
                            {316, 30, .8f}, {407, 40, .4f}, {420, 40, .6f}, {425, 40, .8f}, {512, 50, .4f},
                            {528, 50, .6f}, {535, 50, .8f}, {616, 60, .4f}, {636, 60, .6f}, {644, 60, .8f},
                            {721, 70, .4f}, {744, 70, .6f}, {753, 70, .8f}, {774, 70, 1f}, {786, 70,1.2f},
                            {825, 80, .4f}, {852, 80, .6f}, {862, 80, .8f}, {887, 80, 1f}, {901, 80,1.2f}
                    }
            };

    /**
     * Destination starts at the spawn point, so the predicted landing spot equals the position
     * before the first turn.
     */
    public BallGameObject(int x, int y, Bitmap b, Bitmap sh) {
        super(x,y,b);
        shadow = sh;
        repetition = new Repetition();
        destination_x = x;
        destination_y = y;
        paintShadow = new Paint();
        // Translucent black with a blur, used for the oval shadow under the ball.
        paintShadow.setARGB(96, 0, 0, 0);
        paintShadow.setMaskFilter(new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL));
        paint2 = new Paint();
        paint2.setARGB(255, 255, 0, 0);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeWidth(1);
        estela = new float[20][4];
    }

    // Indica que se espere dos turnos a los jugadores después de pitar el
    // silbato para sacar de banda
    public void setWaitingBandOut() {
        // updateStatus decrements this only when waiting_band_out is false, so the two turns count
        // from when waiting ends.
        wait_band_out_turns = 2;
        waiting_band_out = true;
    }

    public void soundShoot() {
        // A sound id of 0 means none; the volume scales with the current speed through
        // getMaxVolume.
        if(sound_chut!=0) {
            float maxv = getMaxVolume();
            SoundManager.playSound(sound_chut, maxv, maxv, 1, 0, 1);
        }
    }	

    /**
     * The three arguments are stored directly as velocity components, not as target coordinates.
     */
    public void shoot(float destx, float desty, float destvz) {

        GameStates.shoot_position_x = x;
        GameStates.shoot_position_y = y;

        waiting_band_out = false;

        vx = destx;
        vy = desty;
        vz = destvz;

        soundShoot();

        // The destination is computed from the new velocity, which the goal prediction below
        // depends on.
        updateDestination();

        // Extends the predicted point to three times its distance from the ball, along the same
        // direction.
        destination_x_shoot = x + (destination_x-x)*3f;
        destination_y_shoot = y + (destination_y-y)*3f;

        va_a_gol = false;
        // Moving toward y 0 and ending within 20 of it: x_gol is where the line meets y 0.
        // Example: from (500,100) toward (520,10) gives 520 + (-20/90)*(-10) = 522.2, inside
        // 400..600, so va_a_gol is true.
        if(y>destination_y_shoot) {
            if(destination_y_shoot<20) {
                y_gol = 0;
                x_gol = (x-destination_x_shoot)/(y-destination_y_shoot)*(-destination_y_shoot)+destination_x_shoot;
                if((x_gol>=400)&&(x_gol<=600)) va_a_gol = true;
            }
        } else {
            // Mirror case for the line y = MAXY; when y equals the extended y neither branch sets
            // a goal.
            if(y<destination_y_shoot) {
                if(destination_y_shoot>=GameStates.MAXY-20) {
                    y_gol = GameStates.MAXY;
                    x_gol = (x-destination_x_shoot)/(y-destination_y_shoot)*(GameStates.MAXY-destination_y_shoot)+destination_x_shoot;
                    if((x_gol>=400)&&(x_gol<=600)) va_a_gol = true;
                }
            }
        }
    }	
    public Point getPoint(int cell_size) {
        Point p = new Point();
        // Floor keeps negative coordinates in negative cells instead of rounding toward zero.
        p.x = (int)Math.floor(x/cell_size);
        p.y = (int)Math.floor(y/cell_size);
        return p;
    }

    public void updateStatus(long turno, StaticGameObject[] players) {

        if(!waiting_band_out) {

            // Counts down the post-throw-in pause that drawObject uses to hide the ball.
            if(wait_band_out_turns>0) wait_band_out_turns--;

            turnos_since_shoot++;

            // Calcular el frame de giro de la pelota
            frame_float += Maths.module(0,0,vx,vy)*0.5f;
            // Spin advances with horizontal speed: at speed 4 frame_float gains 2 per turn, and
            // the int cast happens before the modulo, cycling frames 0 to 7.
            frame = (int) frame_float % 8;

            if(!trapped) {

                // Drag applies every turn before the rolling or airborne choice, so a rolling ball
                // loses both factors: vx 10 becomes 9.7, then 9.215.
                vx *= rozamiento_aire;
                vy *= rozamiento_aire;
                vz *= rozamiento_aire;

                // Calcular rebote
                if((z<1)&&(vz<1)) {
                    // Low and not rising fast: rolling, so ground friction applies and gravity
                    // does not.
                    vx2 = vx*rozamiento_suelo;
                    vy2 = vy*rozamiento_suelo;
                    vz2 = vz;
                } else {
                    // Airborne: acceleration, including gravity az, is added.
                    vx2 = vx + ax;
                    vy2 = vy + ay;
                    vz2 = vz + az;
                }

                x2 = x + vx2;
                y2 = y + vy2;
                z2 = z + vz2;

                // Comprobar colisiones con jugadores
                for(int i=0; i<players.length; i++) {
                    // Keepers first get the chance to catch; on a catch the method returns before
                    // committing x2/y2/z2, so the ball keeps its old position this turn.
                    if(players[i] instanceof Keeper) {
                        boolean res = ((Keeper) players[i]).checkBallTrapped(this);
                        // Si ha atrapado el balón, no se comprueban los demás jugadores
                        if(res) {
                            // The catch takes the ball away from the player who held it.
                            if(GameStates.player_has_ball!=null) GameStates.player_has_ball.has_ball = false;
                            updateDestination();
                            return;
                        }
                    }
                    // Every object, keepers that did not catch included, can deflect the tentative
                    // move; each call sees the previous one's changes.
                    checkCollision(players[i]);
                }

                // Aplicar rebote
                x = x2;
                y = y2;
                z = z2;

                vx = vx2;
                vy = vy2;
                vz = vz2;

                // Ground bounce is checked after committing, so it reflects the final position of
                // this turn.
                checkSuelo();
                updateDestination();

            } else {
                // Velocities are left untouched while the keeper holds the ball.
                keeper_trap.setTrappedBallPosition(this);
                updateDestination();
            }
        }
    }

    /**
     * Reflects a ball below ground: z -2 and vz -6 become z 2 and vz 6*0.4 = 2.4; below 1 vz
     * becomes 0, so small bounces die out.
     */
    private void checkSuelo() {
        if(z<0) {
            if(sound_bota!=0) {
                float maxv = getMaxVolume();
                SoundManager.playSound(sound_bota, maxv, maxv, 1, 0, 1);
            }
            z = -z;
            vz = -vz;
            vz *= elasticidad_bote;
            if(vz<1) vz = 0;
            vx *= rozamiento_suelo;
            vy *= rozamiento_suelo;
            ax = ax*0.6f;
            ay = ay*0.6f;
        }
        // Nearly at rest on the ground, the landing point becomes the current position.
        if(	(z<1)&&(Math.abs(vx)<1)
                &&(Math.abs(vy)<1)&&(Math.abs(vz)<1)) {
            destination_x = x; destination_y = y;
        }
    }

    /**
     * Every call adds one Repetition entry, with -1000 placeholders while hidden, so the replay
     * timeline has one entry per drawn frame.
     */
    @Override
    public void drawObject(Canvas c, Paint p) {		

        if(!waiting_band_out) {
            if(wait_band_out_turns>0) {
                repetition.addPos(-1000,-1000,0,0,0,0);
            } else {
                // x,y es el centro del sprite, se pone "z" para que se eleve el balón cuando se lanza y "-" por el eje.
                // Añadimos z para mostrar también la sombra bajando.

                int extra_size_ball = (int) Math.floor(z/25f);

                // The sprite grows 1 px per 25 units of height: z 60 gives extra 2 and size 12.
                int centergs = size_draw+extra_size_ball;


                int x_centered = (int) (x-(centergs)/2);
                int y_centered = (int) (y-(centergs)/2);

                // The shadow stays at ground position (ignoring z), in the lower half of the box,
                // narrowed by half the extra size on each side.
                c.drawOval(new RectF(x_centered+extra_size_ball/2,y_centered+centergs/2+extra_size_ball/2,
                        x_centered+centergs-extra_size_ball/2,y_centered+centergs-extra_size_ball/2+1),
                        paintShadow);

                int size_x_frame = frame*size_tile_x;
                int size_y_frame = 0*size_tile_y;
                Rect src = new Rect(size_x_frame, size_y_frame, size_x_frame+size_tile_x-1, size_y_frame+size_tile_y-1);


                // The sprite box is lifted by the height z.
                Rect dst = new Rect(x_centered, (int)(y_centered-z),
                        x_centered+centergs-1, (int)(y_centered+centergs-1-z));

                // Direction of travel in degrees; the canvas is rotated around the lifted center
                // only for the ball sprite and restored right after.
                angulo =  (float)((180.0*Math.atan2(vy,vx))/(Math.PI));

                c.rotate(angulo, x_centered+centergs/2, y_centered+centergs/2-z);
                c.drawBitmap(bmp, src, dst, p);
                c.rotate(-angulo, x_centered+centergs/2, y_centered+centergs/2-z);

                // The shadow bitmap is drawn unrotated over the same box as the ball.
                c.drawBitmap(shadow,src_shadow,dst,p);

                // The angle is stored times 1000 as an int to keep three decimals; drawReplay
                // divides it back.
                repetition.addPos((int)x, (int)y, (int)z, (int)(angulo*1000), frame,0);
            }
        } else {
            repetition.addPos(-1000, -1000, 0,0,0,0);
        }
    }

    /**
     * Copies the recorded y of the given replay position into y_replay.
     */
    public void calcularYReplay(int pos) {
        int ind = repetition.getIndex(pos);
        y_replay = repetition.y[ind];
    }

    /**
     * Redraws from the Repetition arrays with the same geometry as drawObject, reading the spin
     * frame from acc and the angle from num. The shadow oval is 1 px wider on each side, and the
     * pivot is a fixed 4 px from the corner.
     */
    public void drawReplay(Canvas c, Paint p, int pos) {

        int x_centered, y_centered;
        int centergs, extra_size_ball;

        int ind = repetition.getIndex(pos);
        int f1 = repetition.acc[ind];

        extra_size_ball = (int) Math.floor(repetition.z[ind]/25);
        centergs = size_draw+extra_size_ball;


        // x,y es el centro del sprite, se pone "z" para que se eleve el balón cuando se lanza y "-" por el eje.
        // Añadimos z para mostrar también la sombra bajando.
        x_centered = repetition.x[ind]-(centergs)/2;
        y_centered = repetition.y[ind]-(centergs)/2;

        c.drawOval(new RectF(
                x_centered-1+extra_size_ball/2,y_centered+centergs/2+extra_size_ball/2,
                x_centered+centergs+1-extra_size_ball/2,y_centered+centergs+1-extra_size_ball/2+1),
                paintShadow);

        int size_x_frame = f1*size_tile_x;
        int size_y_frame = 0*size_tile_y;
        Rect src = new Rect(size_x_frame, size_y_frame, size_x_frame+size_tile_x-1, size_y_frame+size_tile_y-1);

        Rect dst = new Rect(x_centered, (y_centered-repetition.z[ind]),
                x_centered+centergs-1, (y_centered+centergs-1-repetition.z[ind]));

        angulo = repetition.num[ind]/1000f;

        c.rotate(angulo, x_centered+4, y_centered+4-repetition.z[ind]);
        c.drawBitmap(bmp, src, dst, p);
        c.rotate(-angulo, x_centered+4, y_centered+4-repetition.z[ind]);

        c.drawBitmap(shadow,src_shadow,dst,p);
    }

    // Selecciona la pared de rebote, la del principio o la final.
    public Float selectWall(float start, float end, float wall1, float wall2) {
        // Returns wall1 if moving toward larger values with wall1 inside [start, end], or wall2 if
        // moving toward smaller values with it inside; otherwise null. Example: start 10, end 16,
        // walls 14 and 20 gives 14.
        Float wall = null;
        if(end>start) {
            if((wall1>=start)&&(wall1<=end)) {
                wall = wall1;
            }
        } else {
            if((wall2<=start)&&(wall2>=end)) {
                wall = wall2;
            }
        }
        return wall;
    }

    /**
     * Tests the segment from (x,y,z) to (x2,y2,z2) against the object's box, first the x faces,
     * then y, then z. A hit reflects that velocity component, scales by softness, adds the
     * object's velocity and moves the tentative position onto the face.
     */
    public void checkCollision(StaticGameObject obj) {
        Cillinder rect = obj.getCillinder();
        if(rect==null) return;

        if(obj instanceof Player) {
            // Si están chutando o han perdido el balón, no golpean al balón
            if(((Player) obj).ha_chutado>0) return;
            if(((Player) obj).ha_perdido_balon>0) return;
        }

        float soft = obj.getSoftness();

        float zw;
        // Bounds are recalculated before any face is read.
        rect.recalcMaxCil();

        // Comprobamos colisión en el eje X
        Float xw = selectWall(x,x2,rect.x1,rect.x2);
        // Interpolates y at the crossed x face: moving from x 10 to 16 and y 0 to 3, the face at
        // 14 gives yw = 3/6*4 = 2.
        if(xw!=null) {
            float yw = (y2-y)/(x2-x)*(xw-x)+y;
            if((yw>=rect.y1)&&(yw<=rect.y2)) {
                zw = (z2-z)/(x2-x)*(xw-x)+z;
                // Height is mirrored so a crossing point computed below ground is compared as
                // above it.
                if(zw<0) zw = -zw;
                if((zw>=rect.z1)&&(zw<=rect.z2)) {
                    // Rebotar bola x
                    vx2 = -vx2*soft; vy2 = vy2*soft; vz2 = vz2*soft;
                    // Reflected, softened velocity plus the object's own motion, so a moving
                    // player pushes the ball.
                    vx2 += rect.vx*soft; vy2+=rect.vy*soft; vz2+=rect.vz*soft;
                    x2 = xw;
                    touchPlayer(obj);
                    return;
                }
            }
        }

        // Comprobamos colisión en el eje Y
        {
            Float yw = selectWall(y,y2,rect.y1,rect.y2);
            if(yw!=null) {
                xw = (x2-x)/(y2-y)*(yw-y)+x;
                if((xw>=rect.x1)&&(xw<=rect.x2)) {
                    zw = (z2-z)/(y2-y)*(yw-y)+z;
                    if(zw<0) zw = -zw;
                    if((zw>=rect.z1)&&(zw<=rect.z2)) {
                        // Rebotar bola en y
                        float _soft = soft;
                        if(obj instanceof Player) {
                            // Con la acción 2 se le da un poco más de fuerza al balón
                            if(((Player) obj)._action==Player.JUMPING) _soft=1.1f;
                        }
                        // JUMPING replaces the softness with 1.1, so the ball leaves faster than
                        // it arrived.
                        vy2 = -vy2*_soft; vx2 = vx2*_soft; vz2 = vz2*_soft;
                        vx2 += rect.vx*_soft; vy2+=rect.vy*_soft; vz2+=rect.vz*_soft;
                        y2 = yw;
                        touchPlayer(obj);
                        return;
                    }
                }
            }
        }

        // Comprobamos colisión en el eje Z

        Float zw2 = selectWall(z,z2,rect.z1,rect.z2);
        // A top or bottom hit; for players it becomes a header aimed at a goal.
        if(zw2!=null) {
            // Calculamos zw2 como valor absoluto para compararlo
            // debidamente más adelante.
            zw2 = (zw2<0)?-zw2:zw2;

            float yw = (y2-y)/(z2-z)*(zw2-z)+y;
            if((yw>=rect.y1)&&(yw<=rect.y2)) {
                float xw2 = (x2-x)/(z2-z)*(zw2-z)+x;
                if((xw2>=rect.x1)&&(xw2<=rect.x2)) {

                    if(obj instanceof Player) {

                        Player p = (Player) obj;
                        float _soft = soft;

                        // Con la acción 2 se le da un poco más de fuerza al balón
                        if(p._action==Player.JUMPING) _soft=1.1f;

                        // Random target x from 422 to 576 on the goal line; team 0 aims at y 0,
                        // the other team at MAXY.
                        float x_des = 422+(float) Math.random()*154f;
                        float y_des;
                        if(p._equipo==0) {
                            y_des = 0;
                        } else {
                            y_des = GameStates.MAXY;
                        }
                        float vz_des = 2;

                        float mod = Maths.module(x_des-x2,y_des-y2);
                        // Unit direction toward the target scaled to speed 8.
                        float vx_des = (8.0f*(x_des-x2))/mod;
                        float vy_des = (8.0f*(y_des-y2))/mod;

                        vz2 = -vz2*_soft;
                        vx2 = vx2*_soft; vy2 = vy2*_soft;
                        vx2 += rect.vx*_soft; vy2+=rect.vy*_soft; vz2+=rect.vz*_soft;

                        // Mezclar la velocidad del rebote con la dirigida hacia la portería
                        float juego_aereo = 8;
                        // 80/20 blend of aimed and bounced velocity: vx_des 8 with vx2 -2 gives
                        // (64 - 4)/10 = 6.
                        vx2 = (juego_aereo*vx_des+(10.0f-juego_aereo)*vx2)/10.0f;
                        vy2 = (juego_aereo*vy_des+(10.0f-juego_aereo)*vy2)/10.0f;
                        vz2 = (juego_aereo*vz_des+(10.0f-juego_aereo)*vz2)/10.0f;

                    } else { // Rebotar de forma normal la bola en Z
                        vz2 = -vz2*soft; vx2 = vx2*soft; vy2 = vy2*soft;
                        vx2 += rect.vx*soft; vy2+=rect.vy*soft; vz2+=rect.vz*soft;
                    }
                    // No return here because the z test is the last one.
                    z2 = zw2;
                    touchPlayer(obj);
                }
            }
        }

    }

    private float getMaxVolume() {
        // Sum of absolute velocities over 50, capped at 1: 10 + 20 + 5 gives 0.7.
        float maxv = (Math.abs(vx)+Math.abs(vy)+Math.abs(vz))/50f;
        if(maxv>1) maxv = 1;
        return maxv;
    }

    private void touchPlayer(StaticGameObject obj) {

        if(obj.sound_bota!=0) {
            float maxv = getMaxVolume();
            SoundManager.playSound(obj.sound_bota, maxv, maxv, 1, 0, 1);
        }

        if(obj instanceof Player) {
            Player p = (Player) obj;
            GameStates.last_team_touch = p._equipo;
            GameStates.last_player_touch = p;
            // Uses the current height z, not z2: a ball at or below 4 stops dead at the player's
            // feet.
            if(z<=4) {
                vz2  = 0;
                vy2 = 0;
                vx2 = 0;
                z2 = 0;
                y2 = p.y;
                x2 = p.x;
            }

            // Marks that a tackle reached the ball.
            if(p._action == Player.TACKLE)
                p.has_touched_ball = true;

        } else if(obj instanceof Keeper) {
            Keeper p = (Keeper) obj;
            GameStates.last_team_touch = p._equipo;
        } else if(obj instanceof Referee) {
            // Hitting the referee unlocks an achievement.
            Achievements.sendAchievement(Achievements.SHOOT_THE_REFEREE);
        }
    }

    // Cómo crece "destinity" según lo rápido que vaya la pelota
    private void updateDestination() {
        // Example: z 20 and vz 4 give zf (4 + 10)*2.2 = 30.8, so vx 2 puts the destination 61.6
        // ahead; a ball at ground level with vz 0 gives zf 0 and the destination equals the
        // position.
        if(trapped) {
            destination_x = x;
            destination_y = y;
        } else {
            float zf = (Math.abs(vz)+(z*0.5f))*2.2f;
            destination_x = (x+vx*zf);
            destination_y = (y+vy*zf);
        }
    }

    /**
     * Scales the distance (×1.35 on the ground, ×1.05 in the air; any tipo other than 0 or 1 is
     * treated as 0), then returns the first row whose first value is at least that, or the last
     * row. Example: distance 100 on the ground gives 135, so row {135,30,-.8}. The row is the
     * shared static array, not a copy.
     */
    public static float[] buscarFuerzaShoot(float distancia, int tipo) {
        if((tipo!=0)&&(tipo!=1)) tipo = 0;
        if(tipo == 0) {
            distancia = (distancia*1.35f);
        } else {
            distancia = (distancia*1.05f);
        }
        int i;
        for(i=0; i<fuerza_shoot[tipo].length; i++) {
            if(distancia>fuerza_shoot[tipo][i][0]) continue;
            break;
        }
        if(i<fuerza_shoot[tipo].length) {
            return fuerza_shoot[tipo][i];
        } else {
            return fuerza_shoot[tipo][fuerza_shoot[tipo].length-1];
        }
    }
}
