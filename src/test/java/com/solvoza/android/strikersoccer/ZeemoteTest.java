package com.solvoza.android.strikersoccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.zeemote.zc.Controller;
import com.zeemote.zc.event.ButtonEvent;
import com.zeemote.zc.event.JoystickEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A friendly match played with the Zeemote control; the test plays the device's part. */
@RunWith(RobolectricTestRunner.class)
public class ZeemoteTest {
    private GameDriver d;

    @After
    public void tearDown() {
        if (d != null) d.close();
    }

    /** A friendly from the main menu, once the Zeemote has connected. */
    private SceneGame friendly() {
        SceneGame g = FriendlyMatchTest.friendly(d, 65, 0);
        d.waitUntil(() -> MainGame.controller != null && MainGame.controller.isConnected(), 5000);
        return g;
    }

    /** The app is left and opened again in the same process; the Zeemote connects again. */
    @Test
    public void zeemoteConnectsAgainAfterTheAppIsReopenedAimsAndShoots() {
        d = new GameDriver();
        d.dismissDialog();
        d.waitScene(SceneMainMenu.class, 10000);
        d.waitFrames(40);
        d.tap(150, 280); // Options
        d.waitScene(SceneOptions.class, 10000);
        d.tap(195, 91); // Zeemote joystick
        d.key(KeyEvent.KEYCODE_BACK);
        d.waitUntil(() -> d.state() == 0 && d.scene() instanceof SceneMainMenu && d.scene().turno > 40, 15000);
        assertEquals(3, MainGame.settings.getInt("ControlUser2", 0));
        friendly();
        d.tap(266, 160); // touch to start
        d.waitUntil(() -> GameStates.mState == 3, 10000);
        d.key(KeyEvent.KEYCODE_BACK); // pause, then quit
        d.tap(GameStates.width / 2, 225);
        d.waitUntil(() -> d.state() == 0 && d.scene() instanceof SceneMainMenu && d.scene().turno > 40, 20000);
        d.key(KeyEvent.KEYCODE_BACK); // leaves the app
        d.waitUntil(() -> d.game.isFinishing(), 5000);
        d.close();

        d = new GameDriver();
        d.dismissDialog();
        SceneGame g = friendly();
        Controller c = MainGame.controller;

        d.tap(266, 160); // touch to start; the user's side kicks off
        Team own = g.teams[0];
        d.waitUntil(() -> SceneGame.game_state == SceneGame.GAME_FREEKICK && own.player_controlado != null
                && own.player_controlado.has_ball, 20000);
        Player p = own.player_controlado;
        c.joystickMoved(new JoystickEvent(c, 127, 0)); // stick full right: aim east
        long t = g.turno; // SceneGame's own frame counter (it hides Scene.turno)
        d.waitUntil(() -> g.turno > t + 3, 5000);
        assertEquals(g.ball.x - 8, p.x, 0.5f);
        assertEquals(g.ball.y, p.y, 0.5f);

        c.buttonReleased(new ButtonEvent(c, 5)); // shoot
        d.waitUntil(() -> !p.has_ball, 3000);
        assertEquals(Player.EAST, p._direction);
        assertTrue(g.ball.vx > 0);
        assertFalse(SceneGame.game_state == SceneGame.GAME_FREEKICK);
    }
}
