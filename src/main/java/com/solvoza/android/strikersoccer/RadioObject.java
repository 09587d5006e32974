/*
 * Draws a radio button as an on or off bitmap with a pre-rendered text label beside it. Touching
 * the button or its label selects it and switches off every registered friend, so a group works by
 * each member holding the others through addFriend.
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

public class RadioObject extends StaticGameObject {

	
	int num=0;
	public int value = 0;
	RadioObject[] friends;
	
	Bitmap chkon;
	Bitmap chkoff;
	Bitmap blabel;
	
	String label;
	public boolean status;
	
	public RadioObject(float _x, float _y, boolean _status, String _label, int _num, int _value, Scene _parent) {
		super(_x, _y, null);
		
		label=_label;
		value = _value;
		// touched walks every slot of this array, so addFriend must fill all _num slots before the
		// first touch.
		friends=new RadioObject[_num];
		
		
		
		chkon=_parent.getResourcesBitmap(R.drawable.radion);
		chkoff=_parent.getResourcesBitmap(R.drawable.radioff);	
		
		status=_status;
		if (status) bmp=chkon;
		else bmp=chkoff;
		
		Paint paint;		

		paint = new Paint();
		paint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
		
		paint.setAntiAlias(true);
		paint.setTextSize(20);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.LEFT);
		
		    DrawFilter df_nice = new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG|Paint.DITHER_FLAG);

			// Pre-render the label with a one-pixel drop shadow
			Rect bounds = new Rect();
	        paint.getTextBounds(label, 0, label.length(), bounds);
	        // Ten pixels of padding leave room for the shadow, which is drawn one pixel right and
	        // down.
	        blabel= Bitmap.createBitmap(bounds.width()+10, bounds.height()+10, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(blabel);
			    canvas.setDrawFilter(df_nice);		

					paint.setARGB(0xFF, 0x00, 0x00, 0x00);
					canvas.drawText(label, 1, 21, paint);
					paint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
					canvas.drawText(label, 0, 20, paint);		
		
	}
	
	public void addFriend(RadioObject friend){
		// A friend added beyond capacity is dropped.
		if(num<friends.length){
			friends[num]=friend;
			num++;
		}
	}
	
	
	@Override
	public boolean touched(float x, float y) {	
		
	    // The hit box spans the bitmap, a 5-pixel gap and the label, plus 5 pixels above the
	    // bitmap and below it. For example, with x=100, a 30-pixel bitmap and an 80-pixel label,
	    // it runs from 100 to 215.
	    RectF rect=new RectF(this.x, this.y-5, this.x+bmp.getWidth()+5+blabel.getWidth(), this.y+bmp.getHeight()+5);
	    boolean retorno = rect.contains(x, y); 
		
		
	    // Touching an already selected button returns true and changes nothing, so a button is
	    // never deselected by its own touch.
	    if (retorno&&!status){
	    	status=true;
	    	bmp=chkon;
	    	for(RadioObject rad : friends){
	    		rad.status=false;
	    		rad.bmp=rad.chkoff;
	    	}
	    	
	    }
		return retorno;
	}

	@Override
	public void drawObject(Canvas canvas, Paint paint){
		super.drawObject(canvas, paint);
		// The label sits 5 pixels right of the bitmap, which matches the gap in the hit box.
		canvas.drawBitmap(blabel, this.x+bmp.getWidth()+5, this.y-3, paint);
	}

	

}
