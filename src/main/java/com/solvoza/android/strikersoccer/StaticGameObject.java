/*
 * Holds a fixed bitmap at an x,y position and implements GameObject with an update that does
 * nothing, so it only draws, answers hit tests and measures distances. Draw order comes from
 * getZIndex, which follows y until setZindex sets an explicit value, while the clip, cylinder and
 * softness are kept for callers to read.
 */
package com.solvoza.android.strikersoccer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class StaticGameObject implements GameObject{
    public Bitmap bmp;
    //Zona de recorte aplicada al dibujar
    public Rect clip;
    
    boolean use_zindex = false;
    float zindex = 0;
    Cillinder bounds = null;
    float x,y;
    float softness_factor = 0.80f;
    public int sound_bota = 0;
    public boolean visible = true;
    public int y_replay = 0;

   public StaticGameObject(float _x,float _y, Bitmap b){
        x = _x;
        y = _y;
        bmp = b;
    }

    public void drawObject(Canvas c, Paint p) {
        if (bmp != null){
            // Saving before clipping and restoring afterwards keeps the clip from affecting
            // anything drawn later on the same canvas.
            c.save();
            if (clip != null) c.clipRect(clip);
            c.drawBitmap(bmp, x, y, p);
            c.restore();
        }
    }

    public float getZIndex() {
        // Falls back to y, so by default depth follows vertical position.
        if (use_zindex) return zindex;
        else return y;
    }

    public void updateStatus(long turno) {
        //no hace nada
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
    public double getDistance(StaticGameObject obj){
        // Euclidean distance: from (0,0) to (3,4) this gives 5, while getManhatanDistance gives 7.
        return Math.sqrt(Math.pow(x - obj.getX(),2) + Math.pow(y - obj.getY(),2));
    }

    public float getManhatanDistance(StaticGameObject obj){
        return Math.abs(x - obj.getX()) + Math.abs(y - obj.getY());
    }

    public float getDistance(float x2, float y2){
        return (float) Math.sqrt(Math.pow(x - x2,2) + Math.pow(y - y2,2));
    }

    public void setZindex(float zi){
        use_zindex = true;
        zindex = zi;
    }

    public void setSoftness(float sf){
        softness_factor = sf;
    }

    public float getSoftness(){
        return softness_factor;
    }

    public Cillinder getCillinder(){
        return bounds;
    }

    public void setCillinder(Cillinder c){
        bounds = c;
    }

    public void recycle(){
        // The isRecycled check makes repeated calls harmless.
        if (bmp != null) if (!bmp.isRecycled()) bmp.recycle(); 
    }

    public boolean touched(float xt, float yt){
        if (bmp == null) return false;

        // The hit box is the bitmap's own size from its top-left corner at x,y, and RectF.contains
        // excludes the right and bottom edges, so with x=10 and width 20 a touch at 30 misses.
        RectF r = new RectF(x, y,
                x + bmp.getWidth(), y + bmp.getHeight());
        return r.contains(xt,yt);
    }
}
