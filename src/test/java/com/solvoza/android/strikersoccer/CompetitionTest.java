/*
 * Plays whole competitions through the game's UI under Robolectric and checks the database rows
 * behind each screen. Helpers chain MainGame states. create goes from menu item 3 through the list
 * (15), team select (12) and settings (13) to the teams screen (14). open goes from the list,
 * through the league board (16) for a league, to the results (17). tactic picks on state 20, and
 * play drives a match in state 18 to full time with a forced score, after which the results show
 * in state 19. Every step waits through at, so it starts only once its scene has drawn a tick.
 */
package com.solvoza.android.strikersoccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Create, play, view and delete leagues and cups from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class CompetitionTest {
    private GameDriver d;

    @After
    public void tearDown() {
        if (d != null) d.close();
    }

    /** Waits until a drawn scene of the given class is current in MainGame state s. */
    private <T extends Scene> T at(Class<T> type, int s) {
        // A new scene object can be current before its first tick, so turno > 0 is required as
        // well; the wait allows up to 30 s.
        d.waitUntil(() -> d.state() == s && type.isInstance(d.scene()) && d.scene().turno > 0, 30000);
        return type.cast(d.scene());
    }

    private void next(Scene s) {
        // next and back tap 20 pixels in from the top-left corner of the scene's next or back
        // button.
        d.tap(s.button_next.x + 20, s.button_next.y + 20);
    }

    private void back(Scene s) {
        d.tap(s.button.x + 20, s.button.y + 20);
    }

    /** Main menu, competitions, "new", the first team, level radio (0..2), league (1) or cup (2), n teams. */
    private SceneCompetitionTeams create(int level, int type, int n) {
        FriendlyMatchTest.menu(d, 3);
        SceneCompetitionList list = at(SceneCompetitionList.class, 15);
        // The "new" row sits below the existing competitions: y 83 with none, y 133 with one.
        d.tap(200, 83 + 50 * list.lista.size());
        at(SceneSelectTeam.class, 12);
        d.tap(60, 150);
        at(SceneCustomCompetition.class, 13);
        // Level radio y is 96 for level 0 and 146 for level 2.
        d.tap(250, 96 + 25 * level);
        d.tap(300, type == 1 ? 190 : 245);
        // Only two team counts can be reached: x 225 for n == 2, and x 280 for any other n, which
        // the tests use as 4.
        d.tap(n == 2 ? 225 : 280, 125);
        return at(SceneCompetitionTeams.class, 14);
    }

    /** Tactic t (radio column t/6, row t%6), then "next", on the competition's tactics screen. */
    private void tactic(int t) {
        Scene s = at(SceneTactics.class, 20);
        // For example, t = 1 gives x 48, y 103, and t = 7 gives x 148, y 103.
        d.tap(t / 6 * 100 + 48, t % 6 * 35 + 68);
        d.tap(s.button.x + 20, s.button.y + 20);
    }

    /** Plays the match from touch-to-start to full time (clock moved on), the user's side ending mine-theirs. */
    private void play(int mine, int theirs) {
        d.waitUntil(() -> d.state() == 18 && d.scene() instanceof SceneGame && GameStates.mState == 0, 30000);
        SceneGame g = (SceneGame) d.scene();
        d.tap(100, 100);
        // An array, so the lambda can update the time of the last press.
        long[] last = {0};
        d.waitUntil(() -> {
            if (d.scene() != g) return true;
            // Looked up on every poll, since the user's control can sit in either teams[] slot.
            Team user = g.teams[0].control.is_user ? g.teams[0] : g.teams[1];
            // Goals are rewritten on every poll, so whatever the play produces, the match ends
            // mine to theirs.
            user.goals = mine;
            (user == g.teams[0] ? g.teams[1] : g.teams[0]).goals = theirs;
            if (SceneGame.game_state == SceneGame.GAME_PLAYING) {
                // Jumps the clock to half time, then to full time, and only while in play.
                if (g.half == 1 && g.turno < g.turn_half_time) g.turno = (long) g.turn_half_time;
                if (g.half == 2 && g.turno < g.maxturns) g.turno = (long) g.maxturns;
            } else if (SceneGame.game_state == SceneGame.GAME_FREEKICK && System.currentTimeMillis() - last[0] > 500) {
                d.press(GameStates.width * 3 / 4, GameStates.height / 2, 300); // the user's kick-off
                last[0] = System.currentTimeMillis();
            }
            // The wait ends when the match scene is no longer current.
            return false;
        }, 120000);
    }

    /** On the competition list, its first competition, then "next" on the board (a league) to the results. */
    private SceneLeagueResults open(boolean league) {
        at(SceneCompetitionList.class, 15);
        // y 83 is the first competition row.
        d.tap(200, 83);
        if (league) next(at(SceneLeagueBoard.class, 16));
        return at(SceneLeagueResults.class, 17);
    }

    private List<GameDB> games(int id, int round) {
        return MainGame.database.getLeagueGames(id, round);
    }

    @Test
    public void leagueWithAChangedRivalIsListedViewedAndDeleted() {
        d = new GameDriver();
        // Level 2, a league, four teams; the three rivals must be distinct and not the user's
        // team.
        SceneCompetitionTeams teams = create(2, 1, 4);
        int mine = teams.prefs.team_id;
        assertEquals(3, teams.lista_equipos.size());
        Set<Integer> ids = new HashSet<>();
        for (TeamPreferences t : teams.lista_equipos) ids.add(t.team_id);
        assertEquals(3, ids.size());
        assertFalse(ids.contains(mine));

        // Change rival 1: its list leaves the other rivals out; pick a shown team that is not in the league.
        d.tap(225 + 55, 77);
        SceneSelectTeam pick = at(SceneSelectTeam.class, 13);
        int chosen = -1;
        for (int k = 0; k < pick.teams.size() && chosen < 0; k++) {
            // Screen x of strip slot k is 60 + 110 k minus the scroll; for example, k = 2 with no
            // scroll is 280.
            int x = 60 + 110 * k - pick.origin_scroll;
            int id = pick.teams.get(k).team_id;
            // No other rival may appear in the strip; only rival 1's own team can.
            assertFalse(id != teams.lista_equipos.get(1).team_id && ids.contains(id));
            // Taps the first fully visible team that is neither the user's nor a current rival.
            if (x > 20 && x < GameStates.width - 20 && id != mine && !ids.contains(id)) {
                chosen = id;
                d.tap(x, 150);
            }
        }
        teams = at(SceneCompetitionTeams.class, 14);
        assertEquals(chosen, teams.lista_equipos.get(1).team_id);
        ids.clear();
        for (TeamPreferences t : teams.lista_equipos) ids.add(t.team_id);
        // The user's team is added so the set can be compared with every league row.
        ids.add(mine);
        next(teams);

        SceneCompetitionList list = at(SceneCompetitionList.class, 15);
        assertEquals(1, list.lista.size());
        CompetitionDB c = list.lista.get(0);
        assertEquals(d.game.getString(R.string.league_level, 3), c.name); // 4 teams, hard: (4/5+1)*3
        assertEquals(1, c.type);
        assertEquals(4, c.number_teams);
        assertEquals(3, c.difficulty_level);
        // The league's difficulty 3 is also stored as AILevel.
        assertEquals(3, MainGame.settings.getInt("AILevel", 0));
        Set<Integer> rows = new HashSet<>();
        for (CompetitionTeamDB t : MainGame.database.getLeagueTeams(c.id)) {
            rows.add(t.id_team);
            // Only the user's row has controlado 1, and every row starts with zero points, games
            // played and goals.
            assertEquals(t.id_team == mine ? 1 : 0, t.controlado);
            assertEquals(0, t.puntos + t.jugados + t.goles_favor + t.goles_contra);
            assertTrue(t.level >= 1 && t.level <= 3);
        }
        assertEquals(ids, rows);
        // Double round robin: 6 rounds of 2 games, each ordered pair once, the user in every round.
        Set<String> pairs = new HashSet<>();
        for (int r = 1; r <= 6; r++) {
            List<GameDB> g = games(c.id, r);
            assertEquals(2, g.size());
            boolean user = false;
            for (GameDB x : g) {
                pairs.add(x.id_team_a + "-" + x.id_team_b);
                user |= x.id_team_a == mine || x.id_team_b == mine;
                assertEquals(0, x.jugado);
            }
            assertTrue(user);
        }
        assertEquals(12, pairs.size());
        assertEquals(0, games(c.id, 7).size());

        // View the table and the first round's results, then back out to the menu.
        d.tap(200, 83);
        SceneLeagueBoard board = at(SceneLeagueBoard.class, 16);
        assertEquals(4, board.lista.size());
        next(board);
        SceneLeagueResults res = at(SceneLeagueResults.class, 17);
        assertEquals(2, res.lista.size());
        assertNotNull(res.game_controlado);
        assertFalse(res.finalizada);
        back(res);
        // Two backs lead from the results, through the table, to the main menu.
        back(at(SceneLeagueBoard.class, 16));
        at(SceneMainMenu.class, 0);

        // Delete it with its X: the list is rebuilt with "new" rows only and the rows are gone.
        FriendlyMatchTest.menu(d, 3);
        SceneCompetitionList before = at(SceneCompetitionList.class, 15);
        // x 385, y 85 is the delete X of the first row.
        d.tap(385, 85);
        // Deleting rebuilds the list as a new scene object, so the test waits for the old one to
        // be replaced.
        d.waitUntil(() -> d.scene() != before, 20000);
        list = at(SceneCompetitionList.class, 15);
        assertEquals(0, list.lista.size());
        assertNull(MainGame.database.getCompetitionDB(c.id));
        assertEquals(0, MainGame.database.getLeagueTeams(c.id).size());
        for (int r = 1; r <= 6; r++) assertEquals(0, games(c.id, r).size());
    }

    @Test
    public void leagueRoundStoresScoresAndTableAndShowsTheRoundsResults() {
        d = new GameDriver();
        // Level 0, a league of four; next on the teams screen stores it and returns to the list.
        next(create(0, 1, 4));
        SceneLeagueResults res = open(true);
        // competition_id and id_controlado identify the league and the user's team for the
        // database checks.
        int id = res.competition_id, mine = res.id_controlado;
        next(res);
        tactic(1);
        // Only the user's score is forced; the other game of round 1 is not.
        play(2, 0);

        res = at(SceneLeagueResults.class, 19);
        // After the match the results are in state 19, and the competition's jornada is 1.
        assertEquals(1, MainGame.database.getCompetitionDB(id).jornada);
        assertEquals(1, res.lista.get(0).jornada);
        List<CompetitionTeamDB> table = MainGame.database.getLeagueTeams(id);
        Set<Integer> before = new HashSet<>();
        int points = 0;
        for (CompetitionTeamDB t : table) {
            assertEquals(1, t.jugados);
            before.add(t.increment); // the position before the round
            points += t.puntos;
        }
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3, 4)), before);
        int draws = 0;
        for (GameDB g : games(id, 1)) {
            assertEquals(1, g.jugado);
            if (g.goles_a == g.goles_b) draws++;
            if (g.id_team_a == mine) assertEquals("2-0", g.goles_a + "-" + g.goles_b);
            if (g.id_team_b == mine) assertEquals("0-2", g.goles_a + "-" + g.goles_b);
        }
        // A decided game adds 3 points to the table and a draw adds 2 (1 each); with one draw the
        // sum is 3 + 2 = 5 = 6 - 1.
        assertEquals(6 - draws, points);
        CompetitionTeamDB me = MainGame.database.getCompetitionTeam(id, mine);
        // A 2-0 win gives 3 points, 1 win, 2 goals for and 0 against.
        assertEquals("3 1 2 0", me.puntos + " " + me.ganados + " " + me.goles_favor + " " + me.goles_contra);
        // Round 2 stays unplayed.
        assertEquals(0, games(id, 2).get(0).jugado);

        // Any answer on the results goes back to the table, now ordered by points.
        next(res);
        List<CompetitionTeamDB> board = at(SceneLeagueBoard.class, 16).lista;
        // Points never rise going down the table.
        for (int i = 1; i < 4; i++) assertTrue(board.get(i - 1).puntos >= board.get(i).puntos);
    }

    @Test
    public void cupWinnerGoesToTheFinalAndWinningItShowsPointsAndCongratulations() throws Exception {
        d = new GameDriver();
        // A hard cup of four: round 1 holds two ties, and the final (round 2) is created only
        // after round 1 is played.
        next(create(2, 2, 4));
        CompetitionDB c = at(SceneCompetitionList.class, 15).lista.get(0);
        assertEquals(d.game.getString(R.string.cup_level, 3), c.name); // 4 teams, hard: (20/16)*3
        assertEquals(2, games(c.id, 1).size());
        assertEquals(0, games(c.id, 2).size());

        SceneLeagueResults res = open(false);
        int mine = res.id_controlado;
        next(res);
        tactic(0);
        play(1, 0);

        // Round 1 stored; the final pairs the user with the other tie's winner.
        next(at(SceneLeagueResults.class, 19));
        res = at(SceneLeagueResults.class, 17);
        List<GameDB> fin = games(c.id, 2);
        assertEquals(1, fin.size());
        assertEquals(fin.get(0).id, res.game_controlado.id);
        assertFalse(res.finalizada);
        int other = -1;
        for (GameDB g : games(c.id, 1)) {
            if (g.id_team_a != mine && g.id_team_b != mine) {
                // The other tie's winner is team a when it has more goals, or on a draw with
                // ganador_penaltis 0; otherwise it is team b.
                other = g.goles_a > g.goles_b || g.goles_a == g.goles_b && g.ganador_penaltis == 0
                        ? g.id_team_a : g.id_team_b;
            }
        }
        // Since the user is in the final, the sum of the two ids matches only if the other
        // finalist is that winner.
        assertEquals(mine + other, fin.get(0).id_team_a + fin.get(0).id_team_b);
        assertTrue(fin.get(0).id_team_a == mine || fin.get(0).id_team_b == mine);

        // The final: won, the cup's points (level 3 * 25) are toasted, then the congratulations.
        next(res);
        // Tactic 7 is column 1, row 1 (x 148, y 103).
        tactic(7);
        play(3, 1);
        next(at(SceneLeagueResults.class, 19));
        assertEquals(d.game.getString(R.string.points_scored, 75), ShadowToast.getTextOfLatestToast());
        res = at(SceneLeagueResults.class, 17);
        assertTrue(res.finalizada);
        GameDB f = games(c.id, 2).get(0);
        // Goals are stored from team a's side, so the user's 3-1 reads 1-3 when the user is team
        // b.
        assertEquals(f.id_team_a == mine ? "3-1" : "1-3", f.goles_a + "-" + f.goles_b);
        // The finished screen shows the trophy and this text, drawn the way the scene draws it.
        Bitmap text = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(text);
        res.drawTextShadow(d.game.getString(R.string.congratulations), 150, 50, cv, 30, Paint.Align.CENTER);
        res.drawTextShadow(d.game.getString(R.string.you_won_a_cup, 3), 150, 80, cv, 16, Paint.Align.CENTER);
        // sprites is read by reflection from Scene.
        Field sprites = Scene.class.getDeclaredField("sprites");
        sprites.setAccessible(true);
        boolean shown = false, trophy = false;
        // The list is copied before iterating, so the loop works on a snapshot.
        for (StaticGameObject s : new ArrayList<StaticGameObject>((List<StaticGameObject>) sprites.get(res))) {
            // sameAs requires the sprite at (164, 84) to be pixel-identical to the bitmap drawn
            // above.
            shown |= s.x == 164 && s.y == 84 && s.bmp.sameAs(text);
            // The trophy is the sprite at (32, 84) that has a bitmap.
            trophy |= s.x == 32 && s.y == 84 && s.bmp != null;
        }
        assertTrue(shown && trophy);
        // next on the finished cup returns to the main menu.
        next(res);
        at(SceneMainMenu.class, 0);
    }
}
