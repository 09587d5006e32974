/*
 * Accumulates a chain of state checks into resultado by AND, e.g. new MatchConditions(3,
 * 2).currentStateIs(3).lastStateIs(5) ends false; reset() must be called before the same object is
 * reused for another chain.
 */
package com.solvoza.android.strikersoccer;

public class MatchConditions {

	public boolean resultado = true;
	public int current_state = 0;
	public int last_state = 0;
	
	public MatchConditions(int current_state, int last_state)
	{
		resultado = true;
		this.current_state = current_state;
		this.last_state = last_state;
	}
	
	public MatchConditions reset()
	{
		resultado = true;
		return this;
	}
	
	public MatchConditions currentStateIs(int state)
	{
		resultado = resultado && (current_state == state);
		return this;
	}
	
	public MatchConditions lastStateIs(int state)
	{
		resultado = resultado && (last_state == state);
		return this;
	}
	

}
