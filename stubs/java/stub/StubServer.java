/*
 * Stand-in for the game sites, the app's backend and the file storage, in one small HTTP server.
 * The app reaches it through the JVM's proxy setting (http.proxyHost=localhost,
 * http.proxyPort=<port>), so the host names in its code stay as they are.
 *
 * - Sites: GET http://<host>/<path>[?<query>] answers the file <content>/<host>/<path>[?<query>]
 *   ("index.html" where the path ends in "/"), 404 where there is none.
 * - Backend, http://parse-backend.example/: save/ and find/, form POSTs as com.tordevia.parse
 *   sends them; rows are kept in memory.
 * - Storage: PUT http://v0.api.upyun.com/<bucket>/<path> stores a file under <content>/upyun/<path>,
 *   GET on a folder there lists it ("name\ttype\tsize\ttime" lines), and
 *   http://images.example/<path> serves the stored file.
 *
 * Run: java -cp target/classes stub.StubServer [port] [content folder]  (defaults 8089, stubs/content)
 */
package stub;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

	public static final String BACKEND = "parse-backend.example";
	public static final String STORAGE_API = "v0.api.upyun.com";
	public static final String STORAGE_PUBLIC = "images.example";

	private final File content;
	private final ServerSocket server;
	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();

	public StubServer(int port, File content) throws IOException {
		this.content = content;
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket socket = server.accept();
					new Thread(() -> serve(socket)).start();
				} catch (IOException e) {
					// closed
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** One request a connection: request line, headers, a Content-Length body. */
	private void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			String[] request = readLine(in).split(" ");
			String host = null;
			int length = 0;
			for (String line; !(line = readLine(in)).isEmpty();) {
				String name = line.substring(0, line.indexOf(':')).trim();
				String value = line.substring(line.indexOf(':') + 1).trim();
				if (name.equalsIgnoreCase("Host")) {
					host = value.replaceAll(":.*", "");
				} else if (name.equalsIgnoreCase("Content-Length")) {
					length = Integer.parseInt(value);
				}
			}
			byte[] body = new byte[length];
			for (int read = 0; read < length;) {
				read += in.read(body, read, length - read);
			}
			Response response;
			try {
				response = handle(request[0], new URI(request[1]), host, body);
			} catch (Exception e) {
				e.printStackTrace();
				response = new Response(500, "text/plain", e.toString().getBytes("UTF-8"));
			}
			OutputStream out = s.getOutputStream();
			out.write(("HTTP/1.1 " + response.code + " " + (response.code == 200 ? "OK" : "Error") + "\r\nContent-Type: " + response.type
					+ "\r\nContent-Length: " + response.body.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
			out.write(response.body);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != -1 && c != '\n';) {
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString("UTF-8");
	}

	private static class Response {
		final int code;
		final String type;
		final byte[] body;

		Response(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	/** Points this JVM's http:// requests at the server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		File content = new File(args.length > 1 ? args[1] : "stubs/content");
		new StubServer(port, content);
		System.out.println("stub server on localhost:" + port + ", content " + content.getAbsolutePath());
	}

	private Response handle(String method, URI uri, String hostHeader, byte[] body) throws IOException, JSONException {
		// Unlike UpYun's REST API, which requires an Authorization header on every request, this
		// server reads no header but Host and Content-Length, so any storage request is accepted.
		String host = uri.getHost() != null ? uri.getHost() : hostHeader;
		String path = uri.getRawPath();
		if (BACKEND.equals(host)) {
			Map<String, String> form = parseForm(new String(body, "UTF-8"));
			String answer;
			if (isEmpty(form.get("appKey")) || isEmpty(form.get("packageName"))) {
				answer = "-1";
			} else if (path.endsWith("/save/")) {
				answer = save(form);
			} else if (path.endsWith("/find/")) {
				answer = find(form);
			} else {
				return new Response(404, "text/plain", new byte[0]);
			}
			return new Response(200, "text/plain; charset=utf-8", answer.getBytes("UTF-8"));
		} else if (STORAGE_API.equals(host)) {
			// the first path segment is the bucket
			File file = new File(new File(content, "upyun"), URLDecoder.decode(path.replaceFirst("^/[^/]*", ""), "UTF-8"));
			// Only PUT writes. Any other method, DELETE included, is handled as a read, whereas
			// UpYun's DELETE removes the file.
			if ("PUT".equals(method)) {
				file.getParentFile().mkdirs();
				Files.write(file.toPath(), body);
				return new Response(200, "text/plain", new byte[0]);
			} else if (file.isDirectory()) {
				StringBuilder list = new StringBuilder();
				for (File f : sorted(file.listFiles())) {
					list.append(f.getName()).append('\t').append(f.isDirectory() ? "F" : "N").append('\t')
							.append(f.length()).append('\t').append(f.lastModified() / 1000).append('\n');
				}
				return new Response(200, "text/plain; charset=utf-8", list.toString().getBytes("UTF-8"));
			}
			// A GET on a stored file answers 404, whereas UpYun's REST API returns the file. This
			// server serves stored files only through the images.example host.
			return new Response(404, "text/plain", new byte[0]);
		} else {
			File base = STORAGE_PUBLIC.equals(host) ? new File(content, "upyun") : new File(content, host);
			String name = URLDecoder.decode(path, "UTF-8");
			if (name.endsWith("/")) {
				name += "index.html";
			}
			if (uri.getRawQuery() != null) {
				name += "?" + URLDecoder.decode(uri.getRawQuery(), "UTF-8");
			}
			File file = new File(base, name);
			if (file.isFile()) {
				return new Response(200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
			}
			return new Response(404, "text/plain", new byte[0]);
		}
	}

	/**
	 * Stores the posted json under className and answers its objectId: the row whose
	 * updateByColumn equals the posted value, else the row of the posted objectId, else a new one.
	 */
	private synchronized String save(Map<String, String> form) throws JSONException {
		JSONObject posted = new JSONObject(form.get("json"));
		List<JSONObject> rows = table(form.get("className"));
		JSONObject row = null;
		String column = form.get("updateByColumn");
		for (JSONObject r : rows) {
			if (!isEmpty(column) ? same(r.opt(column), posted.opt(column)) : r.optString("objectId").equals(form.get("objectId"))) {
				row = r;
				break;
			}
		}
		String now = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
		if (row == null) {
			row = new JSONObject();
			String id = form.get("objectId");
			row.put("objectId", isEmpty(id) ? UUID.randomUUID().toString().replace("-", "").substring(0, 24) : id);
			row.put("createdAt", now);
			rows.add(row);
		}
		for (String key : names(posted)) {
			if (!"objectId".equals(key) && !"createdAt".equals(key) && !"updatedAt".equals(key)) {
				row.put(key, posted.get(key));
			}
		}
		row.put("updatedAt", now);
		return row.getString("objectId");
	}

	/** className's rows that match where, like and forgetClass/forgetWhere, ordered and paged. */
	private synchronized String find(Map<String, String> form) throws JSONException {
		JSONObject where = json(form.get("where"));
		JSONObject like = json(form.get("like"));
		Set<String> linked = null;
		if (!isEmpty(form.get("forgetClass"))) {
			linked = new HashSet<String>();
			JSONObject forgetWhere = json(form.get("forgetWhere"));
			for (JSONObject link : table(form.get("forgetClass"))) {
				if (matches(link, forgetWhere, null)) {
					for (String key : names(link)) {
						linked.add(String.valueOf(link.get(key)));
					}
				}
			}
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : table(form.get("className"))) {
			if (matches(row, where, like) && (linked == null || linked.contains(row.optString("objectId")))) {
				found.add(row);
			}
		}
		String order = form.get("order");
		if (!isEmpty(order)) {
			final String[] words = order.trim().split("\\s+");
			final int sign = words.length > 1 && "DESC".equalsIgnoreCase(words[1]) ? -1 : 1;
			found.sort((a, b) -> sign * a.optString(words[0]).compareTo(b.optString(words[0])));
		}
		int skip = toInt(form.get("skip"), 0);
		int limit = toInt(form.get("limit"), 20);
		JSONArray answer = new JSONArray();
		for (int i = skip; i < found.size() && i < skip + limit; i++) {
			answer.put(found.get(i));
		}
		return answer.toString();
	}

	private static boolean matches(JSONObject row, JSONObject where, JSONObject like) throws JSONException {
		for (String key : names(where)) {
			if (!same(row.opt(key), where.get(key))) {
				return false;
			}
		}
		for (String key : names(like)) {
			String regex = Pattern.quote(like.getString(key)).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
			if (!row.has(key) || !row.optString(key).matches(regex)) {
				return false;
			}
		}
		return true;
	}

	private List<JSONObject> table(String className) {
		List<JSONObject> rows = tables.get(className);
		if (rows == null) {
			rows = new ArrayList<JSONObject>();
			tables.put(className, rows);
		}
		return rows;
	}

	private static List<String> names(JSONObject o) {
		List<String> names = new ArrayList<String>();
		for (java.util.Iterator<String> keys = o == null ? new ArrayList<String>().iterator() : o.keys(); keys.hasNext();) {
			names.add(keys.next());
		}
		return names;
	}

	private static boolean same(Object a, Object b) {
		return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
	}

	private static JSONObject json(String text) throws JSONException {
		return isEmpty(text) ? new JSONObject() : new JSONObject(text);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	private static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static File[] sorted(File[] files) {
		java.util.Arrays.sort(files);
		return files;
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static String contentType(String name) {
		if (name.endsWith(".json") || name.endsWith(".php") || name.contains(".php?")) {
			return "application/json; charset=utf-8";
		} else if (name.endsWith(".jpg") || name.endsWith(".png")) {
			return name.endsWith(".jpg") ? "image/jpeg" : "image/png";
		}
		return "text/html";
	}
}
