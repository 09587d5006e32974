/*
 * Builds a short, unlabelled button whose off and on images both carry a team shirt. The shirt
 * comes from the team's shirt style and two RGB colours, scaled to fit inside a 7-pixel margin,
 * and drawn onto copies of both backgrounds.
 */
package com.solvoza.android.strikersoccer;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class ButtonTeam extends ButtonObject
{

	TeamPreferences prefs;
	
	public ButtonTeam(float x, float y, Scene scn, TeamPreferences tp)
	{
		super (x,y,"", scn, 1);
		prefs = tp;
		int margin = 7;
		
		Bitmap cami = ShirtGenerator.getShirt(prefs.camiseta, prefs.r1, prefs.g1, prefs.b1, prefs.r2, prefs.g2, prefs.b2, scn, prefs.team_id);

		Bitmap clon = scn.getNewBitmap(buttonoff.getWidth(), buttonoff.getHeight(), buttonoff.getDensity());
		Canvas c = new Canvas(clon);
		c.setDrawFilter(scn.df_nice);
		// The same factor, taken from widths only, is used on both axes so the shirt keeps its
		// proportions; a 100-wide button and a 43-wide shirt give (100-14)/43 = 2.0.
		c.scale((float)(buttonoff.getWidth()-(margin*2))/cami.getWidth(),(float)(buttonoff.getWidth()-(margin*2))/cami.getWidth());
		
		c.drawBitmap(cami, 0, 0, scn.paint_sprites);

		// Both backgrounds are replaced by the result of cloneBitmap before the shirt is painted
		// onto them.
		buttonoff = scn.cloneBitmap(buttonoff);
		Canvas c1 = new Canvas(buttonoff);
		c1.drawBitmap(clon, margin, margin, scn.paint_sprites);

		buttonon = scn.cloneBitmap(buttonon);
		Canvas c2 = new Canvas(buttonon);
		c2.drawBitmap(clon, margin, margin, scn.paint_sprites);
	}
}
