/*
 * Stand-in for the old Google Analytics SDK's GoogleAnalyticsTracker: one shared tracker that
 * keeps the page views and events it is given; dispatch() writes them to the log and clears
 * them. Nothing is sent anywhere. Safe to call from any thread.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
	private static final String TAG = "Analytics";
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private final List<String> hits = new ArrayList<String>();
	private String account;

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public synchronized void start(String accountId, int dispatchPeriod, Context context) {
		account = accountId;
	}

	public synchronized void trackPageView(String page) {
		hits.add("page " + page);
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		hits.add("event " + category + "/" + action + "/" + label + "/" + value);
	}

	/** Writes the kept hits to the log and clears them; false when there were none. */
	public synchronized boolean dispatch() {
		for (String hit : hits)
			Log.i(TAG, account + " " + hit);
		boolean any = !hits.isEmpty();
		hits.clear();
		return any;
	}

	/** Ends the session: hits not yet dispatched are dropped. */
	public synchronized void stop() {
		hits.clear();
		account = null;
	}
}
