/*
 * Orders game objects by ascending z index, using Float.compare so equal values compare as 0.
 */
package com.solvoza.android.strikersoccer;

import java.util.Comparator;

public class GameObjectComparator implements Comparator <GameObject> {
    public int compare(GameObject o1, GameObject o2) {
        float z1 = o1.getZIndex();
        float z2 = o2.getZIndex();
        return Float.compare(z1, z2);
    }    
}
