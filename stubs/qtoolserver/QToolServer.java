package qtoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Q-Tool REST server, which can't be had here. A small working server on
 * 127.0.0.1 that keeps its data in memory, seeded from a data file (stubs/qtoolserver/data.json).
 * The app reaches it through the JVM's proxy settings (http.proxyHost, http.proxyPort): each
 * request line holds the whole URL, so the host (api.example, tools.example) and the path are
 * read from it. Every API call is a POST of JSON {company, user, password[, object]}; every reply
 * is JSON with code (also the HTTP status) and message.
 */
public class QToolServer implements HttpHandler {

	private final HttpServer mServer;
	private final JsonObject mCompany;
	private final List<JsonObject> mUsers = new ArrayList<JsonObject>();
	private final List<JsonObject> mGroups = new ArrayList<JsonObject>();
	private final List<JsonObject> mCheckGroups = new ArrayList<JsonObject>();
	private final List<JsonObject> mTools = new ArrayList<JsonObject>();
	private final Map<String, byte[]> mImages = new HashMap<String, byte[]>();
	private int mNextObjectId = 1000;

	public QToolServer(String dataFile) throws IOException {
		JsonObject data;
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(in).getAsJsonObject();
		}
		mCompany = data.getAsJsonObject("company");
		fill(mUsers, data.getAsJsonArray("users"));
		fill(mGroups, data.getAsJsonArray("groups"));
		fill(mCheckGroups, data.getAsJsonArray("checkgroups"));
		fill(mTools, data.getAsJsonArray("tools"));
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", this);
		mServer.start();
	}

	private static void fill(List<JsonObject> list, JsonArray array) {
		for (JsonElement e : array) {
			list.add(e.getAsJsonObject());
		}
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String path = uri.getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		if ("tools.example".equals(uri.getHost())) {
			byte[] image = mImages.get(path);
			send(exchange, image == null ? 404 : 200, image == null ? new byte[0] : image, "image/jpeg");
			return;
		}
		JsonObject reply;
		try {
			reply = answer(path, JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
		} catch (RuntimeException e) {
			reply = reply(422, "Bad request: " + e.getMessage());
		}
		send(exchange, reply.get("code").getAsInt(), reply.toString().getBytes(StandardCharsets.UTF_8),
				"application/json");
	}

	private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private JsonObject answer(String path, JsonObject request) {
		JsonObject caller = null;
		for (JsonObject user : mUsers) {
			if (equal(mCompany, "name", request, "company") && equal(user, "loginname", request, "user")
					&& equal(user, "password", request, "password")) {
				caller = user;
			}
		}
		if (caller == null) {
			return reply(403, "Wrong company, user or password");
		}
		String rest = path.startsWith("/rest/") ? path.substring("/rest/".length()) : path;
		String id = rest.substring(rest.lastIndexOf('/') + 1);
		if (rest.equals("user")) {
			return found("user", publicUser(caller));
		} else if (rest.startsWith("user/")) {
			return found("user", publicUser(find(mUsers, "user_id", id)));
		} else if (rest.startsWith("company/")) {
			return found("company", id.equals(mCompany.get("name").getAsString()) ? mCompany : null);
		} else if (rest.equals("toolcheck/group/list")) {
			JsonArray groups = new JsonArray();
			for (JsonObject group : mGroups) {
				groups.add(group);
			}
			JsonObject reply = found("group", groups);
			reply.addProperty("count", groups.size());
			return reply;
		} else if (rest.startsWith("toolcheck/group/")) {
			return found("group", find(mGroups, "obj_group_id", id));
		} else if (rest.startsWith("toolcheck/check/group/")) {
			return found("checkgroup", find(mCheckGroups, "check_group_id", id));
		} else if (rest.equals("toolcheck/tool/create")) {
			return create(request.getAsJsonObject("object"), caller);
		} else if (rest.equals("toolcheck/tool/update")) {
			return update(request.getAsJsonObject("object"), caller);
		} else if (rest.startsWith("toolcheck/tool/")) {
			return found("tool", find(mTools, "tag_id", id));
		}
		return reply(404, "Unknown call " + path);
	}

	private JsonObject create(JsonObject object, JsonObject caller) {
		String tag = object.get("tag_id").getAsString();
		if (find(mTools, "tag_id", tag) != null) {
			return reply(422, "Tag " + tag + " is already in use");
		}
		JsonObject tool = object.deepCopy();
		String firstGroup = mGroups.get(0).get("obj_group_id").getAsString();
		tool.addProperty("object_id", String.valueOf(mNextObjectId++));
		tool.addProperty("default_group_id", firstGroup);
		tool.addProperty("obj_group_id", firstGroup);
		tool.add("create_user", caller.get("user_id"));
		store(tool, object, caller);
		mTools.add(tool);
		return reply(201, "Tool created");
	}

	private JsonObject update(JsonObject object, JsonObject caller) {
		JsonObject stored = find(mTools, "tag_id", object.get("tag_id").getAsString());
		if (stored == null) {
			return reply(404, "No such tool");
		}
		String current = text(stored, "obj_group_id");
		String home = text(stored, "default_group_id");
		String target = text(object, "obj_group_id");
		if (!current.equals(home) && !target.equals(current) && !target.equals(home)) {
			return reply(403, "The tool is in use by another user");
		}
		JsonObject tool = object.deepCopy();
		tool.add("external_media", stored.get("external_media"));
		for (String kept : new String[] { "check_date", "check_user" }) {
			tool.add(kept, stored.get(kept));
		}
		if (object.has("check_mark_set") && object.get("check_mark_set").getAsInt() == 1) {
			tool.addProperty("check_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			tool.add("check_user", caller.get("user_id"));
		}
		store(tool, object, caller);
		mTools.set(mTools.indexOf(stored), tool);
		return reply(201, "Tool updated");
	}

	/** Takes the sent image, if any, and the caller as the last one to change the tool. */
	private void store(JsonObject tool, JsonObject object, JsonObject caller) {
		String image = text(object, "image_data_encoded");
		if (!image.isEmpty()) {
			String media = "/images/" + tool.get("tag_id").getAsString() + ".jpg";
			mImages.put(media, Base64.getMimeDecoder().decode(image));
			tool.addProperty("external_media", media);
		}
		tool.remove("image_data_encoded");
		tool.remove("check_mark_set");
		tool.add("update_user", caller.get("user_id"));
	}

	private static JsonObject publicUser(JsonObject user) {
		if (user == null) {
			return null;
		}
		JsonObject copy = user.deepCopy();
		copy.remove("password");
		return copy;
	}

	private static JsonObject find(List<JsonObject> list, String key, String value) {
		for (JsonObject o : list) {
			if (value.equals(text(o, key))) {
				return o;
			}
		}
		return null;
	}

	private static String text(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static boolean equal(JsonObject a, String keyA, JsonObject b, String keyB) {
		return text(a, keyA).equals(text(b, keyB));
	}

	private static JsonObject found(String name, JsonElement value) {
		if (value == null) {
			return reply(404, "Not found");
		}
		JsonObject reply = reply(200, "OK");
		reply.add(name, value);
		return reply;
	}

	private static JsonObject reply(int code, String message) {
		JsonObject reply = new JsonObject();
		reply.addProperty("status", code < 300 ? "ok" : "error");
		reply.addProperty("code", code);
		reply.addProperty("message", message);
		return reply;
	}
}
