package com.solvoza.android.strikersoccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainGameStartTest {
    private GameDriver d;

    @After
    public void tearDown() {
        if (d != null) d.close();
    }

    @Test
    public void startsToMainMenuWithTheTeams() {
        d = new GameDriver();
        SceneMainMenu menu = d.waitScene(SceneMainMenu.class, 30000);
        d.waitFrames(40);
        assertEquals(0, d.state());
        assertEquals(1f, GameStates.scale, 0f);
        assertTrue(menu.thread.isAlive());
        assertEquals(SceneMainMenu.STATE_MENU, menu.current_state);
        assertEquals(6, menu.menuitems.length);
        for (AnimatedObject item : menu.menuitems) assertTrue(item.visible);
        assertEquals(32, MainGame.database.selectTeamNames().size());
    }
}
