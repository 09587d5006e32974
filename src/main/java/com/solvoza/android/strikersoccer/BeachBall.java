/*
 * A lighter, bouncier ball: weaker gravity, more drag, less ground friction, full bounce, larger
 * sprite.
 */
package com.solvoza.android.strikersoccer;

import android.graphics.Bitmap;

public class BeachBall extends BallGameObject {

    public BeachBall(int x, int y, Bitmap b, Bitmap sh) {
        super(x,y,b,sh);
        az = -0.1f;
        rozamiento_aire=0.95f;
        rozamiento_suelo=0.98f;
        elasticidad_bote=1;
        size_draw = 16;
    }

}
