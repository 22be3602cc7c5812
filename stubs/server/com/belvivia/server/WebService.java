// Stand-in for the app's web service, written for this project's tests and start: a small working
// replacement that keeps its state in memory for one run. Not the real service.
package com.belvivia.server;

import com.belvivia.baseactivity.Constant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reached through the JVM's proxy setting (http.proxyHost/http.proxyPort), so every http:// request
 * of the app arrives here with its absolute URL. A hidden address is recognised by the Constant
 * field that holds the app's literal for it: the URL is base64-encoded (no padding) and compared
 * with the literal, spaces removed. Plain hosts and paths (pictures, downloads) match as they stand.
 */
public class WebService {
	private static WebService running;

	/** Answers one request from the state; null means 404. */
	public interface Route {
		Object answer(Request request) throws Exception;
	}

	/** One request as it arrived. */
	public static class Request {
		public final String url;
		public final String body;
		public final Map<String, String> form = new HashMap<String, String>();
		/** SOAP requests: the method element's name, and its properties in form. */
		public String soapMethod;

		Request(String url, String body) {
			this.url = url;
			this.body = body;
		}

		public String get(String key) {
			return form.get(key);
		}

		public int getInt(String key) {
			return Integer.parseInt(form.get(key).trim());
		}

		/** Whether the whole body is the data that a Constant literal holds. */
		public boolean bodyIs(String literal) {
			return key(body).equals(literal.replace(" ", ""));
		}
	}

	/** An account and its profile. */
	public static class User {
		public String id, uname, pwd, dbType = "new";
		public String nickname, sex = "男生", grade = "一年级", phone, headUrl = "null";
		public String shopHead = "null", colorName = "0xff000000";
		/** The last SMS code sent to the phone (WWJ; WGXX 6 for binding). */
		public String smsCode;
		/** The number the last binding code was sent to (WGXX 6). */
		public String newPhone;
		public int coins;
	}

	/** A question, answer, post or reply: what a moderator can hide (屏蔽). */
	public static class Item {
		public String id, userId, content, time;
		public boolean forbid;
	}

	/** A question and its answers. */
	public static class Question extends Item {
		public String grade, subject, picture = "null";
		public int money;
		public final List<Answer> answers = new ArrayList<Answer>();
	}

	/** An answer to a question. */
	public static class Answer extends Item {
		public String questionId;
		public boolean adopted;
	}

	/** A 说说 post and its replies. */
	public static class Post extends Item {
		public String picture = "";
		public final List<Reply> replies = new ArrayList<Reply>();
	}

	/** A reply to a post. */
	public static class Reply extends Item {
	}

	/** Accounts by user name. */
	public final Map<String, User> users = new LinkedHashMap<String, User>();
	/** Newest last. */
	public final List<Question> questions = new ArrayList<Question>();
	public final List<Post> posts = new ArrayList<Post>();
	/** The ids of the three moderators (WI's yue, yin, mao). */
	public final String[] moderators = { "-1", "-1", "-1" };
	/** The newest app version (WGX), at first the manifest's versionName, and its description. */
	public String version = "1.0", versionNote = "1.修复已知问题";
	/** Files served back by their absolute URL: uploaded pictures, game downloads. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** Feedback (WGYJ): {user id, text}. */
	public final List<String[]> feedback = new ArrayList<String[]>();
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, Route> soapRoutes = new HashMap<String, Route>();
	private final Map<String, Route> forbidRoutes = new HashMap<String, Route>();
	private final List<Object[]> plainRoutes = new ArrayList<Object[]>();
	private int nextId = 1000;
	private HttpServer server;

	/**
	 * Starts the stand-in once per run (per Robolectric sandbox: each graphics mode has its own copy of this class)
	 * and points the JVM's proxy setting at it, again at each call, since another sandbox's copy may have moved it.
	 */
	public static synchronized WebService start() throws IOException {
		if (running == null) {
			WebService service = new WebService();
			service.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			service.server.createContext("/", service::handle);
			service.server.start();
			Accounts.install(service);
			Personal.install(service);
			Homework.install(service);
			Weibo.install(service);
			Rankings.install(service);
			Mall.install(service);
			running = service;
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(running.server.getAddress().getPort()));
		System.setProperty("http.nonProxyHosts", "");
		return running;
	}

	static String key(String text) {
		return Base64.getEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/** Routes the address that a Constant literal holds. */
	public void on(String literal, Route route) {
		routes.put(literal.replace(" ", ""), route);
	}

	/** Routes one SOAP method on Constant.WT (TwoStuQuesting, StuPostBBS, FileUploadImage). */
	public void onSoap(String method, Route route) {
		soapRoutes.put(method, route);
		on(Constant.WT, request -> soapRoutes.containsKey(request.soapMethod)
				? soapRoutes.get(request.soapMethod).answer(request) : null);
	}

	/** Routes Constant.WPB (屏蔽) for one operateObject (问题, 问题回复, 说说, 说说回复). */
	public void onForbid(String operateObject, Route route) {
		forbidRoutes.put(operateObject, route);
		on(Constant.WPB, request -> forbidRoutes.containsKey(request.get("operateObject"))
				? forbidRoutes.get(request.get("operateObject")).answer(request) : null);
	}

	/** Routes plain absolute URLs matching a pattern. */
	public void onPlain(String regex, Route route) {
		plainRoutes.add(new Object[] { Pattern.compile(regex), route });
	}

	public synchronized String newId() {
		return String.valueOf(++nextId);
	}

	/** Adds the item to the list as the user's, with a new id, written now. */
	public synchronized <T extends Item> T add(List<? super T> list, T item, String userId, String content) {
		item.id = newId();
		item.userId = userId;
		item.content = content;
		item.time = now();
		list.add(item);
		return item;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Makes an account, as registering does. */
	public User addUser(String uname, String pwd, String nickname) {
		User user = new User();
		user.id = newId();
		user.uname = uname;
		user.pwd = pwd;
		user.nickname = nickname;
		users.put(uname, user);
		return user;
	}

	public User user(String id) {
		for (User user : users.values()) {
			if (user.id.equals(id)) {
				return user;
			}
		}
		return null;
	}

	/** A JSON array of one object built from key/value pairs. */
	/** WPB's answer: the item, if there is one, is hidden from now on. */
	static JSONArray forbid(Item item) throws Exception {
		if (item != null) {
			item.forbid = true;
		}
		return row("IsForbid", item != null ? "1" : "0");
	}

	public static JSONArray row(Object... pairs) throws Exception {
		JSONObject object = new JSONObject();
		for (int i = 0; i < pairs.length; i += 2) {
			object.put((String) pairs[i], pairs[i + 1]);
		}
		return new JSONArray().put(object);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] reply;
		int status = 200;
		try {
			String url = exchange.getRequestURI().toString();
			String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
			Request request = new Request(url, body);
			Route route = routes.get(key(url));
			if (route == null) {
				for (Object[] plain : plainRoutes) {
					if (((Pattern) plain[0]).matcher(url).matches()) {
						route = (Route) plain[1];
						break;
					}
				}
			}
			if (exchange.getRequestHeaders().containsKey("SOAPAction")) {
				parseSoap(request);
			} else {
				parseForm(request);
			}
			Object answer;
			synchronized (this) {
				answer = route != null ? route.answer(request) : files.get(url);
			}
			if (answer == null) {
				status = 404;
				reply = new byte[0];
			} else if (answer instanceof byte[]) {
				reply = (byte[]) answer;
				// A download resumed from byte N ("Range: bytes=N-") gets the rest.
				String range = exchange.getRequestHeaders().getFirst("Range");
				Matcher from = Pattern.compile("bytes=(\\d+)-").matcher(range == null ? "" : range);
				if (from.matches() && Integer.parseInt(from.group(1)) < reply.length) {
					int start = Integer.parseInt(from.group(1));
					status = 206;
					exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (reply.length - 1) + "/" + reply.length);
					reply = Arrays.copyOfRange(reply, start, reply.length);
				}
			} else {
				reply = answer.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	/** Form bodies, parsed the way a web form parser does. */
	private static void parseForm(Request request) {
		for (String pair : request.body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				request.form.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
			}
		}
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	/** The Body's method element and its properties. */
	private static void parseSoap(Request request) {
		Matcher body = Pattern.compile("<[^>]*Body[^>]*>\\s*<(?:\\w+:)?(\\w+)[^>]*>(.*)</(?:\\w+:)?\\1>", Pattern.DOTALL)
				.matcher(request.body);
		if (body.find()) {
			request.soapMethod = body.group(1);
			Matcher property = Pattern.compile("<(\\w+)[^>]*?(/>|>(.*?)</\\1>)", Pattern.DOTALL).matcher(body.group(2));
			while (property.find()) {
				String value = property.group(3) == null ? "" : property.group(3);
				request.form.put(property.group(1), value.replace("&lt;", "<").replace("&gt;", ">")
						.replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&"));
			}
		}
	}
}
