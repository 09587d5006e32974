/*
 * Connects a caller to Google Play Games services (sign-in, scores, achievements, leaderboards,
 * cloud app state and real-time multiplayer) through simple methods that return strings, byte
 * arrays and ints. Many requests finish in listener callbacks that write into shared fields:
 * leaderboard JSON arrays, a cache of fetched images, a queue of incoming messages and a static
 * game state. The caller later reads these fields through getter methods. In a multiplayer match,
 * an invitation or a player selection leads to onActivityResult, which creates or joins a room.
 * The room callbacks then open the waiting room, and onPeersConnected starts play once enough
 * players are connected. Room failures set STATE_GAME_FAIL and clear the keep-screen-on flag,
 * which room entry had set.
 */
package com.solvoza.android.strikersoccer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.appstate.OnStateLoadedListener;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.OnLeaderboardMetadataLoadedListener;
import com.google.android.gms.games.leaderboard.OnLeaderboardScoresLoadedListener;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself for room, message, invitation and app-state callbacks, so every room config
 * built here sends those events back to this same instance.
 */
public class UnityGamesActivity extends BaseGameActivity implements 
		RealTimeMessageReceivedListener, RoomStatusUpdateListener, RoomUpdateListener, 
		OnInvitationReceivedListener, OnStateLoadedListener {
	/**
	 * While false, alert builds its message string but never logs it.
	 */
	protected static final boolean debug_mode = false;
	/**
	 * Neither this code nor REQUEST_ACHIEVEMENTS has a case in onActivityResult, so both results
	 * reach the empty default branch.
	 */
	private static final int REQUEST_LEADERBOARD = 123124;
	private static final int REQUEST_ACHIEVEMENTS = 123125;
	/**
	 * Stays null until the first metadata callback for the "top" mode, so its getter returns ""
	 * until then.
	 */
	public JSONArray leaderboardMetaDataTop = null;
	public JSONArray leaderboardMetaDataCentered = null;
	public JSONArray leaderboardMetaDataFriends = null;
	/**
	 * Slot used for cloud save and load; onStateLoaded and onStateConflict overwrite it with the
	 * key the service reports.
	 */
	public int cloudDataKey = 0;
	/**
	 * Version from the last onStateConflict; resolveConflictCloudDataGames must pass it back, so
	 * it is only meaningful after a conflict.
	 */
	public String conflictVersion = "";
	private ImageManager imageManager;
	/**
	 * Keyed by the exact string given to fetchNewImageGame, not by the Uri the loader reports
	 * back.
	 */
	private Hashtable<String, Bitmap> fetchedImages;
	
	// real time multiplayer
	private static final int RC_SELECT_PLAYERS = 10000;
    private static final int RC_INVITATION_INBOX = 10001;
    private static final int RC_WAITING_ROOM = 10002;
    /**
     * Stored by onInvitationReceived so that the inbox result does not join the same invitation a
     * second time.
     */
    String mIncomingInvitationId = "";
    /**
     * Stays empty until startUnityGame sets it. While empty, onRealTimeMessageReceived accepts
     * messages from every sender.
     */
    String mParticipantID = "";
    String mRoomId = "";
    Room mRoom = null;
    boolean mPlaying = false;
    /**
     * Set by startUnityGame to the room creator's id; iamMaster is true only when that id equals
     * this player's participant id.
     */
    public String  masterParticipant = "";
    public boolean iamMaster = false;
    /**
     * The count includes this player, so one connected peer is enough to start.
     */
    static final int MIN_PLAYERS = 2;
    /**
     * FIFO of raw message payloads, filled by onRealTimeMessageReceived and drained by
     * getGameMessage.
     */
    public ArrayList<byte[]> realGameMessages;
    /**
     * Static, so it is shared by every instance of the activity. It starts at 0, which matches
     * none of the STATE_ constants.
     */
    private static int gameState = 0;
    /**
     * Codes reported by getGameState; the failure paths write STATE_GAME_FAIL and startUnityGame
     * writes STATE_PLAYING.
     */
    public static final int STATE_START   = 1; 
    public static final int STATE_PLAYING = 2;
    public static final int STATE_GAME_FAIL  = 3; 
    public static final int STATE_FINISHED = 4;
	
	@Override
	public void onCreate(Bundle savedInstanceState){

		// Queue, image table and image manager are created before delegating to the base class, so
		// they already exist when later callbacks use them.
		realGameMessages = new ArrayList<byte[]>();
		
		fetchedImages = new Hashtable<String, Bitmap>();
		
		imageManager = ImageManager.create(getBaseContext());
		
		super.onCreate(savedInstanceState);
		
	}
	
	// results of the invitation inbox, player selection and waiting room screens
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		 // Each result goes to the base class first; only the three multiplayer request codes are
		 // handled below.
		 super.onActivityResult(requestCode, responseCode, intent);
		 alert("activity result = "+requestCode);
		    
		    switch (requestCode) {
		    case RC_INVITATION_INBOX:
		        // A cancelled or failed inbox result joins nothing, nor does the invitation that
		        // onInvitationReceived has already accepted.
		        if (responseCode == Activity.RESULT_OK) {
		        	
		            // The inbox screen returns the chosen invitation as a parcelable under the key
		            // "invitation".
		            Bundle extras = intent.getExtras();		            	
		            Invitation invitation = extras.getParcelable("invitation");
		            
		            RoomConfig.Builder b = makeBasicRoomConfigBuilder();
		            
		            // setup game
		            RoomConfig roomConfig =
		                    b.setInvitationIdToAccept(invitation.getInvitationId())
		                        .build();
		            
		            // Example: if the inbox returns the id that onInvitationReceived stored, no
		            // second join happens; any other id is joined here.
		            if (!invitation.getInvitationId().equals(mIncomingInvitationId))
		            	getGamesClient().joinRoom(roomConfig);
		            // The screen stays on from room entry until a failure, cancel or leave clears
		            // the flag.
		            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		            alert("5) invited ok");
		            
		        }
		        break;
	
		    case RC_SELECT_PLAYERS:
		        // we got the result from the "select players" UI -- ready to create the room
		        if (responseCode == Activity.RESULT_OK) {
		 
	                // get the invitee list
	                final ArrayList<String> invitees =
	                    intent.getStringArrayListExtra("players");
	 
	                // get automatch criteria
	                Bundle autoMatchCriteria = null;
	                // Both extras default to 0 when absent, and 0 means no auto-match.
	                int minAutoMatchPlayers =
	                    intent.getIntExtra("min_automatch_players", 0);
	                int maxAutoMatchPlayers =
	                    intent.getIntExtra("max_automatch_players", 0);
	 
	                // Example: min 1, max 3 builds criteria for one to three random opponents with
	                // exclusive bit mask 0. A min of 0 leaves only the named invitees.
	                if (minAutoMatchPlayers > 0) {
	                    autoMatchCriteria =
	                        RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers,
	                            maxAutoMatchPlayers, 0);
	                } else {
	                    autoMatchCriteria = null;
	                }
	 
	                // create the room
	                RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
	                roomConfigBuilder.addPlayersToInvite(invitees);
	                if (autoMatchCriteria != null) {
	                    roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
	                }
	                RoomConfig roomConfig = roomConfigBuilder.build();
	                // The outcome arrives in onRoomCreated, which opens the waiting room.
	                getGamesClient().createRoom(roomConfig);
	                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		        }
		        break;
	
		    case RC_WAITING_ROOM:
		        // we got the result from the "waiting room" UI.
		        if (responseCode != Activity.RESULT_OK){
		        	if (responseCode == Activity.RESULT_CANCELED) {
		        		// cancel
		        		getGamesClient().leaveRoom(this,mRoomId);
		        		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		        	}else{
		        		// Non-OK codes other than cancel and 10005 are ignored. A cancel leaves
		        		// the room without marking failure; RESULT_OK does nothing here because
		        		// play starts from onPeersConnected.
		        		if (responseCode == 10005) {
		        			// left the room
		        			getGamesClient().leaveRoom(this,mRoomId);
		        			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		            		gameState = STATE_GAME_FAIL;
		        		}		
		        	}
		        }		    
		        
		        break;
		    
		    default:
		        // nothing to do
		    }		
			
	}
	
	
	/**
	 * Static, so static helpers such as drawableToBitmap can log through it too.
	 */
	public static void alert(String txt){
		if (debug_mode)
			Log.d("Unity", txt);
	}
	
	@Override
	public void onStop(){
		// Leaves any open room when the activity stops, then clears the id so a later stop does
		// not leave the room again.
		if (!mRoomId.equals("")){
            getGamesClient().leaveRoom(this, mRoomId);
			mRoomId = "";
			mRoom = null;
		}
		super.onStop(); 
	}
	
	public void signInGames(){
		alert("1) sign in");
		// The result arrives in onSignInSucceeded or onSignInFailed.
		beginUserInitiatedSignIn();
	}
	
	public void signOutGames(){
		signOut();
		alert("1) sign out");
	}
	
	public void sendScoreGame(String LEADERBOARD_ID, int score){
		
		// Scores sent while signed out are dropped, not queued for later.
		if ( isSignedIn() ) {
	    	getGamesClient().submitScore(LEADERBOARD_ID, score);
	    }
		alert("2) sendScoreGame");
	}
	
	public void sendAchievementGame(String achievement){
		
		if ( isSignedIn() ) {
	    	getGamesClient().unlockAchievement(achievement);
	    }
		alert("2) sendAchievementGame");
	}
	
	public void sendIncrementalAchievementGame(String achievement, int val){
		
		// Increments by val steps; like the other senders, it does nothing while signed out.
		if ( isSignedIn() ) {
	    	getGamesClient().incrementAchievement(achievement, val);
	    }
		alert("2) sendIncrementalAchievementGame");
	}
	
	public void showLeaderboardsGames(String LEADERBOARD_ID){
		// Unlike the score senders, this does not check sign-in first.
		startActivityForResult(getGamesClient().getLeaderboardIntent(LEADERBOARD_ID),
					REQUEST_LEADERBOARD);
		alert("3) showLeaderboardsGames");
	}
	
	public void showAchievementsGames(){
		startActivityForResult(getGamesClient().getAchievementsIntent(), REQUEST_ACHIEVEMENTS);
		alert("3) showAchievementsGames");
	}
	
	public String getShowNameGame(){
		String n = "";
		
		// Returns "" when signed out, so callers can test for an empty name.
		if ( isSignedIn() ){
			n = getGamesClient().getCurrentPlayer().getDisplayName();
		}
		
		alert("1) getShowNameGame: "+n);
		return n;
	}
	
	public String getPlayerIDGame(){
		String n = "";
		
		if ( isSignedIn() ){
			n = getGamesClient().getCurrentPlayer().getPlayerId();
		}
		
		alert("1) getPlayerIDGame: "+n);
		return n;
	}
	
	public String getAvatarUrlGame(boolean highRes){
		String n = "";
		
		// The result stays "" when signed out or when the player has no image of the requested
		// size.
		if ( isSignedIn() ){
			Uri uri;
			if (highRes){
				uri = getGamesClient().getCurrentPlayer().getHiResImageUri();
			}else{
				uri = getGamesClient().getCurrentPlayer().getIconImageUri();
			}
			if (uri != null) n = uri.toString();
		}
		
		alert("1) getAvatarUrlGame: "+n);
		return n.toString();
	}
	
	
	public String getLeaderboardsDataTopGame(){
		alert("4) getLeaderboardsDataTopGame");
		// Returns "" before any load, then the JSON text of the array, which grows as score
		// callbacks add entries.
		return leaderboardMetaDataTop==null ? "" : leaderboardMetaDataTop.toString();
	}
	
	public String getLeaderboardsDataCenteredGame(){
		alert("4) getLeaderboardsDataCenteredGame");
		return leaderboardMetaDataCentered==null ? "" : leaderboardMetaDataCentered.toString();
	}
	
	public String getLeaderboardMetaDataFriendsGame(){
		alert("4) getLeaderboardMetaDataFriendsGame");
		return leaderboardMetaDataFriends==null ? "" : leaderboardMetaDataFriends.toString();
	}
	
	/**
	 * top takes priority over social. Example: (true, x) fills the top slot, (false, true) the
	 * friends slot, and (false, false) the player-centered slot.
	 */
	public void loadLeaderboardDataGame(final boolean top, final boolean social){
		alert("4) loadLeaderboardDataGame");
		if (isSignedIn()){
			getGamesClient().loadLeaderboardMetadata(new OnLeaderboardMetadataLoadedListener() {
			
				@Override
				public void onLeaderboardMetadataLoaded(int statusCode,LeaderboardBuffer leadBuffer) {
					
				    // The slot is reset before it is rebuilt; if a JSONException stops the loop,
				    // the slot keeps this empty array instead of the old data.
				    if (top) leaderboardMetaDataTop = new JSONArray();
				    else if (social) leaderboardMetaDataFriends = new JSONArray();
				    else leaderboardMetaDataCentered = new JSONArray();

					
					try{
						Iterator<Leaderboard> it = leadBuffer.iterator();
						JSONArray listas = new JSONArray();
						
						while (it.hasNext()){
							Leaderboard ld = it.next();
							JSONObject lead = new JSONObject();
							lead.put("id",ld.getLeaderboardId());
							lead.put("name",ld.getDisplayName());
							lead.put("icon",ld.getIconImageUri().toString());
							lead.put("order",ld.getScoreOrder());
							
							// get list scores
		                    getListScores(lead,ld.getLeaderboardId(),top,social);
		                    
							listas.put(lead);
						}
						
						if (top) leaderboardMetaDataTop = listas;
						else if (social) leaderboardMetaDataFriends = listas;
						else leaderboardMetaDataCentered = listas;
					
					} catch (JSONException e) {
						e.printStackTrace();
					}
										 
				}
			});
		}
	}
	
	/**
	 * Adds the loaded scores to lead under "scores" through accumulate. One score stores a single
	 * object; a second turns the value into an array of both.
	 */
	public void getListScores(final JSONObject lead, String lId, final boolean top, final boolean social){
		
		alert("4) getListScores: "+lId);
		
		OnLeaderboardScoresLoadedListener scoresListen = new OnLeaderboardScoresLoadedListener(){

			@Override
			public void onLeaderboardScoresLoaded(int arg0,LeaderboardBuffer arg1, LeaderboardScoreBuffer scores) {
				try {
					Iterator<LeaderboardScore> its = scores.iterator();
					
					while (its.hasNext()){
						LeaderboardScore sc = its.next();
						JSONObject sco = new JSONObject();
						sco.put("playerid",sc.getScoreHolder().getPlayerId());
						sco.put("rank",sc.getDisplayRank());
						sco.put("name",sc.getScoreHolderDisplayName());
						sco.put("icon",sc.getScoreHolderIconImageUri());
						sco.put("score",sc.getDisplayScore());
						
						// Because of accumulate, "scores" can be a single object or an array, so
						// readers must handle both shapes.
						lead.accumulate("scores", sco);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}									
				
			}
		
		};
		
		// Each mode asks for up to 25 all-time entries: top public, top among friends, or public
		// entries centered on the player.
		if (top) 
			getGamesClient().loadTopScores(scoresListen, lId, LeaderboardVariant.TIME_SPAN_ALL_TIME, 
		                LeaderboardVariant.COLLECTION_PUBLIC, 25);
		else if (social)
			getGamesClient().loadTopScores(scoresListen, lId, LeaderboardVariant.TIME_SPAN_ALL_TIME, 
	                LeaderboardVariant.COLLECTION_SOCIAL, 25);
		else
			getGamesClient().loadPlayerCenteredScores(scoresListen, lId, LeaderboardVariant.TIME_SPAN_ALL_TIME, 
	                LeaderboardVariant.COLLECTION_PUBLIC, 25);
		
	}

	/**
	 * Lets callers poll after fetchNewImageGame, since the image arrives later in a callback.
	 */
	public boolean isLoadedImageGame(String uris){
		return fetchedImages.containsKey(uris);
	}
	
	public byte[] getLoadedImageGame(String uris){
		
		alert("4) getLoadedImageGame: "+uris);

		// A 4-byte placeholder is returned when the URI is not cached, so callers should check
		// isLoadedImageGame first instead of expecting null.
		byte[] byteArray = new byte[4];
		
		if (fetchedImages.containsKey(uris)){
		
			Bitmap bp = fetchedImages.get(uris);
	    				
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// Re-encodes the cached bitmap as PNG on every call; nothing keeps the encoded bytes.
			bp.compress(Bitmap.CompressFormat.PNG, 100, stream);
					
			byteArray = stream.toByteArray();
		}
    	
		return byteArray;
	}
	
	/**
	 * Starts an asynchronous load. The result is cached under the caller's string only when a
	 * drawable arrives, so a failed load leaves isLoadedImageGame false.
	 */
	public void fetchNewImageGame(final String uris){
		
		alert("4) fetchNewImageGame: "+uris);
		
		Uri uri = Uri.parse(uris);
		
		imageManager.loadImage(
			new ImageManager.OnImageLoadedListener() {

			    @Override
			    public void onImageLoaded(Uri imageUri, Drawable drawable) {
			    	if (drawable!=null){
			    		alert("4) fetchNewImageGame 1");
			    		Bitmap bp = drawableToBitmap(drawable);
			    		alert("4) fetchNewImageGame 2");
						// A repeated fetch of the same string replaces the earlier bitmap.
						fetchedImages.put(uris, bp);
			    	}
			    	
			    }
			},uri);
		
	}
	
	/**
	 * A BitmapDrawable gives back its own bitmap as is. Any other drawable is drawn onto a new
	 * ARGB_8888 bitmap at its intrinsic size.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
	    Bitmap bitmap;
	    if (drawable instanceof BitmapDrawable) {
	    	alert("4) fetchNewImageGame 3 "+((BitmapDrawable)drawable).getBitmap().getWidth()+","+((BitmapDrawable)drawable).getBitmap().getHeight());
	    	bitmap = ((BitmapDrawable)drawable).getBitmap();
	    }else{	
	    	alert("4) fetchNewImageGame 4 "+drawable.getIntrinsicWidth()+","+drawable.getIntrinsicHeight());
	    	bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		    Canvas canvas = new Canvas(bitmap);
		    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		    drawable.draw(canvas);
		    alert("4) fetchNewImageGame 5 "+canvas.getWidth()+","+canvas.getHeight());
	    }

	    return bitmap;
	}
	
	@Override
	public void onSignInFailed() {
		
	}

	// game login ok
	@Override
	public void onSignInSucceeded() {
		
		// Fills all three leaderboard slots; their callbacks can finish in any order.
		loadLeaderboardDataGame(true,false);
		loadLeaderboardDataGame(false,false);
		loadLeaderboardDataGame(false,true);
		
		// An invitation id reported by the base class is accepted right after sign-in, which leads
		// to onJoinedRoom.
		if (getInvitationId()!=null){
			RoomConfig.Builder b = makeBasicRoomConfigBuilder();
            b.setInvitationIdToAccept(getInvitationId());
            getGamesClient().joinRoom(b.build());
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);            
        }
		
		// From here on, new invitations arrive in onInvitationReceived.
		getGamesClient().registerInvitationListener(this);
		
	}
	
	//////////// ----------- SAVE CLOUD ------------ /////////////////
	public void saveCloudDataGames(String my_app_state) {
	    // Converts with the platform default charset, the same one onStateLoaded uses to decode.
	    byte[] appBytes = my_app_state.getBytes();
	    // Only the games client's connection is checked before the app-state client is used.
	    if (getGamesClient().isConnected()) {
	      getAppStateClient().updateState(cloudDataKey, appBytes);
	    }
	    alert("6) App state send save data");
	}
	
	public void loadCloudDataGames() {
	    if (getGamesClient().isConnected()) {
	      // Results come back to this instance in onStateLoaded or onStateConflict.
	      getAppStateClient().loadState(this,cloudDataKey);
	    }
	    alert("6) App state start loading data");
	}
	
	public void resolveConflictCloudDataGames(String my_app_state){
		byte[] appBytes = my_app_state.getBytes();
		if (getGamesClient().isConnected()) {
		      // Sends the merged bytes against conflictVersion, so it must follow an
		      // onStateConflict.
		      getAppStateClient().resolveState(this, cloudDataKey, conflictVersion, appBytes);
		}
		alert("6) Sending resolve conflict: "+my_app_state);
	}
	
	/**
	 * Empty hook; onStateLoaded passes the decoded text here only when the status is OK.
	 */
	public void loadCallbackCloudSaveGames(String data){
		// receive data from cloud save
	}
	
	@Override
	public void onStateLoaded(int statusCode, int stateKey, byte[] data) {

	    String dataString = "";
	    // The key is recorded even when the status is an error.
	    cloudDataKey = stateKey;
	    	    
	    // Null data turns into "", so the hook never receives null.
	    if (data!=null) dataString = new String(data);
	    
	    alert("6) App state return code: "+statusCode);
	    alert("6) App state return DATA: "+dataString);
	    
	    if (statusCode == GamesClient.STATUS_OK) {
	        // successfully loaded data
	    	loadCallbackCloudSaveGames(dataString);
	    	alert("6) Returned data OK");
	    } 

	}
	
	/**
	 * Empty hook; it receives the local and server strings joined with '#'. Example: local "a" and
	 * server "b" give "a#b".
	 */
	public void resolveConflictCloudSaveGames(String data){
		// receive merged data to resolve
	}
	
	@Override
    public void onStateConflict(int stateKey, String ver, byte[] localData,
                               byte[] serverData) {
      conflictVersion = ver;
      cloudDataKey = stateKey;
      String localDataString = new String(localData);
      String serverDataString = new String(serverData);
      resolveConflictCloudSaveGames(localDataString+"#"+serverDataString);
      alert("6) App state Conflict!  ");
      alert("6) App state SERVER:  "+serverDataString);
      alert("6) App state LOCAL:  "+localDataString);
    }

	
	//////////// -----------------------------------
	
	//  real time multiplayer
    // Create a RoomConfigBuilder that's appropriate for your implementation
    private RoomConfig.Builder makeBasicRoomConfigBuilder() {
        // Every room built from this config reports messages and status changes to this instance.
        return RoomConfig.builder(this)
                .setMessageReceivedListener(this)
                .setRoomStatusUpdateListener(this);
    }
    
    @Override
    public void onInvitationReceived(Invitation invitation) {
    	// Opens the inbox and also joins right away; the id is stored first, so the later inbox
    	// result can detect this invitation and skip it.
    	launchInvitationInbox();
    	this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mIncomingInvitationId = invitation.getInvitationId();
 
        // accept invitation automatically
        RoomConfig roomConfig = makeBasicRoomConfigBuilder()
            .setInvitationIdToAccept(mIncomingInvitationId)
            .build();
        getGamesClient().joinRoom(roomConfig);
        
    }

    public void launchInvitationInbox(){
    	Intent intent = getGamesClient().getInvitationInboxIntent();
    	startActivityForResult(intent, RC_INVITATION_INBOX);	
    }
    
    public void launchInvitationRequest(int minOponents, int maxOponents){
    	// The selected players come back through onActivityResult under RC_SELECT_PLAYERS.
    	Intent intent = getGamesClient().getSelectPlayersIntent(minOponents, maxOponents);
    	startActivityForResult(intent, RC_SELECT_PLAYERS);	
    }
    
    
    @Override
    public void onRoomCreated(int statusCode, Room room) {
        // A failed creation clears the screen flag and reports STATE_GAME_FAIL without storing the
        // room.
        if (statusCode != GamesClient.STATUS_OK) {
            // mark the game as failed
    		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        	gameState = STATE_GAME_FAIL;
        	return;
        }

        // show the waiting room UI
        // get waiting room intent
 		Intent i = getGamesClient().getRealTimeWaitingRoomIntent(room, Integer.MAX_VALUE);
 		 		
 		startActivityForResult(i, RC_WAITING_ROOM);
 		
 		// save room data...
 		mRoomId = room.getRoomId();
 		mRoom = room;
 		
 		alert("5) room created");
    }
    

    @Override
    public void onJoinedRoom(int statusCode, Room room) {
        // Failure handling matches onRoomCreated; on success the joined room is stored and the
        // waiting room opens.
        if (statusCode != GamesClient.STATUS_OK) {
        	this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        	gameState = STATE_GAME_FAIL;
        	return;
        }
        
        mRoomId = room.getRoomId();
        mRoom = room;
        
        Intent i = getGamesClient().getRealTimeWaitingRoomIntent(room, Integer.MAX_VALUE);
 		startActivityForResult(i, RC_WAITING_ROOM);
 		
 		alert("5) joined room");
    }

    @Override
    public void onRoomConnected(int statusCode, Room room) {
    	// Stores the room again on connection, so mRoom holds the latest snapshot of the room.
    	if (statusCode != GamesClient.STATUS_OK) {
    		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    		gameState = STATE_GAME_FAIL;
    		return;
        }
    	// save room data...
 		mRoomId = room.getRoomId();
 		mRoom = room;
    }

    /**
     * Counts connected participants, including this player. Example: three participants with two
     * connected gives 2 >= MIN_PLAYERS, so true.
     */
    boolean shouldStartGame(Room room) {
        int connectedPlayers = 0;
        for (Participant p : room.getParticipants()) {
            if (p.isConnectedToRoom()) ++connectedPlayers;
        }
        return connectedPlayers >= MIN_PLAYERS;
    }

    // Returns whether the room is in a state where the game should be canceled.
    boolean shouldCancelGame(Room room) {
    	// Always false, so decline, leave and disconnect events before play never cancel the
    	// match.
    	return false;
    }

    @Override
    public void onPeerDeclined(Room room, List<String> arg1) {
        // peer declined invitation -- see if game should be canceled
        if (!mPlaying && shouldCancelGame(room)) {
        	 getGamesClient().leaveRoom(this, mRoomId);
        	 this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
        	 gameState = STATE_GAME_FAIL;
        }
    }

    @Override
    public void onPeerInvitedToRoom(Room room, List<String> arg1) {
        // don't need to do anything
    }

    @Override
    public void onPeerJoined(Room room, List<String> arg1) {
        // don't need to do anything
    }

    @Override
    public void onPeerLeft(Room room, List<String> peersWhoLeft) {
        // peer left -- see if game should be canceled
        if (!mPlaying && shouldCancelGame(room)) {
        	 getGamesClient().leaveRoom(this, mRoomId);
        	 this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
        	 gameState = STATE_GAME_FAIL;
        }
    }

    /**
     * Play starts as soon as enough participants are connected, while mPlaying is false.
     */
    @Override
    public void onPeersConnected(Room room, List<String> peers) {
        if (mPlaying) {
        	alert("5) already playing");
        }
        else if (shouldStartGame(room)) {
            // start game!
        	startUnityGame();
        }
    }

    @Override
    public void onPeersDisconnected(Room room, List<String> peers) {
        if (mPlaying) {
            // nothing to do while playing
        }
        else if (shouldCancelGame(room)) {
            // cancel the game
        	
        	 getGamesClient().leaveRoom(this, mRoomId);
        	 this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);        
        	 
        	 // reset all 
        	 gameState = STATE_GAME_FAIL;
        	 mParticipantID = "";
        	 mRoomId = "";
        	 mRoom = null;
        	
        	alert("5) game fail - disconected");
        }
    }
    
    /**
     * Unlike the peer callbacks, this always leaves, resets the room fields and reports failure.
     */
    @Override
    public void onDisconnectedFromRoom(Room room) {
       
        getGamesClient().leaveRoom(this, mRoomId);
   	 	this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);        
   	 	 
   	 	 // reset all 
   	 	gameState = STATE_GAME_FAIL;
   	 	mParticipantID = "";
   	 	mRoomId = "";
   	 	mRoom = null;
    }
    
    @Override
    public void onConnectedToRoom(Room room) {
       
    }
    
    /**
     * Clears only the room fields; the game state and the screen flag are left as they are.
     */
    @Override
    public void onLeftRoom(int statusCode, String roomId) {
    	// reset all 
	 	mParticipantID = "";
	 	mRoomId = "";
	 	mRoom = null;
    }
    
    @Override
    public void onRoomAutoMatching(Room room) {
    }
    
    @Override
    public void onRoomConnecting(Room room) {
    }
    

    // Sends the message to every other connected participant.
    public void sendGameMessage(byte[] m) {
    	alert("5) start sending message: "+new String(m));
    	int result = -1;
    	
    	alert("5) message parsed");
            
            try {
            	alert("5) sending unreliable");
            	for (Participant p : mRoom.getParticipants()) {
            		// Skips peers that are not connected and skips this player, whose id comes
            		// from startUnityGame.
            		if (p.isConnectedToRoom() && !mParticipantID.equals(p.getParticipantId())) {
       			 		 result = getGamesClient().sendUnreliableRealTimeMessage(m,
       			                mRoomId, p.getParticipantId());
       			 		 alert("5) sent: "+result);
    				}
    			}            		
    			
            }catch (IllegalArgumentException e) {
    			e.printStackTrace();
    			alert(e.getMessage());
    		}
    		
    	
        alert("5) sendto: "+mRoomId+" message: "+new String(m)+" result: "+result);
        
    }
    
    @Override
    public void onRealTimeMessageReceived(RealTimeMessage rtm) {
    	// receive message and put on buffer
    	String senderId = rtm.getSenderParticipantId();
    	// Messages with a null sender are still queued.
    	if (senderId == null || !senderId.equals(mParticipantID)){
    	 	buffer = rtm.getMessageData();
    	 	realGameMessages.add(buffer);
    	 	alert("5) receive: "+mRoomId+" message: "+new String(buffer));
    	}
    }
    
    /**
     * Shared by the receive callback and getGameMessage; it holds the payload most recently queued
     * or handed out.
     */
    byte[] buffer = new byte[0];
    byte[] empty = new byte[0];
    
    /**
     * Example: with 3 queued, the oldest is returned and 2 remain. With 30 queued, the newest is
     * returned and the queue empties. With none, a zero-length array is returned.
     */
    public byte[] getGameMessage(){
    	buffer = empty;
    	// take the oldest message, or only the newest one when too many are queued
    	if (realGameMessages.size()>25){
    		buffer = realGameMessages.remove(realGameMessages.size()-1);
    		realGameMessages.clear();
    	}else if (realGameMessages.size()>0)
    		buffer = realGameMessages.remove(0);
    	
    	return buffer;
    }
    
    public int getGameState(){
    	return gameState;
    }
    
    /**
     * Lets the caller set the state, for example to STATE_START or STATE_FINISHED, which no code
     * here sets.
     */
    public void setGameState(int state){
    	gameState = state;
    }
    
    public boolean amiMaster(){
    	return iamMaster;
    }
    
    /**
     * Needs mRoom to be set. The room creator becomes master, so a player who joined through an
     * invitation gets false.
     */
    public void startUnityGame(){
      	// set participant ID
      	masterParticipant = mRoom.getCreatorId();
     	mParticipantID = mRoom.getParticipantId(getGamesClient().getCurrentPlayerId());
     	
     	iamMaster = masterParticipant.equals(mParticipantID);
     	 
    	gameState = STATE_PLAYING;
 		alert("5) start game. I am master?"+iamMaster);
    	
    }
	
}
