/*
 * Draws a menu button from an off image and an on image, chosen from two size variants, with its
 * text label rendered once into a transparent bitmap the size of the button. The constructor loads
 * the images and renders the label. touched hit-tests the button, and setStatus picks which
 * background drawObject paints. drawObject then paints the label bitmap over whichever background
 * it chose.
 */
package com.solvoza.android.strikersoccer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Typeface;

public class ButtonObject extends StaticGameObject
{
	
	int status = 0;
	Bitmap buttonon;
	Bitmap buttonoff;
	String label;
	Bitmap blabel;
	
	public int id;
	public String accion;

	public ButtonObject(float x, float y, String l, Scene scn, int mini)
	{
		super(x, y, null);
		label = l;

		// A mini value of exactly 1 selects the short images; any other value gets the full-size
		// ones.
		if (mini == 1)
		{
			buttonoff = scn.getResourcesBitmap(R.drawable.buttonshort);
			buttonon = scn.getResourcesBitmap(R.drawable.buttonshorto);
		}
		else
		{
			buttonoff = scn.getResourcesBitmap(R.drawable.button);
			buttonon = scn.getResourcesBitmap(R.drawable.buttono);
		}

		
		Paint paint = new Paint();
		paint.setARGB(255, 255, 255, 255);
		paint.setAntiAlias(true);
		paint.setTextSize(24);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		
		/* Para filtrar el canvas y evitar indeseados efectos */
		DrawFilter df_nice = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG|Paint.ANTI_ALIAS_FLAG|Paint.DITHER_FLAG);

		// The label bitmap matches the off image's size, so it can be drawn at the same x,y as
		// either background.
		blabel = Bitmap.createBitmap(buttonoff.getWidth(), buttonoff.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(blabel);
		c.setDrawFilter(df_nice);
		
		// A black copy one pixel right and down, then white on top, gives a drop shadow; a
		// baseline of height/2+8 roughly centres the 24-pixel text, e.g. 38 on a 60-pixel-high
		// button.
		paint.setARGB(255, 0, 0, 0);
		c.drawText(label, buttonoff.getWidth()/2 +1, buttonoff.getHeight()/2+8+1, paint);

		paint.setARGB(255, 255, 255, 255);
		c.drawText(label, buttonoff.getWidth()/2 , buttonoff.getHeight()/2+8, paint);

		
	}

	public boolean touched(float xt, float yt)
	{
		if (!visible) return false;
		// The hit area is inset 4 pixels on every side, so touches on the outer rim are ignored.
		RectF r = new RectF(x+4,y+4,x+buttonon.getWidth()-4,y+buttonon.getHeight()-4);
		return(r.contains(xt, yt));
	}
	
	public void setStatus(int s)
	{
		status = s;
	}
	
	public void drawObject(Canvas c, Paint p)
	{
		// Only status 0 shows the off image; any other value shows the on image.
		if (status == 0)
		{
			c.drawBitmap(buttonoff, x, y, p);
		}
		else
		{
			c.drawBitmap(buttonon, x, y, p);
		}
		c.drawBitmap(blabel, x, y, p);
	}
}
