/*
 * Stand-in for the Play Games sign-in screen: it signs in the one local player at once and answers
 * RESULT_OK with the player's name, as GamesClient.signIn expects.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra(GamesClient.EXTRA_PLAYER_NAME, "Player"));
		finish();
	}
}
