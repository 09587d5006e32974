package com.solvoza.android.strikersoccer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.games.GamesClient;

/**
 * Base of the game's activity: owns the games and cloud-save clients and runs the Play Games
 * sign-in. beginUserInitiatedSignIn starts the sign-in screen for result; its answer, through
 * onActivityResult, connects the player and calls onSignInSucceeded (or onSignInFailed), always
 * on the UI thread. onStart connects the player signed in earlier in the process, onStop
 * disconnects, so a signed-in player stays signed in across stop and start.
 */
public abstract class BaseGameActivity extends Activity {
	private static final int RC_SIGN_IN = 9001;

	private GamesClient mGamesClient;
	private AppStateClient mAppStateClient;
	private String mInvitationId;

	protected BaseGameActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGamesClient = new GamesClient(this);
		mAppStateClient = new AppStateClient(this, mGamesClient);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mGamesClient.connect();
		if (mGamesClient.isConnected()) {
			signedIn();
		} else {
			onSignInFailed();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		mGamesClient.disconnect();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RC_SIGN_IN) {
			if (resultCode == RESULT_OK) {
				mGamesClient.signIn(data);
				signedIn();
			} else {
				onSignInFailed();
			}
		}
	}

	private void signedIn() {
		mInvitationId = mGamesClient.getPendingInvitationId();
		onSignInSucceeded();
	}

	protected GamesClient getGamesClient() {
		return mGamesClient;
	}

	protected AppStateClient getAppStateClient() {
		return mAppStateClient;
	}

	protected boolean isSignedIn() {
		return mGamesClient != null && mGamesClient.isConnected();
	}

	/** Safe from any thread: the sign-in screen is started on the UI thread. */
	protected void beginUserInitiatedSignIn() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mGamesClient.isConnected()) {
					signedIn();
					return;
				}
				try {
					startActivityForResult(mGamesClient.getSignInIntent(), RC_SIGN_IN);
				} catch (ActivityNotFoundException e) {
					onSignInFailed();
				}
			}
		});
	}

	protected void signOut() {
		mGamesClient.signOut();
		mInvitationId = null;
	}

	/** The invitation the player signed in with (the oldest one open), or null. */
	protected String getInvitationId() {
		return mInvitationId;
	}

	public abstract void onSignInFailed();

	public abstract void onSignInSucceeded();
}
