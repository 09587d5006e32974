package com.solvoza.android.strikersoccer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (not part of the test run): starts MainGame, lets it run until the main menu
 * is drawn and saves the GameView's frame as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // The game's servers: the stand-in on a free loopback port, reached as the HTTP proxy
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(teamserver.TeamSetServer.start()));
        GameDriver d = new GameDriver();
        d.waitScene(SceneMainMenu.class, 30000);
        d.waitFrames(80);
        File png = d.savePng(new File("target/start.png").getAbsoluteFile());
        System.err.println("Main menu frame: " + png);
        d.close();
    }
}
