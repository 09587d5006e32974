/*
 * Runs the title sequence and main menu as a small state machine that advances either by time or
 * by touch. The constructor stacks the cover, menu, item, media and grid sprites, and createScene
 * adds the social and share buttons. A non-black initial state skips straight to the menu layout.
 * updateState calls saltarState once more than TURNS_SCENE turns have passed since
 * turno_init_scene, and a touch outside the menu state calls it at once, so each step BLACK,
 * UPLAY, PORTADA, MENU can be timed out or tapped past. In the menu, a tapped item is stored and
 * reported to the listener on the next timed step.
 */
package com.solvoza.android.strikersoccer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class SceneMainMenu extends Scene {
	/**
	 * Static, so it outlives the scene: the first updateState in the process sends handler message
	 * 18, and later menu instances skip it.
	 */
	public static boolean started_before = false;

	private static final String media_title = "JT Bruce - Plunge Into Hyperreality";

	/**
	 * Turns that must pass since turno_init_scene before updateState forces the next step; it is
	 * also the delay between picking an item and reporting it.
	 */
	public static final int TURNS_SCENE = 75;
	/**
	 * Length in turns of each fade and slide; a picked item waits three times this before fading.
	 */
	public static final int TURNS_TRANSITION = 8;

	AnimatedObject sprite_uplay, sprite_portada, sprite_menu, cuadros, media;
	AnimatedObject twitter, facebook, plus, share;

	public static final int STATE_BLACK = 1;
	public static final int STATE_UPLAY = 2;
	public static final int STATE_PORTADA = 3;
	public static final int STATE_MENU = 4;
	int current_state = STATE_BLACK;
	/**
	 * Turn from which the TURNS_SCENE timeout is counted; saltarState and an item tap both reset
	 * it.
	 */
	long turno_init_scene = 0;

	/**
	 * Index of the tapped item, or -1 when none; it is cleared before being reported, so it is
	 * sent once.
	 */
	int option_selected = -1;

	boolean mensaje_inicial = false;

	int [] menu_options = new int [] {
			R.string.friendly_match,
			R.string.leaderboard,
			R.string.achievements,
			R.string.custom_competition,
			R.string.edit_teams,
			R.string.options,
			};

	AnimatedObject [] menuitems;

	/**
	 * When set, swallows one back-key press and then clears itself.
	 */
	boolean ignore_back = false;

	Handler mHandler;

	public SceneMainMenu(GameView gv, int initial_state, Handler h) {
		super(gv);

		//CARGAR SPRITES NECESARIOS
		mHandler = h;

		Bitmap bmp = getResourcesBitmap(R.drawable.portada1);
		sprite_uplay = new AnimatedObject(0, 0, bmp);
		sprite_uplay.setAlpha(0);
		sprite_uplay.animate_alpha(255, TURNS_TRANSITION, 0);
		sprite_uplay.visible = true;
		addSprite(sprite_uplay);

		// SE PINTA AQUI DETRAS
		bmp = getResourcesBitmap(R.drawable.portada2);
		sprite_portada = new AnimatedObject(0, 0, bmp);
		sprite_portada.visible = false;
		addSprite(sprite_portada);

		bmp = getResourcesBitmap(R.drawable.menu);
		sprite_menu = new AnimatedObject(0, 0, bmp);
		sprite_menu.visible = false;
		addSprite(sprite_menu);

		// MENU ITEMS
		bmp = getResourcesBitmap(R.drawable.menuitem);
		menuitems = new AnimatedObject[menu_options.length];
		for (int i = 0; i < menu_options.length; ++i) {
			// Items start hidden at their resting spot, each row 34 px lower and 12 px further
			// right; e.g. i = 0 sits at (-78, 94) and i = 5 at (-18, 264).
			menuitems[i] = new AnimatedObject((i - 6) * 12 - 6, (i) * 34 + 94, getMenuItemText(i, bmp));
			menuitems[i].visible = false;
			addSprite(menuitems[i]);
		}

		bmp = getResourcesBitmap(R.drawable.media);
		// Widens the media strip to 300 px so the title fits to the right of the icon, 10 px past
		// its edge and 4 px above its bottom.
		Bitmap bmp2 = getNewBitmap(300, bmp.getHeight(), bmp.getDensity());
		Canvas c = new Canvas(bmp2);
		c.drawBitmap(bmp, 0, 0, paint_sprites);

		textPaint.setTextAlign(Paint.Align.LEFT);
		drawTextShadow(media_title, bmp.getWidth() + 10, bmp.getHeight() - 4, c, 10, Paint.Align.LEFT);
		media = new AnimatedObject(5, GameStates.height - bmp2.getHeight() - 2, bmp2);

		media.visible = false;
		addSprite(media);

		bmp = getResourcesBitmap(R.drawable.cuadros);
		cuadros = new AnimatedObject(0, 96, bmp);
		cuadros.visible = false;
		addSprite(cuadros);

		current_state = initial_state;
		// Skipping the intro: the menu shows fully opaque and the items slide in from x = -440,
		// one every 3 turns after a 10-turn delay. The grid fades in after 25 turns and the media
		// strip after 50, the strip only when sound is on.
		if (current_state != STATE_BLACK) {
			sprite_uplay.visible = false;
			sprite_portada.visible = false;
			sprite_menu.visible = true;
			sprite_menu.setAlpha(255);

			for (int i = 0; i < menu_options.length; ++i) {
				menuitems[i].x = -440;
				menuitems[i].animate((i - 6) * 12 - 6, menuitems[i].y, TURNS_TRANSITION, turno + 10 + i * 3);
				menuitems[i].visible = true;
			}
			cuadros.setAlpha(0);
			cuadros.animate_alpha(255, 25, turno + 25);
			cuadros.visible = true;
			if (SoundManager.enabled) {
				media.setAlpha(0);
				media.animate_alpha(255, 15, turno + 50);
				media.visible = true;
			}

			Message msg = mHandler.obtainMessage(8);
			mHandler.sendMessage(msg);
		}
		GameStates.mState = GameStates.STATE_RUNNING;

	}

	@Override
	public void createScene() {
		super.createScene();

		Bitmap bmp = getResourcesBitmap(R.drawable.twitter);
		// Bottom row for the 32 px icons with a 4 px margin; the icons sit at width-36, width-72
		// and width-108.
		int y = GameStates.height - 32 - 4;
		twitter = new AnimatedObject(GameStates.width - 32 - 4,  y, bmp);
		twitter.visible = false;
		addSprite(twitter);

		bmp = getResourcesBitmap(R.drawable.facebook);
		facebook = new AnimatedObject(GameStates.width - 32 - 32 - 4 - 4,  y, bmp);
		facebook.visible = false;
		addSprite(facebook);

		bmp = getResourcesBitmap(R.drawable.plus);
		plus = new AnimatedObject(GameStates.width - 32 - 32 - 32 - 4 - 4 - 4,  y, bmp);
		plus.visible = false;
		addSprite(plus);

		bmp = getResourcesBitmap(R.drawable.buttonshare);
		share = new AnimatedObject(GameStates.width - 55,  0, bmp);
		share.visible = false;
		addSprite(share);

		// The social sprites are made here, so the skip-intro case only shows them now;
		// saltarState and onTouchEvent use them, so createScene must run first.
		if (current_state != STATE_BLACK) {
			facebook.visible = true;
			twitter.visible = true;
			plus.visible = true;
			share.visible = true;
		}
	}

	@Override
	public void updateState() {
		if (!started_before) {
			started_before = true;
			Message msg = mHandler.obtainMessage(18);
			mHandler.sendMessage(msg);
		}
		// In STATE_MENU with nothing picked, this keeps firing every TURNS_SCENE + 1 turns, and
		// the menu step only restarts the timer.
		if (turno - turno_init_scene > TURNS_SCENE) {
			MainGame.alert("saltar 1");
			saltarState(true);
		}
	}

	/**
	 * Advances one intro step, or in STATE_MENU reports a picked item; is_time_jump is only
	 * logged.
	 */
	private void saltarState(boolean is_time_jump) {
		MainGame.alert("saltarState " + current_state + " " + option_selected + " " + (is_time_jump?"1":"0"));

		switch (current_state) {
		// BLACK to UPLAY: the second cover starts fading in at this turn.
		case STATE_BLACK:
			sprite_portada.visible = true;
			sprite_portada.setAlpha(0);
			sprite_portada.animate_alpha(255, TURNS_TRANSITION, turno);
			current_state = STATE_UPLAY;
			break;
		case STATE_UPLAY:
		{
			// UPLAY to PORTADA: hides the first cover, fades the menu in and slides the items to
			// (i - 6) * 12, e.g. -72 for item 0.
			sprite_uplay.setAlpha(0);
			sprite_uplay.visible = false;

			sprite_menu.setAlpha(0);
			sprite_menu.visible = true;
			sprite_menu.animate_alpha(255, TURNS_TRANSITION, turno);
			for (int i = 0; i < menu_options.length; ++i) {
				menuitems[i].x = -440;
				menuitems[i].animate((i - 6) * 12, menuitems[i].y, TURNS_TRANSITION, turno + 10 + i * 3);
				menuitems[i].visible = true;
			}
			cuadros.setAlpha(0);
			cuadros.animate_alpha(255, 25, turno + 25);
			cuadros.visible = true;
			media.setAlpha(0);
			media.animate_alpha(255, 15, turno + 50);
			media.visible = true;
			facebook.visible = true;
			twitter.visible = true;
			plus.visible = true;
			share.visible = true;
			current_state = STATE_PORTADA;

			Message msg = mHandler.obtainMessage(8);
			mHandler.sendMessage(msg);

		}
		break;
		case STATE_PORTADA:
			// PORTADA to MENU: drops the second cover and starts fading the media strip out 100
			// turns later.
			sprite_portada.visible = false;
			current_state = STATE_MENU;
			media.animate_alpha(0, 15, turno + 100);
			break;
		case STATE_MENU:
			// RESPONDER OPCIÓN ELEGIDA
			if (option_selected > -1 && response_listener != null) {
				MainGame.alert("saltar send response");
				int opt = option_selected;
				option_selected = -1;
				response_listener.getSceneResponse(opt);
			}
			break;
		}
		// Entering STATE_PORTADA sets the timer TURNS_SCENE into the future, so that step lasts
		// until more than 150 turns have passed; every other step restarts the usual 75-turn wait.
		if (current_state == STATE_PORTADA) {
			turno_init_scene = turno + TURNS_SCENE;
		} else {
			turno_init_scene = turno;
		}
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (current_state == STATE_MENU) {
				// Divides by the scale so the touch matches sprite positions in logical pixels.
				float xt = event.getX() / GameStates.scale;
				float yt = event.getY() / GameStates.scale;
				boolean found = false;
				int i = 0;
				// Stops at the first item hit; if none is hit, i ends at menu_options.length.
				while (!found && i < menu_options.length) {
					if (menuitems[i] != null && menuitems[i].touched(xt, yt)) found = true;
					else i++;
				}
				if (found) {
					if (i != -12000) {
						// Slides every other item off to x = -360 while fading it, and fades the
						// picked one only after 3 * TURNS_TRANSITION = 24 turns.
						for (int j = 0; j < menu_options.length; ++j) {
							if (j != i) {
								//regresar por la izquierda
								menuitems[j].animate(-360, menuitems[j].y, TURNS_TRANSITION, turno);
								//transparentar
								menuitems[j].animate_alpha(0, TURNS_TRANSITION, turno);
							} else {
								//seleccion
								menuitems[j].animate_alpha(0, TURNS_TRANSITION, turno + TURNS_TRANSITION * 3);
							}
						}
						cuadros.animate_alpha(0, TURNS_TRANSITION, turno);
						// Restarts the timeout, so updateState reports the pick after TURNS_SCENE
						// turns, once the exit animations are done.
						turno_init_scene = turno;
						if (i == 0 && !mensaje_inicial) {
							mensaje_inicial = true;
						}
						option_selected = i;
					}
				// FACEBOOK - TWITTER - PLUS1 - SHARE
				} else if (twitter.touched(xt, yt)) {
					Message msg = mHandler.obtainMessage(10);
					mHandler.sendMessage(msg);
				} else if (facebook.touched(xt, yt)) {
					Message msg = mHandler.obtainMessage(11);
					mHandler.sendMessage(msg);
				} else if (plus.touched(xt, yt)) {
					Message msg = mHandler.obtainMessage(17);
					mHandler.sendMessage(msg);
				} else if (share.touched(xt, yt)) {
					Message msg = mHandler.obtainMessage(19);
					mHandler.sendMessage(msg);
				}
			} else {
				MainGame.alert("saltar 2");
				saltarState(false);
			}
		}
	}

	private Bitmap getMenuItemText(int i, Bitmap bg) {
		Bitmap out = cloneBitmap(bg);
		Canvas c = new Canvas(out);
		if (i == -2) {
			textPaint.setColor(Color.rgb(255, 255, 100));
		} else {
			textPaint.setColor(Color.rgb(255, 255, 255));
		}
		c.drawText(PlayerBitmap.currentActivity.getString(menu_options[i]), 397f, 22f, textPaint);
		return out;
	}

	@Override
	public void onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ignore_back) ignore_back = false;
			else {
				response_listener.getSceneResponse(-1);
			}
		}
	}


}
