/*
 * Drives the game through GameDriver against a team-set server that setUp starts on a free
 * loopback port and makes the JVM's HTTP proxy. The tests check that an uploaded set is listed,
 * previewed and downloaded, that sharing while signed out shows an error and the game goes on, and
 * that a banner is notified once for its id. Each test gets its own banner file and proxy
 * settings, which tearDown removes. The helpers tap fixed screen spots.
 */
package com.solvoza.android.strikersoccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.widget.EditText;

import com.google.android.gms.games.GamesClient;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.jsoup.Jsoup;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import teamserver.TeamSetServer;

/** Team sets shared through the stand-in server, and the promotion banner. */
@RunWith(RobolectricTestRunner.class)
public class TeamSetsTest {
    /**
     * Created inside each test rather than in setUp, so bannerShowsOnceForItsId can reset
     * SceneMainMenu.started_before before the game starts; tearDown checks for null.
     */
    private GameDriver d;
    private Path banner;

    @Before
    public void setUp() throws Exception {
        banner = Files.createTempFile("banner", ".json");
        // The banner the server hands out, with id 9, title T9 and text D9, which
        // bannerShowsOnceForItsId looks for in the notification.
        Files.write(banner, "{\"codigo\":\"1\",\"id_banner\":\"9\",\"titulo\":\"T9\",\"descripcion\":\"D9\"}"
                .getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the server pick a free port; the port it returns becomes the proxy port
        // below.
        int port = TeamSetServer.start(0, banner);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
    }

    @After
    public void tearDown() throws Exception {
        if (d != null) d.close();
        // Cleared so that the next test's requests are not sent to this test's port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        Files.delete(banner);
    }

    @Test
    public void uploadedSetIsListedPreviewedAndDownloaded() throws Exception {
        d = new GameDriver();
        d.waitScene(SceneMainMenu.class, 10000);
        // The start-up offer to sign in: Yes, and the sign-in screen answers with a player.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Robolectric records the started sign-in screen instead of running it, so the test waits
        // for it and answers RESULT_OK with the name Tester, who then appears as the uploader in
        // the listing.
        d.waitUntil(() -> shadowOf(d.game).peekNextStartedActivityForResult() != null, 5000);
        ShadowActivity.IntentForResult signIn = shadowOf(d.game).getNextStartedActivityForResult();
        assertEquals(GamesClient.ACTION_SIGN_IN, signIn.intent.getAction());
        shadowOf(d.game).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra(GamesClient.EXTRA_PLAYER_NAME, "Tester"));
        assertTrue(d.game.isSignedIn());

        share("Cup 82");
        d.waitScene(SceneMainMenu.class, 15000);
        // The teams as they stand after the upload; the preview must list the same names in the
        // same order.
        List<String> names = new ArrayList<String>();
        for (TeamPreferences t : MainGame.database.selectTeamPrefs()) names.add(t.name);

        openEditMenu();
        d.tap(266, 220); // download_set
        SceneListTeamSets list = d.waitScene(SceneListTeamSets.class, 15000);
        assertEquals(34, d.state());
        // The single upload of this test is the first row, with id 1.
        assertEquals(1, list.id_sets[0]);
        d.tap(470, 85); // the first row's download column
        ScenePreviewTeamSet preview = d.waitScene(ScenePreviewTeamSet.class, 15000);
        assertEquals(1, preview.id_set);
        List<String> previewed = new ArrayList<String>();
        for (TeamPreferences t : preview.teams) previewed.add(t.name);
        assertEquals(names, previewed);

        // Renaming a team locally lets the download below be seen to overwrite it: the name goes
        // from Renamed back to names.get(0).
        TeamPreferences first = MainGame.database.selectTeam(preview.teams.get(0).team_id);
        first.name = "Renamed";
        MainGame.database.updateTeamPrefs(first);
        d.tap(440, 250); // download
        d.waitScene(SceneMainMenu.class, 15000);
        assertEquals(0, d.state());
        assertEquals(names.get(0), MainGame.database.selectTeam(first.team_id).name);
        assertEquals(d.game.getString(R.string.team_set_downloaded_correctly), ShadowToast.getTextOfLatestToast());
        // Polled rather than asserted once; the expected line holds the set id, the uploader
        // Tester, the set name and a final 1.
        d.waitUntil(() -> get("list_sets.php?order=1&pag=0").equals("1,Tester,Cup 82,1\n"), 5000);
    }

    @Test
    public void uploadSignedOutShowsErrorAndGoesOn() {
        d = new GameDriver();
        d.waitScene(SceneMainMenu.class, 10000);
        d.dismissDialog(); // the sign-in offer
        share("Cup 82");
        SceneMainMenu menu = d.waitScene(SceneMainMenu.class, 15000);
        // Any shown alert with this message passes, since other dialogs, such as the dismissed
        // sign-in offer, were shown too.
        String text = d.game.getString(R.string.you_should_start_a_papaya_session);
        boolean shown = false;
        for (Dialog dlg : ShadowDialog.getShownDialogs()) {
            shown |= dlg instanceof AlertDialog && text.equals(shadowOf((AlertDialog) dlg).getMessage().toString());
        }
        assertTrue(shown);
        d.waitFrames(10);
        assertEquals(0, d.state());
        // The menu's thread still running shows the game carried on after the error.
        assertTrue(menu.thread.isAlive());
        // An empty listing shows nothing was uploaded while signed out.
        assertEquals("", get("list_sets.php?order=1&pag=0"));
    }

    @Test
    public void bannerShowsOnceForItsId() throws Exception {
        SceneMainMenu.started_before = false; // a fresh process
        d = new GameDriver();
        NotificationManager nm = (NotificationManager) d.game.getSystemService(Context.NOTIFICATION_SERVICE);
        d.waitUntil(() -> shadowOf(nm).size() == 1, 10000);
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("T9", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("D9", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Cleared so that a second notification of banner 9 would show as size 1 at the end.
        nm.cancelAll();

        openEditMenu();
        SceneMainMenu.started_before = false; // as in a new process: its first menu asks again
        d.key(KeyEvent.KEYCODE_BACK);
        d.waitScene(SceneMainMenu.class, 10000);
        d.waitUntil(() -> SceneMainMenu.started_before, 10000);
        d.waitFrames(3); // msg 18 handled: its task is queued on the serial executor
        // SERIAL_EXECUTOR runs tasks one at a time in order, so once this latch task has run, the
        // banner task queued before it has finished; only then does the missing notification prove
        // anything.
        CountDownLatch fetched = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
        d.waitUntil(() -> fetched.getCount() == 0, 10000);
        // The banner has the same id 9 as before, so no notification is posted the second time.
        assertEquals(0, shadowOf(nm).size());
    }

    /** Main menu item 4, then SceneEditMenu's share button, a name and OK. */
    private void share(String name) {
        openEditMenu();
        d.tap(266, 160); // share_current_set
        // The title is checked so that the name is typed into the share dialog and not into some
        // other dialog.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(d.game.getString(R.string.name_for_team_set), shadowOf(ask).getTitle().toString());
        ((EditText) shadowOf(ask).getView()).setText(name);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void openEditMenu() {
        SceneMainMenu menu = d.waitScene(SceneMainMenu.class, 10000);
        // Waiting until item 4 reports a touch at the tap point keeps the tap from missing the
        // item.
        d.waitUntil(() -> menu.menuitems[4].touched(150, 110 + 34 * 4), 10000);
        d.tap(150, 110 + 34 * 4);
        d.waitScene(SceneEditMenu.class, 10000);
        // 33 is the edit menu's state; the test above expects 34 for the list of sets and 0 for
        // the main menu.
        assertEquals(33, d.state());
    }

    private static String get(String path) {
        try {
            // The host comes from base_server_url; the request reaches the test server through the
            // proxy properties set in setUp.
            return Jsoup.connect("http://" + PlayerBitmap.currentActivity.getString(R.string.base_server_url) + "/" + path)
                    .execute().body();
        } catch (Exception e) {
            // Turns any failure of the request into a test failure, so callers need not handle
            // checked exceptions.
            throw new AssertionError(e);
        }
    }
}
