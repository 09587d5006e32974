/*
 * An on-screen button that builds off and on backgrounds at the given size from two nine-patch
 * resources. Its label is drawn once into its own bitmap with a one-pixel dark shadow. drawObject
 * picks the background by status (0 off, any other value on) and overlays the label, and touched
 * tests a rectangle inset by 4 px.
 */
package com.solvoza.android.strikersoccer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;

public class Button9Patch extends StaticGameObject {

	int status = 0;
	Bitmap buttonon;
    Bitmap buttonoff;
    NinePatchDrawable patchoff, patchon;

    public String accion;

    // Parámetros para la apariencia
    public int id;
    int fontsize = 0;
    int textheight = 0;
    String label;
    Bitmap blabel;

    public Button9Patch(int x, int y, String text, Scene scn, int w, int h, int fsize) {
        super(x,y,null);

        fontsize = fsize;

        label = text;

        // Both backgrounds share w and h, so touched can measure with either one.
        buttonoff = get_ninepatch(w, h, R.drawable.button9, scn);
        buttonon = get_ninepatch(w, h, R.drawable.buttono9, scn);

        // Base del texto
        Paint textPaint = new Paint();
        textPaint.setARGB(255,255,255,255);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(fsize);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);

        DrawFilter df_nice = new PaintFlagsDrawFilter(0, android.graphics.Paint.ANTI_ALIAS_FLAG|android.graphics.Paint.FILTER_BITMAP_FLAG|
                android.graphics.Paint.DITHER_FLAG);

        // Two pixels shorter than the button and drawn at y-1 in drawObject, so the label sits one
        // pixel inside the top edge.
        blabel = Bitmap.createBitmap(buttonoff.getWidth(), h-2, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(blabel);
        c.setDrawFilter(df_nice);
        textPaint.setARGB(255,0,0,0);
        // Black copy offset 1 px right and down first, then white on top, giving the shadow; the
        // baseline is (h-2)/2+8, so h 40 gives 27.
        c.drawText(label,
                buttonoff.getWidth()/2+1, (h-2)/2+8+1, textPaint);
        textPaint.setARGB(255,255,255,255);
        c.drawText(label,
                buttonoff.getWidth()/2, (h-2)/2+8, textPaint);
    }

    @Override
    public boolean touched(float xt, float yt) {
        if(!visible) return false;
        // The 4 px inset keeps touches on the button's border from counting.
        RectF r = new RectF(x+4,y+4,x+buttonon.getWidth()-4,y+buttonon.getHeight()-4);
        if(r.contains(xt,yt)) {
            return true;
        } else {
            return false;
        }
    }


    public void setStatus(int newStatus) {
        status = newStatus;
    }

    // Genera un bitmap del tamaño indicado a partir de un recurso nine-patch
    public static Bitmap get_ninepatch(int x, int y, int bitmap_id, Scene scn)  {
        Bitmap bitmap = scn.getResourcesBitmap(bitmap_id);
        // The chunk holds the stretch areas; setBounds must run before draw so the patch stretches
        // to x by y.
        byte[] chunk = bitmap.getNinePatchChunk();
        NinePatchDrawable np_drawable = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
        np_drawable.setBounds(0, 0, x, y);
        Bitmap output_bitmap = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output_bitmap);
        np_drawable.draw(canvas);
        return output_bitmap;
    }

    @Override
    public void drawObject(Canvas c, Paint p) {

        if(status==0) { // Off
            c.drawBitmap(buttonoff, x, y, p);
        } else { // On
            c.drawBitmap(buttonon, x, y, p);
        }

        c.drawBitmap(blabel, x, y-1, p);
    }

}
