/*
 * Stand-in for the old Play Games services' OnStateLoadedListener: answers of the cloud-save
 * client (AppStateClient).
 */
package com.google.android.gms.appstate;

public interface OnStateLoadedListener {
	void onStateLoaded(int statusCode, int stateKey, byte[] localData);

	void onStateConflict(int stateKey, String resolvedVersion, byte[] localData, byte[] serverData);
}
