package com.solvoza.android.strikersoccer;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

public class Player extends StaticGameObject{

	//Estados que soporta el jugador y su secuencia de gráficos
	public static final int RUNNING = 1; //correr
	/**
	 * Action values are the first index into sprites, so they must stay in the order of the
	 * table's rows.
	 */
	public static final int STOPPED = 0; //parado
	public static final int JUMPING = 2; //saltar
	public static final int SHOOTING = 3; //tírar
	public static final int TACKLE = 4; //entrada
	public static final int CELEBRATION = 5; //celebración
	public static final int ONFLOOR = 6; //tirado en el suelo
	public static final int BAND = 7; //banda
	public static final int WAIT_BAND = 8; //esperar en banda

	/**
	 * Direction values are the second index into sprites. Each action row lists its eight entries
	 * in this order.
	 */
	public static final int WEST=0;
	public static final int EAST=1;
	public static final int SOUTH=2;
	public static final int NORTH=3;
	public static final int NORTHEAST=4;
	public static final int NORTHWEST=5;
	public static final int SOUTHEAST=6;
	public static final int SOUTHWEST=7;



	public static final int ROL_GOALKEEPER=1;
	public static final int ROL_DEFENDER=2;
	public static final int ROL_MIDFIELDER=3;
	public static final int ROL_STRIKER=4;

        //Cada acción tiene un gráfico por orientación.
        //En el vector de sprites cada elemento es a su vez un vector de 6 elementos con
        //{ x1,y1,cantidad,vdx,vdy,turnos}
        //x1,y1: posición del primer gráfico en el bitmap (en tiles)
        //cantidad: número de gráficos de la animación
        //vdx,vdy: velocidad según ese gráfico
        //turnos: duración de la acción en turnos
	private final static int sprites[][][]={
		//posición quieta
		   {
			    {7,0,1,0,0,4},{1,0,1,0,0,4},{0,0,1,0,0,4},{3,0,1,0,0,4},{5,0,1,0,0,4},{4,0,1,0,0,4},
				{2,0,1,0,0,4},{6,0,1,0,0,4},
			},
			//Correr
			{
				{0,1,4,-5,0,4},{0,2,4,5,0,4},{0,3,4,0,5,4},{0,4,4,0,-5,4},{0,5,4,4,-4,4},{0,6,4,-4,-4,4},
				{0,7,4,4,4,4},{0,8,4,-4,4,4},
			},
			//saltar
			{
				{0,9,8,-10,0,4},{0,10,8,10,0,4},{0,11,8,0,10,4},{0,12,8,0,-10,4},
				{0,13,8,8,-8,4},{0,14,8,-8,-8,4},{0,15,8,8,8,4},{0,16,8,-8,8,4},
			},
			//tirar
			{
				{0,17,3,0,0,4},{0,18,3,0,0,4},{0,19,3,0,0,4},{0,20,3,0,0,4},
				{0,21,3,0,0,4},{0,22,3,0,0,4},{0,23,3,0,0,4},{0,24,3,0,0,4},
			},
			//tirarse al suelo
			{
				{3,17,2,-10,0,6},{3,18,2,10,0,6},{3,19,2,0,10,6},{3,20,2,0,-10,6},
				{3,21,2,8,-8,6},{3,22,2,-8,-8,6},{3,23,2,8,8,6},{3,24,2,-8,8,6},
			},
			//celebración
			{
				{4,1,4,0,0,4},{4,2,4,0,0,4},{4,3,4,0,0,4},{4,4,4,0,0,4},
				{4,5,4,0,0,4},{4,6,4,0,0,4},{4,7,4,0,0,4},{4,8,4,0,0,4},
			},
			//tirado en el suelo
			{
				{5,17,1,0,0,12},{6,17,1,0,0,12},{5,17,1,0,0,12},{6,17,1,0,0,12},
				{6,17,1,0,0,12},{6,17,1,0,0,12},{5,17,1,0,0,12},{5,17,1,0,0,12},
			},
			//banda
			{
				{5,19,3,0,0,4},{5,18,3,0,0,4},{5,19,3,0,0,4},{5,18,3,0,0,4},
				{5,18,3,0,0,4},{5,19,3,0,0,4},{5,18,3,0,0,4},{5,19,3,0,0,4},
			},
			//esperar en banda
			{
				{5,19,1,0,0,4},{5,18,1,0,0,4},{5,19,1,0,0,4},{5,18,1,0,0,4},
				{5,18,1,0,0,4},{5,19,1,0,0,4},{5,18,1,0,0,4},{5,19,1,0,0,4},
			},
	};
	//gráfico de la sombra
	private Bitmap shadow_bmp;
	
	//Posición de partida del jugador
	public float x_start,y_start;
	

	public int _rol=0;
	

	//equipo
	public int _equipo=0;

	public boolean has_ball=false,controled=false,has_touched_ball=false;
	public float distancia_rival=0,distancia_balon=0;
	public Player rival_cercano=null;
	public float tackle_force=0;
	
	/**
	 * updateStatus stages the velocity here and copies it into vx,vy at its end. commitStatus may
	 * still change vx,vy before moving.
	 */
	public float vx_next;


        //posición de destino del jugador
	public float _ydest=0,_xdest=0,_ydestfinal=0,_xdestfinal=0;
    int _direction =0;
    int _last_direction =0;

	//turnos tras haber chutado en los que no puede recuperar el balón
	public int ha_chutado=0;
        
        //rectángulos de dibujo
	private Rect src=null;
        private Rect dst=null;
        private RectF oval=null;
        

	public float vx,vy,vz=0,vy_next=0;
	public boolean is_offside = false;

    Cillinder cil;
	Maths.Point p1,p2;
	
	//índice del gráfico actual dentro de la animación
	int _num=0;
	
	
	//rango de movimiento
	public float xmin,xmax,ymin,ymax;
	
	

	//indicadores para controlar las faltas y amarillas expulsiones
	public int sound_falta=0,sound_tackle=0;
	public boolean expulsado=false,sustituido=false;
	private int amarillas=0;
	public int ha_perdido_balon=0;
	
	private boolean commited=false;
	
	public boolean marcado=false;

	int _action=0;

	public int next_action=0,next_dest_x=0,next_dest_y=0;
	
	public float aceleracion=0;
	public float penalizacion_con_balon=0;
	public float turnos_parado=0;

	Repetition repetition=new Repetition();
	private final Paint paint2;
	final Paint paint_has_ball;
        
        private PlayersFilter filtros;
        
       	private final Paint paintShadow;
        
        public static final int size_tile_x=23;
        public static final int size_tile_y=47;
        public static final int incdiag=4;
        public static final int inchoriz=5;

        /**
         * Only the three paints are created here. cil, p1, p2, filtros, src, dst and the bitmaps
         * stay null.
         */
        public Player(int x,int y)
        {
            super(x,y,null);
            this.paintShadow=new Paint();
            this.paint2=new Paint();
            this.paint_has_ball=new Paint();
        }
	public Player(int x,int y,int rol, int equipo,int color_piel,int color_pelo,int colorR1,int colorG1,int colorB1,int colorR2,int colorG2,int colorB2,int camiseta,Scene scn){
            super(x,y,null);
		cil=new Cillinder(0,0,0,0,0,0,0,0,0);
		 p1=new Maths.Point(0,0);
		 p2=new Maths.Point(0,0);
                 filtros=new PlayersFilter();
                 this.bmp=PlayerBitmap.getBitmap(color_piel,color_pelo,colorR1,colorG1,colorB1,colorR2,colorG2,colorB2,camiseta);
                 this.shadow_bmp=scn.getResourcesBitmap(R.drawable.player_shadow);
                 this.softness_factor=0.2f;



		//rango de movimiento de cada jugador
		this.x=x;
		this.y=y;
		// The movement box reaches 150 units each side in x, clamped to 0..999, and 250 units in
		// y, clamped to 0..1379. Example: x 100 gives 0..250.
		xmin=this.x-150;
		if (xmin<0)
			xmin=0;
		xmax=this.x+150;
		if (xmax>GameStates.MAXX)
			xmax=GameStates.MAXX;
		ymin=this.y-250;
		if (ymin<0)
			ymin=0;
		ymax=this.y+250;
		if (ymax>GameStates.MAXY)
			ymax=GameStates.MAXY;

		_xdest=this.x;
		_ydest=this.y;

		//posición de partida
		x_start=x;
		y_start=y;

		//parada
		_rol=rol;
		_action=STOPPED;
		//mirando de frente
		_direction =SOUTH;
		_last_direction =SOUTH;
		_equipo=equipo;

	        this.paintShadow=new Paint();
		this.paintShadow.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
		this.paintShadow.setStyle(Paint.Style.FILL);

		aceleracion=0.6f;
		penalizacion_con_balon=1.0f;

		//círculo indicador del jugador que controlamos
		paint2=new Paint();
		// Alpha 0x90 keeps the control ring translucent. Team 0 is red and team 1 is blue.
		paint2.setARGB(0x90, ((_equipo==0) ? 255 : 0),0, (_equipo==0) ? 0 : 255 );
		paint2.setStyle(Paint.Style.STROKE);
		paint2.setStrokeWidth(2);
		paint2.setAntiAlias(true);
	        paint2.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));

		//círculo indicador de que el jugador lleva el balón
		paint_has_ball=new Paint();
		paint_has_ball.setARGB(0xFF, ((_equipo==0) ? 255 : 0),0, (_equipo==0) ? 0 : 255 );
		paint_has_ball.setStyle(Paint.Style.STROKE);
		paint_has_ball.setStrokeWidth(2);
		paint_has_ball.setAntiAlias(true);
	        paint_has_ball.setMaskFilter(new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL));

	this.dst=new Rect();
        this.src= new Rect();
        this.oval= new RectF();
	}
	public void setIdTeam(int new_team,int x,int y){
		this._equipo=new_team;

		this.x=x;
		this.y=y;
		xmin=this.x-150;
		if (xmin<0)
			xmin=0;
		xmax=this.x+150;
		if (xmax>GameStates.MAXX)
			xmax=GameStates.MAXX;
		ymin=this.y-250;
		if (ymin<0)
			ymin=0;
		ymax=this.y+250;
		if (ymax>GameStates.MAXY)
			ymax=GameStates.MAXY;

		_xdest=this.x;
		_ydest=this.y;

		x_start=x;
		y_start=y;
		this.paint2.setARGB(0x90, (_equipo==1) ? 255 : 0,0, (_equipo==1) ? 0 : 255 );
		this.paint_has_ball.setARGB(0xFF, ((_equipo==1) ? 255 : 0),0, ((_equipo==1) ? 0 : 255) );

	}

	/**
	 * The action changes only from RUNNING, STOPPED, CELEBRATION or WAIT_BAND, or when CELEBRATION
	 * is asked for. JUMPING, SHOOTING, TACKLE, ONFLOOR and BAND run until their turns end. Asking
	 * for the current action does not restart its animation.
	 */
	public void setAction(int acc){
		if ((acc!=_action)
                     &&   (((_action==RUNNING)||(_action==STOPPED)) || (_action==CELEBRATION)||(_action==WAIT_BAND||(acc==CELEBRATION)))   )  {
			
			 if (acc==TACKLE)
				 this.has_touched_ball=false;
			_num=0;
			_action=acc;
			if ((this.sound_falta!=0) && (_action==ONFLOOR)){
				SoundManager.playSound(this.sound_falta,0.4f,0.4f,1, 0, 1);
			}
			else if ((this.sound_tackle!=0) && (_action==TACKLE)){
				SoundManager.playSound(this.sound_tackle,0.1f, 0.1f,1, 0, 1);
			}
		}
	}


	public void setDirection(int _dir){
		_direction=_dir;
	}
        
        /**
         * 1.732 is about tan 60° and 1/1.732 about tan 30°. Within 30° of the horizontal gives
         * EAST or WEST, beyond 60° gives NORTH or SOUTH, and the rest gives a diagonal. y grows
         * downward, so a positive incy is SOUTH. Example: (10,3) gives EAST since 3 < 5.77, and
         * (0,0) gives SOUTH.
         */
        public int getDirection(float incx,float incy){
            int c=EAST;
            
            if (incx>=0){
                                  if (incy>=0){
                                	  if (incy<(incx/1.732f))
					  	 c=EAST;
					  else if (incy>=(incx*1.732f))
						  c=SOUTH;
					  else 
						  c=SOUTHEAST;
                                  }else{
									  if (Math.abs(incy)<(incx/1.732f))
										 c=EAST;
									  else if (Math.abs(incy)>=(incx*1.732f))
										  c=NORTH;
									  else 
										  c=NORTHEAST;
                          }
                    
            }else if (incx<0){
                          float inc_abs=Math.abs(incx);
                          if (incy>=0)
                          {
                                  if (incy<(inc_abs/1.732f))
                                               c=WEST;
                                  else if (incy>=(inc_abs*1.732f))
                                       c=SOUTH;
                                  else 
                               	   c=SOUTHWEST;
						  }
                         else 
                         {
                                  if (Math.abs(incy)<(inc_abs/1.732f))
                                      c=WEST;
                                 else if (Math.abs(incy)>=(inc_abs*1.732f))
                                      c=NORTH;
                                 else 
                              	     c=NORTHWEST;
                          }
            }
             else 
                c=SOUTH;
            
            return c;
            
        }
	public void setDestination2(float xd,float yd){
		_xdest=xd;
		_ydest=yd;
	}

    /**
     * This is ignored unless the player is running or stopped and not sent off. A destination
     * within 5 units stops the player. setDestination2 has none of these checks.
     */
    public void setDestination(float xd,float yd){
        if (((_action == RUNNING)||(_action==STOPPED)) && !this.expulsado){
            _xdest = xd;
            _ydest = yd;
            float d = Maths.module(x, y, _xdest, _ydest);
            if (d > 5) setAction(RUNNING);
            else  setAction(STOPPED);
        }
    }
	public boolean isStopped(){
		return (_action==STOPPED);
	}
	//¿está el jugador lo suficientemente cerca para decir que tiene el control del balón?
	public boolean hasBall(BallGameObject ball){
		
		if (GameStates.debug)
			Log.e("STRIKER","test has_ball "+_equipo+" "+x+","+y);
		// This local shadows the has_ball field. The method only returns the result and never
		// writes the field.
		boolean has_ball=false;
		
		if (ball.trapped)
			has_ball=false;
		else if (ha_perdido_balon>0)
			has_ball=false;
		else if ((_action==ONFLOOR))
			has_ball=false;
		else if (ha_chutado>0)
			has_ball=false;
		
		else {
			// Reach is 14 Manhattan units. During play (game_state 1) it drops to 8 when another
			// player holds the ball and this one is not tackling.
			float distancia=14.0f;
			if ((GameStates.player_has_ball!=null) && (_action!=TACKLE) && 
					(GameStates.player_has_ball.has_ball) && 
					(!GameStates.player_has_ball.equals(this)) && (SceneGame.game_state==SceneGame.GAME_PLAYING))
				distancia=8;

			//caracteristicas del balon
			float ballv=((Maths.module(ball.vx,ball.vy))/4);
			//posicion del balón respecto al jugador
			float md=getManhatanDistance(ball);
			if (GameStates.debug) Log.e("STRIKER","md="+md+" dist="+distancia+" z="+ball.z+" ballv="+ballv);
			// A faster ball must be lower to be controlled: at ball speed 8, ballv is 2 and z must
			// be at most 38. WAIT_BAND ignores the height.
			if ((md<distancia)&& (ball.z<=(40-ballv) || (_action==WAIT_BAND)))
				has_ball=true;
			else
				has_ball=false;
			//si entra con el balón a su alcance, lo despeja en la dirección de la entrada
			if (has_ball && _action==TACKLE){
				GameStates.setLastTeamTouch(this);
				this.has_touched_ball=true;
				has_ball=false;
				//le damos al balón el 50% de la velocidad del jugador más un extra según la fuerza de la entrada
				ball.vx=0.5f*vx+(0.5f*vx*tackle_force/100);
				ball.vy=0.5f*vy+(0.5f*vy*tackle_force/100);
				ball.vz=3;
				// The tackler cannot take the ball for the next 10 turns, and the former holder is
				// also blocked for 10 turns through ha_chutado.
				ha_perdido_balon=10;
				ball.soundShoot();
				if (GameStates.player_has_ball != null) {
					GameStates.player_has_ball.has_ball = false;
					GameStates.player_has_ball.ha_chutado = 10;
					GameStates.player_has_ball = null;
				}
			}
		}
		return has_ball;
	}

	


	public double getDistance(BallGameObject obj){
		return Math.sqrt(Math.pow(x-obj.x,2)+Math.pow(y-obj.y,2));
	}
	
	public float getManhatanDistance(BallGameObject obj){
		return Math.abs(x-obj.x)+Math.abs(y-obj.y);
	}
	/**
	 * A null rival gives a distance of 0.
	 */
	public float getManhatanDistance(Player obj){
		float mh=0;
		if (obj==null)
			mh=0;
		else
			mh=Math.abs(x-obj.x)+Math.abs(y-obj.y);
		return mh;
	}
	public float getManhatanDistanceStart(Player obj){
		return Math.abs(x_start-obj.x_start)+Math.abs(y_start-obj.y_start);
	}
	public float getManhatanDistance(float xold,float yold, float xnew,float ynew){
		return Math.abs(xold-xnew)+Math.abs(yold-ynew);
	}
	public int getManhatanDistanceDestination(BallGameObject obj){
		return (int) Maths.module(x,y,obj.destination_x,obj.destination_y);
	}


	/**
         * actualizamos el estado del jugador: rival más cercano, distancia al balón,
    	 * velocidad hacia su destino y animación.
	 */
	@Override
	public void updateStatus(long turno){
	
		// Sent-off players are parked at x 10000, outside the 0..999 movement range, with no
		// speed.
		if (expulsado){
			vx=0;
			vy=0;
			vz=0;
			x = 10000;
			y = 700;
		}
		else{
			commited=false;
			
			
			distancia_rival=1000000;
         
            // If there are no rivals, rival_cercano keeps its previous value and distancia_rival
            // stays at 1000000.
            Player[] lista_rivales=this.filtros.reset().getJugadoresEquipo(1-this._equipo).getLista();
			if (lista_rivales!=null){
				
            	for (Player p: lista_rivales) {
           		
            		float d=getManhatanDistance(p);
            		// Rivals on the far side (team 0 with smaller y, team 1 with larger y) count
            		// as 10 times further for strikers and twice as far for others.
            		if ((p._equipo==0) &&(p.y<y) || (p._equipo==1) && (p.y>y)  ){
            			//si estamos entre el jugador y su porteria no vamos a controlarlo
            			if (_rol==Player.ROL_STRIKER)
            				d*=10; //si estamos atras al delantero no le echo cuenta nunca
            			else
            				d*=2;
            		}
            		if (d<distancia_rival){
            			distancia_rival=d;
            			rival_cercano=p;
            		}
        		}
			}

        	
			distancia_balon=getManhatanDistance(GameStates.ball);
						
			// These countdowns drop once per turn, so a value of 10 blocks the ball for ten turns.
			if (ha_chutado>0)
				ha_chutado--;
			if (ha_perdido_balon>0)
				ha_perdido_balon--;
                        
                        
			
			//El módulo de la velocidad lo da la acción; las componentes X e Y se calculan
			//en función de la dirección hacia el destino.
			float v=sprites[_action][1][3];
			// Speed comes from the EAST entry of the action's row, so only RUNNING (5), JUMPING
			// (10) and TACKLE (10) move the player. Every other action has 0 there and stands
			// still.
			if (v>0){
				//Cuando llevamos el balón la velocidad máxima tiene una penalización de 1.
				if (has_ball)
					v-=1;
				p1.x=x;
				p1.y=y;
				p2.x=_xdest;
				p2.y=_ydest;
				
				// When getNextPoint returns null, the player snaps onto the destination and stops.
				Maths.Point next=Maths.getNextPoint(p1,p2,v);
				if (next==null){
					
					vx_next=0;
					vy_next=0;
					x=_xdest;
					y=_ydest;
					setAction(STOPPED);
				}
				else{
					vx_next=next.x-x;
					vy_next=next.y-y;
					
					
				}
				
					
				// This uses vx,vy from the previous turn, because the new velocity is only copied
				// in at the end of this method. The facing therefore lags one turn behind the
				// path.
				setDirection(getDirection(vx,vy));
			}else{
			    vx_next=0;
				vy_next=0;
			}
			
			
			_num++;
			// On the last turn of an action the frame counter wraps. Only RUNNING, CELEBRATION and
			// WAIT_BAND keep going. The rest fall straight to STOPPED without going through
			// setAction, so no sound plays.
			if (_num>=sprites[_action][_direction][5]){
				//podemos volver a tocar el balón en caso de entrada
				this.has_touched_ball=false;
				
				_num=0;
				//si no está festejando, etc, se para.
				if ((_action!=RUNNING) && (_action!=CELEBRATION) && (_action!=WAIT_BAND)){
					_action=STOPPED;
				}

				
			}
			
			//la altura de un salto es de 4 y 4
			vz=0;
			if (_action==JUMPING){
				
				// JUMPING lasts 4 turns, so _num here runs 1, 2, 3 and vz is 3, 2, 1. On the
				// fourth turn the action has already become STOPPED.
				vz=4-_num;
			}
			

			if (expulsado){

				vx_next=0;
				vy_next=0;
				vz=0;
				x = 10000;
				y = 700;
			}
			vx=vx_next;
			vy=vy_next;

		}
		

	}
	public void commitStatus(long turno,int game_state){
		if (!expulsado){
                    
        
                    
                    // Outside game state 1, players move without any collision handling.
                    if (game_state!=SceneGame.GAME_PLAYING){
                        x+=vx;
			y+=vy;
                    }
                    else{
                   		//evitamos que los jugadores controlados de ambos equipos se atraviesen
                    	
                    	float x_real=this.x+this.vx;
                    	float y_real=this.y+this.vy;
                    	
                    	//definimos la distancia que debe haber entre ambos para empezar a intentar
                    	//no atravesarse
                    	float min_distancia=25;
                    	
                    	//si al moverse se acercan, ambos toman la dirección consensuada
                    	//(promedio de las velocidades propuestas)
                    	if ((this.controled) && 
                    			((_action==RUNNING)||(_action==TACKLE)||
                    			 (_action==JUMPING))){
                    	for(Player p: GameStates.teams[1-_equipo].main_players){
                    		if (p.controled){
                    			// This distance uses current positions, while d2 uses both
                    			// proposed positions. Velocities are averaged only when the move
                    			// would bring the players closer. Example: vx 5 and -5 average to
                    			// 0.
                    			float d_min=getManhatanDistance(p.x,p.y,x,y);
                    			if (d_min<25){
                    				// commited stops a rival that was already averaged from being
                    				// adjusted again in the same turn. updateStatus clears it.
                    				if ((!commited) && (_action!=TACKLE) && (p._action!=TACKLE)){
                    					//si con las nuevas posiciones nos acercamos, acompañamos al rival
                    					float d1=d_min;
                    					float d2=getManhatanDistance(p.x+p.vx,p.y+p.vy,x_real,y_real);
                    					if (d2<d1){
                    						vx=(this.vx+p.vx)/2;
                    						vy=(this.vy+p.vy)/2;
                    						p.vx=vx;
                    						p.vy=vy;
                    						p.commited=true;
                    					}
                    					
                    				}
                    				//si la entrada alcanza al rival lo derriba y, si no se tocó el balón, es falta
                    				if ((d_min<10) && (_action==TACKLE)){
                    					p.commited=true;
                    					p.setAction(ONFLOOR);
                    					if ((!has_touched_ball) &&(!GameStates.ha_habido_falta) && (p.ha_chutado==0)) {
                    						GameStates.ha_habido_falta=true;
                    						GameStates._equipo_falta=_equipo;
                    						GameStates.player_falta=this;
                    					}                    					
                    				}
                    			}
                    		}
                    	}
                    	Keeper k=GameStates.teams[1-_equipo].keeper;
                	//una vez definidos el resto nos queda el portero:
                		//si está cerca y nos dirigimos el uno hacia el otro, nos quedamos quietos
                		if ((getManhatanDistance(k.x,k.y,x_real,y_real)<min_distancia) && (!commited)){
                			
                			if ((((vx>=0) && (k.vx<=0) && (x<=k.x)
                    					  || ((vx<=0) && (k.vx>=0) && (x>=k.x)))  
                    					  && ((vy>=0) && (k.vy<=0) && (y<=k.y)
                        				      || (vy<=0) && (k.vy>=0) && (y>=k.y))))
                			{
                				
                				vx=0;
                    			vy=0;		                					
                			}
                		}
                    	}
                    	x+=vx;
			y+=vy;
                    }
                }
	}

	@Override
	public void drawObject(Canvas c,Paint p)
	{
		if(!expulsado){
			int n=_num;
			int acc=_action;



			// The 23x47 tile is placed with (x,y) 9 px from its left edge and 42 px below its top.
			// The shadow is drawn at y-5.
			int dx= (int)x-9;
			int dy= (int)y-42;
			
			
			// Actions usually last more turns than they have frames (STOPPED has 1 frame and 4
			// turns), so the frame is held at the last one.
			if (n>=sprites[_action][_direction][2])
				n=sprites[_action][_direction][2]-1;

			int px=(sprites[acc][_direction][0]+n)*size_tile_x;
			int py=sprites[acc][_direction][1]*size_tile_y;

                         // Draw shadow
			float desp_y_sombra=37;

			c.drawBitmap(this.shadow_bmp, dx,dy+desp_y_sombra,p); 
			
			if(controled){
				c.drawCircle(x,y,10,has_ball ? paint_has_ball : paint2);
			}
                        this.src.left=px;
                        this.src.top=py;
                        this.src.right=px+(size_tile_x-1);
                        this.src.bottom=py+(size_tile_y-1);
                        this.dst.left=dx;
                        this.dst.top=dy;
                        this.dst.right=dx+(size_tile_x-1);
                        this.dst.bottom=dy+(size_tile_y-1);
                        c.drawBitmap(this.bmp,src,dst,p);
			// The frame is recorded after clamping, so drawReplay can use it without clamping.
			repetition.addPos((int) x,(int) y, 0, n,_action,_direction);
		}

	}
	public void calcularYReplay(int pos){
		int ind=repetition.getIndex(pos);
                        
			y_replay=repetition.y[ind];
	}
	public void drawReplay(Canvas c,Paint p,int pos)
	{

		int ind=repetition.getIndex(pos);

			int n=repetition.num[ind];
			int acc=repetition.acc[ind];
			int dir=repetition.dir[ind];

			int dx=repetition.x[ind]-9;
			int dy=repetition.y[ind]-42;
			
			int px=(sprites[acc][dir][0]+n)*size_tile_x;
			int py=sprites[acc][dir][1]*size_tile_y;

		         // Draw shadow
			float desp_y_sombra=37;

			c.drawBitmap(this.shadow_bmp, dx,dy+desp_y_sombra,p); 

			this.src.left=px;
			this.src.top=py;
			this.src.right=px+(size_tile_x-1);
			this.src.bottom=py+(size_tile_y-1);
			this.dst.left=dx;
			this.dst.top=dy;
			this.dst.right=dx+(size_tile_x-1);
			this.dst.bottom=dy+(size_tile_y-1);
			c.drawBitmap(this.bmp,src,dst,p);

	}

	@Override
	public Cillinder getCillinder(){

		// The local vz is the body height for collisions: it rises with _num up to 4 and then
		// falls as 8 - _num. The cylinder is 20x20 and 26 high. cil.vz takes the field instead.
		float vz=0;
		if (_action==JUMPING)
			vz=(_num<4) ? _num : (8-_num);
        
		
		cil.x1=(x-10);
		 cil.x2=(x+10);
		 cil.y1=(y-10);
		 cil.y2=(y+10);
	        cil.z1=vz;
	        cil.z2=vz+26;
	        cil.vx=vx;
	        cil.vy=vy;
	        cil.vz=this.vz;
		return cil;
	}
	public void updateOffside(float min_y_rival){
		is_offside=false;
		if (_equipo==0){
        	// 690 is half of the 1380 length. Team 0 is offside only below 690 and ahead of
        	// min_y_rival; team 1 mirrors this.
        	if ((y<690.0) && (y<min_y_rival))
        		is_offside=true;
        }
        else{
        	if ((y>690.0) && (y>min_y_rival))
        		is_offside=true;
        }		
	}
	public int updateCards(){
		// vrand is 0..39, so normally red is 1 in 40 and yellow 9 in 40. Below y 276 for team 0,
		// or above 1104 for team 1, the shift of 5 makes red 6 in 40 while yellow stays 9 in 40.
		int vrand=(int)Math.floor(Math.random()*40.0);
		int card=0;
		if (_equipo==0){
			if (y<276)
				vrand-=5;

		}
		else{
			if (y>(1104))
				vrand-=5;
		}
		
		if (vrand<1){
			card=2;
			expulsado=true;
			
		}
		else if (vrand<10){
			amarillas++;
			card=1;
			// A second yellow also sends the player off, but the card returned is still 1.
			if (amarillas>=2)
				expulsado=true;
		}
		
		return card;
	}
	
	/**
	 * Only position and role are copied. The start position and movement range are left unchanged.
	 */
	public void changePlayer(Player p){
		x=p.x;
		y=p.y;
		_rol=p._rol;
	}
	public void changePlayer(int x,int y,int rol,int banda, int alineacion){
		this.x=x;
		this.y=y;
		_rol=rol;
	}
	public boolean lesionar(){
		return false;
	}

}
