/*
 * Runs the game under Robolectric through a Bluetooth friendly match, once from the joining side
 * and once from the waiting side. setUp enables the shadow adapter, names a remote device and
 * walks from main menu item 0 to the Bluetooth screen (state 50). Each test then reaches a
 * connected socket and wraps it in a Peer, which writes text into the app's input and collects the
 * lines the app writes out, so team#, tactic#, rcontrol# and pos# lines can be exchanged.
 * teamsAndTactics is the shared step from the team pick to a running match, and tearDown clears
 * the static MainGame.bluetoothService.
 */
package com.solvoza.android.strikersoccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A two-player match over Bluetooth, on the device that joins (host) and on the one that waits (guest). */
@RunWith(RobolectricTestRunner.class)
public class BluetoothMatchTest {
    private GameDriver d;
    private BluetoothDevice peer;

    /** The other device at the far end of a socket: the lines it got, and a way to send it text. */
    static class Peer {
        /**
         * Filled by the reader thread while test lambdas scan it from another thread, hence a
         * copy-on-write list.
         */
        final List<String> got = new CopyOnWriteArrayList<>();
        final BluetoothSocket s;
        final PipedOutputStream out;

        Peer(BluetoothSocket s) {
            this.s = s;
            // Bytes written here are what the app reads from the socket's input stream.
            out = shadowOf(s).getInputStreamFeeder();
            // Reads what the app writes to the socket, split into lines at newline characters.
            BufferedReader r = new BufferedReader(new InputStreamReader(shadowOf(s).getOutputStreamSink()));
            Thread t = new Thread(() -> {
                while (true) {
                    try {
                        String l = r.readLine();
                        // null means the sink reached end of stream, which ends the reader thread.
                        if (l == null) return;
                        got.add(l);
                    } catch (IOException e) {
                        // the pipe's last writer thread ended; the next write revives it
                    }
                }
            });
            // A daemon thread does not keep the JVM alive if a readLine is still blocked when the
            // tests end.
            t.setDaemon(true);
            t.start();
        }

        /**
         * Sends the text as given, with no newline added, so a caller can cut one line over
         * several sends.
         */
        void send(String text) throws IOException {
            out.write(text.getBytes());
            out.flush();
        }

        /** Whether the app has read all that was sent. */
        boolean read() {
            try {
                // Zero available bytes means the app has consumed everything fed through out so
                // far; the split pos# line relies on this to know its first half was read before
                // the rest is sent.
                return s.getInputStream().available() == 0;
            } catch (IOException e) {
                // The checked exception becomes a test failure, so read works as a plain boolean
                // check.
                throw new AssertionError(e);
            }
        }
    }

    @Before
    public void setUp() {
        // Permissions and the enabled adapter are set up before the GameDriver is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter();
        shadowOf(a).setEnabled(true);
        // This device is the one announced in ACTION_FOUND broadcasts and the one the host's
        // server socket accepts; its address is checked against the joiner's socket.
        peer = a.getRemoteDevice("00:11:22:AA:BB:CC");
        shadowOf(peer).setName("Peer");
        d = new GameDriver();
        // Main menu item 0, then screen 5, then the tap at y 225 opens screen 50, where both tests
        // start.
        FriendlyMatchTest.menu(d, 0);
        FriendlyMatchTest.screen(d, 5);
        d.tap(GameStates.width / 2, 225); // "online_friendly"
        FriendlyMatchTest.screen(d, 50);
    }

    @After
    public void tearDown() {
        if (d != null) d.close();
        MainGame.bluetoothService = null; // a fresh process has none
    }

    /** Picks the first team, then tactic t; the peer sends its team and tactic. */
    private void teamsAndTactics(Peer p, int peerTeam, int t) throws IOException {
        // The first team on the strip leads to state 52; the peer's team and tactic 4 are sent
        // once that screen is drawn, before the local tactic is chosen.
        d.tap(60, 150);
        Scene tactics = FriendlyMatchTest.screen(d, 52);
        p.send("team#" + peerTeam + "\ntactic#4\n");
        // Radio column t/6 and row t%6: t = 3 gives x 48, y 173; t = 2 gives x 48, y 138.
        d.tap(t / 6 * 100 + 48, t % 6 * 35 + 68);
        d.tap(tactics.button.x + 20, tactics.button.y + 20);
        // The match scene is state 53; the wait allows up to 30 s.
        d.waitUntil(() -> d.state() == 53 && GameStates.mState == 0, 30000);
    }

    @Test
    public void joinerConnectsToAFoundDeviceAndHostsTheMatchWithTeamOneDrivenByItsLines() throws IOException {
        d.tap(GameStates.width / 2, 165); // "join_game": discovery
        assertTrue(MainGame.mBluetoothAdapter.isDiscovering());
        d.game.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, peer));
        // The broadcast reaches the discovery list asynchronously, so the count is polled.
        d.waitUntil(() -> ((SceneBluetoothGame) d.scene()).num_devices == 1, 5000);
        // Tapping list row 0 connects to the found peer and moves to screen 51.
        d.tap(100, 55); // row 0
        FriendlyMatchTest.screen(d, 51);
        // State 3 is awaited before connectedThread.socket is read, because that socket is what
        // Peer wraps.
        d.waitUntil(() -> MainGame.bluetoothService.getState() == 3, 10000);
        Peer p = new Peer(MainGame.bluetoothService.connectedThread.socket);
        assertEquals(peer.getAddress(), p.s.getRemoteDevice().getAddress());
        // The 16th team in selectTeamPrefs order is the peer's pick in both tests.
        int peerTeam = MainGame.database.selectTeamPrefs().get(15).team_id;
        teamsAndTactics(p, peerTeam, 3);

        SceneGame g = (SceneGame) d.scene();
        assertTrue(g.multiplayer);
        // On the joining side, team1 takes the peer's team and tactic from its lines.
        assertEquals(peerTeam, g.team1.team_id);
        assertEquals(4, g.team1.tactica);
        // The joiner answers with its own team0 id and the tactic 3 chosen in teamsAndTactics.
        d.waitUntil(() -> p.got.contains("team#" + g.team0.team_id) && p.got.contains("tactic#3"), 5000);
        assertTrue(g.teams[1].control instanceof ControlRemote);
        assertEquals(g.teams[1].control, GameStates.remote_control);

        d.tap(100, 100); // touch to start; the host kicks off
        d.waitUntil(() -> SceneGame.game_state == SceneGame.GAME_FREEKICK, 20000);
        // A 300 ms hold on the right half takes the kick-off, which moves the game from free kick
        // to play.
        d.press(GameStates.width * 3 / 4, GameStates.height / 2, 300);
        d.waitUntil(() -> SceneGame.game_state == SceneGame.GAME_PLAYING, 10000);
        // dir is 1, then -1, so the third rcontrol field is sent positive, then negative.
        for (int dir = 1; dir >= -1; dir -= 2) {
            int sign = dir;
            p.send("rcontrol#0;0;" + dir + ".0;0.0;1;0.0;0.0;\n");
            d.waitUntil(() -> {
                Player c = g.teams[1].player_controlado;
                // A positive field must move the remote-controlled player's destination more than
                // 50 to the right of its x, and a negative one more than 50 to the left.
                return c != null && sign * (c._xdest - c.x) > 50;
            }, 10000);
        }
        // The joiner has sent at least one pos# line of three numbers, each followed by a
        // semicolon.
        assertTrue(p.got.stream().anyMatch(l -> l.matches("pos#[-0-9.E]+;[-0-9.E]+;[-0-9.E]+;")));

        // Each poll pushes the clock past maxturns while in play, which ends the match; the wait
        // stops once the scene is replaced, and then the main menu is awaited.
        d.waitUntil(() -> {
            if (d.scene() != g) return true;
            if (SceneGame.game_state == SceneGame.GAME_PLAYING && g.turno <= g.maxturns) g.turno = (long) g.maxturns + 1;
            return false;
        }, 30000);
        d.waitUntil(() -> d.state() == 0 && d.scene() instanceof SceneMainMenu, 20000);
    }

    @Test
    public void hostButtonWaitsForThePeerThenViewsTheMatchWithItsClockQuitsListensAgainAndComesBack() throws IOException {
        d.tap(GameStates.width / 2, 105); // "host_game": discoverable, then listening once resumed
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, shadowOf(d.game).getNextStartedActivity().getAction());
        // Pausing and resuming stands for coming back from the discoverable request; the service
        // is listening only after this.
        d.controller.pause().resume();
        BluetoothService bs = MainGame.bluetoothService;
        assertEquals(1, bs.getState());
        // Kept so the test can check that losing the link later starts a new AcceptThread instead
        // of reusing this one.
        BluetoothService.AcceptThread listening = bs.acceptThread;
        // deviceConnected hands back the app-side socket of the accepted connection, which Peer
        // wraps.
        Peer p = new Peer(shadowOf(listening.serverSocket).deviceConnected(peer));
        FriendlyMatchTest.screen(d, 51);
        assertEquals(3, bs.getState());
        int peerTeam = MainGame.database.selectTeamPrefs().get(15).team_id;
        teamsAndTactics(p, peerTeam, 2);

        // On the waiting side the match is a SceneGameViewer: the peer's team is team0 with its
        // tactic 4, and the local side, teams[1], uses local_control.
        SceneGameViewer v = (SceneGameViewer) d.scene();
        assertEquals(peerTeam, v.team0.team_id);
        assertEquals(4, v.team0.tactica);
        assertEquals(v.teams[1].control, GameStates.local_control);
        // The viewer sends its team1 id and tactic 2 back to the peer.
        d.waitUntil(() -> p.got.contains("team#" + v.team1.team_id) && p.got.contains("tactic#2"), 5000);

        d.tap(100, 100); // touch to start: the input goes out every tick
        d.waitUntil(() -> p.got.stream().anyMatch(l -> l.startsWith("rcontrol#")), 10000);
        long t = v.turno;
        d.waitUntil(() -> v.turno > t, 5000); // the clock runs
        // A line cut across two reads still moves the ball.
        p.send("pos#321.5;");
        // Waits until the first half has been consumed, so the rest really arrives in a separate
        // read.
        d.waitUntil(p::read, 5000);
        p.send("654.25;3.0;\n");
        // The joined line "pos#321.5;654.25;3.0;" sets the ball's x, y and z; all three values are
        // exact in float, so the == comparisons can hold.
        d.waitUntil(() -> GameStates.ball.x == 321.5f && GameStates.ball.y == 654.25f && GameStates.ball.z == 3f, 5000);

        d.key(KeyEvent.KEYCODE_BACK);
        // The back key sets mState to 2, the paused state this test then checks.
        assertEquals(2, GameStates.mState);
        // The first 100 ms let any tick already under way finish before turno is sampled; 300 ms
        // later it must be unchanged.
        pause(100);
        long paused = v.turno;
        pause(300);
        assertEquals(paused, v.turno); // and stands in pause
        // With the game paused, the tap at y 225 quits to the main menu.
        d.tap(GameStates.width / 2, 225); // quit
        d.waitUntil(() -> d.state() == 0 && d.scene() instanceof SceneMainMenu, 20000);

        p.out.close(); // the link is lost: a toast, and the service listens again
        d.waitUntil(() -> ShadowToast.showedToast("Device connection was lost") && bs.getState() == 1, 5000);
        assertNotSame(listening, bs.acceptThread);

        // The screen again: a found device is listed there and the old screen is not told.
        FriendlyMatchTest.menu(d, 0);
        FriendlyMatchTest.screen(d, 5);
        d.tap(GameStates.width / 2, 225);
        SceneBluetoothGame again = (SceneBluetoothGame) FriendlyMatchTest.screen(d, 50);
        d.tap(GameStates.width / 2, 165);
        d.game.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, peer));
        d.waitUntil(() -> again.num_devices == 1, 5000);

        // Joined, then the link is lost before a team is picked: the pick tells so and goes on.
        d.tap(100, 55);
        FriendlyMatchTest.screen(d, 51);
        // The service that exists after joining is captured, because the loss of the link is
        // checked on it.
        BluetoothService joined = MainGame.bluetoothService;
        d.waitUntil(() -> joined.getState() == 3, 10000);
        // Closing a fresh Peer's feeder on the joined socket ends the link from the far side.
        new Peer(joined.connectedThread.socket).out.close();
        d.waitUntil(() -> joined.getState() == 1, 5000);
        // Picking a team with no link still opens state 52 and shows the "Not connected" toast.
        d.tap(60, 150);
        FriendlyMatchTest.screen(d, 52);
        d.waitUntil(() -> ShadowToast.showedToast("Not connected"), 5000);
    }

    /**
     * Waits on wall-clock time through the driver; a timeout of ms + 1000 (1300 for 300) lets the
     * deadline pass before waitUntil gives up.
     */
    private void pause(long ms) {
        long end = System.currentTimeMillis() + ms;
        d.waitUntil(() -> System.currentTimeMillis() >= end, ms + 1000);
    }
}
