/*
 * Stand-in for the game's server (not reachable here): notices, winners list, version check and apk,
 * user names, score rounds and lists, prize claims, score upload and the stats calls, answered in the
 * app's wire format on 127.0.0.1 on the http.proxyPort (default 18089; the JVM's http.proxyHost/http.proxyPort send the app's
 * requests here). Requests are routed on the path alone.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sytevio.llk.encrypt.DES1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class GameServer {
	public static final int PORT = Integer.getInteger("http.proxyPort", 18089);
	public static final String DATA = "stubs/server/data/";
	private static final String OWNER = "gameserver-" + PORT;

	/** 一次统计调用：路径和解密后的参数 */
	public static class Call {
		public final String path;
		public final Map<String, String> params;

		Call(String path, Map<String, String> params) {
			this.path = path;
			this.params = params;
		}

		@Override
		public String toString() {
			return path + " " + params;
		}
	}

	/** 一台设备在一轮中的最好成绩，以及它的领奖记录 */
	public static class Score {
		public final String imei, name;
		public final int score;
		public final long time;
		public boolean claimed;
		public String realName, mobile;

		Score(String imei, String name, int score, long time) {
			this.imei = imei;
			this.name = name;
			this.score = score;
			this.time = time;
		}
	}

	/** 记录下的统计调用 (buy_record, pay_record, card_record, continue_game) */
	public static final List<Call> calls = new CopyOnWriteArrayList<Call>();
	private static final Map<String, String> names = new HashMap<String, String>();
	private static final Map<Long, Map<String, Score>> rounds = new HashMap<Long, Map<String, Score>>();
	private static GameServer instance;
	private final Thread owner;

	private GameServer(final HttpServer server) {
		owner = new Thread(() -> {
			try {
				Thread.sleep(Long.MAX_VALUE);
			} catch (InterruptedException e) {
				server.stop(0);
				synchronized (GameServer.class) {
					if (instance == this) {
						instance = null;
					}
				}
			}
		}, OWNER);
		owner.setDaemon(true);
		owner.start();
	}

	/** Starts the server once; later calls return the running one. */
	public static synchronized GameServer start() {
		if (instance != null) {
			return instance;
		}
		// A copy of this class in another class loader (another Robolectric sandbox) may hold the port:
		// its owner thread stops that server when interrupted.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (OWNER.equals(t.getName())) {
				t.interrupt();
				try {
					t.join(5000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "gameserver");
				t.setDaemon(true);
				return t;
			}));
			s.createContext("/", GameServer::handle);
			s.start();
			instance = new GameServer(s);
			return instance;
		} catch (IOException e) {
			throw new IllegalStateException("game server stand-in cannot listen on " + PORT, e);
		}
	}

	/** Stops the running server, if any. */
	public static void stopRunning() {
		GameServer running = instance;
		if (running != null) {
			running.stop();
		}
	}

	public void stop() {
		owner.interrupt();
		try {
			owner.join(5000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Forgets names, scores, claims and recorded calls. */
	public static synchronized void reset() {
		names.clear();
		rounds.clear();
		calls.clear();
	}

	/** The end of the round a time belongs to: the first 17:00 after it. */
	public static long roundEnd(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 17);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (time >= c.getTimeInMillis()) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return c.getTimeInMillis();
	}

	/** The round before the one ending at end. */
	public static long previousRound(long end) {
		return roundEnd(end - 86400000L - 1);
	}

	/** gameUser/reg.htm: 0 no name, 2 name held by another device, -1 already this device's, 1 stored. */
	public static synchronized int register(String imei, String name) {
		if (name == null || name.trim().length() == 0) {
			return 0;
		}
		for (Map.Entry<String, String> e : names.entrySet()) {
			if (e.getValue().equals(name) && !e.getKey().equals(imei)) {
				return 2;
			}
		}
		if (name.equals(names.get(imei))) {
			return -1;
		}
		names.put(imei, name);
		return 1;
	}

	/** The name registered for a device, or null. */
	public static synchronized String userName(String imei) {
		return names.get(imei);
	}

	/** gameScore/upload.htm: keeps the device's best score of time's round; its rank there, or -1 when refused. */
	public static synchronized int upload(String imei, String name, String score, long time) {
		int value;
		try {
			value = Integer.parseInt(score.trim());
		} catch (RuntimeException e) {
			return -1;
		}
		if (name == null || name.trim().length() == 0 || value < 0) {
			return -1;
		}
		long end = roundEnd(time);
		Map<String, Score> round = rounds.get(end);
		if (round == null) {
			round = new HashMap<String, Score>();
			rounds.put(end, round);
		}
		Score old = round.get(imei);
		if (old == null || value > old.score) {
			round.put(imei, new Score(imei, name, value, time));
		}
		return rank(ranking(end), imei);
	}

	/** The round ending at end, best first (equal scores: earlier first). */
	public static synchronized List<Score> ranking(long end) {
		List<Score> list = new ArrayList<Score>();
		if (rounds.containsKey(end)) {
			list.addAll(rounds.get(end).values());
		}
		list.sort((a, b) -> a.score != b.score ? b.score - a.score : Long.compare(a.time, b.time));
		return list;
	}

	private static int rank(List<Score> list, String imei) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).imei.equals(imei)) {
				return i + 1;
			}
		}
		return 0;
	}

	/** gameScore/getPrize.htm: 1 when the device's last-round prize is granted now, else 0. */
	public static synchronized int claim(String imei, String realName, String mobile, long time) {
		List<Score> last = ranking(previousRound(roundEnd(time)));
		int order = rank(last, imei);
		String[] prize = order > 0 ? prizeFor(order) : null;
		if (prize == null || "0".equals(prize[2])) {
			return 0;
		}
		Score s = last.get(order - 1);
		if (s.claimed || "1".equals(prize[2]) && (realName == null || realName.length() == 0
				|| mobile == null || mobile.length() != 11)) {
			return 0;
		}
		s.claimed = true;
		s.realName = realName;
		s.mobile = mobile;
		return 1;
	}

	/** The device's entry in the round ending at end, or null. */
	public static synchronized Score entry(String imei, long end) {
		Map<String, Score> round = rounds.get(end);
		return round == null ? null : round.get(imei);
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String reply;
		int status = 200;
		try {
			if (path.startsWith("/android/apk/")) {
				sendApk(ex, path.substring("/android/apk/".length()));
				return;
			}
			reply = answer(path, params(ex));
		} catch (Exception e) {
			e.printStackTrace();
			reply = "";
			status = 500;
		}
		if (reply == null) {
			reply = "";
			status = 404;
		}
		byte[] b = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	private static String answer(String path, Map<String, String> p) throws Exception {
		String imei = String.valueOf(p.get("imei"));
		long now = System.currentTimeMillis();
		switch (path) {
		case "/android/gameNotice/notice.htm":
			String notices = read("notices.xml");
			return seal(notices.contains("<notice>") ? notices : "-1");
		case "/android/gameNotice/exit_n.htm":
			return seal(read("winners.xml"));
		case "/android/gameUpdate/xml.htm":
			return version(p.get("ver"));
		case "/android/gameUser/reg.htm":
			return String.valueOf(register(imei, p.get("name")));
		case "/android/gameUser/getUser.htm":
			String name = userName(imei);
			return name == null ? "0" : seal(name);
		case "/android/gameScore/upload.htm":
			return String.valueOf(upload(imei, p.get("name"), String.valueOf(p.get("score")), now));
		case "/android/gameScore/list.htm":
			return seal(list(imei, !"0".equals(p.get("scoreType")), now));
		case "/android/gameScore/getPrize.htm":
			return String.valueOf(claim(imei, p.get("user_real_name"), p.get("user_mobile"), now));
		case "/android/gameScore/prizeDesc.htm":
			StringBuilder sb = new StringBuilder("<prizes>");
			for (String[] r : prizeTable()) {
				sb.append("<list><prize_name>").append(esc(r[4])).append("</prize_name><prize_order>").append(esc(r[5]))
						.append("</prize_order><prize_content>").append(esc(r[6])).append("</prize_content></list>");
			}
			return seal(sb.append("</prizes>").toString());
		case "/android/gameUpdate/buy_record.htm":
		case "/android/gameUpdate/pay_record.htm":
		case "/android/gameUpdate/card_record.htm":
		case "/android/gameUpdate/continue_game.htm":
			calls.add(new Call(path, p));
			return "1";
		default:
			return null;
		}
	}

	private static String list(String imei, boolean current, long now) throws Exception {
		long end = current ? roundEnd(now) : previousRound(roundEnd(now));
		List<Score> list = ranking(end);
		StringBuilder sb = new StringBuilder("<scores>");
		for (int i = 0; i < list.size(); i++) {
			sb.append("<list><order>").append(i + 1).append("</order><name>").append(esc(list.get(i).name))
					.append("</name><score>").append(list.get(i).score).append("</score></list>");
		}
		int order = rank(list, imei);
		sb.append("<user_order>").append(order).append("</user_order><user_score>")
				.append(order > 0 ? list.get(order - 1).score : 0).append("</user_score>");
		if (!current) {
			String[] prize = order > 0 ? prizeFor(order) : null;
			boolean has = prize != null && !"0".equals(prize[2]);
			sb.append("<user_prize>").append(has ? esc("获得" + prize[4] + "。") : "未获奖。").append("</user_prize>")
					.append("<user_prize_type>").append(has ? prize[2] : "0").append("</user_prize_type>")
					.append("<user_prize_size>").append(has ? prize[3] : "0").append("</user_prize_size>")
					.append("<user_prize_dist>").append(has && list.get(order - 1).claimed ? 1 : 0).append("</user_prize_dist>");
		}
		return sb.append("</scores>").toString();
	}

	private static String version(String ver) throws Exception {
		Properties v = new Properties();
		v.load(new StringReader(read("version.txt")));
		String code = v.getProperty("ver_code").trim(), vname = v.getProperty("ver_name").trim();
		int app;
		try {
			app = Integer.parseInt(ver.trim());
		} catch (RuntimeException e) {
			app = 0;// 没有版本号的请求当作旧版本
		}
		if (app >= Integer.parseInt(code)) {
			return "-1";
		}
		return seal("<version><ver_code>" + code + "</ver_code><ver_name>" + URLEncoder.encode(vname, "UTF-8")
				+ "</ver_name><apk_url>http://updates.example/android/apk/" + v.getProperty("apk").trim() + "</apk_url></version>");
	}

	private static void sendApk(HttpExchange ex, String file) throws IOException {
		Path f = Paths.get(DATA, file);
		if (file.contains("/") || file.contains("..") || !Files.isRegularFile(f)) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] b = Files.readAllBytes(f);
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		ex.sendResponseHeaders(200, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	/** Rows of prizes.txt: from, to, type, coins, prize_name, prize_order, prize_content. */
	private static List<String[]> prizeTable() {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : read("prizes.txt").split("\n")) {
			if (line.trim().length() > 0 && !line.startsWith("#")) {
				rows.add(line.trim().split("\\|", 7));
			}
		}
		return rows;
	}

	private static String[] prizeFor(int order) {
		for (String[] r : prizeTable()) {
			if (order >= Integer.parseInt(r[0]) && order <= Integer.parseInt(r[1])) {
				return r;
			}
		}
		return null;
	}

	/** A data file without its leading comment. */
	private static String read(String file) {
		String s;
		try {
			s = new String(Files.readAllBytes(Paths.get(DATA, file)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return file.endsWith(".xml") ? s.replaceFirst("(?s)^\\s*<!--.*?-->\\s*", "") : s;
	}

	/** The request's parameters: the body's p= decrypted with the app's DES1, else the body itself, plus the query. */
	private static Map<String, String> params(HttpExchange ex) throws Exception {
		String body;
		try (InputStream in = ex.getRequestBody()) {
			body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		}
		String query = ex.getRequestURI().getRawQuery();
		if (body.startsWith("p=")) {
			body = DES1.decryptDES(URLDecoder.decode(body.substring(2), "UTF-8"));
		}
		Map<String, String> p = new LinkedHashMap<String, String>();
		for (String pair : ((query == null ? "" : query + "&") + body).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String v = pair.substring(eq + 1);
				try {
					v = URLDecoder.decode(v, "UTF-8");
				} catch (IllegalArgumentException e) {
					// 未编码的值 (如 getPrize 的姓名) 原样保留
				}
				p.put(pair.substring(0, eq), v);
			}
		}
		return p;
	}

	/** A list reply: the text's UTF-8 bytes as signed numbers joined with ",", encrypted by DES1. */
	private static String seal(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
			sb.append(sb.length() == 0 ? "" : ",").append(b);
		}
		return DES1.encryptDES(sb.toString());
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
