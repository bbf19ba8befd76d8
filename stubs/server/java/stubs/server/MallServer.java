/*
 * start() calls load() under LOCK, which clears every list, sets sSeq to 1000 and rereads the
 * seed, so each call begins from the same orders, carts and ids; servers are created only while
 * sServers is empty. HANDLER strips :80 from Host, decodes the query once and a POST body twice,
 * and builds the key file?aim. Only a key listed for that host in ROUTES reaches call(), which
 * runs under LOCK. call() returns {content type, body}: JSON made by o() and js(), bare numbers
 * made by text(), or XML and HTML pages. /upload/ paths get a generated one-colour PNG, and
 * version APK paths a small zip. An unrouted call answers 404 and a thrown exception 500, both
 * with the code as plain text.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stands in for the mall servers the app calls, which cannot be had: campus.mall.example (UBuy),
 * school.mall.example (register), mall.example and shop.example (SMS check code), the :828 hosts
 * (payback, customers, promotions), the version servers on :8080 (version XML and APK), the B2C hosts
 * www.mall.example, www.retail-mall.example and www.shop.example, and the parcel-tracking pages.
 * One JDK HttpServer per port (80, 828, 8080) on 127.0.0.1 dispatches on Host, path and aim; the
 * state lives in memory, seeded from mall-data.txt. The app reaches it through stubs/hosts.
 * Tests and the start call start() and stop(); main() runs it by hand.
 */
public class MallServer {
	private static final int[] PORTS = { 80, 828, 8080 };
	/** Address fields, in the order the app sends and reads them */
	private static final String[] ADDRESS = { "name", "province", "city", "area", "address", "postcode", "phone", "telephone", "email" };
	/** host -> the "file?aim" calls its callers send (file = last path segment without .aspx) */
	private static final Map<String, String> ROUTES = new HashMap<String, String>();
	static {
		ROUTES.put("campus.mall.example", "index?login index?getSchoolName index?getTypeBrand index?addshopcar index?getshopcar"
				+ " index?updateshopcar index?deleteshopcar index?getship index?addship index?UpdateShip index?DeleteShip"
				+ " index?getorder index?orderdetail index?updatetn index?reciptgoods index?DeleteOrder index?salsreturn"
				+ " index?GetSalsreturn index?payback index?UpdateEmail index?UpdatePassword index?FindPassword getproduct?allproduct"
				+ " getproduct?searchproduct getproduct?singleproduct purchase productdesc");
		ROUTES.put("school.mall.example", "index?register");
		ROUTES.put("mall.example", "sendmassege");
		ROUTES.put("shop-query.example", "index?getpostinfor");
		ROUTES.put("b2b.mall.example:828", "index?payback index?settle index?loginclient promotiondesc");
		ROUTES.put("b2b.trade-mall.example:828", "index?getUsersphone");
		ROUTES.put("b2b.shop.example:828", "getproduct?singlePromotion index?getsupplierName index?getYJorder");
		ROUTES.put("trade.mall.example:828", "index?PromotionsUpdateShopcar");
		ROUTES.put("mall-updates.example:8080", "up");
		ROUTES.put("updates.example:8080", "up");
		ROUTES.put("www.mall.example", "index?login index?addshopcar index?updategoogs index?delgoods index?getship index?addship"
				+ " index?UpdateShip index?delship index?reciptgoods index?payback getnmmsg purchase hitadd productdesc");
		ROUTES.put("www.retail-mall.example", "index?shopcar index?getTypeBrand getproduct");
		ROUTES.put("www.shop.example", "index?getorder index?orderdetail productreview productdesc getnmproduct hitadd");
		ROUTES.put("shop.example", "sendmassege");
		ROUTES.put("www.mall-query.example", "index?getpostinfor");
	}

	static class User {
		int id;
		boolean first, frozen;
		String phone, pwd, name, email, type, photo;
	}

	/** B2C (brand mall / in-buy) customer */
	static class Staff {
		int id, status;
		String login, pwd, name, photo;
	}

	/** A product, or a promotion (promo) sold as one */
	static class Goods {
		boolean promo;
		int id, type, brand, stock, click;
		double price, sell, postage;
		String name, supplier, login, imgs, colors = "", sizes = "", start, end, items = "", desc;

		String img() {
			return imgs.split(";")[0];
		}
	}

	static class Address {
		int id;
		String owner;
		String[] fields = new String[ADDRESS.length];
	}

	static class Cart {
		int id, pid, num;
		boolean promo;
		String owner, color, size;
		double price;
	}

	static class Order {
		int id, statu;
		boolean b2c;
		double postage;
		String code, owner, buyer, tn, payType = "银联在线支付", created, paid = "", desc = "", ems = "", emsNo = "", sent = "";
		String[] addr;
		List<Line> lines = new ArrayList<Line>();

		double total() {
			double t = postage;
			for (Line l : lines) {
				t += l.price * l.num;
			}
			return t;
		}
	}

	static class Line {
		int id, pid, num;
		boolean promo;
		String color, size, statu;
		double price;
		Order order;
	}

	static class Refund {
		int id, num, statu;
		Line line;
		String remark, created;
	}

	private static final List<HttpServer> sServers = new ArrayList<HttpServer>();
	private static final List<User> sUsers = new ArrayList<User>();
	private static final List<Staff> sStaffs = new ArrayList<Staff>();
	private static final List<Goods> sGoods = new ArrayList<Goods>();
	private static final List<Address> sAddresses = new ArrayList<Address>();
	private static final List<Cart> sCarts = new ArrayList<Cart>();
	private static final List<Order> sOrders = new ArrayList<Order>();
	private static final List<Refund> sRefunds = new ArrayList<Refund>();
	/** read-only seed rows (school, brand, inbuy, review, magazine, version) and customers, by kind */
	private static final Map<String, List<String[]>> sRows = new HashMap<String, List<String[]>>();
	private static int sSeq;
	/** guards the state: handlers run on the servers' threads */
	private static final Object LOCK = new Object();

	/** Starts the servers, or only reseeds the state when they already run. */
	public static synchronized void start() {
		try {
			synchronized (LOCK) {
				load();
			}
			if (sServers.isEmpty()) {
				for (int port : PORTS) {
					HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
					server.createContext("/", HANDLER);
					server.start();
					sServers.add(server);
				}
			}
		} catch (IOException e) {
			stop();
			throw new IllegalStateException("mall stand-in cannot start: " + e, e);
		}
	}

	public static synchronized void stop() {
		for (HttpServer server : sServers) {
			server.stop(0);
		}
		sServers.clear();
	}

	/** Publishes a newer app version: the version file at path names code and its APK from now on */
	public static void publishVersion(String path, int code) {
		synchronized (LOCK) {
			for (String[] f : rows("version")) {
				if (f[1].equalsIgnoreCase(path)) {
					f[3] = f[3].replace("-" + f[2] + ".apk", "-" + code + ".apk");
					f[2] = String.valueOf(code);
				}
			}
		}
	}

	public static void main(String[] args) {
		start();
		System.out.println("mall stand-in serves 127.0.0.1 ports 80, 828 and 8080 (stop with Ctrl-C)");
	}

	private static final HttpHandler HANDLER = new HttpHandler() {
		@Override
		public void handle(HttpExchange ex) throws IOException {
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase(Locale.US);
			host = host.endsWith(":80") ? host.substring(0, host.length() - 3) : host;
			String[] reply = null;
			byte[] body;
			int code = 200;
			try {
				String path = ex.getRequestURI().getRawPath().toLowerCase(Locale.US);
				Map<String, String> p = new HashMap<String, String>();
				put(p, ex.getRequestURI().getRawQuery(), 1);
				if ("POST".equals(ex.getRequestMethod())) {
					// the app URL-encodes the values before UrlEncodedFormEntity encodes them again
					put(p, new String(ex.getRequestBody().readAllBytes(), "ISO-8859-1"), 2);
				}
				String file = path.startsWith("/up/") ? "up" : path.substring(path.lastIndexOf('/') + 1).replace(".aspx", "");
				String key = p.containsKey("aim") ? file + "?" + p.get("aim") : file;
				String routes = ROUTES.get(host);
				if (routes != null && path.startsWith("/upload/")) {
					reply = new String[] { "image/png", path };
				} else if (routes != null && (" " + routes + " ").contains(" " + key + " ")) {
					synchronized (LOCK) {
						reply = call(host, path, key, p);
					}
				}
				body = reply == null ? null : reply[0].equals("image/png") ? png(reply[1])
						: reply[0].endsWith("archive") ? apk(reply[1]) : reply[1].getBytes("UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				body = null;
				code = 500;
			}
			if (body == null) {
				System.err.println("mall stand-in: " + (code == 500 ? "failed on " : "no such call ") + host + ex.getRequestURI());
				code = code == 500 ? 500 : 404;
				reply = new String[] { "text/plain; charset=utf-8" };
				body = String.valueOf(code).getBytes("UTF-8");
			}
			ex.getResponseHeaders().set("Content-Type", reply[0]);
			ex.sendResponseHeaders(code, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	};

	/** Answers one call as {content type, body}, or null when there is no such call */
	private static String[] call(String host, String path, String key, Map<String, String> p) throws IOException {
		boolean b2c = host.startsWith("www.") || host.equals("shop.example");	// a B2C host
		String aim = key.substring(key.indexOf('?') + 1);
		switch (key.startsWith("index?") ? aim : key) {
		case "up":
			for (String[] f : rows("version")) {
				if (path.equalsIgnoreCase(f[1])) {
					return xml("<update><version>" + f[2] + "</version><uri>" + esc(f[3]) + "</uri><desc>" + esc(f[4]) + "</desc></update>");
				}
				if (f[3].equalsIgnoreCase("http://" + host + path)) {
					return new String[] { "application/vnd.android.package-archive", f[3] };
				}
			}
			return null;
		case "sendmassege": {
			// no SMS goes out: the check code is the number's last four digits
			String number = s(p, "number");
			boolean ok = number.matches("1\\d{10}");
			return json(o("infor", o("succesed", ok, "code", ok ? number.substring(7) : "")));
		}
		case "login":
			return login(p, b2c);
		case "getSchoolName": {
			List<Object> l = new ArrayList<Object>();
			String city = s(p, "cityName");
			for (String[] f : rows("school")) {
				if (city.length() > 0 && f[2].startsWith(city)) {
					l.add(o("id", n(f[1]), "schoolname", f[3]));
				}
			}
			return json(o("schoolName", l));
		}
		case "register": {
			String phone = s(p, "phone");
			boolean school = false;
			for (String[] f : rows("school")) {
				school |= f[1].equals(s(p, "schoolid"));
			}
			if (user(phone) != null) {
				return json(o("status", -1));
			}
			if (!phone.matches("1\\d{10}") || s(p, "password").isEmpty() || !school) {
				return json(o("status", 0));
			}
			User u = new User();
			u.id = ++sSeq;
			u.phone = phone;
			u.pwd = s(p, "password").toLowerCase(Locale.US);
			u.name = s(p, "names");
			u.email = s(p, "email");
			u.type = "2";
			u.photo = "";
			u.first = true;
			sUsers.add(u);
			return json(o("status", 1));
		}
		case "UpdateEmail": {
			User u = userById(n(p.get("id")));
			boolean ok = u != null && u.email.equalsIgnoreCase(s(p, "Oldemail")) && s(p, "Newemail").contains("@");
			if (ok) {
				u.email = s(p, "Newemail");
			}
			return json(o("statu", ok, "describe", ok ? "邮箱已修改" : "原邮箱不正确"));
		}
		case "UpdatePassword": {
			User u = userById(n(p.get("id")));
			boolean ok = u != null && u.pwd.equalsIgnoreCase(s(p, "Oldpassword")) && s(p, "Newpassword").length() > 0;
			if (ok) {
				u.pwd = s(p, "Newpassword").toLowerCase(Locale.US);
			}
			return json(o("statu", ok, "describe", ok ? "密码已修改" : "原密码不正确"));
		}
		case "FindPassword": {
			User u = user(s(p, "userphone"));
			boolean ok = u != null && s(p, "password").length() > 0;
			if (ok) {
				u.pwd = s(p, "password").toLowerCase(Locale.US);
			}
			return json(o("statu", ok, "describe", ok ? "密码已重置，请用新密码登录" : "该手机号尚未注册"));
		}
		case "getproduct?allproduct":
		case "getproduct?searchproduct": {
			boolean search = aim.equals("searchproduct");
			String type = s(p, "type"), brand = s(p, "brand"), word = s(p, "keyword").toLowerCase(Locale.US);
			List<Object> l = new ArrayList<Object>();
			for (Goods g : sGoods) {
				// type "0" is the tab of all goods; a search takes CSVs of type and brand ids
				boolean in = search ? g.name.toLowerCase(Locale.US).contains(word) && has(type, g.type) && has(brand, g.brand)
						: type.isEmpty() || type.equals("0") || type.equals(String.valueOf(g.type));
				if (!g.promo && in) {
					l.add(o("id", g.id, "productName", g.name, "supplierName", g.supplier, "supplierlognid", g.login, "click", g.click,
							"mainImgUrl", g.img(), "price", yuan(g.price), "specificPrice", yuan(g.sell)));
				}
			}
			return json(o("product", page(l, p, "page", "pagesize")));
		}
		case "getproduct?singleproduct": {
			Goods g = goods(false, n(p.get("idproduct")));
			if (g == null) {
				return json(o("status", false));
			}
			g.click++;
			return json(o("status", true, "id", g.id, "type", g.type, "productName", g.name, "supplierName", g.supplier,
					"supplierlognid", g.login, "imgUrls", g.imgs, "price", yuan(g.price), "specificPrice", yuan(g.sell),
					"pruductNum", String.valueOf(g.stock), "property", properties(g)));
		}
		case "getproduct?singlePromotion": {
			Goods g = goods(true, n(p.get("promotionId")));
			if (g == null) {
				return json(o());
			}
			List<Object> l = new ArrayList<Object>();
			for (Goods x : sGoods) {
				if (!x.promo && has(g.items, x.id)) {
					l.add(o("id", x.id, "pname", x.name, "mainImgUrl", x.img(), "originalPrice", yuan(x.price)));
				}
			}
			return json(o("promotion", o("id", g.id, "title", g.name, "supplierName", g.supplier, "supplierlognid", g.login,
					"mainImgUrl", g.img(), "originalPrice", yuan(g.price), "promotionPrice", yuan(g.sell),
					"isStart", day("yyyy-MM-dd").compareTo(g.start) >= 0, "starttime", g.start, "endTime", g.end, "products", l)));
		}
		case "getproduct": {
			// B2C detail: the item alone, in the list layout
			Goods g = goods(false, n(p.get("id")));
			return json(o("tbasstr", g == null ? new ArrayList<Object>() : Arrays.asList(b2cItem(g))));
		}
		case "getTypeBrand": {
			List<Object> l = new ArrayList<Object>();
			for (String[] f : rows("brand")) {
				l.add(o("id", n(f[1]), "name", f[2]));
			}
			return json(o("brand", l));
		}
		case "addshopcar": {
			String owner = b2c ? staffOwner(s(p, "loginid")) : user(s(p, "phone")) == null ? null : s(p, "phone");
			return addToCart(owner, !b2c && s(p, "Ispromotion").equals("1"), n(p.get("productid")), s(p, "pcolor"), s(p, "psize"),
					n(p.get("pnum")));
		}
		case "getshopcar":
		case "shopcar": {
			String owner = b2c ? staffOwner(s(p, "loginid")) : s(p, "loginid");
			List<Object> l = new ArrayList<Object>();
			for (Cart x : sCarts) {
				if (x.owner.equals(owner)) {
					Goods g = goods(x.promo, x.pid);
					l.add(o("id", x.id, "productid", x.pid, "supplierid", g.login, "supplierName", g.supplier, "productname", g.name,
							"price", yuan(x.price), "allprice", yuan(x.price * x.num), "pimg", g.img(), "color", x.color,
							"size", x.size, "pnum", x.num, "Ispromotion", x.promo ? 1 : 0));
				}
			}
			return json(o("statu", owner != null && (b2c || user(owner) != null), "mycar", l));
		}
		case "updateshopcar":
		case "updategoogs": {
			// UBuy sends the new quantity, B2C the change
			String owner = b2c ? staffOwner(s(p, "loginid")) : s(p, "loginPhone");
			Cart x = cart(n(p.get("id")), owner);
			int num = x == null ? 0 : b2c ? x.num + n(p.get("type")) : n(p.get("pnum"));
			if (num < 1) {
				return cartReply(0, owner);
			}
			if (num > goods(x.promo, x.pid).stock) {
				return cartReply(-1, owner);
			}
			x.num = num;
			return cartReply(1, owner);
		}
		case "deleteshopcar":
		case "delgoods": {
			String owner = b2c ? staffOwner(s(p, "loginid")) : s(p, "loginphone");
			Cart x = cart(n(p.get("id")), owner);
			sCarts.remove(x);
			return cartReply(x == null ? 0 : 1, owner);
		}
		case "PromotionsUpdateShopcar": {
			Cart x = cart(n(p.get("id")), s(p, "loginphone"));
			double price = money(s(p, "price"));
			boolean ok = x != null && x.promo && price > 0;
			if (ok) {
				x.price = price;
			}
			return json(o("update", ok ? 1 : 0));
		}
		case "getship": {
			String owner = b2c ? "#" + s(p, "userid") : s(p, "mobile");
			List<Object> l = new ArrayList<Object>();
			for (Address a : sAddresses) {
				if (a.owner.equals(owner)) {
					Map<String, Object> m = o("id", a.id);
					for (int i = 0; i < ADDRESS.length; i++) {
						m.put(ADDRESS[i], a.fields[i]);
					}
					l.add(m);
				}
			}
			return json(o("ships", l));
		}
		case "addship":
		case "UpdateShip": {
			String owner = b2c ? "#" + s(p, "userid") : s(p, "mobile");
			Address a = null;
			if (aim.equals("addship")) {
				a = new Address();
				a.id = ++sSeq;
				a.owner = owner;
			} else {
				for (Address x : sAddresses) {
					if (x.id == n(p.get("id")) && x.owner.equals(owner)) {
						a = x;
					}
				}
			}
			if (a == null || owner.length() < 2 || s(p, "name").isEmpty()) {
				return text(0);
			}
			for (int i = 0; i < ADDRESS.length; i++) {
				a.fields[i] = s(p, ADDRESS[i]);
			}
			if (!sAddresses.contains(a)) {
				sAddresses.add(a);
				return text(a.id);
			}
			return text(1);
		}
		case "DeleteShip":
		case "delship": {
			Address a = address(n(p.get("id")));
			sAddresses.remove(a);
			return text(a == null ? 0 : 1);
		}
		case "purchase": {
			String owner = b2c ? "#" + s(p, "userid") : null;
			List<Cart> rows = new ArrayList<Cart>();
			for (Cart x : sCarts) {
				if (has(s(p, "ids"), x.id) && s(p, "ids").length() > 0 && (owner == null || x.owner.equals(owner)
						&& goods(x.promo, x.pid).login.equals(s(p, "supplierid")))) {
					rows.add(x);
				}
			}
			Address a = address(n(p.get("addresid")));
			Order x = rows.isEmpty() || a == null ? null
					: newOrder(rows, b2c ? owner : rows.get(0).owner, s(p, b2c ? "loginid" : "loginPhone"), b2c, a, s(p, "desc"));
			if (x == null) {
				return json(o("statu", false));
			}
			return json(b2c ? o("statu", true, "order", x.code, "tn", x.tn, "price", yuan(x.total()), "postage", yuan(x.postage))
					: o("statu", true, "id", x.id, "order", x.code, "tn", x.tn, "price", yuan(x.total())));
		}
		case "getorder": {
			String owner = b2c ? "#" + s(p, "id") : s(p, "loginphonge"), statu = s(p, "statu"), code = s(p, "ordercode");
			List<Object> l = new ArrayList<Object>();
			for (int i = sOrders.size() - 1; i >= 0; i--) {
				Order x = sOrders.get(i);
				if (x.b2c == b2c && (x.owner.equals(owner) || x.buyer.equals(owner))
						&& (statu.isEmpty() || statu.equals(String.valueOf(x.statu))) && (code.isEmpty() || code.equals(x.code))) {
					l.add(b2c ? b2cOrder(x, false) : b2bOrder(x, false));
				}
			}
			return json(o("orders", b2c ? page(l, p, "index", "size") : page(l, p, "page", "pagesize")));
		}
		case "orderdetail": {
			Order x = b2c ? orderByCode(s(p, "order")) : order(n(p.get("orderid")));
			if (x == null || x.b2c != b2c) {
				return json(b2c ? o("status", false) : o());
			}
			return json(b2c ? b2cOrder(x, true) : b2bOrder(x, true));
		}
		case "updatetn": {
			// a new payment serial for an unpaid order
			Order x = order(n(p.get("orderid")));
			if (x == null || x.b2c || x.statu != 0) {
				return json(o("statu", false));
			}
			x.tn = tn();
			return json(o("statu", true, "id", x.id, "order", x.code, "tn", x.tn));
		}
		case "payback": {
			Order x = b2c ? orderByCode(s(p, "order")) : order(n(p.get("orderid")));
			if (x == null || x.b2c != b2c || !(b2c ? x.tn.equals(s(p, "tn")) : x.code.equals(s(p, "ordercode")))) {
				return text(-1);
			}
			if (x.statu == 0) {
				x.statu = 1;
				x.paid = day("yyyy-MM-dd HH:mm:ss");
			}
			return text(1);
		}
		case "reciptgoods": {
			// -1 no such order, 0 unpaid, 1 paid but not sent, 2 received now, 3 received before, 4 refund applied
			Order x = b2c ? orderByCode(s(p, "order")) : order(n(p.get("orderid")));
			if (x == null || x.b2c != b2c || b2c && !x.owner.equals("#" + s(p, "userid"))) {
				return text(-1);
			}
			// (the B2C mall's 1 is its success: a paid order is received there too)
			if (x.statu == 2 || b2c && x.statu == 1) {
				int reply = x.statu;
				x.statu = 3;
				return text(reply);
			}
			return text(x.statu < 2 ? x.statu : x.statu == 5 ? 4 : 3);
		}
		case "DeleteOrder": {
			// only unpaid orders can be deleted; their goods go back into stock
			Order x = order(n(p.get("OrderId")));
			boolean ok = x != null && !x.b2c && x.statu == 0;
			if (ok) {
				sOrders.remove(x);
				for (Line l : x.lines) {
					goods(l.promo, l.pid).stock += l.num;
				}
			}
			return json(o("statu", ok, "describe", ok ? "订单已删除" : x == null ? "订单不存在" : "已付款的订单不能删除"));
		}
		case "salsreturn": {
			Line l = line(n(p.get("opmapid")));
			int num = n(p.get("number"));
			boolean ok = l != null && !l.order.b2c && l.order.statu >= 1 && l.statu.isEmpty() && num >= 1 && num <= l.num;
			if (ok) {
				Refund r = new Refund();
				r.id = ++sSeq;
				r.line = l;
				r.num = num;
				r.remark = s(p, "remark");
				r.created = day("yyyy-MM-dd HH:mm:ss");
				sRefunds.add(r);
				l.statu = "0";
				l.order.statu = 5;
			}
			return json(o("statu", ok));
		}
		case "GetSalsreturn": {
			String phone = s(p, "loginPhone");
			List<Object> l = new ArrayList<Object>();
			for (int i = sRefunds.size() - 1; i >= 0; i--) {
				Refund r = sRefunds.get(i);
				if (r.line.order.owner.equals(phone) || r.line.order.buyer.equals(phone)) {
					Goods g = goods(r.line.promo, r.line.pid);
					l.add(o("id", r.id, "number", r.num, "price", yuan(r.line.price), "allprice", yuan(r.line.price * r.num),
							"ordercode", r.line.order.code, "title", g.name, "img", g.img(), "remark", r.remark, "statu", r.statu,
							"createtime", r.created, "color", r.line.color, "size", r.line.size));
				}
			}
			return json(o("salsreturn", page(l, p, "page", "pagesize")));
		}
		case "getUsersphone": {
			List<Object> l = new ArrayList<Object>();
			for (String[] f : rows("customer")) {
				if (f[1].equals(s(p, "PromotionsPhone"))) {
					l.add(o("client", f[2], "linkman", f[3], "shopname", f[4]));
				}
			}
			return json(o("Users", l));
		}
		case "loginclient": {
			// a promoter's new customer, with the customer's address
			String mobile = s(p, "mobile");
			boolean ok = user(s(p, "longinphone")) != null && mobile.length() > 0 && s(p, "linkman").length() > 0;
			for (String[] f : rows("customer")) {
				ok &= !f[2].equals(mobile);
			}
			if (ok) {
				rows("customer").add(new String[] { "customer", s(p, "longinphone"), mobile, s(p, "linkman"), s(p, "shopname") });
				Address a = new Address();
				a.id = ++sSeq;
				a.owner = mobile;
				for (int i = 0; i < ADDRESS.length; i++) {
					a.fields[i] = s(p, i == 0 ? "linkman" : i == 6 ? "mobile" : ADDRESS[i]);
				}
				sAddresses.add(a);
			}
			return json(o("statu", ok));
		}
		case "settle": {
			// UBuy keeps no monthly accounts, so no selected goods wait for a monthly bill
			boolean any = false;
			for (Cart x : sCarts) {
				any |= s(p, "ids").length() > 0 && has(s(p, "ids"), x.id);
			}
			return json(o("MonthAccount", any, "AccountProduct", new ArrayList<Object>()));
		}
		case "getsupplierName":
			return json(o("Users", new ArrayList<Object>()));
		case "getYJorder":
			return json(o("orders", new ArrayList<Object>()));
		case "getnmmsg": {
			// in-buy login: 1 for a known customer, -1 for one made now; 0 for an unknown invite code
			String[] f = null;
			for (String[] x : rows("inbuy")) {
				if (x[2].equalsIgnoreCase(s(p, "invitecode"))) {
					f = x;
				}
			}
			String mobile = s(p, "mobile");
			if (f == null || !mobile.matches("1\\d{10}")) {
				return json(o("state", 0));
			}
			Staff st = staff(mobile);
			int state = 1;
			if (st == null) {
				st = new Staff();
				st.id = ++sSeq;
				st.login = mobile;
				st.pwd = "";
				st.name = mobile;
				st.photo = "";
				st.status = 1;
				sStaffs.add(st);
				state = -1;
			}
			return json(o("state", state, "userid", st.id, "id", n(f[1]), "nmtitle", f[3], "starttime", f[4], "endtime", f[5],
					"imgurl", f[6], "bannerimg", f[7], "flname", f[8]));
		}
		case "getnmproduct": {
			List<Object> l = new ArrayList<Object>();
			for (String[] f : rows("inbuy")) {
				for (Goods g : sGoods) {
					if (f[2].equalsIgnoreCase(s(p, "invitecode")) && !g.promo && has(f[9], g.id)) {
						l.add(b2cItem(g));
					}
				}
			}
			return json(o("tbasstr", page(l, p, "page", "pagesize")));
		}
		case "hitadd": {
			Goods g = goods(false, n(p.get("pid")));
			if (g != null) {
				g.click++;
			}
			return text(g == null ? 0 : 1);
		}
		case "productreview": {
			List<Object> l = new ArrayList<Object>();
			for (String[] f : rows("review")) {
				if (n(f[1]) == n(p.get("id"))) {
					l.add(o("userid", n(f[2]), "score", n(f[3]), "desc", f[4], "time", f[5]));
				}
			}
			return json(o("reviews", page(l, p, "index", "size")));
		}
		case "productdesc": {
			Goods g = goods(false, n(p.get("id")));
			if (host.equals("www.shop.example")) {
				// the magazine's pages: one <img> with an absolute src (and a width) per page
				StringBuilder b = new StringBuilder("<div>");
				for (String[] f : rows("magazine")) {
					if (g != null && n(f[1]) == g.id) {
						for (String img : f[2].split(";")) {
							b.append("<p><img src=\"http://www.shop.example").append(esc(img)).append("\" width=\"100%\"/></p>");
						}
					}
				}
				return xml(b.append("</div>").toString());
			}
			return g == null ? null : html(g.name, g.desc, g.imgs);
		}
		case "promotiondesc": {
			Goods g = goods(true, n(p.get("id")));
			return g == null ? null : html(g.name, g.desc + "（" + g.start + " 至 " + g.end + "）", g.imgs);
		}
		case "getpostinfor": {
			String no = s(p, "number");
			for (Order x : sOrders) {
				if (x.emsNo.length() > 0 && x.emsNo.equalsIgnoreCase(no)) {
					return html(x.ems + " " + x.emsNo, x.sent + " 已从发货地发出" + (x.statu == 3 ? "；收件人已签收" : "；派送中"), "");
				}
			}
			return html(s(p, "name") + " " + no, "查无此运单", "");
		}
		default:
			return null;
		}
	}

	private static String[] login(Map<String, String> p, boolean b2c) {
		String pwd = s(p, "pwd");
		if (b2c) {
			Staff st = staff(s(p, "name"));
			if (st == null || st.pwd.isEmpty() || !st.pwd.equalsIgnoreCase(pwd)) {
				return json(o("status", -1));
			}
			if (st.status != 1) {	// 0 not activated, 2 frozen
				return json(o("status", st.status));
			}
			return json(o("status", 1, "userId", st.id, "loginid", st.login, "realName", st.name, "photoUrl", st.photo,
					"car", count("#" + st.id)));
		}
		User u = user(s(p, "phone"));
		if (u == null || !u.pwd.equalsIgnoreCase(pwd)) {
			return json(o("status", -1));
		}
		if (u.frozen) {
			return json(o("status", 2));
		}
		if (!u.type.equals("2") && !u.type.equals("3")) {	// only students and promoters log in
			return json(o("status", 0));
		}
		boolean first = u.first;
		u.first = false;
		return json(o("status", 1, "id", u.id, "phone", u.phone, "name", u.name, "email", u.email, "password", u.pwd,
				"usertype", u.type, "photo", u.photo, "car", count(u.phone), "firstlogin", first));
	}

	private static String[] addToCart(String owner, boolean promo, int pid, String color, String size, int num) {
		Goods g = goods(promo, pid);
		if (owner == null || g == null || num < 1) {
			return cartReply(0, owner);
		}
		Cart row = null;
		for (Cart x : sCarts) {
			if (x.owner.equals(owner) && x.promo == promo && x.pid == pid && x.color.equals(color) && x.size.equals(size)) {
				row = x;
			}
		}
		int total = num + (row == null ? 0 : row.num);
		if (total > g.stock) {
			return cartReply(-1, owner);
		}
		if (row == null) {
			row = new Cart();
			row.id = ++sSeq;
			row.owner = owner;
			row.promo = promo;
			row.pid = pid;
			row.color = color;
			row.size = size;
			row.price = g.sell;
			sCarts.add(row);
		}
		row.num = total;
		return cartReply(1, owner);
	}

	private static String[] cartReply(int update, String owner) {
		return json(o("update", update, "all", count(owner)));
	}

	/** Turns cart rows into an order (statu 0, unpaid), taking the goods out of stock and the rows out of the cart */
	private static Order newOrder(List<Cart> rows, String owner, String buyer, boolean b2c, Address a, String desc) {
		for (Cart x : rows) {
			if (!x.owner.equals(owner) || x.num > goods(x.promo, x.pid).stock) {
				return null;
			}
		}
		Order o = new Order();
		o.id = ++sSeq;
		o.code = (b2c ? "C" : "U") + day("yyyyMMdd") + o.id;
		o.tn = tn();
		o.owner = owner;
		o.buyer = buyer;
		o.b2c = b2c;
		o.addr = a.fields.clone();
		o.desc = desc;
		o.created = day("yyyy-MM-dd HH:mm:ss");
		for (Cart x : rows) {
			Goods g = goods(x.promo, x.pid);
			g.stock -= x.num;
			o.postage = b2c ? Math.max(o.postage, g.postage) : 0;
			Line l = new Line();
			l.id = ++sSeq;
			l.order = o;
			l.pid = x.pid;
			l.promo = x.promo;
			l.color = x.color;
			l.size = x.size;
			l.num = x.num;
			l.price = x.price;
			l.statu = "";
			o.lines.add(l);
			sCarts.remove(x);
		}
		sOrders.add(o);
		return o;
	}

	private static Map<String, Object> b2bOrder(Order x, boolean detail) {
		List<Object> l = new ArrayList<Object>();
		for (Line line : x.lines) {
			Goods g = goods(line.promo, line.pid);
			Map<String, Object> m = o("productid", line.pid, "productname", g.name, "color", line.color, "size", line.size,
					"productimg", g.img(), "Ispromotion", line.promo ? 1 : 0);
			if (detail) {
				m.putAll(o("id", line.id, "number", line.num, "price", yuan(line.price), "allprice", yuan(line.price * line.num),
						"statu", line.statu));
			}
			l.add(m);
		}
		Map<String, Object> m = o("orderid", x.id, "ordercode", x.code, "price", yuan(x.total()), "statu", String.valueOf(x.statu),
				"createtime", x.created, "paycode", x.tn, "paytype", x.payType);
		if (detail) {
			m.putAll(o("linkman", x.addr[0], "provence", x.addr[1], "city", x.addr[2], "arear", x.addr[3], "address", x.addr[4],
					"postcode", x.addr[5], "mobile", x.addr[6], "emsname", x.ems, "emsnum", x.emsNo, "sendtime", x.sent));
		}
		m.put("products", l);
		return m;
	}

	private static Map<String, Object> b2cOrder(Order x, boolean detail) {
		List<Object> l = new ArrayList<Object>();
		for (Line line : x.lines) {
			Goods g = goods(false, line.pid);
			Map<String, Object> m = o("productid", line.pid, "productname", g.name, "type", (line.color + " " + line.size).trim(),
					"img", g.img());
			if (detail) {
				m.putAll(o("number", line.num, "price", line.price));
			}
			l.add(m);
		}
		Map<String, Object> m = detail ? o("status", true, "order", x.code) : o("Oder", x.code);
		m.putAll(o("statuid", String.valueOf(x.statu), "regtime", x.created, "paytime", x.paid, "bankid", x.tn,
				"gmprice", yuan(x.total()), "postage", yuan(x.postage)));
		if (detail) {
			Map<String, Object> a = o();
			for (int i = 0; i < ADDRESS.length; i++) {
				a.put(i == 0 ? "linkman" : i == 6 ? "mobile" : ADDRESS[i], x.addr[i]);
			}
			m.put("sendinfor", a);
			a.putAll(o("emsname", x.ems, "emsnum", x.emsNo, "sendtime", x.sent));
		}
		m.put("products", l);
		return m;
	}

	private static Map<String, Object> b2cItem(Goods g) {
		return o("id", g.id, "supplierid", g.login, "productname", g.name, "imgurl", g.imgs, "price", yuan(g.price),
				"pmhprice", yuan(g.sell), "postage", yuan(g.postage), "pruductnum", String.valueOf(g.stock),
				"property", properties(g), "hit", g.click);
	}

	private static List<Object> properties(Goods g) {
		List<Object> l = new ArrayList<Object>();
		if (g.colors.length() > 0) {
			l.add(o("颜色", Arrays.asList(g.colors.split(","))));
		}
		if (g.sizes.length() > 0) {
			l.add(o("码数", Arrays.asList(g.sizes.split(","))));
		}
		return l;
	}

	// ---- look-ups ----

	private static User user(String phone) {
		for (User u : sUsers) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	private static User userById(int id) {
		for (User u : sUsers) {
			if (u.id == id) {
				return u;
			}
		}
		return null;
	}

	private static Staff staff(String login) {
		for (Staff st : sStaffs) {
			if (st.login.equals(login)) {
				return st;
			}
		}
		return null;
	}

	/** B2C customers own carts, addresses and orders as "#" + their id */
	private static String staffOwner(String login) {
		Staff st = staff(login);
		return st == null ? null : "#" + st.id;
	}

	private static Goods goods(boolean promo, int id) {
		for (Goods g : sGoods) {
			if (g.promo == promo && g.id == id) {
				return g;
			}
		}
		return null;
	}

	private static Cart cart(int id, String owner) {
		for (Cart x : sCarts) {
			if (x.id == id && x.owner.equals(owner)) {
				return x;
			}
		}
		return null;
	}

	private static int count(String owner) {
		int n = 0;
		for (Cart x : sCarts) {
			n += x.owner.equals(owner) ? x.num : 0;
		}
		return n;
	}

	private static Address address(int id) {
		for (Address a : sAddresses) {
			if (a.id == id) {
				return a;
			}
		}
		return null;
	}

	private static Order order(int id) {
		for (Order x : sOrders) {
			if (x.id == id) {
				return x;
			}
		}
		return null;
	}

	private static Order orderByCode(String code) {
		for (Order x : sOrders) {
			if (x.code.equals(code)) {
				return x;
			}
		}
		return null;
	}

	private static Line line(int id) {
		for (Order x : sOrders) {
			for (Line l : x.lines) {
				if (l.id == id) {
					return l;
				}
			}
		}
		return null;
	}

	private static List<String[]> rows(String kind) {
		List<String[]> l = sRows.get(kind);
		if (l == null) {
			l = new ArrayList<String[]>();
			sRows.put(kind, l);
		}
		return l;
	}

	// ---- the seed ----

	/** Reads mall-data.txt from the class path (or stubs/server/ when run by hand) into fresh state */
	private static void load() throws IOException {
		sUsers.clear();
		sStaffs.clear();
		sGoods.clear();
		sAddresses.clear();
		sCarts.clear();
		sOrders.clear();
		sRefunds.clear();
		sRows.clear();
		sSeq = 1000;
		InputStream in = MallServer.class.getResourceAsStream("/mall-data.txt");
		BufferedReader r = new BufferedReader(new InputStreamReader(in != null ? in : new FileInputStream("stubs/server/mall-data.txt"), "UTF-8"));
		for (String s = r.readLine(); s != null; s = r.readLine()) {
			String[] f = s.split("\\|", -1);
			if (s.trim().isEmpty() || s.startsWith("#")) {
				continue;
			} else if (f[0].equals("user")) {
				User u = new User();
				u.id = n(f[1]);
				u.phone = f[2];
				u.pwd = md5(f[3]);
				u.name = f[4];
				u.email = f[5];
				u.type = f[6];
				u.photo = f[7];
				u.first = f[8].equals("1");
				u.frozen = f[9].equals("1");
				sUsers.add(u);
			} else if (f[0].equals("staff")) {
				Staff st = new Staff();
				st.id = n(f[1]);
				st.login = f[2];
				st.pwd = f[3].isEmpty() ? "" : md5(f[3]);
				st.name = f[4];
				st.photo = f[5];
				st.status = n(f[6]);
				sStaffs.add(st);
			} else if (f[0].equals("product") || f[0].equals("promotion")) {
				Goods g = new Goods();
				g.promo = f[0].equals("promotion");
				g.id = n(f[1]);
				g.name = f[2];
				g.supplier = f[3];
				g.login = f[4];
				g.imgs = f[5];
				g.price = money(f[6]);
				g.sell = money(f[7]);
				g.stock = n(f[8]);
				g.desc = f[9];
				if (g.promo) {
					g.start = f[10];
					g.end = f[11];
					g.items = f[12];
				} else {
					g.type = n(f[10]);
					g.brand = n(f[11]);
					g.colors = f[12];
					g.sizes = f[13];
					g.click = n(f[14]);
					g.postage = money(f[15]);
				}
				sGoods.add(g);
			} else if (f[0].equals("address")) {
				Address a = new Address();
				a.id = n(f[1]);
				a.owner = f[2];
				a.fields = Arrays.copyOfRange(f, 3, 3 + ADDRESS.length);
				sAddresses.add(a);
			} else if (f[0].equals("order")) {
				Order x = new Order();
				x.id = n(f[1]);
				x.code = f[2];
				x.owner = f[3];
				x.buyer = f[4];
				x.b2c = f[5].equals("1");
				x.addr = address(n(f[6])).fields.clone();
				x.statu = n(f[7]);
				x.created = f[8];
				x.paid = f[9];
				x.tn = f[10];
				x.postage = money(f[11]);
				x.ems = f[12];
				x.emsNo = f[13];
				x.sent = f[14];
				for (String item : f[15].split(";")) {
					String[] v = item.split(":", -1);	// line id:promo:product id:color:size:number:price:refund state
					Line l = new Line();
					l.id = n(v[0]);
					l.promo = v[1].equals("1");
					l.pid = n(v[2]);
					l.color = v[3];
					l.size = v[4];
					l.num = n(v[5]);
					l.price = money(v[6]);
					l.statu = v[7];
					l.order = x;
					x.lines.add(l);
				}
				sOrders.add(x);
			} else if (f[0].equals("refund")) {
				Refund rf = new Refund();
				rf.id = n(f[1]);
				rf.line = line(n(f[2]));
				rf.num = n(f[3]);
				rf.remark = f[4];
				rf.statu = n(f[5]);
				rf.created = f[6];
				sRefunds.add(rf);
			} else {
				rows(f[0]).add(f);
			}
		}
		r.close();
	}

	// ---- helpers ----

	/** Decodes a query or form body; the app's POST values need two decodings */
	private static void put(Map<String, String> p, String query, int times) {
		if (query == null) {
			return;
		}
		for (String kv : query.split("&")) {
			int e = kv.indexOf('=');
			String v = e < 0 ? "" : kv.substring(e + 1);
			for (int i = 0; i < times; i++) {
				try {
					v = URLDecoder.decode(v, "UTF-8");
				} catch (Exception ignored) {
				}
			}
			p.put(e < 0 ? kv : kv.substring(0, e), v);
		}
	}

	/** A parameter; absent and the app's "null" (encode(null)) both read as "" */
	private static String s(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null || v.equals("null") ? "" : v;
	}

	private static int n(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	private static double money(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static String yuan(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	/** Whether a CSV of ids names v; an empty CSV names every id */
	private static boolean has(String csv, int v) {
		return csv.isEmpty() || ("," + csv.replace(" ", "") + ",").contains("," + v + ",");
	}

	private static List<Object> page(List<Object> l, Map<String, String> p, String pageKey, String sizeKey) {
		int size = n(s(p, sizeKey)) > 0 ? n(s(p, sizeKey)) : 16;
		int from = Math.min((Math.max(n(s(p, pageKey)), 1) - 1) * size, l.size());
		return new ArrayList<Object>(l.subList(from, Math.min(from + size, l.size())));
	}

	private static String day(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	/** A UnionPay-like payment serial */
	private static String tn() {
		return day("yyyyMMddHHmmss") + String.format(Locale.US, "%07d", ++sSeq);
	}

	private static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				b.append(String.format("%02x", x));
			}
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, Object> o(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static String js(Object v) {
		StringBuilder b = new StringBuilder();
		if (v instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				b.append(b.length() == 0 ? "{" : ",").append(js(e.getKey())).append(':').append(js(e.getValue()));
			}
			return b.length() == 0 ? "{}" : b.append('}').toString();
		}
		if (v instanceof List) {
			for (Object x : (List<?>) v) {
				b.append(b.length() == 0 ? "[" : ",").append(js(x));
			}
			return b.length() == 0 ? "[]" : b.append(']').toString();
		}
		if (!(v instanceof String)) {
			return String.valueOf(v);
		}
		for (char ch : ((String) v).toCharArray()) {
			b.append(ch == '"' || ch == '\\' ? "\\" + ch : ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
		}
		return "\"" + b + "\"";
	}

	private static String[] json(Map<String, Object> m) {
		return new String[] { "application/json; charset=utf-8", js(m) };
	}

	/** A bare int reply: digits only */
	private static String[] text(int v) {
		return new String[] { "text/plain; charset=utf-8", String.valueOf(v) };
	}

	private static String[] xml(String body) {
		return new String[] { "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body };
	}

	private static String[] html(String title, String text, String imgs) {
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\""
				+ " content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3><p>"
				+ esc(text) + "</p>");
		for (String img : imgs.split(";")) {
			b.append(img.isEmpty() ? "" : "<img src=\"" + esc(img) + "\" width=\"100%\"/>");
		}
		return new String[] { "text/html; charset=utf-8", b.append("</body></html>").toString() };
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A small one-colour PNG, its colour taken from the path, for every image path */
	private static byte[] png(String path) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 64 * 64; i++) {
			img.setRGB(i % 64, i / 64, path.hashCode() & 0x7f7f7f | 0x606060);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The APK a version file names: a small zip that says which it is */
	private static byte[] apk(String uri) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("assets/version.txt"));
		zip.write(uri.getBytes("UTF-8"));
		zip.close();
		return out.toByteArray();
	}
}
