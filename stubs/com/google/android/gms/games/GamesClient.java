/*
 * Stand-in for the old Play Games services' GamesClient, together with the games server it
 * talks to, kept in memory for the running process (one server per application).
 * Signing in goes through a sign-in screen (getSignInIntent, started for result; its answer
 * goes to signIn) and connects one local player; that player stays the account of the process
 * until signOut, so connect() in a later onStart connects it again. Scores and achievements are
 * kept as submitted and come back from the loads; rooms are shared by all clients of the
 * process, so two activities can meet in one and exchange messages. The screens are plain
 * Intents with the actions and extras below. Every callback is posted to the main thread.
 * Calls that need the player throw IllegalStateException while not connected.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;

public final class GamesClient {
	public static final int STATUS_OK = 0;
	/** Status of a room call for a room or invitation that is not (or no longer) there. */
	public static final int STATUS_REAL_TIME_ROOM_NOT_JOINED = 7004;
	public static final int REAL_TIME_MESSAGE_FAILED = -1;

	/** Sign-in screen: answers RESULT_OK with the name the player gave in EXTRA_PLAYER_NAME. */
	public static final String ACTION_SIGN_IN = "com.google.android.gms.games.SIGN_IN";
	/** Leaderboard screen, for the leaderboard in EXTRA_LEADERBOARD_ID. */
	public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
	/** Achievements screen: the player's unlocked achievements and the steps of incremented ones. */
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
	/** Invitation inbox: lists EXTRA_INVITATIONS, answers RESULT_OK with EXTRA_INVITATION. */
	public static final String ACTION_SHOW_INVITATIONS = "com.google.android.gms.games.SHOW_INVITATIONS";
	/**
	 * Player selection for EXTRA_MIN_PLAYERS..EXTRA_MAX_PLAYERS opponents: answers RESULT_OK with
	 * the chosen player ids in EXTRA_PLAYERS and the auto-match counts.
	 */
	public static final String ACTION_SELECT_PLAYERS = "com.google.android.gms.games.SELECT_PLAYERS";
	/** Waiting room of the room in EXTRA_ROOM_ID. */
	public static final String ACTION_SHOW_WAITING_ROOM = "com.google.android.gms.games.SHOW_WAITING_ROOM";

	public static final String EXTRA_PLAYER_NAME = "player_name";
	public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";
	public static final String EXTRA_UNLOCKED_ACHIEVEMENTS = "unlocked_achievements";
	public static final String EXTRA_ACHIEVEMENT_STEPS = "achievement_steps";
	public static final String EXTRA_INVITATIONS = "invitations";
	public static final String EXTRA_INVITATION = "invitation";
	public static final String EXTRA_MIN_PLAYERS = "min_players";
	public static final String EXTRA_MAX_PLAYERS = "max_players";
	public static final String EXTRA_PLAYERS = "players";
	public static final String EXTRA_MIN_AUTOMATCH_PLAYERS = "min_automatch_players";
	public static final String EXTRA_MAX_AUTOMATCH_PLAYERS = "max_automatch_players";
	public static final String EXTRA_ROOM_ID = "room_id";
	public static final String EXTRA_MIN_PARTICIPANTS_TO_START = "min_participants_to_start";

	/** Name of the local player when the sign-in screen gives none. */
	private static final String DEFAULT_PLAYER_NAME = "Player";

	private static final Map<Context, Server> SERVERS = new WeakHashMap<Context, Server>();

	private final Server server;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Uri appIcon;
	private volatile PlayerEntry player;
	private OnInvitationReceivedListener invitationListener;

	public GamesClient(Context context) {
		Context app = context.getApplicationContext();
		synchronized (SERVERS) {
			Server s = SERVERS.get(app);
			if (s == null) {
				s = new Server();
				SERVERS.put(app, s);
			}
			server = s;
		}
		appIcon = Uri.parse("android.resource://" + context.getPackageName() + "/"
				+ context.getApplicationInfo().icon);
	}

	// ---- connection and sign-in

	public Intent getSignInIntent() {
		return new Intent(ACTION_SIGN_IN);
	}

	/**
	 * Completes a sign-in with the sign-in screen's RESULT_OK answer: the player of that name (the
	 * same player, id and all, for a name signed in before) becomes the account of the process
	 * and this client connects.
	 */
	public void signIn(Intent answer) {
		String name = answer == null ? null : answer.getStringExtra(EXTRA_PLAYER_NAME);
		if (name == null || name.length() == 0) {
			name = DEFAULT_PLAYER_NAME;
		}
		synchronized (server) {
			PlayerEntry p = server.players.get(name);
			if (p == null) {
				p = new PlayerEntry(server.newId("player"), name, appIcon);
				server.players.put(name, p);
			}
			server.account = p;
		}
		connect();
	}

	/** Connects the account of the process, if there is one. */
	public void connect() {
		synchronized (server) {
			player = server.account;
			if (player != null && !server.clients.contains(this)) {
				server.clients.add(this);
			}
		}
	}

	/** Disconnects; the player leaves the rooms this client is in. */
	public void disconnect() {
		synchronized (server) {
			for (RoomState room : new ArrayList<RoomState>(server.rooms.values())) {
				leave(room);
			}
			server.clients.remove(this);
			player = null;
		}
	}

	public boolean isConnected() {
		return player != null;
	}

	public void signOut() {
		synchronized (server) {
			server.account = null;
			disconnect();
		}
	}

	/**
	 * The oldest open invitation to the connected player (what the real client hands over in its
	 * connection hint), or null.
	 */
	public String getPendingInvitationId() {
		PlayerEntry p = player;
		synchronized (server) {
			for (Invite i : server.invites) {
				if (p != null && i.inviteeId.equals(p.id)) {
					return i.id;
				}
			}
		}
		return null;
	}

	private PlayerEntry me() {
		PlayerEntry p = player;
		if (p == null) {
			throw new IllegalStateException("GamesClient is not connected");
		}
		return p;
	}

	public Player getCurrentPlayer() {
		return me();
	}

	public String getCurrentPlayerId() {
		return me().id;
	}

	// ---- leaderboards and achievements

	/** Keeps the player's best (highest) score on the leaderboard. */
	public void submitScore(String leaderboardId, long score) {
		PlayerEntry p = me();
		synchronized (server) {
			Map<PlayerEntry, Long> board = server.scores.get(leaderboardId);
			if (board == null) {
				board = new LinkedHashMap<PlayerEntry, Long>();
				server.scores.put(leaderboardId, board);
			}
			Long best = board.get(p);
			if (best == null || score > best) {
				board.put(p, score);
			}
		}
	}

	public void unlockAchievement(String id) {
		PlayerEntry p = me();
		synchronized (server) {
			p.unlocked.add(id);
		}
	}

	public void incrementAchievement(String id, int numSteps) {
		PlayerEntry p = me();
		synchronized (server) {
			Integer steps = p.steps.get(id);
			p.steps.put(id, (steps == null ? 0 : steps) + numSteps);
		}
	}

	public Intent getLeaderboardIntent(String leaderboardId) {
		me();
		return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
	}

	public Intent getAchievementsIntent() {
		PlayerEntry p = me();
		ArrayList<String> unlocked;
		Bundle steps = new Bundle();
		synchronized (server) {
			unlocked = new ArrayList<String>(p.unlocked);
			for (Map.Entry<String, Integer> e : p.steps.entrySet()) {
				steps.putInt(e.getKey(), e.getValue());
			}
		}
		return new Intent(ACTION_SHOW_ACHIEVEMENTS)
				.putStringArrayListExtra(EXTRA_UNLOCKED_ACHIEVEMENTS, unlocked)
				.putExtra(EXTRA_ACHIEVEMENT_STEPS, steps);
	}

	/** The leaderboards that hold scores. */
	public void loadLeaderboardMetadata(final OnLeaderboardMetadataLoadedListener l) {
		me();
		final List<Leaderboard> boards = new ArrayList<Leaderboard>();
		synchronized (server) {
			for (String id : server.scores.keySet()) {
				boards.add(new Board(id));
			}
		}
		main.post(() -> l.onLeaderboardMetadataLoaded(STATUS_OK, new LeaderboardBuffer(boards)));
	}

	/** The best scores, up to maxResults. Every score kept is in the all-time span. */
	public void loadTopScores(OnLeaderboardScoresLoadedListener l, String leaderboardId, int span,
			int leaderboardCollection, int maxResults) {
		List<Score> all = ranked(leaderboardId, leaderboardCollection);
		deliver(l, leaderboardId, all.subList(0, Math.min(maxResults, all.size())));
	}

	/**
	 * Up to maxResults scores around the player's own; the top page when the player has no
	 * score there.
	 */
	public void loadPlayerCenteredScores(OnLeaderboardScoresLoadedListener l, String leaderboardId,
			int span, int leaderboardCollection, int maxResults) {
		PlayerEntry p = me();
		List<Score> all = ranked(leaderboardId, leaderboardCollection);
		int from = 0;
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i).holder == p) {
				from = Math.max(0, Math.min(i - maxResults / 2, all.size() - maxResults));
			}
		}
		deliver(l, leaderboardId, all.subList(from, Math.min(from + maxResults, all.size())));
	}

	/**
	 * The collection's scores, best first, ranked (equal scores share a rank). The stand-in knows
	 * no circles, so the social collection holds the player alone.
	 */
	private List<Score> ranked(String leaderboardId, int collection) {
		PlayerEntry p = me();
		List<Score> list = new ArrayList<Score>();
		synchronized (server) {
			Map<PlayerEntry, Long> board = server.scores.get(leaderboardId);
			if (board != null) {
				for (Map.Entry<PlayerEntry, Long> e : board.entrySet()) {
					if (collection != LeaderboardVariant.COLLECTION_SOCIAL || e.getKey() == p) {
						list.add(new Score(e.getKey(), e.getValue()));
					}
				}
			}
		}
		Collections.sort(list, (a, b) -> Long.compare(b.value, a.value));
		for (int i = 0; i < list.size(); i++) {
			Score s = list.get(i);
			s.rank = i > 0 && list.get(i - 1).value == s.value ? list.get(i - 1).rank : i + 1;
		}
		return list;
	}

	private void deliver(final OnLeaderboardScoresLoadedListener l, String leaderboardId,
			List<Score> page) {
		final LeaderboardBuffer boards =
				new LeaderboardBuffer(Collections.singletonList(new Board(leaderboardId)));
		final LeaderboardScoreBuffer scores = new LeaderboardScoreBuffer(page);
		main.post(() -> l.onLeaderboardScoresLoaded(STATUS_OK, boards, scores));
	}

	// ---- real-time rooms

	public void registerInvitationListener(OnInvitationReceivedListener l) {
		synchronized (server) {
			invitationListener = l;
		}
	}

	public Intent getInvitationInboxIntent() {
		PlayerEntry p = me();
		ArrayList<Invite> mine = new ArrayList<Invite>();
		synchronized (server) {
			for (Invite i : server.invites) {
				if (i.inviteeId.equals(p.id)) {
					mine.add(i);
				}
			}
		}
		return new Intent(ACTION_SHOW_INVITATIONS).putParcelableArrayListExtra(EXTRA_INVITATIONS, mine);
	}

	public Intent getSelectPlayersIntent(int minPlayers, int maxPlayers) {
		me();
		return new Intent(ACTION_SELECT_PLAYERS).putExtra(EXTRA_MIN_PLAYERS, minPlayers)
				.putExtra(EXTRA_MAX_PLAYERS, maxPlayers);
	}

	public Intent getRealTimeWaitingRoomIntent(Room room, int minParticipantsToStart) {
		me();
		return new Intent(ACTION_SHOW_WAITING_ROOM).putExtra(EXTRA_ROOM_ID, room.getRoomId())
				.putExtra(EXTRA_MIN_PARTICIPANTS_TO_START, minParticipantsToStart);
	}

	/**
	 * With auto-match criteria, takes the place in a room that is waiting for an auto-match
	 * player if there is one; otherwise opens a room, invites the invitees and keeps the
	 * auto-match places open.
	 */
	public void createRoom(RoomConfig config) {
		PlayerEntry p = me();
		Bundle auto = config.getAutoMatchCriteria();
		synchronized (server) {
			RoomState room = null;
			if (auto != null) {
				for (RoomState r : server.rooms.values()) {
					if (room == null && r.openSlots > 0 && r.partOf(this) == null) {
						room = r;
					}
				}
			}
			if (room != null) {
				room.openSlots--;
			} else {
				room = new RoomState(server.newId("room"));
				room.openSlots = auto == null ? 0 : auto.getInt(EXTRA_MAX_AUTOMATCH_PLAYERS);
				server.rooms.put(room.id, room);
				for (String invitee : config.getInvitedPlayerIds()) {
					invite(room, invitee);
				}
			}
			enter(room, p, config, true);
		}
	}

	/** Accepts the configuration's invitation and enters its room. */
	public void joinRoom(RoomConfig config) {
		PlayerEntry p = me();
		synchronized (server) {
			Invite invite = null;
			for (Invite i : server.invites) {
				if (i.id.equals(config.getInvitationId()) && i.inviteeId.equals(p.id)) {
					invite = i;
				}
			}
			RoomState room = invite == null ? null : server.rooms.get(invite.roomId);
			if (room == null) {
				final RoomUpdateListener l = config.getRoomUpdateListener();
				final Room none = new RoomView(new RoomState(""));
				main.post(() -> l.onJoinedRoom(STATUS_REAL_TIME_ROOM_NOT_JOINED, none));
				return;
			}
			server.invites.remove(invite);
			enter(room, p, config, false);
		}
	}

	public void leaveRoom(final RoomUpdateListener listener, final String roomId) {
		final int status;
		synchronized (server) {
			RoomState room = server.rooms.get(roomId);
			status = room != null && leave(room) ? STATUS_OK : STATUS_REAL_TIME_ROOM_NOT_JOINED;
		}
		main.post(() -> listener.onLeftRoom(status, roomId));
	}

	/** Returns the message's id, or REAL_TIME_MESSAGE_FAILED if sender or recipient is not in the room. */
	public int sendUnreliableRealTimeMessage(byte[] messageData, String roomId,
			String recipientParticipantId) {
		me();
		synchronized (server) {
			RoomState room = server.rooms.get(roomId);
			Part from = room == null ? null : room.partOf(this);
			Part to = room == null ? null : room.part(recipientParticipantId);
			if (from == null || to == null) {
				return REAL_TIME_MESSAGE_FAILED;
			}
			final RealTimeMessageReceivedListener l = to.config.getMessageReceivedListener();
			final RealTimeMessage m = new RealTimeMessage(from.id, messageData.clone());
			if (l != null) {
				to.client.main.post(() -> l.onRealTimeMessageReceived(m));
			}
			return ++server.lastMessageId;
		}
	}

	/** Under the server lock. */
	private void invite(RoomState room, String inviteeId) {
		final Invite invite = new Invite(server.newId("invitation"), room.id, inviteeId);
		server.invites.add(invite);
		for (GamesClient c : server.clients) {
			final OnInvitationReceivedListener l = c.invitationListener;
			if (c != this && l != null && c.player != null && c.player.id.equals(inviteeId)) {
				c.main.post(() -> l.onInvitationReceived(invite));
			}
		}
	}

	/** Under the server lock: the player enters the room, connected, and everyone is told. */
	private void enter(final RoomState room, PlayerEntry p, RoomConfig config, final boolean created) {
		final Part me = new Part(server.newId("participant"), this, p, config);
		if (room.creatorId == null) {
			room.creatorId = me.id;
		}
		final List<String> others = room.ids();
		room.parts.add(me);
		final Room view = new RoomView(room);
		final RoomUpdateListener ul = config.getRoomUpdateListener();
		final RoomStatusUpdateListener sl = config.getRoomStatusUpdateListener();
		final boolean autoMatching = room.openSlots > 0;
		main.post(() -> {
			if (created) {
				ul.onRoomCreated(STATUS_OK, view);
			} else {
				ul.onJoinedRoom(STATUS_OK, view);
			}
			if (sl != null) {
				sl.onRoomConnecting(view);
				if (autoMatching) {
					sl.onRoomAutoMatching(view);
				}
				sl.onConnectedToRoom(view);
				if (!others.isEmpty()) {
					sl.onPeersConnected(view, others);
				}
			}
		});
		final List<String> joined = Collections.singletonList(me.id);
		for (Part o : room.parts) {
			final RoomStatusUpdateListener ol = o.config.getRoomStatusUpdateListener();
			final Room ov = o.client.new RoomView(room);
			if (o != me && ol != null) {
				o.client.main.post(() -> {
					ol.onPeerJoined(ov, joined);
					ol.onPeersConnected(ov, joined);
				});
			}
		}
		boolean invitesOpen = false;
		for (Invite i : server.invites) {
			invitesOpen |= i.roomId.equals(room.id);
		}
		if (!room.connected && room.openSlots == 0 && !invitesOpen && room.parts.size() > 1) {
			room.connected = true;
			for (Part o : room.parts) {
				final RoomUpdateListener ol = o.config.getRoomUpdateListener();
				final Room ov = o.client.new RoomView(room);
				o.client.main.post(() -> ol.onRoomConnected(STATUS_OK, ov));
			}
		}
	}

	/** Under the server lock: this client's participant leaves the room; false if not in it. */
	private boolean leave(RoomState room) {
		Part me = room.partOf(this);
		if (me == null) {
			return false;
		}
		room.parts.remove(me);
		me.connected = false;
		final List<String> gone = Collections.singletonList(me.id);
		for (Part o : room.parts) {
			final RoomStatusUpdateListener ol = o.config.getRoomStatusUpdateListener();
			final Room ov = o.client.new RoomView(room);
			if (ol != null) {
				o.client.main.post(() -> {
					ol.onPeerLeft(ov, gone);
					ol.onPeersDisconnected(ov, gone);
				});
			}
		}
		if (room.parts.isEmpty()) {
			server.rooms.remove(room.id);
			server.invites.removeIf(i -> i.roomId.equals(room.id));
		}
		return true;
	}

	// ---- the server's records

	private static final class Server {
		PlayerEntry account;
		final Map<String, PlayerEntry> players = new HashMap<String, PlayerEntry>();
		final Map<String, Map<PlayerEntry, Long>> scores = new TreeMap<String, Map<PlayerEntry, Long>>();
		final Map<String, RoomState> rooms = new LinkedHashMap<String, RoomState>();
		final List<Invite> invites = new ArrayList<Invite>();
		final List<GamesClient> clients = new ArrayList<GamesClient>();
		int lastId;
		int lastMessageId;

		String newId(String kind) {
			return kind + (++lastId);
		}
	}

	private static final class PlayerEntry implements Player {
		final String id;
		final String name;
		final Uri image;
		final Set<String> unlocked = new LinkedHashSet<String>();
		final Map<String, Integer> steps = new LinkedHashMap<String, Integer>();

		PlayerEntry(String id, String name, Uri image) {
			this.id = id;
			this.name = name;
			this.image = image;
		}

		@Override
		public String getDisplayName() {
			return name;
		}

		@Override
		public String getPlayerId() {
			return id;
		}

		@Override
		public Uri getHiResImageUri() {
			return image;
		}

		@Override
		public Uri getIconImageUri() {
			return image;
		}
	}

	/** A leaderboard known by its id; it shows the game's icon. */
	private final class Board implements Leaderboard {
		private final String id;

		Board(String id) {
			this.id = id;
		}

		@Override
		public String getLeaderboardId() {
			return id;
		}

		@Override
		public String getDisplayName() {
			return id;
		}

		@Override
		public Uri getIconImageUri() {
			return appIcon;
		}

		@Override
		public int getScoreOrder() {
			return SCORE_ORDER_LARGER_IS_BETTER;
		}
	}

	private static final class Score implements LeaderboardScore {
		final PlayerEntry holder;
		final long value;
		int rank;

		Score(PlayerEntry holder, long value) {
			this.holder = holder;
			this.value = value;
		}

		@Override
		public Player getScoreHolder() {
			return holder;
		}

		@Override
		public String getDisplayRank() {
			return String.valueOf(rank);
		}

		@Override
		public String getScoreHolderDisplayName() {
			return holder.name;
		}

		@Override
		public Uri getScoreHolderIconImageUri() {
			return holder.image;
		}

		@Override
		public String getDisplayScore() {
			return String.valueOf(value);
		}
	}

	/** An invitation of a player to a room; a parcelled copy keeps only the id. */
	public static final class Invite implements Invitation {
		public static final Parcelable.Creator<Invite> CREATOR = new Parcelable.Creator<Invite>() {
			@Override
			public Invite createFromParcel(Parcel in) {
				return new Invite(in.readString(), "", "");
			}

			@Override
			public Invite[] newArray(int size) {
				return new Invite[size];
			}
		};

		final String id;
		final String roomId;
		final String inviteeId;

		Invite(String id, String roomId, String inviteeId) {
			this.id = id;
			this.roomId = roomId;
			this.inviteeId = inviteeId;
		}

		@Override
		public String getInvitationId() {
			return id;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(id);
		}
	}

	private static final class RoomState {
		final String id;
		final List<Part> parts = new ArrayList<Part>();
		String creatorId;
		int openSlots;
		boolean connected;

		RoomState(String id) {
			this.id = id;
		}

		Part partOf(GamesClient client) {
			for (Part p : parts) {
				if (p.client == client) {
					return p;
				}
			}
			return null;
		}

		Part part(String participantId) {
			for (Part p : parts) {
				if (p.id.equals(participantId)) {
					return p;
				}
			}
			return null;
		}

		List<String> ids() {
			List<String> ids = new ArrayList<String>();
			for (Part p : parts) {
				ids.add(p.id);
			}
			return ids;
		}
	}

	private static final class Part implements Participant {
		final String id;
		final GamesClient client;
		final PlayerEntry player;
		final RoomConfig config;
		volatile boolean connected = true;

		Part(String id, GamesClient client, PlayerEntry player, RoomConfig config) {
			this.id = id;
			this.client = client;
			this.player = player;
			this.config = config;
		}

		@Override
		public boolean isConnectedToRoom() {
			return connected;
		}

		@Override
		public String getParticipantId() {
			return id;
		}
	}

	/** A room as this client sees it: its own participant answers for its player id. */
	private final class RoomView implements Room {
		private final RoomState state;

		RoomView(RoomState state) {
			this.state = state;
		}

		@Override
		public String getRoomId() {
			return state.id;
		}

		@Override
		public ArrayList<Participant> getParticipants() {
			synchronized (server) {
				return new ArrayList<Participant>(state.parts);
			}
		}

		@Override
		public String getCreatorId() {
			synchronized (server) {
				return state.creatorId;
			}
		}

		@Override
		public String getParticipantId(String playerId) {
			synchronized (server) {
				String found = null;
				for (Part p : state.parts) {
					if (p.player.id.equals(playerId) && (found == null || p.client == GamesClient.this)) {
						found = p.id;
					}
				}
				return found;
			}
		}
	}
}
