/*
 * Evaluates a chain of yes/no tests on one player: each test ANDs its outcome into resultado and
 * returns this, so calls can be strung together and resultado read at the end. Once any test
 * fails, resultado stays false until reset() sets it back to true, so one instance can be reused
 * for each decision. Tests read the player's own fields, the rival team through GameStates.teams[1
 * - p._equipo] (so _equipo must be 0 or 1), and the per-role thresholds in
 * PlayersFilter.distancias_dermarque. Tests later in a chain still run after a failure, so
 * random() still draws a number.
 */
package com.solvoza.android.strikersoccer;

import java.util.Random;

public class PlayerConditions {

	public Player p;
	/**
	 * Running AND of all tests since construction or the last reset(). It starts true, so an empty
	 * chain passes.
	 */
	public boolean resultado = true;
	Random r;

	public PlayerConditions(Player p) {
		this.resultado = true;
		this.p = p;
		this.r = new Random();
	}

	public PlayerConditions reset() {
		resultado = true;
		return this;
	}

	public PlayerConditions hasBall() {
		this.resultado = resultado && p.has_ball;
		return this;
	}

	public PlayerConditions rivalHasBall() {
		// Looks only at the rival team's controlled player, not at every rival.
		Player rival = GameStates.teams[1 - p._equipo].player_controlado;
		this.resultado = resultado && rival.has_ball;
		return this;
	}

	public PlayerConditions notHasBall() {
		this.resultado = resultado && !p.has_ball;
		return this;
	}

	public PlayerConditions isRol(int rol) {
		this.resultado = resultado && (p._rol == rol);
		return this;
	}

	public PlayerConditions notIsRol(int rol) {
		this.resultado = resultado && (p._rol != rol);
		return this;
	}

	public PlayerConditions isRolRange(int minrol, int maxrol) {
		this.resultado = resultado && (p._rol >= minrol && p._rol <= maxrol);
		return this;
	}

	public PlayerConditions isRivalMarcado() {
		// Leaves resultado untouched when the rival team slot is null. Otherwise it passes only if
		// the rival's controlled player has the ball and is within the threshold for that rival's
		// own role; for example, role 1 allows up to 200.
		if (GameStates.teams[1 - p._equipo] != null) {
			Player rival = GameStates.teams[1 - p._equipo].player_controlado;
			float dist = rival.getManhatanDistance(p);
			this.resultado = resultado && (rival.has_ball && dist <= PlayersFilter.distancias_dermarque[rival._rol]);
		}
		return this;
	}

	public PlayerConditions isBehindRival() {
		Player rival = GameStates.teams[1 - p._equipo].player_controlado;
		// For team 0 this passes when p.y is below the rival's y, and for team 1 when it is above.
		this.resultado = resultado && (p._equipo == 0 && p.y < rival.y || p._equipo == 1 && p.y > rival.y);
		return this;
	}

	public PlayerConditions isNotDesmarcado() {
		// _rol must be 0–4 to index the table. Role 0 has threshold 0, so it passes only at a
		// distancia_rival of 0 or less.
		this.resultado = resultado && (p.distancia_rival <= PlayersFilter.distancias_dermarque[p._rol]);
		return this;
	}

	public PlayerConditions isNotDesmarcadoFar() {
		// Uses half the role threshold, so role 2 passes at a distancia_rival up to 75.
		this.resultado = resultado && (p.distancia_rival <= PlayersFilter.distancias_dermarque[p._rol] / 2);
		return this;
	}

	public PlayerConditions isDesmarcado() {
		this.resultado = resultado && (p.distancia_rival > PlayersFilter.distancias_dermarque[p._rol]);
		return this;
	}

	public PlayerConditions isBehindHisZone() {
		// Uses the player's own ymin/ymax band: team 0 counts as past it above ymax, and team 1
		// below ymin.
		this.resultado = resultado && (p._equipo == 0 && p.y > p.ymax || p._equipo == 1 && p.y < p.ymin);
		return this;
	}

	public PlayerConditions random(int prob) {
		// prob is out of 1000, so prob 250 passes about one time in four. A prob of 0 never
		// passes, and 1000 or more always passes.
		int res = r.nextInt(1000);
		this.resultado = resultado && (res < prob);
		return this;
	}

	public PlayerConditions isBehindBallDefense() {
		this.resultado = resultado
				&& (p._equipo == 0 && p.y > GameStates.ball.y || p._equipo == 1 && p.y < GameStates.ball.y);
		return this;
	}

	public PlayerConditions isAfterHisZone() {
		this.resultado = resultado && (p._equipo == 0 && p.y < p.ymin || p._equipo == 1 && p.y > p.ymax);
		return this;
	}

	public PlayerConditions isInHisZone() {
		this.resultado = resultado && (p.y >= p.ymin && p.y <= p.ymax);
		return this;
	}

	public PlayerConditions isInFieldZone(int zone) {
		// Eight bands of 172 units along y. Team 1 numbers them from y = 0 and team 0 mirrors them
		// with 7 - zone, so zone 0 is 0–172 for team 1 and 1204–1376 for team 0. Both ends are
		// inclusive, so a player exactly on a boundary lies in two zones.
		float size_zone = 172.0f;
		float ymin = zone * size_zone;
		float ymax = (zone + 1) * size_zone;
		if (p._equipo == 0) {
			ymin = (7 - zone) * size_zone;
			ymax = (7 - zone + 1) * size_zone;
		}
		this.resultado = resultado && (p.y >= ymin && p.y <= ymax);
		return this;
	}

	public PlayerConditions isInFieldZoneRange(int minzone, int maxzone) {
		float size_zone = 172.0f;
		float ymin = minzone * size_zone;
		float ymax = (maxzone + 1) * size_zone;
		if (p._equipo == 0) {
			// Mirroring swaps the ends: for team 0, zones 0–1 become 6*172 = 1032 up to 8*172 =
			// 1376.
			ymin = (7 - maxzone) * size_zone;
			ymax = (7 - minzone + 1) * size_zone;
		}

		this.resultado = resultado && (p.y >= ymin && p.y <= ymax);
		return this;
	}

	public PlayerConditions isInColumn(int zone) {
		// Same scheme across x with 124-unit columns: column 0 is x 0–124 for team 1 and 868–992
		// for team 0.
		float size_zone = 124.0f;
		float xmin = zone * size_zone;
		float xmax = (zone + 1) * size_zone;
		if (p._equipo == 0) {
			xmin = (7 - zone) * size_zone;
			xmax = (7 - zone + 1) * size_zone;
		}
		this.resultado = resultado && (p.x >= xmin && p.x <= xmax);
		return this;
	}

	public PlayerConditions isInColumnRange(int minzone, int maxzone) {
		float size_zone = 124.0f;
		float xmin = minzone * size_zone;
		float xmax = (maxzone + 1) * size_zone;
		if (p._equipo == 0) {
			xmin = (7 - maxzone) * size_zone;
			xmax = (7 - minzone + 1) * size_zone;
		}

		this.resultado = resultado && (p.x >= xmin && p.x <= xmax);
		return this;
	}

	public PlayerConditions isNotInColumnRange(int minzone, int maxzone) {
		float size_zone = 124.0f;
		float xmin = minzone * size_zone;
		float xmax = (maxzone + 1) * size_zone;
		if (p._equipo == 0) {
			xmin = (7 - maxzone) * size_zone;
			xmax = (7 - minzone + 1) * size_zone;
		}
		// Exact complement of isInColumnRange, so a player on a boundary counts as inside the
		// range, not outside it.
		this.resultado = resultado && (p.x < xmin || p.x > xmax);
		return this;
	}

	public PlayerConditions masDeRivalesPorDelante(int num) {
		int cont = 0;
		// Counts rivals not sent off whose y is ahead of p (smaller for team 0, larger for team
		// 1). It passes when the count is strictly above num.
		Player[] rivales = GameStates.teams[1 - p._equipo].main_players;
		for (Player riv : rivales) {
			if (!riv.expulsado) {
				if (p._equipo == 0) {
					if (riv.y < p.y) {
						cont++;
					}
				} else {
					if (riv.y > p.y) {
						cont++;
					}
				}
			}
		}
		this.resultado = resultado && (cont > num);
		return this;
	}

	public PlayerConditions masDeRivalesJustoPorDelante(int num) {
		int cont = 0;
		Player[] rivales = GameStates.teams[1 - p._equipo].main_players;
		// Only rivals within 50 units in x and under 200 in y count, which forms a box in front of
		// the player.
		float minx = p.x - 50;
		float maxx = p.x + 50;
		for (Player riv : rivales) {
			if (!riv.expulsado) {
				if (riv.x >= minx && riv.x <= maxx) {
					if (Math.abs(p.y - riv.y) < 200) {
						if (p._equipo == 0) {
							if (riv.y < p.y) {
								cont++;
							}
						} else {
							if (riv.y > p.y) {
								cont++;
							}
						}
					}
				}
			}
		}
		this.resultado = resultado && (cont > num);
		return this;
	}

	public PlayerConditions menosDeCompisPorDelante(int num) {
		int cont = 0;
		// p itself is in its own team's list but is never ahead of itself. It passes when strictly
		// fewer than num teammates are ahead.
		Player[] compis = GameStates.teams[p._equipo].main_players;
		for (Player cm : compis) {
			if (!cm.expulsado) {
				if (p._equipo == 0) {
					if (cm.y < p.y) {
						cont++;
					}
				} else {
					if (cm.y > p.y) {
						cont++;
					}
				}
			}
		}
		this.resultado = resultado && (cont < num);
		return this;
	}
}
