/*
 * Exercises game-services calls on MainGame and on Peer, a second UnityGamesActivity, with one
 * GameDriver running the game. Every screen an activity opens for a result is taken from its
 * shadow by started(), which checks the request code, and answered with receiveResult as that
 * screen would. The tests cover sign-in through the leaderboard menu item, submitted scores coming
 * back as leaderboard JSON, a cloud save read by the other activity, a two-player room exchanging
 * messages, and room callbacks that report failure.
 */
package com.solvoza.android.strikersoccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;

import com.google.android.gms.games.GamesClient;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Play Games through MainGame and UnityGamesActivity's public calls. */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    /** A second game activity, as Unity would subclass it: it keeps what the cloud load hands over. */
    public static class Peer extends UnityGamesActivity {
        /**
         * Stays null until the cloud load calls back, which is what cloudSaveComesBackOnLoad waits
         * on.
         */
        String loaded;

        @Override
        public void loadCallbackCloudSaveGames(String data) {
            loaded = data;
        }
    }

    private GameDriver d;
    /**
     * Null in tests that use only MainGame, so tearDown skips it then.
     */
    private ActivityController<Peer> other;

    @After
    public void tearDown() {
        if (other != null) other.pause().stop().destroy();
        if (d != null) d.close();
    }

    /** Waits for the screen the activity starts next and checks its request code. */
    private IntentForResult started(Activity a, int requestCode) {
        // Fails the test through waitUntil if no screen is started within 20 seconds.
        d.waitUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null, 20000);
        // Taking the entry removes it, so the next call waits for a later screen.
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(requestCode, r.requestCode);
        return r;
    }

    private void signIn(UnityGamesActivity a, String name) {
        // signInGames must start the sign-in screen with request code 9001; the OK result carries
        // the player's name, which getShowNameGame must then return.
        a.signInGames();
        IntentForResult r = started(a, 9001);
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("player_name", name));
        assertEquals(name, a.getShowNameGame());
    }

    /** Taps the menu's leaderboard item and returns the screen MainGame starts for it, paused around it. */
    private IntentForResult tapLeaderboard(int requestCode) {
        // After a restart this may be a new menu scene, so it is looked up again each call.
        SceneMainMenu menu = d.waitScene(SceneMainMenu.class, 10000);
        // Taps only once item 1 reports the logical point (150, 144) as inside it, so the tap
        // cannot miss it.
        d.waitUntil(() -> menu.menuitems[1].touched(150, 144), 10000);
        d.tap(150, 144);
        IntentForResult r = started(d.game, requestCode);
        // While the other screen is up the game has dropped its scene.
        assertNull(d.scene());
        // Takes the activity to the background and back without resuming, so callers hand in the
        // result before resume, as on a device.
        d.controller.pause().stop().restart();
        return r;
    }

    @Test
    public void leaderboardItemSignsInThenShowsTheLeaderboard() {
        d = new GameDriver();
        SceneMainMenu first = d.waitScene(SceneMainMenu.class, 10000);
        assertFalse(d.game.isSignedIn());
        // Not signed in yet, so the leaderboard item opens the sign-in screen (9001) rather than
        // the leaderboard.
        IntentForResult signIn = tapLeaderboard(9001);
        shadowOf(d.game).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("player_name", "Ann"));
        d.controller.resume();
        assertTrue(d.game.isSignedIn());
        assertEquals("Ann", d.game.getShowNameGame());
        // Resuming builds a new menu scene instead of reusing the first.
        assertNotSame(first, d.waitScene(SceneMainMenu.class, 10000));

        // Now signed in, the same item opens the leaderboard screen (123124) for LEADERBOARD_ID.
        IntentForResult board = tapLeaderboard(123124);
        assertEquals(Achievements.LEADERBOARD_ID, board.intent.getStringExtra("leaderboard_id"));
        // A cancelled result with no data must leave the player signed in and the menu back.
        shadowOf(d.game).receiveResult(board.intent, Activity.RESULT_CANCELED, null);
        d.controller.resume();
        d.waitScene(SceneMainMenu.class, 10000);
        assertEquals("Ann", d.game.getShowNameGame());
    }

    /** "rank name score playerid;" for each score of the one leaderboard (an object for one score). */
    private static String scores(String json) throws JSONException {
        JSONObject board = new JSONArray(json).getJSONObject(0);
        assertEquals(Achievements.LEADERBOARD_ID, board.getString("id"));
        JSONArray list = board.optJSONArray("scores");
        // A single score comes as an object, not an array; wrapping it lets one loop read both,
        // e.g. "1 Ann 1200 <id>;".
        if (list == null) list = new JSONArray().put(board.getJSONObject("scores"));
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            JSONObject s = list.getJSONObject(i);
            b.append(s.getString("rank")).append(' ').append(s.getString("name")).append(' ')
                    .append(s.getString("score")).append(' ').append(s.getString("playerid")).append(';');
        }
        return b.toString();
    }

    @Test
    public void submittedScoresComeBackInTheLeaderboardJson() throws JSONException {
        d = new GameDriver();
        MainGame g = d.game;
        // Nothing has been loaded yet, so the top view is the empty string.
        assertEquals("", g.getLeaderboardsDataTopGame());
        signIn(g, "Ann");
        String ann = g.getPlayerIDGame();
        g.sendScoreGame(Achievements.LEADERBOARD_ID, 1200);
        // Signing out and in as Bob leaves Ann's submitted 1200 on the board for his sign-in load
        // to return.
        g.signOutGames();
        signIn(g, "Bob");
        String bob = g.getPlayerIDGame();
        // the sign-in itself loads the three views: Ann's score so far
        d.waitUntil(() -> g.getLeaderboardsDataTopGame().contains("1200"), 10000);
        assertEquals("1 Ann 1200 " + ann + ";", scores(g.getLeaderboardsDataTopGame()));

        g.sendScoreGame(Achievements.LEADERBOARD_ID, 1500);
        // The three flag pairs refill the top, centred and friends views that are waited on below.
        g.loadLeaderboardDataGame(true, false);
        g.loadLeaderboardDataGame(false, false);
        g.loadLeaderboardDataGame(false, true);
        d.waitUntil(() -> g.getLeaderboardsDataTopGame().contains("1500") && g.getLeaderboardsDataCenteredGame()
                .contains("1500") && g.getLeaderboardMetaDataFriendsGame().contains("1500"), 10000);
        // Bob's 1500 outranks Ann's 1200, so he is rank 1 in both the top and centred views.
        String both = "1 Bob 1500 " + bob + ";2 Ann 1200 " + ann + ";";
        assertEquals(both, scores(g.getLeaderboardsDataTopGame()));
        assertEquals(both, scores(g.getLeaderboardsDataCenteredGame()));
        // The friends view holds Bob's score alone, without Ann's.
        assertEquals("1 Bob 1500 " + bob + ";", scores(g.getLeaderboardMetaDataFriendsGame()));
    }

    @Test
    public void cloudSaveComesBackOnLoad() {
        d = new GameDriver();
        signIn(d.game, "Ann");
        d.game.saveCloudDataGames("level=3;coins=120");
        // Peer is built after the save and never signs in itself.
        other = Robolectric.buildActivity(Peer.class).setup();
        Peer p = other.get();
        // Peer shows Ann's name without signing in, so the signed-in player is shared between the
        // activities.
        assertEquals("Ann", p.getShowNameGame());
        p.loadCloudDataGames();
        d.waitUntil(() -> p.loaded != null, 5000);
        assertEquals("level=3;coins=120", p.loaded);
    }

    @Test
    public void twoActivitiesInOneRoomExchangeAMessage() {
        d = new GameDriver();
        other = Robolectric.buildActivity(Peer.class).setup();
        Peer b = other.get();
        MainGame a = d.game;
        signIn(b, "Bob");
        signIn(a, "Ann");
        // Opens the player picker (10000); the OK result names Bob's player id as the one to
        // invite.
        a.launchInvitationRequest(1, 1);
        IntentForResult pick = started(a, 10000);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("players", new ArrayList<>(Arrays.asList(b.getPlayerIDGame()))));
        // Both sides have a master participant once the room connects.
        d.waitUntil(() -> !a.masterParticipant.isEmpty() && !b.masterParticipant.isEmpty(), 10000);
        assertEquals(UnityGamesActivity.STATE_PLAYING, a.getGameState());
        // The inviter, Ann, is the master; Bob is not.
        assertTrue(a.amiMaster());
        assertFalse(b.amiMaster());

        a.sendGameMessage("kick-off".getBytes());
        // Messages wait in realGameMessages until getGameMessage reads them.
        d.waitUntil(() -> !b.realGameMessages.isEmpty(), 5000);
        assertEquals("kick-off", new String(b.getGameMessage()));
        b.sendGameMessage("ready".getBytes());
        d.waitUntil(() -> !a.realGameMessages.isEmpty(), 5000);
        assertEquals("ready", new String(a.getGameMessage()));

        // Bob's inbox, opened as the invitation came, answers with the one he has joined: he stays.
        started(a, 10002); // the two waiting rooms
        started(b, 10002);
        IntentForResult inbox = started(b, 10001);
        Parcelable invitation = inbox.intent.getParcelableArrayListExtra("invitations").get(0);
        // Bob answers the inbox with the invitation it listed, that is, the room he has already
        // joined.
        shadowOf(b).receiveResult(inbox.intent, Activity.RESULT_OK, new Intent().putExtra("invitation", invitation));
        // Runs the queued handling of that result before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UnityGamesActivity.STATE_PLAYING, b.getGameState());

        // The next match is Bob's: Ann is no longer the master.
        b.launchInvitationRequest(1, 1);
        pick = started(b, 10000);
        shadowOf(b).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("players", new ArrayList<>(Arrays.asList(a.getPlayerIDGame()))));
        // Bob invited this time, so the roles swap and the wait fails if they don't.
        d.waitUntil(() -> b.amiMaster() && !a.amiMaster(), 10000);
    }

    @Test
    public void roomsTheServiceCouldNotMakeJoinOrConnectFailTheGame() {
        d = new GameDriver();
        MainGame a = d.game;
        signIn(a, "Ann");
        // Each callback gets the not-joined status and a null room; together they must leave
        // STATE_GAME_FAIL and start no waiting room.
        a.onRoomCreated(GamesClient.STATUS_REAL_TIME_ROOM_NOT_JOINED, null);
        a.onJoinedRoom(GamesClient.STATUS_REAL_TIME_ROOM_NOT_JOINED, null);
        a.onRoomConnected(GamesClient.STATUS_REAL_TIME_ROOM_NOT_JOINED, null);
        assertEquals(UnityGamesActivity.STATE_GAME_FAIL, a.getGameState());
        assertNull(shadowOf(a).peekNextStartedActivityForResult());
    }
}
