/*
 * A base game screen that other screens extend by overriding its hooks; it owns a sprite list, a
 * frame loop thread and a record of every bitmap it creates. startScene runs createScene, hands
 * the scene to the GameView and starts GameThread. While GameStates.mState is STATE_RUNNING, each
 * pass calls the update hooks in a fixed order, then always asks the view to redraw, aiming for 32
 * ms per pass. Bitmaps made by the loader and clone helpers are recorded, so recycle() can free
 * them together with the sprites when the screen is left.
 */
package com.solvoza.android.strikersoccer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.InputStream;
import java.util.ArrayList;

public class Scene {
	
	public GameView gameview;
      public GameThread thread;

      /**
       * Holds every bitmap made through getNewBitmap, getResourcesBitmap and getAssetsBitmap, so
       * recycle() can free them. It is null after recycle(), and storeBitmap then quietly stops
       * recording.
       */
      private ArrayList<Bitmap> bitmaps=null;
      /**
       * Drawn in list order by updateCanvas, so sprites added later are painted over earlier ones.
       */
      private ArrayList<StaticGameObject> sprites=null;
      
      /**
       * Decode options built on the first load and shared by both bitmap loaders; each call
       * rewrites inScaled and inDensity before decoding.
       */
      private BitmapFactory.Options opt=null;   
      
      protected SceneResponseListener response_listener;

      public AnimatedObject button;
      public AnimatedObject button_next;
      public AnimatedObject sprite_bg;
      
      /**
       * Frame counter passed to every sprite's updateStatus; updateCanvas adds one each time it
       * draws.
       */
      long turno=0;
      
      final Paint paint_sprites;
      final Paint textPaint;
      final BlurMaskFilter textshadowblur;
      
      /**
       * PaintFlagsDrawFilter takes (clear, set): df_fast removes anti-alias, bitmap filtering and
       * dither for speed, and df_nice turns them all on.
       */
      final DrawFilter df_fast;
      final DrawFilter df_nice;
  	
      

      public void addSprite(StaticGameObject spr) {
    	  sprites.add(spr);
      }    
      	
      public void setSceneResponseListener(SceneResponseListener resp) {
    	  response_listener=resp;
      }  	
      
      public class GameThread extends Thread {

      	/**
      	 * Loop condition of run(); clearing it lets the current pass finish and the thread end.
      	 */
      	public boolean mRun=false;

      	public GameThread() {
                    super();
                    mRun=false;
            }

    	public void setRunning(boolean b) {
    		mRun=b;
    	}

    	public boolean getRunning() {
    		return mRun;
    	}
          @Override
          public void run() {
                    long iniTime;
                    long endTime;
                    long sleepTime;

          	// The screen stays fully awake for as long as the loop runs, but only when an activity
          	// is available to get the PowerManager from.
          	PowerManager.WakeLock wl=null;
          	if(PlayerBitmap.currentActivity!=null) {
          		  PowerManager pm = (PowerManager) PlayerBitmap.currentActivity.getSystemService(Context.POWER_SERVICE);
          	 	  wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "My Tag");
          	 	  wl.acquire();
          	}

                    while (mRun) {
                            iniTime=System.currentTimeMillis();                		              	  

                	// state 3: game running
                	if(GameStates.mState==GameStates.STATE_RUNNING) {
                        // Per-frame order is fixed: state, input, AI, physics, then animations, so
                        // each step sees the results of the one before it.
                        updateState();
                        updateInput();
                        updateAI();
                        updatePhysics();
                        updateAnimations();                		
                	}      
                        // The redraw runs in every state, so a loading or paused screen is still
                        // drawn.
                        gameview.updateCanvas();
                	
                        endTime=System.currentTimeMillis();  
                        // Work time of the last pass, in ms, without the sleep.
                        GameStates.turn_time=(endTime-iniTime);

                            
                            // Pads each pass to about 32 ms: 20 ms of work sleeps 12 ms, while 40
                            // ms of work gives -8, which the next line raises to 1.
                            sleepTime=32-(endTime-iniTime);
                       
                      if(sleepTime<1)sleepTime=1;
                            try {
                                    // An interrupt only cuts this sleep short; the loop then
                                    // checks mRun again.
                                    sleep(sleepTime);
                            }
                            catch (Exception e) {}                		
                    }

                  // Released only after mRun goes false and the loop ends.
                  if(wl!=null) wl.release();
            }
    }     
      
	/**
	 * Resets GameStates to its default resolution, builds the shared paints and filters, clears
	 * the view's loading flags and creates the thread without starting it.
	 */
	public Scene(GameView geview) {    
		
		GameStates.setDefaultResolution();	      
	      
	      if(MainGame.tracker!=null)
	    	  MainGame.tracker.trackPageView( getClass().getName() );
	      
		paint_sprites=new Paint();
		paint_sprites.setARGB(0xff,0,0,0);	
                
                textPaint=new Paint();
                textPaint.setARGB(0xff,0xeb,0xeb,0xeb);
                textPaint.setAntiAlias(true);
                // Default text size; drawTextShadow restores only this size after it draws, not
                // the alignment or the colour.
                textPaint.setTextSize(22);
                textPaint.setTypeface(Typeface.DEFAULT_BOLD);

                textPaint.setAntiAlias (true);
                textPaint.setStyle (Paint.Style.FILL);
                textPaint.setTextAlign(Align.RIGHT);
                
                // One-pixel blur used for the shadow of small text.
                textshadowblur=new BlurMaskFilter(1,BlurMaskFilter.Blur.NORMAL);
                
                df_fast=new PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG,0);
                df_nice=new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
                
                        		
		gameview=geview;
		gameview.loading=false;
		gameview.loading_screen=null;
		thread=new GameThread();
		bitmaps=new ArrayList<Bitmap>();
		sprites=new ArrayList<StaticGameObject>();
	}  	  

	public void createScene() {
		
	}
	
	/**
	 * createScene runs on every call. The thread is started only when it is neither flagged as
	 * running nor alive, and a new one is made if stopScene cleared it.
	 */
	public void startScene() {
		createScene();
		gameview.setScene(this);
		if(thread==null)
			thread=new GameThread();
		if(thread.mRun==false && !thread.isAlive()) {
			thread.setRunning(true);
			thread.start();
		}		
	}
        
       /**
        * Clears the run flag and then joins, so the frame in progress finishes before the thread
        * is dropped; an interrupted join is tried again.
        */
       public void stopScene() {
    	   if(thread!=null) {
    		    boolean retry = true;
    		 	thread.setRunning(false);
    	        while (retry) {
    	                try {
    	                        thread.join();
    	                        thread.interrupt();    	                        
    	                        thread=null;
    	                        retry = false;
    	                } catch (Exception e) {
    	                }
    	        }
    	   }
       }

       /**
        * Does nothing while GameStates.mState is 0. Otherwise it ends the loop, waits for it and
        * drops the thread, so unpauseScene has to build a new one.
        */
       public void pauseScene() {
    	   // state 0: loading
    	   if(GameStates.mState!=0) 
    	   if(thread!=null) {
    		   thread.setRunning(false);
    	       try {
    	                thread.join();
    	                thread.stop();
    	       } catch (Exception e) {
    	       }
    	       thread=null;
    	   }    	   
       }        
       
       /**
        * Stops any live thread first, then starts a fresh one with the state forced to
        * STATE_RUNNING. Like pauseScene, it is ignored in state 0.
        */
       public void unpauseScene() {
    	   if(GameStates.mState!=0) {
    		   if(thread!=null) pauseScene();
    		    thread=new GameThread();
    	        GameStates.mState=GameStates.STATE_RUNNING;
    		    if(!thread.isAlive()) {
    				thread.setRunning(true);
    				thread.start();
    		    }    	    
    	   }
       }
               
	
	/**
	 * Empty hooks for subclasses; the loop calls them only while the state is STATE_RUNNING.
	 */
	public void updateState() { 
		
		
	}
	
	public void updateInput() { 
		
	}
	
	public void updateAI() {
		
	}

	public void updatePhysics() {
		
	}
	
	public void updateSound() {
		
	}
	
	/**
	 * Every sprite gets the same counter value, including hidden ones.
	 */
	public void updateAnimations() {
		for(StaticGameObject sprite:sprites) {
			   sprite.updateStatus(turno);
		}				
	}
	
	/**
	 * Switches the canvas to the fast filter, draws only visible sprites, then advances turno by
	 * one.
	 */
	public void updateCanvas(Canvas c) {
		
		c.setDrawFilter(df_fast);
		
		StaticGameObject sprite=null;		
		for(int i=0;i<sprites.size();i++) {			
			sprite=sprites.get(i);
			if(sprite.visible)
			sprite.drawObject(c,paint_sprites);
		}
		turno++;
	}
	
	public void storeBitmap(Bitmap bmp) {
		if(bitmaps!=null) bitmaps.add(bmp);
	}
	
	/**
	 * Frees every recorded bitmap and drops the list. Sprites are recycled and the list is emptied
	 * but kept, so addSprite still works afterwards.
	 */
	public void recycle() {
		if(bitmaps!=null) {
	        for(Bitmap bmp:bitmaps) {
	        	bmp.recycle();
	        }
	        bitmaps.clear();
	        bitmaps=null;
		}

		if(sprites!=null) {
			for(StaticGameObject sprite:sprites) {
				sprite.recycle();
			}
			sprites.clear();		
		}		
	}
	
	public Bitmap getNewBitmap(int width,int height, int density) {
		// ARGB_8888 takes 4 bytes per pixel; the bitmap is recorded so that recycle() frees it.
		Bitmap bmp=Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
		bmp.setDensity(density);
		storeBitmap(bmp);
		return bmp;
	}
	
	/**
	 * Draws the source onto a new recorded bitmap of the same size and density, so later drawing
	 * on the copy leaves a decoded resource untouched.
	 */
	public Bitmap cloneBitmap(Bitmap bmp) {
		Bitmap clon=getNewBitmap(bmp.getWidth(),bmp.getHeight(),bmp.getDensity());
		Canvas c=new Canvas(clon);
		c.drawBitmap(bmp, 0, 0, paint_sprites);
		return clon;
	}
	
	public Bitmap cloneHalfBitmap(Bitmap bmp) {
		// The new size uses integer halving, so 101x60 gives 50x30; the 0.5 scale with filtering
		// then shrinks the whole source into it.
		Bitmap clon=getNewBitmap(bmp.getWidth()/2,bmp.getHeight()/2,bmp.getDensity());
		Canvas c=new Canvas(clon);						
	    c.setDrawFilter(df_nice);
		c.scale(0.5f,0.5f);
	    c.drawBitmap(bmp,0,0, paint_sprites);
		return clon;		
	}	
	
	public Bitmap getResourcesBitmap(int resource) {
		return getResourcesBitmap(resource,false);
	}
	
	/**
	 * With resize true, BitmapFactory may scale the image to the display density; inDensity is 0
	 * in both branches, and inSampleSize 1 keeps full resolution.
	 */
	public Bitmap getResourcesBitmap(int resource,boolean resize) {
	    if(opt==null) {
	        opt=new BitmapFactory.Options();
	    	opt.inTempStorage = new byte[16 * 1024];	
	    	opt.inSampleSize=1;
	    }
	    
	    if(resize==true) {
	    	opt.inScaled=true;
	    	opt.inDensity=0;
	    }else{
	    	opt.inScaled=false;
	    	opt.inDensity=0;
	    }	    	    
	    
		Bitmap bmp=BitmapFactory.decodeResource(gameview.getResources(), resource,opt);
		storeBitmap(bmp);		
		return bmp;	
	}
	
	
	
	/**
	 * Reads from the app's assets; on any exception it returns null and records nothing.
	 */
	public Bitmap getAssetsBitmap(String filename,boolean resize) {
	    if(opt==null) {
	        opt=new BitmapFactory.Options();
	    	opt.inTempStorage = new byte[16 * 1024];	
	    	opt.inSampleSize=1;
	    }
	    
	    if(resize==true) {
	    	opt.inScaled=true;
	    	opt.inDensity=0;
	    }else{
	    	opt.inScaled=false;
	    	opt.inDensity=0;
	    }	    	    	
	    
		Bitmap bmp=null;
	    InputStream istr=null;
		try {
	        istr=PlayerBitmap.currentActivity.getAssets().open(filename);
		    bmp = BitmapFactory.decodeStream(istr,null,opt);	
		    istr.close();
		    storeBitmap(bmp);
		}
	    catch (Exception e) { }
		return bmp;
	}
	
	public void onKeyDown(int keyCode, KeyEvent msg) {
	}

	public void onKeyUp(int keyCode, KeyEvent msg) {
	}	
	
	public void onTouchEvent(MotionEvent event) {
	}	
	
   /**
    * Wraps the bitmap in a new canvas, so the text is drawn straight into its pixels.
    */
   public void drawTextShadow(String text, int x, int y, Bitmap bmp, int textSize,Align align) {
      Canvas c=new Canvas(bmp);	    
      drawTextShadow(text,x,y,c,textSize,align);
   }
   
   /**
    * Defaults to centred white text.
    */
   public void drawTextShadow(String text, int x, int y, Canvas c, int textSize) {      
      drawTextShadow(text,x,y,c,textSize,Align.CENTER);   	   
   }   
   
   public void drawTextShadow(String text, int x, int y, Canvas c, int textSize,Align align) {      
      drawTextShadow(text,x,y,c,textSize,align,0xff,0xff,0xff); 
   }
   
   /**
    * Draws a dark shadow first and then the text on top. Below size 50 the shadow is
    * half-transparent, offset by 1 px with the 1 px blur, so size 24 at (5,28) puts it at (6,29).
    * At 50 and above it is 75% opaque, offset by 5 px, with a new 4 px blur. The canvas keeps the
    * nice filter, and the paint keeps this alignment and colour afterwards.
    */
   public void drawTextShadow(String text, int x, int y, Canvas c, int textSize,Align align,int r, int g, int b) {
           float size=textPaint.getTextSize();
           c.setDrawFilter(df_nice);
           textPaint.setTextAlign(align);           
           textPaint.setTextSize(textSize);
           if(textSize<50) {
	           textPaint.setARGB(0x80,0x0,0x0,0x0);           
	           textPaint.setMaskFilter(textshadowblur);
	           c.drawText(text,x+1,y+1,textPaint);       	    	   
           }else{
               textPaint.setARGB(0xc0,0x0,0x0,0x0);
               BlurMaskFilter blur2=new BlurMaskFilter(4,BlurMaskFilter.Blur.NORMAL);
               textPaint.setMaskFilter(blur2);
               c.drawText(text,x+5,y+5,textPaint);       	    	   
           }
           
           textPaint.setARGB(0xff, r, g, b);           
           textPaint.setMaskFilter(null);  
           c.drawText(text,x,y,textPaint);      
           textPaint.setTextSize(size);
   }
   
   /**
    * Copies the menu_seccion image, writes the title near its top-left at size 24 and adds it at
    * (0,0) as the first sprite, so it sits under everything added later.
    */
   public void addDefaultBackground(String title) {    
	  Bitmap bmp=getResourcesBitmap(R.drawable.menu_seccion);
	  Bitmap bmp2=cloneBitmap(bmp);
	  Canvas c=new Canvas(bmp2);
		  
	  c.setDrawFilter(df_nice);
	  drawTextShadow(title,5,28,c,24,Align.LEFT);
	  c.setDrawFilter(df_fast);
	  
	  sprite_bg=new AnimatedObject(0,0,bmp2);
      sprite_bg.setAlpha(255);
	  addSprite(sprite_bg);
   }	
   
   public void addDefaultBackButton(String label) {
	  Bitmap bmp=getResourcesBitmap(R.drawable.menu_seccion_button);
	  float w, h;
	  w=bmp.getWidth();
	  h=bmp.getHeight();
	  Bitmap bmp2=cloneBitmap(bmp);
	  Canvas cbot=new Canvas(bmp2);
	  cbot.setDrawFilter(df_nice);
	  // The label is centred across the button, with its baseline 9 px above the bottom edge.
	  drawTextShadow(label,(int)w/2,(int)h-9,cbot,24,Align.CENTER);				
	  // Pinned to the bottom-right corner 17 px from the right edge: on a 480-wide screen with a
	  // 100 px button, x is 363.
	  button=new AnimatedObject(GameStates.width-w-17,GameStates.height-h,bmp2);
      addSprite(button);
   }
   
   public void addDefaultNextButton(String label) {
	   Bitmap bmp=getResourcesBitmap(R.drawable.menu_seccion_button);
	  float w, h;
	  w=bmp.getWidth();
	  h=bmp.getHeight();
	  Bitmap bmp2=cloneBitmap(bmp);
	  Canvas cbot=new Canvas(bmp2);
	  cbot.setDrawFilter(df_nice);
	  drawTextShadow(label,(int)w/2,(int)h-9,cbot,24,Align.CENTER);		   
	  // Placed left of the back button with the same 17 px gap: 480 - 200 - 34 = 246, so it ends
	  // at 346 and the back button starts at 363.
	  button_next=new AnimatedObject(GameStates.width-(2*w)-34,GameStates.height-h,bmp2);
      addSprite(button_next);
      
   }   
   
}
