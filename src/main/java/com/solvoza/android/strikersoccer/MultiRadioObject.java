/*
 * Groups radio buttons under a title. The constructor lays out one RadioObject per label,
 * registers every other button as a friend of each, and selects the one whose value matches the
 * given default. Touches and drawing are passed to every button, and getValue reads back the
 * chosen value.
 */
package com.solvoza.android.strikersoccer;

import android.graphics.Canvas;
import android.graphics.Paint;

public class MultiRadioObject extends StaticGameObject {
    
    public static int ORIENTACION_VERTICAL = 2;
	public static int ORIENTACION_HORIZONTAL = 1;
	RadioObject[] radio_list;
    Scene scene;
    String title;
    int orientacion;
    
	public MultiRadioObject(Scene scn, int _x, int _y, String _title, String[] text_values, int[] int_values, int or, int sep, int selected_value) {
		super(_x, _y, null);
		orientacion = or;
		title = _title;
		scene = scn;
		x = _x;
		y = _y;
		
		radio_list = new RadioObject[text_values.length];
		int nx, ny;
		for (int i = 0; i < text_values.length; i++) {
			// Buttons sit 40 units right of the title and start 16 below it, spaced by sep along x
			// when horizontal and along y for any other orientation; int_values needs at least as
			// many entries as text_values.
			if (orientacion == ORIENTACION_HORIZONTAL) {
				nx = i*sep + _x + 40;
				ny = _y + 16;
			} else {
				nx = _x + 40;
				ny = _y + 16 + i*sep;
			}
			radio_list[i] = new RadioObject(nx, ny, false, text_values[i], (text_values.length - 1), int_values[i], scn);
		}
       
		// Y ahora creamos la red de amigos
		for (int i = 0; i < text_values.length; i++) {
			for (int j = 0; j < text_values.length; j++) {
				if (j != i)
					radio_list[i].addFriend(radio_list[j]);
			}
		}
		
		this.setDefaultValue(selected_value);
	}
	
	public void setDefaultValue(int v) {
		for(int i=0; i<radio_list.length; i++)
		{
			// A default is selected by simulating a touch at that button's own position.
			if(v==radio_list[i].value)
				radio_list[i].touched(radio_list[i].x, radio_list[i].y);
		}
	}
	
	public int getValue()
	{
		// Returns the first button with status set, or 0 when none is, which reads the same as a
		// selected button whose value is 0.
		for(int i=0; i<radio_list.length; i++)
		{
			if(radio_list[i].status)
				return radio_list[i].value;
		}		
		return 0;
	}
	
	@Override
	public boolean touched(float xt, float yt) {
		for (int i = 0; i < radio_list.length; i++) {
			radio_list[i].touched(xt, yt);
		}
		return false;
	}

	@Override
	public void drawObject(Canvas c, Paint p) {
        scene.drawTextShadow(title, (int)x, (int)y, c, 20, Paint.Align.LEFT);
		for (int i = 0; i < radio_list.length; i++) {
			radio_list[i].drawObject(c, p);
		}
	}
	
}
