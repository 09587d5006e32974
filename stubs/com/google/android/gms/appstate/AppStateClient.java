/*
 * Stand-in for the old Play Games services' AppStateClient (cloud save), with its store kept
 * in memory for the running process (one store per application): the data saved under a key
 * for the connected player comes back from loadState. There is one copy of each key and no
 * second device, so no conflict arises; a resolve stores the resolved data and answers with it.
 * It works over the games client's connection. Answers are posted to the main thread.
 */
package com.google.android.gms.appstate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.GamesClient;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class AppStateClient {
	public static final int STATUS_OK = 0;
	public static final int STATUS_STATE_KEY_NOT_FOUND = 2002;

	/** application -> player id -> state key -> data */
	private static final Map<Context, Map<String, Map<Integer, byte[]>>> STORES =
			new WeakHashMap<Context, Map<String, Map<Integer, byte[]>>>();

	private final Map<String, Map<Integer, byte[]>> store;
	private final GamesClient games;
	private final Handler main = new Handler(Looper.getMainLooper());

	public AppStateClient(Context context, GamesClient games) {
		this.games = games;
		synchronized (STORES) {
			Context app = context.getApplicationContext();
			Map<String, Map<Integer, byte[]>> s = STORES.get(app);
			if (s == null) {
				s = new HashMap<String, Map<Integer, byte[]>>();
				STORES.put(app, s);
			}
			store = s;
		}
	}

	public void updateState(int stateKey, byte[] data) {
		String player = games.getCurrentPlayerId();
		synchronized (store) {
			Map<Integer, byte[]> states = store.get(player);
			if (states == null) {
				states = new HashMap<Integer, byte[]>();
				store.put(player, states);
			}
			states.put(stateKey, data.clone());
		}
	}

	public void loadState(final OnStateLoadedListener listener, final int stateKey) {
		String player = games.getCurrentPlayerId();
		byte[] data;
		synchronized (store) {
			Map<Integer, byte[]> states = store.get(player);
			data = states == null ? null : states.get(stateKey);
		}
		final byte[] copy = data == null ? null : data.clone();
		final int status = data == null ? STATUS_STATE_KEY_NOT_FOUND : STATUS_OK;
		main.post(() -> listener.onStateLoaded(status, stateKey, copy));
	}

	public void resolveState(final OnStateLoadedListener listener, final int stateKey,
			String resolvedVersion, byte[] resolvedData) {
		updateState(stateKey, resolvedData);
		final byte[] copy = resolvedData.clone();
		main.post(() -> listener.onStateLoaded(STATUS_OK, stateKey, copy));
	}
}
