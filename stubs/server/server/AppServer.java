// Stand-in for the app's server (which can't be had here): a small working HTTP server on 127.0.0.1
// that answers every call the app makes, from the products, supervisor accounts, news and version
// in data.json beside it. Accounts, codes, likes, comments, scan logs and uploads live in memory.
// Start: mvn -q compile exec:java -Dexec.mainClass=server.AppServer -Dexec.args="PORT"
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {
	/** A 96x72 grey-blue PNG: every image the server hands out. */
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAGAAAABICAIAAACGBWc0AAAAc0lEQVR42u3QMQ0AAAgDsPlXgwI+fOGAm6NJFTTVwyEKBAkSJEiQIEGCECRIkCBBggQJQpAgQYIECRIkCEGCBAkSJEiQIEEIEiRIkCBBggQhSJAgQYIECRKEIEGCBAkSJEiQIAQJEiRIkCBBghAkSJCgLxasW2R2wvgh5gAAAABJRU5ErkJggg==");

	private final ServerSocket socket;
	private final ExecutorService workers = Executors.newCachedThreadPool();
	private final String base;
	private final JsonObject data;
	private final Map<String, JsonObject> users = new LinkedHashMap<>();
	private final Map<String, String> tokens = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Map<String, Integer> likes = new HashMap<>();
	private final Map<String, List<JsonObject>> comments = new HashMap<>();
	private final Map<String, List<JsonObject>> scanLogs = new HashMap<>();
	private final List<JsonObject> patrolLogs = new ArrayList<>();
	private final List<JsonObject> positions = new ArrayList<>();
	private final List<JsonObject> feedback = new ArrayList<>();
	private final Map<String, String> favors = new HashMap<>();
	private final Map<String, String> coatVerified = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Random random = new Random();
	private int nextUserId = 2000;

	public AppServer(int port, String dataFile) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		base = "http://127.0.0.1:" + socket.getLocalPort();
		String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
		data = JsonParser.parseString(text.replace("{base}", base)).getAsJsonObject();
		for (JsonElement u : data.getAsJsonArray("users")) {
			users.put(u.getAsJsonObject().get("username").getAsString(), u.getAsJsonObject());
		}
	}

	public String start() {
		Thread acceptor = new Thread(() -> {
			while (!socket.isClosed()) {
				try {
					Socket client = socket.accept();
					workers.execute(() -> serve(client));
				} catch (IOException e) {
					// closed
				}
			}
		}, "app-server");
		acceptor.setDaemon(true);
		acceptor.start();
		return base + "/";
	}

	public void stop() throws IOException {
		socket.close();
		workers.shutdownNow();
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		String dataFile = args.length > 1 ? args[1] : "stubs/server/data.json";
		AppServer server = new AppServer(Integer.parseInt(args[0]), dataFile);
		System.out.println("App server at " + server.start());
		// Its acceptor is a daemon thread, so the server runs for as long as this waits.
		Thread.currentThread().join();
	}

	// ---- plumbing

	private static class Reply {
		int status = 200;
		String type = "application/json;charset=UTF-8";
		byte[] body;
		String token;
	}

	/** One HTTP/1.1 exchange per connection: the request line, headers and a Content-Length body. */
	private void serve(Socket client) {
		try (Socket s = client) {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			String[] line = readLine(in).split(" ");
			Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			for (String h; !(h = readLine(in)).isEmpty();) {
				headers.put(h.substring(0, h.indexOf(':')).trim(), h.substring(h.indexOf(':') + 1).trim());
			}
			// Only a Content-Length body is read, so a request sent with chunked transfer coding
			// gets an empty body in this stub, whereas HTTP/1.1 requires a server to accept
			// chunked request bodies.
			byte[] raw = new byte[Integer.parseInt(headers.getOrDefault("Content-Length", "0"))];
			in.readFully(raw);
			// "//x.action" is "/x.action": the path is read as a path, never as an authority.
			URI target = URI.create("http://host" + line[1].replaceAll("^/+", "/"));
			Reply reply = handle(target, headers, raw);
			OutputStream out = s.getOutputStream();
			// The reply carries only Content-Type, Content-Length, Connection and an optional
			// CA-Token header and no Date header, whereas HTTP/1.1 has an origin server with a
			// working clock send Date on its replies.
			String head = "HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : reply.status == 404 ? " Not Found" : " Server Error") + "\r\nContent-Type: "
					+ reply.type + "\r\nContent-Length: " + reply.body.length + "\r\nConnection: close\r\n"
					+ (reply.token != null ? "CA-Token: " + reply.token + "\r\n" : "") + "\r\n";
			out.write(head.getBytes(StandardCharsets.UTF_8));
			out.write(reply.body);
			out.flush();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
		}
	}

	private static String readLine(DataInputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != '\n';) {
			if (c < 0) {
				throw new IOException("connection closed");
			}
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString("UTF-8");
	}

	private Reply handle(URI target, Map<String, String> headers, byte[] raw) {
		Reply reply = new Reply();
		try {
			String path = target.getRawPath().replaceAll("/+", "/");
			Map<String, String> query = parseForm(target.getRawQuery());
			String contentType = headers.get("Content-Type");
			String caller = tokens.get(headers.get("CA-Token"));
			boolean badToken = headers.get("CA-Token") != null && caller == null;
			if (contentType != null && contentType.startsWith("multipart/form-data")) {
				if (path.endsWith("/addpatrollogapi.action")) {
					json(reply, patrolUpload(contentType, raw));
				}
			} else {
				String body = new String(raw, StandardCharsets.UTF_8);
				Map<String, String> form = body.startsWith("json=") ? new HashMap<>() : parseForm(body);
				JsonObject in = body.startsWith("json=") ? lenient(parseForm(body).get("json")) : new JsonObject();
				route(path, query, form, in, caller, badToken, reply);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply.status = 500;
			reply.type = "text/plain";
			reply.body = "server error".getBytes(StandardCharsets.UTF_8);
		}
		if (reply.body == null) {
			reply.status = 404;
			reply.body = "not found".getBytes(StandardCharsets.UTF_8);
			reply.type = "text/plain";
		}
		return reply;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static Map<String, String> parseForm(String s) {
		Map<String, String> form = new HashMap<>();
		if (s == null || s.isEmpty()) {
			return form;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			form.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return form;
	}

	private static final Pattern PAIR = Pattern.compile("['\"]?(\\w+)['\"]?\\s*:\\s*(?:'([^']*)'|\"([^\"]*)\"|([^,}]*))");

	/** The app's JSON: single or double quotes, values not escaped; pairs are read one by one when it isn't JSON. */
	static JsonObject lenient(String text) {
		try {
			JsonReader reader = new JsonReader(new StringReader(text));
			reader.setLenient(true);
			JsonElement e = JsonParser.parseReader(reader);
			if (e.isJsonObject()) {
				return e.getAsJsonObject();
			}
		} catch (RuntimeException e) {
			// not JSON: read the pairs
		}
		JsonObject o = new JsonObject();
		Matcher m = PAIR.matcher(text);
		while (m.find()) {
			String v = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4).trim();
			o.addProperty(m.group(1), v);
		}
		return o;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static int num(JsonObject o, String key) {
		try {
			return Integer.parseInt(str(o, key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static JsonObject result(int code, String failInfo) {
		JsonObject o = new JsonObject();
		o.addProperty("Result", code);
		o.addProperty("FailInfo", failInfo);
		return o;
	}

	private static void json(Reply reply, JsonElement body) {
		reply.body = body.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static void html(Reply reply, String title, String body) {
		reply.type = "text/html;charset=UTF-8";
		reply.body = ("<html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h3>" + title
				+ "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// ---- routing

	private void route(String path, Map<String, String> query, Map<String, String> form, JsonObject in, String caller,
			boolean badToken, Reply reply) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		JsonObject user = caller != null ? users.get(caller) : users.get(str(in, "username"));
		switch (name) {
		case "checkminver.action": {
			JsonObject o = new JsonObject();
			o.addProperty("minver", str(data.getAsJsonObject("version"), "minver"));
			json(reply, o);
			return;
		}
		case "checkupdateapi.action": {
			JsonObject v = data.getAsJsonObject("version");
			JsonObject o = new JsonObject();
			if (compareVersions(str(v, "latest"), query.getOrDefault("ver", "0")) > 0) {
				o.addProperty("Link", str(v, "link"));
				o.addProperty("Desc", str(v, "desc"));
				o.addProperty("Force", v.get("force").getAsBoolean());
			}
			json(reply, o);
			return;
		}
		case "app_welcomeapi.action": {
			boolean named = !str(in, "username").isEmpty();
			if (badToken || (named && caller == null)) {
				json(reply, result(4, "未登录和用户被禁用状态"));
				return;
			}
			JsonObject o = result(0, "");
			o.addProperty("news_tips_link", "get_message_page.action?type=0");
			o.addProperty("emergency_msg_link", "get_message_page.action?type=1");
			json(reply, o);
			return;
		}
		case "getUnreadNewsNum.action": {
			String since = form.getOrDefault("lasttime", "");
			int unread = 0;
			for (JsonElement n : data.getAsJsonArray("news")) {
				if (str(n.getAsJsonObject(), "releasetime").compareTo(since) > 0) {
					unread++;
				}
			}
			JsonObject o = result(0, "");
			o.addProperty("UnreadNum", unread);
			json(reply, o);
			return;
		}
		case "getInfoList.action": {
			JsonArray list = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("news")) {
				JsonObject n = e.getAsJsonObject();
				JsonObject m = new JsonObject();
				m.addProperty("id", num(n, "id"));
				m.addProperty("title", str(n, "title"));
				m.addProperty("elliptical", str(n, "elliptical"));
				m.addProperty("createtimestr", str(n, "releasetime"));
				try {
					Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str(n, "releasetime"));
					// The app reads the server's China time as Date.toString() writes it there, with "CST".
					m.addProperty("releasetime", new SimpleDateFormat("EEE MMM dd HH:mm:ss 'CST' yyyy", java.util.Locale.US).format(d));
				} catch (java.text.ParseException ex) {
					m.addProperty("releasetime", str(n, "releasetime"));
				}
				list.add(m);
			}
			JsonObject o = result(0, "");
			o.add("listdata", list);
			json(reply, o);
			return;
		}
		case "get_message_page.action": {
			StringBuilder sb = new StringBuilder();
			for (JsonElement e : data.getAsJsonArray("news")) {
				JsonObject n = e.getAsJsonObject();
				if (String.valueOf(num(n, "type")).equals(query.getOrDefault("type", "0"))) {
					sb.append("<p><a href='").append(base).append("/get_info.action?id=").append(num(n, "id")).append("'>")
							.append(str(n, "title")).append("</a> ").append(str(n, "releasetime")).append("</p>");
				}
			}
			html(reply, "0".equals(query.get("type")) ? "新闻知识" : "应急消息", sb.toString());
			return;
		}
		case "get_info.action": {
			for (JsonElement e : data.getAsJsonArray("news")) {
				JsonObject n = e.getAsJsonObject();
				if (String.valueOf(num(n, "id")).equals(query.get("id"))) {
					html(reply, str(n, "title"), "<p>" + str(n, "content") + "</p>");
					return;
				}
			}
			return;
		}
		case "valid.jsp":
			for (JsonElement e : data.getAsJsonArray("products")) {
				if (str(e.getAsJsonObject(), "vendorid").equals(query.get("pid"))) {
					html(reply, "已认证", "<p>企业编号 " + query.get("pid") + " 已通过认证。</p>");
					return;
				}
			}
			html(reply, "未认证", "<p>企业编号 " + query.get("pid") + " 未查询到认证信息。</p>");
			return;
		case "image":
			reply.type = "image/png";
			reply.body = PNG;
			return;
		case "file":
			reply.type = "image/jpeg";
			reply.body = files.get(query.get("id"));
			return;
		case "images": {
			JsonObject product = productByTypeid(query.get("typeid"));
			if (product == null) {
				return;
			}
			JsonArray list = new JsonArray();
			for (JsonElement pic : product.getAsJsonArray("ProdPics")) {
				JsonObject u = new JsonObject();
				u.add("url", pic);
				list.add(u);
			}
			JsonObject o = result(0, "");
			o.addProperty("count", list.size());
			o.add("data", list);
			json(reply, o);
			return;
		}
		case "relprod": {
			JsonObject product = productByTypeid(query.get("typeid"));
			if (product != null) {
				reply.type = "application/javascript;charset=UTF-8";
				reply.body = ("callback(" + productAnswer(product) + ")").getBytes(StandardCharsets.UTF_8);
			}
			return;
		}
		case "pushcodeapi.action":
			json(reply, pushCode(in));
			return;
		case "loginapi.action": {
			JsonObject u = users.get(str(in, "username"));
			if (u == null || !str(u, "password").equalsIgnoreCase(str(in, "userpassword"))) {
				json(reply, result(2, "数据不存在"));
			} else {
				login(u, reply);
			}
			return;
		}
		case "thirdpartylogin.action": {
			String field = num(in, "thirdparty") == 0 ? "qqid" : "wbid";
			for (JsonObject u : users.values()) {
				if (!str(in, "openid").isEmpty() && str(in, "openid").equals(str(u, field))) {
					login(u, reply);
					return;
				}
			}
			json(reply, result(2, "数据不存在"));
			return;
		}
		case "registeappuserapi.action": {
			String phone = str(in, "username");
			if (!checkCode(phone, str(in, "checkcode"))) {
				json(reply, result(1, "验证码输入有误"));
			} else if (users.containsKey(phone)) {
				json(reply, result(3, "记录已存在"));
			} else {
				JsonObject u = newUser(phone);
				u.addProperty("password", str(in, "userpassword"));
				login(u, reply);
			}
			return;
		}
		case "addThirdPartyAppUser.action": {
			String phone = str(in, "username");
			String field = num(in, "thirdparty") == 0 ? "qqid" : "wbid";
			if (!checkCode(phone, str(in, "checkcode"))) {
				json(reply, result(1, "验证码输入有误"));
				return;
			}
			JsonObject u = users.get(phone);
			if (u != null && !str(u, field).isEmpty()) {
				json(reply, result(3, "记录已存在"));
				return;
			}
			if (u == null) {
				u = newUser(phone);
			}
			u.addProperty(field, str(in, "openid"));
			login(u, reply);
			return;
		}
		case "updateThirdPartyAppUser.action": {
			JsonObject u = users.get(str(in, "username"));
			if (!checkCode(str(in, "username"), str(in, "checkcode"))) {
				json(reply, result(1, "验证码输入有误"));
			} else if (u == null) {
				json(reply, result(2, "数据不存在"));
			} else {
				u.addProperty("password", str(in, "userpassword"));
				json(reply, userAnswer(u));
			}
			return;
		}
		case "modifyappuserapi.action": {
			if (user == null) {
				json(reply, result(2, "数据不存在"));
				return;
			}
			if (in.has("userpassword")) {
				if (!str(user, "password").equalsIgnoreCase(str(in, "olduserpassword"))) {
					json(reply, result(-10, "原密码错误"));
					return;
				}
				user.addProperty("password", str(in, "userpassword"));
			}
			for (String field : new String[] { "gender", "email", "petname" }) {
				if (in.has(field)) {
					user.addProperty(field, str(in, field));
				}
			}
			json(reply, userAnswer(user));
			return;
		}
		case "updateUserFavor.action":
			favors.put(str(in, "idfa"), str(in, "favors"));
			json(reply, result(0, ""));
			return;
		case "feedbackapi.action": {
			JsonObject f = new JsonObject();
			f.addProperty("username", str(in, "username"));
			f.addProperty("res", str(in, "res"));
			f.addProperty("restime", str(in, "restime"));
			feedback.add(f);
			json(reply, result(0, ""));
			return;
		}
		case "ccodeapi.action":
			json(reply, lookup("auth", str(in, "authCode"), user));
			return;
		case "ntagapi.action":
			json(reply, lookup("ntag", str(in, "authCode"), user));
			return;
		case "barcodeapi.action":
			json(reply, lookup("barcode", str(in, "barCode"), user));
			return;
		case "tcodeapi.action":
			json(reply, coatCheck(query.getOrDefault("authCode", ""), query.getOrDefault("coatCode", "")));
			return;
		case "getscanlogapi.action": {
			JsonObject o = result(0, "");
			JsonArray list = new JsonArray();
			for (JsonObject s : scanLogs.getOrDefault(user == null ? "" : str(user, "username"), new ArrayList<>())) {
				list.add(s);
			}
			o.add("Data", list);
			json(reply, o);
			return;
		}
		case "addLikecnt.action":
		case "subLikecnt.action":
		case "getLikecntByTypeId.action": {
			String key = form.get("codetype") + ":" + form.get("typeid");
			int count = likes.getOrDefault(key, 0);
			if (name.startsWith("add")) {
				count++;
			} else if (name.startsWith("sub")) {
				count = Math.max(0, count - 1);
			}
			likes.put(key, count);
			JsonObject o = result(0, "");
			o.addProperty("likecnt", count);
			json(reply, o);
			return;
		}
		case "getccodecomment.action":
		case "getbarcodecomment.action": {
			String key = name.startsWith("getbar") ? "bar:" + str(in, "barcode") : "ccode:" + str(in, "typeid");
			List<JsonObject> all = comments.getOrDefault(key, new ArrayList<>());
			int size = Math.max(1, num(in, "pagesize"));
			int from = Math.min(all.size(), num(in, "currentpage") * size);
			JsonArray page = new JsonArray();
			double total = 0;
			for (int i = 0; i < all.size(); i++) {
				total += all.get(all.size() - 1 - i).get("levelscore").getAsInt();
				if (i >= from && i < from + size) {
					page.add(all.get(all.size() - 1 - i));
				}
			}
			JsonObject o = result(0, "");
			o.add("Data", page);
			o.addProperty("totalscore1", total);
			o.addProperty("totalcnt", all.size());
			json(reply, o);
			return;
		}
		case "addccodecomment.action":
		case "addbarcodecomment.action": {
			String key = name.startsWith("addbar") ? "bar:" + str(in, "barcode") : "ccode:" + str(in, "typeid");
			String text = str(in, "ccomment");
			if (text.trim().isEmpty()) {
				json(reply, result(1, "评价内容不能为空"));
				return;
			}
			JsonObject c = new JsonObject();
			c.addProperty("levelscore", Math.max(0, Math.min(5, num(in, "levelscore"))));
			c.addProperty("username", str(in, "username"));
			c.addProperty("uname", user == null ? "" : str(user, "petname"));
			c.addProperty("ccomment", text);
			c.addProperty("createtime", now());
			comments.computeIfAbsent(key, k -> new ArrayList<>()).add(c);
			json(reply, result(0, ""));
			return;
		}
		case "getpatrollogorginfoapi.action":
		case "getpatrollogenterinfoapi.action": {
			if (user == null || !isSupervisor(user)) {
				json(reply, result(1, "无监管权限"));
				return;
			}
			JsonObject o = result(0, "");
			JsonObject org = new JsonObject();
			org.addProperty("orgname", str(user, "orgname"));
			JsonObject product = productByTypeid(str(in, "typeid"));
			org.addProperty("tagposition", product == null ? "" : str(product, "tagposition"));
			o.add("Date", org);
			json(reply, o);
			return;
		}
		case "getpatrollogapi.action": {
			JsonObject o = result(0, "");
			JsonArray list = new JsonArray();
			for (int i = patrolLogs.size() - 1; i >= 0; i--) {
				if (user != null && str(patrolLogs.get(i), "username").equals(str(user, "username"))) {
					list.add(patrolLogs.get(i));
				}
			}
			o.add("Data", list);
			json(reply, o);
			return;
		}
		case "addScanpositionapi.action": {
			positions.add(in);
			json(reply, result(0, ""));
			return;
		}
		default:
			return;
		}
	}

	// ---- accounts

	private JsonObject pushCode(JsonObject in) {
		String phone = str(in, "phone");
		boolean reset = in.has("changepsw");
		boolean third = in.has("openid");
		if (!phone.matches("1\\d{10}")) {
			return result(1, "手机号码有误");
		}
		if (reset && !users.containsKey(phone)) {
			return result(2, "数据不存在");
		}
		if (!reset && !third && users.containsKey(phone)) {
			return result(3, "记录已存在");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		System.out.println("SMS code for " + phone + ": " + code);
		return result(0, "");
	}

	/** The version the server offers ({minver, latest, link, desc, force}), for a run or test to change. */
	public JsonObject version() {
		return data.getAsJsonObject("version");
	}

	/** The interests stored for an install (its idfa). */
	public String favors(String idfa) {
		return favors.get(idfa);
	}

	/** The scan positions received, oldest first. */
	public List<JsonObject> positions() {
		return positions;
	}

	/** The feedback received, oldest first. */
	public List<JsonObject> feedback() {
		return feedback;
	}

	/** The last code sent to the phone, for a run or test that plays the user reading the SMS. */
	public String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	private boolean checkCode(String phone, String code) {
		return code != null && !code.isEmpty() && code.equals(smsCodes.get(phone));
	}

	private JsonObject newUser(String phone) {
		JsonObject u = new JsonObject();
		u.addProperty("username", phone);
		u.addProperty("password", "");
		u.addProperty("roleid", 0);
		u.addProperty("supflag", 0);
		u.addProperty("vendorid", 0);
		u.addProperty("userid", String.valueOf(nextUserId++));
		u.addProperty("email", "");
		u.addProperty("gender", "");
		u.addProperty("petname", "");
		u.addProperty("wbid", "");
		u.addProperty("qqid", "");
		users.put(phone, u);
		return u;
	}

	private JsonObject userAnswer(JsonObject u) {
		JsonObject o = result(0, "");
		for (String field : new String[] { "roleid", "supflag", "vendorid", "userid", "username", "email", "gender",
				"petname", "wbid", "qqid" }) {
			o.add(field, u.get(field));
		}
		return o;
	}

	private void login(JsonObject u, Reply reply) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, str(u, "username"));
		reply.token = token;
		json(reply, userAnswer(u));
	}

	private static boolean isSupervisor(JsonObject u) {
		return num(u, "roleid") == 2 || (num(u, "roleid") == 3 && num(u, "supflag") == 1);
	}

	// ---- products

	private JsonObject productByCode(String kind, String code) {
		for (JsonElement e : data.getAsJsonArray("products")) {
			JsonObject p = e.getAsJsonObject();
			if (!code.isEmpty() && code.equalsIgnoreCase(str(p.getAsJsonObject("codes"), kind))) {
				return p;
			}
		}
		return null;
	}

	private JsonObject productByTypeid(String typeid) {
		for (JsonElement e : data.getAsJsonArray("products")) {
			if (str(e.getAsJsonObject(), "typeid").equals(typeid)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The product as the app reads it: without the server's own fields. */
	private JsonObject productAnswer(JsonObject product) {
		JsonObject o = product.deepCopy();
		o.remove("codes");
		o.remove("tagposition");
		o.addProperty("Result", 0);
		return o;
	}

	private JsonObject lookup(String kind, String code, JsonObject user) {
		JsonObject product = productByCode(kind, code);
		if (product == null) {
			return logged(user, code, result(2, "未查询到该商品的防伪信息"));
		}
		for (JsonElement e : product.getAsJsonArray("BaseInfo")) {
			JsonObject info = e.getAsJsonObject();
			if ("Count".equals(str(info, "key"))) {
				info.addProperty("value", String.valueOf(num(info, "value") + 1));
				for (JsonElement m : product.getAsJsonArray("BaseInfo")) {
					if ("CountMsg".equals(str(m.getAsJsonObject(), "key"))) {
						m.getAsJsonObject().addProperty("value", "该码已被查询" + str(info, "value") + "次");
					}
				}
			}
		}
		JsonObject answer = productAnswer(product);
		if ("barcode".equals(kind)) {
			// The app marks a history entry as a barcode by TagType 4.
			answer.addProperty("TagType", 4);
		}
		return logged(user, code, answer);
	}

	/** Keeps each scan of a logged-in user, found or not, in the user's scan log. */
	private JsonObject logged(JsonObject user, String code, JsonObject answer) {
		if (user != null) {
			JsonObject s = new JsonObject();
			s.addProperty("createtime", now());
			s.addProperty("resjson", answer.toString());
			s.addProperty("ccode", code);
			scanLogs.computeIfAbsent(str(user, "username"), k -> new ArrayList<>()).add(s);
		}
		return answer;
	}

	private JsonObject coatCheck(String authCode, String coatCode) {
		JsonObject product = productByCode("auth", authCode);
		if (product == null) {
			return result(2, "未查询到该商品");
		}
		if (coatVerified.containsKey(authCode)) {
			return result(3, "此码已于" + coatVerified.get(authCode) + "验证过，请谨防假冒");
		}
		if (!coatCode.equals(str(product, "CoatCode"))) {
			return result(1, "涂层码错误，请核对后重新输入");
		}
		coatVerified.put(authCode, now());
		product.addProperty("SaleFlag", 1);
		JsonObject o = result(0, "");
		JsonArray sale = new JsonArray();
		JsonObject v = new JsonObject();
		v.addProperty("value", "涂层验证通过，该商品为正品");
		sale.add(v);
		o.add("SaleInfo", sale);
		return o;
	}

	// ---- supervisors' uploads

	private JsonObject patrolUpload(String contentType, byte[] raw) {
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		Map<String, String> fields = new HashMap<>();
		List<String> photos = new ArrayList<>();
		String body = new String(raw, StandardCharsets.ISO_8859_1);
		for (String part : body.split("--" + Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
			Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (!m.find()) {
				continue;
			}
			if (head.contains("filename=")) {
				String id = UUID.randomUUID().toString();
				files.put(id, content.getBytes(StandardCharsets.ISO_8859_1));
				photos.add(base + "/file?id=" + id + "&width=100&height=100");
			} else {
				fields.put(m.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		JsonObject user = users.get(fields.getOrDefault("username", ""));
		if (user == null || !isSupervisor(user)) {
			return result(1, "无监管权限");
		}
		JsonObject log = new JsonObject();
		log.addProperty("id", patrolLogs.size() + 1);
		for (String f : new String[] { "username", "productname", "ccode", "labelproof", "multilabelproof", "statusdesc",
				"orgname", "tagposition", "uposition", "longitude", "latitude", "mcode", "inspectcode" }) {
			log.addProperty(f, fields.getOrDefault(f, ""));
		}
		log.addProperty("rescomment", fields.getOrDefault("commet", ""));
		JsonObject count = new JsonObject();
		count.addProperty("count", fields.getOrDefault("count", "0"));
		log.addProperty("count", num(count, "count"));
		log.addProperty("createtime", now());
		for (int i = 0; i < photos.size() && i < 3; i++) {
			log.addProperty("patrollog" + i, photos.get(i));
		}
		patrolLogs.add(log);
		return result(0, "");
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
			int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}
}
