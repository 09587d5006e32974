/*
 * Stand-in for the old AdMob SDK's InterstitialAd: loadAd makes it ready and answers the
 * listener with onReceiveAd on the main thread; show() presents a full-screen placeholder
 * (onPresentScreen), which closes on a tap, on Back or after a few seconds (onDismissScreen).
 */
package com.google.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class InterstitialAd implements Ad {
	private static final long SHOWN_MS = 3000;

	private final Handler main = new Handler(Looper.getMainLooper());
	private final Activity activity;
	private AdListener listener;
	private volatile boolean ready;

	public InterstitialAd(Activity activity, String adUnitId) {
		this.activity = activity;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		main.post(new Runnable() {
			@Override
			public void run() {
				ready = true;
				if (listener != null)
					listener.onReceiveAd(InterstitialAd.this);
			}
		});
	}

	public boolean isReady() {
		return ready;
	}

	/** Call on the main thread. Does nothing unless an ad is ready. */
	public void show() {
		if (!ready)
			return;
		ready = false;
		final Dialog screen = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		TextView text = new TextView(activity);
		text.setText("Ad");
		text.setGravity(Gravity.CENTER);
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				screen.dismiss();
			}
		});
		screen.setContentView(text);
		screen.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (listener != null)
					listener.onDismissScreen(InterstitialAd.this);
			}
		});
		screen.show();
		if (listener != null)
			listener.onPresentScreen(this);
		main.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (screen.isShowing())
					screen.dismiss();
			}
		}, SHOWN_MS);
	}
}
