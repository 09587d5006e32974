/*
 * Orders game objects for a replay by an ascending key. Players, referees and the ball are keyed
 * by their y_replay value, and any other object falls back to its z index, so a mixed list still
 * sorts on one scale.
 */
package com.solvoza.android.strikersoccer;

import java.util.Comparator;

public class GameObjectComparatorReplay implements Comparator <GameObject> {
    public int compare(GameObject o1, GameObject o2) {
    	float z1 = o1.getZIndex();
    	if (o1 instanceof Player) {
    		z1 = ((Player)o1).y_replay;
    	} else if (o1 instanceof Referee) {
    		z1 = ((Referee)o1).y_replay;
    	} else if (o1 instanceof BallGameObject) {
    		z1 = ((BallGameObject)o1).y_replay;
    	}

    	float z2 = o2.getZIndex();
    	if (o2 instanceof Player) {
    		z2 = ((Player)o2).y_replay;
    	} else if (o2 instanceof Referee) {
    		z2 = ((Referee)o2).y_replay;
    	} else if (o2 instanceof BallGameObject) {
    		z2 = ((BallGameObject)o2).y_replay;
    	}
        return Float.compare(z1, z2);
    }    
}
