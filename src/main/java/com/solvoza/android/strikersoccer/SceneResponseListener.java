/*
 * Callback through which a scene hands its integer result code back to its owner.
 */
package com.solvoza.android.strikersoccer;

public interface SceneResponseListener {
	public void getSceneResponse(int response);
}
