/*
 * Integration tests for the admin pages: each test makes its own rows and drives a page through
 * the Web helper. Each then checks the outcome in the HTML or JSON answer and by reading tables
 * back with SQL. Several tests use the session's admin login, and some write real files under the
 * web root and remove them afterwards. Row lookups by name assume the name is unique in its table.
 */
package net.zalmelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import net.renlarel.Word;
import net.zalmelor.admin.WordServlet;

/** The admin's jobs, through the running webapp, logged in. */
public class AdminTest {

	/**
	 * This is a relative path, so tests must run from the project directory; uploads and static
	 * pages land here for real.
	 */
	private static final String WEB_ROOT = "src/main/webapp";

	/**
	 * Runs once before any test of the class, so all tests share what it sets up.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Web.start();
	}

	private static int count(String sql, Object... params) throws Exception {
		// Number covers whichever integer type the driver returns; a query with no row would give
		// null and fail here, so absent rows are checked with Web.value instead.
		return ((Number) Web.value(sql, params)).intValue();
	}

	@Test
	public void adminIndexShowsTheNavMenuAndLogsIn() throws Exception {
		// The menu is created before the index is fetched, so it must appear even before login.
		int nav = Web.nav("后台菜单", 2, 0);
		String index = Web.get("/admin/index");
		assertTrue(index, index.contains("/admin/article?method=list&typeid=" + nav + "\" target=\"body\">后台菜单</a>"));
		String before = Web.sessionId();
		String login = Web.post("/admin/index", "username", "admin", "password", "admin");
		assertTrue(login, login.contains("<title>后台管理</title>") && login.contains("<p class=\"welcome\">"));
		assertTrue(login, login.contains("/admin/article?method=list&typeid=" + nav + "\" target=\"body\">后台菜单</a>"));
		// Logging in must issue a new session id.
		assertNotEquals(before, Web.sessionId());
		// Wrong credentials are answered inside a msg element rather than with the admin page.
		String wrong = Web.post("/admin/index", "username", "admin", "password", "x");
		assertTrue(wrong, wrong.contains("<msg>用户名或密码不正确</msg>"));
	}

	@Test
	public void articleIsSavedWithItsPictureAndKeywordLinksEditedListedAndDeleted() throws Exception {
		// Logs in here since JUnit fixes no test order; the author check below relies on this
		// login.
		Web.login();
		int nav = Web.nav("文章管理", 2, 0);
		// The keyword inserted first must be linked in the body saved next.
		Web.insert("insert into cms_word(name,url) values('链词','http://k.example')");
		Web.postFile("/admin/article", "a.png", new byte[] { 1, 2, 3 }, "method", "form", "id", "", "typeid",
				String.valueOf(nav), "name", "新文章", "shortDesc", "摘要", "shortKeywords", "词", "type", "1", "tag",
				"标签", "shortPic", "", "content", "含链词的正文");
		int id = count("select id from cms_title where name='新文章'");
		String pic = (String) Web.value("select shortpic from cms_title where id=?", id);
		File saved = new File(WEB_ROOT + pic);
		// The picture is saved under /uploads/ with a generated name and deleted at once, so no
		// file is left behind.
		assertTrue(pic, pic.startsWith("/uploads/") && saved.exists());
		saved.delete();
		assertEquals(1, count("select author from cms_title where id=?", id));
		assertEquals("含<a href=\"http://k.example\" target=\"_blank\">链词</a>的正文",
				Web.value("select content from cms_article where tid=?", id));

		String form = Web.get("/admin/article?method=form&id=" + id);
		assertTrue(form, form.contains("value=\"新文章\"") && form.contains("<option value=\"1\" selected=\"selected\">"));
		// An empty file name means no new picture is stored, so shortPic keeps the old path, as
		// asserted below.
		Web.postFile("/admin/article", "", new byte[0], "method", "form", "id", String.valueOf(id), "typeid",
				String.valueOf(nav), "name", "改过的文章", "shortDesc", "摘要", "shortKeywords", "词", "type", "2", "tag",
				"标签", "shortPic", pic, "content", "含<a href=\"http://k.example\" target=\"_blank\">链词</a>的新正文");
		assertEquals("改过的文章", Web.value("select name from cms_title where id=?", id));
		assertEquals(pic, Web.value("select shortpic from cms_title where id=?", id));
		// A keyword already inside a link is not linked again.
		assertEquals("含<a href=\"http://k.example\" target=\"_blank\">链词</a>的新正文", Web.value("select content from cms_article where tid=?", id));

		String table = Web.get("/admin/article?method=table&typeid=" + nav + "&start=0&length=10&draw=2");
		// The table answer echoes draw and lists rows by id, name and typename, the nav's name.
		assertTrue(table, table.startsWith("{\"draw\": 2,") && table.contains("{\"id\":" + id + ",\"name\":\"改过的文章\",\"typename\":\"文章管理\""));
		Web.post("/admin/article", "method", "del", "id", String.valueOf(id), "typeid", String.valueOf(nav));
		assertEquals(0, count("select count(*) from cms_title where id=?", id));
		// Deleting a title also removes its body row.
		assertEquals(0, count("select count(*) from cms_article where tid=?", id));
	}

	@Test
	public void staticPagesAreWrittenForTheIndexTheNavsAndTheArticles() throws Exception {
		int nav = Web.nav("静态栏目", 2, 0);
		int id = Web.article(nav, "静态文章", "静态正文");
		String url = (String) Web.value("select url from cms_navmenu where id=?", nav);
		// Generation answers with a count and writes index.html, the nav folder's index and
		// ID.html per article, matching TemplateEngine's static links.
		try {
			String index = Web.get("/admin/html?method=index");
			assertTrue(index, index.contains("<span class=\"count\">1</span>"));
			assertTrue(new String(Files.readAllBytes(new File(WEB_ROOT, "index.html").toPath()), "UTF-8").contains(">静态文章</a>"));
			Web.get("/admin/html?method=list");
			assertTrue(new String(Files.readAllBytes(new File(WEB_ROOT + url, "index.html").toPath()), "UTF-8").contains(">静态文章</a>"));
			String article = Web.get("/admin/html?method=article");
			assertFalse(article, article.contains("失败"));
			assertTrue(new String(Files.readAllBytes(new File(WEB_ROOT + url, id + ".html").toPath()), "UTF-8").contains("静态正文"));
		} finally {
			new File(WEB_ROOT, "index.html").delete();
			for (Object navUrl : Web.list("select url from cms_navmenu where url like '/n%'")) {
				Path dir = new File(WEB_ROOT + navUrl).toPath();
				if (Files.exists(dir)) {
					try (Stream<Path> files = Files.walk(dir)) {
						files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
					}
				}
			}
		}
	}

	@Test
	public void navIsSavedUpdatedListedAndDeletedOnlyWhenEmpty() throws Exception {
		// An empty id creates a nav; the same post with its id below updates it.
		Web.post("/admin/nav", "id", "", "name", "新栏目", "parentId", "0", "type", "2", "templateIndex", "/i.htm",
				"templateList", "/templates/default/list.htm", "templateView", "/v.htm", "seowords", "w", "seodesc", "d",
				"sort", "3", "url", "/newnav", "css", "");
		int id = count("select id from cms_navmenu where name='新栏目'");
		String form = Web.get("/admin/nav?method=form&id=" + id);
		assertTrue(form, form.contains("value=\"2\" checked=\"checked\"") && form.contains("value=\"/newnav\""));
		String create = Web.get("/admin/nav?method=create");
		// A create form has an empty id and offers 0 as the top-level parent.
		assertTrue(create, create.contains("name=\"id\" value=\"\"") && create.contains("value=\"0\">顶级菜单</option>"));
		// Quotes in the name must reach the table's JSON escaped with backslashes.
		Web.post("/admin/nav", "id", String.valueOf(id), "name", "改过的\"栏目\"", "parentId", "0", "type", "1",
				"templateIndex", "/i.htm", "templateList", "/l.htm", "templateView", "/v.htm", "seowords", "w",
				"seodesc", "d", "sort", "3", "url", "/newnav", "css", "");
		assertEquals(1, count("select type from cms_navmenu where id=? and name='改过的\"栏目\"'", id));
		String table = Web.get("/admin/nav?method=table&start=0&length=10&draw=3");
		assertTrue(table, table.startsWith("{\"draw\": 3,") && table.contains("{\"id\":" + id + ",\"name\":\"改过的\\\"栏目\\\"\""));

		int child = Web.nav("子", 2, id);
		String childForm = Web.get("/admin/nav?method=form&id=" + child);
		assertTrue(childForm, childForm.contains("<option selected=\"selected\" value=\"" + id + "\">"));
		// Deleting is refused while a child exists and again while an article exists, with the
		// message text as the answer; the rows are removed by SQL between checks.
		assertEquals("删除失败，存在子栏目", Web.get("/admin/nav?method=del&id=" + id));
		int grandchild = Web.nav("孙", 2, child);
		String grandchildForm = Web.get("/admin/nav?method=form&id=" + grandchild);
		// The form also preselects a parent two levels down the tree.
		assertTrue(grandchildForm, grandchildForm.contains("<option selected=\"selected\" value=\"" + child + "\">"));
		Web.exec("delete from cms_navmenu where id=?", grandchild);
		Web.exec("delete from cms_navmenu where id=?", child);
		int article = Web.article(id, "栏目里的文章", "正文");
		assertEquals("删除失败，该栏目存在文章", Web.get("/admin/nav?method=del&id=" + id));
		Web.exec("delete from cms_title where id=?", article);
		Web.get("/admin/nav?method=del&id=" + id);
		// With children and articles gone, the nav row is removed.
		assertEquals(0, count("select count(*) from cms_navmenu where id=?", id));
	}

	@Test
	public void settingIsSavedUpdatedReloadedAndDeleted() throws Exception {
		// The setting's name is a full tag text; after reflash the servlet context holds the value
		// under that name, which is what globalReplace substitutes.
		String name = "{dede:global.cfg_test/}";
		Web.post("/admin/cache", "varid", "", "varname", name, "varvalue", "一", "varinfo", "测试", "groupid", "2",
				"type", "1", "websiteId", "0");
		int id = count("select varid from cms_sysconfig where varname=?", name);
		// Exact markup with no space before selected is expected.
		assertTrue(Web.get("/admin/cache?method=form&varid=" + id).contains("<option value=\"2\"selected=\"selected\">"));
		Web.post("/admin/cache", "varid", String.valueOf(id), "varname", name, "varvalue", "二\"", "varinfo", "测试",
				"groupid", "2", "type", "1", "websiteId", "0");
		assertEquals("二\"", Web.value("select varvalue from cms_sysconfig where varid=?", id));
		String table = Web.get("/admin/cache?method=table&start=0&length=100&draw=4");
		assertTrue(table, table.startsWith("{\"draw\": 4,") && table.contains("\"name\":\"" + name + "\",\"typename\":\"二\\\"\""));
		Web.get("/admin/cache?method=reflash");
		assertEquals("二\"", Web.context.getServletContext().getAttribute(name));
		Web.get("/admin/cache?method=del&varid=" + id);
		assertNull(Web.value("select varid from cms_sysconfig where varid=?", id));
	}

	@Test
	public void userIsSavedAndAnEmptyPasswordKeepsTheOldOne() throws Exception {
		Web.post("/admin/user", "id", "", "username", "editor1", "nickname", "编辑", "password", "secret", "phone", "1",
				"sex", "1", "type", "2", "status", "1", "pic", "", "roleId", "2", "single", "");
		int id = count("select id from cms_member where username='editor1'");
		// The stored password is this fixed 32-hex digest, not the submitted text; an edit with an
		// empty password keeps it.
		assertEquals("5eb65d433a752f20d1da4eb86c784c8a", Web.value("select password from cms_member where id=?", id));
		assertTrue(Web.get("/admin/user?method=form&id=" + id).contains("<option value=\"2\"selected=\"selected\">"));
		Web.post("/admin/user", "id", String.valueOf(id), "username", "editor1", "nickname", "新\"昵称\"", "password", "",
				"phone", "1", "sex", "1", "type", "2", "status", "1", "pic", "", "roleId", "1", "single", "");
		assertEquals("新\"昵称\"", Web.value("select nickname from cms_member where id=?", id));
		assertEquals("5eb65d433a752f20d1da4eb86c784c8a", Web.value("select password from cms_member where id=?", id));
		String table = Web.get("/admin/user?method=table&start=0&length=100&draw=5");
		assertTrue(table, table.startsWith("{\"draw\": 5,") && table.contains("\"username\":\"editor1\",\"nickname\":\"新\\\"昵称\\\"\""));
		Web.get("/admin/user?method=del&id=" + id);
		assertNull(Web.value("select id from cms_member where id=?", id));
	}

	@Test
	public void keywordIsSavedUpdatedListedAndDeleted() throws Exception {
		Web.post("/admin/word", "method", "form", "id", "", "name", "词一", "url", "http://a.example");
		int id = count("select id from cms_word where name='词一'");
		assertTrue(Web.get("/admin/word?method=form&id=" + id).contains("value=\"http://a.example\""));
		Web.post("/admin/word", "method", "form", "id", String.valueOf(id), "name", "词\"二\"", "url", "http://b.example");
		String table = Web.get("/admin/word?method=table&start=0&length=100&draw=6");
		// The word table reports url under the typename key.
		assertTrue(table, table.startsWith("{\"draw\": 6,") && table.contains("{\"id\":" + id + ",\"name\":\"词\\\"二\\\"\",\"typename\":\"http://b.example\"}"));
		Web.post("/admin/word", "method", "del", "id", String.valueOf(id));
		assertNull(Web.value("select id from cms_word where id=?", id));
	}

	@Test
	public void wlistGivesTheKeywordsAndOneKeywordAsJson() throws Exception {
		Web.insert("insert into cms_word(name,url) values('词三','http://c.example')");
		Word word = new Word();
		word.setName("词四");
		// Called directly, not through a request; list holds the saved words and word echoes the
		// unsaved argument.
		JSONObject json = JSON.parseObject(new WordServlet().wlist(word));
		assertTrue(json.getJSONArray("list").toJSONString(), json.getJSONArray("list").toJSONString().contains("\"name\":\"词三\""));
		assertEquals("词四", json.getJSONObject("word").getString("name"));
	}
}
