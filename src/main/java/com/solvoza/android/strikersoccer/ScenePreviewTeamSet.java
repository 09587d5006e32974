/*
 * Previews a team set fetched from the server and lets the player install it. The constructor
 * draws a loading screen and turns on gameview.loading. createScene downloads the set with Jsoup
 * and parses a header and team rows into TeamPreferences; any failure reports -1. On success it
 * lays out six shirts with names, nine more names and a download button. Downloading saves every
 * parsed team to the database, clears their cached shirts and reports 1, while back reports -1.
 */
package com.solvoza.android.strikersoccer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class ScenePreviewTeamSet extends Scene {

	ArrayList<TeamPreferences> teams;

	boolean send_response = false;
	public int order = 0;
	public int page = 0;
	public int id_set = 0;
	
	public Button9Patch download_button;
	
	public ScenePreviewTeamSet(GameView gv, int sort, int pag, int id) {
		super(gv);
		order = sort;
		page = pag;
		id_set = id;
		// BARRA DE CARGANDO
		Bitmap menuBmp = getResourcesBitmap(R.drawable.menu_seccion);

		// The loading screen is a copy of the section backdrop with a title, a centred hint three
		// quarters down and a ball at mid height.
		gameview.loading_screen = this.cloneBitmap(menuBmp);
		Canvas loadingCanvas = new Canvas(gameview.loading_screen);
		loadingCanvas.setDrawFilter(df_nice);

		this.drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.downloading_team_set), 5, 28, loadingCanvas, 24, Paint.Align.LEFT);
		textPaint.setTextAlign(Paint.Align.CENTER);
		this.drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.wait_a_moment), GameStates.width / 2, GameStates.height * 3 / 4, loadingCanvas, 18);
		// Restores left alignment because textPaint is shared with later drawing.
		textPaint.setTextAlign(Paint.Align.LEFT);
		Bitmap balon = getResourcesBitmap(R.drawable.balon_futbol_full);
		loadingCanvas.drawBitmap(balon, GameStates.width / 2 - balon.getWidth() / 2, GameStates.height * 4 / 8 - balon.getHeight() / 2, paint_sprites);

		gameview.loading = true;
		gameview.updateCanvas();

	}
	@Override
	public void createScene() {
		super.createScene();
		String setsText = "";
		try {
			// count is 0 here and 1 on download; any exception leaves setsText empty.
			Connection.Response res = Jsoup.connect("http://" + PlayerBitmap.currentActivity.getString(R.string.base_server_url) + "/set.php").
				data("id", ""+this.id_set, "count", "0").execute();
			setsText = res.body();
		} catch (Exception e) {
			
		}
		
		// SI TIENE ERROR SALIR
		String [] lista = setsText.split("\n");
		
		// A failed reply leaves setsText empty, which splits into one line, so anything but
		// exactly 33 lines (a header plus 32 rows) aborts with -1.
		if (lista.length != 33) { enviarRespuesta(-1); return; }
		else {
			String [] cachos = lista[0].split(",");
			if (cachos.length < 4) { enviarRespuesta(-1); return; }
			else {
				
				// Header fields 2 and 1 form the title as field2 (field1).
				this.addDefaultBackground(cachos[2] + " (" + cachos[1] + ")");

				this.teams = new ArrayList<TeamPreferences>();
				
				// SE EXTRAEN LOS DATOS DE LA LISTA COMO SI FUERA UN MENU NORMAL
				int i = 0;
				try {
					for (String st : lista ) {
						// Skips the header line.
						if (i == 0) { ++i; continue; }
						String [] data = st.split(",");
						// Rows with fewer than 11 fields are skipped, but one non-numeric field
						// aborts the whole set.
						if (data.length < 11) continue;					
						TeamPreferences tp = new TeamPreferences();
						tp.team_id = Integer.parseInt(data[0].trim());
						tp.name = data[1];
						tp.camiseta = Integer.parseInt(data[2].trim());
						tp.r1 = Integer.parseInt(data[3].trim());
						tp.g1 = Integer.parseInt(data[4].trim());
						tp.b1 = Integer.parseInt(data[5].trim());
						tp.r2 = Integer.parseInt(data[6].trim());
						tp.g2 = Integer.parseInt(data[7].trim());
						tp.b2 = Integer.parseInt(data[8].trim());
						tp.tactica = Integer.parseInt(data[9].trim());
						tp.raza = Integer.parseInt(data[10].trim());
						teams.add(tp);
						++i;
					}
				} catch (NumberFormatException e) {
					enviarRespuesta(-1); return;
				}

				// The layout below reads teams 0 to 14, so at least 15 valid rows are needed.
				if (teams.size() < 15) { enviarRespuesta(-1); return; }

				this.addDefaultBackButton(PlayerBitmap.currentActivity.getString(R.string.back));
				
				Bitmap bmp = PlayerBitmap.createRoundRectBitmap(350, 237, 51,
						0, 0, 0, 12);
				Canvas c;
				AnimatedObject frameObj = new AnimatedObject(10, 50, bmp);
				this.addSprite(frameObj);

				// DIBUJAR CAMISETAS
				Bitmap bg = getResourcesBitmap(R.drawable.menuitem_short);
				Bitmap shadow = getResourcesBitmap(R.drawable.cam_shadow);
				// The first six teams form a 3 by 2 grid of 110 by 120 cells; e.g. i = 4 is column
				// 1, row 1, so its shadow is at (120, 170), its shirt at (130, 180) and its name
				// at (130, 240).
				for (i = 0; i < 6; ++i) {
					Bitmap cami = ShirtGenerator.getShirt(teams.get(i).camiseta, teams.get(i).r1, teams.get(i).g1,
							teams.get(i).b1, teams.get(i).r2, teams.get(i).g2, teams.get(i).b2, this, 0);
					AnimatedObject cami_shadow = new AnimatedObject(10 + (i % 3) * 110, 50 + (i / 3) * 120, shadow);
					this.addSprite(cami_shadow);
					
					AnimatedObject shirtObj = new AnimatedObject(20 + (i % 3) * 110, 60 + (i / 3) * 120, cami);
					this.addSprite(shirtObj);
					
					Bitmap out = cloneBitmap(bg);
					c = new Canvas(out);
					c.setDrawFilter(df_nice);
					c.drawBitmap(bg, 0, 0, paint_sprites);
					
					// Sets the shared textPaint to 14 px centred text, which later drawing
					// inherits.
					textPaint.setTextSize(14);
					textPaint.setTextAlign(Paint.Align.CENTER);
					c.drawText(teams.get(i).name, out.getWidth() / 2, out.getHeight() - 10, textPaint);
					
					AnimatedObject nameObj = new AnimatedObject(20 + (i % 3) * 110, 120 + (i / 3) * 120, out);
					this.addSprite(nameObj);
				}

				Bitmap extra = PlayerBitmap.createRoundRectBitmap(150, 237, 0, 0, 0, 0, 0);
				c = new Canvas(extra);
				// Teams 6 to 14 are listed 20 px apart; team 14 lands at y = 10 + 8 * 20 = 170.
				for (i = 6; i < 15; ++i) {
					this.drawTextShadow(teams.get(i).name, 0, 10 + (i - 6) * 20, c, 14, Paint.Align.LEFT);
				}

				AnimatedObject extraobj = new AnimatedObject(370, 50, extra);
				this.addSprite(extraobj);

				// The button fills the width right of x = 370, less a 10 px margin.
				download_button = new Button9Patch(370, 230, PlayerBitmap.currentActivity.getString(R.string.download), this, GameStates.width - 370 - 10, 46, 18);
				this.addSprite(download_button);
						
				gameview.loading = false;
				
			}
		}
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		float xt = event.getX() / GameStates.scale;
		float yt = event.getY() / GameStates.scale;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Any release clears the pressed look set on ACTION_DOWN.
			this.download_button.setStatus(0);
			if (button.touched(xt, yt)) {
				enviarRespuesta(-1);
			} else {
				if (download_button.touched(xt, yt) && !send_response) {
					gameview.loading = true;
					// Request with count 1 on its own thread: its body is read and dropped,
					// failures are only logged, and the install below does not wait for it.
					new Thread() {
						@Override
						public void run() {
							try {
								Connection.Response res = Jsoup.connect("http://" + PlayerBitmap.currentActivity.getString(R.string.base_server_url) + "/set.php").
								data("id", ""+id_set, "count", "1").execute();
								res.body();
							}
							catch (Exception e) {
								Log.e("STRIKER", "error: " + e.getClass().getName() + " " + e.getMessage());
							}
						}
					}.start();

					// Installs every parsed team, not just the 15 shown, and drops cached shirts
					// so they are redrawn in the new colours.
					for (TeamPreferences tp : teams) {
						MainGame.database.updateTeamPrefs(tp);
						ShirtGenerator.clearCache(tp.team_id);
					}
					Message msg = MainGame.sHandler.obtainMessage(16, PlayerBitmap.currentActivity.getString(R.string.team_set_downloaded_correctly));
					MainGame.sHandler.sendMessage(msg);
					enviarRespuesta(1);
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (download_button.touched(xt, yt)) {
				this.download_button.setStatus(1);
			}
		}
	}

	@Override
	public void onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			enviarRespuesta(-1);
		}
	}

	public void enviarRespuesta(int resp) {
		// Only the first response is sent.
		if (!send_response) {
			send_response = true;
			response_listener.getSceneResponse(resp);
		}
	}

}
