/*
 * Ring buffer holding the last 350 recorded positions, frames, actions and directions in parallel
 * arrays. addPos advances the cursor before writing, so current_pos always marks the newest entry.
 */
package com.solvoza.android.strikersoccer;

public class Repetition {

	public static final int NUM_TURNOS_REPETITION = 350;
	int current_pos = 0;
	public int[] x = new int[NUM_TURNOS_REPETITION];
	public int[] y = new int[NUM_TURNOS_REPETITION];
	public int[] z = new int[NUM_TURNOS_REPETITION];
	public int[] num = new int[NUM_TURNOS_REPETITION];
	public int[] acc = new int[NUM_TURNOS_REPETITION];
	public int[] dir = new int[NUM_TURNOS_REPETITION];
	
	public void addPos(int x1, int y1, int z1, int num1, int acc1, int dir1) {
		current_pos++;
		if (current_pos >= NUM_TURNOS_REPETITION) {
			current_pos = 0;
		}
		x[current_pos] = x1;
		y[current_pos] = y1;
		z[current_pos] = z1;
		num[current_pos] = num1;
		acc[current_pos] = acc1;
		dir[current_pos] = dir1;		
	}
	
	/**
	 * Offset 0 maps to the oldest slot and offset 349 to the newest, with one wrap. For example,
	 * current_pos 349 with pos 0 gives 350 - 350 = 0. Expects pos in 0..349.
	 */
	public int getIndex(int pos) {
		int ind = current_pos + pos + 1;
		if (ind >= NUM_TURNOS_REPETITION) {
			ind = ind - NUM_TURNOS_REPETITION;
		}
		return ind;
	}
}
