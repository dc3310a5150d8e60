/*
 * Stand-in for the app's HTTP backend, which cannot be had: the
 * POST /app/<name>.do JSON endpoints, the three WebView pages (GET app/getmores.do,
 * app/getcalllists.do, app/getreservehtml.do), the menu's web page (/web/<name>), the update file
 * (/files/update.apk) and the images (/images/<name>.png). Small and working: the shop's content is
 * read from stubs/data.json (images from stubs/images/; override the directory with the system
 * property "stub.dir"), every reply is computed from the request and that data, and user state
 * (favourites, leave words, reservations, consultations) is kept in memory per clientid.
 */
package com.weldelio.stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class BackendServer {
	/** Params every POST carries (DHotelRestClient.augmentParams); not part of a booking's fields. */
	private static final String[] COMMON = { "imei", "imsi", "clientid", "tenantid", "apkversion",
			"packagename", "networking", "device", "manufacturer", "sysversion", "systype", "operators",
			"resolution", "mac", "appname", "signature", "unpackid", "xylocation", "industrytype" };

	/** One client's in-memory state; leave words and consultations start from the data's seeds. */
	private static class User {
		final List<JSONObject> favorites = new ArrayList<JSONObject>();
		final List<JSONObject> leavewords = new ArrayList<JSONObject>();
		final Map<String, List<Map<String, String>>> reserves = new HashMap<String, List<Map<String, String>>>();
		final List<JSONObject> subjects = new ArrayList<JSONObject>();
	}

	private final File dir;
	private final JSONObject data;
	private final HttpServer server;
	private final ExecutorService executor = Executors.newFixedThreadPool(4);
	private final List<String> statEvents = new ArrayList<String>();
	private final Set<String> failing = new HashSet<String>();
	private final Map<String, User> users = new HashMap<String, User>();
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private int nextFavoriteId = 1;
	private int nextSubjectId = 1;

	public BackendServer() {
		dir = new File(System.getProperty("stub.dir", "stubs"));
		try {
			data = new JSONObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), "UTF-8"));
			for (JSONObject s : list(data.getJSONArray("consultations")))
				nextSubjectId = Math.max(nextSubjectId, s.getInt("id") + 1);
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		server.setExecutor(executor);
		server.start();
	}

	public static BackendServer start() {
		return new BackendServer();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The live data from data.json; tests may change it before the app asks. */
	public synchronized JSONObject data() {
		return data;
	}

	/** The live init object from data.json; tests may change it (showpic pages, updateflag...). */
	public synchronized JSONObject init() {
		return data.optJSONObject("init");
	}

	/** The live updateversion object from data.json; tests may change it (updateflag...). */
	public synchronized JSONObject updateversion() {
		return data.optJSONObject("updateversion");
	}

	/** The eventids statevent has recorded, in order. */
	public synchronized List<String> statEvents() {
		return new ArrayList<String>(statEvents);
	}

	/** Makes app/<endpointName>.do reply HTTP 500 with an empty body (the app's onFailure path). */
	public synchronized void setFailing(String endpointName, boolean fail) {
		if (fail)
			failing.add(endpointName);
		else
			failing.remove(endpointName);
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if (path.startsWith("/images/")) {
				File f = new File(dir, path.substring(1));
				if (f.isFile())
					send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
				else
					send(ex, 404, null, null);
			} else if (path.equals("/files/update.apk")) {
				// A placeholder for the update package: a few KB of generated bytes.
				byte[] apk = new byte[4096];
				for (int i = 0; i < apk.length; i++)
					apk[i] = (byte) (i * 31);
				send(ex, 200, "application/vnd.android.package-archive", apk);
			} else if (path.startsWith("/web/")) {
				JSONObject page = data.getJSONObject("web").optJSONObject(path.substring(5));
				if (page == null)
					send(ex, 404, null, null);
				else
					sendHtml(ex, page.optString("title"), page.optString("body"));
			} else if (path.startsWith("/app/") && path.endsWith(".do")) {
				String name = path.substring(5, path.length() - 3);
				Map<String, String> p = params(ex);
				String html = null;
				JSONObject reply = null;
				synchronized (this) {
					if (failing.contains(name)) {
						send(ex, 500, null, null);
						return;
					}
					if (name.equals("getmores") || name.equals("getcalllists") || name.equals("getreservehtml"))
						html = page(name);
					else
						reply = reply(name, p);
				}
				if (html != null)
					sendHtml(ex, name, html);
				else if (reply == null)
					send(ex, 404, null, null);
				else
					send(ex, 200, "application/json; charset=UTF-8", reply.toString().getBytes("UTF-8"));
			} else {
				send(ex, 404, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, null, null);
		}
	}

	/** The JSON reply of endpoint name, or null for an unknown endpoint. */
	private JSONObject reply(String name, Map<String, String> p) throws Exception {
		String clientid = p.containsKey("clientid") ? p.get("clientid") : "";
		JSONObject r = new JSONObject();
		switch (name) {
		case "init":
		case "updateversion": {
			JSONObject o = copy(data.getJSONObject(name));
			o.put("server", baseUrl());
			r.put(name, o);
			break;
		}
		case "statevent":
			statEvents.add(p.containsKey("eventid") ? p.get("eventid") : "");
			r.put("result", "succeed");
			break;
		case "share":
			r.put("share", data.getJSONObject("share"));
			break;
		case "getmsglist": {
			long since = num(p.get("requesttime"), 0L);
			JSONArray msgs = new JSONArray();
			for (JSONObject m : list(data.getJSONArray("messages")))
				if (timeFormat.parse(m.getString("createtime")).getTime() > since)
					msgs.put(m);
			r.put("requesttime", String.valueOf(System.currentTimeMillis()));
			r.put("getmsglist", msgs);
			break;
		}
		case "showmenu":
			r.put("showmenu", new JSONObject().put("showpicfile", data.getJSONArray("showmenu")));
			break;
		case "getcategorylist": {
			List<JSONObject> cats = new ArrayList<JSONObject>();
			for (JSONObject c : where("categories", "parent", or(p.get("catid"), "0"))) {
				c = copy(c);
				c.put("productnum", productnum(c.getString("catid")));
				cats.add(c);
			}
			paged(r, name, cats, p);
			break;
		}
		case "getproductlist":
			paged(r, name, where("products", "catid", or(p.get("catid"), "0")), p);
			break;
		case "showproductinfo":
			r.put(name, first(where("products", "productid", p.get("productid"))));
			break;
		case "getproductgrouplist": {
			List<JSONObject> groups = new ArrayList<JSONObject>();
			JSONArray g = data.getJSONArray("groups");
			for (int i = 0; i < g.length(); i++) {
				JSONArray items = new JSONArray();
				for (int j = 0; j < g.getJSONArray(i).length(); j++)
					items.put(first(where("products", "productid", g.getJSONArray(i).getString(j))));
				groups.add(new JSONObject().put("group", items));
			}
			paged(r, name, groups, p);
			break;
		}
		case "getpagecategorylist":
			paged(r, name, where("pagecategories", "parent", or(p.get("catid"), "0")), p);
			break;
		case "getpagelist":
			paged(r, name, where("articles", "catid", or(p.get("catid"), "0")), p);
			break;
		case "showpageinfo":
			r.put(name, first(where("articles", "id", p.get("pageid"))));
			break;
		case "savefavorite": {
			User u = user(clientid);
			String type = or(p.get("favoritestype"), "1");
			String pid = or(p.get("productid"), "0");
			JSONObject fav = null;
			for (JSONObject f : u.favorites)
				if (f.getString("favoritestype").equals(type) && f.getString("productid").equals(pid))
					fav = f;
			if (fav == null) {
				JSONObject item = type.equals("2") ? first(where("promotions", "id", pid))
						: first(where("products", "productid", pid));
				fav = new JSONObject().put("favoritesid", nextFavoriteId++).put("favoritestype", num(type, 0))
						.put("productid", num(pid, 0)).put("createtime", now())
						.put("productname", item.optString(type.equals("2") ? "subject" : "productname"));
				u.favorites.add(0, fav);
			}
			r.put(name, new JSONObject().put("result", "succeed").put("favoritesid", fav.getInt("favoritesid")));
			break;
		}
		case "getfavoriteslist":
			paged(r, name, user(clientid).favorites, p);
			break;
		case "removefavorite": {
			JSONObject fav = null;
			for (JSONObject f : user(clientid).favorites)
				if (f.getString("favoritesid").equals(p.get("favoritesid")))
					fav = f;
			user(clientid).favorites.remove(fav);
			r.put(name, new JSONObject().put("result", fav != null ? "succeed" : "fail"));
			break;
		}
		case "getactivelist":
			paged(r, name, list(data.getJSONArray("promotions")), p);
			break;
		case "showactive":
			r.put(name, first(where("promotions", "id", p.get("id"))));
			break;
		case "activity": {
			List<JSONObject> acts = new ArrayList<JSONObject>();
			for (JSONObject a : list(data.getJSONArray("promotions")))
				acts.add(new JSONObject().put("id", a.getInt("id")).put("title", a.getString("subject"))
						.put("showpic", a.getString("showpic")).put("desc", a.getString("intro")));
			paged(r, name, acts, p);
			break;
		}
		case "getcorpInfodetail":
			r.put("getcorpinfodetail", or(data.getJSONObject("corp").optJSONObject(or(p.get("infotypecode"), ""))));
			break;
		case "getshoplist": {
			String address = or(p.get("address"), "");
			List<JSONObject> shops = new ArrayList<JSONObject>();
			for (JSONObject s : list(data.getJSONArray("shops")))
				if (s.getString("address").contains(address))
					shops.add(s);
			paged(r, name, shops, p);
			break;
		}
		case "showdydinfo":
			r.put(name, or(data.getJSONObject("dydinfo").optJSONObject(or(p.get("infotype"), ""))));
			break;
		case "getbusinesslist":
			paged(r, name, list(data.getJSONArray("businesses")), p);
			break;
		case "showbusinessinfo": {
			JSONObject b = first(where("businesses", "id", p.get("id")));
			if (b.length() > 0)
				b = copy(b).put("tenantid", data.getJSONObject("init").getString("tenantid"));
			r.put(name, b);
			break;
		}
		case "showreserve": {
			JSONArray form = data.getJSONObject("forms").optJSONArray(or(p.get("reservetype"), "default"));
			if (form == null)
				form = data.getJSONObject("forms").getJSONArray("default");
			JSONArray files = new JSONArray();
			for (JSONObject f : list(form)) {
				f = copy(f);
				JSONArray ids = (JSONArray) f.remove("products");
				if (ids != null) {
					JSONArray plist = new JSONArray();
					for (int i = 0; i < ids.length(); i++)
						plist.put(new JSONObject().put("productid", ids.getInt(i)).put("productname",
								first(where("products", "productid", ids.getString(i))).getString("productname")));
					f.put("productlist", plist);
				}
				files.put(f);
			}
			r.put(name, new JSONObject().put("showfile", files));
			break;
		}
		case "savereserve": {
			Map<String, String> fields = new LinkedHashMap<String, String>(p);
			for (String k : COMMON)
				fields.remove(k);
			reserves(clientid, p.get("industrytype")).add(fields);
			r.put("saveleaveword", new JSONObject().put("result", "succeed"));
			break;
		}
		case "reserveinfo": {
			JSONArray items = new JSONArray();
			for (Map<String, String> fields : reserves(clientid, p.get("industrytype")))
				items.put(new JSONObject().put("result", summary(fields)));
			r.put(name, items);
			break;
		}
		case "saveleaveword":
			user(clientid).leavewords.add(0, new JSONObject()
					.put("memo", twice(p.get("memo")))
					.put("contact", twice(p.get("contact")))
					.put("createtime", now()).put("feedback", "").put("modifytime", ""));
			r.put(name, new JSONObject().put("result", "succeed"));
			break;
		case "getleavewordlist":
			paged(r, name, user(clientid).leavewords, p);
			break;
		case "getconsultationlist": {
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject s : user(clientid).subjects) {
				JSONArray msgs = s.getJSONArray("messages");
				String lasttime = "";
				for (JSONObject m : list(msgs))
					if (m.getString("customer").length() > 0)
						lasttime = m.getString("createtime");
				items.add(0, new JSONObject().put("id", s.getInt("id")).put("clientid", clientid)
						.put("words", msgs.getJSONObject(0).getString("words")).put("customer", "")
						.put("createtime", msgs.getJSONObject(0).getString("createtime")).put("lasttime", lasttime));
			}
			r.put("consultationlist", page(items, p));
			break;
		}
		case "getconsultationinfo": {
			JSONObject s = subject(clientid, p.get("subjectid"));
			JSONArray items = new JSONArray();
			if (s != null)
				for (JSONObject m : list(s.getJSONArray("messages")))
					items.put(copy(m).put("id", s.getInt("id")).put("clientid", clientid));
			r.put("consulationinfo", items);
			break;
		}
		case "addconsultation": {
			JSONObject s = subject(clientid, p.get("subjectid"));
			if ("1".equals(p.get("issubject")) || s == null) {
				s = new JSONObject().put("id", nextSubjectId++).put("messages", new JSONArray());
				user(clientid).subjects.add(s);
			}
			s.getJSONArray("messages").put(new JSONObject().put("words", or(p.get("words"), ""))
					.put("customer", "").put("createtime", now()));
			r.put("statuscode", "200");
			r.put("subjectid", s.getInt("id"));
			break;
		}
		default:
			return null;
		}
		return (JSONObject) abs(r);
	}

	/** Builds the three WebView pages (getmores, getcalllists, getreservehtml) from the data. */
	private String page(String name) throws JSONException {
		StringBuilder b = new StringBuilder("<ul>\n");
		if (name.equals("getmores")) {
			for (JSONObject m : list(data.getJSONArray("more"))) {
				String web = m.optString("web");
				b.append("<li><a href=\"javascript:window.more.getMores('").append(m.getInt("finalcat")).append("','")
						.append(m.getInt("category")).append("','").append(m.getString("title")).append("','")
						.append(m.getInt("cate")).append("','").append(m.getInt("showtype")).append("','")
						.append(m.getInt("catlevel")).append("','").append(web.length() > 0 ? abs(web) : "")
						.append("')\">").append(m.getString("title")).append("</a></li>\n");
			}
		} else if (name.equals("getcalllists")) {
			for (JSONObject h : list(data.getJSONArray("hotlines")))
				b.append("<li><a href=\"javascript:window.call.oneCall('").append(h.getString("phone")).append("')\">")
						.append(h.getString("title")).append(" ").append(h.getString("phone")).append("</a></li>\n");
		} else {
			for (JSONObject h : list(data.getJSONArray("reservepage")))
				b.append("<li><a href=\"javascript:window.reserve.reserveList('").append(h.getString("arg"))
						.append("')\">").append(h.getString("title")).append("</a></li>\n");
		}
		return b.append("</ul>").toString();
	}

	private User user(String clientid) throws JSONException {
		User u = users.get(clientid);
		if (u == null) {
			u = new User();
			for (JSONObject w : list(data.getJSONArray("leavewords")))
				u.leavewords.add(copy(w));
			for (JSONObject s : list(data.getJSONArray("consultations")))
				u.subjects.add(copy(s));
			users.put(clientid, u);
		}
		return u;
	}

	private List<Map<String, String>> reserves(String clientid, String industrytype) throws JSONException {
		Map<String, List<Map<String, String>>> all = user(clientid).reserves;
		String key = or(industrytype, "");
		if (!all.containsKey(key))
			all.put(key, new ArrayList<Map<String, String>>());
		return all.get(key);
	}

	private JSONObject subject(String clientid, String id) throws JSONException {
		for (JSONObject s : user(clientid).subjects)
			if (s.getString("id").equals(id))
				return s;
		return null;
	}

	/** Products in the category and its subcategories. */
	private int productnum(String catid) throws JSONException {
		int n = where("products", "catid", catid).size();
		for (JSONObject c : where("categories", "parent", catid))
			n += productnum(c.getString("catid"));
		return n;
	}

	/** A booking as "title:value" pairs, titles and product names taken from the forms. */
	private String summary(Map<String, String> fields) throws JSONException {
		StringBuilder b = new StringBuilder();
		JSONObject forms = data.getJSONObject("forms");
		for (Map.Entry<String, String> e : fields.entrySet()) {
			JSONObject field = null;
			for (Iterator<String> k = forms.keys(); k.hasNext();)
				for (JSONObject f : list(forms.getJSONArray(k.next())))
					if (f.getString("typename").equals(e.getKey()))
						field = f;
			if (field == null)
				continue;
			String value = e.getValue();
			if (field.getString("type").equals("b"))
				value = or(first(where("products", "productid", value)).optString("productname", null), value);
			b.append(b.length() > 0 ? " " : "").append(field.getString("title")).append(":").append(value);
		}
		return b.toString();
	}

	/** Puts one page of items (by curpage or pageno, and pagesize) under key, with the exact totalcount. */
	private void paged(JSONObject r, String key, List<JSONObject> items, Map<String, String> p) throws JSONException {
		r.put(key, page(items, p));
		r.put("totalcount", items.size());
	}

	private JSONArray page(List<JSONObject> items, Map<String, String> p) {
		int from = 0, to = items.size();
		String cur = p.containsKey("curpage") ? p.get("curpage") : p.get("pageno");
		if (cur != null && p.get("pagesize") != null) {
			int size = (int) num(p.get("pagesize"), 10L);
			from = Math.min(items.size(), Math.max(0, (int) num(cur, 1L) - 1) * size);
			to = Math.min(items.size(), from + size);
		}
		return new JSONArray(items.subList(from, to));
	}

	/** The items of data[array] whose field equals value (as strings). */
	private List<JSONObject> where(String array, String field, String value) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : list(data.getJSONArray(array)))
			if (o.optString(field).equals(value))
				out.add(o);
		return out;
	}

	private static List<JSONObject> list(JSONArray a) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++)
			out.add(a.getJSONObject(i));
		return out;
	}

	/** The first item, or {} when there is none ("not found" inside the JSON). */
	private static JSONObject first(List<JSONObject> items) {
		return items.isEmpty() ? new JSONObject() : items.get(0);
	}

	private static JSONObject or(JSONObject o) {
		return o == null ? new JSONObject() : o;
	}

	private static String or(String s, String def) {
		return s == null ? def : s;
	}

	private static long num(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static JSONObject copy(JSONObject o) throws JSONException {
		return new JSONObject(o.toString());
	}

	/** FeedActivity URL-encodes memo and contact twice before the form encoding. */
	private static String twice(String s) throws IOException {
		return URLDecoder.decode(URLDecoder.decode(or(s, ""), "UTF-8"), "UTF-8");
	}

	private String now() {
		return timeFormat.format(new Date());
	}

	/** A deep copy with the data's relative file names (images/, web/, files/) made absolute on this server. */
	private Object abs(Object o) throws JSONException {
		if (o instanceof JSONObject) {
			JSONObject in = (JSONObject) o, out = new JSONObject();
			for (Iterator<String> k = in.keys(); k.hasNext();) {
				String key = k.next();
				out.put(key, abs(in.get(key)));
			}
			return out;
		}
		if (o instanceof JSONArray) {
			JSONArray in = (JSONArray) o, out = new JSONArray();
			for (int i = 0; i < in.length(); i++)
				out.put(abs(in.get(i)));
			return out;
		}
		if (o instanceof String) {
			String s = (String) o;
			if (s.startsWith("images/") || s.startsWith("web/") || s.startsWith("files/"))
				return baseUrl() + s;
		}
		return o;
	}

	/** Query and form-urlencoded UTF-8 body params; the body wins. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<String, String>();
		decode(ex.getRequestURI().getRawQuery(), p);
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			body.write(buf, 0, n);
		decode(body.toString("UTF-8"), p);
		return p;
	}

	private static void decode(String s, Map<String, String> p) throws IOException {
		if (s == null || s.length() == 0)
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			else if (pair.length() > 0)
				p.put(URLDecoder.decode(pair, "UTF-8"), "");
		}
	}

	private static void sendHtml(HttpExchange ex, String title, String body) throws IOException {
		String html = "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body>\n"
				+ body + "\n</body></html>\n";
		send(ex, 200, "text/html; charset=UTF-8", html.getBytes("UTF-8"));
	}

	/** Sends status with the bytes and their Content-Length; a null body sends an empty one. */
	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		if (type != null)
			ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body == null ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		if (body != null && !"HEAD".equals(ex.getRequestMethod()))
			out.write(body);
		out.close();
	}
}
