package com.solvoza.android.strikersoccer;

public class Maths {

    public static class Point {
        public float x;
        public float y;
        public Point(float _x, float _y) {
            x = _x;
            y = _y;
        }
        public Point() {
            x = 0.0f;
            y = 0.0f;
        }
    }
    
    /**
     * Devuelve el punto de la línea formada por los dos puntos recibidos que
     * se encuentra a "dist" distancia desde el punto1.
     * @param x1 X del punto 1
     * @param y1 Y del punto 1
     * @param x2 X del punto 2
     * @param y2 Y del punto 2
     * @param dist1 distancia desde el punto 1
     * @return el punto calculado (el punto 1 si ambos puntos coinciden)
     */
	public static Point getPointInLine(float x1, float y1, float x2, float y2, float dist1) {
		// Scales the unit direction by dist1. For example, from (0,0) toward (3,4) with dist1 10
		// the result is (6,8). dist1 may exceed the segment length.
		float mod = module(x1, y1, x2, y2);
		if (mod == 0.0f)
			return new Point(x1, y1);		
		return new Point(x1 + (((x2-x1)*dist1)/mod), y1 + (((y2-y1)*dist1)/mod));
	}    

	public static float module(float incx, float incy) {
		return (float)Math.sqrt(Math.pow(incx, 2)+Math.pow(incy, 2));
	}

	public static float module(float x1, float y1, float x2, float y2) {
		return Maths.module((x2-x1), (y2-y1));
	}

	public static float angle(float incx, float incy) {
		return (float)Math.atan2(incy, incx);
	}

	public static float angle(float x1, float y1, float x2, float y2) {
		return Maths.angle((x2-x1), (y2-y1));
	}

	/** The gap between two angles in radians, taken the short way round, so 0 to pi. */
	public static float angleGap(double a, double b) {
		double d = Math.abs(a - b);
		return (float) (d > Math.PI ? 2 * Math.PI - d : d);
	}

	/**
	 * The bounds are inclusive and may be given in either order.
	 */
	public static boolean between(float x, float x1, float x2) {
		if (x2 >= x1)
			return ((x >= x1) && (x <= x2));
		else
			return ((x >= x2) && (x <= x1));
	}
	
	public static int abs(int v) {
		return (v < 0 ? -v : v); 
	}
	
	/**
	 * Returns dest when v reaches or passes it, and null when already there. Otherwise it moves
	 * current in place by v along the direction and returns that same object.
	 */
	public static Point getNextPoint(Point current, Point dest, float v) {
	   float incx = dest.x - current.x; 
	   float incy = dest.y - current.y;
	   
	   float mod = Maths.module(incx, incy);
	   
	   if(mod > 0) {
		   if (v >= mod) {
			   //dest sigue siendo lo mismo
		   } else {
			   incx = incx/mod;
			   incy = incy/mod;
			   current.x += incx * v;
			   current.y += incy * v;
			   dest = current;
		   }
	   } else {
		   return null;
	   }

	   return dest;
	}
}
