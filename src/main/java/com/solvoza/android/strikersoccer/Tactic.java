package com.solvoza.android.strikersoccer;

/**
 * Formation: where the 10 outfield players stand for each of the 7x5 ball cells, in tactic units
 * (x 0..14 across, y 0..15 from the team's own goal line). Cell [3][2] is the kick-off cell.
 */
public class Tactic {
    private static final String[] NOMBRES = { "4-4-2", "4-3-3", "3-5-2", "4-5-1", "5-3-2", "3-4-3",
            "4-2-4", "5-4-1", "4-2-3-1", "4-1-4-1", "4-3-2-1", "4-4-1-1" };

    // Líneas de defensa a ataque: {jugadores, y}
    private static final int[][][] LINEAS = {
            { { 4, 3 }, { 4, 8 }, { 2, 12 } },
            { { 4, 3 }, { 3, 8 }, { 3, 12 } },
            { { 3, 3 }, { 5, 8 }, { 2, 12 } },
            { { 4, 3 }, { 5, 8 }, { 1, 12 } },
            { { 5, 3 }, { 3, 8 }, { 2, 12 } },
            { { 3, 3 }, { 4, 8 }, { 3, 12 } },
            { { 4, 3 }, { 2, 8 }, { 4, 12 } },
            { { 5, 3 }, { 4, 8 }, { 1, 12 } },
            { { 4, 3 }, { 2, 7 }, { 3, 10 }, { 1, 13 } },
            { { 4, 3 }, { 1, 6 }, { 4, 9 }, { 1, 12 } },
            { { 4, 3 }, { 3, 7 }, { 2, 10 }, { 1, 13 } },
            { { 4, 3 }, { 4, 7 }, { 1, 10 }, { 1, 13 } } };

    public String name;
    public int[][][][] posiciones = new int[7][5][10][2];

    public Tactic(int id) {
        name = NOMBRES[id];
        int i = 0;
        for (int[] linea : LINEAS[id]) {
            for (int k = 0; k < linea[0]; k++, i++) {
                // Repartidos a lo ancho entre x=1 y x=13
                int x = Math.round(1 + 12f * (k + 1) / (linea[0] + 1));
                for (int r = 0; r < 7; r++) {
                    for (int c = 0; c < 5; c++) {
                        // El bloque se desplaza hacia la columna y la fila del balón
                        posiciones[r][c][i][0] = Math.max(1, Math.min(13, x + c - 2));
                        posiciones[r][c][i][1] = Math.max(1, Math.min(14, linea[1] + r - 3));
                    }
                }
            }
        }
    }

    public static Tactic[] getTacticsList() {
        Tactic[] lista = new Tactic[NOMBRES.length];
        for (int i = 0; i < lista.length; i++) lista[i] = new Tactic(i);
        return lista;
    }

    public int[][] getPosicionesDefault() {
        return posiciones[3][2];
    }
}
