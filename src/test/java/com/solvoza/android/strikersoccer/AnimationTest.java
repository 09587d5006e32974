package com.solvoza.android.strikersoccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sprites that slide and fade (AnimatedObject): the main menu and the match's event banner. */
@RunWith(RobolectricTestRunner.class)
public class AnimationTest {
    private GameDriver d;

    @After
    public void tearDown() {
        if (d != null) d.close();
    }

    @Test
    public void menuItemsSlideInAndLeadOnAndTheMatchBannerComesAndGoes() throws Exception {
        d = new GameDriver();
        SceneMainMenu first = d.waitScene(SceneMainMenu.class, 20000);
        d.waitUntil(() -> first.turno > 40, 20000);
        d.tap(150, 110); // item 0: the others slide out and fade, the chosen one fades, then the next screen
        d.waitUntil(() -> d.state() == 5 && d.scene().turno > 0, 20000);
        assertEquals(-78f, first.menuitems[0].x, 0f);
        for (int i = 0; i < 6; i++) {
            assertEquals(0f, first.menuitems[i].alpha, 0f);
            if (i > 0) assertEquals(-360f, first.menuitems[i].x, 0f);
        }

        // Back on a new menu, the items come from x -440 and slide to their places one after another.
        Scene friendly = d.scene();
        d.tap(friendly.button.x + 20, friendly.button.y + 20);
        d.waitUntil(() -> d.scene() instanceof SceneMainMenu && d.scene() != first, 20000);
        SceneMainMenu menu = (SceneMainMenu) d.scene();
        float[] last = {-440, -440, -440, -440, -440, -440};
        int[] between = {0};
        assertEquals(-440f, menu.menuitems[5].x, 0f);
        d.waitUntil(() -> {
            boolean placed = true;
            for (int i = 0; i < 6; i++) {
                AnimatedObject item = menu.menuitems[i];
                float x = item.x, place = (i - 6) * 12 - 6;
                assertTrue(x >= last[i] && x <= place);
                if (x > -440 && x < place) between[0]++;
                last[i] = x;
                placed &= x == place && !item.animating;
            }
            return placed;
        }, 20000);
        assertTrue(between[0] > 0);
        for (int i = 0; i < 6; i++) assertEquals(94 + 34 * i, menu.menuitems[i].y, 0f);

        // A kids match: the user kicks off, and when half time is due the event banner slides in,
        // stays while play waits and slides back out.
        SceneGame g = FriendlyMatchTest.kids(d);
        Field f = SceneGame.class.getDeclaredField("event_panel");
        f.setAccessible(true);
        AnimatedObject panel = (AnimatedObject) f.get(g);
        float out = panel.x;
        d.tap(100, 100);
        d.waitUntil(() -> SceneGame.game_state == SceneGame.GAME_FREEKICK, 20000);
        d.press(GameStates.width * 3 / 4, GameStates.height / 2, 300);
        d.waitUntil(() -> SceneGame.game_state == SceneGame.GAME_PLAYING, 10000);
        between[0] = 0;
        d.waitUntil(() -> {
            if (SceneGame.game_state == SceneGame.GAME_PLAYING) g.turno = Math.max(g.turno, (long) g.turn_half_time + 1);
            if (panel.x > out && panel.x < 0) between[0]++;
            return panel.x == 0;
        }, 10000);
        long in = g.turno;
        assertTrue(between[0] > 0);
        d.waitUntil(() -> panel.x < 0, 10000);
        assertTrue(g.turno - in >= 50);
        d.waitUntil(() -> panel.x == out && !panel.animating, 10000);
    }

    /** The rules the callers rest on: progress by frame number, the wait before the start, alpha on the shared paint. */
    @Test
    public void movesByFrameNumbersAndDrawsWithItsAlpha() {
        Bitmap red = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        AnimatedObject o = new AnimatedObject(0.1f, 5, red);
        assertFalse(o.animating);
        o.animate(0.7f, 25, 10, 20);
        o.updateStatus(12);
        assertTrue(o.animating); // waiting for frame 20
        assertEquals(0.1f, o.x, 0f);
        o.updateStatus(21);
        o.updateStatus(25); // frames 22-24 skipped: half way at 25
        assertEquals(15f, o.y, 1e-4f);
        o.updateStatus(33);
        assertEquals(0.7f, o.x, 0f);
        assertEquals(25f, o.y, 0f);
        assertFalse(o.animating);

        Bitmap dst = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        dst.eraseColor(Color.WHITE);
        Paint p = new Paint();
        o.x = 0;
        o.y = 0;
        o.setAlpha(0);
        o.drawObject(new Canvas(dst), p);
        assertEquals(Color.WHITE, dst.getPixel(0, 0));
        o.setAlpha(128);
        o.drawObject(new Canvas(dst), p);
        int c = dst.getPixel(0, 0);
        assertEquals(255, Color.red(c));
        assertTrue(Color.green(c) > 100 && Color.green(c) < 155);
        assertEquals(255, p.getAlpha());
    }
}
