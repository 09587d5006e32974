/*
 * Holds a competition's settings, its teams and its current round, and derives a difficulty level
 * from team count and difficulty.
 */
package com.solvoza.android.strikersoccer;

import java.util.ArrayList;

public class CompetitionDB
{
	public int id;
	public String name;
	public int type;
	public int difficulty_level;
	public int number_teams;
	public boolean active;
	public int jornada;
	public ArrayList<TeamPreferences> teams;
	
	public int getLevel()
	{
		int lev;
		
		// Type 1 uses ((n/5)+1)*d, e.g. 8 teams at difficulty 2 give 4; otherwise n*5/16*d, e.g.
		// 16 teams give 10; integer division then a clamp to 1..15.
		if (type == 1)
		{
			lev = ((number_teams/5)+1) * difficulty_level;
		}
		else
		{
			lev = (number_teams * 5 / 16) * difficulty_level;
		}
		if (lev < 1) lev = 1;
		if (lev > 15) lev = 15;
		return lev;
	}
	
}
