/*
 * Checks that the game starts to its main menu through GameDriver, on the default screen and on a
 * larger landscape one. Each test builds the driver, waits for a menu scene that has drawn frames,
 * then reads the game's static state: the first test checks scale 1, a live scene thread, six
 * visible items and 32 team names, and the second checks the scaled frame size and that a tap in
 * logical coordinates opens the friendly scene.
 */
package com.solvoza.android.strikersoccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainGameStartTest {
    /**
     * Stays null if the GameDriver constructor throws, so tearDown then has nothing to close.
     */
    private GameDriver d;

    @After
    public void tearDown() {
        // Closing stops the scene thread even when an assertion failed, so no thread outlives the
        // test.
        if (d != null) d.close();
    }

    @Test
    public void startsToMainMenuWithTheTeams() {
        d = new GameDriver();
        SceneMainMenu menu = d.waitScene(SceneMainMenu.class, 30000);
        d.waitFrames(40);
        assertEquals(0, d.state());
        // With default qualifiers the view is the logical screen, so logical and view pixels match
        // one to one.
        assertEquals(1f, GameStates.scale, 0f);
        assertTrue(menu.thread.isAlive());
        assertEquals(SceneMainMenu.STATE_MENU, menu.current_state);
        assertEquals(6, menu.menuitems.length);
        for (AnimatedObject item : menu.menuitems) assertTrue(item.visible);
        assertEquals(32, MainGame.database.selectTeamNames().size());
    }

    /** On an 800x480 screen the surface is the 533x320 logical screen, and taps land on what is drawn. */
    @Test
    @Config(qualifiers = "w800dp-h480dp-land-mdpi")
    public void aLargerScreenGetsTheLogicalScreenStretchedAndTapsHitTheItems() {
        d = new GameDriver();
        SceneMainMenu menu = d.waitScene(SceneMainMenu.class, 30000);
        d.waitFrames(40);
        // 480 view pixels over a 320-pixel logical height give 1.5, and 800 / 1.5 = 533.3 gives
        // the 533-pixel frame width checked next.
        assertEquals(1.5f, GameStates.scale, 0f);
        Bitmap f = d.frame();
        assertEquals(533, f.getWidth());
        assertEquals(320, f.getHeight());
        for (AnimatedObject item : menu.menuitems) { // each bar stands out from the pitch beside it
            assertNotEquals(f.getPixel(100, 60), f.getPixel(100, (int) item.y + 14));
        }
        // tap multiplies by the 1.5 scale to reach view pixels (225, 165), so landing on item 0
        // shows touches are scaled back to logical coordinates.
        d.tap(150, 110); // item 0, "Friendly match"
        d.waitScene(SceneFriendly.class, 10000);
    }
}
