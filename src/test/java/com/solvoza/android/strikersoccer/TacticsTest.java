package com.solvoza.android.strikersoccer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Formations (Tactic), the tactics screen, and the tactic of a competition away match. */
@RunWith(RobolectricTestRunner.class)
public class TacticsTest {
    private GameDriver d;

    @After
    public void tearDown() {
        if (d != null) d.close();
    }

    /** Defenders, midfielders and strikers that a name such as "4-2-3-1" gives. */
    private static int[] roles(String name) {
        String[] n = name.split("-");
        int mid = 0;
        for (int i = 1; i < n.length - 1; i++) mid += Integer.parseInt(n[i]);
        return new int[] {Integer.parseInt(n[0]), mid, Integer.parseInt(n[n.length - 1])};
    }

    private void next(Scene s) {
        d.tap(s.button_next.x + 20, s.button_next.y + 20);
    }

    @Test
    public void competitionAwayMatchGivesTheUserTheChosenFormation() {
        d = new GameDriver();
        // A league of 4 where the user's team (the first, Algeria, tactic 4) plays round 1 away
        // at Australia (tactic 1).
        List<TeamPreferences> teams = MainGame.database.selectTeamPrefs();
        CompetitionDB league = new CompetitionDB();
        league.type = 1;
        league.number_teams = 4;
        league.difficulty_level = 1;
        league.name = "League";
        MainGame.database.insertCompetition(league, teams.subList(1, 4), teams.get(0), 1);
        int id = MainGame.database.selectCompetitions().get(0).id;
        boolean away = false;
        for (GameDB g : MainGame.database.getLeagueGames(id, 1)) away |= g.team_b.team_id == teams.get(0).team_id;
        assertTrue(away);
        assertEquals(4, teams.get(0).tactica);

        d.waitUntil(() -> d.scene() instanceof SceneMainMenu && d.scene().turno > 40, 20000);
        d.tap(150, 110 + 34 * 3);
        d.waitUntil(() -> d.state() == 15 && d.scene().turno > 0, 20000);
        d.tap(150, 75);
        d.waitUntil(() -> d.state() == 16 && d.scene().turno > 0, 20000);
        next(d.scene());
        d.waitUntil(() -> d.state() == 17 && d.scene().turno > 0, 20000);
        next(d.scene());
        SceneTactics screen = d.waitScene(SceneTactics.class, 20000);

        // The screen lists the twelve formations; the one tapped is stored and goes to the user.
        assertEquals(12, screen.radtac.length);
        Set<String> names = new HashSet<>();
        for (int i = 0; i < 12; i++) names.add(screen.radtac[i].label);
        assertEquals(12, names.size());
        int chosen = 10;
        d.tap(chosen / 6 * 100 + 48, chosen % 6 * 35 + 68);
        assertTrue(screen.radtac[chosen].status);
        d.tap(screen.button.x + 20, screen.button.y + 20);
        d.waitUntil(() -> d.scene() instanceof SceneGame && GameStates.mState == 0, 30000);
        SceneGame g = (SceneGame) d.scene();
        assertEquals(chosen, MainGame.settings.getInt("CurrentTactic", -1));
        assertEquals(teams.get(0).name, g.teams[1].name);
        assertTrue(g.teams[1].control.is_user);
        assertEquals(chosen, g.teams[1].id_tactica);
        assertEquals(1, g.teams[0].id_tactica);

        // At kick-off (the home side's) the user's players stand in the chosen formation, in their
        // half, with the roles its name gives.
        d.tap(100, 100);
        d.waitUntil(() -> SceneGame.game_state == SceneGame.GAME_FREEKICK, 20000);
        Tactic t = new Tactic(chosen);
        int[][] spots = t.getPosicionesDefault();
        int[] count = new int[5];
        for (int i = 0; i < 10; i++) {
            Player p = g.teams[1].main_players[i];
            assertEquals(1000 - 71 * spots[i][0], p.x, 5);
            assertEquals(Math.min(46 * spots[i][1], 539), p.y, 5);
            count[p._rol]++;
        }
        assertArrayEquals(roles(t.name), new int[] {count[2], count[3], count[4]});
    }

    /** Every formation stays inside the pitch, and its kick-off cell has the roles its name says. */
    @Test
    public void twelveFormationsInsideThePitchTrueToTheirNames() {
        Tactic[] list = Tactic.getTacticsList();
        assertEquals(12, list.length);
        for (int id = 0; id < 12; id++) {
            Tactic t = list[id];
            assertEquals(new Tactic(id).name, t.name);
            assertTrue(t.name, t.name.length() <= 7);
            for (int[][][] row : t.posiciones) {
                for (int[][] cell : row) {
                    for (int[] xy : cell) {
                        assertTrue(xy[0] >= 1 && xy[0] <= 13 && xy[1] >= 1 && xy[1] <= 14);
                    }
                }
            }
            int[] count = new int[3];
            for (int[] xy : t.getPosicionesDefault()) count[xy[1] >= 11 ? 2 : xy[1] >= 6 ? 1 : 0]++;
            assertArrayEquals(t.name, roles(t.name), count);
        }
    }
}
