// Stand-in for the app's own HTTP API server (the /kidstime/*.php paths), which can't be had.
// A small working replacement: JDK HttpServer + Gson, data read from a JSON file at start,
// state (members, favourites, posts, comments, likes, suggestions) kept in memory while it runs.
package kidstime.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Contract: every API call is a POST of form-encoded UTF-8 fields to /kidstime/NAME.php; the reply is
 * {"resultCode": "0000" (or "9999" on a refusal), "returnMessage": text, "resultMap": {model fields}}.
 * Pages: /kidstime/kidstime_interstitial.php, /kidstime/banner.php (HTML) and /kidstime/img/ID.png.
 *
 * Standalone, from the project directory: java -cp <gson.jar> stubs/kidstime/server/ApiServer.java [port] [dataFile]
 *   (or java -cp target/classes:<gson.jar> kidstime.server.ApiServer [port] [dataFile])
 *   (or -Dkidstime.port=8077 -Dkidstime.data=stubs/kidstime/server/kidstime-data.json).
 * In-process: ApiServer s = ApiServer.start(0, path); s.getPort(); s.stop();
 */
public class ApiServer {

	public static final String DEFAULT_DATA = "stubs/kidstime/server/kidstime-data.json";
	public static final int DEFAULT_PORT = 8077;

	static final int PGM_PAGE = 6, VOD_PAGE = 5, DOC_PAGE = 5, COMMENT_PAGE = 5;
	static final String REFUSED = "9999";

	// ---- data (Gson targets of the data file) ----
	static class Data {
		Settings settings;
		List<String> blockedDevices = new ArrayList<String>();
		List<Member> members = new ArrayList<Member>();
		List<Program> programs = new ArrayList<Program>();
		List<Post> posts = new ArrayList<Post>();
		List<Comment> comments = new ArrayList<Comment>();
	}

	static class Settings {
		String interstitialOpt, interstitialViewerOpt, bannerOpt, imageActive, isEvaluatePopup;
		String tnkOption, fbOption, youtubeViewOption, updateHardString, updateSoftString;
		String appVersion, forceUpdate, updateUrl, loginMsg;
		int interstitialTime, deactiveVersionCode, adCycleTime, adStartTime;
	}

	static class Member {
		int id;
		String mobileId, nick, pushKey, deviceId, appVer;
		boolean temp;
		LinkedHashSet<String> favorites = new LinkedHashSet<String>();
	}

	static class Program {
		String id, name, day, added, image, color, source;
		int genre, popularity;
		List<Episode> episodes = new ArrayList<Episode>();
	}

	static class Episode {
		int no;
		String title, date, youtube, link, html;
	}

	static class Post {
		int srl, writer;
		String title, content, linkUrl, regdate, pgm;
		boolean notice;
		LinkedHashSet<Integer> voters = new LinkedHashSet<Integer>();
	}

	static class Comment {
		int srl, doc, writer;
		String content, regdate;
	}

	/** A refusal: answered with its code and message. */
	static class Refusal extends Exception {
		private static final long serialVersionUID = 1L;
		final String code;

		Refusal(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Data data;
	private final List<String[]> suggestions = new ArrayList<String[]>();
	private final Map<String, String> pushKeysByDevice = new HashMap<String, String>();
	private final Map<String, byte[]> imageCache = new HashMap<String, byte[]>();
	private HttpServer http;

	private ApiServer(Data data) {
		this.data = data;
	}

	// ---- start / stop ----

	/** Starts on 127.0.0.1:port (0 = any free port) with the given data file. */
	public static ApiServer start(int port, Path dataFile) throws IOException {
		Data d;
		try (Reader r = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
			d = new Gson().fromJson(r, Data.class);
		}
		final ApiServer server = new ApiServer(d);
		server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				server.handle(ex);
			}
		});
		server.http.start();
		return server;
	}

	/** Starts with the data file from -Dkidstime.data, else stubs/kidstime/server/kidstime-data.json. */
	public static ApiServer start(int port) throws IOException {
		return start(port, Paths.get(System.getProperty("kidstime.data", DEFAULT_DATA)));
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** http://127.0.0.1:PORT (no trailing slash), what APIConstants.SERVER_DOMAIN should hold. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("kidstime.port", DEFAULT_PORT);
		Path file = Paths.get(args.length > 1 ? args[1] : System.getProperty("kidstime.data", DEFAULT_DATA));
		ApiServer server = start(port, file);
		System.out.println("kidstime API stand-in: " + server.getBaseUrl() + " (data " + file + ")");
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
			if (path.startsWith("/kidstime/img/") && path.endsWith(".png")) {
				byte[] png = image(path.substring("/kidstime/img/".length(), path.length() - 4));
				send(ex, png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
				return;
			}
			if (!path.startsWith("/kidstime/") || !path.endsWith(".php")) {
				send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String name = path.substring("/kidstime/".length(), path.length() - 4);
			Map<String, String> p = params(ex);
			if (name.equals("kidstime_interstitial") || name.equals("banner")) {
				String html;
				synchronized (this) {
					html = name.equals("banner") ? bannerPage() : interstitialPage(base);
				}
				send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, Object> reply = new LinkedHashMap<String, Object>();
			try {
				Map<String, Object> resultMap;
				synchronized (this) {
					resultMap = api(name, p, base);
				}
				if (resultMap == null) {
					send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
					return;
				}
				reply.put("resultCode", "0000");
				reply.put("returnMessage", "성공");
				reply.put("resultMap", resultMap);
			} catch (Refusal r) {
				reply.put("resultCode", r.code);
				reply.put("returnMessage", r.getMessage());
				reply.put("resultMap", new LinkedHashMap<String, Object>());
			}
			send(ex, 200, "application/json; charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	/** Query string and form-encoded body, both UTF-8. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		decode(ex.getRequestURI().getRawQuery(), p);
		InputStream in = ex.getRequestBody();
		decode(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
		return p;
	}

	private static void decode(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	// ---- API ----

	private Map<String, Object> api(String name, Map<String, String> p, String base) throws Refusal {
		switch (name) {
		case "kidstime_login":
			return login(p, base);
		case "kidstime_reg_pushkey":
			return regPushKey(p);
		case "get_all_program_name":
			return allProgramNames();
		case "get_pgm_list_v2":
			return programList(p, base);
		case "get_search_pgm_list_v2":
			return searchProgramList(p, base);
		case "get_favorite_pgm_list_v2":
			return favoriteProgramList(p, base);
		case "get_home_rankpgm":
			return homeList(p, base, "homeRankPgmInfoList", byPopularity());
		case "get_home_newestpgm":
			return homeList(p, base, "homeNewestPgmInfoList", byNewest());
		case "get_vod_list_v2":
			return vodList(p);
		case "regist_favorite_v2":
			return favorite(p, true);
		case "except_favorite_v2":
			return favorite(p, false);
		case "get_recommend_board_document_list":
			return documentList(p, base);
		case "get_recommend_board_detail":
			return documentDetail(p, base);
		case "get_recommend_board_search_pgm":
			return boardSearchProgram(p, base);
		case "regist_recommend_board":
			return registDocument(p);
		case "update_recommend_board":
			return updateDocument(p);
		case "delete_document":
			return deleteDocument(p);
		case "regist_comment":
			return registComment(p);
		case "delete_comment":
			return deleteComment(p);
		case "vote_document":
			return voteDocument(p);
		case "regist_suggestion":
			return registSuggestion(p);
		default:
			return null;
		}
	}

	private Map<String, Object> login(Map<String, String> p, String base) {
		String mobileId = str(p, "mbrMbleId");
		String deviceId = str(p, "deviceID");
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		if (data.blockedDevices.contains(mobileId) || data.blockedDevices.contains(deviceId)) {
			r.put("successYn", "N");
			return r;
		}
		Member m = mobileId.isEmpty() ? null : memberByMobileId(mobileId);
		if (m == null) {
			m = newMember(mobileId);
			// 아이디 없이 온 기기: 서버가 만든 아이디 (tempId "Y")
			m.temp = mobileId.isEmpty() || mobileId.equals(str(p, "tempID"));
		}
		m.deviceId = deviceId;
		m.appVer = str(p, "mbrMbleAppVer");
		if (m.pushKey == null && pushKeysByDevice.containsKey(deviceId)) {
			m.pushKey = pushKeysByDevice.get(deviceId);
		}
		Settings s = data.settings;
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("mbrId", m.id);
		info.put("mbrMbleId", m.mobileId);
		info.put("mbrMbleAppVer", s.appVersion);
		info.put("tempId", m.temp ? "Y" : "N");
		info.put("msg", nz(s.loginMsg));
		info.put("forceUpdate", nz(s.forceUpdate));
		info.put("updateUrl", nz(s.updateUrl));
		r.put("successYn", "Y");
		r.put("mbrInfo", info);
		r.put("interstitialOpt", s.interstitialOpt);
		r.put("interstitialViewerOpt", s.interstitialViewerOpt);
		r.put("bannerOpt", s.bannerOpt);
		r.put("deactiveVersionCode", s.deactiveVersionCode);
		r.put("imageActive", s.imageActive);
		r.put("hostName", "");
		r.put("getVodHost", "");
		r.put("interstitialTime", s.interstitialTime);
		r.put("bannerHostName", base + "/kidstime/banner.php");
		r.put("isEvaluatePopup", s.isEvaluatePopup);
		r.put("tnkOption", s.tnkOption);
		r.put("fbOption", s.fbOption);
		r.put("youtubeViewOption", s.youtubeViewOption);
		r.put("updateHardString", s.updateHardString);
		r.put("updateSoftString", s.updateSoftString);
		r.put("adCycleTime", s.adCycleTime);
		r.put("adStartTime", s.adStartTime);
		return r;
	}

	private Map<String, Object> regPushKey(Map<String, String> p) {
		String mobileId = str(p, "mbrMbleId");
		String key = str(p, "mbleOsPushKey");
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		if (mobileId.isEmpty()) {
			// 아직 아이디가 없는 기기: 로그인 때 회원에 붙인다
			pushKeysByDevice.put(str(p, "deviceID"), key);
			r.put("registYn", "Y");
			return r;
		}
		Member m = memberByMobileId(mobileId);
		if (m == null) {
			m = newMember(mobileId);
			m.temp = mobileId.equals(str(p, "tempID"));
		}
		m.pushKey = key;
		r.put("mbrId", m.id);
		r.put("registYn", "Y");
		return r;
	}

	private Map<String, Object> allProgramNames() {
		List<Program> list = new ArrayList<Program>(data.programs);
		Collections.sort(list, byTitle());
		List<Object> names = new ArrayList<Object>();
		for (Program pg : list) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("pgmMenuId", pg.id);
			m.put("pgmNm", pg.name);
			names.add(m);
		}
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("allPgmNm", names);
		return r;
	}

	/** sortCondition best|all (popularity), title, category_srl (program id, newest first); dayCondition all|0-6|end; genreCondition all|1-7. */
	private Map<String, Object> programList(Map<String, String> p, String base) {
		String day = str(p, "dayCondition", "all");
		String genre = str(p, "genreCondition", "all");
		List<Program> list = new ArrayList<Program>();
		for (Program pg : data.programs) {
			if ((day.equals("all") || day.equals(pg.day)) && (genre.equals("all") || genre.equals(String.valueOf(pg.genre)))) {
				list.add(pg);
			}
		}
		return programPage(list, p, base);
	}

	private Map<String, Object> searchProgramList(Map<String, String> p, String base) {
		String keyword = str(p, "pgm_search_keyword_value").trim().toLowerCase(Locale.ROOT);
		List<Program> list = new ArrayList<Program>();
		for (Program pg : data.programs) {
			if (pg.name.toLowerCase(Locale.ROOT).contains(keyword)
					|| pg.name.replace(" ", "").toLowerCase(Locale.ROOT).contains(keyword.replace(" ", ""))) {
				list.add(pg);
			}
		}
		return programPage(list, p, base);
	}

	private Map<String, Object> favoriteProgramList(Map<String, String> p, String base) {
		Member m = memberById(num(p, "mbrId", -1));
		List<Program> list = new ArrayList<Program>();
		if (m != null) {
			for (String id : m.favorites) {
				Program pg = program(id);
				if (pg != null) {
					list.add(pg);
				}
			}
		}
		return programPage(list, p, base);
	}

	private Map<String, Object> programPage(List<Program> list, Map<String, String> p, String base) {
		Collections.sort(list, sorter(str(p, "sortCondition", "best")));
		int[] at = range(list.size(), num(p, "pageNumber", 0), PGM_PAGE);
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("pgmInfoList", pgmInfos(list.subList(at[0], at[1]), base));
		r.put("hasNextPage", at[1] < list.size() ? "Y" : "N");
		return r;
	}

	private Map<String, Object> homeList(Map<String, String> p, String base, String field, Comparator<Program> order) {
		List<Program> list = new ArrayList<Program>(data.programs);
		Collections.sort(list, order);
		int n = Math.max(0, Math.min(list.size(), num(p, "reqNumber", 10)));
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put(field, pgmInfos(list.subList(0, n), base));
		r.put("hasNextPage", "N");
		return r;
	}

	/** orderOption episode (number, ascending) | recent (date, newest first); pageNumber 0 with pageOption p returns pages 0..p. */
	private Map<String, Object> vodList(Map<String, String> p) throws Refusal {
		final Program pg = program(str(p, "vodMenuId"));
		if (pg == null) {
			throw new Refusal(REFUSED, "프로그램 정보를 찾을 수 없습니다.");
		}
		List<Episode> eps = new ArrayList<Episode>(pg.episodes);
		if (str(p, "orderOption", "episode").equals("recent")) {
			Collections.sort(eps, new Comparator<Episode>() { public int compare(Episode a, Episode b) { int c = b.date.compareTo(a.date); return c != 0 ? c : b.no - a.no; } });
		} else {
			Collections.sort(eps, new Comparator<Episode>() { public int compare(Episode a, Episode b) { return a.no - b.no; } });
		}
		int page = Math.max(0, num(p, "pageNumber", 0));
		int from = page * VOD_PAGE, to = from + VOD_PAGE;
		int option = num(p, "pageOption", 0);
		if (page == 0 && option > 0) {
			// 저장된 페이지까지 한 번에: 0..option 페이지 (마지막 페이지를 넘지 않게)
			page = Math.min(option, Math.max(0, (eps.size() - 1) / VOD_PAGE));
			to = (page + 1) * VOD_PAGE;
		}
		from = Math.min(from, eps.size());
		to = Math.min(to, eps.size());
		List<Object> videos = new ArrayList<Object>();
		for (Episode e : eps.subList(from, to)) {
			Map<String, Object> v = new LinkedHashMap<String, Object>();
			v.put("feedId", String.valueOf(Integer.parseInt(pg.id) * 1000 + e.no));
			v.put("feedTitle", e.title);
			// 없는 값은 보내지 않는다 (앱이 null 로 구분)
			putIf(v, "apndVodUrl", e.youtube);
			putIf(v, "apndLinkUrl", e.link);
			putIf(v, "htmlPage", e.html);
			videos.add(v);
		}
		Member m = memberById(num(p, "mbrId", -1));
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("videoList", videos);
		r.put("hasNextPage", to < eps.size() ? "Y" : "N");
		r.put("pageNumber", page);
		r.put("favoritePgm", m == null ? "" : String.join(";", m.favorites));
		return r;
	}

	private Map<String, Object> favorite(Map<String, String> p, boolean add) throws Refusal {
		Member m = member(p);
		Program pg = program(str(p, "pgmMenuId"));
		if (pg == null) {
			throw new Refusal(REFUSED, "프로그램 정보를 찾을 수 없습니다.");
		}
		if (add) {
			m.favorites.add(pg.id);
		} else {
			m.favorites.remove(pg.id);
		}
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("favoritePgm", String.join(";", m.favorites));
		return r;
	}

	// ---- board ----

	private Map<String, Object> documentList(Map<String, String> p, String base) {
		List<Post> list = new ArrayList<Post>(data.posts);
		// 공지 먼저, 그다음 최근 글
		Collections.sort(list, new Comparator<Post>() { public int compare(Post a, Post b) {
			int c = a.notice != b.notice ? (a.notice ? -1 : 1) : b.regdate.compareTo(a.regdate);
			return c != 0 ? c : b.srl - a.srl;
		} });
		int me = num(p, "mbrId", -1);
		int[] at = range(list.size(), num(p, "pageNumber", 0), DOC_PAGE);
		List<Object> docs = new ArrayList<Object>();
		for (Post d : list.subList(at[0], at[1])) {
			docs.add(document(d, me, base));
		}
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("documentList", docs);
		r.put("hasNextPage", at[1] < list.size() ? "Y" : "N");
		return r;
	}

	/** The post as documentList[0] and one page of its comments (oldest first). */
	private Map<String, Object> documentDetail(Map<String, String> p, String base) throws Refusal {
		Post d = post(p);
		List<Comment> list = commentsOf(d.srl);
		int[] at = range(list.size(), num(p, "pageNumber", 0), COMMENT_PAGE);
		List<Object> comments = new ArrayList<Object>();
		for (Comment c : list.subList(at[0], at[1])) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("commentSrl", String.valueOf(c.srl));
			m.put("content", c.content);
			m.put("userSrl", String.valueOf(c.writer));
			m.put("userNick", nick(c.writer));
			m.put("regdate", c.regdate);
			comments.add(m);
		}
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("documentList", Collections.singletonList(document(d, num(p, "mbrId", -1), base)));
		r.put("commentList", comments);
		r.put("hasNextPage", at[1] < list.size() ? "Y" : "N");
		return r;
	}

	/** Only the program's header fields, so a form being edited keeps its title and content. */
	private Map<String, Object> boardSearchProgram(Map<String, String> p, String base) throws Refusal {
		Program pg = program(str(p, "pgmMenuId"));
		if (pg == null) {
			throw new Refusal(REFUSED, "애니 정보를 찾을 수 없습니다.");
		}
		Map<String, Object> doc = new LinkedHashMap<String, Object>();
		doc.put("aniCategorySrl", pg.id);
		doc.put("aniTitle", pg.name);
		doc.put("aniThumbnailUrl", imageUrl(pg, base));
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("documentList", Collections.singletonList(doc));
		r.put("commentList", new ArrayList<Object>());
		r.put("hasNextPage", "N");
		return r;
	}

	private Map<String, Object> registDocument(Map<String, String> p) throws Refusal {
		Member m = member(p);
		Post d = new Post();
		fillDocument(d, p);
		d.srl = 1;
		for (Post o : data.posts) {
			d.srl = Math.max(d.srl, o.srl + 1);
		}
		d.writer = m.id;
		d.regdate = now();
		data.posts.add(d);
		return one("docSrl", String.valueOf(d.srl));
	}

	private Map<String, Object> updateDocument(Map<String, String> p) throws Refusal {
		Post d = ownPost(p, "본인이 작성한 글만 수정할 수 있습니다.");
		fillDocument(d, p);
		return one("docSrl", String.valueOf(d.srl));
	}

	private void fillDocument(Post d, Map<String, String> p) throws Refusal {
		String title = str(p, "title").trim(), content = str(p, "content").trim();
		if (title.isEmpty() || content.isEmpty()) {
			throw new Refusal(REFUSED, "제목과 내용을 입력해주세요.");
		}
		String pgm = str(p, "pgmMenuId");
		if (!pgm.isEmpty() && program(pgm) == null) {
			throw new Refusal(REFUSED, "애니 정보를 찾을 수 없습니다.");
		}
		d.title = title;
		d.content = content;
		d.linkUrl = str(p, "linkUrl");
		d.pgm = pgm.isEmpty() ? null : pgm;
	}

	private Map<String, Object> deleteDocument(Map<String, String> p) throws Refusal {
		Post d = ownPost(p, "본인이 작성한 글만 삭제할 수 있습니다.");
		data.posts.remove(d);
		data.comments.removeAll(commentsOf(d.srl));
		return one("docSrl", String.valueOf(d.srl));
	}

	private Map<String, Object> registComment(Map<String, String> p) throws Refusal {
		Member m = member(p);
		Post d = post(p);
		String content = str(p, "content").trim();
		if (content.length() < 2) {
			throw new Refusal(REFUSED, "두 글자 이상 입력하세요.");
		}
		Comment c = new Comment();
		c.srl = 1;
		for (Comment o : data.comments) {
			c.srl = Math.max(c.srl, o.srl + 1);
		}
		c.doc = d.srl;
		c.writer = m.id;
		c.content = content;
		c.regdate = now();
		data.comments.add(c);
		return one("commentSrl", String.valueOf(c.srl));
	}

	private Map<String, Object> deleteComment(Map<String, String> p) throws Refusal {
		Member m = member(p);
		String srl = str(p, "commentSrl");
		for (Comment c : data.comments) {
			if (String.valueOf(c.srl).equals(srl)) {
				if (c.writer != m.id) {
					throw new Refusal(REFUSED, "본인이 작성한 댓글만 삭제할 수 있습니다.");
				}
				data.comments.remove(c);
				return one("commentSrl", srl);
			}
		}
		throw new Refusal(REFUSED, "이미 삭제된 댓글입니다.");
	}

	private Map<String, Object> voteDocument(Map<String, String> p) throws Refusal {
		Member m = member(p);
		Post d = post(p);
		if (d.writer == m.id) {
			throw new Refusal(REFUSED, "자신의 글에는 좋아요를 할 수 없습니다");
		}
		if (!d.voters.add(m.id)) {
			throw new Refusal(REFUSED, "이미 좋아요를 눌렀습니다");
		}
		return one("votedCount", d.voters.size());
	}

	private Map<String, Object> registSuggestion(Map<String, String> p) throws Refusal {
		Member m = member(p);
		String content = str(p, "content").trim();
		if (content.isEmpty()) {
			throw new Refusal(REFUSED, "내용을 입력해주세요.");
		}
		suggestions.add(new String[] { String.valueOf(m.id), content, now() });
		return one("suggestionCount", suggestions.size());
	}

	private Map<String, Object> document(Post d, int me, String base) {
		Program pg = d.pgm == null ? null : program(d.pgm);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("docSrl", String.valueOf(d.srl));
		m.put("title", d.title);
		m.put("content", d.content);
		m.put("linkUrl", nz(d.linkUrl));
		m.put("userSrl", String.valueOf(d.writer));
		m.put("userNick", nick(d.writer));
		m.put("regdate", d.regdate);
		m.put("isNotice", d.notice ? "Y" : "N");
		m.put("commentCount", commentsOf(d.srl).size());
		m.put("votedCount", d.voters.size());
		m.put("amILiked", d.voters.contains(me));
		m.put("aniCategorySrl", pg == null ? "" : pg.id);
		m.put("aniTitle", pg == null ? "" : pg.name);
		m.put("aniThumbnailUrl", pg == null ? "" : imageUrl(pg, base));
		return m;
	}

	private Post post(Map<String, String> p) throws Refusal {
		String srl = str(p, "docSrl");
		for (Post d : data.posts) {
			if (String.valueOf(d.srl).equals(srl)) {
				return d;
			}
		}
		throw new Refusal(REFUSED, "삭제되었거나 없는 글입니다.");
	}

	private Post ownPost(Map<String, String> p, String message) throws Refusal {
		Member m = member(p);
		Post d = post(p);
		if (d.writer != m.id) {
			throw new Refusal(REFUSED, message);
		}
		return d;
	}

	private List<Comment> commentsOf(int doc) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : data.comments) {
			if (c.doc == doc) {
				list.add(c);
			}
		}
		return list;
	}

	// ---- members and programs ----

	private Member member(Map<String, String> p) throws Refusal {
		Member m = memberById(num(p, "mbrId", -1));
		if (m == null) {
			throw new Refusal(REFUSED, "회원 정보가 없습니다. 앱을 다시 실행해주세요.");
		}
		return m;
	}

	private Member memberById(int id) {
		for (Member m : data.members) {
			if (m.id == id) {
				return m;
			}
		}
		return null;
	}

	private Member memberByMobileId(String mobileId) {
		for (Member m : data.members) {
			if (mobileId.equals(m.mobileId)) {
				return m;
			}
		}
		return null;
	}

	private Member newMember(String mobileId) {
		Member m = new Member();
		m.id = 1;
		for (Member o : data.members) {
			m.id = Math.max(m.id, o.id + 1);
		}
		m.mobileId = mobileId.isEmpty() ? String.format("KTTEMP%08d", m.id) : mobileId;
		m.nick = "회원" + m.id;
		data.members.add(m);
		return m;
	}

	private String nick(int id) {
		Member m = memberById(id);
		return m == null ? "탈퇴회원" : m.nick;
	}

	private Program program(String id) {
		for (Program pg : data.programs) {
			if (pg.id.equals(id)) {
				return pg;
			}
		}
		return null;
	}

	private List<Object> pgmInfos(List<Program> list, String base) {
		List<Object> out = new ArrayList<Object>();
		for (Program pg : list) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("pgmMenuId", pg.id);
			m.put("pgmNm", pg.name);
			m.put("apndImgUrl", imageUrl(pg, base));
			putIf(m, "source", pg.source);
			out.add(m);
		}
		return out;
	}

	private static String imageUrl(Program pg, String base) {
		return pg.image == null || pg.image.isEmpty() ? "" : base + pg.image;
	}

	private Comparator<Program> sorter(String sort) {
		if (sort.equals("title")) {
			return byTitle();
		}
		if (sort.equals("category_srl")) {
			return new Comparator<Program>() { public int compare(Program a, Program b) { return Integer.parseInt(b.id) - Integer.parseInt(a.id); } };
		}
		return byPopularity();
	}

	private static Comparator<Program> byPopularity() {
		return new Comparator<Program>() { public int compare(Program a, Program b) { return a.popularity != b.popularity ? b.popularity - a.popularity : a.id.compareTo(b.id); } };
	}

	private static Comparator<Program> byNewest() {
		return new Comparator<Program>() { public int compare(Program a, Program b) { int c = b.added.compareTo(a.added); return c != 0 ? c : b.id.compareTo(a.id); } };
	}

	private static Comparator<Program> byTitle() {
		final Collator collator = Collator.getInstance(Locale.KOREAN);
		return new Comparator<Program>() { public int compare(Program a, Program b) { return collator.compare(a.name, b.name); } };
	}

	// ---- pages ----

	private String bannerPage() {
		List<Program> list = new ArrayList<Program>(data.programs);
		Collections.sort(list, byPopularity());
		Program top = list.get(0);
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\"></head>"
				+ "<body style=\"margin:0;background:" + top.color + ";font-family:sans-serif;color:#fff\">"
				+ "<div style=\"padding:12px;font-size:16px\">오늘의 인기 애니 <b>" + esc(top.name) + "</b> (" + top.episodes.size()
				+ "화)</div></body></html>";
	}

	private String interstitialPage(String base) {
		List<Program> list = new ArrayList<Program>(data.programs);
		Collections.sort(list, byNewest());
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"></head><body style=\"font-family:sans-serif\">"
				+ "<h3>새로 들어온 애니</h3><ul>");
		for (Program pg : list.subList(0, Math.min(3, list.size()))) {
			sb.append("<li>");
			if (!imageUrl(pg, base).isEmpty()) {
				sb.append("<img src=\"").append(imageUrl(pg, base)).append("\" width=\"60\" height=\"45\"> ");
			}
			sb.append(esc(pg.name)).append("</li>");
		}
		return sb.append("</ul></body></html>").toString();
	}

	/** A plain placeholder: one solid colour per program (its data colour). */
	private synchronized byte[] image(String id) throws IOException {
		Program pg = program(id);
		if (pg == null) {
			return null;
		}
		byte[] png = imageCache.get(id);
		if (png == null) {
			BufferedImage img = new BufferedImage(240, 180, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.decode(pg.color != null ? pg.color : "#E3807F").getRGB();
			for (int y = 0; y < img.getHeight(); y++) {
				for (int x = 0; x < img.getWidth(); x++) {
					img.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			png = out.toByteArray();
			imageCache.put(id, png);
		}
		return png;
	}

	// ---- helpers ----

	/** {from, to} of page number page (per rows a page) in a list of n rows. */
	private static int[] range(int n, int page, int per) {
		int from = Math.min(n, Math.max(0, page) * per);
		return new int[] { from, Math.min(n, from + per) };
	}

	private static String str(Map<String, String> p, String name) {
		return str(p, name, "");
	}

	private static String str(Map<String, String> p, String name, String def) {
		String v = p.get(name);
		return v == null || v.isEmpty() ? def : v;
	}

	private static int num(Map<String, String> p, String name, int def) {
		try {
			return Integer.parseInt(str(p, name).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	private static void putIf(Map<String, Object> m, String name, String value) {
		if (value != null && !value.isEmpty()) {
			m.put(name, value);
		}
	}

	private static Map<String, Object> one(String name, Object value) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put(name, value);
		return r;
	}

	private static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
