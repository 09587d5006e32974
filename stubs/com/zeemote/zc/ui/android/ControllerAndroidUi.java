/*
 * Stand-in for the Zeemote SDK's ControllerAndroidUi: the Android screens that link a
 * Controller to a device. Here the connection process links it at once, on the main thread.
 */
package com.zeemote.zc.ui.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zeemote.zc.Controller;

public class ControllerAndroidUi {
	private final Controller controller;

	public ControllerAndroidUi(Context context, Controller controller) {
		this.controller = controller;
	}

	public void startConnectionProcess() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				controller.connect();
			}
		});
	}
}
