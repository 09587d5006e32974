/*
 * Contract for scene objects: a z-order value, a status update given elapsed time, and drawing.
 */
package com.solvoza.android.strikersoccer;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface GameObject {
	public float getZIndex();

	public void updateStatus(long elapsed);

	public void drawObject(Canvas canvas, Paint jPaint);
}
