// Stand-in for the app's car-hire backend (www.carhire.example / app-server / carrental), reached as an HTTP proxy.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Backend {
	private static final String[] BUSINESS = {"接机", "送机", "接火车", "送火车", "日租", "半日租", "时租", "自驾"};
	/** Shop price of each business (1..8) in percent of the car's day-rent base price. */
	private static final int[] PCT = {60, 60, 50, 50, 100, 60, 15, 90};
	private static final String[][] BASE = {{"2", "30"}, {"2", "30"}, {"2", "30"}, {"2", "30"}, {"8", "100"}, {"4", "50"}, {"1", "20"}, {"24", "300"}};
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	static class Car {
		String id, name, img, same, biz;
		int city, base, extHour, extKm, preAuth;

		int price(int business, String ft) {
			Integer sur = ft == null ? null : surcharge.get(ft);
			return base * PCT[business - 1] / 100 + (sur == null ? 0 : sur);
		}

		JSONObject json(int business, String ft) {
			JSONObject o = new JSONObject(true);
			o.put("goods_id", id);
			o.put("goods_name", name);
			o.put("shop_price", String.valueOf(price(business, ft)));
			o.put("extHourFee", String.valueOf(extHour));
			o.put("extKmFee", String.valueOf(extKm));
			o.put("original_img", img);
			o.put("sameLevelCar", same);
			o.put("preAuthorization", String.valueOf(preAuth));
			return o;
		}
	}

	private static HttpServer server;
	/** Set by a test till the next start: the path answered with an empty body, the path answered 1.5 s late. */
	public static volatile String emptyPath, slowPath;
	private static final JSONArray cities = new JSONArray();
	private static final Map<String, String> aboardNames = new HashMap<String, String>();
	private static final Map<String, Integer> surcharge = new HashMap<String, Integer>();
	private static final Map<String, Car> cars = new LinkedHashMap<String, Car>();
	private static final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	private static final Map<String, String> passwords = new HashMap<String, String>();
	private static final List<JSONObject> orders = new ArrayList<JSONObject>();
	private static final List<String> orderUsers = new ArrayList<String>();
	private static int orderSeq;
	private static byte[] png, apk;

	public static synchronized void start() {
		emptyPath = slowPath = null;
		if (server != null) return;
		try {
			seed();
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort", 18080)), 0);
			s.createContext("/", ex -> {
				try {
					if (ex.getRequestURI().getPath().equals(slowPath)) Thread.sleep(1500);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				handle(ex);
			});
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
			server = s;
		} catch (BindException e) {
			// another Backend already serves this port
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		Thread.currentThread().join();
	}

	private static void seed() throws IOException {
		if (png != null) return;
		city(1, "上海", new Object[]{11, "浦东机场", 1, 30, 12, "虹桥机场", 1, 20, 13, "上海站", 2, 10, 14, "虹桥站", 2, 0},
				new Object[]{101, "人民广场店", 102, "徐家汇店"});
		city(2, "西安", new Object[]{21, "咸阳机场", 1, 40, 22, "西安北站", 2, 10}, new Object[]{201, "钟楼店", 202, "小寨店"});
		city(3, "杭州", new Object[]{31, "萧山机场", 1, 20}, new Object[]{301, "西湖店"});
		car("1", 1, "大众-帕萨特-三厢-1.8T-自动", 300, 30, 2, 3000, "帕萨特 迈腾 雅阁", "12345678");
		car("2", 1, "别克-GL8-商务车-2.4L-自动", 500, 50, 3, 5000, "GL8 奥德赛 艾力绅", "12345678");
		car("3", 1, "丰田-卡罗拉-三厢-1.6L-手动", 200, 20, 1, 2000, "卡罗拉 朗逸 轩逸", "5678");
		car("4", 2, "大众-帕萨特-三厢-1.8T-自动", 260, 25, 2, 3000, "帕萨特 迈腾 雅阁", "125678");
		car("5", 2, "大众-捷达-三厢-1.6L-手动", 160, 15, 1, 2000, "捷达 桑塔纳 爱丽舍", "58");
		car("6", 3, "本田-雅阁-三厢-2.0L-自动", 280, 30, 2, 3000, "雅阁 凯美瑞 天籁", "1258");
		car("7", 3, "日产-轩逸-三厢-1.6L-自动", 180, 20, 1, 2000, "轩逸 卡罗拉 朗逸", "58");
		JSONObject demo = newUser("demo", "123456", "demo@example.com", "13800138000");
		demo.put("truename", "张三");
		demo.put("idcard", "310101199001011234");
		BufferedImage img = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(new java.awt.Color(0x3a7bd5));
		g.fillRect(0, 0, 120, 80);
		g.dispose();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		png = b.toByteArray();
		b = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(b);
		z.putNextEntry(new ZipEntry("README.txt"));
		z.write("carhire 2.0 placeholder package\n".getBytes(StandardCharsets.UTF_8));
		z.close();
		apk = b.toByteArray();
	}

	private static void city(int id, String name, Object[] aboards, Object[] stores) {
		JSONObject c = new JSONObject(true);
		c.put("id", id);
		c.put("name", name);
		JSONArray a = new JSONArray();
		for (int i = 0; i < aboards.length; i += 4) {
			JSONObject o = new JSONObject(true);
			o.put("id", aboards[i]);
			o.put("name", aboards[i + 1]);
			o.put("type", aboards[i + 2]);
			a.add(o);
			aboardNames.put(aboards[i].toString(), (String) aboards[i + 1]);
			surcharge.put(aboards[i].toString(), (Integer) aboards[i + 3]);
		}
		c.put("aboards", a);
		JSONArray s = new JSONArray();
		for (int i = 0; i < stores.length; i += 2) {
			JSONObject o = new JSONObject(true);
			o.put("id", stores[i]);
			o.put("name", stores[i + 1]);
			s.add(o);
		}
		c.put("stores", s);
		cities.add(c);
	}

	private static void car(String id, int city, String name, int base, int extHour, int extKm, int preAuth, String same, String biz) {
		Car c = new Car();
		c.id = id;
		c.city = city;
		c.name = name;
		c.base = base;
		c.extHour = extHour;
		c.extKm = extKm;
		c.preAuth = preAuth;
		c.same = same;
		c.biz = biz;
		c.img = "images/car" + id + ".png";
		cars.put(id, c);
	}

	private static JSONObject newUser(String username, String password, String email, String mobile) {
		JSONObject u = new JSONObject(true);
		u.put("user_id", String.valueOf(users.size() + 1));
		u.put("username", username);
		u.put("truename", "");
		u.put("mobile_phone", mobile == null ? "" : mobile);
		u.put("email", email == null ? "" : email);
		u.put("sex", "0");
		u.put("idcard", "");
		u.put("verify", token());
		users.put(username, u);
		passwords.put(username, password);
		return u;
	}

	private static String token() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.equals(emptyPath)) {
			send(ex, 200, "application/json; charset=utf-8", new byte[0]);
		} else if (path.endsWith(".png") || path.endsWith(".jpg")) {
			send(ex, 200, "image/png", png);
		} else if (path.equals("/app/carhire-2.0.apk")) {
			send(ex, 200, "application/vnd.android.package-archive", apk);
		} else {
			Map<String, String> p = params(ex);
			JSONObject r = api(path, p);
			if (r == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			else send(ex, 200, "application/json; charset=utf-8", r.toJSONString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static JSONObject api(String path, Map<String, String> p) {
		String username = p.get("username");
		JSONObject u = username == null ? null : users.get(username);
		switch (path) {
		case "/app/init.php":
			return ok(token());
		case "/app/apk.php": {
			JSONObject v = new JSONObject(true);
			v.put("ver", "2.0");
			v.put("filename", "http://www.app-server.example/app/carhire-2.0.apk");
			return ok(v);
		}
		case "/app/login.php":
			if (u == null || !passwords.get(username).equals(p.get("password"))) return fail("用户名或密码错误");
			u.put("verify", token());
			return ok(u);
		case "/app/regist.php":
			if (u != null) return fail("用户名已存在");
			return ok(newUser(username, p.get("password"), p.get("email"), p.get("mobile_phone")));
		case "/app/password.php":
			if (u == null || !passwords.get(username).equals(p.get("oldpassword"))) return fail("用户名或密码错误");
			passwords.put(username, p.get("password"));
			return ok("密码修改成功,");
		case "/app/user_edit.php":
			if (u == null) return fail("用户不存在");
			for (String k : new String[]{"email", "mobile_phone", "sex", "idcard", "truename"})
				if (p.containsKey(k)) u.put(k, p.get(k));
			return ok("修改成功");
		case "/app/business.php": {
			JSONArray a = new JSONArray();
			for (int i = 0; i < BUSINESS.length; i++) {
				JSONObject o = new JSONObject(true);
				o.put("id", i + 1);
				o.put("name", BUSINESS[i]);
				a.add(o);
			}
			return ok(a);
		}
		case "/app/city.php":
			return ok(cities);
		case "/app/car_type_price.php": {
			int city = num(p.get("city_id")), business = num(p.get("business_id"));
			JSONArray a = new JSONArray();
			for (Car c : cars.values())
				if (c.city == city && business > 0 && c.biz.indexOf('0' + business) >= 0) a.add(c.json(business, p.get("ft")));
			JSONObject b = new JSONObject(true);
			b.put("base_time", business > 0 && business <= 8 ? BASE[business - 1][0] : "0");
			b.put("base_distance", business > 0 && business <= 8 ? BASE[business - 1][1] : "0");
			JSONObject c = new JSONObject(true);
			c.put("cat_type", a);
			c.put("business", b);
			return ok(c);
		}
		case "/app/everyday_price.php": {
			Car c = cars.get(p.get("goods_id"));
			if (c == null) return fail("车型不存在");
			int price = c.price(8, null);
			JSONArray a = new JSONArray();
			LocalDate end = LocalDate.parse(p.get("end_date").substring(0, 10));
			for (LocalDate d = LocalDate.parse(p.get("start_date").substring(0, 10)); !d.isAfter(end); d = d.plusDays(1)) {
				boolean weekend = d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY;
				JSONObject o = new JSONObject(true);
				o.put("date_at", d.toString());
				o.put("price", String.valueOf(weekend ? Math.round(price * 1.2) : price));
				a.add(o);
			}
			JSONObject r = new JSONObject();
			r.put("day_prices", a);
			return ok(r);
		}
		case "/app/order_create.php":
			return createOrder(p);
		case "/app/order_list.php": {
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (int i = orders.size() - 1; i >= 0; i--)
				if (orderUsers.get(i).equals(p.get("user_id"))) mine.add(orders.get(i));
			int page = Math.max(num(p.get("page")), 1);
			JSONArray a = new JSONArray();
			for (int i = (page - 1) * 20; i < Math.min(page * 20, mine.size()); i++) a.add(mine.get(i));
			JSONObject r = ok(a);
			r.put("total_page", (mine.size() + 19) / 20);
			return r;
		}
		case "/app/order_cancel.php":
			for (JSONObject o : orders)
				if (o.getString("order_sn").equals(p.get("order_sn"))) {
					if ("已取消".equals(o.getString("order_status"))) return fail("订单已取消");
					o.put("order_status", "已取消");
					return ok("订单取消成功");
				}
			return fail("订单不存在");
		default:
			return null;
		}
	}

	private static JSONObject createOrder(Map<String, String> p) {
		if (!userIdExists(p.get("user_id"))) return fail("请先登录");
		Car c = cars.get(p.get("goods_id"));
		if (c == null) return fail("车型不存在");
		int business = num(p.get("business_id"));
		String flight = p.get("flight"), train = p.get("train");
		String ft = flight != null && !flight.isEmpty() ? flight : train;
		int shop = c.price(business, ft);
		LocalDateTime from = LocalDateTime.parse(p.get("start_at").substring(0, 16), TIME);
		LocalDateTime to = LocalDateTime.parse(p.get("end_at").substring(0, 16), TIME);
		int h = (int) ((Duration.between(from, to).toMinutes() + 59) / 60);
		int amount = shop;
		if (business == 5) {
			h = Math.max(h, 8);
			int d = h / 24;
			if (h - d * 24 >= 8) d += 1;
			amount = d * shop + (h - d * 8) * c.extHour;
		} else if (business == 7) {
			amount = Math.max(h, 1) * shop;
		} else if (business == 8) {
			amount = (Math.max(h, 24) - 24) * c.extHour + shop;
		}
		JSONObject o = new JSONObject(true);
		o.put("order_sn", new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", ++orderSeq));
		o.put("business_id", String.valueOf(business));
		o.put("goods_name", c.name);
		o.put("start_at", p.get("start_at"));
		o.put("end_at", p.get("end_at"));
		o.put("order_status", "未确认");
		o.put("pay_status", "未付款");
		o.put("shipping_status", "待派车");
		o.put("aboard", str(p.get("aboard")));
		o.put("aboard2", str(p.get("aboard2")));
		o.put("order_amount", String.valueOf(amount));
		o.put("flight", str(flight == null ? null : aboardNames.get(flight)));
		o.put("flight_num", str(p.get("flight_num")));
		o.put("train", str(train == null ? null : aboardNames.get(train)));
		o.put("train_num", str(p.get("train_num")));
		for (String k : new String[]{"inv_payee", "address", "zipcode", "consignee", "mobile"})
			if (p.containsKey(k)) o.put(k, p.get(k));
		orders.add(o);
		orderUsers.add(p.get("user_id"));
		return ok(o);
	}

	/** The order created last, with the invoice it came with (the app's order view has no invoice). */
	public static synchronized JSONObject lastOrder() {
		return orders.get(orders.size() - 1);
	}

	private static boolean userIdExists(String id) {
		for (JSONObject u : users.values())
			if (u.getString("user_id").equals(id)) return true;
		return false;
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static JSONObject ok(Object content) {
		JSONObject r = new JSONObject(true);
		r.put("error", 0);
		r.put("message", "");
		r.put("content", content);
		return r;
	}

	private static JSONObject fail(String message) {
		JSONObject r = new JSONObject(true);
		r.put("error", 1);
		r.put("message", message);
		r.put("content", "");
		return r;
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
		String q = ex.getRequestURI().getRawQuery();
		String all = b.toString("UTF-8") + (q == null ? "" : "&" + q);
		for (String pair : all.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
			if (!p.containsKey(k)) p.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		return p;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
