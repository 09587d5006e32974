/*
 * Hosts the game's drawing surface and passes key, touch and surface-destroyed events to the
 * current Scene, doing nothing while no scene is set. On each size change it recomputes the
 * logical resolution and fixes the surface buffer to that size. updateCanvas then locks the
 * buffer, draws either the loading bitmap or the scene, and posts the frame.
 */
package com.solvoza.android.strikersoccer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder holder;
    public Scene scene = null;
    Paint paint;
    public Bitmap loading_screen = null;
    public boolean loading = true;
    
    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        holder = getHolder();
        holder.addCallback(this);
        paint = new Paint();
    }
   
    public void setScene(Scene scn) {
        scene = scn;
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent msg) {    
    	if (scene != null)
    		scene.onKeyDown(keyCode, msg);
        // Returning false leaves the key to default handling even after the scene has seen it.
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent msg) {    
    	if (scene != null)
    		scene.onKeyUp(keyCode, msg);
        return false;
    }

    //En este método se recalcula el tamaño de los elementos del canvas, márgenes, sprites, etc.
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	// recalcularSize forces a logical height of 320, scales the width to match and starts the
    	// game, e.g. 800x480 gives 533x320 with scale 1.5; fixing the buffer to that size lets the
    	// system stretch it over the view.
    	GameStates.recalcularSize(w, h);
    	holder.setFixedSize(GameStates.width, GameStates.height);
    }
    
    public boolean onTouchEvent(MotionEvent event) {
    	// Returning true claims every touch stream, so later move and up events keep arriving
    	// here.
    	if (scene != null)
    		scene.onTouchEvent(event);
    	return true;
    }    
		
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceCreated(SurfaceHolder holder) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    	if (scene != null)
    		scene.stopScene();
    }

    public void updateCanvas() {
        Canvas c = null;
        try {
            c = holder.lockCanvas(null);
            // lockCanvas gives null when the surface is not ready, and then the frame is skipped;
            // once the loading flag is off, a scene must be set.
            if (c != null) {
            	if (loading) {
            		if (loading_screen != null)
                		c.drawBitmap(loading_screen, 0, 0, paint);
            	} else {
            		scene.updateCanvas(c);
            	}
            }
        } finally {
            if (c != null) {
                holder.unlockCanvasAndPost(c);
            }
        }
    }
}
