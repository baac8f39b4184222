/*
 * handle serves one request at a time, as it is synchronized and params rebuilds the shared static
 * maps P and F for each request. Files under /upload/ and pages named in data.json are returned as
 * they are, a WeChat payment notice gets an XML answer, and any other /WebService path is
 * dispatched by call on the HTTP method plus the first path segment. Handlers read fields through
 * p, pi, pd and pb, refuse by throwing Fail, and return a value that reply wraps as JSON text.
 * Goods, orders and refund requests move through numbered states, and ids from id() come from one
 * counter that starts at 1001.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the marketplace web service that the app reaches through BNetAPI at
 * App.BASEURL + "/WebService/..." (the real service is not part of the project), following the
 * calls that BNetAPI makes and the replies that its listeners and BNApiString read. All state lives
 * in memory; reference data (classes, brands, cities, circles, version, pages) comes from data.json.
 * Every SMS code is printed as "SMS <phone> <code>" (e-mail codes as "EMAIL <address> <code>"), each
 * chat message that the app reports (PUT chat) as "CHAT <uid> <toUid> <msg>". Uploads are stored
 * under target/upload and served at http://127.0.0.1:PORT/upload/<file>.
 * Replies: HTTP 200 {"Code":200,"State":"ok","List":"<payload as JSON text>"}; refusals are
 * HTTP 200 with Code 400 and a readable State, except where the client only looks at the HTTP status.
 */
public class Server {
	static final Gson G = new GsonBuilder().disableHtmlEscaping().create();
	static final int PAGE = 10;
	static final Comparator<Goods> NEWEST = (a, b) -> b.goodsId - a.goodsId;
	static final long CODE_LIFE = 10 * 60_000L;
	static final String MISMATCH = "验证码错误 verification code mismatched", EXPIRED = "验证码已过期 verification code expired";
	static String base;
	static Path upload;
	static JsonObject data;
	static final Random rnd = new Random();
	static int seq = 1000;

	// reference data
	record Cls(int c1, String n1, String n2) {}
	static final Map<Integer, Cls> classes = new HashMap<>();
	static final Map<Integer, String> brandNames = new HashMap<>();
	static final Map<Integer, Integer> cityOf = new HashMap<>();
	// state
	static final Map<Integer, User> users = new LinkedHashMap<>();
	static final Map<String, Code> codes = new HashMap<>();
	static final Map<Integer, Goods> goods = new LinkedHashMap<>();
	static final Map<Integer, Quan> quans = new LinkedHashMap<>();
	static final List<Note> notes = new ArrayList<>();
	static final Map<Integer, Address> addresses = new LinkedHashMap<>();
	static final Map<Integer, Order> orders = new LinkedHashMap<>();
	static final Map<Integer, Back> backs = new LinkedHashMap<>();
	static final List<Rate> rates = new ArrayList<>();
	static final List<Wallet> wallets = new ArrayList<>();
	static final List<Msg> msgs = new ArrayList<>();
	static final List<String[]> chats = new ArrayList<>(), feedback = new ArrayList<>();

	static class User {
		int uid, sexy;
		double money;
		String username, phone, regdate, status = "0", emailstatus = "0", avatarstatus = "0", email = "", goodsIds = "", headUrl = "", selfSign = "";
		transient String pwd;
		transient Set<Integer> collects = new LinkedHashSet<>(), careQuans = new LinkedHashSet<>();
		transient Map<Integer, String> cares = new LinkedHashMap<>(); // followed uid -> remark name
	}
	static class Code { String code; long time; boolean ok; }
	static class Gps { double x, y; }
	static class Goods {
		int goodsId, userId, state, auditState, noteNum, collectNum, quanId, classId, class1Id, class2Id, brandId, areaId;
		double money, oldMoney;
		boolean isNew, isNoPay, noPay;
		String title = "", des = "", noPayStr = "", place = "", createTime = "", quanName = "", class1Name = "", class2Name = "", brandName = "";
		String[] imgUrl = {};
		Gps gps = new Gps();
	}
	static class Quan {
		int quanId, careNum, goodsNum;
		String quanName;
		String[] goodsImgUrls;
		transient int areaId;
		transient double lat, lng;
	}
	static class Note {
		int uid, toUId;
		String username, toUsername, headUrl, message, creattime;
		transient int goodsId;
	}
	static class Address {
		int addressId;
		String name = "", phone = "", where = "";
		boolean isDefault;
		transient int userId;
	}
	static class Order {
		int orderId, orderState, goodsId, userId, sailUserId;
		String orderNum, title, imgUrl, place, name, phone, address, noteMessage, orderTime, autoTime = "", receivedTime = "", expressName = "", expressCode = "";
		double money, oldMoney;
		boolean isDelay, isExpress;
	}
	static class Back {
		int backId, orderId, type, backState, orderStateOld;
		double money;
		String why, note, backPostName = "", backCode = "", backTime = "", createTime, PartformTime = "", sailHandTime = "", finishTime = "", history = "";
	}
	static class Rate {
		int rateId, orderId, rateValue;
		String rateContent, rateTime, userName, sailUserName, imgHead, img, goodsTitle;
		double money;
		transient int sailUserId;
	}
	static class Wallet {
		int wId, fromId, toId, type; // type 1 sale income, 2 refund, 3 withdrawal pending, 4 withdrawal done
		double money;
		String des, createtime;
	}
	static class Msg {
		String Message, Createtime;
		int goType, messageId; // goType 1/3 buyer orders, 2 seller orders, 4 wallet
		transient int userId;
	}
	static class Fail extends RuntimeException {
		final int http;
		Fail(int http, String state) { super(state); this.http = http; }
	}

	public static void main(String[] a) throws Exception {
		int port = a.length > 0 ? Integer.parseInt(a[0]) : 18765;
		base = "http://127.0.0.1:" + port;
		upload = Paths.get(Server.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent().resolve("upload");
		Files.createDirectories(upload);
		data = JsonParser.parseReader(new InputStreamReader(Server.class.getResourceAsStream("/data.json"), UTF_8)).getAsJsonObject();
		for (JsonElement e1 : data.getAsJsonArray("classes"))
			for (JsonElement e2 : e1.getAsJsonObject().getAsJsonArray("listClass"))
				classes.put(i(e2, "classId"), new Cls(i(e1, "classId"), s(e1, "className"), s(e2, "className")));
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("brands").entrySet())
			for (JsonElement b : e.getValue().getAsJsonArray()) brandNames.put(i(b, "brandId"), s(b, "brandName"));
		for (JsonElement c : data.getAsJsonArray("cities"))
			for (JsonElement d : c.getAsJsonObject().getAsJsonArray("listArea")) cityOf.put(i(d, "areaId"), i(c, "areaId"));
		for (JsonElement e : data.getAsJsonArray("quans")) {
			JsonObject o = e.getAsJsonObject();
			newQuan(i(o, "quanId"), s(o, "quanName"), i(o, "areaId"), o.get("lat").getAsDouble(), o.get("lng").getAsDouble());
		}
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.createContext("/", Server::handle);
		s.start();
		System.out.println("jujiao server listening on " + base);
		System.out.flush();
	}

	static int i(JsonElement e, String k) { return e.getAsJsonObject().get(k).getAsInt(); }
	static String s(JsonElement e, String k) { return e.getAsJsonObject().get(k).getAsString(); }

	// ---- HTTP ----

	static Map<String, String> P = new HashMap<>();
	static Map<String, byte[]> F = new HashMap<>();
	static String fileName = "";

	static synchronized void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			byte[] body = x.getRequestBody().readAllBytes();
			params(x, body);
			if (path.startsWith("/upload/")) {
				Path f = upload.resolve(path.substring(8)).normalize();
				if (!f.startsWith(upload) || !Files.isRegularFile(f)) { send(x, 404, "text/plain", "not found".getBytes(UTF_8)); return; }
				String type = URLConnection.guessContentTypeFromName(f.toString());
				send(x, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f));
				return;
			}
			Matcher page = Pattern.compile("(?:/WebService)?/(?:User|page)/(\\w+)").matcher(path);
			if (page.matches() && data.getAsJsonObject("pages").has(page.group(1))) {
				String html = "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body>"
						+ data.getAsJsonObject("pages").get(page.group(1)).getAsString() + "</body></html>";
				send(x, 200, "text/html; charset=utf-8", html.getBytes(UTF_8));
				return;
			}
			if (!path.startsWith("/WebService/")) throw new Fail(404, "no such page");
			String[] seg = path.substring(12).split("/");
			String arg = seg.length > 1 ? seg[1] : "";
			if (seg[0].equals("payFromWx")) {
				String code = payFromWx(arg, new String(body, UTF_8)) ? "SUCCESS" : "FAIL";
				send(x, 200, "text/xml; charset=utf-8", ("<xml><return_code><![CDATA[" + code + "]]></return_code><return_msg><![CDATA["
						+ (code.equals("SUCCESS") ? "OK" : "ORDER") + "]]></return_msg></xml>").getBytes(UTF_8));
				return;
			}
			Object r = call(x.getRequestMethod() + " " + seg[0], arg);
			reply(x, 200, 200, "ok", r == null ? "" : r instanceof String ? (String) r : G.toJson(r));
		} catch (Fail f) {
			reply(x, f.http, 400, f.getMessage(), "");
		} catch (Exception e) {
			e.printStackTrace();
			reply(x, 500, 500, String.valueOf(e), "");
		}
	}

	static void reply(HttpExchange x, int http, int code, String state, String list) throws IOException {
		send(x, http, "application/json; charset=utf-8", G.toJson(obj("Code", code, "State", state, "List", list)).getBytes(UTF_8));
	}

	static void send(HttpExchange x, int http, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(http, b.length == 0 ? -1 : b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	/** Query string, url-encoded and multipart bodies all land in P (files in F); a stray leading ? or & of a key is dropped. */
	static void params(HttpExchange x, byte[] body) {
		P = new HashMap<>();
		F = new HashMap<>();
		fileName = "";
		form(x.getRequestURI().getRawQuery());
		String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		if (ct.startsWith("multipart/")) {
			String b = "--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
			for (String part : new String(body, ISO_8859_1).split(Pattern.quote(b))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher m = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
				if (!m.find()) continue;
				String v = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
				Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, h));
				if (fn.find()) { F.put(m.group(1), v.getBytes(ISO_8859_1)); fileName = fn.group(1); }
				else P.put(m.group(1), new String(v.getBytes(ISO_8859_1), UTF_8));
			}
		} else form(new String(body, UTF_8));
	}

	static void form(String s) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int e = kv.indexOf('=');
			String k = URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), UTF_8).replaceAll("^[?&]+", "");
			if (!k.isEmpty()) P.put(k, e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), UTF_8));
		}
	}

	static String p(String k) { return P.getOrDefault(k, ""); }
	static int pi(String k) { String v = p(k).trim(); return v.isEmpty() ? 0 : (int) Double.parseDouble(v); }
	static double pd(String k) { String v = p(k).trim(); return v.isEmpty() ? 0 : Double.parseDouble(v); }
	static boolean pb(String k) { return p(k).equalsIgnoreCase("true"); }
	static Set<Integer> ints(String csv) {
		return Arrays.stream(csv.split(",")).map(String::trim).filter(t -> !t.isEmpty()).map(Integer::valueOf).collect(Collectors.toSet());
	}
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
		return m;
	}
	static Fail fail(String state) { return new Fail(200, state); }
	static String now() { return later(0); }
	static String later(double days) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + (long) (days * 86400_000L))); }
	static int id() { return ++seq; }

	// ---- dispatcher: one line per BNetAPI call ----

	static Object call(String key, String arg) throws IOException {
		return switch (key) {
			// users
			case "POST GetPhoneVerificationCode" -> sendCode(p("phone"));
			case "POST findPassword1" -> { byPhone(p("phone"), "用户不存在 user not existed"); yield sendCode(p("phone")); }
			case "GET VerlidatePhoneCode" -> { checkCode(p("phone"), p("code")).ok = true; yield null; }
			case "POST PhoneRegister" -> register();
			case "GET UserLogin", "POST UserLogin" -> login();
			case "GET GetUserById" -> users.containsKey(pi("id")) ? user(users.get(pi("id"))) : null;
			case "PUT findPassword2" -> { checkCode(p("phone"), p("code")); byPhone(p("phone"), "用户不存在 none user").pwd = p("newPwd"); codes.remove(p("phone")); yield null; }
			case "PUT updateUser" -> updateUser();
			case "PUT updateUserSign" -> { u(pi("userId")).selfSign = p("selfSign"); yield null; }
			case "PUT updatePwd" -> updatePwd();
			case "POST verification" -> mailCode();
			case "GET verification" -> { User u = u(pi("uid")); checkCode(p("email"), p("code")); u.email = p("email"); u.emailstatus = "1"; yield null; }
			case "GET logout" -> { u(pi("uid")); yield null; }
			case "GET getUserListByUids" -> obj("list", ints(p("userIds")).stream().filter(users::containsKey).map(k -> user(users.get(k))).collect(Collectors.toList()));
			// goods, classes, brands, pictures
			case "POST UploadImage" -> uploadImage();
			case "POST PostSendGoods" -> postGoods(null);
			case "POST updateGoods" -> postGoods(G.fromJson(p("postjson"), Goods.class));
			case "GET goods" -> goods.containsKey(Integer.parseInt(arg)) ? view(goods.get(Integer.parseInt(arg))) : null;
			case "DELETE deleteGoods" -> deleteGoods();
			case "GET AllGoodsClassfy" -> data.get("classes");
			case "GET GetBrandsby" -> brands(p("id"));
			case "GET GetBrandsbyIds" -> brands(p("ids"));
			case "GET getGoodsListByIds" -> keyset(goods.values().stream().filter(g -> g.state == 1 && ints(p("ids")).contains(g.classId)));
			case "GET getGoodsListByIdsQuery" -> search(g -> ints(p("ids")).contains(g.classId));
			case "GET getGoodsListByQuery" -> P.containsKey("title") ? search(g -> (g.title + g.des).toLowerCase().contains(p("title").toLowerCase()))
					: search(g -> ints(p("classId")).contains(g.classId));
			case "GET getGoodsListByQuanId" -> page(goods.values().stream().filter(g -> g.state == 1 && g.quanId == pi("quanId")).sorted(NEWEST), pi("startId"));
			case "GET getGoodsListByQuannei" -> keyset(goods.values().stream().filter(g -> g.state == 1 && users.containsKey(pi("userId")) && users.get(pi("userId")).careQuans.contains(g.quanId)
					&& (!P.containsKey("ids") || ints(p("ids")).contains(g.classId))));
			case "GET getGoodsListByUserId" -> keyset(goods.values().stream().filter(g -> g.userId == pi("userId") && ints(p("states")).contains(g.state)));
			// collected goods stay listed after they are sold; only deleted ones drop out
			case "GET getCollects" -> keyset(goods.values().stream().filter(g -> g.state != 3 && u(pi("userId")).collects.contains(g.goodsId)));
			// areas and circles
			case "GET GetAreaList" -> data.get("cities");
			case "GET GetAllCity" -> obj("listArea", data.get("cities"));
			case "GET GetCirclebyStreetId" -> quanList(q -> q.areaId == pi("id"));
			case "GET getQuanByLocation" -> quanList(q -> (q.lat != 0 || q.lng != 0) && metres(q.lat, q.lng, pd("lat"), pd("lng")) <= pd("distance"));
			case "GET getQuanByCare" -> quanList(q -> u(pi("userId")).careQuans.contains(q.quanId));
			case "GET careQuan" -> { quan(pi("quanId")); u(pi("userId")).careQuans.add(pi("quanId")); yield null; }
			case "DELETE cancelCareQuan" -> { u(pi("userId")).careQuans.remove(pi("quanId")); yield null; }
			// collects and followed people
			case "POST collect" -> collect();
			case "DELETE collect" -> { u(pi("userId")).collects.remove(pi("goodsId")); yield null; }
			case "GET getCollectGoodsIds" -> obj("goodsIds", u(pi("userId")).collects.stream().map(String::valueOf).collect(Collectors.joining(",")));
			case "GET getCarePersons" -> obj("listCarePerson", cares(u(pi("userId"))));
			case "POST carePerson" -> carePerson();
			case "DELETE cancelCare" -> { u(pi("userId")).cares.remove(pi("carePersonId")); yield null; }
			case "PUT updateCarePerson" -> { User u = u(pi("userId")); if (!u.cares.containsKey(pi("personId"))) throw fail("设置失败,没有关注此人"); u.cares.put(pi("personId"), p("nickname")); yield null; }
			// notes on goods
			case "GET SetMessage" -> setMessage();
			case "GET GetMessageList" -> goods.containsKey(pi("goodId")) ? thread(goods.get(pi("goodId"))) : null;
			case "GET getNoteListByUid" -> obj("listmessage", goods.values().stream().filter(g -> notes.stream().anyMatch(n -> n.goodsId == g.goodsId
					&& (g.userId == pi("uid") || n.uid == pi("uid") || n.toUId == pi("uid")))).map(Server::thread).collect(Collectors.toList()));
			case "PUT chat" -> { chats.add(new String[]{p("uid"), p("username"), p("toUid"), p("toUsername"), p("createtime"), p("msg")}); System.out.println("CHAT " + p("uid") + " " + p("toUid") + " " + p("msg")); yield null; }
			// addresses
			case "GET address" -> obj("listaddress", addresses.values().stream().filter(d -> d.userId == pi("userId")).collect(Collectors.toList()));
			case "POST address" -> { Address d = new Address(); d.addressId = id(); d.userId = u(pi("userId")).uid; addresses.put(d.addressId, d); yield address(d); }
			case "PUT address" -> address(addresses.get(pi("addressId")));
			case "DELETE address" -> { if (addresses.remove(pi("addressId")) == null) throw fail("地址不存在"); yield null; }
			// orders
			case "POST order" -> order();
			case "GET orders" -> orders();
			case "GET order" -> o(Integer.parseInt(arg));
			case "GET cancel" -> cancel(o(Integer.parseInt(arg)));
			case "PUT fahuo" -> { Order o = o(Integer.parseInt(arg)); if (o.orderState != 3) throw fail("该订单不能发货"); yield ship(o, "卖家已发货"); }
			case "POST recived" -> received();
			case "GET delay" -> delay(o(pi("orderId")));
			case "POST rate" -> rate(o(pi("orderId")));
			case "GET rate" -> rates.stream().filter(r -> r.orderId == pi("orderId")).findFirst().orElse(null);
			case "GET rates" -> obj("listrate", rates.stream().filter(r -> r.sailUserId == pi("sailUserId") && ints(p("rateValues")).contains(r.rateValue)).collect(Collectors.toList()));
			// refunds
			case "POST tui" -> tui(o(pi("orderId")));
			case "GET backPacket" -> backs.values().stream().filter(b -> b.orderId == pi("orderId")).findFirst().orElse(null);
			case "GET agree" -> agree(b(pi("backId")));
			case "GET refuse" -> refuse(b(pi("backId")), 1, 4);
			case "GET refuseback" -> refuse(b(pi("backId")), 1, 3);
			case "GET back" -> returnShipped(b(pi("backId")));
			case "GET agreeback" -> { Back b = b(pi("backId")); if (b.backState != 3) throw fail("当前状态不能确认收货"); yield refund(b); }
			case "GET buyCancelbackPacket" -> cancelBack(b(pi("backId")));
			case "GET help" -> { Back b = b(pi("backId")); b.PartformTime = now(); log(b, "申请平台介入"); yield null; }
			case "GET refusedToFahuo" -> refusedToFahuo(b(pi("backId")));
			// wallet
			case "GET cash", "POST cash" -> { User u = u(pi("userId")); if (!u.pwd.equalsIgnoreCase(p("pwd"))) throw fail("密码错误"); yield user(u); }
			case "GET wallets" -> obj("listwallet", wallets.stream().filter(w -> w.toId == pi("toId") && ints(p("types")).contains(w.type))
					.sorted((a, b) -> b.wId - a.wId).collect(Collectors.toList()));
			case "GET getWalletCode" -> { byPhone(p("phone"), "用户不存在 none user"); yield sendCode(p("phone")); }
			case "POST wallet" -> withdraw();
			// messages and misc
			case "GET GetSysMessageAuto" -> obj("listmessage", msgs.stream().filter(m -> m.userId == pi("userId")).collect(Collectors.toList()));
			case "GET GetVersion" -> data.get("version");
			case "GET SendFeedBack" -> { feedback.add(new String[]{p("phone"), p("backMessage"), now()}); yield null; }
			default -> throw new Fail(404, "no such service: " + key);
		};
	}

	// ---- users ----

	static User u(int uid) {
		User u = users.get(uid);
		if (u == null) throw fail("用户不存在 none user");
		return u;
	}

	static User byPhone(String phone, String none) {
		return users.values().stream().filter(u -> u.phone.equals(phone)).findFirst().orElseThrow(() -> fail(none));
	}

	/** The public user with the lists the logged-in client keeps (BPerson replaces App.bUser with this). */
	static JsonObject user(User u) {
		JsonObject o = G.toJsonTree(u).getAsJsonObject();
		o.add("collects", G.toJsonTree(u.collects));
		o.add("listCares", G.toJsonTree(cares(u)));
		o.add("listCareQuan", G.toJsonTree(quans.values().stream().filter(q -> u.careQuans.contains(q.quanId)).map(Server::view).collect(Collectors.toList())));
		return o;
	}

	static List<Map<String, Object>> cares(User u) {
		return u.cares.entrySet().stream().filter(e -> users.containsKey(e.getKey())).map(e -> {
			User c = users.get(e.getKey());
			return obj("userId", c.uid, "username", c.username, "headUrl", c.headUrl, "nickname", e.getValue(), "goodsIds", "");
		}).collect(Collectors.toList());
	}

	static Object sendCode(String to) {
		if (to.isEmpty()) throw fail("请输入手机号码");
		Code c = new Code();
		c.code = String.format("%06d", rnd.nextInt(1_000_000));
		c.time = System.currentTimeMillis();
		codes.put(to, c);
		System.out.println((to.contains("@") ? "EMAIL " : "SMS ") + to + " " + c.code);
		System.out.flush();
		return null;
	}

	static Code checkCode(String to, String code) {
		Code c = codes.get(to);
		if (c == null || !c.code.equals(code.trim())) throw fail(MISMATCH);
		if (System.currentTimeMillis() - c.time > CODE_LIFE) throw fail(EXPIRED);
		return c;
	}

	/** PhoneRegister carries no code: the phone must have passed VerlidatePhoneCode with a code still fresh. */
	static Object register() {
		String phone = p("phone");
		Code c = codes.get(phone);
		if (c == null || !c.ok) throw fail("请先验证手机号 " + MISMATCH);
		if (System.currentTimeMillis() - c.time > CODE_LIFE) throw fail(EXPIRED);
		if (users.values().stream().anyMatch(u -> u.phone.equals(phone))) throw fail("该手机号已注册");
		if (p("password").isEmpty()) throw fail("请输入密码");
		User u = new User();
		u.uid = id();
		u.phone = u.username = phone;
		u.pwd = p("password");
		u.regdate = now();
		users.put(u.uid, u);
		codes.remove(phone);
		return null;
	}

	static Object login() {
		User u = users.values().stream().filter(v -> v.phone.equals(p("userName")) && v.pwd.equalsIgnoreCase(p("password"))).findFirst()
				.orElseThrow(() -> fail("用户名或密码错误"));
		return user(u);
	}

	/** Name and sex callers only look at the HTTP status, so a missing user is an HTTP 400 saying "none user". */
	static Object updateUser() {
		User u = users.get(pi("userId"));
		if (u == null) throw new Fail(400, "none user");
		if (P.containsKey("headUrl")) { u.headUrl = p("headUrl"); u.avatarstatus = "1"; }
		if (P.containsKey("sex")) u.sexy = pi("sex");
		if (P.containsKey("userName")) u.username = p("userName");
		if (P.containsKey("email") && !p("email").equals(u.email)) { u.email = p("email"); u.emailstatus = "0"; }
		return null;
	}

	static Object updatePwd() {
		User u = u(pi("userId"));
		if (!u.pwd.equalsIgnoreCase(p("oldPwd"))) throw fail("原密码错误");
		u.pwd = p("newPwd");
		return null;
	}

	/** Only the HTTP status and the phrases of BNApiString.sendCodeEmail are read here. */
	static Object mailCode() {
		if (!users.containsKey(pi("uid"))) throw new Fail(400, "none user");
		if (!p("email").contains("@")) throw new Fail(400, "none email");
		return sendCode(p("email"));
	}

	// ---- goods ----

	static Object uploadImage() throws IOException {
		byte[] img = F.get("Image");
		if (img == null || img.length == 0) throw fail("上传图片失败");
		String ext = fileName.matches(".*\\.(?i)(png|gif|jpeg)$") ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase() : ".jpg";
		String name = UUID.randomUUID().toString().replace("-", "") + ext;
		Files.write(upload.resolve(name), img);
		return base + "/upload/" + name;
	}

	/** Publish (edit == null) or update. The client only looks at the HTTP status, so refusals are HTTP 400. */
	static Object postGoods(Goods edit) {
		Goods in = G.fromJson(p("postjson"), Goods.class), g = edit == null ? new Goods() : goods.get(edit.goodsId);
		if (!users.containsKey(in.userId) && edit == null) throw new Fail(400, "none user");
		if (edit != null && (g == null || (in.userId != 0 && g.userId != in.userId) || g.state > 2)) throw new Fail(400, "宝贝不能修改");
		g.title = nz(in.title);
		g.des = nz(in.des);
		g.money = in.money;
		g.oldMoney = in.oldMoney;
		g.isNew = in.isNew;
		g.isNoPay = g.noPay = in.isNoPay || in.noPay;
		g.noPayStr = nz(in.noPayStr);
		g.place = nz(in.place);
		g.imgUrl = in.imgUrl == null ? new String[0] : in.imgUrl;
		g.gps = in.gps == null ? new Gps() : in.gps;
		g.classId = in.classId != 0 ? in.classId : in.class2Id;
		g.brandId = in.brandId;
		g.areaId = in.areaId;
		g.quanId = in.quanId;
		if (edit == null) {
			g.goodsId = id();
			g.userId = in.userId;
			g.createTime = now();
			// quanId 0 is a circle the user typed: it is created now, and the goods waits for review
			// as the client tells the user ("通过审核即可显示"); no reviewer exists in this stand-in.
			if (g.quanId == 0) {
				g.quanId = newQuan(id(), nz(in.quanName).isEmpty() ? g.place : in.quanName, g.areaId, g.gps.x, g.gps.y).quanId;
				g.state = 2;
			} else g.state = g.auditState = 1;
			goods.put(g.goodsId, g);
		}
		Cls c = classes.get(g.classId);
		g.class2Id = g.classId;
		g.class1Id = c == null ? 0 : c.c1();
		g.class1Name = c == null ? "" : c.n1();
		g.class2Name = c == null ? "" : c.n2();
		g.brandName = brandNames.getOrDefault(g.brandId, "").replaceAll("[@#]", "");
		g.quanName = quans.containsKey(g.quanId) ? quans.get(g.quanId).quanName : "";
		return view(g);
	}

	static String nz(String s) { return s == null ? "" : s; }

	static Goods view(Goods g) {
		g.collectNum = (int) users.values().stream().filter(u -> u.collects.contains(g.goodsId)).count();
		g.noteNum = (int) notes.stream().filter(n -> n.goodsId == g.goodsId).count();
		return g;
	}

	static Goods g(int id) {
		Goods g = goods.get(id);
		if (g == null) throw fail("宝贝不存在");
		return g;
	}

	static Object deleteGoods() {
		Goods g = g(pi("goodsId"));
		if (g.userId != pi("userId")) throw fail("不能删除别人的宝贝");
		if (g.state > 2) throw fail(g.state == 3 ? "宝贝已删除" : "宝贝交易中,不能删除");
		g.state = 3;
		return null;
	}

	static Object brands(String ids) {
		Map<Integer, JsonElement> m = new LinkedHashMap<>();
		for (int id : ints(ids)) {
			JsonElement l = data.getAsJsonObject("brands").get("" + id);
			if (l != null) for (JsonElement b : l.getAsJsonArray()) m.putIfAbsent(i(b, "brandId"), b);
		}
		return obj("listBrands", m.values());
	}

	/** Keyset paging: newest first, only ids below startId when it is given. */
	static Object keyset(Stream<Goods> s) {
		int start = pi("startId");
		return obj("listGoods", s.filter(g -> start <= 0 || g.goodsId < start).sorted(NEWEST).limit(PAGE).map(Server::view).collect(Collectors.toList()));
	}

	/** Offset paging of an ordered stream: startId is the number of items already shown. */
	static Object page(Stream<Goods> s, int start) {
		return obj("listGoods", s.skip(start).limit(PAGE).map(Server::view).collect(Collectors.toList()));
	}

	/** Filtered class or keyword lists (offset paging). isNew 0 any, 1 used, 2 new; orderBy 0 newest, 1 price up, 2 price down. */
	static Object search(Predicate<Goods> what) {
		int isNew = pi("isNew"), areaId = pi("areaId"), brandId = pi("brandId");
		double min = pd("minMoney"), max = pd("maxMoney");
		Comparator<Goods> by = pi("orderBy") == 1 ? Comparator.comparingDouble(g -> g.money)
				: pi("orderBy") == 2 ? Comparator.comparingDouble((Goods g) -> g.money).reversed() : NEWEST;
		List<Goods> l = goods.values().stream().filter(g -> g.state == 1 && what.test(g) && (isNew == 0 || g.isNew == (isNew == 2))
				&& (min <= 0 || g.money >= min) && (max <= 0 || g.money <= max) && (brandId <= 0 || g.brandId == brandId)
				&& (areaId <= 0 || g.areaId == areaId || Objects.equals(cityOf.get(g.areaId), areaId))).sorted(by).collect(Collectors.toList());
		return page(l.stream(), pi("startId"));
	}

	// ---- circles ----

	static Quan newQuan(int id, String name, int areaId, double lat, double lng) {
		Quan q = new Quan();
		q.quanId = id;
		q.quanName = name;
		q.areaId = areaId;
		q.lat = lat;
		q.lng = lng;
		quans.put(id, q);
		return q;
	}

	static Quan quan(int id) {
		Quan q = quans.get(id);
		if (q == null) throw fail("圈子不存在");
		return q;
	}

	static Quan view(Quan q) {
		List<Goods> l = goods.values().stream().filter(g -> g.state == 1 && g.quanId == q.quanId).sorted(NEWEST).collect(Collectors.toList());
		q.goodsNum = l.size();
		q.goodsImgUrls = l.stream().filter(g -> g.imgUrl.length > 0).limit(3).map(g -> g.imgUrl[0]).toArray(String[]::new);
		q.careNum = (int) users.values().stream().filter(u -> u.careQuans.contains(q.quanId)).count();
		return q;
	}

	static Object quanList(Predicate<Quan> f) {
		return obj("listQuans", quans.values().stream().filter(f).map(Server::view).collect(Collectors.toList()));
	}

	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double r = Math.PI / 180, a = Math.pow(Math.sin((lat2 - lat1) * r / 2), 2)
				+ Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin((lng2 - lng1) * r / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	// ---- collects, follows, notes, addresses ----

	static Object collect() {
		User u = u(pi("userId"));
		if (g(pi("goodsId")).userId == u.uid) throw fail("不能收藏自己的宝贝");
		u.collects.add(pi("goodsId"));
		return null;
	}

	static Object carePerson() {
		User u = u(pi("userId"));
		User c = u(pi("carePersonId"));
		if (c == u) throw fail("不能关注自己");
		u.cares.putIfAbsent(c.uid, "");
		return null;
	}

	static Object setMessage() {
		User from = u(pi("Uid"));
		Goods g = g(pi("pid"));
		if (g.state != 1) throw fail("宝贝不在出售中,不能留言");
		if (p("message").isEmpty()) throw fail("请输入留言");
		Note n = new Note();
		n.goodsId = g.goodsId;
		n.uid = from.uid;
		n.username = from.username;
		n.headUrl = from.headUrl;
		n.toUId = pi("toUid");
		n.toUsername = users.containsKey(n.toUId) ? users.get(n.toUId).username : "";
		n.message = p("message");
		n.creattime = now();
		notes.add(n);
		return null;
	}

	static Object thread(Goods g) {
		return obj("goodId", g.goodsId, "title", g.title, "images", g.imgUrl, "g_userId", g.userId,
				"userChatList", notes.stream().filter(n -> n.goodsId == g.goodsId).collect(Collectors.toList()));
	}

	/** Create (fields already set up) or update: only the fields sent change; isDefault=true makes it the only default. */
	static Object address(Address d) {
		if (d == null) throw fail("地址不存在");
		if (P.containsKey("name")) d.name = p("name");
		if (P.containsKey("phone")) d.phone = p("phone");
		if (P.containsKey("where")) d.where = p("where");
		if (P.containsKey("isDefault")) d.isDefault = pb("isDefault");
		if (d.isDefault) addresses.values().stream().filter(o -> o.userId == d.userId && o != d).forEach(o -> o.isDefault = false);
		return d;
	}

	// ---- orders ----

	static Order o(int id) {
		Order o = orders.get(id);
		if (o == null) throw fail("订单不存在");
		return o;
	}

	static void msg(int uid, int goType, String text) {
		Msg m = new Msg();
		m.messageId = id();
		m.userId = uid;
		m.goType = goType;
		m.Message = text;
		m.Createtime = now();
		msgs.add(m);
	}

	static void wallet(int from, int to, int type, double money, String des) {
		Wallet w = new Wallet();
		w.wId = id();
		w.fromId = from;
		w.toId = to;
		w.type = type;
		w.money = money;
		w.des = des;
		w.createtime = now();
		wallets.add(w);
	}

	static Object order() {
		User buyer = u(pi("userId"));
		Goods g = g(pi("goodsId"));
		if (g.userId == buyer.uid) throw fail("不能购买自己的宝贝");
		if (g.state != 1) throw fail(g.state == 2 ? "宝贝正在审核中" : "宝贝已卖出");
		Order o = new Order();
		o.orderId = id();
		o.orderNum = "JJ" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.orderId;
		o.orderState = 1;
		o.goodsId = g.goodsId;
		o.userId = buyer.uid;
		o.sailUserId = g.userId;
		o.money = g.money;
		o.oldMoney = g.oldMoney;
		o.title = g.title;
		o.imgUrl = g.imgUrl.length > 0 ? g.imgUrl[0] : "";
		o.place = p("place");
		o.name = p("name");
		o.phone = p("phone");
		o.address = p("address");
		o.noteMessage = p("noteMessage");
		o.orderTime = now();
		orders.put(o.orderId, o);
		g.state = 4;
		msg(o.sailUserId, 2, "您的宝贝《" + o.title + "》已被拍下,等待买家付款");
		return o;
	}

	/** WeChat's notify for orderNum: the only way an order becomes paid (1 -> 3). */
	static boolean payFromWx(String orderNum, String xml) {
		Order o = orders.values().stream().filter(v -> v.orderNum.equals(orderNum)).findFirst().orElse(null);
		if (o == null || xml.contains("FAIL")) return false;
		if (o.orderState == 1) {
			o.orderState = 3;
			msg(o.sailUserId, 2, "买家已为《" + o.title + "》付款,请尽快发货");
		}
		return true;
	}

	static Object orders() {
		boolean seller = P.containsKey("sailUserId");
		int uid = pi(seller ? "sailUserId" : "userId"), start = pi("startId");
		Set<Integer> states = ints(p("states"));
		return obj("listorder", orders.values().stream().filter(o -> (seller ? o.sailUserId : o.userId) == uid && states.contains(o.orderState)
				&& (start <= 0 || o.orderId < start)).sorted((a, b) -> b.orderId - a.orderId).limit(PAGE).collect(Collectors.toList()));
	}

	/** The buyer cancels an unpaid order; the seller an unpaid or paid one (then the buyer's money returns to his balance). */
	static Object cancel(Order o) {
		boolean seller = P.containsKey("sailUserId");
		if (seller ? o.sailUserId != pi("sailUserId") || (o.orderState != 1 && o.orderState != 3) : o.userId != pi("userId") || o.orderState != 1)
			throw fail("该订单不能取消");
		boolean paid = o.orderState == 3;
		if (paid) {
			u(o.userId).money += o.money;
			wallet(o.sailUserId, o.userId, 2, o.money, "订单取消退款:《" + o.title + "》");
		}
		o.orderState = 2;
		goods.get(o.goodsId).state = 1;
		msg(seller ? o.userId : o.sailUserId, seller ? 1 : 2, (seller ? "卖家" : "买家") + "取消了《" + o.title + "》的订单"
				+ (paid ? ",已付款项已退回您的聚交账户" : ""));
		return o;
	}

	/** Ship a paid order (also from the refund screen): 10 days until receipt is confirmed. */
	static Object ship(Order o, String text) {
		o.orderState = 4;
		o.isExpress = pb("isExpress");
		o.expressName = p("expressName");
		o.expressCode = p("expressCode");
		o.autoTime = later(10);
		msg(o.userId, 1, text + ":《" + o.title + "》");
		return o;
	}

	static Object received() {
		Order o = o(pi("orderId"));
		User buyer = u(pi("userId"));
		if (o.userId != buyer.uid || o.orderState != 4) throw fail("该订单不能确认收货");
		if (!buyer.pwd.equalsIgnoreCase(p("pwd"))) throw fail("密码错误");
		o.orderState = 5;
		o.receivedTime = now();
		goods.get(o.goodsId).state = 5;
		u(o.sailUserId).money += o.money;
		wallet(o.userId, o.sailUserId, 1, o.money, "出售宝贝:《" + o.title + "》");
		msg(o.sailUserId, 4, "买家已确认收货《" + o.title + "》,货款已转入您的钱包");
		return null;
	}

	static Object delay(Order o) {
		if (o.orderState != 4) throw fail("该订单不能延长收货");
		if (o.isDelay) throw fail("只能延长一次收货");
		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(o.autoTime);
			o.autoTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(d.getTime() + 3 * 86400_000L));
		} catch (java.text.ParseException e) {
			o.autoTime = later(3);
		}
		o.isDelay = true;
		return null;
	}

	static Object rate(Order o) {
		if (o.orderState != 5) throw fail("该订单不能评价");
		User buyer = u(o.userId);
		Rate r = new Rate();
		r.rateId = id();
		r.orderId = o.orderId;
		r.rateValue = pi("rateValue");
		r.rateContent = p("rateContent");
		r.rateTime = now();
		r.userName = buyer.username;
		r.imgHead = buyer.headUrl;
		r.sailUserId = o.sailUserId;
		r.sailUserName = u(o.sailUserId).username;
		r.img = o.imgUrl;
		r.goodsTitle = o.title;
		r.money = o.money;
		rates.add(r);
		o.orderState = 9;
		return null;
	}

	// ---- refunds: backState 1 return under review, 2 refused, 3 awaiting returned goods, 4 refund pending, 5 refunded,
	// 6 withdrawn by the buyer (kept: an order has one request, BOrderDetail then says "已经申请过了") ----

	static Back b(int id) {
		Back b = backs.get(id);
		if (b == null) throw fail("退款不存在");
		return b;
	}

	static void log(Back b, String text) {
		b.history += now() + " " + text + "\n";
	}

	/** Allowed while paid (3, forced full refund of type 2) or shipped by express (4); the order becomes 6. */
	static Object tui(Order o) {
		if (o.userId != pi("uid")) throw fail("只有买家能申请退款");
		if (o.orderState != 3 && !(o.orderState == 4 && o.isExpress)) throw fail("该订单状态不能申请退款");
		if (backs.values().stream().anyMatch(b -> b.orderId == o.orderId)) throw fail("已经申请过了");
		Back b = new Back();
		b.backId = id();
		b.orderId = o.orderId;
		b.type = o.orderState == 3 ? 2 : pi("type");
		b.money = o.orderState == 3 ? o.money : pd("money");
		if (b.money <= 0 || b.money > o.money) throw fail("退款金额不正确");
		b.why = p("why");
		b.note = p("note");
		b.backState = b.type == 1 ? 1 : 4;
		b.orderStateOld = o.orderState;
		b.createTime = now();
		log(b, "买家申请退款 " + b.money + " 元:" + b.why);
		backs.put(b.backId, b);
		o.orderState = 6;
		msg(o.sailUserId, 2, "买家申请退款:《" + o.title + "》");
		return null;
	}

	static Object agree(Back b) {
		Order o = orders.get(b.orderId);
		if (b.backState == 1) {
			b.backState = 3;
			b.sailHandTime = now();
			log(b, "卖家同意退货");
			msg(o.userId, 3, "卖家同意退货,请寄回宝贝:《" + o.title + "》");
			return null;
		}
		if (b.backState != 4) throw fail("当前状态不能同意退款");
		return refund(b);
	}

	/** Refused: the order stays 6 so the buyer can ask the platform for help or withdraw the request. */
	static Object refuse(Back b, int... from) {
		if (Arrays.stream(from).noneMatch(s -> s == b.backState)) throw fail("当前状态不能拒绝");
		b.backState = 2;
		b.sailHandTime = now();
		log(b, "卖家拒绝退款");
		msg(orders.get(b.orderId).userId, 3, "卖家拒绝了您的退款申请:《" + orders.get(b.orderId).title + "》");
		return null;
	}

	static Object returnShipped(Back b) {
		if (b.backState != 3) throw fail("当前状态不能填写退货物流");
		b.backCode = p("backCode");
		b.backPostName = p("backPostName");
		b.backTime = now();
		log(b, "买家已寄回宝贝 " + b.backPostName + " " + b.backCode);
		msg(orders.get(b.orderId).sailUserId, 2, "买家已寄回宝贝:《" + orders.get(b.orderId).title + "》");
		return null;
	}

	/** The buyer's balance gets the refund, the seller what is left of the price; returned (or never received) goods go back on sale. */
	static Object refund(Back b) {
		Order o = orders.get(b.orderId);
		u(o.userId).money += b.money;
		wallet(o.sailUserId, o.userId, 2, b.money, "退款:《" + o.title + "》");
		if (o.money > b.money) {
			u(o.sailUserId).money += o.money - b.money;
			wallet(o.userId, o.sailUserId, 1, o.money - b.money, "部分退款后收入:《" + o.title + "》");
		}
		b.backState = 5;
		if (b.sailHandTime.isEmpty()) b.sailHandTime = now();
		b.finishTime = now();
		log(b, "退款完成");
		o.orderState = 7;
		goods.get(o.goodsId).state = b.type == 3 ? 5 : 1;
		msg(o.userId, 4, "退款 " + b.money + " 元已退回您的钱包:《" + o.title + "》");
		return null;
	}

	/** Withdrawn by the buyer: the order returns to its former state and the request stays, closed. */
	static Object cancelBack(Back b) {
		if (b.backState >= 5) throw fail("退款已完成");
		Order o = orders.get(b.orderId);
		o.orderState = b.orderStateOld;
		b.backState = 6;
		b.finishTime = now();
		log(b, "买家取消退款");
		msg(o.sailUserId, 2, "买家取消了退款申请:《" + o.title + "》");
		return null;
	}

	/** The seller refuses the refund of a paid, unshipped order by shipping it now; the request is closed. */
	static Object refusedToFahuo(Back b) {
		if (b.orderStateOld != 3 || b.backState >= 5) throw fail("该订单不能发货");
		backs.remove(b.backId);
		return ship(orders.get(b.orderId), "卖家拒绝退款并已发货");
	}

	// ---- wallet ----

	/** The whole request is checked against the SMS code; the money leaves the balance at once and waits as type 3. */
	static Object withdraw() {
		User u = u(pi("toId"));
		checkCode(u.phone, p("code"));
		double m = pd("money");
		if (wallets.stream().anyMatch(w -> w.toId == u.uid && w.type == 3)) throw fail("已有提现申请正在处理");
		if (m <= 0 || m > u.money + 1e-9) throw fail("余额不足");
		u.money -= m;
		wallet(u.uid, u.uid, 3, m, p("des"));
		codes.remove(u.phone);
		msg(u.uid, 4, "提现申请已提交:" + m + " 元");
		return null;
	}
}
