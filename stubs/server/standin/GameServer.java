/*
 * Each request goes through handle, which counts it for busy, then respond, which takes the action
 * from the path after "/wa/", the form-encoded body and the session cookie, and calls answer under
 * the server's lock. Login actions run without a session; any other action needs a session made by
 * connect, then settle applies every due order and transit in time order before worldAction
 * changes the state and builds the reply. Time comes from now(), which adds the advanceClock
 * offset to the system clock, or gives the event's time while settle applies it. A Fail becomes an
 * {"error": ...} body, other runtime errors a generic one, both with HTTP status 200.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the game's login server and world server, which are not here. It is an HTTP
 * server on loopback that holds one world in memory, loaded from stubs/server/world.json, and
 * answers every action the client sends from that state: each request changes the world, and
 * later answers show the change. It is not part of the app.
 *
 * Standalone: java stubs/server/standin/GameServer.java [port]; without a port it takes the one
 * of the app's serverConnetionURL in src/main/res/values/strings.xml. The tests start it in
 * process with start(port).
 */
public class GameServer {

	static final String WORLD_FILE = "stubs/server/world.json";
	static final String STRINGS_FILE = "src/main/res/values/strings.xml";

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : appPort();
		start(port);
		System.out.println("stand-in game server on http://127.0.0.1:" + port);
	}

	/** The port of the app's server URL string. */
	public static int appPort() throws IOException {
		Matcher m = Pattern.compile("name=\"serverConnetionURL\">http://127\\.0\\.0\\.1:(\\d+)<")
				.matcher(new String(Files.readAllBytes(Paths.get(STRINGS_FILE)), StandardCharsets.UTF_8));
		if (!m.find()) {
			throw new IOException("no serverConnetionURL in " + STRINGS_FILE);
		}
		return Integer.parseInt(m.group(1));
	}

	private static GameServer running;

	/** Starts the stand-in; one that runs already in this process stops first. */
	public static synchronized GameServer start(int port) throws IOException {
		if (running != null) {
			running.stop();
		}
		GameServer game = new GameServer(Json.parse(new String(Files.readAllBytes(Paths.get(WORLD_FILE)), StandardCharsets.UTF_8)), port);
		game.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		game.http.createContext("/", game::handle);
		game.http.start();
		running = game;
		return game;
	}

	public void stop() {
		http.stop(0);
	}

	/** For the host: true while a request is answered, and a moment after. */
	public boolean busy() {
		return inFlight > 0 || System.currentTimeMillis() - lastAnswer < 150;
	}

	/** For tests: the actions asked so far, in their order. */
	public final List<String> asked = Collections.synchronizedList(new ArrayList<>());

	/** For tests: the session timeout that the next connect tells the app. */
	public synchronized void setSessionTimeout(int seconds) {
		world.put("sessionTimeout", (long) seconds);
	}

	/** For tests: moves the world's clock forward, so that orders and transits complete. */
	public synchronized void advanceClock(long seconds) {
		clockOffset += seconds * 1000;
	}

	// ------------------------------------------------------------------------------------------
	// World state

	static class Account {
		String login, password, deviceToken;
		int loginId;
	}

	static class Player {
		int id, gold, permission;
		String nick, login;
		Alliance alliance;
		List<Alliance> invitations = new ArrayList<>();
		List<Habitat> habitats = new ArrayList<>();
		List<Report> reports = new ArrayList<>();
		Long vacationStart;
		long lastReadForum, lastLogin;
	}

	static class Habitat {
		int id, mapX, mapY;
		String name = "";
		Player owner;
		long created, lastUpdate;
		Map<Integer, Integer> buildings = new TreeMap<>(); // building type -> primary key
		double[] resources = new double[8];
		Map<Integer, Integer> units = new TreeMap<>();
		List<Integer> knowledge = new ArrayList<>();
		List<Order> upgrades = new ArrayList<>(), unitOrders = new ArrayList<>(), research = new ArrayList<>(),
				missions = new ArrayList<>();
	}

	/** Units of one habitat stationed at another one, as defenders. */
	static class Stationed {
		Habitat home, at;
		Map<Integer, Integer> units;
	}

	static class Order {
		int id, pk, amount;
		long complete, duration; // duration in ms; complete is set once the order runs
		boolean spedUp;
	}

	static class Transit {
		int type, copper;
		Habitat from, to;
		Map<Integer, Integer> units = new TreeMap<>(), resources = new TreeMap<>();
		long eta;
	}

	static class Alliance {
		int id;
		String name, description = "";
		List<Player> members = new ArrayList<>(), invited = new ArrayList<>();
		Map<Integer, Integer> relations = new TreeMap<>();
		List<ForumThread> threads = new ArrayList<>();
		List<Map<String, Object>> reports = new ArrayList<>();
	}

	static class ForumThread {
		int id;
		String topic;
		boolean closed;
		Player owner;
		long lastMessage;
		List<Map<String, Object>> messages = new ArrayList<>();
	}

	static class Discussion {
		int id;
		String title;
		List<Player> members = new ArrayList<>();
		List<Map<String, Object>> entries = new ArrayList<>();
		Map<Integer, Long> lastRead = new HashMap<>();
		long lastEntry;
	}

	static class Report {
		int id, type;
		long date;
		Habitat habitat;
		Map<String, Object> variables;
		boolean read;
	}

	static class Fail extends RuntimeException {
		Fail(String message) {
			super(message);
		}
	}

	HttpServer http;
	final int port;
	final Map<String, Object> world;
	final Map<String, Object> defaults;
	final Map<Integer, Map<String, Object>> buildingDefs = new TreeMap<>(), unitDefs = new TreeMap<>(),
			knowledgeDefs = new TreeMap<>(), missionDefs = new TreeMap<>();
	final Map<String, Account> accounts = new LinkedHashMap<>();
	final Map<Integer, Player> players = new TreeMap<>();
	final Map<Integer, Habitat> habitats = new TreeMap<>();
	final Map<Integer, Alliance> alliances = new TreeMap<>();
	final List<Stationed> stationed = new ArrayList<>();
	final List<Transit> transits = new ArrayList<>();
	final Map<Integer, Discussion> discussions = new TreeMap<>();
	final Map<String, Player> sessions = new HashMap<>();
	int nextId = 10000;
	long clockOffset, eventTime;
	volatile int inFlight;
	volatile long lastAnswer;

	GameServer(Object data, int port) {
		this.port = port;
		world = map(data);
		defaults = map(world.get("defaultValues"));
		index(world.get("Building"), buildingDefs);
		index(world.get("Unit"), unitDefs);
		index(world.get("Knowledge"), knowledgeDefs);
		index(world.get("Mission"), missionDefs);
		// the world's castles were founded a month ago: no newbie protection left
		long now = now() - 30L * 86400000;
		for (Object o : list(world.get("accounts"))) {
			Map<String, Object> a = map(o);
			account(str(a.get("login")), str(a.get("password"))).loginId = num(a.get("loginId"));
		}
		for (Object o : list(world.get("alliances"))) {
			Map<String, Object> a = map(o);
			Alliance alliance = new Alliance();
			alliance.id = num(a.get("id"));
			alliance.name = str(a.get("name"));
			alliance.description = str(a.get("descriptionText"));
			for (Map.Entry<String, Object> r : map(a.get("relations")).entrySet()) {
				alliance.relations.put(Integer.parseInt(r.getKey()), num(r.getValue()));
			}
			alliances.put(alliance.id, alliance);
		}
		for (Object o : list(world.get("players"))) {
			Map<String, Object> p = map(o);
			Player player = newPlayer(num(p.get("id")), str(p.get("nick")), str(p.get("login")));
			player.gold = num(p.get("gold"));
			if (p.containsKey("alliance")) {
				player.alliance = alliances.get(num(p.get("alliance")));
				player.alliance.members.add(player);
				player.permission = num(p.get("alliancePermission"));
			}
			for (Object h : list(p.get("habitats"))) {
				Map<String, Object> hm = map(h);
				newCastle(player, num(hm.get("id")), str(hm.get("name")), num(hm.get("mapX")), num(hm.get("mapY")), now);
			}
		}
		for (Object o : list(world.get("renegades"))) {
			Map<String, Object> r = map(o);
			Habitat h = newCastle(null, num(r.get("id")), "", num(r.get("mapX")), num(r.get("mapY")), now);
			h.units.clear();
			for (Map.Entry<String, Object> u : map(r.get("units")).entrySet()) {
				h.units.put(Integer.parseInt(u.getKey()), num(u.getValue()));
			}
		}
	}

	/** The world's clock; while due events are applied, the time of the one at hand. */
	long now() {
		return eventTime != 0 ? eventTime : System.currentTimeMillis() + clockOffset;
	}

	int id() {
		return nextId++;
	}

	Account account(String login, String password) {
		Account a = new Account();
		a.login = login;
		a.password = password;
		a.loginId = id();
		accounts.put(login, a);
		return a;
	}

	Player newPlayer(int id, String nick, String login) {
		Player p = new Player();
		p.id = id;
		p.nick = nick;
		p.login = login;
		p.lastReadForum = now();
		players.put(id, p);
		return p;
	}

	Habitat newCastle(Player owner, int id, String name, int x, int y, long created) {
		Map<String, Object> start = map(world.get("startCastle"));
		Habitat h = new Habitat();
		h.id = id;
		h.name = name;
		h.mapX = x;
		h.mapY = y;
		h.owner = owner;
		h.created = created;
		h.lastUpdate = now();
		for (Object pk : list(start.get("buildings"))) {
			h.buildings.put(num(pk) / 100, num(pk));
		}
		for (Map.Entry<String, Object> r : map(start.get("resources")).entrySet()) {
			h.resources[Integer.parseInt(r.getKey())] = num(r.getValue());
		}
		for (Map.Entry<String, Object> u : map(start.get("units")).entrySet()) {
			h.units.put(Integer.parseInt(u.getKey()), num(u.getValue()));
		}
		for (Object k : list(start.get("knowledge"))) {
			h.knowledge.add(num(k));
		}
		habitats.put(id, h);
		if (owner != null) {
			owner.habitats.add(h);
		}
		return h;
	}

	/** A new player's castle: the first free field on a ring around the world's centre. */
	Habitat newCastleFor(Player p) {
		for (int r = 2;; r++) {
			for (int dx = -r; dx <= r; dx++) {
				int x = 16 + dx, y = 16 + r;
				if (fieldFree(x, y)) {
					Habitat h = newCastle(p, id(), p.nick + "'s Castle", x, y, now());
					h.resources[7] = 0;
					return h;
				}
			}
		}
	}

	boolean fieldFree(int x, int y) {
		for (Habitat h : habitats.values()) {
			if (Math.abs(h.mapX - x) + Math.abs(h.mapY - y) < 2) {
				return false;
			}
		}
		return true;
	}

	// ------------------------------------------------------------------------------------------
	// HTTP

	void handle(HttpExchange exchange) throws IOException {
		inFlight++;
		try {
			respond(exchange);
		} finally {
			inFlight--;
			lastAnswer = System.currentTimeMillis();
		}
	}

	void respond(HttpExchange exchange) throws IOException {
		String response;
		String path = exchange.getRequestURI().getPath();
		String action = path.substring(path.indexOf("/wa/") + 4);
		Map<String, String> params = form(readAll(exchange.getRequestBody()));
		String session = null;
		for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList())) {
			for (String part : header.split(";")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals("session")) {
					session = kv[1];
				}
			}
		}
		asked.add(action);
		synchronized (this) {
			try {
				Object answer = answer(action, params, session, exchange);
				if (path.contains("BKWorldServer.woa") && answer instanceof Map) {
					map(answer).put("touchDate", date(now()));
				}
				response = Json.write(answer);
			} catch (Fail f) {
				response = "{\"error\" : " + Json.write(f.getMessage()) + "}";
			} catch (RuntimeException e) {
				e.printStackTrace();
				response = "{\"error\" : \"Internal error.\"}";
			}
		}
		byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		in.transferTo(buffer);
		return buffer.toString(StandardCharsets.UTF_8);
	}

	static Map<String, String> form(String body) {
		Map<String, String> params = new HashMap<>();
		for (String pair : body.split("&")) {
			if (!pair.isEmpty()) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
	}

	Object answer(String action, Map<String, String> q, String session, HttpExchange exchange) {
		switch (action) {
		case "worlds":
			return worlds(q);
		case "LoginAction/checkValidLogin": {
			Account a = login(q.get("login"), q.get("password"));
			return obj("login", a.login, "password", a.password, "loginId", String.valueOf(a.loginId));
		}
		case "LoginAction/changePassword": {
			Account a = login(q.get("login"), q.get("password"));
			a.password = q.get("newPassword");
			return obj("newPassword", a.password);
		}
		case "LoginAction/lostPassword":
			if (!accounts.containsKey(q.get("login"))) {
				throw new Fail("Login does not exist.");
			}
			return obj("info", "Mail sent.");
		case "LoginAction/makeAccountPortable":
			return makePortable(q);
		case "NotificationAction/setDeviceToken": {
			Account a = login(q.get("login"), q.get("password"));
			a.deviceToken = q.get("deviceToken");
			return obj();
		}
		case "LoginAction/create":
			return create(q);
		case "LoginAction/connect":
		case "DirectAction/connect":
			return connect(q, exchange);
		}
		Player p = session == null ? null : sessions.get(session);
		if (p == null) {
			throw new Fail("No session.");
		}
		settle();
		return worldAction(action, q, p, session);
	}

	Object worldAction(String action, Map<String, String> q, Player p, String session) {
		switch (action) {
		case "SessionAction/disconnect":
			sessions.remove(session);
			return obj();
		case "SessionAction/update":
			return tail(p);
		case "HabitatAction/createNewHabitat":
			if (!p.habitats.isEmpty()) {
				throw new Fail("The player still has a habitat.");
			}
			newCastleFor(p);
			return obj("player", fullPlayer(p));
		case "HabitatAction/changeHabitatName":
			return renameHabitat(p, q);
		case "HabitatAction/upgradeBuilding":
			return upgradeBuilding(p, q);
		case "HabitatAction/buildUnit":
			return buildUnit(p, q);
		case "HabitatAction/researchKnowledge":
			return research(p, q);
		case "HabitatAction/executeMission":
			return executeMission(p, q);
		case "HabitatAction/speedupBuildingUpgrade":
		case "HabitatAction/finishBuildingUpgrade":
		case "HabitatAction/speedupBuildUnit":
		case "HabitatAction/finishBuildUnit":
		case "HabitatAction/speedupKnowledgeResearch":
		case "HabitatAction/finishKnowledgeResearch":
		case "HabitatAction/speedupMission":
			return hurry(p, action, q);
		case "MarketAction/tradeResources":
			return trade(p, q);
		case "TransitAction/startTransit":
			return startTransit(p, q);
		case "SpyAction/startSpyingTransit":
			return spy(p, q);
		case "MapAction/map":
			return map(num(q.get("mapX")), num(q.get("mapY")), num(q.get("mapWidth")), num(q.get("mapHeight")));
		case "ProfileAction/startVacationMode":
			if (p.vacationStart == null) {
				p.vacationStart = now() + num(defaults.get("vacationDelayHours")) * 3600000L;
			}
			return tail(p);
		case "ProfileAction/changeNickname":
			return changeNickname(p, q.get("nick"));
		case "ProfileAction/playerInformation":
			return obj("Player", publicPlayer(player(q.get("id"))));
		case "ProfileAction/showRankingV2":
			return ranking(q, true);
		case "AllianceAction/showRankingV2":
			return ranking(q, false);
		case "StoreAction/productArray":
			return obj("productArray", world.get("products"));
		case "GooglePlayAction/generateNonce":
			return obj("nonce", UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
		case "GooglePlayAction/verifyPurchase":
			// No order is ever confirmed: the stand-in knows no purchase.
			return obj("orders", new ArrayList<>());
		case "DiscussionAction/discussionTitleArray":
			return discussionList(p);
		case "DiscussionAction/discussion":
			return obj("discussion", discussionJson(discussion(p, q.get("discussionId")), p, true));
		case "DiscussionAction/createDiscussion":
			return createDiscussion(p, q);
		case "DiscussionAction/addDiscussionEntry": {
			Discussion d = discussion(p, q.get("discussionId"));
			addEntry(d, p, q.get("content"));
			return obj("discussion", discussionJson(d, p, true));
		}
		case "DiscussionAction/releaseFromDiscussion": {
			Discussion d = discussion(p, q.get("discussionId"));
			d.members.remove(p);
			if (d.members.isEmpty()) {
				discussions.remove(d.id);
			}
			return discussionList(p);
		}
		case "AllianceAction/massMail":
			return massMail(p, q);
		case "ReportAction/habitatReportArray":
			return reports(p);
		case "ReportAction/deleteHabitatReport":
			p.reports.removeIf(r -> r.id == num(q.get("id")));
			return reports(p);
		case "ReportAction/deleteHabitatReportArray": {
			String ids = q.getOrDefault("idArray", "()").replaceAll("[()\\s]", "");
			for (String id : ids.split(",")) {
				if (!id.isEmpty()) {
					p.reports.removeIf(r -> r.id == Integer.parseInt(id));
				}
			}
			return reports(p);
		}
		}
		if (action.startsWith("AllianceAction/") || action.startsWith("ForumAction/") || action.startsWith("AllianceReportAction/")) {
			return allianceAction(action, q, p);
		}
		throw new Fail("Invalid input");
	}

	// ------------------------------------------------------------------------------------------
	// Accounts

	Account login(String login, String password) {
		Account a = accounts.get(login);
		if (a == null || !a.password.equals(password)) {
			throw new Fail("Login does not exist.");
		}
		return a;
	}

	Player playerOf(String login) {
		for (Player p : players.values()) {
			if (login.equals(p.login)) {
				return p;
			}
		}
		return null;
	}

	Map<String, Object> worldJson() {
		Map<String, Object> w = map(world.get("world"));
		return obj("id", w.get("id"), "name", w.get("name"), "country", w.get("country"), "language", w.get("language"),
				"url", "http://127.0.0.1:" + port + w.get("path"), "worldStatus", obj("id", 1, "description", "online"));
	}

	Object worlds(Map<String, String> q) {
		Map<String, Object> answer = obj("allAvailableWorlds", new ArrayList<>(List.of(worldJson())), "serverVersion", world.get("serverVersion"));
		List<Object> connected = new ArrayList<>();
		Account a = accounts.get(q.get("login"));
		if (a != null && a.password.equals(q.get("password"))) {
			Player p = playerOf(a.login);
			if (p != null) {
				Map<String, Object> w = worldJson();
				w.put("lastLoginDate", date(p.lastLogin == 0 ? now() : p.lastLogin));
				connected.add(w);
			}
			if (a.deviceToken != null) {
				answer.put("deviceToken", a.deviceToken);
			}
		}
		answer.put("loginConnectedWorlds", connected);
		return answer;
	}

	Object makePortable(Map<String, String> q) {
		Account a = login(q.get("login"), q.get("password"));
		String email = q.get("email");
		if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			throw new Fail("Email address is invalid.");
		}
		if (accounts.containsKey(email)) {
			throw new Fail("Login exists.");
		}
		Player p = playerOf(a.login);
		accounts.remove(a.login);
		a.login = email;
		a.password = sha256(q.get("newPassword"));
		accounts.put(email, a);
		if (p != null) {
			p.login = email;
		}
		return obj("email", a.login, "newPassword", a.password);
	}

	Object create(Map<String, String> q) {
		String nick = q.getOrDefault("nick", "").trim();
		checkName(nick);
		if (nickTaken(nick)) {
			int n = 2;
			while (nickTaken(nick + n)) {
				n++;
			}
			return obj("possibleNickname", nick + n);
		}
		Account a = accounts.get(q.get("login"));
		if (a == null) {
			a = account(q.get("login"), q.get("password"));
		} else if (!a.password.equals(q.get("password"))) {
			throw new Fail("Login does not exist.");
		}
		if (playerOf(a.login) != null) {
			throw new Fail("Login exists.");
		}
		Player p = newPlayer(id(), nick, a.login);
		p.gold = num(map(world.get("startCastle")).get("gold"));
		newCastleFor(p);
		return obj("login", a.login, "password", a.password);
	}

	static void checkName(String name) {
		if (name.length() < 3) {
			throw new Fail("The name is too short");
		}
		if (name.length() > 20) {
			throw new Fail("The name is too long");
		}
		if (!name.matches("[\\p{L}\\p{N} _.-]+")) {
			throw new Fail("The name contains forbidden characters");
		}
	}

	boolean nickTaken(String nick) {
		for (Player p : players.values()) {
			if (p.nick.equalsIgnoreCase(nick)) {
				return true;
			}
		}
		return false;
	}

	Object connect(Map<String, String> q, HttpExchange exchange) {
		Account a = login(q.get("login"), q.get("password"));
		Player p = playerOf(a.login);
		if (p == null) {
			throw new Fail("Player doesn't exist.");
		}
		settle();
		p.lastLogin = now();
		String session = UUID.randomUUID().toString();
		sessions.put(session, p);
		exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
		Map<String, Object> answer = obj("defaultValues", defaults);
		for (String table : new String[] { "Unit", "Mission", "Resource", "Building", "Modifier", "Knowledge" }) {
			answer.put(table, world.get(table));
		}
		answer.putAll(tail(p));
		return answer;
	}

	Object changeNickname(Player p, String nick) {
		nick = nick == null ? "" : nick.trim();
		checkName(nick);
		if (!nick.equalsIgnoreCase(p.nick) && nickTaken(nick)) {
			int n = 2;
			while (nickTaken(nick + n)) {
				n++;
			}
			return obj("possibleNickname", nick + n);
		}
		p.nick = nick;
		return obj("player", fullPlayer(p));
	}

	// ------------------------------------------------------------------------------------------
	// Habitats: resources, buildings, units, knowledge, missions

	Map<String, Object> building(Habitat h, int type) {
		Integer pk = h.buildings.get(type);
		return pk == null ? null : buildingDefs.get(pk);
	}

	int level(int pk) {
		return num(buildingDefs.get(pk).get("level"));
	}

	double production(Habitat h, int resource) {
		double sum = 0;
		for (int pk : h.buildings.values()) {
			Object g = buildingDefs.get(pk).get("generateResourceDictionary");
			if (g != null && map(g).containsKey(String.valueOf(resource))) {
				sum += num(map(g).get(String.valueOf(resource)));
			}
		}
		return sum;
	}

	int store(Habitat h, int resource) {
		int sum = 0;
		for (int pk : h.buildings.values()) {
			Map<String, Object> b = buildingDefs.get(pk);
			if (b.containsKey("storeResourceArray") && list(b.get("storeResourceArray")).contains((long) resource)) {
				sum += num(b.get("storeAmount"));
			}
		}
		return sum;
	}

	/** People the habitat's buildings and all of its units (wherever they are) need. */
	int peopleUsed(Habitat h) {
		int used = 0;
		for (int pk : h.buildings.values()) {
			used += num(buildingDefs.get(pk).get("volumeAmount"));
		}
		List<Map<Integer, Integer>> groups = new ArrayList<>();
		groups.add(h.units);
		for (Stationed s : stationed) {
			if (s.home == h) {
				groups.add(s.units);
			}
		}
		for (Transit t : transits) {
			if ((t.type % 2 == 0 ? t.from : t.to) == h) {
				groups.add(t.units);
			}
		}
		for (Order o : h.unitOrders) {
			groups.add(Map.of(o.pk, o.amount));
		}
		for (Order o : h.missions) {
			groups.add(intMap(missionDefs.get(o.pk).get("unitConsumption")));
		}
		for (Map<Integer, Integer> g : groups) {
			for (Map.Entry<Integer, Integer> u : g.entrySet()) {
				used += num(unitDefs.get(u.getKey()).get("volumeAmount")) * u.getValue();
			}
		}
		return used;
	}

	int amount(Habitat h, int resource) {
		return resource == 4 ? store(h, 4) - peopleUsed(h) : (int) h.resources[resource];
	}

	/** Brings the habitat's resources up to the time t. */
	void produce(Habitat h, long t) {
		if (t <= h.lastUpdate) {
			return;
		}
		for (int r = 1; r <= 3; r++) {
			double cap = store(h, r);
			if (h.resources[r] < cap) {
				h.resources[r] = Math.min(cap, h.resources[r] + production(h, r) * (t - h.lastUpdate) / 3600000.0);
			}
		}
		h.lastUpdate = t;
	}

	void gain(Habitat h, Map<Integer, Integer> resources) {
		for (Map.Entry<Integer, Integer> r : resources.entrySet()) {
			int id = r.getKey();
			if (id != 4) {
				h.resources[id] = Math.max(h.resources[id], Math.min(store(h, id), h.resources[id] + r.getValue()));
			}
		}
	}

	void pay(Habitat h, Map<Integer, Integer> cost, int times) {
		for (Map.Entry<Integer, Integer> c : cost.entrySet()) {
			if (amount(h, c.getKey()) < c.getValue() * times) {
				throw new Fail("Not enough resources available.");
			}
		}
		for (Map.Entry<Integer, Integer> c : cost.entrySet()) {
			if (c.getKey() != 4) {
				h.resources[c.getKey()] -= c.getValue() * times;
			}
		}
	}

	void payGold(Player p, int gold) {
		if (p.gold < gold) {
			throw new Fail("Not enough gold");
		}
		p.gold -= gold;
	}

	void takeUnits(Map<Integer, Integer> from, Map<Integer, Integer> units) {
		for (Map.Entry<Integer, Integer> u : units.entrySet()) {
			if (u.getValue() < 0 || from.getOrDefault(u.getKey(), 0) < u.getValue()) {
				throw new Fail("You can not send these troops.");
			}
		}
		for (Map.Entry<Integer, Integer> u : units.entrySet()) {
			from.merge(u.getKey(), -u.getValue(), Integer::sum);
		}
		from.values().removeIf(v -> v == 0);
	}

	static void addUnits(Map<Integer, Integer> to, Map<Integer, Integer> units) {
		for (Map.Entry<Integer, Integer> u : units.entrySet()) {
			to.merge(u.getKey(), u.getValue(), Integer::sum);
		}
		to.values().removeIf(v -> v == 0);
	}

	Habitat ownHabitat(Player p, String id) {
		Habitat h = habitats.get(num(id));
		if (h == null) {
			throw new Fail("No such habitat.");
		}
		if (h.owner != p) {
			throw new Fail("Player -> Habitat doesn't match.");
		}
		produce(h, now());
		return h;
	}

	boolean hasFactory(Habitat h, String factory, int pk) {
		for (int b : h.buildings.values()) {
			Object f = buildingDefs.get(b).get(factory);
			if (f != null && list(f).contains((long) pk)) {
				return true;
			}
		}
		return false;
	}

	void requireKnowledge(Habitat h, Map<String, Object> def) {
		for (Object k : list(def.getOrDefault("requiredKnowledgeArray", List.of()))) {
			if (!h.knowledge.contains(num(k))) {
				throw new Fail("Knowledge is missing.");
			}
		}
	}

	/** Queues an order after the ones waiting in the list; the first one runs from now. */
	Order enqueue(List<Order> queue, int pk, int amount, long durationMs) {
		Order o = new Order();
		o.id = id();
		o.pk = pk;
		o.amount = amount;
		o.duration = durationMs;
		o.complete = (queue.isEmpty() ? now() : queue.get(queue.size() - 1).complete) + durationMs;
		queue.add(o);
		return o;
	}

	Object renameHabitat(Player p, Map<String, String> q) {
		Habitat h = ownHabitat(p, q.get("habitatID"));
		String name = q.getOrDefault("name", "").trim();
		if (name.isEmpty()) {
			throw new Fail("Required fields have been left blank.");
		}
		for (Habitat other : habitats.values()) {
			if (other != h && other.name.equalsIgnoreCase(name)) {
				throw new Fail("The habitat name already exists.");
			}
		}
		h.name = name;
		return tail(p);
	}

	Object upgradeBuilding(Player p, Map<String, String> q) {
		Habitat h = ownHabitat(p, q.get("habitatID"));
		int target = num(q.get("primaryKey"));
		Map<String, Object> def = buildingDefs.get(target);
		if (def == null) {
			throw new Fail("No such building.");
		}
		int type = target / 100;
		int queued = 0;
		for (Order o : h.upgrades) {
			queued += o.pk / 100 == type ? 1 : 0;
		}
		if (!h.buildings.containsKey(type) || h.buildings.get(type) + queued + 1 != target) {
			throw new Fail("Could not upgrade building.");
		}
		requireKnowledge(h, def);
		boolean slot = h.upgrades.size() >= num(defaults.get("habitatBuildingUpgradeListBoundary"));
		if (slot && !Boolean.parseBoolean(q.get("paymentGranted"))) {
			throw new Fail("The building upgrade list boundary was reached.");
		}
		Map<Integer, Integer> cost = intMap(def.get("buildResourceDictionary"));
		cost.put(4, num(def.get("volumeAmount")) - num(buildingDefs.get(target - 1).get("volumeAmount")));
		if (slot) {
			payGold(p, num(def.get("buildSpeedupCost")));
		}
		pay(h, cost, 1);
		enqueue(h.upgrades, target, 1, num(def.get("buildDuration")) * 1000L);
		return tail(p);
	}

	Object buildUnit(Player p, Map<String, String> q) {
		Habitat h = ownHabitat(p, q.get("habitatID"));
		int pk = num(q.get("primaryKey"));
		int amount = num(q.get("orderAmount"));
		Map<String, Object> def = unitDefs.get(pk);
		if (def == null) {
			throw new Fail("No such unit.");
		}
		if (amount < 1 || !hasFactory(h, "unitFactoryArray", pk)) {
			throw new Fail("Could not recruit unit.");
		}
		requireKnowledge(h, def);
		boolean slot = h.unitOrders.size() >= num(defaults.get("habitatUnitRecruitingListBoundary"));
		if (slot && !Boolean.parseBoolean(q.get("paymentGranted"))) {
			throw new Fail("Could not recruit unit.");
		}
		Map<Integer, Integer> cost = intMap(def.get("buildResourceDictionary"));
		cost.put(4, num(def.get("volumeAmount")));
		for (int r : cost.keySet()) {
			if (amount(h, r) < cost.get(r) * amount) {
				throw new Fail("Not enough resources available.");
			}
		}
		if (slot) {
			payGold(p, num(def.get("buildSpeedupCost")) * amount);
		}
		pay(h, cost, amount);
		enqueue(h.unitOrders, pk, amount, (long) (num(def.get("buildDuration")) * 1000L * recruitFactor(h) * amount));
		return tail(p);
	}

	/** The arsenal's recruiting-time modifier. */
	double recruitFactor(Habitat h) {
		Map<String, Object> arsenal = building(h, 13);
		if (arsenal == null) {
			return 1;
		}
		for (Object m : list(world.get("Modifier"))) {
			if (list(arsenal.get("modifierArray")).contains(map(m).get("primaryKey"))) {
				return dbl(map(m).get("percentage"));
			}
		}
		return 1;
	}

	Object research(Player p, Map<String, String> q) {
		Habitat h = ownHabitat(p, q.get("habitatID"));
		int pk = num(q.get("primaryKey"));
		Map<String, Object> def = knowledgeDefs.get(pk);
		if (def == null) {
			throw new Fail("No such knowledge.");
		}
		boolean queued = false;
		for (Order o : h.research) {
			queued |= o.pk == pk;
		}
		if (queued || h.knowledge.contains(pk) || !hasFactory(h, "knowledgeFactoryArray", pk)) {
			throw new Fail("Could not research knowledge.");
		}
		requireKnowledge(h, def);
		pay(h, intMap(def.get("buildResourceDictionary")), 1);
		enqueue(h.research, pk, 1, num(def.get("buildDuration")) * 1000L);
		return tail(p);
	}

	Object executeMission(Player p, Map<String, String> q) {
		Habitat h = ownHabitat(p, q.get("habitatID"));
		int pk = num(q.get("primaryKey"));
		Map<String, Object> def = missionDefs.get(pk);
		if (def == null) {
			throw new Fail("No such mission.");
		}
		boolean running = false;
		for (Order o : h.missions) {
			running |= o.pk == pk;
		}
		if (running || !hasFactory(h, "missionFactoryArray", pk)) {
			throw new Fail("Could not execute mission.");
		}
		Map<Integer, Integer> units = intMap(def.get("unitConsumption"));
		for (Map.Entry<Integer, Integer> u : units.entrySet()) {
			if (h.units.getOrDefault(u.getKey(), 0) < u.getValue()) {
				throw new Fail("Could not execute mission.");
			}
		}
		pay(h, intMap(def.get("resourceConsumption")), 1);
		takeUnits(h.units, units);
		Order o = new Order();
		o.id = id();
		o.pk = pk;
		o.duration = num(def.get("duration")) * 1000L;
		o.complete = now() + o.duration;
		h.missions.add(o);
		return tail(p);
	}

	/** Speed-ups halve the time left; finishing completes at once. Both cost gold. */
	Object hurry(Player p, String action, Map<String, String> q) {
		boolean finish = action.contains("finish");
		Habitat h = null;
		List<Order> queue = null;
		Order order = null;
		int cost = 0;
		if (action.endsWith("BuildingUpgrade") || action.endsWith("BuildUnit")) {
			boolean upgrade = action.endsWith("BuildingUpgrade");
			for (Habitat mine : p.habitats) {
				for (Order o : upgrade ? mine.upgrades : mine.unitOrders) {
					if (o.id == num(q.get("id"))) {
						h = mine;
						queue = upgrade ? mine.upgrades : mine.unitOrders;
						order = o;
						cost = upgrade ? num(buildingDefs.get(o.pk).get("buildSpeedupCost"))
								: num(unitDefs.get(o.pk).get("buildSpeedupCost")) * o.amount;
					}
				}
			}
		} else {
			h = ownHabitat(p, q.get("habitatID"));
			boolean mission = action.endsWith("Mission");
			queue = mission ? h.missions : h.research;
			for (Order o : queue) {
				if (o.pk == num(q.get("primaryKey"))) {
					order = o;
					cost = num((mission ? missionDefs : knowledgeDefs).get(o.pk).get("buildSpeedupCost"));
				}
			}
		}
		if (order == null) {
			throw new Fail(action.contains("Mission") ? "Could not speedup mission." : "Insufficient parameters.");
		}
		if (!finish && order.spedUp) {
			throw new Fail("did speedup already");
		}
		payGold(p, cost);
		long now = now();
		boolean running = queue == h.missions || queue.indexOf(order) == 0;
		long left = running ? order.complete - now : order.duration;
		long saved = finish ? left : left / 2;
		order.spedUp = true;
		if (!running) {
			order.duration -= saved;
		}
		// a queue's later orders move up by the time saved
		for (Order o : queue == h.missions ? List.of(order) : queue.subList(queue.indexOf(order), queue.size())) {
			o.complete -= saved;
		}
		settle();
		return tail(p);
	}

	// ------------------------------------------------------------------------------------------
	// Transits

	/** Fields between two habitats, counted as the client counts them (MapUtilities.getDistance). */
	long distance(Habitat a, Habitat b) {
		// odd rows lie half a field to the right
		double dx = Math.abs(a.mapX + (a.mapY % 2 == 1 ? 0.5 : 0) - b.mapX - (b.mapY % 2 == 1 ? 0.5 : 0));
		int dy = Math.abs(a.mapY - b.mapY);
		return Math.round(dy * 0.5 >= dx ? dy : dx + dy * 0.5);
	}

	int slowest(Map<Integer, Integer> units) {
		int seconds = 0;
		for (Map.Entry<Integer, Integer> u : units.entrySet()) {
			if (u.getValue() > 0) {
				seconds = Math.max(seconds, num(unitDefs.get(u.getKey()).get("secondsPerField")));
			}
		}
		return seconds;
	}

	int capacity(Map<Integer, Integer> units) {
		int sum = 0;
		for (Map.Entry<Integer, Integer> u : units.entrySet()) {
			sum += num(unitDefs.get(u.getKey()).get("storeAmount")) * u.getValue();
		}
		return sum;
	}

	static int total(Map<Integer, Integer> values) {
		int sum = 0;
		for (int v : values.values()) {
			sum += v;
		}
		return sum;
	}

	Transit transit(int type, Habitat from, Habitat to, Map<Integer, Integer> units, Map<Integer, Integer> resources, long seconds) {
		Transit t = new Transit();
		t.type = type;
		t.from = from;
		t.to = to;
		t.units.putAll(units);
		t.resources.putAll(resources);
		t.eta = now() + seconds * 1000;
		transits.add(t);
		return t;
	}

	Object trade(Player p, Map<String, String> q) {
		Habitat h = ownHabitat(p, q.get("habitatID"));
		int wanted = num(q.get("wantedResourceID"));
		Map<Integer, Integer> offered = urlDict(q.get("resourceDictionary"));
		Map<Integer, Integer> carts = urlDict(q.get("unitDictionary"));
		Map<String, Object> market = wanted >= 5 ? building(h, 0) : building(h, 9);
		if (market == null) {
			throw new Fail("No such building.");
		}
		if (total(carts) == 0) {
			throw new Fail("No untis were assigned.");
		}
		if (total(offered) == 0 || offered.containsKey(wanted) || capacity(carts) < total(offered)) {
			throw new Fail("Insufficient parameters.");
		}
		Map<String, Object> rates = map(map(market.get("marketRateDictionary")).get(String.valueOf(wanted)));
		int result = 0;
		for (Map.Entry<Integer, Integer> o : offered.entrySet()) {
			result += o.getValue() / num(rates.get(String.valueOf(o.getKey())));
		}
		pay(h, offered, 1);
		takeUnits(h.units, carts);
		transit(5, h, h, carts, Map.of(wanted, result), (long) num(market.get("marketDistance")) * slowest(carts));
		return tail(p);
	}

	Object startTransit(Player p, Map<String, String> q) {
		Habitat from = habitats.get(num(q.get("sourceHabitatID")));
		Habitat to = habitats.get(num(q.get("destinationHabitatID")));
		int type = num(q.get("transitType"));
		Map<Integer, Integer> units = urlDict(q.get("unitDictionary"));
		Map<Integer, Integer> resources = urlDict(q.get("resourceDictionary"));
		units.values().removeIf(v -> v == 0);
		resources.values().removeIf(v -> v == 0);
		if (from == null || to == null) {
			throw new Fail("No such habitat.");
		}
		if (units.isEmpty()) {
			throw new Fail("No untis were assigned.");
		}
		if (type == 1) {
			// defenders go home, sent away by their host or called back by their owner
			Stationed group = null;
			for (Stationed s : stationed) {
				if (s.at == from && s.home == to && (from.owner == p || to.owner == p)) {
					group = s;
				}
			}
			if (group == null) {
				throw new Fail("You can not send these troops.");
			}
			takeUnits(group.units, units);
			if (group.units.isEmpty()) {
				stationed.remove(group);
			}
			transit(1, from, to, units, Map.of(), (long) distance(from, to) * slowest(units));
			return tail(p);
		}
		if (from.owner != p) {
			throw new Fail("Player -> Habitat doesn't match.");
		}
		if (type != 0 && type != 2 && type != 4) {
			throw new Fail("Insufficient parameters.");
		}
		if (from == to) {
			throw new Fail("You can not send these troops.");
		}
		if (type == 2 && to.owner != null && (isNewbie(to) || to.owner.vacationStart != null && to.owner.vacationStart <= now())) {
			throw new Fail("Not allowed - destination is owned by a newbie");
		}
		if (type == 0 && to.owner == null) {
			throw new Fail("You can not send these troops.");
		}
		produce(from, now());
		if (capacity(units) < total(resources)) {
			throw new Fail("Not enough resources available.");
		}
		takeUnits(from.units, units);
		pay(from, resources, 1);
		Transit t = transit(type, from, to, units, resources, (long) distance(from, to) * slowest(units));
		if (type == 2 && to.owner != null) {
			report(to.owner, 1, to, obj("sourceHabitat", smallHabitat(from), "destinationHabitat", smallHabitat(to), "destinationETA", date(t.eta)));
		}
		return tail(p);
	}

	boolean isNewbie(Habitat h) {
		return now() < h.created + num(defaults.get("newbieProtectionDays")) * 86400000L;
	}

	Object spy(Player p, Map<String, String> q) {
		Habitat from = ownHabitat(p, q.get("sourceHabitatID"));
		Habitat to = habitats.get(num(q.get("destinationHabitatID")));
		int copper = num(q.get("copperAmount"));
		if (to == null) {
			throw new Fail("No such habitat.");
		}
		if (copper <= 0) {
			throw new Fail("You need copper to send a spy!");
		}
		if (amount(from, 5) < copper) {
			throw new Fail("Not enough resources available.");
		}
		from.resources[5] -= copper;
		Transit t = transit(6, from, to, Map.of(), Map.of(5, copper), (long) distance(from, to) * num(defaults.get("spyAttackSecondsPerField")));
		t.copper = copper;
		return tail(p);
	}

	/** Applies, in the order of their times, every order and transit that is due. */
	void settle() {
		long now = now();
		while (true) {
			long first = Long.MAX_VALUE;
			Runnable next = null;
			for (Habitat h : habitats.values()) {
				for (List<Order> queue : List.of(h.upgrades, h.unitOrders, h.research, h.missions)) {
					for (Order o : queue) {
						if (o.complete <= now && o.complete < first) {
							first = o.complete;
							next = () -> complete(h, queue, o);
						}
					}
				}
			}
			for (Transit t : transits) {
				if (t.eta <= now && t.eta < first) {
					first = t.eta;
					next = () -> arrive(t);
				}
			}
			if (next == null) {
				return;
			}
			for (Habitat h : habitats.values()) {
				produce(h, first);
			}
			eventTime = first;
			try {
				next.run();
			} finally {
				eventTime = 0;
			}
		}
	}

	void complete(Habitat h, List<Order> queue, Order o) {
		queue.remove(o);
		if (queue == h.upgrades) {
			h.buildings.put(o.pk / 100, o.pk);
		} else if (queue == h.unitOrders) {
			addUnits(h.units, Map.of(o.pk, o.amount));
		} else if (queue == h.research) {
			h.knowledge.add(o.pk);
			report(h.owner, 3, h, obj("knowledgeId", o.pk));
		} else {
			Map<String, Object> def = missionDefs.get(o.pk);
			Map<Integer, Integer> produced = intMap(def.get("resourceProduction"));
			gain(h, produced);
			addUnits(h.units, intMap(def.get("unitProduction")));
			report(h.owner, 2, h, obj("missionId", o.pk, "resourceProduction", def.get("resourceProduction"), "unitProduction", def.get("unitProduction")));
		}
	}

	void arrive(Transit t) {
		transits.remove(t);
		Map<String, Object> vars = obj("transitType", t.type, "sourceHabitat", smallHabitat(t.from), "destinationHabitat", smallHabitat(t.to),
				"unitDictionary", t.units, "resourceDictionary", t.resources);
		switch (t.type) {
		case 0: {
			Stationed group = null;
			for (Stationed s : stationed) {
				if (s.home == t.from && s.at == t.to) {
					group = s;
				}
			}
			if (group == null) {
				group = new Stationed();
				group.home = t.from;
				group.at = t.to;
				group.units = new TreeMap<>();
				stationed.add(group);
			}
			addUnits(group.units, t.units);
			reportBoth(t, 6, vars);
			break;
		}
		case 4:
			gain(t.to, t.resources);
			reportBoth(t, 6, vars);
			transit(5, t.to, t.from, t.units, Map.of(), (long) distance(t.from, t.to) * slowest(t.units));
			break;
		case 2:
			battle(t);
			break;
		case 6:
			spyReport(t);
			break;
		default:
			// the units come home (1, 3, 5, 7)
			addUnits(t.to.units, t.units);
			gain(t.to, t.resources);
			report(t.to.owner, 6, t.to, vars);
		}
	}

	void reportBoth(Transit t, int type, Map<String, Object> vars) {
		report(t.from.owner, type, t.from, vars);
		if (t.to.owner != t.from.owner) {
			report(t.to.owner, type, t.to, vars);
		}
	}

	Map<Integer, Integer> losses(Map<Integer, Integer> units, double share) {
		Map<Integer, Integer> lost = new TreeMap<>();
		for (Map.Entry<Integer, Integer> u : units.entrySet()) {
			lost.put(u.getKey(), (int) Math.ceil(u.getValue() * Math.min(1, share)));
		}
		return lost;
	}

	int power(Map<Integer, Integer> units, String value) {
		int sum = 0;
		for (Map.Entry<Integer, Integer> u : units.entrySet()) {
			Map<String, Object> values = map(unitDefs.get(u.getKey()).get("battleValueDictionary"));
			sum += num(map(values.get("Infantry")).get(value)) * u.getValue();
		}
		return sum;
	}

	/** One battle on arrival: the stronger side wins, each side loses in proportion to the other. */
	void battle(Transit t) {
		Habitat home = t.to;
		Map<Integer, Integer> defenders = new TreeMap<>(home.units);
		for (Stationed s : stationed) {
			if (s.at == home) {
				addUnits(defenders, s.units);
			}
		}
		Map<String, Object> wall = building(home, 12);
		int defense = power(defenders, "defense") + (wall == null ? 0 : num(map(map(wall.get("battleValueDictionary")).get("Infantry")).get("defense")));
		int offense = power(t.units, "offense");
		double attackLoss = offense == 0 ? 1 : (double) defense / offense;
		double defenseLoss = defense == 0 ? 1 : (double) offense / Math.max(1, defense);
		Map<Integer, Integer> attackersLost = losses(t.units, attackLoss);
		Map<Integer, Integer> defendersLost = losses(defenders, defenseLoss);
		Map<Integer, Integer> homeLost = losses(home.units, defenseLoss);
		takeUnits(home.units, homeLost);
		for (Iterator<Stationed> it = stationed.iterator(); it.hasNext();) {
			Stationed s = it.next();
			if (s.at == home) {
				takeUnits(s.units, losses(s.units, defenseLoss));
				if (s.units.isEmpty()) {
					it.remove();
				}
			}
		}
		Map<Integer, Integer> survivors = new TreeMap<>(t.units), defendersLeft = new TreeMap<>(defenders);
		takeUnits(survivors, attackersLost);
		takeUnits(defendersLeft, defendersLost);
		Map<Integer, Integer> loot = new TreeMap<>();
		if (!survivors.isEmpty() && offense > defense) {
			int room = capacity(survivors);
			for (int r = 1; r <= 3 && room > 0; r++) {
				int take = Math.min(room, (int) home.resources[r]);
				home.resources[r] -= take;
				room -= take;
				loot.put(r, take);
			}
		}
		// each report holds its owner's side in its own variables and the other side as a party
		report(t.from.owner, 8, t.from, obj("battleType", 2, "sourceHabitat", smallHabitat(t.from), "destinationHabitat", smallHabitat(home),
				"unitDictionary", survivors, "lossDictionary", attackersLost, "battlePartyDictionary",
				obj("0", obj("battleType", 0, "habitatDictionary", smallHabitat(home), "unitDictionary", defendersLeft, "lossDictionary", defendersLost))));
		report(home.owner, 8, home, obj("battleType", 0, "sourceHabitat", smallHabitat(t.from), "destinationHabitat", smallHabitat(home),
				"unitDictionary", defendersLeft, "lossDictionary", defendersLost, "battlePartyDictionary",
				obj("1", obj("battleType", 2, "habitatDictionary", smallHabitat(t.from), "unitDictionary", survivors, "lossDictionary", attackersLost))));
		if (!survivors.isEmpty()) {
			transit(3, home, t.from, survivors, loot, (long) distance(home, t.from) * slowest(survivors));
		}
	}

	/** A spy succeeds with at least as much copper as the target has points. */
	void spyReport(Transit t) {
		Habitat target = t.to;
		boolean success = t.copper >= points(target);
		Map<String, Object> vars = obj("copperAmount", t.copper, "successful", success, "impactDate", date(t.eta),
				"sourceHabitat", smallHabitat(t.from), "destinationHabitat", smallHabitat(target));
		if (success) {
			Map<String, Object> buildings = new TreeMap<>();
			for (int pk : target.buildings.values()) {
				buildings.put(String.valueOf(pk), 1);
			}
			Map<Integer, Integer> resources = new TreeMap<>();
			for (int r = 1; r <= 3; r++) {
				resources.put(r, (int) target.resources[r]);
			}
			vars.put("buildings", buildings);
			vars.put("resourceDictionary", resources);
			vars.put("unitDictionary", target.units);
		} else {
			report(target.owner, 13, target, obj("sourceHabitat", smallHabitat(t.from), "destinationHabitat", smallHabitat(target), "successful", false));
		}
		report(t.from.owner, 7, t.from, vars);
	}

	void report(Player p, int type, Habitat h, Map<String, Object> variables) {
		if (p == null) {
			return;
		}
		Report r = new Report();
		r.id = id();
		r.type = type;
		r.date = now();
		r.habitat = h;
		r.variables = variables;
		p.reports.add(0, r);
	}

	Object reports(Player p) {
		List<Object> list = new ArrayList<>();
		for (Report r : p.reports) {
			list.add(obj("id", r.id, "type", r.type, "date", date(r.date), "habitat", smallHabitat(r.habitat), "variables", r.variables));
			r.read = true;
		}
		return obj("habitatReportArray", list);
	}

	// ------------------------------------------------------------------------------------------
	// Map

	Object map(int mapX, int mapY, int width, int height) {
		List<Object> tiles = new ArrayList<>();
		for (int ty = (mapY >> 3) - 1; ty <= (mapY + height) >> 3; ty++) {
			for (int tx = (mapX >> 3) - 1; tx <= (mapX + width) >> 3; tx++) {
				StringBuilder rows = new StringBuilder();
				Map<String, Object> dictionary = new TreeMap<>();
				for (int y = ty * 8; y < ty * 8 + 8; y++) {
					for (int x = tx * 8; x < tx * 8 + 8; x++) {
						int value = 0;
						for (Habitat h : habitats.values()) {
							if (h.mapX == x && h.mapY == y) {
								value = h.id;
								dictionary.put(String.valueOf(h.id), smallHabitat(h));
							}
						}
						rows.append(value).append(x < tx * 8 + 7 ? "," : "");
					}
					rows.append(y < ty * 8 + 7 ? "\n" : "");
				}
				tiles.add(obj("frame", frame(tx * 8, ty * 8, 8, 8), "map", rows.toString(), "habitatDictionary", dictionary));
			}
		}
		return obj("map", obj("frame", frame(mapX, mapY, width, height), "tileArray", tiles));
	}

	static Map<String, Object> frame(int x, int y, int w, int h) {
		return obj("origin", obj("x", x, "y", y), "size", obj("width", w, "height", h));
	}

	// ------------------------------------------------------------------------------------------
	// Discussions

	Discussion discussion(Player p, String id) {
		Discussion d = discussions.get(num(id));
		if (d == null || !d.members.contains(p)) {
			throw new Fail("Discussion does not exist or current player isn't a member of it.");
		}
		return d;
	}

	void addEntry(Discussion d, Player p, String content) {
		if (content == null || content.trim().isEmpty()) {
			throw new Fail("You are not allowed to send empty messages.");
		}
		long now = now();
		d.entries.add(obj("id", String.valueOf(id()), "content", content, "creationDate", date(now), "playerId", String.valueOf(p.id)));
		d.lastEntry = now;
		d.lastRead.put(p.id, now);
	}

	Map<String, Object> discussionJson(Discussion d, Player p, boolean entries) {
		List<Object> members = new ArrayList<>(), ids = new ArrayList<>();
		for (Player m : d.members) {
			members.add(smallPlayer(m));
			ids.add(m.id);
		}
		Map<String, Object> json = obj("id", String.valueOf(d.id), "title", d.title, "lastEntryDate", date(d.lastEntry),
				"lastReadDate", date(d.lastRead.getOrDefault(p.id, 0L)), "lastEntry", d.entries.get(d.entries.size() - 1),
				"discussionListenerArray", ids, "discussionMemberArray", members);
		if (entries) {
			json.put("discussionEntryArray", d.entries);
			d.lastRead.put(p.id, now());
		}
		return json;
	}

	Object discussionList(Player p) {
		List<Object> list = new ArrayList<>();
		for (Discussion d : discussions.values()) {
			if (d.members.contains(p)) {
				list.add(discussionJson(d, p, false));
			}
		}
		return obj("discussionTitleArray", list);
	}

	Discussion newDiscussion(Player p, List<Player> to, String subject, String content) {
		if (subject == null || subject.trim().isEmpty()) {
			throw new Fail("Content or subject are not defined.");
		}
		if (to.isEmpty()) {
			throw new Fail("No recipients defined.");
		}
		Discussion d = new Discussion();
		d.id = id();
		d.title = subject;
		d.members.add(p);
		for (Player r : to) {
			if (!d.members.contains(r)) {
				d.members.add(r);
			}
		}
		addEntry(d, p, content);
		discussions.put(d.id, d);
		return d;
	}

	Object createDiscussion(Player p, Map<String, String> q) {
		List<Player> to = new ArrayList<>();
		for (String id : q.getOrDefault("receivingPlayerArray", "").split(",")) {
			if (!id.trim().isEmpty()) {
				to.add(player(id.trim()));
			}
		}
		return obj("discussion", discussionJson(newDiscussion(p, to, q.get("subject"), q.get("content")), p, true));
	}

	Object massMail(Player p, Map<String, String> q) {
		Alliance a = member(p, 8);
		List<Player> to = new ArrayList<>(a.members);
		to.remove(p);
		if (to.isEmpty()) {
			to.add(p);
		}
		return obj("discussion", discussionJson(newDiscussion(p, to, q.get("subject"), q.get("content")), p, true));
	}

	// ------------------------------------------------------------------------------------------
	// Alliances and forum

	Player player(String id) {
		Player p = players.get(num(id));
		if (p == null) {
			throw new Fail("Player doesn't exist.");
		}
		return p;
	}

	Alliance alliance(String id) {
		Alliance a = alliances.get(num(id));
		if (a == null) {
			throw new Fail("Alliance doesn't exist.");
		}
		return a;
	}

	/** The player's alliance, where the player holds the given permission bit (0: any member). */
	Alliance member(Player p, int permission) {
		if (p.alliance == null) {
			throw new Fail("Player is not a member of this alliance.");
		}
		if (permission != 0 && (p.permission & permission) == 0) {
			throw new Fail("No permission.");
		}
		return p.alliance;
	}

	void allianceReport(Alliance a, int type, Player from, Player to, Map<String, Object> variables) {
		Map<String, Object> r = obj("id", id(), "type", type, "date", date(now()), "sendingPlayer", smallPlayer(from),
				"receivingPlayer", smallPlayer(to), "alliance", obj("id", a.id, "name", a.name));
		if (variables != null) {
			r.put("variables", variables);
		}
		a.reports.add(0, r);
	}

	void leave(Player p) {
		p.alliance.members.remove(p);
		p.alliance = null;
		p.permission = 0;
	}

	ForumThread thread(Player p, String id) {
		for (ForumThread t : member(p, 0).threads) {
			if (t.id == num(id)) {
				return t;
			}
		}
		throw new Fail("The forum thread does not exist");
	}

	void post(ForumThread t, Player p, String content) {
		if (content == null || content.trim().isEmpty()) {
			throw new Fail("Please enter content");
		}
		t.lastMessage = now();
		t.messages.add(obj("id", id(), "content", content, "creationDate", date(t.lastMessage), "author", smallPlayer(p)));
	}

	Object allianceAction(String action, Map<String, String> q, Player p) {
		switch (action) {
		case "AllianceAction/allianceInformation":
			return obj("alliance", allianceJson(alliance(q.get("id")), false));
		case "AllianceAction/createAlliance": {
			String name = q.getOrDefault("name", "").trim();
			if (name.isEmpty()) {
				throw new Fail("Please enter alliance name");
			}
			if (p.alliance != null) {
				throw new Fail("Same alliance.");
			}
			for (Alliance other : alliances.values()) {
				if (other.name.equalsIgnoreCase(name)) {
					throw new Fail("The alliance name already exists.");
				}
			}
			Alliance a = new Alliance();
			a.id = id();
			a.name = name;
			a.description = q.getOrDefault("descriptionText", "");
			alliances.put(a.id, a);
			p.alliance = a;
			p.permission = 127;
			a.members.add(p);
			for (Alliance other : alliances.values()) {
				other.invited.remove(p);
			}
			p.invitations.clear();
			return tail(p);
		}
		case "AllianceAction/changeAllianceData": {
			Alliance a = member(p, 64);
			String name = q.getOrDefault("name", "").trim();
			if (name.isEmpty()) {
				throw new Fail("Please enter alliance name");
			}
			for (Alliance other : alliances.values()) {
				if (other != a && other.name.equalsIgnoreCase(name)) {
					throw new Fail("The alliance name already exists.");
				}
			}
			a.name = name;
			a.description = q.getOrDefault("descriptionText", a.description);
			return tail(p);
		}
		case "AllianceAction/sendInvitation": {
			Alliance a = member(p, 1);
			Player other = player(q.get("id"));
			if (other.alliance == a) {
				throw new Fail("Same alliance.");
			}
			if (!a.invited.contains(other)) {
				a.invited.add(other);
				other.invitations.add(a);
				allianceReport(a, 1, p, other, null);
			}
			return obj("player", fullPlayer(p));
		}
		case "AllianceAction/cancelInvitation": {
			Alliance a = member(p, 1);
			Player other = player(q.get("id"));
			if (!a.invited.remove(other)) {
				throw new Fail("The player has never been invited to this alliance");
			}
			other.invitations.remove(a);
			return obj("player", fullPlayer(p));
		}
		case "AllianceAction/acceptInvitation":
		case "AllianceAction/declineInvitation": {
			Alliance a = alliance(q.get("id"));
			if (!a.invited.remove(p)) {
				throw new Fail("The player has never been invited to this alliance");
			}
			p.invitations.remove(a);
			if (action.endsWith("acceptInvitation")) {
				if (p.alliance != null) {
					leave(p);
				}
				p.alliance = a;
				p.permission = 0;
				a.members.add(p);
				allianceReport(a, 2, p, p, null);
			} else {
				allianceReport(a, 3, p, p, null);
			}
			return tail(p);
		}
		case "AllianceAction/dismissPlayer": {
			Alliance a = member(p, 2);
			Player other = player(q.get("id"));
			if (other.alliance != a) {
				throw new Fail("Player is not a member of this alliance.");
			}
			if (other == p) {
				throw new Fail("No permission.");
			}
			leave(other);
			allianceReport(a, 4, p, other, null);
			return obj("player", fullPlayer(p));
		}
		case "AllianceAction/leaveAlliance": {
			Alliance a = member(p, 0);
			if ((p.permission & 64) != 0 && a.members.size() > 1) {
				throw new Fail("Founder / Leader is not allowed to leave an alliance.");
			}
			leave(p);
			if (a.members.isEmpty()) {
				alliances.remove(a.id);
			} else {
				allianceReport(a, 6, p, p, null);
			}
			return tail(p);
		}
		case "AllianceAction/disbandAlliance": {
			Alliance a = member(p, 64);
			for (Player m : new ArrayList<>(a.members)) {
				leave(m);
			}
			for (Player i : a.invited) {
				i.invitations.remove(a);
			}
			alliances.remove(a.id);
			for (Alliance other : alliances.values()) {
				other.relations.remove(a.id);
			}
			return tail(p);
		}
		case "AllianceAction/setPermission": {
			Alliance a = member(p, 32);
			Player other = player(q.get("id"));
			if (other.alliance != a) {
				throw new Fail("Player is not a member of this alliance.");
			}
			int old = other.permission;
			other.permission = num(q.get("permission"));
			allianceReport(a, 5, p, other, obj("oldAlliancePermission", old, "newAlliancePermission", other.permission));
			return obj("player", obj("id", other.id, "nick", other.nick, "points", points(other), "rank", String.valueOf(rank(other)),
					"alliancePermission", other.permission));
		}
		case "AllianceAction/setDiplomaticRelation": {
			Alliance a = member(p, 16);
			Alliance other = alliance(q.get("id"));
			if (other == a) {
				throw new Fail("Same alliance.");
			}
			int old = a.relations.getOrDefault(other.id, 0);
			int value = num(q.get("diplomaticValue"));
			if (value == 0) {
				a.relations.remove(other.id);
			} else {
				a.relations.put(other.id, value);
			}
			allianceReport(a, 7, p, p, obj("alliance", obj("id", other.id, "name", other.name), "oldDiplomaticRelation", old, "newDiplomaticRelation", value));
			return obj("player", fullPlayer(p));
		}
		case "AllianceReportAction/allianceReportArray":
			return obj("allianceReportArray", member(p, 0).reports);
		case "ForumAction/createForumThread": {
			Alliance a = member(p, 0);
			String topic = q.getOrDefault("topic", "").trim();
			if (topic.isEmpty() || q.getOrDefault("content", "").trim().isEmpty()) {
				throw new Fail("Please enter topic and content");
			}
			ForumThread t = new ForumThread();
			t.id = id();
			t.topic = topic;
			t.owner = p;
			post(t, p, q.get("content"));
			a.threads.add(t);
			return obj("player", fullPlayer(p));
		}
		case "ForumAction/createForumMessage": {
			ForumThread t = thread(p, q.get("id"));
			if (t.closed) {
				throw new Fail("No permission.");
			}
			post(t, p, q.get("content"));
			return obj("player", fullPlayer(p));
		}
		case "ForumAction/forumMessageArray": {
			ForumThread t = thread(p, q.get("id"));
			p.lastReadForum = Math.max(p.lastReadForum, t.lastMessage);
			return obj("forumMessageArray", t.messages);
		}
		case "ForumAction/setForumThreadClosed": {
			ForumThread t = thread(p, q.get("id"));
			member(p, 4);
			t.closed = num(q.get("closed")) == 1;
			return obj("player", fullPlayer(p));
		}
		case "ForumAction/deleteForumThread": {
			ForumThread t = thread(p, q.get("id"));
			member(p, 4).threads.remove(t);
			return obj("player", fullPlayer(p));
		}
		}
		throw new Fail("Invalid input");
	}

	// ------------------------------------------------------------------------------------------
	// Answers

	int points(Habitat h) {
		int points = 5 * h.knowledge.size();
		for (int pk : h.buildings.values()) {
			points += 10 * level(pk);
		}
		return points;
	}

	int points(Player p) {
		int points = 0;
		for (Habitat h : p.habitats) {
			points += points(h);
		}
		return points;
	}

	List<Player> playersByPoints() {
		List<Player> sorted = new ArrayList<>(players.values());
		sorted.sort(Comparator.comparingInt((Player p) -> -points(p)).thenComparingInt(p -> p.id));
		return sorted;
	}

	int rank(Player p) {
		return playersByPoints().indexOf(p) + 1;
	}

	int points(Alliance a) {
		int points = 0;
		for (Player m : a.members) {
			points += points(m);
		}
		return points;
	}

	List<Alliance> alliancesByPoints() {
		List<Alliance> sorted = new ArrayList<>(alliances.values());
		sorted.sort(Comparator.comparingInt((Alliance a) -> -points(a)).thenComparingInt(a -> a.id));
		return sorted;
	}

	Object ranking(Map<String, String> q, boolean ofPlayers) {
		int start = Math.max(1, num(q.get("start"))), end = num(q.get("end"));
		List<Object> list = new ArrayList<>();
		List<?> sorted = ofPlayers ? playersByPoints() : alliancesByPoints();
		for (int i = start; i <= Math.min(end, sorted.size()); i++) {
			Object o = sorted.get(i - 1);
			list.add(ofPlayers ? smallPlayer((Player) o) : allianceSmall((Alliance) o));
		}
		return obj("ranking", list);
	}

	Map<String, Object> allianceSmall(Alliance a) {
		int points = points(a);
		return obj("id", a.id, "name", a.name, "points", points, "rank", alliancesByPoints().indexOf(a) + 1,
				"pointsAverage", a.members.isEmpty() ? 0 : points / a.members.size(), "descriptionText", a.description);
	}

	Map<String, Object> allianceJson(Alliance a, boolean own) {
		Map<String, Object> json = allianceSmall(a);
		List<Object> members = new ArrayList<>(), invited = new ArrayList<>(), relations = new ArrayList<>(), threads = new ArrayList<>();
		for (Player m : a.members) {
			Map<String, Object> member = smallPlayer(m);
			member.put("alliancePermission", m.permission);
			members.add(member);
		}
		for (Player i : a.invited) {
			invited.add(smallPlayer(i));
		}
		for (Map.Entry<Integer, Integer> r : a.relations.entrySet()) {
			Alliance other = alliances.get(r.getKey());
			if (other != null) {
				Map<String, Object> relation = allianceSmall(other);
				relation.put("relationship", r.getValue());
				relations.add(relation);
			}
		}
		json.put("playerArray", members);
		json.put("invitedPlayerArray", invited);
		json.put("diplomacyToArray", relations);
		if (own) {
			for (ForumThread t : a.threads) {
				threads.add(obj("id", t.id, "topic", t.topic, "closed", t.closed, "lastMessageDate", date(t.lastMessage), "owner", smallPlayer(t.owner)));
			}
			json.put("forumThreadArray", threads);
		}
		return json;
	}

	Map<String, Object> smallPlayer(Player p) {
		Map<String, Object> json = obj("id", p.id, "nick", p.nick, "points", points(p), "rank", String.valueOf(rank(p)),
				"isOnVacation", p.vacationStart != null && p.vacationStart <= now());
		if (p.alliance != null) {
			json.put("alliance", obj("id", p.alliance.id, "name", p.alliance.name, "points", points(p.alliance)));
		}
		return json;
	}

	Map<String, Object> smallHabitat(Habitat h) {
		Map<String, Object> json = obj("id", h.id, "name", h.name, "mapX", h.mapX, "mapY", h.mapY, "points", points(h), "creationDate", date(h.created));
		if (h.owner != null) {
			json.put("player", smallPlayer(h.owner));
		}
		return json;
	}

	Map<String, Object> publicPlayer(Player p) {
		Map<String, Object> json = smallPlayer(p);
		Map<String, Object> castles = new LinkedHashMap<>();
		for (Habitat h : p.habitats) {
			castles.put(String.valueOf(h.id), smallHabitat(h));
		}
		json.put("habitatDictionary", castles);
		json.put("alliancePermission", p.permission);
		return json;
	}

	Map<String, Object> fullPlayer(Player p) {
		Map<String, Object> json = smallPlayer(p);
		int unreadDiscussions = 0;
		for (Discussion d : discussions.values()) {
			if (d.members.contains(p) && d.lastEntry > d.lastRead.getOrDefault(p.id, 0L)) {
				unreadDiscussions++;
			}
		}
		int unreadReports = 0;
		for (Report r : p.reports) {
			unreadReports += r.read ? 0 : 1;
		}
		List<Object> invitations = new ArrayList<>();
		for (Alliance a : p.invitations) {
			invitations.add(allianceSmall(a));
		}
		json.putAll(obj("gold", p.gold, "alliancePermission", p.permission, "touchDate", date(now()), "loginId", String.valueOf(accounts.get(p.login).loginId),
				"unreadReportCount", unreadReports, "unreadDiscussionCount", unreadDiscussions, "remainingVacationHours", num(defaults.get("yearlyVacationHours")),
				"lastReadForumDate", date(p.lastReadForum), "allianceInvitationArray", invitations));
		if (p.vacationStart != null) {
			json.put("vacationStartDate", date(p.vacationStart));
		}
		Map<String, Object> castles = new LinkedHashMap<>();
		for (Habitat h : p.habitats) {
			castles.put(String.valueOf(h.id), fullHabitat(h));
		}
		json.put("habitatDictionary", castles);
		if (p.alliance != null) {
			json.put("alliance", allianceJson(p.alliance, true));
		}
		return json;
	}

	Map<String, Object> order(Order o, String idKey, String pkKey, String durationKey) {
		Map<String, Object> json = obj(pkKey, o.pk, "complete", date(o.complete), "durationFactor", o.spedUp ? 0.5 : 1.0, durationKey, o.duration / 1000);
		if (idKey != null) {
			json.put(idKey, idKey.equals("id") && pkKey.equals("buildingTargetID") ? String.valueOf(o.id) : o.id);
		}
		return json;
	}

	Map<String, Object> fullHabitat(Habitat h) {
		long now = now();
		produce(h, now);
		Map<String, Object> json = smallHabitat(h);
		json.put("player", smallPlayer(h.owner));
		Map<String, Object> buildings = new TreeMap<>(), resources = new TreeMap<>();
		for (int pk : h.buildings.values()) {
			buildings.put(String.valueOf(pk), 1);
		}
		for (int r = 1; r <= 6; r++) {
			// people: the amount is the people in use, out of the farm's store
			resources.put(String.valueOf(r), obj("resourceId", r, "amount", r == 4 ? peopleUsed(h) : amount(h, r), "storeAmount", store(h, r),
					"generateAmount", (int) production(h, r), "lastUpdate", date(now), "blockedAmount", 0));
		}
		List<Object> units = new ArrayList<>(), external = new ArrayList<>(), transitList = new ArrayList<>();
		units.add(obj("battleType", 0, "habitatUnitDictionary", h.units, "habitat", smallHabitat(h), "sourceHabitat", smallHabitat(h)));
		for (Stationed s : stationed) {
			Map<String, Object> group = obj("battleType", 1, "habitatUnitDictionary", s.units, "habitat", smallHabitat(s.at), "sourceHabitat", smallHabitat(s.home));
			if (s.at == h) {
				units.add(group);
			}
			if (s.home == h) {
				external.add(group);
			}
		}
		for (Transit t : transits) {
			if (t.from == h || t.to == h) {
				transitList.add(obj("transitType", t.type, "destinationETA", date(t.eta), "sourceHabitat", smallHabitat(t.from),
						"destinationHabitat", smallHabitat(t.to), "unitDictionary", t.units, "resourceDictionary", t.resources));
			}
		}
		List<Object> upgrades = new ArrayList<>(), unitOrders = new ArrayList<>(), research = new ArrayList<>(), missions = new ArrayList<>();
		for (Order o : h.upgrades) {
			upgrades.add(order(o, "id", "buildingTargetID", "durationInSeconds"));
		}
		for (Order o : h.unitOrders) {
			Map<String, Object> json2 = order(o, "id", "unitId", "durationPerUnitInSeconds");
			json2.put("orderAmount", o.amount);
			json2.put("durationPerUnitInSeconds", o.duration / 1000 / o.amount);
			unitOrders.add(json2);
		}
		for (Order o : h.research) {
			research.add(order(o, null, "knowledgeId", "durationInSeconds"));
		}
		for (Order o : h.missions) {
			Map<String, Object> json2 = order(o, null, "missionId", "durationInSeconds");
			json2.put("primaryKey", o.pk);
			missions.add(json2);
		}
		json.putAll(obj("habitatType", 0, "lastTick", date(now), "habitatKnowledgeArray", h.knowledge, "habitatBuildingDictionary", buildings,
				"habitatResourceDictionary", resources, "habitatUnitArray", units, "externalHabitatUnitArray", external,
				"habitatTransitArray", transitList, "habitatMissionArray", missions, "habitatKnowledgeOrderArray", research,
				"habitatUnitOrderArray", unitOrders, "habitatBuildingUpgradeArray", upgrades));
		return json;
	}

	/** The part of an answer that update and the game actions share: the player and the session. */
	Map<String, Object> tail(Player p) {
		return obj("player", fullPlayer(p), "sessionTimeout", world.get("sessionTimeout"), "serverVersion", world.get("serverVersion"),
				"serverName", world.get("serverName"), "worldDawn", world.get("worldDawn"), "worldDusk", world.get("worldDusk"), "time", date(now()));
	}

	// ------------------------------------------------------------------------------------------
	// Values

	static String date(long millis) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(millis));
	}

	static String sha256(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** "{1=100;2=50;}", the client's form of a dictionary. */
	static Map<Integer, Integer> urlDict(String text) {
		Map<Integer, Integer> values = new TreeMap<>();
		if (text != null) {
			for (String pair : text.replaceAll("[{}\\s]", "").split(";")) {
				String[] kv = pair.split("=");
				if (kv.length == 2) {
					values.put(Integer.parseInt(kv[0]), Integer.parseInt(kv[1]));
				}
			}
		}
		return values;
	}

	static void index(Object definitions, Map<Integer, Map<String, Object>> into) {
		for (Object o : list(definitions)) {
			into.put(num(map(o).get("primaryKey")), map(o));
		}
	}

	static Map<Integer, Integer> intMap(Object json) {
		Map<Integer, Integer> values = new TreeMap<>();
		if (json != null) {
			for (Map.Entry<String, Object> e : map(json).entrySet()) {
				values.put(Integer.parseInt(e.getKey()), num(e.getValue()));
			}
		}
		return values;
	}

	static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> json = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			json.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return json;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object o) {
		return (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(Object o) {
		return (List<Object>) o;
	}

	static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	static int num(Object o) {
		if (o instanceof Number) {
			return ((Number) o).intValue();
		}
		try {
			return o == null ? 0 : Integer.parseInt(o.toString().trim());
		} catch (NumberFormatException e) {
			throw new Fail("Invalid input");
		}
	}

	static double dbl(Object o) {
		return ((Number) o).doubleValue();
	}

	/** The JSON the stand-in reads (its world file) and writes (its answers). */
	static class Json {
		private final String text;
		private int at;

		private Json(String text) {
			this.text = text;
		}

		static Object parse(String text) {
			return new Json(text).value();
		}

		private char next() {
			while (Character.isWhitespace(text.charAt(at))) {
				at++;
			}
			return text.charAt(at);
		}

		private Object value() {
			char c = next();
			if (c == '{') {
				Map<String, Object> object = new LinkedHashMap<>();
				at++;
				while (next() != '}') {
					String key = (String) value();
					next();
					at++; // ':'
					object.put(key, value());
					if (next() == ',') {
						at++;
					}
				}
				at++;
				return object;
			}
			if (c == '[') {
				List<Object> array = new ArrayList<>();
				at++;
				while (next() != ']') {
					array.add(value());
					if (next() == ',') {
						at++;
					}
				}
				at++;
				return array;
			}
			if (c == '"') {
				StringBuilder s = new StringBuilder();
				for (at++; text.charAt(at) != '"'; at++) {
					char ch = text.charAt(at);
					if (ch == '\\') {
						ch = text.charAt(++at);
						if (ch == 'u') {
							ch = (char) Integer.parseInt(text.substring(at + 1, at + 5), 16);
							at += 4;
						} else {
							ch = ch == 'n' ? '\n' : ch == 't' ? '\t' : ch;
						}
					}
					s.append(ch);
				}
				at++;
				return s.toString();
			}
			int start = at;
			while (at < text.length() && ",}] \n\r\t".indexOf(text.charAt(at)) < 0) {
				at++;
			}
			String word = text.substring(start, at);
			switch (word) {
			case "true":
				return true;
			case "false":
				return false;
			case "null":
				return null;
			}
			return word.matches("-?\\d+") ? (Object) Long.parseLong(word) : (Object) Double.parseDouble(word);
		}

		static String write(Object o) {
			StringBuilder out = new StringBuilder();
			write(o, out);
			return out.toString();
		}

		private static void write(Object o, StringBuilder out) {
			if (o instanceof Map) {
				out.append('{');
				String comma = "";
				for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
					out.append(comma);
					write(String.valueOf(e.getKey()), out);
					out.append(':');
					write(e.getValue(), out);
					comma = ",";
				}
				out.append('}');
			} else if (o instanceof List) {
				out.append('[');
				String comma = "";
				for (Object e : (List<?>) o) {
					out.append(comma);
					write(e, out);
					comma = ",";
				}
				out.append(']');
			} else if (o instanceof String) {
				out.append('"');
				for (char c : ((String) o).toCharArray()) {
					if (c == '"' || c == '\\') {
						out.append('\\').append(c);
					} else if (c == '\n') {
						out.append("\\n");
					} else if (c < 0x20) {
						out.append(String.format("\\u%04x", (int) c));
					} else {
						out.append(c);
					}
				}
				out.append('"');
			} else {
				out.append(o);
			}
		}
	}
}
