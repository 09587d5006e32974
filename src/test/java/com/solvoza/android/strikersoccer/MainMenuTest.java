/*
 * Drives the main menu through GameDriver and checks the intents it starts and the prompts it
 * shows at start-up. One test taps the top-right share icon and the three icons along the bottom
 * edge, reading each started intent from the activity's shadow. The other stores preferences
 * before the activity starts, so the sign-in offer, the what's-new notice and the rating prompt
 * come up in turn, each answered with its positive button.
 */
package com.solvoza.android.strikersoccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main menu's share and social icons, and the start-up prompts. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    private GameDriver d;
    /**
     * Null at first; prompt() waits for a dialog other than this one, so a dialog already answered
     * never counts as the new one.
     */
    private AlertDialog last;

    @After
    public void tearDown() {
        if (d != null) d.close();
    }

    private Intent started(ShadowActivity act) {
        // Peeks first so nothing is taken before it exists, then takes it, so each call uses up
        // one started intent.
        d.waitUntil(() -> act.peekNextStartedActivity() != null, 5000);
        return act.getNextStartedActivity();
    }

    /** Waits for a new prompt and checks its title. */
    private AlertDialog prompt(String title) {
        // At the start both the latest dialog and last are null, so the comparison is false and
        // isShowing is never called on null.
        d.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != last && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20000);
        last = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(last).getTitle().toString());
        return last;
    }

    @Test
    public void menuIconsShareTheGameAndOpenTheSocialPages() {
        d = new GameDriver();
        ShadowActivity act = shadowOf(d.game);
        d.waitUntil(() -> d.scene() instanceof SceneMainMenu && d.scene().turno > 40, 20000);
        int w = GameStates.width, h = GameStates.height;
        // Coordinates are logical, from GameStates.width, so the icon is hit whatever the scale.
        d.tap(w - 30, 16);
        Intent chooser = started(act);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // No match has been played, so the total in the share text is zero.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(" 0 points"));
        assertEquals(1, MainGame.settings.getInt("NumGameShares", 0));
        String[] pages = {"http://www.twitter.com/example_studio", "http://www.facebook.com/example_studio",
                "http://plus.google.com/u/0/000000000000000000000/posts"};
        for (int i = 0; i < 3; i++) {
            // The icons sit 36 logical pixels apart from the right edge: i = 0, 1, 2 tap at w -
            // 20, w - 56 and w - 92, matching pages[i].
            d.tap(w - 20 - 36 * i, h - 20);
            Intent page = started(act);
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(pages[i], page.getDataString());
        }
    }

    @Test
    public void signInOfferThenWhatsNewAfterAnUpdateThenRatingOnTheFourthStart() {
        SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences(MainGame.PREFS_NAME, 0);
        // Written before GameDriver starts the activity, since start-up reads them; stored version
        // 0 is below the 1 stored after the what's-new prompt for "1.0".
        p.edit().putInt("GameExecutions", 3).putInt("ApplicationVersion", 0).commit();
        d = new GameDriver();
        ShadowActivity act = shadowOf(d.game);
        // Signed out: the offer to sign in; Yes opens the sign-in screen, which answers OK.
        prompt(d.game.getString(R.string.google_game_services)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.waitUntil(() -> act.peekNextStartedActivityForResult() != null, 5000);
        // Hands RESULT_OK back to the activity as the sign-in screen would, which is what makes
        // isSignedIn true.
        act.receiveResult(act.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertTrue(d.game.isSignedIn());

        // Back on the menu (Options, BACK) after an update: what's new; OK stores the version.
        FriendlyMatchTest.menu(d, 5);
        FriendlyMatchTest.screen(d, 4);
        d.key(KeyEvent.KEYCODE_BACK);
        prompt(d.game.getString(R.string.whats_new, "1.0")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The prompt stores the version as 1, and the wait fails if it never does.
        d.waitUntil(() -> p.getInt("ApplicationVersion", 0) == 1, 5000);

        // Same version, fourth start, not rated: the rating prompt; "rate now" opens the store page.
        FriendlyMatchTest.menu(d, 5);
        FriendlyMatchTest.screen(d, 4);
        d.key(KeyEvent.KEYCODE_BACK);
        // Drains every intent started so far, so started() below returns the store page and not an
        // earlier one.
        while (act.getNextStartedActivity() != null) { }
        prompt(d.game.getString(R.string.do_you_like)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=com.solvoza.android.strikersoccer", started(act).getDataString());
        assertTrue(p.getBoolean("GameRated", false));
    }
}
