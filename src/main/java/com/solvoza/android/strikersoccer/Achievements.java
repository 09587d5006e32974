/*
 * Keeps the player's running point total and per-achievement step counters in settings, then
 * passes each unlock, increment or score to the running activity. Every public call that changes a
 * value saves it with commit first and only then queues the report through post. If the report is
 * dropped because there is no handler or the activity is of another kind, the saved value stays as
 * it is. The other calls, such as sendAchievement, only report.
 */
package com.solvoza.android.strikersoccer;

import android.content.SharedPreferences;

/**
 * Points and achievements: keeps the running total and the step counters in settings and hands
 * them to the Play Games calls of the running activity, on the UI thread.
 */
public class Achievements {
    /**
     * Must be assigned before sendIncrementalAchievement, increaseScore or getCurrentScore are
     * called. It holds "TotalScore" and the step counters under the keys that callers pass in.
     */
    public static SharedPreferences settings;

    /**
     * These strings are passed as the id to the activity calls. increaseScore always reports its
     * total under LEADERBOARD_ID.
     */
    public static final String LEADERBOARD_ID = "leaderboard_points";
    public static final String WIN_PENALTIES = "achievement_win_penalties";
    public static final String WIN_LEAGUE_EASY = "achievement_win_league_easy";
    public static final String WIN_LEAGUE_MEDIUM = "achievement_win_league_medium";
    public static final String WIN_LEAGUE_HARD = "achievement_win_league_hard";
    public static final String WIN_LEAGUE_LEVEL_15 = "achievement_win_league_level_15";
    public static final String LEAGUE_LAST = "achievement_league_last";
    public static final String WIN_CUP_EASY = "achievement_win_cup_easy";
    public static final String WIN_CUP_MEDIUM = "achievement_win_cup_medium";
    public static final String WIN_CUP_HARD = "achievement_win_cup_hard";
    public static final String WIN_CUP_LEVEL_15 = "achievement_win_cup_level_15";
    public static final String CREATE_EQUIPMENT = "achievement_create_equipment";
    public static final String PROUD_PLAYER = "achievement_proud_player";
    public static final String PLAY_YOURSELF = "achievement_play_yourself";
    public static final String EXPULSED_3_PLAYERS = "achievement_expulsed_3_players";
    public static final String LOSE_3_GOALS = "achievement_lose_3_goals";
    public static final String WIN_3_GOALS = "achievement_win_3_goals";
    public static final String WIN_6_GOALS = "achievement_win_6_goals";
    public static final String WIN_9_GOALS = "achievement_win_9_goals";
    public static final String PLAY_10_GAMES = "achievement_play_10_games";
    public static final String PLAY_50_GAMES = "achievement_play_50_games";
    public static final String PLAY_100_GAMES = "achievement_play_100_games";
    public static final String PLAY_500_GAMES = "achievement_play_500_games";
    public static final String RIVAL_OWN_GOAL = "achievement_rival_own_goal";
    public static final String SPIN_GOAL = "achievement_spin_goal";
    public static final String MIDFIELD_GOAL = "achievement_midfield_goal";
    public static final String FIRST_ROUND_ELIM = "achievement_first_round_elim";
    public static final String SHOOT_THE_REFEREE = "achievement_shoot_the_referee";
    public static final String PLAY_KIDS_MODE = "achievement_play_kids_mode";

    //Pasa la llamada a la actividad en el hilo de la interfaz
    private static void post(final String id, final int value, final int type) {
        // With no handler the report is dropped.
        if (MainGame.sHandler == null) return;
        MainGame.sHandler.post(new Runnable() {
            public void run() {
                // The activity is checked when the runnable runs, not when it is posted. Any
                // activity that is not a UnityGamesActivity gets nothing.
                if (!(PlayerBitmap.currentActivity instanceof UnityGamesActivity)) return;
                UnityGamesActivity a = (UnityGamesActivity) PlayerBitmap.currentActivity;
                // type chooses the call: 0 unlocks, 1 increments by value, and any other value
                // sends value as a score.
                if (type == 0) a.sendAchievementGame(id);
                else if (type == 1) a.sendIncrementalAchievementGame(id, value);
                else a.sendScoreGame(id, value);
            }
        });
    }

    public static void sendAchievement(String id) {
        post(id, 0, 0);
    }

    public static void sendIncrementalAchievement(String id, int steps, String pref_key) {
        // The stored counter gets the sum while the activity gets only the steps. For example, 7
        // stored plus 3 steps saves 10 but reports 3.
        settings.edit().putInt(pref_key, settings.getInt(pref_key, 0) + steps).commit();
        post(id, steps, 1);
    }

    public static void increaseScore(int points) {
        // The leaderboard gets the new total, not the points added: 120 stored plus 50 saves and
        // posts 170.
        int total = getCurrentScore() + points;
        settings.edit().putInt("TotalScore", total).commit();
        post(LEADERBOARD_ID, total, 2);
    }

    public static int getCurrentScore() {
        // Returns 0 when nothing has been saved yet.
        return settings.getInt("TotalScore", 0);
    }
}
