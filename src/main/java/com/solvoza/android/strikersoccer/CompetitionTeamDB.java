/*
 * Plain data linking a team to a competition through id_comp and id_team, with integer counters
 * and its TeamPreferences.
 */
package com.solvoza.android.strikersoccer;

public class CompetitionTeamDB
{
	public int id_comp;
	public int id_team;
	public int activo;
	public int puntos;
	public int ganados;
	public int perdidos;
	public int empatados;
	public int jugados;
	public int goles_favor;
	public int goles_contra;
	public int controlado;
	public int increment;
	public int level;
	public TeamPreferences team;
}
