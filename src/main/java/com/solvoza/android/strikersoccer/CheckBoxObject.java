/*
 * Shows a toggleable check box: the check image lives in the inherited bmp field, and the text
 * label is rendered once into its own bitmap. touched both hit-tests and flips the state, swapping
 * bmp, so callers read status afterwards to learn the new value. drawObject lets the parent paint
 * bmp and adds the label 5 pixels to its right.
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

public class CheckBoxObject extends StaticGameObject
{
	
	String label;
	Bitmap chkon;
	Bitmap chkoff;
	Bitmap blabel;
	public boolean status;
	
	public CheckBoxObject(float x, float y, boolean s, String l, Scene scn)
	{
		super(x,y, null);
		label = l;
		
		chkon = scn.getResourcesBitmap(R.drawable.chkon);
		chkoff = scn.getResourcesBitmap(R.drawable.chkoff);
		status = s;
		
		// bmp has to match the initial status because the inherited drawing paints whatever bmp
		// holds.
		if (status)
		{
			bmp = chkon;
		}
		else
		{
			bmp = chkoff;
		}
		
		Paint paint = new Paint();
		paint.setARGB(255, 255, 255, 255);
		paint.setAntiAlias(true);
		paint.setTextSize(20);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.LEFT);
		
		/* Para filtrar el canvas y evitar indeseados efectos */
		DrawFilter df_nice = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG|Paint.ANTI_ALIAS_FLAG|Paint.DITHER_FLAG);

		Rect bounds = new Rect();
		paint.getTextBounds(label, 0, label.length(), bounds);

		// The label bitmap is the measured text plus 10 pixels on each axis; the text sits at a
		// fixed baseline of 20, with a black shadow one pixel right and down.
		blabel = Bitmap.createBitmap(bounds.width()+10, bounds.height()+10, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(blabel);
		c.setDrawFilter(df_nice);
		
		paint.setARGB(255, 0, 0, 0);
		c.drawText(label, 1, 21, paint);

		paint.setARGB(255, 255, 255, 255);
		c.drawText(label, 0, 20, paint);
	}
	
	public boolean touched(float xt, float yt)
	{
		// The hit area spans the box, the 5-pixel gap and the label, and reaches 5 pixels above
		// and below the box.
		RectF r = new RectF(x, y-5, x+bmp.getWidth()+5+blabel.getWidth(),y+bmp.getHeight()+5);
		boolean res = r.contains(xt, yt);
		if (res)
		{
			// Every hit toggles, so calling touched twice for one tap leaves the state unchanged.
			this.status = !status;
			if (status)
			{
				bmp = chkon;
			}
			else
			{
				bmp = chkoff;
			}
		}
		return res;
	}
	
	public void drawObject(Canvas c, Paint p)
	{
		super.drawObject(c, p);
		c.drawBitmap(blabel, x+bmp.getWidth()+5, y-3, p);
	}
}
