package com.solvoza.android.strikersoccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.games.GamesClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A match's points reach the toast, the running total, the leaderboard and the share text. */
@RunWith(RobolectricTestRunner.class)
public class MatchPointsTest {
    private GameDriver d;

    @After
    public void tearDown() {
        if (d != null) d.close();
    }

    @Test
    public void wonMatchAddsPointsToTotalLeaderboardAchievementsAndShare() throws Exception {
        d = new GameDriver();
        d.waitUntil(() -> d.scene() instanceof SceneMainMenu && d.scene().turno > 40, 30000); // items slid in
        ShadowActivity act = shadowOf(d.game);
        // Start-up prompt offers Play Games: Yes, then the sign-in screen answers OK.
        d.waitUntil(() -> ShadowDialog.getLatestDialog() != null, 10000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent signIn = act.getNextStartedActivityForResult().intent;
        assertEquals(GamesClient.ACTION_SIGN_IN, signIn.getAction());
        act.receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra(GamesClient.EXTRA_PLAYER_NAME, "Tester"));
        assertTrue(d.game.isSignedIn());
        Achievements.increaseScore(4); // points from an earlier match
        d.dismissDialog();

        SceneGame g = FriendlyMatchTest.kids(d);
        d.tap(100, 100); // touch to start
        d.waitUntil(() -> SceneGame.game_state == SceneGame.GAME_FREEKICK, 20000);
        // Full time is near and the user leads 3-0; the user's kick-off (a held press) ends the match.
        Team user = g.teams[0].control.is_user ? g.teams[0] : g.teams[1];
        Team ai = user == g.teams[0] ? g.teams[1] : g.teams[0];
        user.goals = 3;
        ai.goals = 0;
        g.turno = (long) g.maxturns + 1;
        d.press(GameStates.width * 3 / 4, GameStates.height / 2, 300);
        d.waitUntil(() -> {
            if (d.scene() == g && g.turno < g.maxturns) g.turno = (long) g.maxturns + 1; // lost to a racing turno++
            return d.scene() instanceof SceneMainMenu && d.scene().turno > 40;
        }, 30000);

        // 3-0 against AI level 1: (3-1+1)*-0 + 3*1, +3 for the win = 6 points.
        assertEquals(d.game.getString(R.string.points_scored, 6), ShadowToast.getTextOfLatestToast());
        assertEquals(10, Achievements.getCurrentScore());

        d.game.loadLeaderboardDataGame(true, false);
        d.waitUntil(() -> d.game.getLeaderboardsDataTopGame().contains("score"), 5000);
        JSONObject board = new JSONArray(d.game.getLeaderboardsDataTopGame()).getJSONObject(0);
        assertEquals(Achievements.LEADERBOARD_ID, board.getString("id"));
        assertEquals("10", board.getJSONObject("scores").getString("score"));

        // Share icon (top right): the chooser's text carries the total.
        d.dismissDialog();
        while (act.getNextStartedActivity() != null) { }
        d.tap(GameStates.width - 30, 16);
        d.waitUntil(() -> act.peekNextStartedActivity() != null, 5000);
        Intent chooser = act.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(" 10 points"));

        // Achievements (menu item 2) opens the Play Games screen with what was unlocked.
        d.tap(150, 110 + 34 * 2);
        d.waitUntil(() -> act.peekNextStartedActivity() != null, 15000);
        Intent shown = act.getNextStartedActivity();
        assertEquals(GamesClient.ACTION_SHOW_ACHIEVEMENTS, shown.getAction());
        assertTrue(shown.getStringArrayListExtra(GamesClient.EXTRA_UNLOCKED_ACHIEVEMENTS)
                .contains(Achievements.WIN_3_GOALS));
        assertEquals(1, shown.getBundleExtra(GamesClient.EXTRA_ACHIEVEMENT_STEPS).getInt(Achievements.PLAY_10_GAMES));
    }
}
