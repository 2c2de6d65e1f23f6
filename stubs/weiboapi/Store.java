/*
 * The stand-in server's state (accounts, tokens, weibos, comments, forwards, pictures, messages,
 * blogs, the group) and the calls the app makes over it. Part of the server stand-in.
 */
package weiboapi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Store {

	static class User {
		int uid, sex, province, city, isCreat;
		String email, pw, uname, summary = "", uface = "";
		long registered;
		boolean fanSeen;
	}

	static class Weibo {
		int id, uid, from = 1;
		String text, pic;
		long time;
		Weibo tr;
		boolean group, deleted, forwardSeen;
		List<Comment> comments = new ArrayList<>();
		List<Weibo> forwards = new ArrayList<>();
	}

	static class Comment {
		int id, uid;
		String content;
		long time;
		boolean seen;
	}

	static class Blog {
		int id;
		String title, createdAt;
		int readCount;
		boolean deleted;
		List<String[]> content = new ArrayList<>();
		List<Comment> comments = new ArrayList<>();
	}

	static class Msg {
		int id, from, to;
		String title, content;
		long time;
		boolean read;
	}

	static class Conversation {
		int id, a, b;
		List<Msg> msgs = new ArrayList<>();
		Set<Integer> deletedFor = new HashSet<>();
	}

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@([\\w-]+\\.)+[a-zA-Z]{2,}$");
	private static final Pattern AREA = Pattern.compile("VALUES\\s*\\(\\s*(\\d+)\\s*,\\s*'([^']*)'\\s*,\\s*(\\d+)\\s*\\)");

	final String base;
	final Map<String, byte[]> files = new HashMap<>();
	private final List<User> users = new ArrayList<>();
	private final Map<String, User> tokens = new HashMap<>();
	private final List<Weibo> weibos = new ArrayList<>();
	private final List<Blog> blogs = new ArrayList<>();
	private final List<Conversation> conversations = new ArrayList<>();
	private final Map<Integer, String> areas = new HashMap<>();
	private final JSONArray emotions = new JSONArray();
	private int appVersion = -1;
	private String apkPath = "";
	private int nextId = 1;
	private long lastTime;

	Store(String base) {
		this.base = base;
		File sql = new File("src/main/assets/area.sql");
		if (sql.exists()) {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(sql), StandardCharsets.UTF_8))) {
				String line;
				while ((line = r.readLine()) != null) {
					Matcher m = AREA.matcher(line);
					if (m.find()) {
						areas.put(Integer.parseInt(m.group(1)), m.group(2));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	void loadSeed(File seed) throws Exception {
		JSONObject json = new JSONObject(new String(WeiboServer.readFile(seed), StandardCharsets.UTF_8));
		File dir = seed.getAbsoluteFile().getParentFile();
		JSONArray us = json.optJSONArray("users");
		for (int i = 0; us != null && i < us.length(); i++) {
			JSONObject u = us.getJSONObject(i);
			User user = register(u.getString("email"), md5(u.getString("password")), u.getString("uname"),
					u.optInt("sex", 1), u.optInt("province"), u.optInt("city"));
			user.summary = u.optString("summary");
		}
		JSONArray bs = json.optJSONArray("blogs");
		for (int i = 0; bs != null && i < bs.length(); i++) {
			JSONObject b = bs.getJSONObject(i);
			Blog blog = new Blog();
			blog.id = nextId++;
			blog.title = b.getString("title");
			blog.createdAt = b.optString("created_at", format(clock()));
			JSONArray cs = b.getJSONArray("content");
			for (int j = 0; j < cs.length(); j++) {
				JSONObject c = cs.getJSONObject(j);
				String t = c.getString("t");
				if ("image".equals(c.getString("type"))) {
					t = keepFile(WeiboServer.readFile(new File(dir, t)), new File(t).getName());
				}
				blog.content.add(new String[] { c.getString("type"), t });
			}
			blogs.add(blog);
		}
		JSONObject app = json.optJSONObject("app");
		if (app != null) {
			appVersion = app.getInt("version");
			File apk = new File(dir, app.getString("apk"));
			apkPath = keepFile(WeiboServer.readFile(apk), apk.getName());
		}
		JSONArray es = json.optJSONArray("emotions");
		for (int i = 0; es != null && i < es.length(); i++) {
			JSONObject e = es.getJSONObject(i);
			File f = new File(dir, e.getString("file"));
			emotions.put(new JSONObject().put("name", e.getString("name")).put("url",
					keepFile(WeiboServer.readFile(f), f.getName())));
		}
	}

	/** Keeps the bytes and gives the URL that serves them. */
	private String keepFile(byte[] data, String name) {
		String key = (nextId++) + "/" + name;
		files.put(key, data);
		return base + "/files/" + key;
	}

	/** Each event gets its own second, so that times order events. */
	private long clock() {
		lastTime = Math.max(System.currentTimeMillis() / 1000, lastTime + 1);
		return lastTime;
	}

	private static String format(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- answers

	private static JSONObject ok(Object result) throws JSONException {
		return new JSONObject().put("code", "200").put("result", result);
	}

	private static JSONObject refuse(String code, String msg) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	private static JSONObject success(boolean done) throws JSONException {
		return ok(new JSONObject().put("success", done ? "ok" : "fail"));
	}

	private static String str(Map<String, Object> p, String key) {
		Object v = p.get(key);
		return v == null ? null : String.valueOf(v);
	}

	private static int num(Map<String, Object> p, String key, int def) {
		String v = str(p, key);
		return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
	}

	private static <T> List<T> page(List<T> all, Map<String, Object> p) {
		int limit = num(p, "limit", 20);
		int from = (Math.max(num(p, "page", 1), 1) - 1) * limit;
		return all.subList(Math.min(from, all.size()), Math.min(from + limit, all.size()));
	}

	// ---------------------------------------------------------------- the calls

	JSONObject call(String name, Map<String, Object> p) throws Exception {
		switch (name) {
		case "check_weibo":
			if (p.containsKey("email")) {
				String email = str(p, "email");
				return EMAIL.matcher(email).matches() && byEmail(email) == null ? ok("ok") : refuse("405", "email taken");
			}
			return byName(str(p, "nikename")) == null ? ok("ok") : refuse("405", "name taken");
		case "register_weibo":
			return registerCall(p);
		case "access_token": {
			User u = byEmail(str(p, "user"));
			if (u == null || !u.pw.equals(str(p, "pw"))) {
				return refuse("403", "wrong email or password");
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, u);
			return ok(new JSONObject().put("access_token", token).put("uid", u.uid));
		}
		case "version_update":
			return ok(new JSONObject().put("isupdate", appVersion > num(p, "version", 0) ? 1 : 0).put("apk_path", apkPath));
		}
		User me = tokens.get(str(p, "access_token"));
		if (me == null) {
			return refuse("401", "unknown access_token");
		}
		switch (name) {
		case "user_show": {
			User u = byUid(num(p, "user_id", me.uid));
			if (u == null) {
				return refuse("404", "no such user");
			}
			return ok(userFull(u, me));
		}
		case "update_user_info":
			me.uname = URLDecoder.decode(str(p, "uname"), "UTF-8");
			me.sex = num(p, "sex", me.sex);
			me.province = num(p, "province", me.province);
			me.city = num(p, "city", me.city);
			if (p.get("pic") instanceof byte[]) {
				me.uface = keepFile((byte[]) p.get("pic"), "face.jpg");
			}
			return ok(new JSONObject().put("uid", me.uid));
		case "search_users": {
			String q = str(p, "q");
			List<User> found = new ArrayList<>();
			for (User u : users) {
				if (q == null || u.uname.contains(q)) {
					found.add(u);
				}
			}
			JSONArray arr = new JSONArray();
			for (User u : page(found, p)) {
				arr.put(userShort(u).put("sex", u.sex));
			}
			return ok(new JSONObject().put("user", arr));
		}
		case "weibo_list":
		case "group_weibo_list":
			return weiboList(p, name.startsWith("group"));
		case "weibo_one":
		case "group_weibo_one": {
			Weibo w = weibo(num(p, "weibo_id", 0), name.startsWith("group"));
			if (w == null) {
				return refuse("404", "no such weibo");
			}
			return ok(weiboJson(w, true));
		}
		case "add_weibo":
		case "group_add_weibo": {
			Weibo w = post(me, str(p, "content"), name.startsWith("group"), null);
			JSONObject r = new JSONObject().put("weibo_id", w.id);
			if (p.get("pic") instanceof byte[]) {
				w.pic = keepFile((byte[]) p.get("pic"), "pic.jpg");
				r.put("thumburl", w.pic).put("thumbmiddleurl", w.pic).put("picurl", w.pic);
			}
			return ok(r);
		}
		case "del_weibo":
		case "group_del_weibo": {
			Weibo w = weibo(num(p, "weibo_id", 0), name.startsWith("group"));
			boolean mine = w != null && w.uid == me.uid;
			if (mine) {
				w.deleted = true;
			}
			return success(mine);
		}
		case "comments_one":
		case "group_comments_one": {
			Weibo w = weibo(num(p, "weibo_id", 0), name.startsWith("group"));
			return ok(new JSONObject().put("comment", commentsJson(w == null ? new ArrayList<>() : w.comments, p)));
		}
		case "add_comments":
		case "group_add_comments": {
			Weibo w = weibo(num(p, "weibo_id", 0), name.startsWith("group"));
			if (w == null) {
				return refuse("404", "no such weibo");
			}
			Comment c = comment(me, str(p, "content"), w.comments);
			c.seen = w.uid == me.uid;
			if (num(p, "have_transfer", 0) == 1) {
				post(me, c.content, w.group, w);
			}
			return ok(new JSONObject().put("comment_id", c.id));
		}
		case "transpond_list":
		case "group_transpond_list": {
			Weibo w = weibo(num(p, "weibo_id", 0), name.startsWith("group"));
			JSONArray arr = new JSONArray();
			List<Weibo> fs = w == null ? new ArrayList<>() : live(w.forwards, x -> true);
			for (Weibo f : page(fs, p)) {
				arr.put(new JSONObject().put("transpond_id", f.id).put("text", f.text).put("created_at", format(f.time))
						.put("user", userShort(byUid(f.uid))));
			}
			return ok(arr);
		}
		case "add_transpond":
		case "group_add_transpond": {
			Weibo w = weibo(num(p, "transpond_id", 0), name.startsWith("group"));
			if (w == null) {
				return refuse("404", "no such weibo");
			}
			Weibo f = post(me, str(p, "content"), w.group, w);
			if (num(p, "have_comment", 0) == 1) {
				comment(me, f.text, w.comments).seen = w.uid == me.uid;
			}
			return ok(new JSONObject().put("weibo_id", f.id));
		}
		case "weibo_num":
			return ok(new JSONObject().put("num", live(weibos, w -> !w.group && w.uid == creator().uid
					&& w.id > num(p, "since_id", 0)).size()));
		case "new_dynamic":
			return ok(new JSONObject().put("comment_num", newComments(me).size())
					.put("transpond_num", newForwards(me).size()).put("follow_num", newFans(me).size())
					.put("message_num", unread(me)));
		case "new_comments_list": {
			JSONArray arr = new JSONArray();
			for (Object[] wc : page(newComments(me), p)) {
				Weibo w = (Weibo) wc[0];
				Comment c = (Comment) wc[1];
				User cu = byUid(c.uid);
				c.seen = true;
				arr.put(new JSONObject().put("comment_id", c.id).put("comment_uid", cu.uid).put("comment_uname", cu.uname)
						.put("comment_uface", cu.uface).put("content", c.content).put("ctime", format(c.time))
						.put("reply_content", w.text).put("weibo_id", w.id).put("uid", me.uid).put("uname", me.uname));
			}
			return ok(new JSONObject().put("comments", arr));
		}
		case "new_transpond_list": {
			JSONArray arr = new JSONArray();
			for (Weibo f : page(newForwards(me), p)) {
				User fu = byUid(f.uid);
				f.forwardSeen = true;
				arr.put(new JSONObject().put("transpond_id", f.id).put("content", f.text).put("ctime", format(f.time))
						.put("reply_content", f.tr.text).put("reply_transpond_id", f.tr.id).put("transpond_uid", fu.uid)
						.put("transpond_uname", fu.uname).put("transpond_uface", fu.uface));
			}
			return ok(new JSONObject().put("transpond", arr));
		}
		case "new_follow_list": {
			JSONArray arr = new JSONArray();
			for (User u : page(newFans(me), p)) {
				u.fanSeen = true;
				arr.put(new JSONObject().put("follower_uid", u.uid).put("follower_uname", u.uname)
						.put("follower_uface", u.uface).put("follower_sex", u.sex).put("follower_location", location(u)));
			}
			return ok(new JSONObject().put("follower", arr));
		}
		case "message_list":
		case "new_message_list": {
			boolean onlyNew = name.startsWith("new");
			List<Conversation> mine = new ArrayList<>();
			for (Conversation c : conversations) {
				if ((c.a == me.uid || c.b == me.uid) && !c.deletedFor.contains(me.uid)
						&& (!onlyNew || unreadIn(c, me) > 0)) {
					mine.add(0, c);
				}
			}
			mine.sort((x, y) -> Long.compare(last(y).time, last(x).time));
			JSONArray arr = new JSONArray();
			for (Conversation c : page(mine, p)) {
				User other = byUid(c.a == me.uid ? c.b : c.a);
				Msg m = last(c);
				arr.put(userShort(other).put("message_id", c.id).put("message_num", c.msgs.size()).put("title", m.title)
						.put("content", m.content).put("ctime", String.valueOf(m.time)));
				if (onlyNew) {
					markRead(c, me);
				}
			}
			return ok(arr);
		}
		case "message_talk": {
			Conversation c = conversation(num(p, "message_id", 0), me);
			JSONArray arr = new JSONArray();
			for (Msg m : c == null ? new ArrayList<Msg>() : c.msgs) {
				arr.put(userShort(byUid(m.from)).put("title", m.title).put("content", m.content)
						.put("ctime", String.valueOf(m.time)));
			}
			return ok(arr);
		}
		case "message_create": {
			User to = byUid(num(p, "to_uid", 0));
			if (to == null) {
				return refuse("404", "no such user");
			}
			Conversation c = null;
			for (Conversation x : conversations) {
				if ((x.a == me.uid && x.b == to.uid) || (x.b == me.uid && x.a == to.uid)) {
					c = x;
				}
			}
			if (c == null) {
				c = new Conversation();
				c.id = nextId++;
				c.a = me.uid;
				c.b = to.uid;
				conversations.add(c);
			}
			Msg m = message(c, me, to.uid, p);
			return ok(new JSONObject().put("id", m.id).put("message_id", c.id));
		}
		case "message_reply": {
			Conversation c = conversation(num(p, "message_id", 0), me);
			if (c == null) {
				return refuse("404", "no such conversation");
			}
			return ok(new JSONObject().put("id", message(c, me, c.a == me.uid ? c.b : c.a, p).id));
		}
		case "message_read": {
			Conversation c = conversation(num(p, "message_id", 0), me);
			if (c != null) {
				markRead(c, me);
			}
			return success(true);
		}
		case "message_del":
			for (String id : str(p, "message_id").split(",")) {
				Conversation c = conversation(Integer.parseInt(id.trim()), me);
				if (c != null) {
					c.deletedFor.add(me.uid);
				}
			}
			return success(true);
		case "message_unread":
			return ok(new JSONObject().put("num", unread(me)));
		case "blog_list": {
			List<Blog> bs = new ArrayList<>();
			for (Blog b : blogs) {
				if (!b.deleted) {
					bs.add(0, b);
				}
			}
			JSONArray arr = new JSONArray();
			for (Blog b : page(bs, p)) {
				String text = "";
				for (String[] c : b.content) {
					if ("text".equals(c[0])) {
						text = c[1];
						break;
					}
				}
				arr.put(new JSONObject().put("blog_id", b.id).put("title", b.title).put("text", text)
						.put("created_at", b.createdAt).put("readCount", b.readCount).put("commentCount", b.comments.size()));
			}
			User c = creator();
			return ok(new JSONObject().put("user", userShort(c).put("follower", fansOf(c).size())
					.put("following", 0).put("weibo_num", weiboNum(c))).put("blog", arr));
		}
		case "blog_content": {
			Blog b = blog(num(p, "blog_id", 0));
			if (b == null) {
				return refuse("404", "no such blog");
			}
			b.readCount++;
			JSONArray arr = new JSONArray();
			for (int i = 0; i < b.content.size(); i++) {
				arr.put(new JSONObject().put("c", new JSONObject().put("index", String.valueOf(i))
						.put("type", b.content.get(i)[0]).put("t", b.content.get(i)[1])));
			}
			return ok(new JSONObject().put("id", b.id).put("url", base + "/blog/" + b.id).put("content", arr));
		}
		case "del_blog": {
			Blog b = blog(num(p, "blog_id", 0));
			boolean mine = b != null && me.isCreat == 1;
			if (mine) {
				b.deleted = true;
			}
			return success(mine);
		}
		case "blog_comments_one": {
			Blog b = blog(num(p, "blog_id", 0));
			return ok(new JSONObject().put("comment", commentsJson(b == null ? new ArrayList<>() : b.comments, p)));
		}
		case "blog_add_comments": {
			Blog b = blog(num(p, "blog_id", 0));
			if (b == null) {
				return refuse("404", "no such blog");
			}
			Comment c = comment(me, str(p, "content"), b.comments);
			if (num(p, "have_weibo", 0) == 1) {
				post(me, c.content, false, null);
			}
			return ok(new JSONObject().put("comment_id", c.id));
		}
		case "blog_num": {
			int n = 0;
			for (Blog b : blogs) {
				if (!b.deleted && b.id > num(p, "since_id", 0)) {
					n++;
				}
			}
			return ok(new JSONObject().put("num", n));
		}
		case "group_info": {
			User c = creator();
			return ok(userShort(c).put("create_time", format(c.registered)).put("introduction", c.summary));
		}
		case "expression":
			return ok(emotions);
		}
		return refuse("404", "no such call: " + name);
	}

	// ---------------------------------------------------------------- accounts

	private JSONObject registerCall(Map<String, Object> p) throws Exception {
		String email = str(p, "email");
		String uname = str(p, "nikename");
		if (email == null || !EMAIL.matcher(email).matches()) {
			return refuse("406", "bad email");
		}
		if (uname == null || uname.trim().isEmpty() || uname.length() > 20) {
			return refuse("407", "bad name");
		}
		if (byEmail(email) != null || byName(uname) != null) {
			return refuse("405", "taken");
		}
		User u = register(email, str(p, "pw"), uname, num(p, "sex", 1), num(p, "province", 0), num(p, "city", 0));
		return ok(new JSONObject().put("uid", u.uid));
	}

	private User register(String email, String pw, String uname, int sex, int province, int city) {
		User u = new User();
		u.uid = 110795 + users.size();
		u.email = email;
		u.pw = pw;
		u.uname = uname;
		u.sex = sex;
		u.province = province;
		u.city = city;
		u.isCreat = users.isEmpty() ? 1 : 0;
		u.registered = clock();
		users.add(u);
		return u;
	}

	private User creator() {
		return users.get(0);
	}

	private User byUid(int uid) {
		for (User u : users) {
			if (u.uid == uid) {
				return u;
			}
		}
		return null;
	}

	private User byEmail(String email) {
		for (User u : users) {
			if (u.email.equalsIgnoreCase(email)) {
				return u;
			}
		}
		return null;
	}

	private User byName(String uname) {
		for (User u : users) {
			if (u.uname.equals(uname)) {
				return u;
			}
		}
		return null;
	}

	/** Every member follows the creator. */
	private List<User> fansOf(User u) {
		List<User> fans = new ArrayList<>();
		if (u.isCreat == 1) {
			for (User x : users) {
				if (x != u) {
					fans.add(0, x);
				}
			}
		}
		return fans;
	}

	private List<User> newFans(User me) {
		List<User> fans = new ArrayList<>();
		for (User u : fansOf(me)) {
			if (!u.fanSeen) {
				fans.add(u);
			}
		}
		return fans;
	}

	private String location(User u) {
		String p = areas.get(u.province), c = areas.get(u.city);
		return p == null ? "" : c == null ? p : p + " " + c;
	}

	private JSONObject userShort(User u) throws JSONException {
		return new JSONObject().put("uid", u.uid).put("uname", u.uname).put("uface", u.uface).put("location", location(u));
	}

	private int weiboNum(User u) {
		return live(weibos, w -> !w.group && w.uid == u.uid).size();
	}

	private JSONObject userFull(User u, User me) throws JSONException {
		return userShort(u).put("email", u.email).put("sex", u.sex).put("province", u.province).put("city", u.city)
				.put("summary", u.summary).put("weibo_num", weiboNum(u)).put("follower", fansOf(u).size())
				.put("following", u.isCreat == 1 ? 0 : 1).put("is_creat", u.isCreat)
				.put("is_following", me.isCreat == 0 && u.isCreat == 1 ? 1 : 0);
	}

	// ---------------------------------------------------------------- weibos

	private Weibo post(User me, String text, boolean group, Weibo tr) {
		Weibo w = new Weibo();
		w.id = nextId++;
		w.uid = me.uid;
		w.text = text;
		w.group = group;
		w.tr = tr;
		w.time = clock();
		w.forwardSeen = tr == null || tr.uid == me.uid;
		weibos.add(w);
		if (tr != null) {
			tr.forwards.add(0, w);
		}
		return w;
	}

	private Weibo weibo(int id, boolean group) {
		for (Weibo w : weibos) {
			if (w.id == id && w.group == group && !w.deleted) {
				return w;
			}
		}
		return null;
	}

	/** Not deleted and matching, newest first. */
	private List<Weibo> live(List<Weibo> list, Predicate<Weibo> keep) {
		List<Weibo> out = new ArrayList<>();
		for (Weibo w : list) {
			if (!w.deleted && keep.test(w)) {
				out.add(w);
			}
		}
		out.sort((x, y) -> Integer.compare(y.id, x.id));
		return out;
	}

	private JSONObject weiboList(Map<String, Object> p, boolean group) throws JSONException {
		int since = num(p, "since_id", 0), max = num(p, "max_id", Integer.MAX_VALUE);
		User c = creator();
		List<Weibo> list = live(weibos, w -> w.group == group && (group || w.uid == c.uid) && w.id > since && w.id <= max);
		JSONArray arr = new JSONArray();
		for (Weibo w : page(list, p)) {
			arr.put(weiboJson(w, group));
		}
		JSONObject r = new JSONObject().put("weibo", arr);
		if (!group) {
			r.put("user", userShort(c).put("follower", fansOf(c).size()).put("following", 0).put("weibo_num", weiboNum(c)));
		}
		return ok(r);
	}

	private JSONObject weiboJson(Weibo w, boolean withUser) throws JSONException {
		JSONObject j = new JSONObject().put("weibo_id", w.id).put("text", w.text).put("created_at", format(w.time))
				.put("weibo_from", w.from).put("comment", w.comments.size()).put("transpond", live(w.forwards, x -> true).size())
				.put("is_favorite", 0).put("transpond_id", w.tr == null ? 0 : w.tr.id);
		if (w.pic != null) {
			j.put("thumburl", w.pic).put("thumbmiddleurl", w.pic);
		}
		if (w.tr != null) {
			User tu = byUid(w.tr.uid);
			j.put("tr_weibo", new JSONObject().put("text", w.tr.text).put("created_at", format(w.tr.time))
					.put("uname", tu.uname).put("uid", tu.uid));
		}
		if (withUser) {
			j.put("user", userShort(byUid(w.uid)));
		}
		return j;
	}

	private Comment comment(User me, String content, List<Comment> to) {
		Comment c = new Comment();
		c.id = nextId++;
		c.uid = me.uid;
		c.content = content;
		c.time = clock();
		to.add(0, c);
		return c;
	}

	private JSONArray commentsJson(List<Comment> comments, Map<String, Object> p) throws JSONException {
		JSONArray arr = new JSONArray();
		for (Comment c : p.containsKey("limit") ? page(comments, p) : comments) {
			arr.put(new JSONObject().put("comment_id", c.id).put("content", c.content)
					.put("ctime", String.valueOf(c.time)).put("user", userShort(byUid(c.uid))));
		}
		return arr;
	}

	/** Comments by others on my home weibos, not yet listed: pairs of weibo and comment. */
	private List<Object[]> newComments(User me) {
		List<Object[]> out = new ArrayList<>();
		for (Weibo w : live(weibos, w -> !w.group && w.uid == me.uid)) {
			for (Comment c : w.comments) {
				if (!c.seen && c.uid != me.uid) {
					out.add(new Object[] { w, c });
				}
			}
		}
		out.sort((x, y) -> Long.compare(((Comment) y[1]).time, ((Comment) x[1]).time));
		return out;
	}

	private List<Weibo> newForwards(User me) {
		return live(weibos, w -> !w.group && !w.forwardSeen && w.tr != null && w.tr.uid == me.uid);
	}

	// ---------------------------------------------------------------- messages

	private Conversation conversation(int id, User me) {
		for (Conversation c : conversations) {
			if (c.id == id && (c.a == me.uid || c.b == me.uid)) {
				return c;
			}
		}
		return null;
	}

	private Msg message(Conversation c, User me, int to, Map<String, Object> p) {
		Msg m = new Msg();
		m.id = nextId++;
		m.from = me.uid;
		m.to = to;
		m.title = str(p, "title");
		m.content = str(p, "content");
		m.time = clock();
		c.msgs.add(m);
		c.deletedFor.clear();
		return m;
	}

	private static Msg last(Conversation c) {
		return c.msgs.get(c.msgs.size() - 1);
	}

	private static int unreadIn(Conversation c, User me) {
		int n = 0;
		for (Msg m : c.msgs) {
			if (m.to == me.uid && !m.read) {
				n++;
			}
		}
		return n;
	}

	private int unread(User me) {
		int n = 0;
		for (Conversation c : conversations) {
			if (!c.deletedFor.contains(me.uid)) {
				n += unreadIn(c, me);
			}
		}
		return n;
	}

	private static void markRead(Conversation c, User me) {
		for (Msg m : c.msgs) {
			if (m.to == me.uid) {
				m.read = true;
			}
		}
	}

	// ---------------------------------------------------------------- blogs

	private Blog blog(int id) {
		for (Blog b : blogs) {
			if (b.id == id && !b.deleted) {
				return b;
			}
		}
		return null;
	}
}
