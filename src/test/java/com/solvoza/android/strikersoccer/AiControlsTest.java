package com.solvoza.android.strikersoccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.zeemote.zc.Controller;
import com.zeemote.zc.event.ButtonEvent;
import com.zeemote.zc.event.JoystickEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Computer players, match objects and player controls, in a real friendly. */
@RunWith(RobolectricTestRunner.class)
public class AiControlsTest {
    private GameDriver d;

    @After
    public void tearDown() {
        if (d != null) d.close();
    }

    /** A friendly at kick-off, its scene thread stopped so that only the test moves the players. */
    private SceneGame match() {
        d = new GameDriver();
        SceneGame g = FriendlyMatchTest.friendly(d, 305, 3);
        g.stopScene();
        return g;
    }

    @Test
    public void aiCarrierPastHisZonePassesAndUltraHardKeeperGoesBackToHisGoal() {
        SceneGame g = match();
        Player q = null;
        for (Player p : g.teams[1].main_players) if (p._rol == Player.ROL_DEFENDER) q = p;
        g.teams[0].player_controlado = g.teams[0].main_players[0];
        // A free defender of team 1 (attacking toward y 1379) with the ball, past his zone
        q.ymin = 100;
        q.ymax = 400;
        q.x = 200;
        q.y = 450;
        q.has_ball = true;
        q.distancia_rival = 1000;
        Control[] ais = {new ControlAIEasy(1), new ControlAIMedium(1), new ControlAIHard(1)};
        boolean[] passed = new boolean[ais.length];
        for (int i = 0; i < ais.length; i++) {
            ais[i].update(q, SceneGame.GAME_PLAYING, SceneGame.GAME_PLAYING);
            passed[i] = ais[i].control_s;
        }
        assertEquals("[true, true, true]", Arrays.toString(passed));

        // Team 0 defends y 1379: its keeper, out at 1100 without the ball, heads back toward it
        Keeper k = g.teams[0].keeper;
        k.x = 499;
        k.y = 1100;
        k.has_ball = false;
        Control uh = new ControlAIUltraHard(0);
        uh.update(k, SceneGame.GAME_PLAYING, SceneGame.GAME_PLAYING);
        assertTrue(uh.control_diry > 0);
    }

    @Test
    public void depthSortOrdersCloseObjectsAndWallPickLeavesPlayersInPlace() {
        SceneGame g = match();
        Player[] t = g.teams[1].main_players;
        t[0].y = 301.2f;
        t[1].y = 300.6f;
        t[2].y = 300f;
        List<GameObject> live = new ArrayList<GameObject>(Arrays.asList(t[0], t[1], t[2]));
        Collections.sort(live, new GameObjectComparator());

        // In a replay players sort by y_replay, static objects (as the scene's nets) by their depth
        StaticGameObject net = new StaticGameObject(0, 0, null);
        net.y = 300.5f;
        t[0].y_replay = 301;
        t[2].y_replay = 300;
        List<GameObject> replay = new ArrayList<GameObject>(Arrays.asList(t[0], net, t[2]));
        Collections.sort(replay, new GameObjectComparatorReplay());
        assertEquals(Arrays.asList(t[2], t[1], t[0], t[2], net, t[0]), concat(live, replay));

        // The two players farthest from their own goal (y 0) form the wall; nobody moves
        float[] ys = new float[t.length];
        for (int i = 0; i < t.length; i++) ys[i] = t[i].y = 100 + 50 * i;
        Player[] wall = g.teams[1].getPlayerAlejados(2);
        assertEquals(Arrays.asList(t[t.length - 2], t[t.length - 1]), Arrays.asList(wall));
        for (int i = 0; i < t.length; i++) assertEquals(ys[i], t[i].y, 0f);
    }

    @Test
    public void passAimedLeftFindsTeammateAcrossTheSeamAndEasyTouchFiresOnLastRelease() {
        SceneGame g = match();
        Team own = g.teams[0];
        Player[] t = own.main_players;
        for (int i = 0; i < t.length; i++) {
            t[i].controled = false;
            t[i].x = 800;
            t[i].y = 600 + 10 * i;
        }
        Player p = t[0];
        p.controled = true;
        p.has_ball = true;
        p.x = 500;
        p.y = 700;
        own.player_controlado = p;
        // t[1] is left of p and a little up: bearing just above -pi; the aim below is just under +pi
        t[1].x = 300;
        t[1].y = 680;

        // Touch pad held left and a little down, button pressed and let go: a pass to t[1]
        ControlUserTouch2 c = (ControlUserTouch2) own.control;
        c.reset();
        float px = c.control_xc - 2 * c.control_r, py = c.control_yc + 0.05f * c.control_r;
        float bx = GameStates.width * 3 / 4, by = 100;
        c.onTouchEvent(touch(MotionEvent.ACTION_DOWN, new int[] {0}, px, py));
        c.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, new int[] {0, 1}, px, py, bx, by));
        c.update(p, SceneGame.GAME_PLAYING, SceneGame.GAME_PLAYING);
        c.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, new int[] {0, 1}, px, py, bx, by));
        c.update(p, SceneGame.GAME_PLAYING, SceneGame.GAME_PLAYING);

        // The same aim on the Zeemote stick, then its pass button
        ControlZeemote z = new ControlZeemote(0, g);
        Controller dev = new Controller(0);
        GameStates.mState = 3;
        z.joystickMoved(new JoystickEvent(dev, JoystickEvent.RAW_MIN, 6));
        z.buttonReleased(new ButtonEvent(dev, 6));
        assertEquals("[true, true]", Arrays.toString(new boolean[] {
                c.control_dirx < 0 && c.control_diry < 0, z.control_dirx < 0 && z.control_diry < 0}));

        // Easy touch: pad finger and button finger down, pad finger up first, then the button finger
        ControlUserTouchEasy e = new ControlUserTouchEasy(0, g);
        e.onTouchEvent(touch(MotionEvent.ACTION_DOWN, new int[] {0}, 50, 250));
        e.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, new int[] {0, 1}, 50, 250, e.control_xs, e.control_ys));
        e.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, new int[] {0, 1}, 50, 250, e.control_xs, e.control_ys));
        e.onTouchEvent(touch(MotionEvent.ACTION_UP, new int[] {1}, e.control_xs, e.control_ys));
        assertEquals(-1, e.control_s_id);
        assertTrue(e.control_s);
    }

    private static List<GameObject> concat(List<GameObject> a, List<GameObject> b) {
        List<GameObject> all = new ArrayList<GameObject>(a);
        all.addAll(b);
        return all;
    }

    /** A touch event with the given pointer ids at the given x, y pairs. */
    private static MotionEvent touch(int action, int[] ids, float... xy) {
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = ids[i];
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, ids.length, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
