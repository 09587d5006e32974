/*
 * Holds a team's setup: a name, a camiseta number, two RGB colour triples, tactica, raza and an
 * eleven-row players table of two values per player. The static factories build either a random
 * team or one of two fixed presets, each starting from the default constructor. recalculaRaza
 * later rewrites the players table from raza through PlayerBitmap.
 */
package com.solvoza.android.strikersoccer;

import java.util.Random;

public class TeamPreferences {
    public String name;
    public int camiseta;
    public int r1;
    public int g1;
    public int b1;
    public int r2;
    public int g2;
    public int b2;
    public int tactica;
    public int[][] players;
    public int team_id;
    public int raza;

    public TeamPreferences(){
        // Eleven rows, one per player, each with two small codes; generateRandom and recalculaRaza
        // overwrite these in place, so the array must keep eleven rows of at least two entries.
        players = new int[][]{
            {1,2},
            {2,1},{3,1},{4,4},{5,1},
            {1,1},{2,2},{4,3},{1,1},{5,2},
            {1,1}
        };
        name = "";
        team_id = 0;
        raza = 50;
    }

    public static TeamPreferences generateRandom(){
        Random r = new Random();
        TeamPreferences prefs = new TeamPreferences();
        prefs.name = "Random Team";
        prefs.camiseta = r.nextInt(6) + 1;//1 - 6

        // Each colour channel is drawn from 0 to 255 inclusive.
        prefs.r1 = r.nextInt(256);
        prefs.g1 = r.nextInt(256);
        prefs.b1 = r.nextInt(256);
        prefs.r2 = r.nextInt(256);
        prefs.g2 = r.nextInt(256);
        prefs.b2 = r.nextInt(256);

        prefs.tactica = 0;
        /*
         * Generamos piel y pelo randomizado
         */
        for(int i = 0; i < 11; i++){
            // The first value falls in 1 to 5 and the second in 1 to 4.
            prefs.players[i][0] = r.nextInt(5) + 1;
            prefs.players[i][1] = r.nextInt(4) + 1;
        }
        return prefs;
    }

    public static TeamPreferences generatePrefsDemo1(){
        TeamPreferences prefs = new TeamPreferences();
        prefs.name = "FC Barcelona";
        prefs.camiseta = 3;

        prefs.r1 = 192;
        prefs.g1 = 0;
        prefs.b1 = 0;
        prefs.r2 = 0;
        prefs.g2 = 0;
        prefs.b2 = 144;

        prefs.tactica = 4;
        // Uses the same values as the constructor default, in a newly allocated array.
        prefs.players = new int[][]{
            {1,2},
            {2,1},{3,1},{4,4},{5,1},
            {1,1},{2,2},{4,3},{1,1},{5,2},
            {1,1}
        };
        return prefs;
    }
    
    public static TeamPreferences generatePrefsDemo2(){
        TeamPreferences prefs = new TeamPreferences();
        prefs.name = "Real Madrid";
        prefs.camiseta = 5;
        
        prefs.r1 = 0xFF;
        prefs.g1 = 0xFF;
        prefs.b1 = 0xFF;
        prefs.r2 = 0xFF;
        prefs.g2 = 0xFF;
        prefs.b2 = 0xFF;
        
        prefs.tactica = 4;
        prefs.players = new int[][]{
            {1,2},
            {2,1},{3,1},{4,4},{5,1},
            {1,1},{2,2},{4,3},{1,1},{5,2},
            {1,1}
        };
        return prefs;
    }

    public void recalculaRaza(){
        for (int i = 0; i < 11; i++){
            // Takes the first two entries of each result, so a change to raza only reaches the
            // players table after this call.
            int[] salida = PlayerBitmap.getPielPeloRandom(raza);
            this.players[i][0] = salida[0];
            this.players[i][1] = salida[1];
        }
    }
}
