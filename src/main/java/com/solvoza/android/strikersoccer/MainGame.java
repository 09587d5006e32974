/*
 * Hosts the whole game as one activity: each scene reports how it ended through getSceneResponse,
 * and the int field state decides what that code means and which scene comes next. Scene changes
 * run on a new worker thread per response, while dialogs, toasts, banners and Bluetooth traffic go
 * through message codes on mHandler, which runs on the main thread. After each competition match
 * the remaining games of that round get random scores, and the standings are written back through
 * the static database helper. For a two-device match, the devices swap "team#" and "tactic#" lines
 * before the match, then "rcontrol#" and "pos#" lines that overwrite shared GameStates fields.
 */
package com.solvoza.android.strikersoccer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.gson.Gson;
import com.zeemote.zc.Controller;
import com.zeemote.zc.event.BatteryEvent;
import com.zeemote.zc.event.ButtonEvent;
import com.zeemote.zc.event.ControllerEvent;
import com.zeemote.zc.event.DisconnectEvent;
import com.zeemote.zc.event.IButtonListener;
import com.zeemote.zc.event.IJoystickListener;
import com.zeemote.zc.event.IStatusListener;
import com.zeemote.zc.event.JoystickEvent;
import com.zeemote.zc.ui.android.ControllerAndroidUi;

import java.io.IOException;
import java.util.List;
import java.util.Random;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

/**
 * Receives scene responses, banner ad callbacks and external controller status, joystick and
 * button events. The static fields are reachable without an instance, and onCreate, onDestroy and
 * the scene flow replace them.
 */
public class MainGame extends UnityGamesActivity implements SceneResponseListener, AdListener, IStatusListener, IJoystickListener, IButtonListener {
	public static final String PREFS_NAME = "StrikerSoccerPrefs";
	// Game variables
	protected int state = 0;
	public static GoogleAnalyticsTracker tracker;
	public static DataBaseHelper database;
	public static SharedPreferences settings;
	public static Scene scn;
	/**
	 * Teams for the next SceneGame, first and second side. In a Bluetooth match the host picks t0
	 * and receives t1 from the peer; the guest does the opposite.
	 */
	public TeamPreferences t0;
	public TeamPreferences t1;
	/**
	 * Set from SceneCustomCompetition in state 13. Value 1 is handled as a league and 2 as a cup
	 * in states 15 to 19.
	 */
	public int competition_type;
	public int number_of_teams;
	/**
	 * Slot in competition_teams that the team picker in state 13 will replace. State 14 sets it
	 * from the tapped position.
	 */
	public int equipo_cambio;
	/**
	 * Entrant list built across states 12 to 14 and handed to insertCompetition. It is cleared
	 * when a new championship starts from state 15 and in onCreate.
	 */
	public List<TeamPreferences> competition_teams;
	/**
	 * The user's next competition match, taken from SceneLeagueResults in state 17. State 20 reads
	 * its two teams and team ids from it.
	 */
	public GameDB game;
	public static Display mDisplay;
	public GameView gameView;
	public static SensorManager mSensorManager;
	public static WindowManager mWindowManager;
	/**
	 * Rival level, user team id and competition id saved in state 17 for the match built in state
	 * 20. State 20 adds 10 to game_ai in place.
	 */
	int game_ai;
	int game_id_controlado;
	int game_id_comp;
	public static BluetoothAdapter mBluetoothAdapter = null;

	/**
	 * External controller, created on the UI thread by message 3. State 7, state 20 and
	 * gotoBluetoothGame test it for null before asking for one.
	 */
	public static Controller controller;
	private static ControllerAndroidUi controllerUi;
	/**
	 * Target for forwarded joystick moves and button releases. It has to be set through setZeemote
	 * before the controller sends events, because the forwarding methods call it directly.
	 */
	private static IZeemoteListener zeemote;
	private InterstitialAd interstitial;

	/**
	 * Bluetooth address that connectDevice() looks up when this device hosts a match.
	 */
	public static String remote_address = "";

	// String buffer for outgoing messages
	private StringBuffer mOutStringBuffer;

	// Member object for the services
	public static BluetoothService bluetoothService = null;

	/**
	 * Static copy of mHandler, set at the end of onCreate, so code without the activity instance
	 * can post messages to the main thread.
	 */
	public static Handler sHandler=null;
	/**
	 * Handshake flags for a Bluetooth match, all cleared in state 50. is_host picks which team
	 * slot is local. team_received and tactic_received are set when the peer's lines arrive.
	 * tactic_set is set once the local tactic is chosen in state 52. gotoBluetoothGame needs
	 * tactic_set and tactic_received.
	 */
	private boolean is_host=false;
	
	private boolean team_received=false;
	private boolean tactic_received=false;
	private boolean tactic_set=false;
	private static final int TRAIN_CRISIS_PUBLI=1;
	public void setZeemote(IZeemoteListener aListener) {
		zeemote = aListener;

	}
	/**
	 * Gson fills this class from the banner server's JSON reply. Gson matches fields by name by
	 * default, so the field names must match the reply's keys. A codigo of "0" means there is no
	 * banner to show.
	 */
	class Data {
		private String codigo;
		private String id_producto;
		private String id_banner;
		private String titulo;
		private String descripcion;

		public String getCodigo() {
			return this.codigo;
		}

		public String getId_producto() {
			return this.id_producto;
		}

		public String getIdBanner() {
			return this.id_banner;
		}

		public String getTitulo() {
			return this.titulo;
		}

		public String getDescripcion() {
			return this.descripcion;
		}

		public void setCodigo(String codigo) {
			this.codigo = codigo;
		}

		public void setId_producto(String id_producto) {
			this.id_producto = id_producto;
		}

		public void setIdBanner(String id_banner) {
			this.id_banner = id_banner;
		}

		public void setTitulo(String titulo) {
			this.titulo = titulo;
		}

		public void setDescripcion(String descripcion) {
			this.descripcion = descripcion;
		}

		@Override
		public String toString() {
			return "";
		}
	}

	/**
	 * Runs getCrossPromotion off the main thread, because it makes a blocking network request.
	 * Message 18 on mHandler creates and executes it, so the task starts from the main thread as
	 * AsyncTask requires.
	 */
	class RetreiveFeedTask extends AsyncTask<Void, Void, Void> {

		private Exception exception;

		protected void onPostExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				getCrossPromotion();
			} catch (Exception e) {
				// getCrossPromotion catches its own exceptions, so this field only holds errors
				// that escape that method.
				this.exception = e;
			}
			return null;
		}
	}

	/**
	 * Asks the banner server for one promotion as JSON and parses it into Data. If a banner is
	 * returned and its per-banner flag in settings is not set, it posts a notification and then
	 * sets the flag. Each banner id therefore notifies at most once for as long as the preferences
	 * last. Any exception, such as a network error, bad JSON or a null field, ends the method
	 * without a notification.
	 */
	private void getCrossPromotion() {
		try {
			Connection.Response resx = Jsoup
					.connect(
							"http://www.studio.example/banner_server.php?id_producto=18&accion=impresion&platform=android")
					.execute();
			String steams = resx.body();
			Gson gson = new Gson();
			Data data = gson.fromJson(steams, Data.class);
			// A null codigo makes equals throw; the catch at the end then ends the method quietly.
			if (!data.getCodigo().equals("0")) {
				// The key includes the banner id, so a new banner from the server gets its own
				// flag and can still be shown.
				boolean pub_showed = settings.getBoolean(
						"simpleNotificationShowed_" + data.getIdBanner(), false);
				if (!pub_showed) {
					// Show the promotion as a notification, only once per banner

					String ns = NOTIFICATION_SERVICE;
					NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

					int icon = R.drawable.icon;
					CharSequence tickerText = data.getTitulo();
					// The notification's displayed time is set 5000 ms ahead of now.
					long when = System.currentTimeMillis()
							+ 5 * 1000;

					Notification notification = new Notification(icon,
							tickerText, when);
					// Auto-cancel removes the notification from the status bar once it is tapped.
					notification.flags |= Notification.FLAG_AUTO_CANCEL;

					Context context = getApplicationContext();
					CharSequence contentTitle = data.getTitulo();
					CharSequence contentText = data.getDescripcion();
					// Tapping the notification opens the server's click address for this banner id
					// in a viewer app, wrapped in a PendingIntent below.
					Intent notificationIntent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://www.studio.example/banner_server.php?id_producto=18&platform=android&accion=click&id_banner="
									+ data.getIdBanner()));
					PendingIntent contentIntent = PendingIntent
							.getActivity(this, 0, notificationIntent, 0);

					notification.setLatestEventInfo(context, contentTitle,
							contentText, contentIntent);
					// Posting with fixed id 1 replaces any earlier promotion notification that is
					// still showing, instead of stacking a second one.
					mNotificationManager.notify(1, notification);

					// The flag is written only after notify succeeds, so a failure above leaves
					// the banner eligible on the next run.
					SharedPreferences.Editor edit = settings.edit();
					edit.putBoolean(
							"simpleNotificationShowed_" + data.getIdBanner(),
							true);
					edit.commit();
				}
			}

		} catch (Exception ex) {
		}
	}

	/**
	 * Opens the system share chooser with a subject and plain-text body, titled by the sharevia
	 * string. Message 19 uses it.
	 */
	public void shareIntent (String subject,String shareBody){
	    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
	    sharingIntent.setType("text/plain");
	    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,subject);
	    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
	    startActivity(Intent.createChooser(sharingIntent,getString(R.string.sharevia)));	    
	}
	@Override
	public void getSceneResponse(int response) {
		MainGame.alert("getSceneResponse " + state + " " + response);
		// Final copies so the anonymous Runnable below can capture the activity and the response.
		final MainGame game = this;
		final int response2 = response;

		new Thread(new Runnable() {
			public void run() {
				// Let's be sure to clean up everything
				if (scn != null) {
					scn.stopScene();
					scn.recycle();
				}

				// States: 0 main menu, 1/2 team and opponent choice, 4 options, 5 quick-play menu,
				// 7 tactics, 8 quick match, 10/11 team editing, 12-14 championship setup, 15
				// competition list, 16 league board, 17 results, 18 competition match, 19 results
				// after a round, 20 competition tactics, 31/32 AI match setup, 33 edit menu, 34/35
				// team sets, 50-53 Bluetooth match.
				if (state == 0) {
					Message msg = mHandler.obtainMessage(12);
					mHandler.sendMessage(msg);

					// Response -1 from the main menu closes the activity.
					if (response2 == -1) {
						// Endgame
						finish();
					} else if (response2 == 0) {
						// Play now
						scn = new SceneFriendly(gameView);
						scn.setSceneResponseListener(game);
						scn.startScene();

						state = 5;
					} else if (response2 == 1) {
						alert("signin");
						// Clearing scn means that when the activity resumes after the sign-in or
						// leaderboard screen, onResume finds no scene and builds a fresh main menu
						// in state 0.
						scn=null;
						// Rank
						if (!isSignedIn()) {
							signInGames();
						} else {
							showLeaderboardsGames(Achievements.LEADERBOARD_ID);
						}
					} else if (response2 == 2) {
						alert("signin2");
						scn=null;

						// Achievements
						if (!isSignedIn()) {
							signInGames();
						} else {
							showAchievementsGames();
						}
					} else if (response2 == 3) {
						// Championship

						scn = new SceneCompetitionList(gameView);

						scn.setSceneResponseListener(game);
						scn.startScene();

						state = 15;
					} else if (response2 == 4) {
						// Custom team

						scn = new SceneEditMenu(gameView, mHandler);
						scn.setSceneResponseListener(game);
						scn.startScene();

						state = 33;
					} else if (response2 == 5) {
						// Options

						scn = new SceneOptions(gameView, settings, false);
						scn.setSceneResponseListener(game);
						scn.startScene();

						state = 4;
					}
				} else if (state == 1) {
					// Selecting team
					if (response2 == -1) {
						backToMenu();
					} else {
						// The cast relies on state 1 being entered only with a SceneSelectTeam
						// running, as set in state 5. The same holds for every SceneSelectTeam
						// cast below.
						t0 = ((SceneSelectTeam) scn).option_selected;
						// The opponent picker gets mode 1 and the first team's id.
						scn = new SceneSelectTeam(gameView, 1, t0.team_id,
								settings, false);
						scn.setSceneResponseListener(game);
						scn.startScene();

						state = 2;
					}
				} else if (state == 2) {
					// Selecting opponent team
					if (response2 == -1) {
						backToMenu();
					} else {
						t1 = ((SceneSelectTeam) scn).option_selected;
						scn = new SceneTactics(gameView, settings);
						scn.setSceneResponseListener(game);
						scn.startScene();

						state = 7;
					}
				} else if (state == 8 || state == 4 || state == 53) {
					// Backing from pause or settings/options, or the end of a Bluetooth match
					backToMenu();
					SoundManager.increaseVolume();
					Message msg = mHandler.obtainMessage(36);
					mHandler.sendMessage(msg);
				} else if (state == 5) {
					// Playing quick battle

					Message msg = mHandler.obtainMessage(36);
					mHandler.sendMessage(msg);
					if (response2 == -1) {
						backToMenu();
					} else if (response2 == 1) {
						// Choice 1 leads to picking both teams and a tactic (states 1, 2 and 7).
						// Choice 2 uses the same picker but then goes to the AI opponent picker in
						// state 31. Choice 3 opens the Bluetooth lobby.
						scn = new SceneSelectTeam(gameView, 0, 0, settings, true);
						scn.setSceneResponseListener(game);
						scn.startScene();

						state = 1;
					} else if (response2 == 2) {
						scn = new SceneSelectTeam(gameView, 0, 0, settings, true);
						scn.setSceneResponseListener(game);
						scn.startScene();
						state = 31;
					} else if (response2 == 3) {
						scn = new SceneBluetoothGame(gameView, mHandler);
						scn.setSceneResponseListener(game);
						scn.startScene();
						state = 50;
					}

				} else if (state == 7) {
					// The chosen tactic goes onto the user's team t0 before the match is built.
					if(scn instanceof SceneTactics)
					      t0.tactica = ((SceneTactics) scn).current_tactic;
					// Setting tactics
					int control = settings.getInt("ControlUser2",
							2);
					if (control == 3 && controller == null) {
						Message msg = mHandler.obtainMessage(3);
						mHandler.sendMessage(msg);
					}
					// AILevel defaults to 1 and is passed to SceneGame plus ten, so level 2
					// becomes 12.
					int ai = settings.getInt("AILevel", 1);
					
					scn = new SceneGame(gameView, t0, t1, 5, control, ai + 10,mHandler);
					scn.setSceneResponseListener(game);
					scn.startScene();

					state = 8;

					// The volume is lowered while a match runs. States 8 and 18 raise it again
					// when the match returns.
					SoundManager.decreaseVolume();

				} else if (state == 10) {
					// Editing a team
					if (response2 == -1) {
						// Back
						scn = new SceneEditMenu(gameView, mHandler);
						scn.setSceneResponseListener(game);
						scn.startScene();

						state = 33;
					} else {
						// The team picked in edit mode (mode 2) is opened in the editor. State 11
						// returns to that picker whatever the editor reports.
						TeamPreferences tp = ((SceneSelectTeam) scn).option_selected;
						scn = new SceneEdit(gameView, mHandler,tp);

						scn.setSceneResponseListener(game);
						scn.startScene();

						state = 11;
					}
				} else if (state == 11) {
					// Back from editing team
					scn = new SceneSelectTeam(gameView, 2, 0, settings, true);
					scn.setSceneResponseListener(game);
					scn.startScene();

					state = 10;
				} else if (state == 12) {
					// Starting a new championship
					if (response2 == -1) {
						backToMenu();
					} else {
						// The user's team for a new championship goes to SceneCustomCompetition,
						// which then sets type and size in state 13.
						TeamPreferences tp = ((SceneSelectTeam) scn).option_selected;
						scn = new SceneCustomCompetition(gameView, tp);

						scn.setSceneResponseListener(game);
						scn.startScene();

						state = 13;
					}
				} else if (state == 13) {
					// Selecting team for a championship
					if (response2 == -1) {
						// State 13 serves two paths, told apart by the class of the scene that
						// just finished. SceneCustomCompetition means a new championship.
						// SceneSelectTeam means state 14 sent the user to swap one entrant.
						if (scn instanceof SceneCustomCompetition) {
							// Came from a new championship
							backToMenu();

						} else {
							// Came from changing a team from a competition
							scn = new SceneCompetitionTeams(gameView, t0,
									competition_type, number_of_teams,
									competition_teams);
							scn.setSceneResponseListener(game);
							scn.startScene();

							state = 14;
						}
					} else {
						if (scn instanceof SceneCustomCompetition) {
							// Came from a new championship
							SceneCustomCompetition comp = (SceneCustomCompetition) scn;
							// Competition type, team count and the user's team t0 all come from
							// the custom-competition scene.
							competition_type = comp.competition_type;
							number_of_teams = comp.number_of_teams;
							t0 = comp.prefs;
						} else {
							// Changing team from competition
							competition_teams.set(equipo_cambio,
									((SceneSelectTeam) scn).option_selected);
						}

						scn = new SceneCompetitionTeams(gameView, t0,
								competition_type, number_of_teams,
								competition_teams);
						scn.setSceneResponseListener(game);
						scn.startScene();

						state = 14;
					}
				} else if (state == 14) {
					/*
					 * Teams on an championship
					 */
					if (response2 == -1) {
						backToMenu();
					} else if (response2 == 100) {
						// Response 100 creates the competition. The entrants come from the teams
						// scene, the difficulty comes from AILevel, and the name is the league or
						// cup string formatted with comp.getLevel(). insertCompetition stores it
						// with the user's team t0, then the competition list is shown.
						int ai = settings.getInt("AILevel", 1);
						// We start the competition
						SceneCompetitionTeams scomp = (SceneCompetitionTeams) scn;
						competition_teams = scomp.lista_equipos;
						CompetitionDB comp = new CompetitionDB();
						comp.id = 0;
						comp.type = competition_type;
						comp.number_teams = number_of_teams;
						comp.difficulty_level = ai;
						comp.name = getString(
								comp.type == 1 ? R.string.league_level
										: R.string.cup_level, comp.getLevel());

						database.insertCompetition(comp, competition_teams, t0,
								ai);
						scn = new SceneCompetitionList(gameView);
						scn.setSceneResponseListener(game);
						scn.startScene();

						state = 15;

					} else {
						// Any other team position is pressed
						SceneCompetitionTeams comp = (SceneCompetitionTeams) scn;
						competition_teams = comp.lista_equipos;
						equipo_cambio = response2;
						scn = new SceneSelectTeam(gameView, 2, t0.team_id,
								settings, true, competition_teams,
								equipo_cambio);
						scn.setSceneResponseListener(game);
						scn.startScene();

						state = 13;

					}
				} else if (state == 15) {
					// Competition list

					if (response2 == -2) {
						scn = new SceneCompetitionList(gameView);
						scn.setSceneResponseListener(game);
						scn.startScene();

						state = 15;
					} else if (response2 == -3) {
						// new championship
						competition_teams = null;

						scn = new SceneSelectTeam(gameView, 0, 0, settings,
								true);
						scn.setSceneResponseListener(game);
						scn.startScene();

						state = 12;
					} else if (response2 == -1) {
						// Back
						backToMenu();
					} else {
						// Selecting a competition
						int id_comp = response2;
						CompetitionDB comp = database
								.getCompetitionDB(id_comp);
						if (comp.type == 1) {
							scn = new SceneLeagueBoard(gameView, response2);
							scn.setSceneResponseListener(game);
							scn.startScene();

							state = 16;
						} else {
							scn = new SceneLeagueResults(gameView, id_comp, 1);
							scn.setSceneResponseListener(game);
							scn.startScene();

							state = 17;
						}
					}

				} else if (state == 16) {
					// Board for a leagu competition
					if (response2 == -1) {
						backToMenu();

					} else {
						scn = new SceneLeagueResults(gameView, response2, 1);
						scn.setSceneResponseListener(game);
						scn.startScene();

						state = 17;
					}
				} else if (state == 17) {
					// Board results
					if (response2 == -1) {
						// Leaving results returns to the board for a league. For any other type it
						// goes to the main menu.
						int id = ((SceneLeagueResults) scn).competition_id;
						CompetitionDB comp = database.getCompetitionDB(id);
						if (comp.type == 1) {
							scn = new SceneLeagueBoard(gameView, id);
							scn.setSceneResponseListener(game);
							scn.startScene();

							state = 16;
						} else {
							backToMenu();
						}
					} else {
						// Without a next match, or when the competition is finalizada, the flow
						// returns to the menu. Otherwise it saves the rival level, controlled team
						// id and competition id that state 20 needs, then shows the tactics
						// screen.
						MainGame.this.game = ((SceneLeagueResults) scn).game_controlado;
						boolean fin = ((SceneLeagueResults) scn).finalizada;
						if (MainGame.this.game == null || fin) {
							backToMenu();
						} else {
							// Start new game
							game_ai = ((SceneLeagueResults) scn).rival_level;
							game_id_controlado = ((SceneLeagueResults) scn).id_controlado;
							game_id_comp = ((SceneLeagueResults) scn).competition_id;
							scn = new SceneTactics(gameView, settings);

							state = 20;

							scn.setSceneResponseListener(game);
							scn.startScene();

						}

					}
				} else if (state == 18) {
					// Game played
					if (response2 == -1) {
                     backToMenu();
					} else {
						// SceneGame.id_competition was set in state 20, so the finished match
						// names the competition whose round is settled below.
						int id_comp = ((SceneGame) scn).id_competition;
						Random r = new Random();
						CompetitionDB comp = database.getCompetitionDB(id_comp);
						int i = 1;
						// For a league, each team's increment is set to its 1-based position in
						// the order getLeagueTeams returns, before this round's results are added.
						if (comp.type == 1) {
							// Update ranking for a liga

							List<CompetitionTeamDB> lista = database
									.getLeagueTeams(comp.id);
							for (CompetitionTeamDB team : lista) {
								team.increment = i;
								database.updateCompetitionTeam(team);
								i++;
							}

						}
						// Every game of the next round (jornada + 1) is settled here, including
						// the user's. id_equipos_pasan gets one winner per game, in the same order
						// as the games.
						List<GameDB> games = database.getLeagueGames(id_comp,
								comp.jornada + 1);
						int id_controlado = database.getControledIDTeam(id_comp);
						int id_equipos_pasan[] = new int[games.size()];
						i = 0;
						Random rnd=new Random();
						for (GameDB gam : games) {
							// Games without the user's team get random scores. nextInt(level * 2)
							// gives 0 to 2·level − 1 goals, so level 3 gives 0 to 5. A rival level
							// below 1 would make nextInt throw, so levels must be at least 1.
							if (gam.id_team_a != id_controlado
									&& gam.id_team_b != id_controlado) {
								int level_a = database
										.getCompetitionRivalLevel(id_comp,
												gam.id_team_a);
								int level_b = database
										.getCompetitionRivalLevel(id_comp,
												gam.id_team_b);
								gam.goles_a = r.nextInt(level_a * 2);
								gam.goles_b = r.nextInt(level_b * 2);
							} else {
								// Game played
								gam.goles_a = ((SceneGame) scn).teams[1].goals;
								gam.goles_b = ((SceneGame) scn).teams[0].goals;
							}
							gam.jugado = 1;

							CompetitionTeamDB comp_a = database
									.getCompetitionTeam(id_comp, gam.id_team_a);
							CompetitionTeamDB comp_b = database
									.getCompetitionTeam(id_comp, gam.id_team_b);
							comp_a.goles_favor = comp_a.goles_favor + gam.goles_a;
							comp_a.goles_contra = comp_a.goles_contra
									+ gam.goles_b;
							comp_b.goles_favor = comp_b.goles_favor + gam.goles_b;
							comp_b.goles_contra = comp_b.goles_contra
									+ gam.goles_a;
							comp_a.jugados = comp_a.jugados + 1;
							comp_b.jugados = comp_b.jugados + 1;
							// A win is worth 3 points and a draw 1 point each. A draw also draws a
							// random penalty winner: nextInt(2) == 0 sends team a on, 1 sends team
							// b. For example, 2-2 with a draw of 1 gives both teams a point and
							// advances team b.
							if (gam.goles_a > gam.goles_b) {
								comp_a.puntos = comp_a.puntos + 3;
								comp_a.ganados = comp_a.ganados + 1;
								comp_b.perdidos = comp_b.perdidos + 1;
								id_equipos_pasan[i] = gam.id_team_a;

							} else if (gam.goles_a < gam.goles_b) {
								comp_b.puntos = comp_b.puntos + 3;
								comp_b.ganados = comp_b.ganados + 1;
								comp_a.perdidos = comp_a.perdidos + 1;
								id_equipos_pasan[i] = gam.id_team_b;

							} else {

								comp_a.puntos = comp_a.puntos + 1;
								comp_b.puntos = comp_b.puntos + 1;
								comp_a.empatados = comp_a.empatados + 1;
								comp_b.empatados = comp_b.empatados + 1;
								gam.ganador_penaltis=rnd.nextInt(2);
								if (gam.ganador_penaltis == 0) {
									id_equipos_pasan[i] = gam.id_team_a;
								} else {
									id_equipos_pasan[i] = gam.id_team_b;
								}
								
								// The penalty achievement is sent only when the random penalty
								// winner is the user's team.
								if (id_equipos_pasan[i]==id_controlado) {
									Achievements.sendAchievement(Achievements.WIN_PENALTIES);
									
								}

							}
							// Both teams' totals and the game itself are written before the next
							// game is processed.
							database.updateCompetitionTeam(comp_a);
							database.updateCompetitionTeam(comp_b);
							database.updateGame(gam);
							i++;
						}
						// The round counter is advanced and saved only after every game of the
						// round is written.
						comp.jornada = comp.jornada + 1;
						database.updateCompetition(comp);

						// Display messages when when the user wins
						// a championship and set achievements
						int score=comp.getLevel() * 25;
						if (comp.type == 1) {
							// With n teams, max_jornada is 2·(n − 1) − 1. For example, 8 teams
							// give 13, so the end-of-league check passes once jornada reaches 14.
							int max_jornada = 2 * (comp.number_teams - 1) - 1;

							if (comp.jornada > max_jornada) {
								List<CompetitionTeamDB> lista = database
										.getLeagueTeams(comp.id);
								// The first team returned by getLeagueTeams is taken as the
								// champion and the last as bottom of the table.
								if (lista.get(0).id_team == id_controlado) {
									// Difficulty levels 1 to 3 each have their own achievement;
									// any other value sends none. Level 15 adds a separate
									// achievement.
									switch (comp.difficulty_level) {
									case 1:
										Achievements
												.sendAchievement(Achievements.WIN_LEAGUE_EASY);
										break;
									case 2:
										Achievements
												.sendAchievement(Achievements.WIN_LEAGUE_MEDIUM);
										break;
									case 3:
										Achievements
												.sendAchievement(Achievements.WIN_LEAGUE_HARD);
										break;
									}
									if (comp.getLevel() == 15) {
										Achievements
												.sendAchievement(Achievements.WIN_LEAGUE_LEVEL_15);
									}

									Achievements.increaseScore(score);
									// The points toast is posted to mHandler, because this code
									// runs on the worker thread.
									Message msg = mHandler.obtainMessage(13);
									msg.arg1 = score;
									mHandler.sendMessage(msg);

								} else {
									if (lista.get(lista.size() - 1).id_team == id_controlado) {
										Achievements
												.sendAchievement(Achievements.LEAGUE_LAST);
									}
								}

							}

						} else if (comp.type == 2) {
							// A cup round with several winners builds the next round from them;
							// for example, 4 games give 4 winners and the next round (jornada +
							// 1). A single game means the final. Only a final won by the user's
							// team counts as a cup win.
							if (id_equipos_pasan.length > 1) {
								database.createCupNextGames(id_equipos_pasan,
										id_comp, comp.jornada + 1);

							} else if (id_equipos_pasan.length == 1
									&& id_equipos_pasan[0] == id_controlado) {
								// Has won the Cup

								switch (comp.difficulty_level) {
								case 1:
									Achievements
											.sendAchievement(Achievements.WIN_CUP_EASY);
									break;
								case 2:
									Achievements
											.sendAchievement(Achievements.WIN_CUP_MEDIUM);
									break;
								case 3:
									Achievements
											.sendAchievement(Achievements.WIN_CUP_HARD);
									break;
								}
								if (comp.getLevel() == 15) {
									Achievements
											.sendAchievement(Achievements.WIN_CUP_LEVEL_15);
								}

								Achievements.increaseScore(score);
								Message msg = mHandler.obtainMessage(13);
								msg.arg1 = score;
								mHandler.sendMessage(msg);
							}
						}

						// Results for the round just played are shown with flag 0. Any response
						// from that screen is handled in state 19.
						scn = new SceneLeagueResults(gameView, id_comp, 0);
						scn.setSceneResponseListener(game);
						scn.startScene();
						Message msg = mHandler.obtainMessage(36);
						mHandler.sendMessage(msg);
						state = 19;
					}
					// Raises the volume on both paths out of state 18, matching the decrease made
					// in state 20.
					SoundManager.increaseVolume();
				} else if (state == 19) {
					
					// After the round's results, any response leads to the league board for a
					// league, or to the cup results with flag 1.
					int id = ((SceneLeagueResults) scn).competition_id;
					CompetitionDB comp = database.getCompetitionDB(id);
					if (comp.type == 1) {
						scn = new SceneLeagueBoard(gameView, id);
						scn.setSceneResponseListener(game);
						scn.startScene();

						state = 16;
					} else {
						scn = new SceneLeagueResults(gameView, id, 1);
						scn.setSceneResponseListener(game);
						scn.startScene();

						state = 17;
					}
				} else if (state == 20) {
					// New game in a competition
					int control = settings.getInt("ControlUser2",
							2);
					// These locals shadow the fields t0 and t1. The match's team a and team b come
					// from the game saved in state 17, and the tactic goes to whichever of them is
					// the user's team.
					TeamPreferences t0 = MainGame.this.game.team_a;
					TeamPreferences t1 = MainGame.this.game.team_b;
					if(scn instanceof SceneTactics)
					    ((MainGame.this.game.id_team_a==game_id_controlado)?t0:t1).tactica = ((SceneTactics) scn).current_tactic;
					if (control == 3 && controller == null) {
						Message msg = mHandler.obtainMessage(3);
						mHandler.sendMessage(msg);
					}
					// The rival level gets 10 added, for example 2 becomes 12. The user's control
					// value goes to whichever side is the user's team, and the AI level goes to
					// the other side.
					game_ai+= 10;
					scn = new SceneGame(
							gameView,
							t0,
							t1,
							5,
							((MainGame.this.game.id_team_a==game_id_controlado)?control:game_ai),
							((MainGame.this.game.id_team_a==game_id_controlado)?game_ai:control),
							mHandler);
					((SceneGame) scn).id_competition = game_id_comp;

					scn.setSceneResponseListener(game);
					scn.startScene();

					state = 18;

					SoundManager.decreaseVolume();
				} else if(state==31){
					//Choose team AI
					
					if (response2 == -1) {
						backToMenu();
					} else {
						// The user's team is stored, and the opponent picker opens with kids_mode
						// on. Its ai_level is read in state 32.
						t0 = ((SceneSelectTeam) scn).option_selected;
						scn = new SceneSelectTeam(gameView, 1, t0.team_id,
								settings, false);
						((SceneSelectTeam) scn).kids_mode=true;
						scn.setSceneResponseListener(game);
						scn.startScene();

						state = 32;
					}
				}
				else if(state==32){
					//Choose team AI crisis personalities
					if (response2 == -1) {
						backToMenu();
					} else {
						t1 = ((SceneSelectTeam) scn).option_selected;
						int control=5;
						// Picker ai_level 0 is passed as 0; any other level gets ten added, for
						// example 3 becomes 13.
						scn = new SceneGame(gameView, t0, t1, 5, control,((SceneSelectTeam)scn).ai_level==0?0: ((SceneSelectTeam)scn).ai_level+10,mHandler);

						scn.setSceneResponseListener(game);
						scn.startScene();

						state = 8;

						SoundManager.decreaseVolume();
					}
					
				}
				else if (state == 33) {

					// Edit menu: 1 opens the team picker in edit mode, 2 uploads all stored teams
					// as a named set, and 3 browses shared sets.
					if (response2 == -1) {
						// Back
						backToMenu();
					}
					else if (response2 == 1) {
						scn = new SceneSelectTeam(gameView, 2, 0, settings, true);
						scn.setSceneResponseListener(game);
						scn.startScene();

						state = 10;
					} else if (response2 == 2) {
						// Send

						try {
							// The upload runs only for a signed-in player. Otherwise message 15
							// shows a dialog asking for a session, and the flow still returns to
							// the menu.
							if (isSignedIn()) {

								String name = ((SceneEditMenu) scn).name;
								String uid=getPlayerIDGame();
								String nickname = getShowNameGame();
								int score = 0;
								List<TeamPreferences> teams = database
										.selectTeamPrefs();
								String team_data = "";
								for (TeamPreferences tp : teams) {
									String tname=tp.name;
									// Quotes, commas and newlines are removed from the name so
									// each team stays one comma-separated line. For example, Real,
									// "B" becomes Real B.
									tname=tname.replaceAll("\"", "");
									tname=tname.replaceAll(",", "");
									tname=tname.replaceAll("\n", "");									
									// Each line holds team id, quoted name, shirt, two RGB colour
									// triples, tactic and raza, ending in a newline.
									team_data += tp.team_id+ ","+"\""+tname +"\","+ tp.camiseta + ","
											+ tp.r1 + "," + tp.g1 + "," + tp.b1
											+ "," + tp.r2 + "," + tp.g2 + ","
											+ tp.b2 + "," + tp.tactica + ","+tp.raza+"\n";
								}
								// Sent as a POST form to new_team_set.php on the host in
								// base_server_url, with the player id, display name, set name,
								// team lines and a score that is always 0.
								Jsoup.connect(
										"http://"+getString(R.string.base_server_url)+"/new_team_set.php")
										.data("id_user", ""+uid, "nickname",
												nickname, "score", "" + score,
												"name", name, "team_data",
												team_data)
										.method(Connection.Method.POST).execute();
								// The achievement is sent only when the POST returns without an
								// exception.
								Achievements
										.sendAchievement(Achievements.CREATE_EQUIPMENT);
							} else {
								// Dispaly an error
								Message msg = mHandler
										.obtainMessage(
												15,
												PlayerBitmap.currentActivity
														.getString(R.string.you_should_start_a_papaya_session));
								mHandler.sendMessage(msg);

							}

						} catch (Exception ex) {
							// Dispaly an error
							Message msg = mHandler
									.obtainMessage(
											15,
											PlayerBitmap.currentActivity
													.getString(R.string.error_contacting_server));
							mHandler.sendMessage(msg);
						}
						backToMenu();
					} else if (response2 == 3) {
						scn = new SceneListTeamSets(gameView, 2, 0);
						scn.setSceneResponseListener(game);
						scn.startScene();
						state = 34;
					}
				} else if (state == 34) {
					// Order and page are read before scn is replaced, so the next list can keep
					// them. Response 1 moves to the next page, 2 swaps order 1 and 2 and returns
					// to page 0, and 3 previews the tapped set.
					int order = ((SceneListTeamSets) scn).order;
					int page = ((SceneListTeamSets) scn).page;
					if (response2 == -1) {
						scn = new SceneEditMenu(gameView, mHandler);
						scn.setSceneResponseListener(game);
						scn.startScene();
						state = 33;
					}
					else if (response2 == 1) {
						// Next page
						scn = new SceneListTeamSets(gameView, order, page + 1);
						scn.setSceneResponseListener(game);

						state = 34;
						scn.startScene();
					} else if (response2 == 2) {
						// Swap order
						scn = new SceneListTeamSets(gameView,
								(order == 1) ? 2 : 1, 0);
						scn.setSceneResponseListener(game);

						state = 34;
						scn.startScene();

					} else if (response2 == 3) {
						// Click on a team set
						int clicked = ((SceneListTeamSets) scn).clicked;
						// The clicked row index selects the set id from the list scene's id_sets
						// array.
						int id_set = ((SceneListTeamSets) scn).id_sets[clicked];
						scn = new ScenePreviewTeamSet(gameView, order, page,
								id_set);
						scn.setSceneResponseListener(game);

						state = 35;
						scn.startScene();
					}
				} else if (state == 35) {
					if (response2 == -1) {
						// Going back from a preview returns to the same order and page; any other
						// response goes to the main menu.
						int order = ((ScenePreviewTeamSet) scn).order;
						int page = ((ScenePreviewTeamSet) scn).page;

						scn = new SceneListTeamSets(gameView, order, page);
						scn.setSceneResponseListener(game);

						state = 34;
						scn.startScene();
					} else {
						backToMenu();
					}
				} else if (state == 50) {
					// Response 1 joins as a guest and 2 hosts; both go to the team picker. The
					// handshake flags are cleared so nothing from a previous match counts. Only
					// the host starts the connection to remote_address.
					if (response2 == 1 || response2 == 2) {

						scn = new SceneSelectTeam(gameView, 0, 0, settings,
								true);
						scn.setSceneResponseListener(game);
						scn.startScene();
						state = 51;
						is_host = false;
						team_received = false;
						tactic_received = false;
						tactic_set=false;
						if (response2 == 2) {
							is_host = true;
							Log.e("STRIKER",remote_address);
							connectDevice();
						}
					} else {
						backToMenu();
					}
				} else if (state == 51) {
					if (response2 == -1) {
						backToMenu();
					} else {
						// The local pick goes into the local slot (t0 for the host, t1 for the
						// guest), and its id is sent to the peer as a "team#" line.
						if(is_host)
							t0 = ((SceneSelectTeam) scn).option_selected;
						else
							t1 = ((SceneSelectTeam) scn).option_selected;
							
						sendMessage("team#"+((SceneSelectTeam) scn).option_selected.team_id);
						scn = new SceneTactics(gameView, settings);
						scn.setSceneResponseListener(game);
						scn.startScene();
						state = 52;

					}
				}else if (state == 52) {
					if (response2 == -1) {
						backToMenu();
					} else {
						// The local tactic goes onto the local team and is sent as "tactic#". The
						// match starts here only if the peer's team and tactic already arrived;
						// otherwise the handler starts it when "tactic#" arrives.
						if(is_host)
						    t0.tactica = ((SceneTactics) scn).current_tactic;
						else
						    t1.tactica = ((SceneTactics) scn).current_tactic;
						tactic_set=true;
						sendMessage("tactic#"+((SceneTactics) scn).current_tactic);
						if(team_received && tactic_received){
							gotoBluetoothGame();
						}

						SoundManager.decreaseVolume();

					}
				}
			}
		}).start();
	}

	private synchronized void gotoBluetoothGame(){
		// team_received is not checked here. Callers check it, or rely on "team#" arriving before
		// "tactic#". The worker and the UI thread may both get here; only the first starts the
		// match (state 53).
		if(tactic_set && tactic_received && state!=53){
			int control=settings.getInt("ControlUser2", 2);
			if(control==3 && controller==null){
				Message msg=mHandler.obtainMessage(3);
				mHandler.sendMessage(msg);
			}
			if(is_host){
			   // The host runs the simulation with multiplayer set and 1000 as the second side's
			   // control value. The guest runs SceneGameViewer, which is fed by incoming "pos#"
			   // lines.
			   scn=new SceneGame(gameView,t0,t1,5,control,1000,mHandler);
			   ((SceneGame)scn).multiplayer=true;
			}
			else scn=new SceneGameViewer(gameView,t0,t1,5,control,mHandler);
			scn.setSceneResponseListener(this);
			scn.startScene();
			// GameStates.teams is read after startScene. The host keeps the second team's control
			// as remote_control, which "rcontrol#" lines overwrite. The guest keeps it as
			// local_control.
			if(is_host){
				GameStates.remote_control=GameStates.teams[1].control;
			}
			else{
				GameStates.local_control=GameStates.teams[1].control;
			}
			state=53;
			
		}
	}
	/**
	 * Looks up remote_address on the default adapter and asks bluetoothService to connect to that
	 * device, with false as the second argument.
	 */
	private void connectDevice() {
		// Get the device MAC address
		String address = remote_address;
		// Get the BluetoothDevice object
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);

		// Attempt to connect to the device
		bluetoothService.connect(device, false);
	}
	/**
	 * Sends a message.
	 * 
	 * @param message
	 *            A string of text to send.
	 */
	private void sendMessage(String message) {
		// Check that we're actually connected before trying anything
		if (bluetoothService.getState() != BluetoothService.STATE_CONNECTED) {
			mHandler.obtainMessage(16, "Not connected").sendToTarget();
			return;
		}

		// Check that there's actually something to send
		if (message.length() > 0) {
			// Get the message bytes and tell the BluetoothService to write
			byte[] send = (message + "\n").getBytes();
			bluetoothService.write(send);
			// Reset out string buffer to zero
			mOutStringBuffer.setLength(0);
		}
	}

	// The Handler for banner, dialog, sharing and Bluetooth messages
	public final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Show the banner with a fade in
				AdView ad = (AdView) findViewById(R.id.adView);
				ad.setVisibility(View.VISIBLE);
				// Fades the banner in over 400 ms. setFillAfter keeps the final alpha after the
				// animation ends.
				AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
				animation.setDuration(400);
				animation.setFillAfter(true);
				animation.setInterpolator(new AccelerateInterpolator());
				ad.startAnimation(animation);
			} else if (msg.what == 2) {
				// Hide the banner with a fade out
				AdView ad = (AdView) findViewById(R.id.adView);
				// The fade-out runs only if the banner is visible, so the delayed hide after
				// onReceiveAd does nothing once the banner is already gone.
				if (ad.getVisibility() == View.VISIBLE) {
					ad.setVisibility(View.GONE);
					AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
					animation.setDuration(400);
					animation.setFillAfter(true);
					animation.setInterpolator(new AccelerateInterpolator());
					ad.startAnimation(animation);
				}
			} else if (msg.what == 5) {
				// Load a new banner
				AdView ad = (AdView) findViewById(R.id.adView);
				ad.loadAd(new AdRequest());
			} else if (msg.what == 3) {
				// Controller creation runs here because it starts a connection UI that needs the
				// main thread.
				createController();
			} else if (msg.what == 4) {
				AlertDialog alertDialog = new AlertDialog.Builder(
						PlayerBitmap.currentActivity)
						.setTitle(getString(R.string.app_name))
						.setMessage(getString(R.string.available_soon))
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Do nothing
									}
								}).create();
				alertDialog.show();

			} else if (msg.what == 6) {
				// Opens a colour picker for the current SceneEdit, passing arg1 through. scn must
				// be a SceneEdit when message 6 is sent.
				ColorPickerDialog cdc = new ColorPickerDialog(
						PlayerBitmap.currentActivity, (SceneEdit) scn, msg.arg1);
				cdc.show();
			} else if (msg.what == 7) {
				// Text prompt prefilled with msg.obj. On OK, the trimmed text goes to setName on
				// whichever of SceneEdit or SceneEditMenu is current. The title is set only for
				// the team-set name.
				final EditText input = new EditText(
						PlayerBitmap.currentActivity);
				input.setText((String) msg.obj);
				AlertDialog.Builder alert = new AlertDialog.Builder(
						PlayerBitmap.currentActivity);
				if (scn instanceof SceneEditMenu) {
					alert.setTitle(getString(R.string.name_for_team_set));
				}
				alert.setView(input).setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								String value = input.getText().toString()
										.trim();
								if (scn instanceof SceneEdit) {
									((SceneEdit) scn).setName(value);
								} else if (scn instanceof SceneEditMenu) {
									((SceneEditMenu) scn).setName(value);
								}
							}
						})
						.setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
									}
								}).show();
				

			} else if (msg.what == 8) {
				try {
					// On startup, a signed-out player gets the sign-in offer. A signed-in player
					// gets one of two prompts, depending on the stored ApplicationVersion compared
					// with the installed versionCode. An older installed version shows nothing,
					// and any exception skips the prompts.
					int gameExecutions = settings.getInt("GameExecutions", 0);

					if (!isSignedIn()) {
						new AlertDialog.Builder(PlayerBitmap.currentActivity)
								.setTitle(R.string.google_game_services)
								.setMessage(getString(R.string.game_services))
								.setPositiveButton(
										getString(android.R.string.yes),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.dismiss();
												signInGames();
											}
										})
								.setNegativeButton(
										getString(android.R.string.no),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.dismiss();
											}
										}).create().show();
					} else {
						PackageInfo pkgInfo = getPackageManager()
								.getPackageInfo(getPackageName(),
										PackageManager.GET_ACTIVITIES);
						final int currentVersion = pkgInfo.versionCode;
						tracker.trackEvent("Start", "Version",
								pkgInfo.versionName, 0);

						int lastVersion = settings.getInt(
								"ApplicationVersion", 0);

						if (lastVersion == currentVersion) {
							// The rate prompt appears only on an unchanged version, while
							// GameRated is unset, and when GameExecutions is a multiple of 4.
							// onCreate increments that count on each launch, so it appears on the
							// 4th, 8th and later such launches.
							if (!settings.getBoolean("GameRated", false)
									&& gameExecutions % 4 == 0) {
								new AlertDialog.Builder(
										PlayerBitmap.currentActivity)
										.setTitle(R.string.do_you_like)
										.setMessage(
												getString(R.string.if_you_like))
										.setPositiveButton(
												getString(R.string.rate_now),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														// GameRated is stored before the store page opens,
														// so the rate prompt never returns after the player
														// accepts.
														SharedPreferences.Editor edit = settings
																.edit();
														edit.putBoolean(
																"GameRated",
																true);
														edit.commit();
														dialog.dismiss();

														Intent goToMarket = new Intent(
																Intent.ACTION_VIEW,
																Uri.parse("market://details?id="
																		+ "com.solvoza.android.strikersoccer"));
														startActivity(goToMarket);

													}
												})
										.setNegativeButton(
												getString(R.string.remind_later),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														dialog.dismiss();
													}
												}).create().show();

							}
						}
						// Check if there is an update
						else if (currentVersion > lastVersion) {
							// We need to show the changelog
							new AlertDialog.Builder(
									PlayerBitmap.currentActivity)
									.setTitle(
											getString(R.string.whats_new,
													pkgInfo.versionName))
									.setMessage(getString(R.string.changelog))
									.setPositiveButton(android.R.string.ok,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													SharedPreferences.Editor edit = settings
															.edit();
													edit.putInt(
															"ApplicationVersion",
															currentVersion);
													edit.commit();
													dialog.dismiss();

												}
											}).create().show();
						}

					}
				} catch (Exception ex) {
				}
			} else if (msg.what == 10) {
				// Opens a social page in the browser.
				String url = "http://www.twitter.com/example_studio";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			} else if (msg.what == 11) {
				String url = "http://www.facebook.com/example_studio";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			} else if (msg.what == 13) {
				// Shows the points from arg1, posted when a competition is won in state 18.
				Toast.makeText(
						PlayerBitmap.currentActivity,
						getString(R.string.points_scored, msg.arg1),
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 14) {
				// Forces a redraw of the game view.
				gameView.invalidate();
			} else if (msg.what == 15) {
				// Dispaly an error
				AlertDialog alertDialog = new AlertDialog.Builder(
						PlayerBitmap.currentActivity)
						.setTitle(getString(R.string.something_wrong))
						.setMessage((String) msg.obj)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Do nothing
									}
								}).create();
				alertDialog.show();
			} else if (msg.what == 16) {
				Toast.makeText(PlayerBitmap.currentActivity, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 17) {
				String url = "http://plus.google.com/u/0/000000000000000000000/posts";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			} else if (msg.what == 18) {
				// A new task is created each time, since an AsyncTask can execute only once.
				new RetreiveFeedTask().execute();
			} else if(msg.what==19){
				// Shares the current score, then counts shares in settings. The achievement is
				// sent only on exactly the third share, so later shares do not resend it.
				shareIntent("New record in Striker Soccer", "I've already scored "+Achievements.getCurrentScore()+" points in the classic football game Striker Soccer, do you want to play with me? http://link.example/game");
				int num_shares=settings.getInt("NumGameShares", 0);
				num_shares++;
				SharedPreferences.Editor edit = settings.edit();
				edit.putInt("NumGameShares",	num_shares);
				edit.commit();
				if(num_shares==3)
				  Achievements.sendAchievement(Achievements.PROUD_PLAYER);
			}
			else if(msg.what==36){
				showInterstitial();
			}

			else if (msg.what == 50){
				// Asks the user to turn Bluetooth on; the answer arrives in onActivityResult as
				// REQUEST_ENABLE_BT.
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			}
			else if (msg.what == 51) {
				// Bluetooth state changes are not handled
				switch (msg.arg1) {
				default:
					break;
				}
			}
			else if(msg.what==54){
			    // Logs the bytes written to the peer as text.
			    byte[] writeBuf = (byte[]) msg.obj;
			    // Compose the message as a string.
			    String writeMessage = new String(writeBuf);
			    Log.e("STRIKER", "write="+writeMessage);
			}
			else if(msg.what==55){
				// Sends a line from msg.obj to the peer on the main thread, through sendMessage.
				Log.e("STRIKER", "sendremote="+(String)msg.obj);
				MainGame.this.sendMessage((String)msg.obj);
			}else if(msg.what==53){
				// One line received from the peer. A null line is ignored. A number that fails to
				// parse is logged and the line dropped.
				String readMessage=(String)msg.obj; 
			    Log.e("STRIKER", "read="+readMessage);
			    if(readMessage==null){
			    	return;
			    }
			    try{
			    if(readMessage.startsWith("team#")){
			    	// A "team#id" line loads that team from the database into the peer's slot: t1
			    	// for the host, t0 for the guest. trim removes any trailing whitespace before
			    	// parseInt.
			    	TeamPreferences t=database.selectTeam(Integer.parseInt(readMessage.substring("team#".length()).trim()));
			    	if(is_host)
			    		t1=t;
			    	else
			    		t0=t;
			    	team_received=true;
			    }
			    else if(readMessage.startsWith("tactic#")){
			    	int tactic=Integer.parseInt(readMessage.substring("tactic#".length()).trim());
			    	database.selectTeam(tactic);
			    	// The peer's tactic is dropped if the peer's team has not arrived yet. The
			    	// match starts from here only when no SceneGame or SceneGameViewer is running,
			    	// so a late or repeated tactic does not restart it.
			    	TeamPreferences target=is_host?t1:t0;
			    	if(target==null)
			    		return;
			    	target.tactica=tactic;
			    	
			    	tactic_received=true;
			    	if(scn==null || (!(scn instanceof SceneGame) && !(scn instanceof SceneGameViewer)))
			    	    gotoBluetoothGame();
			    }
			    else if(readMessage.startsWith("rcontrol#")){
			    	// Needs seven ';'-separated fields and a remote control. For example,
			    	// "rcontrol#1;5;0.5;-0.2;1;10.0;20.0" gives control_s true, force 5, direction
			    	// 0.5 and -0.2, control_dir true, and position 10.0 and 20.0. Only "1" reads
			    	// as true.
			    	String cachos[]=readMessage.substring("rcontrol#".length()).split(";");
			    	if(cachos.length<7 || GameStates.remote_control==null)
			    		return;
			    	boolean control_s=cachos[0].equals("1");
			    	int control_s_force=Integer.parseInt(cachos[1].trim());
			    	float control_dirx=Float.parseFloat(cachos[2]);
			    	float control_diry=Float.parseFloat(cachos[3]);
			    	boolean control_dir=cachos[4].equals("1");
			    	float control_s_x=Float.parseFloat(cachos[5]);
			    	float control_s_y=Float.parseFloat(cachos[6]);
			    	GameStates.remote_control.control_s=control_s;
			    	GameStates.remote_control.control_s_force=control_s_force;
			    	GameStates.remote_control.control_dirx=control_dirx;
			    	GameStates.remote_control.control_diry=control_diry;
			    	GameStates.remote_control.control_dir=control_dir;
			    	GameStates.remote_control.control_s_x=control_s_x;
			    	GameStates.remote_control.control_s_y=control_s_y;
			    }
			    else if(readMessage.startsWith("pos#")){
			    	// Needs three floats and an existing ball; for example "pos#1.0;2.0;0.5" sets
			    	// ball x, y and z.
			    	String cachos[]=readMessage.substring("pos#".length()).split(";");
			    	if(cachos.length<3 || GameStates.ball==null)
			    		return;
			    	float x=Float.parseFloat(cachos[0]);
			    	float y=Float.parseFloat(cachos[1]);
			    	float z=Float.parseFloat(cachos[2]);
			    	GameStates.ball.x=x;
			    	GameStates.ball.y=y;
			    	GameStates.ball.z=z;
			    }
			    }catch(NumberFormatException e){
			    	Log.e("STRIKER", "unreadable message="+readMessage);
			    }
	     }else if (msg.what == 52) {
		    	 Log.e("STRIKER", "device msg="+msg.getData().getString("device_name"));
		    	 // When a device connects while the lobby (state 50) is showing, 1 is passed to
		    	 // that SceneBluetoothGame through enviarRespuesta.
		    	 if(state==50){
		    		 Log.e("STRIKER", "device msg=50 "+msg.getData().getString("device_name"));
		    		 ((SceneBluetoothGame) scn).enviarRespuesta(1);
		    	 }
			}
		}
	};

	private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
	private static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
	/**
	 * Request code shared by message 50 and onActivityResult.
	 */
	private static final int REQUEST_ENABLE_BT = 3;


	/**
	 * Asks the user to make this device discoverable for 300 seconds, unless it is already
	 * connectable and discoverable.
	 */
	private void ensureDiscoverable() {
		if (mBluetoothAdapter.getScanMode() !=
				BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
			startActivity(discoverableIntent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE_SECURE:
			if (resultCode == Activity.RESULT_OK) {
				connectDevice(data, true);
			}
			break;
		case REQUEST_CONNECT_DEVICE_INSECURE:
			if (resultCode == Activity.RESULT_OK) {
				connectDevice(data, false);
			}

			break;
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode != Activity.RESULT_OK) {
				// Bluetooth is not enabled or user refused to enable it
				Toast.makeText(this, "bt_not_enabled_leaving",
						Toast.LENGTH_SHORT).show();
				finish();
			}

			break;
		}
	}
	private void connectDevice(Intent data, boolean secure) {
	}

	@Override
	protected void onResume() {
		alert("onResume");
		super.onResume();
		// Dialogs and toasts use currentActivity as their context, so it is refreshed on every
		// resume.
		PlayerBitmap.currentActivity = this;

		// An existing scene is unpaused. If scn was cleared, for example before a sign-in screen,
		// a fresh main menu starts in state 0.
		if (scn != null) {
			alert("onResume not null");
			scn.unpauseScene();
		} else {
			alert("onResume null");
			// If the activity doesn't have a scene yet,
			// let's create a new one.
			scn = new SceneMainMenu(gameView, 4,mHandler);
			scn.setSceneResponseListener(this);
			scn.startScene();

			state = 0;
		}

		SoundManager.startMusic();

		// The Bluetooth service starts only from STATE_NONE, so a resume does not restart a
		// running or connected service.
		if (bluetoothService != null) {
			// Only if the state is none (0), do we know that we haven't
			// started already
			if (bluetoothService.getState() == BluetoothService.STATE_NONE) {
				// Start the Bluetooth services
				bluetoothService.start();
			}
		}


	}

	@Override
	protected void onPause() {
		alert("onPause");
		super.onPause();
		// The global pause state is set before the scene pauses.
		GameStates.mState = GameStates.STATE_PAUSE;

		SoundManager.pauseMusic();

		if (scn != null) {
			scn.pauseScene();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning false without calling super leaves key events unhandled by this activity.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		alert("onCreate");
		// Window flags and features are set before super.onCreate and setContentView;
		// requestWindowFeature must come before content is set.
		Window win = getWindow();
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		// Sensor landscape lets the screen use either landscape direction on SDK 9 and later;
		// older versions lock to one landscape direction.
		if (Build.VERSION.SDK_INT >= 9) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		super.onCreate(savedInstanceState);

		mOutStringBuffer = new StringBuffer("");
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// The database helper is pointed at the app's databases directory, next to its files
		// directory.
		DataBaseHelper.DB_PATH = getFilesDir() + "/../databases/";
		competition_teams = null;
		System.gc();

		// Load the sensors
		if (Build.VERSION.SDK_INT >= 8) {

			try {
				mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

				mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				mDisplay = mWindowManager.getDefaultDisplay();
			} catch (Exception ex) {
			}

		}

		settings = getSharedPreferences(PREFS_NAME, 0);
		Achievements.settings = settings;
		// Counts launches; the rate prompt in message 8 reads this count.
		int gameExecutions = settings.getInt("GameExecutions", 0);
		gameExecutions++;
		SharedPreferences.Editor edit = settings.edit();
		edit.putInt("GameExecutions", gameExecutions);
		edit.commit();

		PlayerBitmap.currentActivity = this;
	
		database = new DataBaseHelper(this);

		// If the database cannot be created, onCreate returns here, before the content view,
		// scenes, tracker and ads are set up.
		try {
			database.createDataBase();

		} catch (Exception ioe) {
			return;
		}
		database.openDataBase();
		database.createCompetition();
		// The tracker dispatches queued events every 20 seconds; onDestroy dispatches the rest
		// before stopping it.
		tracker = GoogleAnalyticsTracker.getInstance();
		// Start the tracker
		tracker.start("UA-XXXXXXX-X", 20, this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Configure static game elements
		GameStates.initialize(dm);

		// Create the sound player with the current activity

		SoundManager.createPlayer(this,
				settings.getBoolean("SoundEnabled", true));

		// Load the UI
		setContentView(R.layout.main);
		// Load the game view
		gameView = (GameView) findViewById(R.id.SurfaceView01);
		// Load the ad layout
		RelativeLayout lay = (RelativeLayout) findViewById(R.id.ad);

		// Creates the MainMenu scene
		scn = new SceneMainMenu(gameView, 4,mHandler);
		scn.setSceneResponseListener(this);

		// Let's create the admob ad
		AdView ad = (AdView) findViewById(R.id.adView);
		// The banner stays hidden until onReceiveAd posts message 1.
		ad.setVisibility(View.GONE);
		ad.setAdListener(this);

		// Ad startup
		interstitial = new InterstitialAd(this, 
			        "ca-app-pub-0000000000000000/0000000000");
	    // After an interstitial is dismissed, the next one is requested at once, so
	    // showInterstitial usually finds one ready.
	    AdListener listener=new com.google.ads.AdListener() {
		    @Override
		    public void onDismissScreen(Ad arg0) {
		      // Interstitial on dismiss, load a new interstitial 
		      AdRequest adRequest = new AdRequest();
		      interstitial.loadAd(adRequest);
		    }
		    @Override
		    public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
		      //Nothing
		    }
		    @Override
		    public void onLeaveApplication(Ad arg0) {}
		    @Override
		    public void onPresentScreen(Ad arg0) {}
		    @Override
		    public void onReceiveAd(Ad arg0) {}
	    };
	    interstitial.setAdListener(listener);
		
	
		AdRequest adRequest = new AdRequest();
	    interstitial.loadAd(adRequest);
		
	    sHandler=this.mHandler;

	}
	/**
	 * Shows a ready interstitial and requests the next one. If none is ready, it only requests
	 * one, so this call shows nothing.
	 */
	public void showInterstitial(){
		if(interstitial!=null){
		    // Show interstitial
		    if (interstitial.isReady()) {
		      interstitial.show();
		      interstitial.loadAd(new AdRequest());
		      
		    } else {
		      AdRequest adRequest = new AdRequest();
		      interstitial.loadAd(adRequest);
		    }
		}
	}
	/**
	 * Starts the current scene, if there is one.
	 */
	public static void startGame() {
		if (scn != null) {
			// At this point the game can start
			scn.startScene();
		}
	}
	/**
	 * Creates controller 1, registers this activity for status, button and joystick events, then
	 * starts the controller's connection UI on currentActivity. It runs from message 3, on the
	 * main thread.
	 */
	private void createController() {
		controller = new Controller(1);

		// add listeners for status, button and stick events
		controller.addStatusListener(this);
		controller.addButtonListener(this);
		controller.addJoystickListener(this);

		controllerUi = new ControllerAndroidUi(
				PlayerBitmap.currentActivity, controller);
		controllerUi.startConnectionProcess();

	}

	/**
	 * Listeners are removed before disconnecting. An IOException on disconnect is ignored, and
	 * controller is cleared so a later message 3 request can create a new one.
	 */
	private void destroyController() {
		if (controller != null) {
			try {
				controller.removeStatusListener(this);
				controller.removeButtonListener(this);
				controller.removeJoystickListener(this);
				controller.disconnect();
			} catch (IOException e) {
				// Nothing
			}
			controller = null;
		}
	}

	// Called when the activity is closed
	@Override
	protected void onDestroy() {
		// Releases sound, database, controller, shared bitmaps, the scene, the tracker and the
		// Bluetooth service. The tracker dispatches queued events before it stops.
		alert("onDestroy");
		super.onDestroy();

		SoundManager.pauseMusic();
		SoundManager.release();
		database.close();
		destroyController();

		PlayerBitmap.currentActivity = null;
		PlayerBitmap.recycle();

		if (scn != null) {
			scn.stopScene();
			scn.recycle();
			scn = null;
		}

		if (tracker != null) {
			tracker.dispatch();
			tracker.stop();
			tracker = null;
		}

		// Let's recycle the assets from the game
		GameStates.teams = null;
		
		if (bluetoothService != null)
			bluetoothService.stop();

		
		System.gc();
	}

	/**
	 * Starts a new main menu and sets state 0. It does not stop the old scene; the worker thread
	 * in getSceneResponse already stopped and recycled it.
	 */
	private void backToMenu() {
		scn = new SceneMainMenu(gameView, 4,mHandler);
		scn.setSceneResponseListener(this);
		scn.startScene();
		state = 0;
	}

	@Override
	public void onDismissScreen(Ad arg0) {
		//nothing
	}

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
		// Calls bannerReturned on failure as well as on success, so an ad scene shows its next
		// button even without a banner.
		bannerReturned();
	}

	@Override
	public void onLeaveApplication(Ad arg0) {
		//Nothing
	}

	@Override
	public void onPresentScreen(Ad arg0) {
		//Nothing
	}

	@Override
	public void onReceiveAd(Ad arg0) {
		// Show the banner and hide it again after 40 seconds
		Message msg=mHandler.obtainMessage(1);
		mHandler.sendMessage(msg);
		msg=mHandler.obtainMessage(2);
		mHandler.sendMessageDelayed(msg, 40000L);
		bannerReturned();
	}

	private void bannerReturned() {
		// Only an ad scene has a next button to reveal; any other scene is left alone.
		if (scn != null && scn instanceof SceneAd) {
			((SceneAd) scn).showButtonNext();
		}
	}

	@Override
	public void batteryUpdate(BatteryEvent arg0) {

	}

	@Override
	public void connected(ControllerEvent arg0) {

	}

	@Override
	public void disconnected(DisconnectEvent arg0) {

	}

	@Override
	public void joystickMoved(JoystickEvent arg0) {

		// Joystick moves go straight to the listener given to setZeemote.
		zeemote.joystickMoved(arg0);
	}

	@Override
	public void buttonPressed(ButtonEvent arg0) {

	}

	@Override
	public void buttonReleased(ButtonEvent arg0) {

		// Only releases are forwarded; button presses are ignored.
		zeemote.buttonReleased(arg0);

	}
}
