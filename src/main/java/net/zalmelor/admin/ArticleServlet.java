/*
 * Serves the admin article pages. doGet branches on the "method" parameter: it renders the list
 * page, the create or edit form, a JSON page for the article table, or an upload frame, or it
 * deletes an article and redirects. doPost saves a submitted form or deletes, then always
 * redirects to the list for the same typeid. Pages are built by reading a template from disk and
 * replacing its dede placeholders one after another. The category select is built from
 * DaoEngine.listNav as a two-level tree, with each parent followed by its children prefixed "---".
 */
package net.zalmelor.admin;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.renlarel.Content;
import net.renlarel.Member;
import net.renlarel.Navmenu;
import net.renlarel.Title;
import net.renlarel.Word;
import net.beldelix.DaoEngine;
import net.beldelix.DateUtils;
import net.beldelix.FileUtils;
import net.beldelix.TemplateEngine;

@WebServlet(name = "ArticleServlet", value = { "/admin/article" })
@MultipartConfig
public class ArticleServlet extends HttpServlet {

	private DaoEngine de = new DaoEngine();

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		// The site base URL comes from a context attribute stored under the same placeholder key
		// it later replaces; if the attribute is missing, String.replace with a null replacement
		// throws NullPointerException.
		String website = (String) request.getServletContext().getAttribute("{dede:global.cfg_cmsurl/}");
		String realPath = request.getSession().getServletContext().getRealPath("/templates") + "/admin/article";

		response.setContentType("text/html");
		response.setCharacterEncoding("utf-8");
		PrintWriter out = response.getWriter();


		// When method is absent or matches no branch, html stays null and PrintWriter.print writes
		// the text "null".
		String method = request.getParameter("method");
		String html = null;
		String typeid = request.getParameter("typeid");
		if (method != null && method.equals("list")) {

			html = TemplateEngine.readTemplate(realPath + "/list.htm");
			html = html.replace("{dede:global.cfg_cmsurl/}", website);

			// listNav(0, 0, 0) returns the top-level categories, and listNav(id, 0, 0) returns the
			// children of id; the tree is only walked two levels deep.
			List<Navmenu> list = DaoEngine.listNav(0, 0, 0);
			StringBuffer sb = new StringBuffer();
			for (Navmenu nav : list) {
				// A typeid that is not numeric throws NumberFormatException here; with typeid "5",
				// the option with id 5 is marked selected, whether it is a parent or a child.
				if (typeid != null && Integer.valueOf(typeid) == nav.getId()) {
					sb.append("<option selected=\"selected\" value=\"");
				} else {
					sb.append("<option value=\"");
				}
				sb.append(nav.getId());
				sb.append("\"");
				sb.append(">");
				sb.append(nav.getName());
				sb.append("</option>");

				// Children are appended right after their parent, so a parent A with children B
				// and C gives options A, ---B, ---C.
				StringBuffer childOptions = new StringBuffer();
				List<Navmenu> list2 = DaoEngine.listNav(nav.getId(), 0, 0);
				for (Navmenu nav2 : list2) {
					if (typeid != null && Integer.valueOf(typeid) == nav2.getId()) {
						childOptions.append("<option selected=\"selected\" value=\"");
					} else {
						childOptions.append("<option value=\"");
					}
					childOptions.append(nav2.getId());
					childOptions.append("\"");
					childOptions.append(">");
					childOptions.append("---");
					childOptions.append(nav2.getName());
					childOptions.append("</option>");
				}
				sb.append(childOptions);
			}
			System.out.println(sb);
			// String.replace accepts the StringBuffer as a CharSequence and replaces every
			// occurrence of the placeholder.
			html = html.replace("{dede:nav.option/}", sb);

			if (typeid != null) {
				// typeid is passed through Integer.valueOf, so only its numeric value reaches the
				// page; when it is absent, the page gets "0".
				html = html.replace("{dede.field.typeid}", String.valueOf(Integer.valueOf(typeid)));
			} else {
				html = html.replace("{dede.field.typeid}", "0");
			}

		} else if (method != null && method.equals("form")) {

			String id = request.getParameter("id");

			html = TemplateEngine.readTemplate(realPath + "/form.htm");
			html = html.replace("{dede:global.cfg_cmsurl/}", website);
			// When an id is present, the form edits that article; otherwise it is a blank form for
			// a new one.
			if (id != null) {

				Content c = DaoEngine.findArticle(Integer.valueOf(id));

				// typeid is overwritten with the article's own category, so the category select
				// below preselects that category rather than the request parameter.
				typeid = c.getTypeId() + "";

				html = TemplateEngine.articleReplace(html, c);

				StringBuffer typeOptions = new StringBuffer();
				// Builds four fixed type options with values 0 to 3 and marks the one equal to
				// c.getType() as selected; a type outside 0 to 3 leaves none selected.
				for (int i = 0; i < 4; i++) {
					typeOptions.append("<option value=\"");
					typeOptions.append(i);
					typeOptions.append("\" ");
					if (c.getType() == 0 && i == 0) {
						typeOptions.append("selected=\"selected\"");
					} else if (c.getType() == 1 && i == 1) {
						typeOptions.append("selected=\"selected\"");
					} else if (c.getType() == 2 && i == 2) {
						typeOptions.append("selected=\"selected\"");
					} else if (c.getType() == 3 && i == 3) {
						typeOptions.append("selected=\"selected\"");
					}
					typeOptions.append(">");
					if (i == 0)
						typeOptions.append("\u9ed8\u8ba4");
					else if (i == 1)
						typeOptions.append("\u63a8\u8350");
					else if (i == 2)
						typeOptions.append("\u5934\u6761");
					else if (i == 3)
						typeOptions.append("\u56fe\u7247");
					typeOptions.append("</option>");
				}
				html = html.replace("{dede:type.option/}", typeOptions);

			} else {

				// A new article gets the template filled with no content, and no type option is
				// marked, so the browser shows the first one (value 0).
				html = TemplateEngine.articleReplace(html, null);

				StringBuffer typeOptions = new StringBuffer();
				for (int i = 0; i < 4; i++) {
					typeOptions.append("<option value=\"");
					typeOptions.append(i);
					typeOptions.append("\"");
					typeOptions.append(">");
					if (i == 0)
						typeOptions.append("\u9ed8\u8ba4");
					else if (i == 1)
						typeOptions.append("\u63a8\u8350");
					else if (i == 2)
						typeOptions.append("\u5934\u6761");
					else if (i == 3)
						typeOptions.append("\u56fe\u7247");
					typeOptions.append("</option>");
				}
				html = html.replace("{dede:type.option/}", typeOptions);
			}

			// This builds the same category options as the list branch; for a new article, the
			// preselected category is the request's typeid.
			List<Navmenu> list = DaoEngine.listNav(0, 0, 0);
			StringBuffer sb = new StringBuffer();
			for (Navmenu nav : list) {
				if (typeid != null && Integer.valueOf(typeid) == nav.getId()) {
					sb.append("<option selected=\"selected\" value=\"");
				} else {
					sb.append("<option value=\"");
				}
				sb.append(nav.getId());
				sb.append("\"");
				sb.append(">");
				sb.append(nav.getName());
				sb.append("</option>");

				StringBuffer childOptions = new StringBuffer();
				List<Navmenu> list2 = DaoEngine.listNav(nav.getId(), 0, 0);
				for (Navmenu nav2 : list2) {
					if (typeid != null && Integer.valueOf(typeid) == nav2.getId()) {
						childOptions.append("<option selected=\"selected\" value=\"");
					} else {
						childOptions.append("<option value=\"");
					}
					childOptions.append(nav2.getId());
					childOptions.append("\"");
					childOptions.append(">");
					childOptions.append("---");
					childOptions.append(nav2.getName());
					childOptions.append("</option>");
				}
				sb.append(childOptions);
			}
			System.out.println(sb);
			html = html.replace("{dede:nav.option/}", sb);

			// Global placeholders are filled only in this branch, after all form-specific
			// replacements.
			html = TemplateEngine.globalReplace(request, html);
		} else if (method != null && method.equals("del")) {

			String id = request.getParameter("id");

			// A non-numeric or missing id throws NumberFormatException before anything is deleted.
			DaoEngine.delArticle(Integer.valueOf(id));

			// typeid is echoed unchanged; when it is absent, the redirect carries the literal text
			// "null".
			response.sendRedirect(website + "/admin/article?method=list&typeid=" + typeid);
		} else if (method != null && method.equals("table")) {

			// Paging offset and page size are required: a missing start or length throws
			// NumberFormatException.
			int start = Integer.valueOf(request.getParameter("start"));
			int length = Integer.valueOf(request.getParameter("length"));
			String sortOrder = request.getParameter("order[0][column]");
			String sortDir = request.getParameter("order[0][dir]");

			System.out.println("sortOrder: " + sortOrder);
			System.out.println("sortDir: " + sortDir);

			String draw = request.getParameter("draw");


			// Without a typeid, category 0 is passed to both the page query and the count.
			if (typeid == null)
				typeid = "0";

			List<Title> tlist = DaoEngine.titleList(Integer.valueOf(typeid), start, length);

			int total = DaoEngine.titleCount(Integer.valueOf(typeid));

			StringBuffer sb = new StringBuffer();

			// The draw counter is echoed as an integer, 0 when absent; a non-numeric value throws.
			sb.append("{\"draw\": " + (draw == null ? 0 : Integer.valueOf(draw)) + ",");
			sb.append("\"recordsTotal\":");
			sb.append(total);
			sb.append(",\"recordsFiltered\":");
			// recordsFiltered is reported equal to recordsTotal because no search filter is
			// applied.
			sb.append(total);
			sb.append(",\"data\": [");

			// index places commas between objects but not after the last; with three titles,
			// commas follow the first and second.
			int index = 0;
			for (Title t : tlist) {
				index++;
				sb.append("{\"id\":");
				sb.append(t.getId());
				sb.append(",\"name\":\"");
				// jsonEscape returns null for a null name, and StringBuffer.append writes that as
				// the text null inside the quotes.
				sb.append(jsonEscape(t.getName()));
				sb.append("\",\"typename\":\"");
				sb.append(jsonEscape(t.getTypename()));
				sb.append("\",\"time\":\"");
				sb.append(DateUtils.format(t.getCreateTime(), "yyyy-MM-dd HH:mm"));
				sb.append("\"}");
				if (index < tlist.size())
					sb.append(",");
			}
			sb.append("]}");
			// The JSON body is sent with the text/html content type set above.
			html = sb.toString();

			System.out.println(html);
		} else if (method != null && method.equals("upload")) {

			html = TemplateEngine.readTemplate(realPath + "/iframeupload.htm");
			html = html.replace("{dede:global.cfg_cmsurl/}", website);

		}
		// Every GET branch ends here except "del", whose sendRedirect has already committed the
		// response.
		out.print(html);
		out.flush();
		out.close();
	}

	// escapes a value for use inside a JSON string literal
	static String jsonEscape(String value) {
		// A null input gives a null result rather than an empty string.
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first so the backslashes added for quotes and line breaks are
		// not doubled again; a"b\ becomes a\"b\\.
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n");
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		String website = (String) request.getServletContext().getAttribute("{dede:global.cfg_cmsurl/}");
		// Uploaded files are stored under the webapp's uploads directory.
		String realPath = request.getSession().getServletContext().getRealPath("/uploads");

		response.setContentType("text/html");
		response.setCharacterEncoding("utf-8");
		// This must run before the first getParameter call, or the form fields would already have
		// been decoded with the default encoding.
		request.setCharacterEncoding("utf-8");

		String method = request.getParameter("method");
		String id = request.getParameter("id");
		// @MultipartConfig lets these calls read fields from multipart form posts as well.
		String typeid = request.getParameter("typeid");

		if (method != null && method.equals("form")) {

			String name = request.getParameter("name");
			String shortDesc = request.getParameter("shortDesc");
			String shortKeywords = request.getParameter("shortKeywords");
			String type = request.getParameter("type");
			String tag = request.getParameter("tag");
			String content = request.getParameter("content");
			String shortPic = request.getParameter("shortPic");

			// A non-empty id updates the stored article; an empty or missing id creates a new one.
			if (id != null && !id.equals("")) {
				Content c = DaoEngine.findCById(Integer.valueOf(id));

				c.setName(name);
				c.setTag(tag);
				c.setShortDesc(shortDesc);
				c.setShortKeywords(shortKeywords);
				// typeid and type must be numeric; otherwise NumberFormatException is thrown
				// before anything is saved.
				c.setTypeId(Integer.valueOf(typeid));
				c.setType(Integer.valueOf(type));

				// For each keyword, any existing link is first turned back into the plain word and
				// then every occurrence is wrapped again; this keeps saving the same text twice
				// from nesting links.
				List<Word> wlist = DaoEngine.wordList();
				for (Word w : wlist) {
					String link = "<a href=\"" + w.getUrl() + "\" target=\"_blank\">" + w.getName() + "</a>";
					content = content.replace(link, w.getName()).replace(w.getName(), link);
				}
				c.setContent(content);

				// The returned names that contain a dot after their first character count as
				// stored files; the last such name overrides the shortPic field.
				List<String> pic = FileUtils.upload(request, response, realPath);

				// A missing shortPic is stored as an empty string, so the field is never null.
				if (shortPic == null) {
					shortPic = "";
				}
				c.setShortPic(shortPic);
				for (String ss : pic) {
					if (ss.indexOf(".") > 0)
						c.setShortPic(ss);
				}
				DaoEngine.updateArticle(c);
			} else {
				Content c = new Content();
				c.setName(name);
				c.setTag(tag);
				c.setShortDesc(shortDesc);
				c.setShortKeywords(shortKeywords);
				c.setTypeId(Integer.valueOf(typeid));
				c.setType(Integer.valueOf(type));

				List<Word> wlist = DaoEngine.wordList();
				for (Word w : wlist) {
					String link = "<a href=\"" + w.getUrl() + "\" target=\"_blank\">" + w.getName() + "</a>";
					content = content.replace(link, w.getName()).replace(w.getName(), link);
				}

				c.setContent(content);

				// The member is the one Index.doPost put in the session at login; without it, this
				// throws NullPointerException. Author and editor are set only on creation, so an
				// update keeps the original ones.
				Member m = (Member) request.getSession().getAttribute("member");
				c.setAuthor(m.getId());
				c.setEditor(m.getNickname());

				List<String> pic = FileUtils.upload(request, response, realPath);
				if (shortPic == null) {
					shortPic = "";
				}
				c.setShortPic(shortPic);
				for (String ss : pic) {
					if (ss.indexOf(".") > 0)
						c.setShortPic(ss);
				}

				DaoEngine.createArticle(c);
			}
		} else if (method != null && method.equals("del")) {

			DaoEngine.delArticle(Integer.valueOf(id));

		}

		// The redirect is sent for every method, including unknown ones, so POST never renders a
		// page.
		response.sendRedirect(website + "/admin/article?method=list&typeid=" + typeid);

	}
}
