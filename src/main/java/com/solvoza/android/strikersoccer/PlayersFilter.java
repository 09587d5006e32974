/*
 * Narrows a list of players who are not sent off, drawn from both teams in GameStates, through
 * chained filter calls, then picks one player from what remains. The first filter after
 * construction or reset() loads the list, and later filters only remove from it, so each call
 * narrows the previous result. Getters read the current list without changing it and return null
 * when it is empty or was never loaded. distancias_dermarque is also read by PlayerConditions as
 * the per-role marking distance.
 */
package com.solvoza.android.strikersoccer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class PlayersFilter {

	/**
	 * Set by reset(), so the next filter call reloads instead of narrowing. cargarLista clears the
	 * list and this flag when the list already exists.
	 */
	boolean reset = false;

	/**
	 * Indexed by _rol, so roles must be 0–4. Higher roles get smaller distances before a player
	 * counts as free.
	 */
	public static final int[] distancias_dermarque = { 0, 200, 150, 100, 50 };

	public ArrayList<Player> lista = null;

	/**
	 * Appends rather than replaces, so filters call it once per team. The clear happens on the
	 * first call after a reset, which lets the second call append the other team.
	 */
	private void cargarLista(Player[] origen) {
		if (lista == null) {
			lista = new ArrayList<Player>();
		} else if (reset == true) {
			lista.clear();
			reset = false;
		}
		for (Player p : origen) {
			if (!p.expulsado) {
				lista.add(p);
			}
		}

	}

	/**
	 * Copies the list into a new array. It returns null rather than an empty array when nothing is
	 * left, and the getters below test for that.
	 */
	public Player[] getLista() {
		if (lista == null) {
			return null;
		} else if (lista.size() == 0) {
			return null;
		} else {
			Player[] resultado = new Player[lista.size()];
			return lista.toArray(resultado);
		}
	}

	public Player getUnoCualquiera() {
		if (lista == null) {
			return null;
		} else {
			Player[] l2 = getLista();
			if (l2 == null) {
				return null;
			} else if (l2.length == 0) {
				return null;
			} else {
				Player r = null;
				Random ra = new Random();
				// Uniform pick among the remaining players, using a fresh Random on each call.
				int ri = ra.nextInt(l2.length);
				r = l2[ri];
				return r;
			}
		}
	}

	public Player getPlayerMasCercano(Player ori) {
		if (lista == null) {
			return null;
		} else {
			Player[] l2 = getLista();
			if (l2 == null) {
				return null;
			} else if (l2.length == 0) {
				return null;
			} else {
				Player r = null;
				// Starts far above any expected distance so the first player becomes the best. On
				// ties, the earlier player in the list is kept.
				float dist = 9999999f;
				for (Player p : l2) {
					float d = p.getManhatanDistance(ori);
					if (d < dist) {
						r = p;
						dist = d;
					}
				}
				return r;
			}
		}

	}

	public Player getPlayerMasDesmarcado() {
		if (lista == null) {
			return null;
		} else {
			Player[] l2 = getLista();
			if (l2 == null) {
				return null;
			} else if (l2.length == 0) {
				return null;
			} else {
				Player r = null;
				// Starts at 0 and needs a strictly greater distancia_rival, so if every remaining
				// player has a distancia_rival of 0 or less, the result is null.
				float dist = 0;
				for (Player p : l2) {
					float d = p.distancia_rival;
					if (d > dist) {
						r = p;
						dist = d;
					}
				}
				return r;
			}
		}

	}

	public Player getPlayerMasAdelantado() {
		if (lista == null) {
			return null;
		} else {
			Player[] l2 = getLista();
			if (l2 == null) {
				return null;
			} else if (l2.length == 0) {
				return null;
			} else {
				Player r = null;
				float ymax = 0;
				for (Player p : l2) {
					float y = p.y;
					// The first player seeds the best. After that, a team 0 player wins with a
					// smaller y and a team 1 player with a larger y, compared against whichever
					// player currently leads, even one from the other team.
					if (r == null) {
						r = p;
						ymax = y;
					} else if (p._equipo == 0 && y < ymax) {
						r = p;
						ymax = y;
					} else if (p._equipo == 1 && y > ymax) {
						r = p;
						ymax = y;
					}
				}

				return r;
			}
		}

	}

	/*
	 * Reinicia el filtro para poder crear una nueva tirada de filtraje
	 */
	public PlayersFilter reset() {
		this.reset = true;
		return this;
	}

	/*
	 * Elimina de la lista el jugador especificado
	 */
	public PlayersFilter eliminame(Player ori) {
		// Loads both teams first when needed, so this call can start a chain. It then removes
		// every entry equal to ori.
		if (lista == null || reset) {
			cargarLista(GameStates.teams[0].main_players);
			cargarLista(GameStates.teams[1].main_players);
		}

		Iterator<Player> itera = lista.iterator();
		while (itera.hasNext()) {
			Player p = itera.next();
			if (p.equals(ori)) {
				itera.remove();
			}
		}
		return this;
	}

	public PlayersFilter getJugadoresEquipo(int id_equipo) {
		// On first use or after a reset, this loads only the requested team; otherwise it drops
		// the other team from the current list. Either way, only players of id_equipo remain.
		if (lista == null || reset) {
			cargarLista(GameStates.teams[id_equipo].main_players);
		} else {
			Iterator<Player> itera = lista.iterator();
			while (itera.hasNext()) {
				Player p = itera.next();
				if (p._equipo != id_equipo) {
					itera.remove();
				}
			}
		}
		return this;
	}

	public PlayersFilter getJugaresPorLinea(int linea) {
		if (lista == null || reset) {
			cargarLista(GameStates.teams[0].main_players);
			cargarLista(GameStates.teams[1].main_players);
		}

		Iterator<Player> itera = lista.iterator();
		while (itera.hasNext()) {
			Player p = itera.next();
			if (p._rol != linea) {
				itera.remove();
			}
		}

		return this;
	}

	public PlayersFilter getJugaresDesmarcados() {
		if (lista == null || reset) {
			cargarLista(GameStates.teams[0].main_players);
			cargarLista(GameStates.teams[1].main_players);
		}

		Iterator<Player> itera = lista.iterator();
		while (itera.hasNext()) {
			Player p = itera.next();
			// Removes players strictly closer to a rival than their role's distance; a player
			// exactly at the threshold is kept.
			if (p.distancia_rival < distancias_dermarque[p._rol]) {
				itera.remove();
			}
		}

		return this;
	}

	public PlayersFilter getJugaresDesmarcados(float tipo_juego) {
		if (lista == null || reset) {
			cargarLista(GameStates.teams[0].main_players);
			cargarLista(GameStates.teams[1].main_players);
		}

		Iterator<Player> itera = lista.iterator();
		while (itera.hasNext()) {
			Player p = itera.next();
			// Scales the threshold by 0.5 + (100 - tipo_juego) / 100: tipo_juego 100 gives half
			// and 0 gives one and a half times. For role 2 (150) and tipo_juego 50, the cut is
			// 150.
			if (p.distancia_rival < distancias_dermarque[p._rol] * (0.5f + ((100.0f - tipo_juego)) / (100.0f))) {
				itera.remove();
			}

		}

		return this;
	}

	public PlayersFilter getJugaresEntreLineas(float ymin, float ymax) {

		// Bounds may be given in either order.
		float ymin2 = Math.min(ymin, ymax);
		float ymax2 = Math.max(ymin, ymax);
		if (lista == null || reset) {
			cargarLista(GameStates.teams[0].main_players);
			cargarLista(GameStates.teams[1].main_players);
		}

		Iterator<Player> itera = lista.iterator();
		while (itera.hasNext()) {
			Player p = itera.next();
			if (p.y < ymin2 || p.y > ymax2) {
				itera.remove();
			}
		}

		return this;
	}

	public PlayersFilter isInFieldZone(int zone) {
		float size_zone = 172.0f;
		if (lista == null || reset) {
			cargarLista(GameStates.teams[0].main_players);
			cargarLista(GameStates.teams[1].main_players);
		}
		Iterator<Player> itera = lista.iterator();
		while (itera.hasNext()) {
			Player p = itera.next();
			// Bands are computed per player because team 0 uses mirrored numbering, so a list with
			// both teams is filtered with each player's own team numbering.
			float ymin = zone * size_zone;
			float ymax = (zone + 1) * size_zone;
			if (p._equipo == 0) {
				ymin = (7 - zone) * size_zone;
				ymax = (7 - zone + 1) * size_zone;
			}
			if (p.y < ymin || p.y > ymax) {
				itera.remove();
			}
		}

		return this;
	}

	public PlayersFilter isInFieldZoneRange(int minzone, int maxzone) {

		float size_zone = 172.0f;
		if (lista == null || reset) {
			cargarLista(GameStates.teams[0].main_players);
			cargarLista(GameStates.teams[1].main_players);
		}

		Iterator<Player> itera = lista.iterator();
		while (itera.hasNext()) {
			Player p = itera.next();
			float ymin = minzone * size_zone;
			float ymax = (maxzone + 1) * size_zone;
			if (p._equipo == 0) {
				ymin = (7 - maxzone) * size_zone;
				ymax = (7 - minzone + 1) * size_zone;
			}

			if (p.y < ymin || p.y > ymax) {
				itera.remove();
			}
		}

		return this;
	}

	public PlayersFilter isInColumn(int zone) {
		float size_zone = 124.0f;
		if (lista == null || reset) {
			cargarLista(GameStates.teams[0].main_players);
			cargarLista(GameStates.teams[1].main_players);
		}
		Iterator<Player> itera = lista.iterator();
		while (itera.hasNext()) {
			Player p = itera.next();
			float xmin = zone * size_zone;
			float xmax = (zone + 1) * size_zone;
			if (p._equipo == 0) {
				xmin = (7 - zone) * size_zone;
				xmax = (7 - zone + 1) * size_zone;
			}

			if (p.x < xmin || p.x > xmax) {
				itera.remove();
			}
		}

		return this;
	}

	public PlayersFilter isInColumnRange(int minzone, int maxzone) {

		float size_zone = 124.0f;
		if (lista == null || reset) {
			cargarLista(GameStates.teams[0].main_players);
			cargarLista(GameStates.teams[1].main_players);
		}

		Iterator<Player> itera = lista.iterator();
		while (itera.hasNext()) {
			Player p = itera.next();
			float xmin = minzone * size_zone;
			float xmax = (maxzone + 1) * size_zone;
			if (p._equipo == 0) {
				xmin = (7 - maxzone) * size_zone;
				xmax = (7 - minzone + 1) * size_zone;
			}

			if (p.x < xmin || p.x > xmax) {
				itera.remove();
			}
		}

		return this;
	}

	public PlayersFilter isNotInColumnRange(int minzone, int maxzone) {

		float size_zone = 124.0f;
		if (lista == null || reset) {
			cargarLista(GameStates.teams[0].main_players);
			cargarLista(GameStates.teams[1].main_players);
		}

		Iterator<Player> itera = lista.iterator();
		while (itera.hasNext()) {
			Player p = itera.next();
			float xmin = minzone * size_zone;
			float xmax = (maxzone + 1) * size_zone;
			if (p._equipo == 0) {
				xmin = (7 - maxzone) * size_zone;
				xmax = (7 - minzone + 1) * size_zone;
			}

			// Removes players inside the mirrored column range, ends included.
			if (p.x >= xmin && p.x <= xmax) {
				itera.remove();
			}
		}

		return this;
	}

	/**
	 * Escoge el jugador de la lista con mejor puntuación para recibir un pase
	 * de ori, según el tipo de juego y el tipo de ataque.
	 */
	public Player getPlayerMasCercanoDesmarcadoTipoJuego(Player ori, float tipo_juego, float tipo_ataque) {

		if (lista == null) {
			return null;
		} else {
			Player[] l2 = getLista();
			if (l2 == null) {
				return null;
			} else if (l2.length == 0) {
				return null;
			} else {
				Player encontrado = null;
				// Best score so far. Each candidate's score combines parts that each lie roughly
				// on a 0–100 scale.
				float dist = -9999999f;

				// Pesos según el tipo de juego (toque / contraataque)
				float ratio_toque = 1f - tipo_juego / 99;
				float ratio_contrataque = tipo_juego / 99;
				// Pesos según el tipo de ataque (centro / bandas)
				float ratio_centro = 1 - tipo_ataque / 99;
				float ratio_bandas = tipo_ataque / 99;

				for (Player p : l2) {
					if (!p.expulsado) {

						// 1a- Facilidad del pase según la distancia Manhattan
						float d_pase = (100f - 100 * (p.getManhatanDistance(ori) / (300f)));

						// 1b- Rivales cercanos en la línea del pase
						float ang_dest = Maths.angle(ori.x, ori.y, p.x, p.y);
						// Ends as the smallest angular gap between the pass direction and any
						// rival whose gap does not exceed the current minimum and who is nearer to
						// ori than 100 + d_pase. If no rival qualifies, it stays at 1000.
						float minang = 1000f;
						Player[] players = GameStates.teams[1 - ori._equipo].main_players;
						for (Player prival : players) {
							float ang = Maths.angle(ori.x, ori.y, prival.x, prival.y);
							float difa = Maths.angleGap(ang, ang_dest);
							if (difa <= minang) {
								float distx = Maths.module(ori.x, ori.y,
										prival.x, prival.y);
								if (distx < 100f + d_pase) {
									minang = difa;
								}
							}
						}

						// Gaps above PI/8 score the full 100, and smaller gaps scale linearly, so
						// PI/16 scores 50 and a rival directly in line scores 0.
						float angulo_limite = (float) Math.PI / 8;
						if (minang > angulo_limite) {
							minang = 100f;
						} else {
							minang = 100f * minang / angulo_limite;
						}

						// 2- Distancia al rival más cercano, limitada a 100
						float d_rival = p.distancia_rival;
						// Capped at 100 so that a very free player cannot outweigh the other
						// parts.
						if (d_rival >= 100) {
							d_rival = 100;
						}

						// 3- Cercanía a la línea de gol
						float d_gol;
						// Team 0 measures from y = 0 and team 1 from GameStates.MAXY. Within 500
						// units the score rises toward 100, so 100 units away gives 80; from 500
						// units on, it is 0.
						if (p._equipo == 0) {
							d_gol = p.y;
						} else {
							d_gol = GameStates.MAXY - p.y;
						}
						if (d_gol >= 500f) {
							d_gol = 0;
						} else {
							d_gol = 100f - 100f * (d_gol / 500f);
						}

						// 4- Posición horizontal del receptor respecto a ori
						float x0, x1, y0, y1;
						// Chooses a linear ramp on the receiver's x. Beyond ori, away from x =
						// 499, it rises from 50 to 100. Between 499 and ori it goes from 0 to 50,
						// and across 499 it falls from 25 to 0. For example, ori.x 700 and p.x 600
						// give 50 * 101 / 201, about 25.
						if (ori.x > 499) {
							if (p.x > ori.x) {
								x0 = ori.x;
								x1 = GameStates.MAXX;
								y0 = 50;
								y1 = 100;
							} else if (p.x >= 499) {
								x0 = 499;
								x1 = ori.x;
								y0 = 0;
								y1 = 50;
							} else {
								x0 = 0;
								x1 = 499;
								y0 = 25;
								y1 = 0;
							}
						} else {
							if (p.x < ori.x) {
								x0 = ori.x;
								x1 = 0;
								y0 = 50;
								y1 = 100;
							} else if (p.x <= 499) {
								x0 = 499;
								x1 = ori.x;
								y0 = 0;
								y1 = 50;
							} else {
								x0 = GameStates.MAXX;
								x1 = 499;
								y0 = 25;
								y1 = 0;
							}
						}

						float d_horiz;
						// Handles equal endpoints, as when ori.x is exactly 499, by taking the
						// midpoint of y0 and y1.
						if (x1 == x0) {
							d_horiz = (y1 + y0) / 2;
						} else {
							d_horiz = (y1 - y0) / (x1 - x0) * (p.x - x0) + y0;
						}

						float d = 0;
						Random r = new Random();
						int i = r.nextInt(100);
						// About one time in twenty the score stays 0, which adds randomness to the
						// choice.
						if (i < 95) {
							// A high d_horiz favours the receiver through ratio_bandas, and a low
							// one through ratio_centro.
							d = ratio_toque * (1 * d_pase + 5 * minang) / 6
									+ ratio_contrataque * (d_gol + d_rival) / 2
									+ ratio_centro * (100 - d_horiz)
									+ ratio_bandas * d_horiz;

						}
						// The first candidate is always taken so that a result exists; later
						// candidates need a strictly higher score.
						if (d > dist || encontrado == null) {
							encontrado = p;
							dist = d;
						}
					}

				}
				return encontrado;
			}
		}

	}

}
