package com.solvoza.android.strikersoccer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts MainGame as the host would (onCreate, onResume, laid out so that GameView.onSizeChanged
 * starts the menu) and works its GameView like a user. Call close() at the end of a test.
 */
public class GameDriver {
    public final ActivityController<MainGame> controller;
    public final MainGame game;

    /** Starts MainGame and waits until its first scene has drawn a frame. */
    public GameDriver() {
        // A fresh process: no scene and no game state left by an earlier test in this JVM
        MainGame.scn = null;
        GameStates.mState = 0;
        controller = Robolectric.buildActivity(MainGame.class).setup();
        game = controller.get();
        waitUntil(() -> frame() != null, 30000);
    }

    /**
     * Runs the main looper (handler messages, dialogs), its clock kept in step with the scene
     * threads' real time, until cond holds; fails after timeoutMs.
     */
    public void waitUntil(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out after " + timeoutMs + " ms");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the current scene has drawn n more frames. */
    public void waitFrames(int n) {
        Scene s = scene();
        long target = turno(s) + n;
        waitUntil(() -> turno(s) >= target, 20000 + 100L * n);
    }

    /** The scene's frame counter (SceneGame keeps its own). */
    public static long turno(Scene s) {
        return s instanceof SceneGame ? ((SceneGame) s).turno : s.turno;
    }

    /** Waits until a scene of the given class is current and has drawn a frame. */
    public <T extends Scene> T waitScene(Class<T> type, long timeoutMs) {
        waitUntil(() -> type.isInstance(scene()) && turno(scene()) > 0, timeoutMs);
        return type.cast(scene());
    }

    public Scene scene() {
        return MainGame.scn;
    }

    public int state() {
        return game.state;
    }

    /** A touch down and up at logical (x, y), scaled to the view's pixels. */
    public void tap(float x, float y) {
        float s = GameStates.scale;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x * s, y * s, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x * s, y * s, 0);
        game.gameView.dispatchTouchEvent(down);
        game.gameView.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** A touch held down for ms at logical (x, y), so that the scene thread sees it for some frames. */
    public void press(float x, float y, long ms) {
        float s = GameStates.scale;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x * s, y * s, 0);
        game.gameView.dispatchTouchEvent(down);
        long end = System.currentTimeMillis() + ms;
        waitUntil(() -> System.currentTimeMillis() >= end, ms + 1000);
        MotionEvent up = MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x * s, y * s, 0);
        game.gameView.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** A key press and release on the GameView. */
    public void key(int code) {
        game.gameView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        game.gameView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** Dismisses the latest dialog (the start-up msg 8 one) if it is showing; true if it was. */
    public boolean dismissDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return false;
        d.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** The GameView's last posted frame (a copy), or null. */
    public Bitmap frame() {
        return ((ShadowGameSurface) Shadow.extract(game.gameView)).frame();
    }

    public File savePng(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Pauses and destroys the activity, which stops the scene thread. */
    public void close() {
        controller.pause().stop().destroy();
    }
}
