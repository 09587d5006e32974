/*
 * Holds an axis-aligned box in x, y and height z, together with a velocity. The constructor orders
 * each pair so the first bound is the lower. recalcMaxCil stretches the box along the velocity to
 * cover one step of motion. draw outlines the bottom and top faces in red, projecting each point
 * to screen y minus z.
 */
package com.solvoza.android.strikersoccer;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Cillinder
{
	public float x1, x2, y1, y2, z1, z2, vx = 0, vy = 0, vz = 0;
	
	public Cillinder(float _x1, float _x2, float _y1, float _y2, float _z1, float _z2, float _vx, float _vy, float _vz)
	{
		x1 = Math.min(_x1, _x2);
		x2 = Math.max(_x1, _x2);
		y1 = Math.min(_y1, _y2);
		y2 = Math.max(_y1, _y2);
		z1 = Math.min(_z1, _z2);
		z2 = Math.max(_z1, _z2);
		vx = _vx;
		vy = _vy;
		vz = _vz;
		

	}
	
	public void recalcMaxCil()
	{
		// Only the side the velocity points toward moves: x1=10, x2=20, vx=-5 gives x1=5; each
		// call stretches the box again.
		if (vx >= 0)
			x2 += vx;
		else
			x1 += vx;
		if (vy >= 0)
			y2 += vy;
		else
			y1 += vy;
		if (vz >= 0)
			z2 += vz;
		else
			z1 += vz;
	}

	public void draw(Canvas c)
	{
		Paint p = new Paint();
		p.setARGB(255, 255, 0, 0);
		
		// The first four lines trace the face at z1 and the next four the face at z2, each lifted
		// by its height.
		c.drawLine(x1,y1-z1,x1,y2-z1, p);
		c.drawLine(x1,y2-z1,x2,y2-z1, p);
		c.drawLine(x2,y2-z1,x2,y1-z1, p);
		c.drawLine(x2,y1-z1,x1,y1-z1, p);

		c.drawLine(x1,y1-z2,x1,y2-z2, p);
		c.drawLine(x1,y2-z2,x2,y2-z2, p);
		c.drawLine(x2,y2-z2,x2,y1-z2, p);
		c.drawLine(x2,y1-z2,x1,y1-z2, p);
	}
}
