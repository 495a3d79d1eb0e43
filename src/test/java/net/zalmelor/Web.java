/*
 * Runs the webapp in embedded Jetty and gives the tests an HTTP client and direct database access.
 * start installs a default CookieManager before any request, so every HttpURLConnection shares one
 * cookie jar; sessionId reads the session cookie from it, and sessionAttribute uses that cookie to
 * find the same session inside the server. nav and article insert rows over JDBC through ConnTools
 * and return their generated ids, which the tests then use in page URLs. get, post and postFile
 * all end in read, which returns the body even for error status codes.
 */
package net.zalmelor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.ColumnListHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;
import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.session.SessionHandler;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.FragmentConfiguration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.MetaInfConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;

import net.beldelix.ConnTools;

/** The webapp in embedded Jetty on port 8080, a cookie-keeping client, and the database. */
public final class Web {

	public static final String SITE = "http://localhost:8080";
	/**
	 * Stays null until start runs; sessionAttribute uses it to reach the server's sessions.
	 */
	static WebAppContext context;

	/** Starts the webapp once for all the test classes. */
	public static synchronized void start() throws Exception {
		// The synchronized null check lets every test class call start while the server is built
		// only once per JVM.
		if (context != null) {
			return;
		}
		// The jar has to be in place before the first connection, or session cookies would not be
		// kept between requests.
		CookieHandler.setDefault(new CookieManager());
		Server server = new Server(8080);
		context = new WebAppContext("src/main/webapp", "/");
		// AnnotationConfiguration is included so that annotated servlets and listeners are scanned
		// and registered.
		context.setConfigurations(new Configuration[] { new AnnotationConfiguration(), new WebInfConfiguration(),
				new WebXmlConfiguration(), new MetaInfConfiguration(), new FragmentConfiguration(),
				new JettyWebXmlConfiguration() });
		// Adds the compiled main classes to the webapp's classpath, since it is served straight
		// from the source folder.
		context.setExtraClasspath("target/classes");
		server.setHandler(context);
		// The server is never stopped and keeps running until the JVM exits.
		server.start();
	}

	/** This client's session cookie, or null. */
	public static String sessionId() {
		// The cast relies on start having installed a CookieManager as the default handler.
		for (HttpCookie cookie : ((CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies()) {
			if (cookie.getName().equals("JSESSIONID")) {
				return cookie.getValue();
			}
		}
		return null;
	}

	/** The value of a session attribute of this client's session on the server. */
	public static Object sessionAttribute(String name) throws Exception {
		SessionHandler sessions = context.getSessionHandler();
		// getId turns the cookie's id into the id the session handler stores sessions under; with
		// no cookie the result is null.
		return sessionId() == null ? null : sessions.getSession(sessions.getSessionIdManager().getId(sessionId())).getAttribute(name);
	}

	/** A nav of that type (1 cover, 2 list) under parentId, with the default templates. */
	public static int nav(String name, int type, int parentId) throws Exception {
		// The url column gets "/n" plus the current nanoTime, so every nav gets a different url.
		return insert("insert into cms_navmenu(parentid,name,type,templateindex,templatelist,templateview,url)"
				+ " values(?,?,?,'/templates/default/cover.htm','/templates/default/list.htm',"
				+ "'/templates/default/view.htm',?)", parentId, name, type, "/n" + System.nanoTime());
	}

	/**
	 * Counts the articles made in this JVM across all test classes.
	 */
	private static int articles;

	/** An article of the admin in that nav, each one newer than the one before. */
	public static int article(int navId, String name, String content) throws Exception {
		// createtime is the base date plus the counter in minutes, so the first article gets one
		// minute and the second two; later articles always sort as newer and still fall on the
		// same day.
		int id = insert("insert into cms_title(name,typeid,author,createtime) values(?,?,1,"
				+ "DATE_ADD('2090-01-01', INTERVAL ? MINUTE))", name, navId, ++articles);
		// The body goes into its own table, keyed by the title's generated id.
		insert("insert into cms_article(tid,content,editor) values(?,?,'admin')", id, content);
		return id;
	}

	public static String get(String path) throws Exception {
		return read((HttpURLConnection) new URL(SITE + path).openConnection());
	}

	/** POSTs the form fields name, value, name, value… */
	public static String post(String path, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		// Fields come in name/value pairs, so an odd count throws ArrayIndexOutOfBoundsException;
		// only the values are URL-encoded.
		for (int i = 0; i < fields.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
					.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		return send(path, "application/x-www-form-urlencoded", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** POSTs the fields as multipart/form-data, with the file under the name "file". */
	public static String postFile(String path, String fileName, byte[] file, String... fields) throws Exception {
		// The nanoTime suffix makes a boundary that is unlikely to occur inside the file bytes.
		String boundary = "----" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < fields.length; i += 2) {
			// Field values are written raw in UTF-8, one part per pair.
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
					+ fields[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
		}
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(file);
		// The closing boundary ends with "--", which marks the end of the body.
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return send(path, "multipart/form-data; boundary=" + boundary, body.toByteArray());
	}

	static String send(String path, String contentType, byte[] body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(SITE + path).openConnection();
		// Enabling output turns the request into a POST carrying the given body.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", contentType);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body);
		}
		return read(conn);
	}

	static String read(HttpURLConnection conn) throws Exception {
		// Status codes of 400 and up are read from the error stream, so tests get the error page
		// instead of an IOException.
		try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// The null check covers an error response with no body, which gives an empty string.
			for (int n; in != null && (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			// The body is decoded as UTF-8 whatever charset the response declares.
			return bytes.toString("UTF-8");
		}
	}

	public static String login() throws Exception {
		// Works only if the database holds an admin account with this password.
		return post("/admin/login", "username", "admin", "password", "admin");
	}

	/** The first column of the first row, or null. */
	public static Object value(String sql, Object... params) throws Exception {
		// Each helper opens its own connection and closes it quietly in finally, so no connection
		// is shared between calls.
		Connection conn = ConnTools.makeConnection();
		try {
			// ScalarHandler gives null when the query returns no rows.
			return new QueryRunner().query(conn, sql, new ScalarHandler<Object>(), params);
		} finally {
			DbUtils.closeQuietly(conn);
		}
	}

	/** The first column of every row. */
	public static List<Object> list(String sql, Object... params) throws Exception {
		Connection conn = ConnTools.makeConnection();
		try {
			return new QueryRunner().query(conn, sql, new ColumnListHandler<Object>(), params);
		} finally {
			DbUtils.closeQuietly(conn);
		}
	}

	/** Runs an insert and returns its generated id. */
	public static int insert(String sql, Object... params) throws Exception {
		Connection conn = ConnTools.makeConnection();
		try {
			// The first generated key is read through Number because the driver chooses its type.
			return ((Number) new QueryRunner().insert(conn, sql, new ScalarHandler<Object>(), params)).intValue();
		} finally {
			DbUtils.closeQuietly(conn);
		}
	}

	public static void exec(String sql, Object... params) throws Exception {
		Connection conn = ConnTools.makeConnection();
		try {
			// For statements that return nothing, such as updates and deletes.
			new QueryRunner().update(conn, sql, params);
		} finally {
			DbUtils.closeQuietly(conn);
		}
	}
}
