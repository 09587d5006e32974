/*
 * Computes a single one-unit step from current towards dest on the integer field grid, moving
 * along one axis or diagonally, and returns null once both points coincide.
 */
package com.solvoza.android.strikersoccer;

import android.graphics.Point;

public class LinePath {

    public static Point getNextPoint(final Point current, final Point dest) {
        final Point next = new Point();
        final int incx = dest.x - current.x;
        final int incy = dest.y - current.y;
        
        if(incx == 0 && incy == 0) {
            return null;
        }

        int ix;
        int iy;

        // Moves straight along the dominant axis when its lead over the other exceeds the smaller
        // offset, else diagonally: from (0,0), dest (5,1) gives (1,0) and dest (3,2) gives (1,1).
        if (Math.abs(incx) > Math.abs(incy)) {
            final int d = Math.abs(incx) - Math.abs(incy);
            if ((d) > Math.abs(incy)) {
                ix = 1;
                iy = 0;
            } else  {
                ix = 1;
                iy = 1;
            }
        } else {
            final int d = Math.abs(incy) - Math.abs(incx);
            if ((d) > Math.abs(incx)) {
                ix = 0;
                iy = 1;
            } else  {
                ix = 1;
                iy = 1;
            }
        }

        if (incx < 0) {
            ix = -ix;
        }
        if (incy < 0) {
            iy = -iy;
        }
        
        int destinox;
        int destinoy;
        
        // A step is dropped on any axis where it would leave 0..MAXX or 0..MAXY, so the result can
        // equal current.
        if ((ix > 0 && current.x < GameStates.MAXX) || (ix < 0 && current.x > 0)) {
            destinox = Math.round(current.x + ix);
        } else {
            destinox = current.x;
        }

        if ((iy > 0 && current.y < GameStates.MAXY) || (iy < 0 && current.y > 0)) {
            destinoy = Math.round(current.y + iy);
        } else {
            destinoy = current.y;
        }
        
        next.x = destinox;
        next.y = destinoy;

        return next;
    }
}
