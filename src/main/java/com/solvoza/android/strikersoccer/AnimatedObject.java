package com.solvoza.android.strikersoccer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Sprite that can slide to a position and fade to an alpha. Both moves are given in absolute
 * frames (the turno passed to updateStatus), so skipped frames do not slow them down.
 */
public class AnimatedObject extends StaticGameObject {
    //Cierto desde animate() hasta que el movimiento termina, espera incluida
    public boolean animating = false;
    float alpha = 255;

    //Movimiento: destino, duración, turno de inicio y origen (tomado al empezar)
    float dest_x, dest_y, orig_x, orig_y;
    long move_turns, move_start;
    boolean move_started = false;

    //Fundido
    boolean fading = false, fade_started = false;
    float dest_alpha, orig_alpha;
    long fade_turns, fade_start;

    public AnimatedObject(float _x, float _y, Bitmap b) {
        super(_x, _y, b);
    }

    public void setAlpha(float a) {
        alpha = a;
        fading = false;
    }

    public void animate(float x2, float y2, long turns, long start_turn) {
        dest_x = x2;
        dest_y = y2;
        move_turns = turns;
        move_start = start_turn;
        move_started = false;
        animating = true;
    }

    public void animate_alpha(float a, long turns, long start_turn) {
        dest_alpha = a;
        fade_turns = turns;
        fade_start = start_turn;
        fade_started = false;
        fading = true;
    }

    //Fracción recorrida en el turno dado: 0 al empezar, 1 al terminar
    private static float progress(long turno, long start, long turns) {
        if (turns <= 0) return 1;
        return Math.min(1f, (turno - start) / (float) turns);
    }

    @Override
    public void updateStatus(long turno) {
        if (animating && turno >= move_start) {
            if (!move_started) {
                orig_x = x;
                orig_y = y;
                move_started = true;
            }
            float f = progress(turno, move_start, move_turns);
            x = orig_x + (dest_x - orig_x) * f;
            y = orig_y + (dest_y - orig_y) * f;
            if (f >= 1) {
                x = dest_x;
                y = dest_y;
                animating = false;
            }
        }
        if (fading && turno >= fade_start) {
            if (!fade_started) {
                orig_alpha = alpha;
                fade_started = true;
            }
            float f = progress(turno, fade_start, fade_turns);
            alpha = orig_alpha + (dest_alpha - orig_alpha) * f;
            if (f >= 1) {
                alpha = dest_alpha;
                fading = false;
            }
        }
    }

    @Override
    public void drawObject(Canvas c, Paint p) {
        if (alpha <= 0) return;
        p.setAlpha((int) alpha);
        super.drawObject(c, p);
        p.setAlpha(255);
    }
}
