package com.solvoza.android.strikersoccer;

import java.util.Comparator;

/**
 * Replay ordering uses the y_replay value for players, referees and the ball.
 */
public class GameObjectComparatorReplay implements Comparator <GameObject> {
    public int compare(GameObject o1, GameObject o2) {
    	// Other objects keep their ordinary z-index, so both kinds of value end up on the same
    	// scale.
    	float z1 = o1.getZIndex();
    	if (o1 instanceof Player) {
    		Player p = (Player)o1;
    		z1 = p.y_replay;
    	} else if (o1 instanceof Referee) {
    		Referee r = (Referee)o1;
    		z1 = r.y_replay;
    	} else if (o1 instanceof BallGameObject) {
    		BallGameObject b = (BallGameObject)o1;
    		z1 = b.y_replay;
    	}

    	float z2 = o2.getZIndex();
    	if (o2 instanceof Player) {
    		Player p = (Player)o2;
    		z2 = p.y_replay;
    	} else if (o2 instanceof Referee) {
    		Referee r = (Referee)o2;
    		z2 = r.y_replay;
    	} else if (o2 instanceof BallGameObject) {
    		BallGameObject b = (BallGameObject)o2;
    		z2 = b.y_replay;
    	}
        return Float.compare(z1, z2);
    }    
}
