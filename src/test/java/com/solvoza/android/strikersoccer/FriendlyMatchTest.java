package com.solvoza.android.strikersoccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Friendly and kids-mode matches from the main menu, and the options they use. */
@RunWith(RobolectricTestRunner.class)
public class FriendlyMatchTest {
    private GameDriver d;

    @After
    public void tearDown() {
        if (d != null) d.close();
    }

    /** Taps main menu item i once the menu has slid in. */
    static void menu(GameDriver d, int i) {
        d.waitUntil(() -> d.state() == 0 && d.scene() instanceof SceneMainMenu && d.scene().turno > 40, 20000);
        d.tap(150, 110 + 34 * i);
    }

    /** Waits for the screen of MainGame state s to be drawn. */
    static Scene screen(GameDriver d, int s) {
        d.waitUntil(() -> d.state() == s && d.scene() != null && d.scene().turno > 0, 20000);
        return d.scene();
    }

    static SceneGame match(GameDriver d) {
        d.waitUntil(() -> d.scene() instanceof SceneGame && GameStates.mState == 0, 30000);
        return (SceneGame) d.scene();
    }

    /** Friendly: first team, then (difficulty radio at x, before the team) the second one, tactic t, "next". */
    static SceneGame friendly(GameDriver d, int radioX, int t) {
        menu(d, 0);
        screen(d, 5);
        d.tap(GameStates.width / 2, 105);
        screen(d, 1);
        d.tap(60, 150);
        screen(d, 2);
        d.tap(radioX + 8, 272);
        d.tap(170, 130);
        Scene tactics = screen(d, 7);
        d.tap(t / 6 * 100 + 48, t % 6 * 35 + 68);
        d.tap(tactics.button.x + 20, tactics.button.y + 20);
        return match(d);
    }

    /** Kids mode from the main menu: first team, then the opponent on "kids training", which is preselected. */
    static SceneGame kids(GameDriver d) {
        menu(d, 0);
        screen(d, 5);
        d.tap(GameStates.width / 2, 165);
        screen(d, 31);
        d.tap(60, 150);
        screen(d, 32);
        d.tap(170, 130);
        return match(d);
    }

    @Test
    public void friendlyAgainstHardAiPlaysToFullTimeAndShowsThePoints() {
        d = new GameDriver();
        SceneGame g = friendly(d, 305, 3);
        SharedPreferences p = MainGame.settings;
        assertEquals(0, p.getInt("LastTeamSelected", -1));
        assertEquals(3, p.getInt("AILevel", 0));
        assertEquals(3, p.getInt("CurrentTactic", 0));
        // The opponent strip opens on the middle team (16th of 32): x 170 is that slot.
        assertEquals(MainGame.database.selectTeamPrefs().get(15).team_id, g.team1.team_id);
        assertEquals(3, g.team0.tactica);
        assertTrue(g.teams[0].control instanceof ControlUserTouch2);
        assertTrue(g.teams[1].control instanceof ControlAIHard);

        d.tap(100, 100); // touch to start
        // Held presses on the right half take the user's kick-off and free kicks; in play the clock
        // is moved to half time (ends change), then to full time.
        d.waitUntil(() -> {
            if (d.scene() != g) return true;
            if (SceneGame.game_state == SceneGame.GAME_FREEKICK) d.press(GameStates.width * 3 / 4, 160, 300);
            else if (SceneGame.game_state == SceneGame.GAME_PLAYING && g.turno < (g.half == 1 ? g.turn_half_time : g.maxturns))
                g.turno = (long) (g.half == 1 ? g.turn_half_time : g.maxturns);
            return false;
        }, 60000);
        assertTrue(g.half == 2 && g.teams[1].control.is_user);
        d.waitUntil(() -> d.state() == 0 && d.scene() instanceof SceneMainMenu, 20000);
        assertEquals(d.game.getString(R.string.points_scored, Achievements.getCurrentScore()), ShadowToast.getTextOfLatestToast());
        assertEquals(1, p.getInt("Play10", 0));
    }

    @Test
    public void kidsTrainingLeavesOnlyTheAiBackLineAndPauseQuitReturnsToMenu() {
        d = new GameDriver();
        SceneGame g = kids(d);
        assertTrue(g.teams[0].control instanceof ControlUserTouch2Kids);
        assertTrue(g.teams[1].control instanceof ControlAIEasy);
        int onPitch = 0;
        for (Player pl : g.teams[1].main_players) {
            assertEquals(pl._rol != 2, pl.expulsado);
            if (!pl.expulsado) onPitch++;
        }
        assertTrue(onPitch > 0);
        assertFalse(MainGame.settings.contains("AILevel"));

        d.tap(100, 100);
        d.waitUntil(() -> GameStates.mState == 3, 10000);
        // Home mid-match ends the loop; meanwhile this thread plays a tick: a foul in the user's box
        // that earns a card, so the penalty is taken from the spot. Back in, one new loop runs.
        Thread loop = g.thread;
        d.controller.pause();
        assertFalse(loop.isAlive());
        GameStates.mState = 3;
        Player fouler = g.teams[0].main_players[0];
        fouler.x = 500;
        fouler.y = 1200;
        GameStates.player_falta = fouler;
        GameStates._equipo_falta = 0;
        SceneGame.game_state = SceneGame.GAME_YELLOW;
        g.updateState();
        assertEquals(SceneGame.GAME_PENALTY, SceneGame.game_state);
        assertEquals(500f, g.ball.x, 0);
        assertEquals(1240f, g.ball.y, 0);
        d.controller.resume();
        assertTrue(g.thread.isAlive());
        d.key(KeyEvent.KEYCODE_BACK);
        assertEquals(2, GameStates.mState);
        d.tap(GameStates.width / 2, 225); // quit
        d.waitUntil(() -> d.state() == 0 && d.scene() instanceof SceneMainMenu, 20000);
    }

    @Test
    public void optionsAreStoredAndUsedAndSoundOffAndOnBringsTheMusicBack() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + pkg + "/" + R.raw.st),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        d = new GameDriver();
        MediaPlayer mp = SoundManager.mp;
        assertTrue(mp.isPlaying());

        menu(d, 5);
        Scene o = screen(d, 4);
        d.tap(330, 96); // advanced touch
        d.tap(70, 196); // low detail
        d.tap(30, 265); // sound off
        d.tap(o.button.x + 20, o.button.y + 20);
        d.waitUntil(() -> d.state() == 0, 20000);
        SharedPreferences p = MainGame.settings;
        assertEquals(1, p.getInt("ControlUser2", 0));
        assertEquals(1, p.getInt("GraphicDetail", 0));
        assertFalse(p.getBoolean("SoundEnabled", true));
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(mp).getState());

        menu(d, 5);
        o = screen(d, 4);
        d.tap(30, 265); // sound on
        d.tap(o.button.x + 20, o.button.y + 20);
        d.waitUntil(() -> d.state() == 0, 20000);
        assertTrue(mp.isPlaying());

        SceneGame g = friendly(d, 65, 0);
        assertTrue(g.teams[0].control instanceof ControlUserTouch);
        assertFalse(g.draw_minimap);
    }
}
