package com.solvoza.android.strikersoccer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part of a SurfaceView: its holder locks a Canvas on a Bitmap of the view's size, and
 * unlockCanvasAndPost keeps that drawing as the last frame. As on a device, the surface exists
 * only from the first draw pass after layout on. A fixed size, once set, is the size of the
 * canvas, as a device's surface buffer is. Use with native graphics mode.
 */
@Implements(SurfaceView.class)
public class ShadowGameSurface extends ShadowSurfaceView {

    private final Holder holder = new Holder();
    private Bitmap work, frame;
    private volatile boolean created;

    @Implementation
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        realView.getViewTreeObserver().addOnPreDrawListener(() -> {
            created = true;
            return true;
        });
    }

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /** A copy of the last posted frame, or null if none was posted. */
    public synchronized Bitmap frame() {
        return frame == null ? null : frame.copy(Bitmap.Config.ARGB_8888, false);
    }

    class Holder extends FakeSurfaceHolder {
        private int fixedWidth, fixedHeight;

        @Override
        public void setFixedSize(int width, int height) {
            fixedWidth = width;
            fixedHeight = height;
        }

        @Override
        public Canvas lockCanvas() {
            return lockCanvas(null);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            int w = fixedWidth > 0 ? fixedWidth : realView.getWidth();
            int h = fixedHeight > 0 ? fixedHeight : realView.getHeight();
            if (!created || w <= 0 || h <= 0) return null;
            synchronized (ShadowGameSurface.this) {
                if (work == null || work.getWidth() != w || work.getHeight() != h) {
                    work = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                }
                return new Canvas(work);
            }
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            synchronized (ShadowGameSurface.this) {
                frame.eraseColor(0);
                new Canvas(frame).drawBitmap(work, 0, 0, null);
            }
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, realView.getWidth(), realView.getHeight());
        }
    }
}
