/*
 * Plain record of one match: team ids and preferences, goals, id_comp, jornada, and
 * ganador_penaltis.
 */
package com.solvoza.android.strikersoccer;

public class GameDB {
	public int id;
	public TeamPreferences team_a;
	public TeamPreferences team_b;
	public int id_team_a, id_team_b;
	public int jugado;
	public int goles_a;
	public int goles_b;
	public int id_comp;
	public int jornada;
	public int ganador_penaltis;
}
