/*
 * Stand-in for the old AdMob SDK's AdView: a banner view, inflated from a layout. Its
 * loadAd answers the listener with onReceiveAd on the main thread; no ad is fetched.
 */
package com.google.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
	private final Handler main = new Handler(Looper.getMainLooper());
	private AdListener listener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onReceiveAd(AdView.this);
			}
		});
	}
}
