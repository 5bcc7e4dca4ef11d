// A small stand-in for the app's guides and forum server (all its hosts), written for tests. JDK only, on
// 127.0.0.1:80, answers by path; data in memory, seeded from stubs/server-data.txt (relative to the working
// directory). The system property stubserver.version, when set, replaces the data's app version in ping.php.
package stubserver;

import com.sun.net.httpserver.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;
import java.util.stream.*;
import javax.imageio.ImageIO;
import static java.nio.charset.StandardCharsets.*;

public class GuideServer {
	/**
	 * G is put in front of guide thumbnail and avatar paths in the JSON replies, and S in front of
	 * picture paths and thread links in the forum HTML.
	 */
	static final String G = "http://guides.example", S = "http://app.guidesite.example";
	// Records are built from data line fields (kind first), new ones too.
	static class Guide {
		String serial, type, title, thumb, time, nick, avatar, detail; int hits, likes;
		/**
		 * Field 0 is the record kind, so a G line needs at least 11 fields. num turns bad hit or
		 * like counts into 0, and pic seeds a PNG for the thumbnail and the avatar.
		 */
		Guide(String[] f) { serial = f[1]; type = f[2]; title = f[3]; thumb = f[4]; hits = num(f[5]); likes = num(f[6]);
			time = f[7]; nick = f[8]; avatar = f[9]; detail = f[10]; pic(thumb); pic(avatar); }
	}
	static class Topic {
		int id, likes; long time; String section, ucode, pic, detail;
		/**
		 * Unlike num, Long.parseLong throws on a bad time, which makes load fail for seeded lines.
		 * post_a_thread.php passes a kind and time it builds itself.
		 */
		Topic(String... f) { id = num(f[1]); section = f[2]; ucode = f[3]; time = Long.parseLong(f[4]); likes = num(f[5]);
			pic = f[6]; detail = f[7]; pic(pic); }
	}
	static class Comment {
		int id, thread; long time; String parents, ucode, detail;
		/**
		 * parents is kept as plain text and is shown only as "re #" plus that text.
		 */
		Comment(String... f) { id = num(f[1]); thread = num(f[2]); parents = f[3]; ucode = f[4]; time = Long.parseLong(f[5]); detail = f[6]; }
	}
	/**
	 * An empty body is sent with no content, just as a HEAD request is.
	 */
	record R(int code, String type, byte[] body) {}
	static List<Guide> guides = new ArrayList<>();
	static List<Topic> topics = new ArrayList<>();
	static List<Comment> comments = new ArrayList<>();
	/**
	 * Each entry is a copy of the query (and form) fields of one request_a_guide.php call.
	 */
	static List<Map<String, String>> requests = new ArrayList<>(); // guide requests
	static Map<String, String[]> users = new HashMap<>(); // ucode -> {nickname, avatar}
	static Map<String, byte[]> files = new HashMap<>();   // path -> PNG bytes
	/**
	 * Used for any ucode missing from users. edit_user.php clones it, so editing a user never
	 * changes this shared array.
	 */
	static final String[] DEF = {"Guest", "/love_start/tattoo/pics/guest.png"};
	/**
	 * Set by the V line. download is sent as update_url only when version is newer than the
	 * client's.
	 */
	static String version = "0", download = "";
	/**
	 * Four values from the P line, which fill the single neitui_list entry of ping.php.
	 */
	static String[] promo = {"", "", "", ""};
	/**
	 * Shared by thread pictures and avatars, so every upload gets a distinct file name across
	 * both.
	 */
	static int uploads;

	/**
	 * A thread joining itself waits forever, which keeps the JVM alive while the daemon server
	 * threads serve.
	 */
	public static void main(String[] args) throws Exception { start(); Thread.currentThread().join(); }

	// Once per JVM: a system property guards it, as several class loaders may load this class.
	public static synchronized void start() {
		if (System.getProperty("stubserver.started") != null) return;
		try {
			load();
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			s.createContext("/", GuideServer::handle);
			s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "guide-server"); t.setDaemon(true); return t; }));
			Thread t = new Thread(s::start); // the dispatcher thread inherits this thread's daemon flag
			// Joining waits only until HttpServer.start returns, which it does once its dispatcher
			// is running.
			t.setDaemon(true); t.start(); t.join();
			// The property is set only after a successful start, so after a BindException a later
			// call tries again.
			System.setProperty("stubserver.started", "true");
		} catch (BindException e) {
			// The error is only logged, so the caller goes on with whatever answers on port 80.
			System.err.println("GuideServer: port 80 taken, a stand-in may run there: " + e);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void load() throws IOException {
		// An IOException here, or a bad line, reaches start and is rethrown as an
		// IllegalStateException.
		for (String line : Files.readAllLines(Paths.get("stubs/server-data.txt"), UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) continue;
			// The limit of -1 keeps trailing empty fields, so "U|7|Bo|" still has four fields and
			// the constructors can index them.
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
				case "V" -> { version = f[1]; download = f[2]; }
				case "P" -> promo = Arrays.copyOfRange(f, 1, 5);
				case "U" -> { users.put(f[1], new String[]{f[2], f[3]}); pic(f[3]); }
				case "G" -> guides.add(new Guide(f));
				case "T" -> topics.add(new Topic(f));
				case "C" -> comments.add(new Comment(f));
				// Any unknown kind aborts the whole load rather than skipping the line.
				default -> throw new IOException("bad line: " + line);
			}
		}
		pic(DEF[1]);
	}

	/**
	 * Paths not ending in .png, the empty path for instance, get no file, so a request for them
	 * gives 404.
	 */
	static void pic(String path) { // a small solid-colour PNG for each seeded picture path
		if (!path.endsWith(".png") || files.containsKey(path)) return;
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		// The colour is the low 24 bits of the path's hash, so a path always gets the same colour.
		// The index i walks the 16x16 grid row by row, so i = 17 is pixel (1, 1).
		for (int i = 0; i < 256; i++) img.setRGB(i % 16, i / 16, path.hashCode() & 0xffffff);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new UncheckedIOException(e); }
		files.put(path, out.toByteArray());
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String m = ex.getRequestMethod(), ct = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			R r;
			// The executor runs handlers on many threads, and route reads and changes the shared
			// static lists and maps, so all routing holds the class lock.
			synchronized (GuideServer.class) { r = route(ex.getRequestURI().getPath(), q, ct == null ? "" : ct, body); }
			ex.getResponseHeaders().set("Content-Type", r.type);
			boolean none = "HEAD".equals(m) || r.body.length == 0;
			ex.sendResponseHeaders(r.code, none ? -1 : r.body.length);
			if (!none) ex.getResponseBody().write(r.body);
		} catch (RuntimeException e) {
			// Any RuntimeException from routing becomes a bare 500.
			e.printStackTrace(); ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	static R route(String p, Map<String, String> q, String ct, byte[] body) {
		// Parsing runs first because it adds form text fields to q, so later lookups such as
		// detail or section see posted fields as well as the query.
		Map<String, byte[]> up = ct.startsWith("multipart/form-data") ? multipart(ct, body, q) : Map.of();
		// now is in seconds. A request with no ucode uses "-1".
		String now = "" + System.currentTimeMillis() / 1000, uc = q.getOrDefault("ucode", "-1");
		Guide g = guides.stream().filter(x -> x.serial.equals(q.get("id"))).findFirst().orElse(null);
		Topic t = topics.stream().filter(x -> ("" + x.id).equals(q.get("thread_id"))).findFirst().orElse(null);
		switch (p) {
			case "/gonglue_xilie/browse_guides.php": {
				// A cat with the fixed 15-character prefix is matched without it; any other cat is
				// matched as it is.
				String c = q.getOrDefault("cat", ""), type = c.startsWith("farmheroessaga-") ? c.substring(15) : c;
				return list(guides.stream().filter(x -> x.type.equals(type)), q);
			}
			case "/gonglue_xilie/search_guides.php": {
				String k = q.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
				// The keyword matches a case-insensitive substring of the title or detail. An
				// empty keyword matches every guide.
				return list(guides.stream().filter(x -> (x.title + "\n" + x.detail).toLowerCase(Locale.ROOT).contains(k)), q);
			}
			case "/gonglue_xilie/browse_a_guide.php":
				if (g == null) return json("{\"status\":0}");
				// The count is raised before the reply is built, so a guide seeded with 5 hits
				// reports 6 on its first view.
				g.hits++;
				return json("{\"status\":1,\"content\":" + obj("title", g.title, "serial", g.serial, "detail", g.detail,
						"nickname", g.nick, "hits", "" + g.hits, "likes", "" + g.likes, "avatar", G + g.avatar,
						"create_time", g.time) + "}");
			case "/gonglue_xilie/proc/ding.php":
				if (g == null) return nf();
				g.likes++;
				return ok();
			case "/gonglue_xilie/ping.php": {
				// For example, server "1.10" against client "1.9" compares 1 with 1, then 10 with
				// 9, so update_url is the download. "1.0" against "1" is equal, so update_url is
				// empty.
				String u = newer(System.getProperty("stubserver.version", version), q.getOrDefault("version", "0")) ? download : "";
				return json("{\"status\":1,\"update_url\":" + js(u) + ",\"neitui_list\":[" + obj("headline", promo[0],
						"description", promo[1], "url", promo[2], "url_scheme", promo[3]) + "]}");
			}
			case "/gonglue_xilie/proc/request_a_guide.php":
				requests.add(new HashMap<>(q));
				return ok();
			case "/taolunqu/browse_threads.php": {
				// Each key is negated so the sort is descending. An unknown or missing tab gives
				// 404.
				Comparator<Topic> c = switch (q.getOrDefault("tab", "")) {
					case "new" -> Comparator.comparingLong(x -> -x.time);
					case "hot" -> Comparator.comparingInt(x -> -x.likes);
					case "trending" -> Comparator.comparingLong(x -> -count(x.id));
					default -> null;
				};
				if (c == null) return nf();
				String sec = q.getOrDefault("section", "44");
				// Equal keys put the higher id first. Page 2 skips 10 threads and shows the next
				// 10.
				return html("<title>Forum</title></head><body>\n" + topics.stream().filter(x -> x.section.equals(sec))
						.sorted(c.thenComparingInt(x -> -x.id)).skip(10L * (page(q) - 1)).limit(10)
						.map(x -> "<div class=\"thread\"><a href=\"http://a.com/" + S + "/taolunqu/browse_a_thread.php?thread_id="
								+ x.id + "&page=1&section=" + x.section + "\">" + he(x.detail) + "</a> by "
								+ he(nick(x.ucode)) + ", " + x.likes + " likes, " + count(x.id) + " comments" + img(x.pic) + "</div>\n").collect(Collectors.joining()));
			}
			case "/taolunqu/browse_a_thread.php":
				if (t == null) return nf();
				// The script raises the shown like count whenever the request completes, without
				// reading the reply.
				return html("<title>Thread</title><script>\nfunction ding_a_thread(){var x=new XMLHttpRequest();"
						+ "x.onload=function(){var e=document.getElementById('likes');e.innerHTML=parseInt(e.innerHTML)+1;};"
						+ "x.open('GET','/taolunqu/proc/ding_a_thread.php?thread_id=" + t.id + "',true);x.send();}\n"
						+ "function load_new_comment(){location.reload();}\n</script></head><body>\n<div id=\"thread\"><b>"
						+ he(nick(t.ucode)) + "</b><p>" + he(t.detail) + "</p>" + img(t.pic) + " <span id=\"likes\">" + t.likes
						+ "</span> likes</div>\n<a href=\"http://a.com/comment?thread_id=" + t.id + "\">Comment</a>\n"
						+ comments.stream().filter(c -> c.thread == t.id) // in id order
						.map(c -> "<div class=\"comment\" id=\"c" + c.id + "\"><b>" + he(nick(c.ucode)) + "</b>"
								+ (c.parents.isEmpty() ? "" : " re #" + he(c.parents)) + "<p>" + he(c.detail)
								+ "</p><a href=\"http://c.com/[" + c.id + "]\">Reply</a></div>\n").collect(Collectors.joining()));
			case "/taolunqu/proc/ding_a_thread.php":
				if (t == null) return nf();
				t.likes++;
				return ok();
			case "/taolunqu/proc/post_a_comment.php":
				if (t == null) return nf();
				// The new id is one more than the largest, for example 8 after ids 3 and 7, or 1
				// when there are none.
				comments.add(new Comment("C", "" + (comments.stream().mapToInt(c -> c.id).max().orElse(0) + 1), "" + t.id,
						q.getOrDefault("parents", ""), uc, now, q.getOrDefault("detail", "")));
				return ok();
			case "/taolunqu/proc/post_a_thread.php": {
				String pic = "";
				// A non-picture upload is refused with 400 before anything is stored. A thread
				// posted with no picture keeps an empty pic, and img then renders nothing.
				if (up.containsKey("pic") && !image(up.get("pic"))) return new R(400, "text/plain", "Not a picture".getBytes(UTF_8));
				if (up.containsKey("pic")) files.put(pic = "/uploads/" + ++uploads + ".png", up.get("pic"));
				topics.add(new Topic("T", "" + (topics.stream().mapToInt(x -> x.id).max().orElse(0) + 1),
						q.getOrDefault("section", "44"), uc, now, "0", pic, q.getOrDefault("detail", "")));
				return ok();
			}
			case "/love_start/tattoo/a_user.php": {
				// Unknown users get the defaults without being added.
				String[] u = users.getOrDefault(uc, DEF);
				return json("{\"the_user\":" + obj("nickname", u[0], "avatar", u[1]) + "}");
			}
			case "/love_start/tattoo/proc/edit_user.php": {
				String[] u = users.computeIfAbsent(uc, k -> DEF.clone());
				if (q.containsKey("nickname")) u[0] = q.get("nickname");
				if (up.containsKey("avatar")) files.put(u[1] = "/love_start/tattoo/uploads/" + ++uploads + ".png", up.get("avatar"));
				return ok();
			}
			default:
				// Seeded and uploaded pictures are served by exact path. Any other path gives 404.
				byte[] f = files.get(p);
				return f == null ? nf() : new R(200, "image/png", f);
		}
	}

	static R list(Stream<Guide> s, Map<String, String> q) { // ten a page, newest first
		// A time that is not a whole number throws, and handle turns that into a 500.
		return json("{\"status\":1,\"list\":[" + s.sorted(Comparator.comparingLong((Guide g) -> -Long.parseLong(g.time)))
				.skip(10L * (page(q) - 1)).limit(10)
				.map(g -> obj("serial", g.serial, "title", g.title, "thu_path", G + g.thumb, "hits", "" + g.hits,
						"likes", "" + g.likes, "create_time", g.time, "nickname", g.nick, "avatar", G + g.avatar))
				.collect(Collectors.joining(",")) + "]}");
	}

	static long count(int thread) { return comments.stream().filter(c -> c.thread == thread).count(); }
	static String nick(String ucode) { return users.getOrDefault(ucode, DEF)[0]; }
	/**
	 * A missing, non-numeric or zero page becomes page 1.
	 */
	static int page(Map<String, String> q) { return Math.max(1, num(q.getOrDefault("page", "1"))); }
	static String img(String pic) {
		return pic.isEmpty() ? "" : " <a href=\"http://b.com/" + S + pic + "\"><img src=\"" + S + pic + "\"></a>";
	}
	/**
	 * Any parse failure, including a null string, yields 0.
	 */
	static int num(String s) { try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return 0; } }

	static boolean newer(String a, String b) { // is version a newer than version b, part by part as numbers?
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = num(i < x.length ? x[i] : "0") - num(i < y.length ? y[i] : "0");
			if (d != 0) return d > 0;
		}
		return false;
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			// A key without '=' maps to "". Empty pairs from "&&" are skipped, and a repeated key
			// keeps its last value.
			if (!kv.isEmpty()) q.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
		}
		return q;
	}
	/**
	 * URLDecoder also turns '+' into a space. A malformed escape leaves the text undecoded.
	 */
	static String dec(String s) { try { return URLDecoder.decode(s, UTF_8); } catch (IllegalArgumentException e) { return s; } }

	// Text fields go into q; file parts are returned by name.
	static Map<String, byte[]> multipart(String ct, byte[] body, Map<String, String> q) {
		Map<String, byte[]> out = new HashMap<>();
		String bd = attr(ct, "boundary");
		// ISO-8859-1 maps each byte to one char and back, so binary file parts survive splitting
		// as a string. The preamble and the closing "--" piece have no name and are skipped.
		if (bd != null) for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + bd))) {
			int h = part.indexOf("\r\n\r\n");
			String head = h < 0 ? "" : part.substring(0, h), name = attr(head, "name");
			if (name == null) continue;
			String data = part.substring(h + 4);
			// The CRLF just before the next boundary belongs to the delimiter, not to the data.
			byte[] d = (data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data).getBytes(ISO_8859_1);
			// Text fields overwrite query parameters of the same name.
			if (attr(head, "filename") != null) out.put(name, d); else q.put(name, new String(d, UTF_8));
		}
		return out;
	}
	static String attr(String head, String a) {
		// Requiring ';' or whitespace before the name keeps "name" from matching inside
		// "filename". In form-data; name="pic"; filename="a.png", name gives pic. A quoted value
		// comes from group 2, a bare one from group 1.
		Matcher m = Pattern.compile("[;\\s]" + a + "=(\"([^\"]*)\"|[^;\\s]+)").matcher(head);
		return m.find() ? (m.group(2) != null ? m.group(2) : m.group(1)) : null;
	}

	static String obj(String... kv) {
		StringBuilder b = new StringBuilder("{");
		// Arguments alternate key, value, so the count must be even.
		for (int i = 0; i < kv.length; i += 2) b.append(i > 0 ? "," : "").append(js(kv[i])).append(':').append(js(kv[i + 1]));
		return b.append('}').toString();
	}
	static String js(String s) {
		// Backslashes are escaped first so the escapes added after them are not doubled.
		return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t") + '"';
	}
	/**
	 * '&' is replaced first so the entities added later are not escaped again.
	 */
	static String he(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

	static boolean image(byte[] b) {
		// ImageIO.read returns null for data that no installed reader recognises.
		try { return ImageIO.read(new ByteArrayInputStream(b)) != null; } catch (IOException e) { return false; }
	}

	static R json(String s) { return new R(200, "application/json; charset=utf-8", s.getBytes(UTF_8)); }
	static R html(String s) {
		// Callers supply the title and the closing "</head><body>" themselves.
		return new R(200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\">" + s + "</body></html>\n").getBytes(UTF_8));
	}
	static R ok() { return json("{\"status\":1}"); }
	static R nf() { return new R(404, "text/plain", "Not found".getBytes(UTF_8)); }
}
