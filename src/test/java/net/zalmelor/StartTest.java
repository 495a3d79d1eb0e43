/*
 * Checks startup and admin login through the shared server that Web.start brings up once per JVM.
 * The login tests look at the session through Web's cookie jar and the server's session handler,
 * so they depend on start having installed the CookieManager first.
 */
package net.zalmelor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {

	@BeforeClass
	public static void start() throws Exception {
		Web.start();
	}

	@Test
	public void startUpLoadsTheSettingsIntoThePages() throws Exception {
		String page = Web.get("/admin/login");
		// The form action carries the site address loaded at startup, which proves the settings
		// reached the templates.
		assertTrue(page, page.contains("action=\"http://localhost:8080/admin/login\""));
	}

	@Test
	public void loginWithTheRightPasswordReachesTheAdminIndexInANewSession() throws Exception {
		// This first request gives the client a session, so there is an id to compare against
		// after login.
		Web.get("/admin/login");
		String before = Web.sessionId();
		String page = Web.login();
		assertTrue(page, page.contains("<title>后台管理</title>"));
		assertFalse(page, page.contains("{dede:adminnav.option/}"));
		// A successful login must hand the client a new session id, not keep the one it had
		// before.
		assertNotEquals(before, Web.sessionId());
		assertNotNull(Web.sessionAttribute("member"));
	}

	@Test
	public void loginWithAWrongOrMissingPasswordSaysSo() throws Exception {
		String wrong = Web.post("/admin/login", "username", "admin", "password", "nope");
		assertTrue(wrong, wrong.contains("<msg>用户名或密码不正确</msg>"));
		// With no password field at all, the server answers with its own message for an empty
		// username or password.
		String missing = Web.post("/admin/login", "username", "admin");
		assertTrue(missing, missing.contains("<msg>用户名或密码为空</msg>"));
	}
}
