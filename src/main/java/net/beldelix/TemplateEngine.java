/*
 * Fills Dede-style tags in template text. A page is read, and global tags are replaced from
 * servlet context attributes. A replace* method collects each kind of repeated block, and the
 * matching html* or listReplace method renders it. Single-object tags are then filled from
 * getters. Blocks are replaced by their exact text, so the list must come from the same html.
 */
package net.beldelix;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import net.renlarel.Content;
import net.renlarel.Member;
import net.renlarel.Navmenu;
import net.renlarel.Sysconfig;
import net.renlarel.Title;
import net.renlarel.Word;

/**
 * 模板引擎：填充 {dede:...} 标签
 */
public class TemplateEngine {

	/**
	 * Matches [field:NAME/] in a block body; NAME picks the row's getter.
	 */
	private static final Pattern ROW_FIELD = Pattern.compile("\\[field:(\\w+)/\\]");

	/**
	 * 读取模板文件
	 */
	public static String readTemplate(String path) throws IOException {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}

	/**
	 * 替换全局标签：servlet context 中名为标签的属性
	 */
	public static String globalReplace(HttpServletRequest request, String html) {
		ServletContext context = request.getServletContext();
		for (String name : Collections.list(context.getAttributeNames())) {
			Object value = context.getAttribute(name);
			// An attribute named {dede:global.cfg_test/} with value 二 replaces every copy of that
			// tag; non-String values and other names are skipped.
			if (name.startsWith("{dede:") && value instanceof String) {
				html = html.replace(name, (String) value);
			}
		}
		return html;
	}

	/**
	 * These four only collect blocks; html is unchanged and goes with the list to a render method.
	 */
	public static List<String> replaceChannel(String html) {
		return blocks(html, "channel");
	}

	public static List<String> replaceArclist(String html) {
		return blocks(html, "arclist");
	}

	public static List<String> replacePageList(String html) {
		return blocks(html, "list");
	}

	public static List<String> replaceCommentlist(String html) {
		return blocks(html, "comment");
	}

	/**
	 * 栏目块：type='top' 顶级栏目，type='son' typeid 的子栏目，reid='N' N 的子栏目
	 */
	public static String htmlChannel(String website, String html, List<String> blocks, int typeid, String ishtml) {
		for (String block : blocks) {
			// type='son' wins and uses typeid, type='top' means 0, else reid with default 0;
			// reid='5' lists the children of 5.
			int parentId = 0;
			if (block.contains("type='son'")) {
				parentId = typeid;
			} else if (!block.contains("type='top'")) {
				parentId = Integer.parseInt(attr(block, "reid", "0"));
			}
			StringBuilder sb = new StringBuilder();
			for (Navmenu n : DaoEngine.listNav(parentId, 0, 0)) {
				// Navmenu has no getters for these, so they are filled by hand; current marks only
				// the menu whose id equals typeid.
				String entry = inner(block).replace("[field:typename/]", n.getName())
						.replace("[field:typelink/]", navLink(website, n, ishtml))
						.replace("[field:current/]", n.getId() == typeid ? "current" : "");
				sb.append(fill(entry, ROW_FIELD, Navmenu.class, n));
			}
			html = html.replace(block, sb.toString());
		}
		return html;
	}

	/**
	 * 文章列表块：属性 typeid（0 为全部）、row（默认 10）
	 */
	public static String htmlArticleList(String website, String html, List<String> blocks, String page,
			String ishtml) {
		for (String block : blocks) {
			int row = Integer.parseInt(attr(block, "row", "10"));
			// Page 3 with row='5' starts at offset 10; a missing or invalid page starts at 0.
			int start = isPage(page) ? (Integer.parseInt(page) - 1) * row : 0;
			List<Title> rows = DaoEngine.titleList(Integer.parseInt(attr(block, "typeid", "0")), start, row);
			html = html.replace(block, articles(website, block, rows, ishtml));
		}
		return html;
	}

	/**
	 * 文章页：同栏目的文章列表
	 */
	public static String listReplace(String html, String website, List<String> blocks, int navId) {
		for (String block : blocks) {
			List<Title> rows = DaoEngine.titleList(navId, 0, Integer.parseInt(attr(block, "row", "10")));
			html = html.replace(block, articles(website, block, rows, null));
		}
		return html;
	}

	/**
	 * 列表页：栏目文章分页（属性 pagesize，默认 10）及 {dede:pagelist/} 页码链接
	 */
	public static String htmlNavArticleList(String website, String html, List<String> blocks, String page,
			String typeid) {
		int navId = Integer.parseInt(typeid);
		int current = isPage(page) ? Integer.parseInt(page) : 1;
		for (String block : blocks) {
			int size = Integer.parseInt(attr(block, "pagesize", "10"));
			List<Title> rows = DaoEngine.titleList(navId, (current - 1) * size, size);
			html = html.replace(block, articles(website, block, rows, null));
			// Ceiling division: 23 articles at pagesize 10 give (23+9)/10 = 3 pages.
			int pages = (DaoEngine.titleCount(navId) + size - 1) / size;
			StringBuilder links = new StringBuilder();
			for (int p = 1; p <= pages; p++) {
				// The current page is plain text, and the others link to the dynamic list, each
				// followed by a space.
				links.append(p == current ? String.valueOf(p)
						: "<a href=\"" + website + "/list?id=" + navId + "&page=" + p + "\">" + p + "</a>");
				links.append(" ");
			}
			// After the first block's pass the tag is gone, so that block's pagesize shapes the
			// links.
			html = html.replace("{dede:pagelist/}", links);
		}
		return html;
	}

	public static String navReplace(String html, Navmenu nav) {
		return replaceTags(html, "nav", Navmenu.class, nav);
	}

	public static String htmlNav(String website, String html, Navmenu nav) {
		// Navmenu has no typelink getter, so this tag is filled here; a null nav empties it and
		// every known nav tag.
		html = html.replace("{dede:nav.typelink/}", nav == null ? "" : navLink(website, nav, null));
		return navReplace(html, nav);
	}

	public static String articleReplace(String html, Object content) {
		// getMethods includes the inherited Title getters; content must be a Content or null.
		return replaceTags(html, "field", Content.class, content);
	}

	public static String replaceMember(String html, int authorId, String website) {
		return replaceTags(html, "member", Member.class, DaoEngine.findMById(authorId));
	}

	public static String sysReplace(String html, Object sys) {
		return replaceTags(html, "sys", Sysconfig.class, sys);
	}

	public static String userReplace(String html, Object user) {
		return replaceTags(html, "user", Member.class, user);
	}

	public static String wordReplace(String html, Object word) {
		return replaceTags(html, "word", Word.class, word);
	}

	private static String articles(String website, String block, List<Title> rows, String ishtml) {
		StringBuilder sb = new StringBuilder();
		for (Title t : rows) {
			sb.append(fill(inner(block).replace("[field:arcurl/]", articleLink(website, t, ishtml)), ROW_FIELD, Title.class, t));
		}
		return sb.toString();
	}

	private static String navLink(String website, Navmenu n, String ishtml) {
		// Type 3 returns the stored url without the website. Otherwise ishtml yes prefixes the
		// url, type 1 goes to cover and all other types go to list.
		if (n.getType() == 3) {
			return n.getUrl();
		}
		if ("yes".equals(ishtml)) {
			return website + n.getUrl();
		}
		return website + (n.getType() == 1 ? "/cover?id=" : "/list?id=") + n.getId();
	}

	private static String articleLink(String website, Title t, String ishtml) {
		if ("yes".equals(ishtml)) {
			// Nav url /news and article 7 give website + /news/7.html; otherwise website +
			// /view?id=7.
			return website + DaoEngine.findNById(t.getTypeId()).getUrl() + "/" + t.getId() + ".html";
		}
		return website + "/view?id=" + t.getId();
	}

	private static boolean isPage(String page) {
		// One to nine digits with no leading zero, so parseInt never overflows; 0, 01 and null
		// fail.
		return page != null && page.matches("[1-9]\\d{0,8}");
	}

	/** 所有 {dede:NAME ...}...{/dede:NAME} 块 */
	private static List<String> blocks(String html, String name) {
		List<String> list = new ArrayList<String>();
		String close = "{/dede:" + name + "}";
		int start = html.indexOf("{dede:" + name);
		while (start >= 0) {
			int end = html.indexOf(close, start);
			if (end < 0) {
				break;
			}
			list.add(html.substring(start, end + close.length()));
			// Searching resumes after the close tag, so blocks never overlap; an unclosed opening
			// ends the scan and stays as text.
			start = html.indexOf("{dede:" + name, end);
		}
		return list;
	}

	/** 块开始标签中的属性 name='value' */
	private static String attr(String block, String name, String def) {
		// Only the opening tag up to its first } is searched; values need single quotes, as in
		// row='5'.
		Matcher m = Pattern.compile(name + "='([^']*)'").matcher(block.substring(0, block.indexOf('}')));
		return m.find() ? m.group(1) : def;
	}

	/** 块中每行重复的部分 */
	private static String inner(String block) {
		return block.substring(block.indexOf('}') + 1, block.lastIndexOf("{/dede:"));
	}

	/** {dede:OBJECT.FIELD/} 取 obj 的 getter，obj 为 null 时为空串；type 没有的属性保留原标签 */
	private static String replaceTags(String html, String object, Class<?> type, Object obj) {
		return fill(html, Pattern.compile("\\{dede:" + object + "\\.(\\w+)/\\}"), type, obj);
	}

	private static String fill(String text, Pattern tag, Class<?> type, Object obj) {
		Matcher m = tag.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// quoteReplacement keeps $ and backslashes in values literal.
			m.appendReplacement(sb, Matcher.quoteReplacement(value(type, obj, m.group(1), m.group())));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static String value(Class<?> type, Object obj, String field, String tag) {
		for (Method method : type.getMethods()) {
			// The match is case-insensitive, so [field:typeid/] finds getTypeId; any public
			// zero-argument get method counts, inherited ones too.
			if (method.getParameterCount() == 0 && method.getName().equalsIgnoreCase("get" + field)) {
				if (obj == null) {
					return "";
				}
				try {
					Object v = method.invoke(obj);
					// Dates print as yyyy-MM-dd, null values as empty text and everything else via
					// toString.
					if (v instanceof Date) {
						return DateUtils.format((Date) v, "yyyy-MM-dd");
					}
					return v == null ? "" : v.toString();
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return tag;
	}
}
