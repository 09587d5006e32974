/*
 * Runs one team's goalkeeper: its movement each turn, dive physics and decisions, catching and
 * carrying the ball, and drawing its sprite while recording replay frames. Each turn updateStatus
 * first advances the current action: a lateral shuffle, a run, a kick animation, or a dive that
 * becomes free flight once its takeoff frame is reached. During normal play it then lets
 * inteligencia choose the next action or destination from the ball's position, velocity and
 * possession. Two tables drive the animation: portero_data, indexed by action and facing, and
 * posiciones_data, indexed by action and frame, which gives body sizes and hand offsets for
 * collision boxes, catching and ball pinning. setIdTeam or setIdTeamPenalties sets the home spot
 * and the box that every destination is clamped to.
 */
package com.solvoza.android.strikersoccer;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Random;

/**
 * Goalkeeper specialisation of Player: accion and dir pick a row of portero_data, _num is the
 * frame within it, and libre marks the airborne or sliding part of a dive, during which physics
 * replace decision making.
 */
public class Keeper extends Player
{        
        /**
         * Action codes, used as the first index into portero_data and posiciones_data and as acc
         * in distancias2; SALTO_LARGO, SALTO_ABAJO and SALTO_ARRIBA are 0..2, which saltarRandom
         * relies on.
         */
        public static final int ACCION_SALTO_LARGO = 0;
        public static final int ACCION_SALTO_ABAJO = 1;
        public static final int ACCION_SALTO_ARRIBA = 2;
        public static final int ACCION_CORRER = 3;
        public static final int ACCION_MOVER_LATERAL = 4;
	public static final int ACCION_CHUTAR = 5;
	/**
	 * Size of one sprite cell; drawObject multiplies portero_data column and row by these to find
	 * the source rectangle.
	 */
	public static final int size_tile_x = 46;        
        public static final int size_tile_y = 47;
        /**
         * Offset from the logical position to the sprite's top-left corner: difx = 46/2 - 1 = 22
         * centres the sprite horizontally, and dify = 40 puts x,y near the feet.
         */
        public static final int difx = (size_tile_x / 2) -1;
        public static final int dify = 40;
        
        /**
         * Facing codes, used to index direcciones and as the second index of portero_data; each
         * diagonal pair (NORESTE/NOROESTE = 4/5, SURESTE/SUROESTE = 6/7) is adjacent, so
         * saltarRandom can add 0 or 1 to choose the east or west side.
         */
        public static final int DIRECCION_ESTE = 0;
        public static final int DIRECCION_OESTE = 1;
        public static final int DIRECCION_SUR = 2;
        public static final int DIRECCION_NORTE = 3;
        public static final int DIRECCION_NORESTE = 4;
        public static final int DIRECCION_NOROESTE = 5;
        public static final int DIRECCION_SURESTE = 6;
        public static final int DIRECCION_SUROESTE = 7;  

        /**
         * Per-facing geometry: d is the horizontal sign applied to a frame's hand offset, and
         * dx,dy is a roughly unit vector scaled by PorteroData.r to place the ball in front of the
         * body.
         */
        public static class Direcciones {
            public float d;
            public float dx;
            public float dy;
            public Direcciones(float _d, float _dx, float _dy) {
                d=_d; dx=_dx; dy=_dy;
            }
        }

        /**
         * One animation row: x,y are the sprite column and row of its first frame, num the frame
         * count, free the frame at which a dive leaves the ground (-1 never matches because _num
         * starts at 0), v the horizontal speed (its sign sets the dive side), vz the takeoff
         * vertical speed and r the ball's distance from the body.
         */
        public static class PorteroData {
            public float x;
            public float y;
            public float free;
            public int num;
            public float v;
            public float r;
            public float vz;
            public PorteroData(float _x, float _y, int _num, float _free, float _v, float _vz, float _r) {
                x = _x; y = _y; num = _num; free = _free; v = _v; vz = _vz; r = _r;
            }
        }
        
        /**
         * Per-frame body data: w is the half width and h the height used by getCillinder, dx the
         * horizontal hand offset (multiplied by Direcciones.d) and dz the height at which the ball
         * is held.
         */
        public static class PosicionesData {
            public float w;
            public float h;
            public float dx;
            public float dy;
            public float dz;
            public PosicionesData(float _w,float _h,float _dx,float _dy,float _dz) {
                w = _w; h = _h; dx = _dx; dy = _dy; dz = _dz;
            }
        }
        
        /**
         * A dive option for inteligencia: acc is the action, dirs and dirn the facing used by a
         * keeper defending south or north, ang its angle in degrees in the x-z plane, and d/t the
         * distance covered over t turns, giving its speed.
         */
        public static class Distancias2 {
            public int acc;
            public int dirs;
            public int dirn;
            public float ang;
            public float d;
            public int t;
            public Distancias2(int _acc,int _dirs,int _dirn,float _ang,float _d,int _t) {
	        acc = _acc;
                dirs = _dirs;
                dirn = _dirn;
                ang = _ang;
                d = _d;
                t = _t;
            }            
        }
        
        
        
        /**
         * Order must match the DIRECCION_* constants; entry i is the geometry for facing i.
         */
        Direcciones[] direcciones = {
            new Direcciones(1,1,0),
            new Direcciones(-1,-1,0),
            new Direcciones(0,0,1),
            new Direcciones(0,0,-1),
            new Direcciones(1,0.7f,-0.7f),
            new Direcciones(-1,-0.7f,-0.7f),
            new Direcciones(1,0.7f,0.7f),
            new Direcciones(-1,-0.7f,0.7f)
        };
        
        /**
         * Candidate dives sorted by angle: low ones near 10 and 170 degrees, long ones near 18 and
         * 162, and a straight upward jump at 90. For example, a target 40 units west and 15 high
         * gives atan2(15,-40) = 159 degrees, so the 162 long dive is picked; its speed is 57/15 =
         * 3.8, and the distance rounds to 43, so the estimate is round(43/3.8)+4 = 15 turns.
         */
        public static final Distancias2[] distancias2 = {
            new Distancias2(ACCION_SALTO_ABAJO,DIRECCION_SURESTE,DIRECCION_NORESTE,10.0f,89,9),
            new Distancias2(ACCION_SALTO_LARGO,DIRECCION_SURESTE,DIRECCION_NORESTE,18.0f,57,15),
            new Distancias2(ACCION_SALTO_ARRIBA,DIRECCION_SUR,DIRECCION_NORTE,90.0f,47,5),
            new Distancias2(ACCION_SALTO_LARGO,DIRECCION_SUROESTE,DIRECCION_NOROESTE,162.0f,57,15),
            new Distancias2(ACCION_SALTO_ABAJO,DIRECCION_SUROESTE,DIRECCION_NOROESTE,170.0f,89,9)
        };
        
	
        /**
         * Indexed [accion][dir]; a null slot means the action has no animation for that facing, so
         * dir must always sit on a non-null slot: dives use only the four diagonals, the upward
         * jump and lateral shuffle only SUR and NORTE (slots 2 and 3), and running and kicking use
         * all eight. Dives take off at frame 3 of 6 and the upward jump at frame 2 of 8.
         */
        PorteroData[][] portero_data = 
        { 
			// ACCION_SALTO_LARGO
			{
                                null,null,null,null,
                                new PorteroData(0,6,6,3,8,8,5),
                                new PorteroData(0,4,6,3,-8,8,5),
                                new PorteroData(0,2,6,3,8,8,5),
                                new PorteroData(0,0,6,3,-8,8,5)
			},
			
			// ACCION_SALTO_ABAJO
			{
                                null,null,null,null,
                                new PorteroData(0,6,6,3,15,2,5),
                                new PorteroData(0,4,6,3,-15,2,5),
                                new PorteroData(0,2,6,3,15,2,5),
                                new PorteroData(0,0,6,3,-15,2,5)
			},
			
			// ACCION_SALTO_ARRIBA
			{
                                null,null,
                                new PorteroData(6,8,8,2,0,6,5),
                                new PorteroData(6,9,8,2,0,6,5),
                                null,null,null,null
			},
			
			// ACCION_CORRER
		    {
                                new PorteroData(6,1,4,-1,0,0,6),
                                new PorteroData(6,0,4,-1,0,0,6),
                                new PorteroData(6,2,4,-1,0,0,6),
                                new PorteroData(6,3,4,-1,0,0,6),
                                new PorteroData(6,4,4,-1,0,0,6),
                                new PorteroData(6,5,4,-1,0,0,6),
                                new PorteroData(6,6,4,-1,0,0,6),
                                new PorteroData(6,7,4,-1,0,0,6)			
		    },
			
			// ACCION_MOVER_LATERAL
			{
                                null,null,
                                new PorteroData(0,8,5,-1,4,0,6),
                                new PorteroData(0,9,5,-1,4,0,6),
                                null,null,null,null
			},
        
			// ACCION_CHUTAR
		    {
                                new PorteroData(6,1,3,-1,0,0,6),
                                new PorteroData(6,0,3,-1,0,0,6),
                                new PorteroData(6,2,3,-1,0,0,6),
                                new PorteroData(6,3,3,-1,0,0,6),
                                new PorteroData(6,4,3,-1,0,0,6),
                                new PorteroData(6,5,3,-1,0,0,6),
                                new PorteroData(6,6,3,-1,0,0,6),
                                new PorteroData(6,7,3,-1,0,0,6)			
		    }
                    
		};
        
        
        
        
        // indexed by [accion][_num]
        PosicionesData[][] posiciones_data = 
        {
            {
                new PosicionesData(12,30,0,3,15),
                new PosicionesData(16,27,0,3,12),
                new PosicionesData(13,27,0,3,12),
                new PosicionesData(25,26,16,3,21),
                new PosicionesData(25,26,16,3,21),
                new PosicionesData(26,12,20,3,6),
            },
       
            {
                new PosicionesData(12,30,0,3,15),
                new PosicionesData(16,27,0,3,12),
                new PosicionesData(13,27,0,3,12),
                new PosicionesData(25,26,12,3,21),
                new PosicionesData(25,26,12,3,21),
                new PosicionesData(26,12,18,3,6),
            },

            {
                new PosicionesData(12,30,0,3,17),
                new PosicionesData(12,30,0,3,20),
                new PosicionesData(12,31,0,3,26),
                new PosicionesData(12,32,0,3,32),
                new PosicionesData(12,32,0,3,32),
                new PosicionesData(12,31,0,3,26),
                new PosicionesData(12,30,0,3,20),
                new PosicionesData(12,30,0,3,17),
            },

            {
                new PosicionesData(12,30,0,3,9),
                new PosicionesData(12,30,0,3,9),
                new PosicionesData(12,30,0,3,9),
                new PosicionesData(12,30,0,3,9),
                new PosicionesData(12,30,0,3,9),
                new PosicionesData(12,30,0,3,9),
                new PosicionesData(12,30,0,3,9),
                new PosicionesData(12,30,0,3,9),
            },
        
            {
                new PosicionesData(12,30,0,3,9),
                new PosicionesData(12,30,0,3,9),
                new PosicionesData(12,30,0,3,9),
                new PosicionesData(12,30,0,3,9),
                new PosicionesData(12,30,0,3,9),
            },

        
            {
                new PosicionesData(12,30,0,3,9),
                new PosicionesData(12,30,0,3,9),
                new PosicionesData(12,30,0,3,9),
                new PosicionesData(12,30,0,3,9),
                new PosicionesData(12,30,0,3,9),
                new PosicionesData(12,30,0,3,9),
                new PosicionesData(12,30,0,3,9),
                new PosicionesData(12,30,0,3,9),
            },
        
        };
        
        /**
         * Box into which checkRunLimits clamps destinations; min_y..max_y also decides, in
         * inteligencia, whether the ball is close enough to check for a shot.
         */
        float max_x;        
        float min_x;
        float max_y;
        float min_y;
        
	/**
	 * True from a dive's takeoff frame until the keeper has stopped on the ground; while set,
	 * updateStatus integrates velocity and setDestination and inteligencia do nothing.
	 */
	public boolean libre = false;
        /**
         * Height above the pitch; it lifts the sprite and the catch point, and a dive ends when it
         * returns to 0 or below.
         */
        public float z = 0;
	/**
	 * Running step length; updateStatus sets it to 4 on every running turn.
	 */
	float v = 4;
	/**
	 * Horizontal accelerations added to vx,vy each airborne turn; both start at 0.
	 */
	public float ax=0;
	public float ay=0;
	/**
	 * Gravity added to vz on each airborne turn.
	 */
	float az=-1;

	public float dest_x = 0;
	public float dest_y = 0;
	int accion;
    int dir;
    /**
     * Home spot and facing, set by setIdTeam or setIdTeamPenalties; resetPosition and several AI
     * branches return the keeper here.
     */
    float default_y = 0;
        float default_x = 0;
        int default_dir;

        /**
         * Counts ground contacts in a dive; each of the first six damps the slide before the
         * keeper recovers.
         */
        int num_suelo = 0;

        /**
         * Set to 100 on a catch and counted down on each setTrappedBallPosition call while the
         * ball is held.
         */
        int waiting_chutar = 0;
        
        
        private Random r = new Random();
        
        StaticGameObject[] players = new StaticGameObject[0];

        /**
         * Turns after a shot before inteligencia reacts; in a penalty shootout it is divided by 5
         * with long division, so 4/5 = 0 and the wait becomes zero.
         */
        long turnos_de_reaccion = 4;

        /**
         * Builds a keeper at the origin, then setIdTeam moves it to the home spot of its team. The
         * highlight paint for holding the ball is red for team 0 and blue for team 1.
         */
        public Keeper(int equipo, int color_piel, int color_pelo, int r1, int g1, int b1, int r2, int g2, int b2) {
            super(0,0); 
            _rol = ROL_GOALKEEPER;
            bmp = PlayerBitmap.getBitmap(color_piel, color_pelo, r1, g1, b1, r2, g2, b2,0);
            setIdTeam(equipo);
            x = default_x;
            y = default_y;
            z=0;
            dest_x = x;
            dest_y = y;
            has_ball = false;
            libre = false;
            
            paintShadow = new Paint();
            paintShadow.setARGB(0x60, 0x0, 0x0, 0x0);
            paintShadow.setMaskFilter(new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL));
            
            paint2 = new Paint();
            paint2.setARGB(0xff, 0xff, 0x00, 0x00);
            paint2.setStyle(Paint.Style.STROKE);
            paint2.setStrokeWidth(  1 );

            paint_has_ball.setARGB(0xff, _equipo==0?0xff:0x00, 0x00, _equipo==0?0x00:0xff);
            paint_has_ball.setStyle(Paint.Style.STROKE);
            paint_has_ball.setStrokeWidth(  2 );
            paint_has_ball.setAntiAlias(true);
            paint_has_ball.setMaskFilter( new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL));            
    
            softness_factor = 0.1f;
            
            pDebug = new Paint();
            pDebug.setAntiAlias(true);
            pDebug.setARGB(0xff, 0xff, 0xff, 0);
            pDebug.setStyle(Paint.Style.STROKE);
            pDebug.setTextSize(12);
        }
        
        /**
         * Places the keeper for normal play. Team 0 defends the bottom goal (home y 1359, facing
         * north, y box 1199..1369) and team 1 the top one (home y 20, facing south, y box
         * 10..180); both get the same x box 399..599 and home x 499. It also resets the facing and
         * action so that portero_data has a valid lateral-shuffle slot.
         */
        public void setIdTeam(int new_team) {
            _equipo = new_team;

            min_x = 399;
            max_x = 599;
            if (_equipo == 0) {
                default_dir = DIRECCION_NORTE;
                default_y = 1359;

                min_y = 1199;
                max_y = 1369;
            } else {
                default_dir = DIRECCION_SUR;
                default_y = 20;
            
                min_y = 10;
                max_y = 180;
            }
            
            default_x = 499;
            
            dir = default_dir;
            accion = ACCION_MOVER_LATERAL;
        
            x = default_x;
            y = default_y;
            x_start = default_x;
            y_start = default_y;
        }
        
        /**
         * Places the keeper for a penalty shootout. Team 0 is pinned to y 350 because its y box
         * has zero height, while team 1 moves within y 0..50. Team 0's facing and both teams' x
         * box keep the values from the last setIdTeam call, which the constructor always makes.
         */
        public void setIdTeamPenalties(int new_team) {
            _equipo = new_team;

            if (_equipo == 0) {
                default_y = 350;

                min_y = 350;
                max_y = 350;
            } else {
                default_dir = DIRECCION_SUR;
                default_y = 20;

                min_y = 0;
                max_y = 50;
            }

            default_x = 499;

            dir = default_dir;
            accion = ACCION_MOVER_LATERAL;

            x = default_x;
            y = default_y;
            x_start = default_x;
            y_start = default_y;

            has_ball = false;
        }

        /**
         * Sends the keeper back home in its lateral-shuffle stance without changing its team box.
         */
        public void resetPosition() {
            
            dir = default_dir;
            accion = ACCION_MOVER_LATERAL;
        
            x = default_x;
            y = default_y;
            x_start = default_x;
            y_start = default_y;
        }
        
        /**
         * Ignored while the keeper is airborne. Asking for the current spot makes him stand in the
         * lateral shuffle, and any other spot makes him run there after clamping to the box. The
         * frame and facing reset only when the action actually changes, so repeated calls do not
         * restart the running animation.
         */
        @Override
	public  void setDestination(float xd, float yd) {
            if (!libre) {
		dest_x = xd;
                dest_y = yd;
		if (dest_x == x && dest_y == y)
                {
                    if (accion != ACCION_MOVER_LATERAL)
                    {
                            _num = 0;
                            dir = default_dir;
                    }
			accion = ACCION_MOVER_LATERAL;
                        
                        dest_x = x;
                        dest_y = y;
	
                } else {
                    if (accion != ACCION_CORRER)
                    {
                            _num = 0;
                            dir = default_dir;
                    }

			accion = ACCION_CORRER;
        
                    
                    // calculamos si se le ha ido rodando el personaje
                    checkRunLimits();

		}
            }
	}

        /**
         * Possession counts only once the post-shot cooldown ha_chutado has reached 0.
         */
        @Override
	public boolean hasBall(BallGameObject ball) {
            return ha_chutado<=0 && has_ball;
	}
	
        /**
         * Euclidean distance in the pitch plane; height is ignored.
         */
        @Override
	public double getDistance(BallGameObject obj) {
		return Math.sqrt( Math.pow( x - obj.x, 2) + Math.pow(y - obj.y,2) );		
	}

        /**
         * Manhattan distance over three axes, for example (0,0,0) to (3,4,5) gives 12; the catch
         * radius, catch speed and AI thresholds are all measured this way.
         */
        public float getDistance(float x1,float y1,float z1, float x2, float y2, float z2) {
            return Math.abs( x1 - x2 ) + Math.abs( y1 - y2 ) + Math.abs(z1-z2);
	}
        
        /**
         * Turns a step vector into one of eight facings using tan 60 = 1.732: a vertical component
         * under |incx|/1.732 (below 30 degrees) gives east or west, one at least |incx|*1.732
         * gives north or south, and anything between gives a diagonal; positive y is south. For
         * example, (10,3) gives ESTE and (10,10) gives SURESTE, and (0,0) falls into the SUR
         * branch.
         */
        @Override
	public int getDirection(float incx, float incy) {
            int n;
            
            if (incx>=0) {
                if (incy>=0) {
                    if (incy < incx / 1.732f) {
                        n = Keeper.DIRECCION_ESTE;
                    } else if (incy >= incx * 1.732f) {
                            n = Keeper.DIRECCION_SUR;
                    } else {
                            n = Keeper.DIRECCION_SURESTE;
                    }
                } else {
                    if (Math.abs(incy) < (incx / 1.732f)) {
                        n = Keeper.DIRECCION_ESTE;
                    } else if (Math.abs(incy) >= (incx * 1.732f)) {
                        n = Keeper.DIRECCION_NORTE;
                    } else { 
                        n = Keeper.DIRECCION_NORESTE;
                    }                
                } 

            } else if (incx<0) {
                float ax = Math.abs(incx);

                if (incy>=0) {
                    if (incy < ax / 1.732f) {
                        n = Keeper.DIRECCION_OESTE;
                    } else if (incy >= ax * 1.732f) {
                            n = Keeper.DIRECCION_SUR;
                    } else {
                            n = Keeper.DIRECCION_SUROESTE;
                    }
                } else {
                    if (Math.abs(incy) < (ax / 1.732f)) {
                        n = Keeper.DIRECCION_OESTE;
                    } else if (Math.abs(incy) >= (ax * 1.732f)) {
                            n = Keeper.DIRECCION_NORTE;
                    } else { 
                                n = Keeper.DIRECCION_NOROESTE;
                    }                
                }
                

            } else {
                // Only reached when incx is NaN, since both comparisons above are false then.
                n = default_dir;
            }
            
            return n;
	}        
        
        
        
        
        /**
         * The real per-turn update is the overload below, which also needs the ball and game
         * state.
         */
        @Override
	public void updateStatus(long turno) {
            
        }
        
        /**
         * Per-turn update: the cooldown first, then one step of the current action, then decision
         * making. Because the branches are exclusive, the turn that sets libre at takeoff does not
         * move the keeper; flight starts on the next turn.
         */
        public void updateStatus(long turno,BallGameObject ball,int state) {
		
            // inteligencia del keeper
            // le paso el ball para poder tomar posiciones
            if (ha_chutado > 0) {
                // Counts down the post-shot cooldown that blocks hasBall and checkBallTrapped.
                ha_chutado--;
            }
            
            if (libre) {
                
                // Advances the dive frame up to the last one, but for the upward jump it holds
                // frame 5 while still rising, so the top pose lasts until vz drops to 0.
                if ( (_num != 5 || vz <=0 || accion != ACCION_SALTO_ARRIBA) && _num < portero_data[accion][dir].num-1) {
                        _num++;
                }
                vx += ax;
                vy += ay;
                
                // Gravity az = -1: a long dive leaving at vz 8 climbs 7+6+...+1 = 28 units, a low
                // dive at vz 2 barely lifts off, and the upward jump at 6 reaches 15.
                vz += az;	
                
                x += vx;
                y += vy;
                z += vz;
                // Once the keeper lands, each following turn falls below 0 again under gravity, so
                // for dives this branch runs on six turns in a row, multiplying speed by 0.7 each
                // time (8 to 5.6 to 3.92...), before the keeper stops. The upward jump stops at
                // its first ground contact.
                if (z <=0) {
                    if (num_suelo < 6 && accion != ACCION_SALTO_ARRIBA) {
                        num_suelo++;
                        z = 0;
                        vx = vx * 0.7f;
                        vy = vy * 0.7f;
                        vz = 0;
                    }
                    else {
                        z = 0;
                        vx = 0;
                        vy = 0;
                        vz = 0;
                        _num = 0;
                        libre = false;
                        accion = ACCION_MOVER_LATERAL;
                        dir = default_dir;
                        // Setting dest_x to the landing x keeps the lateral shuffle from walking
                        // the keeper straight back.
                        dest_x = x;
                        num_suelo = 0;
                    }
                }
                else  {
                    // Near the ground the horizontal speed also decays by 0.9 per turn.
                    if (z < 10) {
                        vx = vx * 0.9f;
                        vy = vy * 0.9f;
                     }
                }
                
            }
            else    if (accion == ACCION_MOVER_LATERAL) {
            
                // The step code only runs when the keeper already stands on dest_x (after
                // rounding), so he moves only when the clamp to the goal's GAME width
                // GOAL_MINX..GOAL_MAXX shifts dest_x; otherwise the frame falls back to 0.
                if (Math.round(dest_x) == Math.round(x)){
                    
                    if (dest_x<GameStates.GOAL_MINX)
                        dest_x=GameStates.GOAL_MINX;
                    if (dest_x>GameStates.GOAL_MAXX)
                        dest_x=GameStates.GOAL_MAXX;

                    _num++;
                    if (_num >= portero_data[accion][dir].num )
                        _num  = 0;
                    if (Math.round(dest_x) == Math.round(x)){
                        _num = 0;
                    }
                    else  if (dest_x > x) {
                        // Steps of v = 4 with a snap onto the target, for example a gap of 10
                        // closes as 4, 4, then 2.
                        x += portero_data[accion][dir].v;

                        if (x>= dest_x) {
                            x = dest_x;
                        }                	
                    }
                    else if (dest_x < x){
                        x -= portero_data[accion][dir].v;
                        if (x<=dest_x) {
                            x = dest_x;
                        }                	
                    }
                }
            } else if (accion == ACCION_CORRER) {
                        v = 4;
                        
                        p1.x = x;
                        p1.y = y;
                        p2.x = dest_x;
                        p2.y = dest_y;

                        // A non-null result is the next point on the way to the destination; the
                        // keeper moves there, faces the step direction and cycles the 4 running
                        // frames. null is treated as arrival.
                        Maths.Point next = Maths.getNextPoint(p1, p2, v);
                        if (next != null) {
                            float ix = next.x - x;
                            float iy = next.y - y;

                            x = next.x;
                            y = next.y;
                            dir = getDirection(ix,iy);

                            _num++;
                            if (_num >= portero_data[accion][dir].num )
                                _num  = 0;                                                
                        } else {
                            if (!has_ball) {
                                // ha llegado a su destino, le indico que vaya fuera del tiro
                                if (y!=default_y) {
                                    accion = ACCION_CORRER;
                                    _num = 0;
                                    dest_x = default_x;
                                    dest_y = default_y;

                                    // calculamos si se le ha ido rodando el personaje                                    
                                    checkRunLimits();
                                } else {
                                    accion = ACCION_MOVER_LATERAL;
                                    dir = default_dir;
                                    _num  = 0;
                                }
                            } else {
                                accion = ACCION_MOVER_LATERAL;
                                dir = default_dir;
                                _num  = 0;
                            }
                        }
                } else if (accion == ACCION_CHUTAR) {
                 
                    
                                    // Pasamos al siguiente frame 
                                    _num++;
                                    // The kick plays its 3 frames once, then returns to the
                                    // lateral shuffle.
                                    if (_num >= portero_data[accion][dir].num) {
                                        accion = ACCION_MOVER_LATERAL;
                                        dir = default_dir;
                                        _num = 0;
                                    }
                } else {
		// Only the dive actions reach here; they hold the last frame, and reaching the takeoff
		// frame copies the row's speeds into vx and vz and hands control to the airborne branch.
		// vy is left as it was.
		if (_num < portero_data[accion][dir].num-1) {
                    _num++;
                }
                if (_num == portero_data[accion][dir].free) {
                    vx = portero_data[accion][dir].v;
                    vz = portero_data[accion][dir].vz;
                    libre = true;
                }

            }
            
            // The AI runs after the movement step; in a free kick the keeper instead heads home,
            // which setDestination ignores while he is airborne.
            if (state == SceneGame.GAME_PLAYING)
                    inteligencia(ball);
            else if (state == SceneGame.GAME_FREEKICK)
                    setDestination(default_x, default_y);
        }
        
        /**
         * Starts a random dive: nextInt(3) picks one of the three jump actions (codes 0..2). The
         * upward jump keeps the home facing, which is one of its two valid slots; the others use
         * the diagonal pair on the keeper's side of the field, with next_dir choosing east or
         * west. The dive then plays out through updateStatus.
         */
        public void saltarRandom() {
            int next_acc = r.nextInt(3);
            int next_dir = r.nextInt(2);
            
            accion = next_acc;
            if (accion == ACCION_SALTO_ARRIBA) {
                dir = default_dir;
            } else {
                dir = ((default_dir == DIRECCION_SUR)?DIRECCION_SURESTE:DIRECCION_NORESTE) + next_dir;
            }
            _num = 0;
        }
        
        /**
         * Decision making, in priority order: leave early when busy or waiting after a shot; dive
         * if a shot on target will pass the keeper; jump if the ball is just overhead; otherwise
         * choose a running destination from possession and distances. Every destination goes
         * through checkRunLimits.
         */
        private void inteligencia(BallGameObject ball) {
            
            
            // si esta libre no hacemos nada
            if (libre)
                return;

            // si el acccion es diferente a correr o mover_lateral no interrumpimos su movimiento
            if (! (accion == ACCION_CORRER || accion == ACCION_MOVER_LATERAL))
                return;
            
            // si ya la tiene no hacemos nada
            if (has_ball)
                return;
            // The keeper also takes no automatic decisions while controled is set.
            if (controled)
                return;            
            
            // espera unos turnos tras el tiro antes de reaccionar
            if (GameStates.tanda_penaltis ? ball.turnos_since_shoot < turnos_de_reaccion/5 : ball.turnos_since_shoot < turnos_de_reaccion)
                return;
            
            
            // 1.-calculo para el portero que vaya tirando de redes
            boolean xp_calculada = false;
            float xp = 0;

            // Shot check: the ball must move vertically toward this keeper's goal, be on the field
            // side of him and lie inside his y box.
            if (  Math.abs(ball.vy) > 0 && 
                  ( (default_dir == DIRECCION_SUR && ball.vy < 0 && ball.y > y )
                          ||
                    (default_dir == DIRECCION_NORTE && ball.vy > 0 && ball.y < y ) )  
                   && (ball.y >= min_y && ball.y <= max_y )
                   ) {
                
                // la pelota lleva direccion hacia el portero actual
                if ( (default_dir == DIRECCION_SUR && ball.y <0)
                        ||
                    (default_dir == DIRECCION_NORTE && ball.y > GameStates.MAXY)) return;
                    

                    
                    xp_calculada = true;
                    
                    // Aim point 10 units in front of the keeper; t is the number of turns until
                    // the ball reaches that line and xp its x there.
                    float yp = y + (default_dir == DIRECCION_SUR ? 10 : -10);
                    
                    float t = (yp-ball.y) / ball.vy ;
                    
                    xp = ball.x + ball.vx * t;
                    
                    float distp = Maths.module(ball.x - xp, ball.y - yp); 
                    
                    // A floor of 1 keeps the division below from blowing up when the ball is
                    // already at the aim point.
                    if (distp < 1) distp = 1;
                        
                    // Height estimate at the aim point from the ball's height and vertical speed,
                    // averaged with the current height over 3; a negative result is mirrored and
                    // scaled by 0.6, so zp is never negative and the angle below lies in 0..180
                    // degrees.
                    float zp = ball.z * ball.vz * t / (distp/4);
                    
                    zp = (ball.z + zp) / 3;
                    
                    if (zp < 0 )
                        zp = -zp * 0.6f;
 
                    
                    float y_porteria = (default_dir == DIRECCION_SUR) ? 0 : GameStates.MAXY;
                    float t_porteria = (y_porteria-ball.y) / ball.vy ;                    
                    // Projects the ball onto the goal line; the keeper dives only for shots that
                    // cross it inside the x box, and only if the ball passes more than 10 units to
                    // the side or more than 30 units high.
                    float x_porteria = ball.x + ball.vx * t_porteria;
                    
                    if (x_porteria >= min_x && x_porteria <= max_x) {
                                               
                        float dx = xp - x;
                        float dz = zp;

                        if (Math.abs(dx) > 10 || dz > 30) {

                            
                            float ang = (float)Math.round( Math.atan2(dz, dx) * 57.29577951308232);
                            float dist = (float)Math.round(  Math.sqrt(dx*dx + dz*dz) );

                            int iang = -1;
                            float cang = 0;
                            float dang = 0;
                            // Keeps the table entry with the smallest angle gap; on a tie the
                            // first one wins.
                            for (int i=0;i<distancias2.length;i++) {
                                if (iang==-1 || Math.abs(ang - distancias2[i].ang) < dang) {
                                    iang = i;
                                    cang = distancias2[i].ang;
                                    dang = Math.abs(ang - distancias2[i].ang);
                                }
                            }
                                                        
                            // Dives only when the best angle is within 40 degrees, and only once
                            // the ball's arrival time t is no more than the dive's estimated
                            // duration plus 4 turns, so the keeper commits late rather than early.
                            // The upward jump also needs zp above 20.
                            if (iang != -1 && (Math.abs(cang - ang) < 40)) {
                                float dpt = (distancias2[iang].d) / distancias2[iang].t;
                                float turnos_que_tarda = Math.round( dist / dpt ) + 4;
                                
                                if (t <= turnos_que_tarda) {
                                    if  ( (distancias2[iang].acc ==  ACCION_SALTO_ARRIBA && zp>20) || distancias2[iang].acc!= ACCION_SALTO_ARRIBA) {
                                    accion = distancias2[iang].acc;
                                    dir = (default_dir == DIRECCION_SUR) ? distancias2[iang].dirs : distancias2[iang].dirn;
                                    _num = 0;
                                    return;
                                }
                                }                            
                            }
                        }
                    }
            }
            
            // si esta muy cerca se tira
            if ( getDistance(x,y,0,ball.x,ball.y,0) < 10 && ball.z > 15 ) {
                
                    // Ball within 10 units in the plane and above 15 high: both branches of the
                    // facing test choose the upward jump in the home facing.
                    if (default_dir == DIRECCION_NORTE) 
                        accion = ACCION_SALTO_ARRIBA;
                    else
                        accion = ACCION_SALTO_ARRIBA;
                    dir = default_dir;
                    _num = 0;
                    
                    return;
            }

            // Distance from the home spot to the ball, including its height; it decides how far
            // the keeper leaves his line.
            float dist0 = getDistance(default_x,default_y,0,ball.x,ball.y,ball.z);
                        
            int equipo_posesion = -1;
            
            if (GameStates.player_has_ball!=null) {
                equipo_posesion = GameStates.player_has_ball._equipo;
            }

            // While a teammate holds the ball, the keeper only aims for home; the current action
            // is left as it is.
            if (equipo_posesion == _equipo) {
                // los jugadores del equipo tienen la bola por lo tanto me quedo en mi posicion
                dest_x = default_x;
                dest_y = default_y;
                _num = 0;
                checkRunLimits();
            } else {
                float dist = getDistance(x,y,0,ball.destination_x,ball.destination_y,ball.z);
                // 1000 stands in as the rival's distance when the other team has no controlled
                // player, so the keeper then wins the race for any nearer ball.
                float dist_rival = 1000;            

                Player rival = GameStates.teams[1-_equipo].player_controlado;
                if (rival!=null) {
                    dist_rival =  getDistance(rival.x,rival.y,0,ball.destination_x,ball.destination_y,ball.z);
                }
                    
                if (has_ball) {
                    accion = ACCION_CORRER;
                    dest_x = x;
                    dest_y = _equipo==0?1229:150;
                    
                    // calculamos si se le ha ido rodando el personaje
                    checkRunLimits();
                } else 
                            {
                                // With the ball within 400 of home, the keeper goes for its
                                // landing point if he is within 1.2 times the controlled rival's
                                // distance, for example 100 against 90 gives 100 < 108, so he
                                // goes.
                                if (dist0 < 400 ) {
                                    if (dist < (dist_rival * 1.2) ) {
                                        accion = ACCION_CORRER;
                                        dest_x = ball.destination_x;
                                        dest_y = ball.destination_y;
                                        
                                        // calculamos si se le ha ido rodando el personaje
                                        checkRunLimits();                                
                                        
                                    } else if ( equipo_posesion == 1-_equipo ) {
                                        accion = ACCION_CORRER;
                                        //busco un punto intermedio
                                        if (dist0<150) {
                                            dest_x = (ball.destination_x*4 + default_x)/5;
                                            dest_y = (ball.destination_y*4 + default_y)/5;
                                        } else {
                                            dest_x = (ball.destination_x*2 + default_x*3)/5;
                                            dest_y = (ball.destination_y*2 + default_y*3)/5;
                                        }
                                        // calculamos si se le ha ido rodando el personaje
                                        checkRunLimits();
                                        
                                    } else {
                                         // nadie a tocado pelota                                        
                                        accion = ACCION_CORRER;
                                        dest_x = default_x;
                                        dest_y = default_y;
                                        
                                        // calculamos si se le ha ido rodando el personaje
                                        checkRunLimits();
                                        
                                    }
                                } else {

                                    if ( dist0 < 200 && ball.z < 20) {
                                        if (ball.y < 50 || ball.y > 1329) {
                                            if (!xp_calculada) xp = ball.x;
                                            dest_x = xp;
                                            dest_y = default_y;
                                        } else {
                                            accion = ACCION_CORRER;
                                            dest_x = ball.x;
                                            dest_y = ball.y;
                                            // calculamos si se le ha ido rodando el personaje
                                            checkRunLimits();
                                            _num = 0;
                                        }
                                    }
                                    
                                    else {
                                        // por defecto voy a defender mi portaria
                                        if (y!=default_y) {
                                            // Ball far from home: the keeper first gets back onto
                                            // the home line, then shuffles along it to the
                                            // predicted crossing x, or to the centre when no shot
                                            // line was computed this turn.
                                            accion = ACCION_CORRER;
                                            dest_x = default_x;
                                            dest_y = default_y;
                                            
                                            // calculamos si se le ha ido rodando el personaje
                                            checkRunLimits();
                                            
                                            _num=0;
                                        } else {                                    
                                            accion = ACCION_CORRER;
                                            if (!xp_calculada) xp=default_x;
                                            dest_x = xp;
                                            dest_y = default_y;
                                            
                                            // calculamos si se le ha ido rodando el personaje
                                            checkRunLimits();

                                            _num = 0;
                                        }
                                    }
                                }
                         }
                    }
        }
        
        /**
         * Runs while the ball is held: it records the team touch and pins the ball to the hands
         * with zero velocity. For example, team 0 shuffling (facing NORTE, frame 0) gets d = 0, r
         * = 6, dz = 9, which puts the ball at (x, y-6, z+9).
         */
        public void setTrappedBallPosition(BallGameObject ball) {
            if (has_ball) {
                        // miramos si tiene la bola
                        GameStates.setLastTeamTouch(this);                        

            ball.x = x + (direcciones[dir].d * posiciones_data[accion][_num].dx) + (portero_data[accion][dir].r * direcciones[dir].dx);
            ball.y = y + (portero_data[accion][dir].r) * (direcciones[dir].dy);
            ball.z = z + posiciones_data[accion][_num].dz;

            ball.vx = 0;
            ball.vy = 0;
            ball.vz = 0;
            if (waiting_chutar >0) {        		    
                waiting_chutar--;
            }            
            }
        }

        /**
         * Clamps the destination into the keeper's box; called after each new destination so the
         * keeper never runs out of his area.
         */
        private void checkRunLimits() {
            if (dest_x < min_x) {
                dest_x = min_x;
            }
            if (dest_x > max_x) {
                dest_x = max_x;
            }
            if (dest_y < min_y) {
                dest_y = min_y;
            }
            if (dest_y > max_y) {
                dest_y = max_y;
            }            
        }

        /**
         * Catch limit on the ball's Manhattan speed, for example velocity (6,3,1) sums to 10 and
         * is caught, while (6,4,1) sums to 11 and is not.
         */
        float ballcapturedist = 10.10101f;
        
        /**
         * Tries to catch the ball. During the post-shot cooldown it returns false without clearing
         * has_ball. Otherwise the indices are first clamped to the table sizes. The ball counts as
         * caught when its x2/y2/z2 position lies within Manhattan distance 30 of the hand point
         * and its speed is below ballcapturedist; then both position sets are pinned to the hands,
         * every velocity is zeroed and the keeper is recorded on the ball.
         */
        public boolean checkBallTrapped(BallGameObject ball) {
            if (ha_chutado > 0) {
                return false;
            }
            
            has_ball = false;
    		
            // calculo de la distancias 
            // sucio porque pueden pasar error de referencia
            accion = Math.min(accion, posiciones_data.length - 1);
            _num = Math.min(_num, posiciones_data[accion].length - 1);
            dir = Math.min(dir, direcciones.length-1);
            if (getDistance(x + (direcciones[dir].d * posiciones_data[accion][_num].dx), y, z + posiciones_data[accion][_num].dz, ball.x2, ball.y2, ball.z2) < 30) {
                           
                float vball = getDistance(0,0,0, ball.vx2, ball.vy2, ball.vz2);

                if (vball < ballcapturedist) {
                    
                    ball.x2 = x + (direcciones[dir].d * posiciones_data[accion][_num].dx) + (portero_data[accion][dir].r * direcciones[dir].dx);
                    ball.y2 = y + (portero_data[accion][dir].r) * (direcciones[dir].dy);
                    ball.z2 = z + posiciones_data[accion][_num].dz;
                    
                    ball.vx2 = 0;
                    ball.vy2 = 0;
                    ball.vz2 = 0;

                    ball.x = ball.x2;
                    ball.y = ball.y2;
                    ball.z = ball.z2;

                    ball.vx = 0;
                    ball.vy = 0;
                    ball.vz = 0;
                    
                    
                    has_ball = true;                    
                    ball.trapped = true;
                    ball.keeper_trap = this;
                    waiting_chutar = 100;
                                   
                }
            }
            
            return has_ball;
        }
	 
        /**
         * Reused objects: getCillinder returns the same cil each time, so a caller's box is
         * overwritten by the next call, and p1/p2 carry the running step to Maths.getNextPoint.
         */
        Cillinder cil=new Cillinder(0,0,0,0,0,0,0,0,0);
        Maths.Point p1 = new Maths.Point(0,0);
        Maths.Point p2 = new Maths.Point(0,0);
        
        private final Paint paintShadow;
        
        /**
         * Collision box from the current frame: x spans w+5 on each side, y spans 10 on each side,
         * and z goes from 5 below the feet to 5 above the frame height. For example, the shuffle's
         * frame 0 (w 12, h 30) gives 34 units each side of x and heights from -5 to 35.
         */
        @Override
        public Cillinder getCillinder() {
             cil.x1 = x  - posiciones_data[accion][_num].w - 5 ;
             cil.x2 = x  + posiciones_data[accion][_num].w + 5;

             cil.y1 = y - 10;
             cil.y2 = y + 10;

             cil.z1 = z - 5;
             cil.z2 = z + posiciones_data[accion][_num].h + 5;
             cil.vx = vx;
             cil.vy = vy;
             cil.vz = vz;                    
             
            return cil;            
        }

        private final Paint paint2;        


        private Paint pDebug = null;
        
        /**
         * The shadow is drawn at the feet and is not lifted by z, while the sprite is raised by z.
         * The source cell is column portero_data.x + _num and row portero_data.y, so running east
         * (column 6, row 1) at frame 2 reads from px = 8*46 = 368, py = 47.
         */
        @Override
        public void drawObject(Canvas c, Paint p) {            
            int dx = (int)x - difx;
            int dy = (int)y - dify;
		
            int px =  (int)(portero_data[accion][dir].x + _num) * size_tile_x ;
            int py =  (int)portero_data[accion][dir].y* size_tile_y ;            
            
            float top = size_tile_y-10;

            c.drawOval(new RectF(dx + 10, dy + top,	dx + size_tile_x - 13, dy + top + 9 -1), paintShadow);
            
            
            // Ring under the controlled keeper, in the team colour while he holds the ball and red
            // otherwise.
            if (controled) {
                    c.drawCircle(x,y,10,has_ball? paint_has_ball:paint2);
                    if (GameStates.debug) {
                        c.drawRect(xmin, ymin, xmax, ymax, paint_has_ball);
                    }

            } 

            Rect src = new Rect(px,py,px+size_tile_x-1,py+size_tile_y-1);
            Rect dst = new Rect(dx , dy - (int)this.z, dx + size_tile_x -1, dy + size_tile_y -1 - (int)this.z);
            
            c.drawBitmap(bmp, src, dst, p);
            // Each draw stores one replay sample with frame, action and facing, so replays advance
            // at the drawing rate.
            repetition.addPos((int)x,(int)y,(int)z,_num, accion, dir);            
       }                        
       
     
	/**
	 * Redraws a stored sample for the given replay position using the same cell and shadow
	 * arithmetic as drawObject, without the control ring.
	 */
	@Override
	public void drawReplay(Canvas c,Paint p,int pos) {
            
            int ind = repetition.getIndex(pos);
            
            int n = repetition.num[ind];
            int acc = repetition.acc[ind];
            int direc = repetition.dir[ind];
            int dx = repetition.x[ind] - difx;
            int dy = repetition.y[ind] - dify;
            
            int px =  (int)(portero_data[acc][direc].x + n) * size_tile_x;
            int py =  (int)portero_data[acc][direc].y* size_tile_y;

            float top = size_tile_y-10;
            c.drawOval(new RectF(dx + 10, dy + top,	dx + size_tile_x - 13, dy + top + 9 -1), paintShadow);
            
            Rect src = new Rect(px,py,px+size_tile_x-1,py+size_tile_y-1);
            Rect dst = new Rect(dx , dy - repetition.z[ind], dx + size_tile_x -1, dy + size_tile_y -1 - repetition.z[ind]);
            
            c.drawBitmap(bmp, src, dst, p);
	}
}
