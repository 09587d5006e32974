/*
 * Stand-in for the game's own team-set server (new_team_set.php, list_sets.php, set.php at
 * R.string.base_server_url) and for the cross-promotion banner server (banner_server.php).
 * It keeps uploaded sets in memory and answers the banner path from the banner given in
 * banner.json beside this file. Replies are text/plain, lines split by "\n". It also answers
 * proxy-form requests by their path, so the app keeps its host names while the JVM's
 * http.proxyHost/http.proxyPort point here.
 * Run: java stubs/teamserver/TeamSetServer.java [port] [banner file]
 */
package teamserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamSetServer {

	static final int PAGE = 20;
	public static final Path BANNER = Paths.get("stubs", "teamserver", "banner.json");

	/** Port of the server started last. */
	public static int port;

	static class TeamSet {
		int id;
		String creator;
		String name;
		int downloads;
		List<String> teams = new ArrayList<String>();

		String header() {
			return id + "," + creator + "," + name + "," + downloads + "\n";
		}
	}

	final List<TeamSet> sets = new ArrayList<TeamSet>();
	final Path banner;

	TeamSetServer(Path banner) {
		this.banner = banner;
	}

	/** Starts a server on a free loopback port with the banner beside this file; returns the port. */
	public static int start() throws IOException {
		return start(0, BANNER);
	}

	public static int start(int p, Path banner) throws IOException {
		final TeamSetServer s = new TeamSetServer(banner);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", p), 0);
		server.createContext("/", ex -> {
			try {
				s.handle(ex);
			} finally {
				ex.close();
			}
		});
		server.start();
		port = server.getAddress().getPort();
		return port;
	}

	public static void main(String[] args) throws IOException {
		int p = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
				args.length > 1 ? Paths.get(args[1]) : BANNER);
		System.out.println("TeamSetServer on 127.0.0.1:" + p);
	}

	synchronized void handle(HttpExchange ex) throws IOException {
		// A proxy-form request line carries an absolute URI; only its path and query count.
		String path = ex.getRequestURI().getPath();
		String script = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> q = form(ex.getRequestURI().getRawQuery());
		if (script.equals("new_team_set.php") && ex.getRequestMethod().equals("POST")) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
			Map<String, String> f = form(new String(body.toByteArray(), StandardCharsets.UTF_8));
			if (f.get("nickname") == null || f.get("name") == null || f.get("team_data") == null) {
				reply(ex, 400, "missing field\n");
				return;
			}
			TeamSet ts = new TeamSet();
			ts.id = sets.size() + 1;
			ts.creator = field(f.get("nickname"));
			ts.name = field(f.get("name"));
			for (String line : f.get("team_data").split("\n")) {
				line = line.replace("\r", "");
				if (line.isEmpty()) continue;
				// The upload wraps each name in quotes; the set is served with them taken off.
				String[] c = line.split(",", -1);
				if (c.length > 1 && c[1].length() >= 2 && c[1].startsWith("\"") && c[1].endsWith("\"")) {
					c[1] = c[1].substring(1, c[1].length() - 1);
				}
				ts.teams.add(String.join(",", c));
			}
			sets.add(ts);
			reply(ex, 200, ts.id + "\n");
		} else if (script.equals("list_sets.php")) {
			// order 1 = newest first, otherwise most downloaded first (then newest).
			List<TeamSet> l = new ArrayList<TeamSet>(sets);
			if ("1".equals(q.get("order"))) {
				l.sort((a, b) -> b.id - a.id);
			} else {
				l.sort((a, b) -> a.downloads != b.downloads ? b.downloads - a.downloads : b.id - a.id);
			}
			int from = Math.max(0, number(q.get("pag"))) * PAGE;
			StringBuilder sb = new StringBuilder();
			for (int i = from; i < l.size() && i < from + PAGE; i++) sb.append(l.get(i).header());
			reply(ex, 200, sb.toString());
		} else if (script.equals("set.php")) {
			int id = number(q.get("id"));
			if (id < 1 || id > sets.size()) {
				reply(ex, 404, "no such set\n");
				return;
			}
			TeamSet ts = sets.get(id - 1);
			if ("1".equals(q.get("count"))) ts.downloads++;
			StringBuilder sb = new StringBuilder(ts.header());
			for (String t : ts.teams) sb.append(t).append("\n");
			reply(ex, 200, sb.toString());
		} else if (script.equals("banner_server.php")) {
			reply(ex, 200, new String(Files.readAllBytes(banner), StandardCharsets.UTF_8));
		} else {
			reply(ex, 404, "not found\n");
		}
	}

	/** Creator and set name are fields of a comma-separated line. */
	static String field(String s) {
		return s.replace(",", " ").replace("\n", " ").replace("\r", " ");
	}

	static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	static Map<String, String> form(String s) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		if (s == null) return m;
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			if (eq < 0) continue;
			m.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
		}
		return m;
	}

	static void reply(HttpExchange ex, int status, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		if (b.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(b);
		}
	}
}
