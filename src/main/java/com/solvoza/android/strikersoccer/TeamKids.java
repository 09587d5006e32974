/*
 * A Team variant whose positioning takes players out of play instead of placing them, with both
 * constructors forwarding to Team and the short one using random preferences.
 */
package com.solvoza.android.strikersoccer;

public class TeamKids extends Team{

    public TeamKids(String n, int id, int sound_body, int cont, Scene scn){
        this(n, id,TeamPreferences.generateRandom(), sound_body, cont, scn);
    }
     
    public TeamKids(String n, int id,TeamPreferences prefs, int sound_body, int cont, Scene scn){
        super(n, id,prefs, sound_body, cont, scn);
    }

    @Override
    public void posicionar(float x, float y, boolean mover_directo){
        /*
         * Los jugadores quedan expulsados y fuera del campo
         */
        for (int i = 0; i < 10; i++){
            // Ignores x, y and mover_directo: each of the first ten main players is flagged
            // expelled, stopped, and moved to 10000,10000 with that same point as destination.
            Player p = this.main_players[i];
            p.expulsado = true;
            p.x = 10000;
            p.y = 10000;
            p.setAction(Player.STOPPED);
            p.setDestination(10000, 10000);
        }
    }
}
