/*
 * Exercises the public site end to end: each test writes its navs, articles and comments straight
 * into the database through Web, then requests a page or posts a form to the running webapp and
 * checks the returned markup or JSON, and for writes the database again. The @BeforeClass method
 * must run before any test, and because Web.start starts the server only once, all tests share one
 * server, one database and one cookie jar. Each test makes its own navs and articles, so no test
 * relies on rows another one left.
 */
package net.zalmelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The public site's jobs, through the running webapp. */
public class SiteTest {

	@BeforeClass
	public static void start() throws Exception {
		Web.start();
	}

	@Test
	public void homePageListsTheNavsAndTheNewestArticles() throws Exception {
		// Type 2 makes a list nav and parent 0 puts it at the top level, so the home page's nav
		// menu shows it.
		int nav = Web.nav("首页栏目", 2, 0);
		int id = Web.article(nav, "首页文章", "正文");
		String page = Web.get("/index");
		assertTrue(page, page.contains("<a href=\"http://localhost:8080/list?id=" + nav + "\">首页栏目</a>"));
		// Web.article gives every article a fixed base date plus some minutes, and the home page
		// prints only the day, so the expected date stays the same whatever order the tests run
		// in.
		assertTrue(page, page.contains("<a href=\"http://localhost:8080/view?id=" + id + "\">首页文章</a> 首页栏目 2090-01-01"));
	}

	@Test
	public void likeRaisesTheGoodCount() throws Exception {
		int id = Web.article(Web.nav("点赞", 2, 0), "点赞文章", "正文");
		// The article is new, so one like takes its count from 0 to 1, and the response reports
		// that count.
		assertEquals("{\"error\":0,\"like\":1,\"response\":1}", Web.post("/index", "id", String.valueOf(id)));
		// The column is read through Number because the driver picks the boxed type, so the test
		// compares its int value.
		assertEquals(1, ((Number) Web.value("select good from cms_title where id=?", id)).intValue());
	}

	@Test
	public void coverPageShowsItsNavItsChildrenAndArticles() throws Exception {
		// Type 1 makes a cover nav, and the type 2 nav under it is the child the cover page must
		// list.
		int cover = Web.nav("封面", 1, 0);
		Web.nav("子栏目", 2, cover);
		Web.article(cover, "封面文章", "正文");
		String page = Web.get("/cover?id=" + cover);
		assertTrue(page, page.contains("<h1>封面</h1>"));
		// Only the nav whose page is open gets the "current" class in the menu.
		assertTrue(page, page.contains("<li class=\"current\"><a href=\"http://localhost:8080/cover?id=" + cover + "\">封面</a>"));
		assertTrue(page, page.contains(">子栏目</a>"));
		assertTrue(page, page.contains(">封面文章</a>"));
	}

	@Test
	public void listPageShowsOnePageOfTheNavsArticlesAndLinksToEveryPage() throws Exception {
		int nav = Web.nav("列表", 2, 0);
		// Each call gets a later createtime, so number 11 is the newest; the first page shows 11
		// down to 2, which is ten articles, and number 1 moves to page 2.
		for (int i = 1; i <= 11; i++) {
			Web.article(nav, "列表文章" + i + "号", "正文");
		}
		String first = Web.get("/list?id=" + nav);
		assertTrue(first, first.contains(">列表文章11号</a>") && first.contains(">列表文章2号</a>"));
		assertFalse(first, first.contains(">列表文章1号</a>"));
		// The page being shown appears as plain text and every other page number as a link.
		assertTrue(first, first.contains("1 <a href=\"http://localhost:8080/list?id=" + nav + "&page=2\">2</a>"));
		String second = Web.get("/list?id=" + nav + "&page=2");
		assertTrue(second, second.contains(">列表文章1号</a>") && !second.contains(">列表文章2号</a>"));
		assertTrue(second, second.contains("<a href=\"http://localhost:8080/list?id=" + nav + "&page=1\">1</a> 2"));
	}

	@Test
	public void articlePageCountsTheClickAndShowsTheArticleItsCommentsAndNeighbours() throws Exception {
		int nav = Web.nav("文章栏目", 2, 0);
		// The three articles are created in this order, so "before" is older and "after" is newer
		// than the one under test.
		int before = Web.article(nav, "前一篇", "一");
		int id = Web.article(nav, "这一篇", "<p>正文内容</p>");
		int after = Web.article(nav, "后一篇", "三");
		// Type 1 with tid set to the article makes this a comment on it.
		Web.insert("insert into cms_consult(name,phone,remark,createtime,type,tid) values('读者','1','好文章',NOW(),1,?)", id);
		String page = Web.get("/view?id=" + id);
		// Only the one GET above has touched the article, so its click count must be exactly 1.
		assertEquals(1, ((Number) Web.value("select click from cms_title where id=?", id)).intValue());
		assertTrue(page, page.contains("<h1>这一篇</h1>") && page.contains("<p>正文内容</p>"));
		// The author name comes from the author id 1 that Web.article stores.
		assertTrue(page, page.contains("作者：管理员") && page.contains("<span class=\"click\">1</span>"));
		assertTrue(page, page.contains("首页</a>-><a href=\"http://localhost:8080/list?id=" + nav + "\">文章栏目</a>"));
		assertTrue(page, page.contains("<b>读者</b>") && page.contains("<p>好文章</p>"));
		assertTrue(page, page.contains("<a href=\"http://localhost:8080/view?method=article&id=" + before + "\">前一篇</a>"));
		assertTrue(page, page.contains("<a href=\"http://localhost:8080/view?method=article&id=" + after + "\">后一篇</a>"));
		assertTrue(page, page.contains(">前一篇</a></li>"));
		String last = Web.get("/view?id=" + after);
		// "after" is the newest article in its nav, so its page has no link to a next one.
		assertTrue(last, last.contains("下一篇：<a >没有了</a>"));
	}

	@Test
	public void consultPageFillsItsChannelBlocks() throws Exception {
		Web.nav("咨询父栏目", 1, 0);
		String page = Web.get("/consult");
		assertTrue(page, page.contains(">咨询父栏目</a>"));
		// A channel tag left in the output would mean the template was not fully filled.
		assertFalse(page, page.contains("{dede:channel"));
	}

	@Test
	public void consultRequestIsSavedAndRefusedWithoutAPhone() throws Exception {
		// Type 0 is a consult request, which needs a name and a mobile number.
		assertEquals("{\"state\":\"1\"}", Web.post("/consult", "type", "0", "name", "访客甲", "mobile", "13800000000", "detail", "咨询"));
		assertEquals("13800000000", Web.value("select phone from cms_consult where name='访客甲' and type=0"));
		assertEquals("{\"state\":\"0\",\"msg\":\"姓名和电话都不能为空\"}",
				Web.post("/consult", "type", "0", "name", "访客乙", "mobile", "", "detail", "咨询"));
		// The driver returns count(*) as a Long, so the expected value must be 0L for assertEquals
		// to match.
		assertEquals(0L, Web.value("select count(*) from cms_consult where name='访客乙'"));
	}

	@Test
	public void commentNeedsTheCaptchaOfTheSessionANameAndAText() throws Exception {
		int id = Web.article(Web.nav("评论", 2, 0), "评论文章", "正文");
		String tid = String.valueOf(id);
		// Fetching the captcha stores its code in this client's session, which the cookie jar then
		// sends with the posts below.
		Web.get("/captcha");
		String captcha = (String) Web.sessionAttribute("valcode");
		assertNotNull(captcha);
		// Appending a digit makes the code wrong; this post has a valid name and text, so the
		// captcha is checked on its own.
		assertEquals("{\"state\":\"0\",\"msg\":\"验证码不正确！\"}",
				Web.post("/consult", "type", "1", "tid", tid, "name", "甲", "detail", "好", "captcha", captcha + "9"));
		assertEquals("{\"state\":\"0\",\"msg\":\"姓名和内容都不能为空\"}",
				Web.post("/consult", "type", "1", "tid", tid, "name", "甲", "detail", "", "captcha", captcha));
		assertEquals("{\"state\":\"1\"}",
				Web.post("/consult", "type", "1", "tid", tid, "name", "甲", "detail", "好", "captcha", captcha));
		// Only the third post passed every check, so exactly one comment is stored.
		assertEquals(1L, Web.value("select count(*) from cms_consult where tid=? and type=1", id));
	}

	@Test
	public void commentListIsJson() throws Exception {
		int id = Web.article(Web.nav("评论列表", 2, 0), "评论列表文章", "正文");
		// The remark holds a quote and a newline so that the JSON's escaping gets checked.
		Web.insert("insert into cms_consult(name,phone,remark,createtime,type,tid) values('乙','1',?,'2026-01-02 03:04:05',1,?)", "说\"不错\"\n", id);
		// The time is printed in java.sql.Timestamp form, hence the trailing ".0".
		assertEquals("{\"state\":\"1\",\"list\":[{\"name\":\"乙\",\"remark\":\"说\\\"不错\\\"\\n\",\"time\":\"2026-01-02 03:04:05.0\"}]}",
				Web.get("/consult/list?tid=" + id + "&type=1&rowstart=0&rowend=10"));
	}
}
