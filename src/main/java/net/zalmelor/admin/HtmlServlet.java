/*
 * Generates static HTML copies of the site's pages. doGet chooses by the "method" parameter
 * between the home page, the top-level cover pages, the category list pages, or every article. For
 * each page it builds a URL from the site base URL and hands it, together with a target directory
 * and file, to FileUtils.createhtml. Each page is attempted on its own, so one failure is counted
 * and the rest continue. The result template then reports the elapsed milliseconds, the number of
 * pages written and any error count. doPost returns an empty page.
 */
package net.zalmelor.admin;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.renlarel.Navmenu;
import net.renlarel.Title;
import net.beldelix.DaoEngine;
import net.beldelix.FileUtils;
import net.beldelix.TemplateEngine;

@WebServlet(name = "HtmlServlet", value = { "/admin/html" })
public class HtmlServlet extends HttpServlet {


	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		String method = request.getParameter("method");
		// Timing starts before the result template is read, so the reported time includes that
		// read.
		long startTime = System.currentTimeMillis();
		String website = (String) request.getServletContext().getAttribute("{dede:global.cfg_cmsurl/}");
		String realPath = request.getSession().getServletContext().getRealPath("/");

		TemplateEngine engine = new TemplateEngine();
		String html = engine.globalReplace(request, TemplateEngine.readTemplate(realPath + "/templates/admin/html/html.htm"));

		long count = 0;
		long error = 0;
		// url is kept outside the loops and set before each createhtml call, so the catch block
		// records the URL that failed.
		String url = null;

		List errorList = new ArrayList();
		try {
			if (method != null && method.equals("index")) {
				try {
					// The home page is written to index.html at the webapp root.
					FileUtils.createhtml(website + "/index", realPath, realPath + "/index.html");
					count++;
				} catch (Exception e) {
					error++;
					errorList.add(website + "/index");
				}
			} else if (method != null && method.equals("cover")) {


				List<Navmenu> nlist = DaoEngine.listNav(0, 0, 0);

				for (Navmenu nav : nlist) {
					try {
						url = website + "/cover?id=" + nav.getId();
						FileUtils.createhtml(url, realPath + nav.getUrl(),
								realPath + nav.getUrl() + "/index.html");
						count++;
					} catch (Exception e) {
						error++;
						errorList.add(url);
						e.printStackTrace();
					}
				}
			} else if (method != null && method.equals("list")) {


				// Top-level categories of type 1 are rendered from the cover page and type 2 from
				// the list page; other types are skipped. Their children are always rendered as
				// list pages.
				List<Navmenu> nlist = DaoEngine.listNav(0, 0, 0);

				for (Navmenu nav : nlist) {

					try {
						if (nav.getType() == 1) {
							url = website + "/cover?id=" + nav.getId();
							FileUtils.createhtml(url, realPath + nav.getUrl(),
									realPath + nav.getUrl() + "/index.html");
							count++;
						} else if (nav.getType() == 2) {
							url = website + "/list?id=" + nav.getId();
							FileUtils.createhtml(url, realPath + nav.getUrl(),
									realPath + nav.getUrl() + "/index.html");
							count++;
						}
					} catch (Exception e) {
						error++;
						errorList.add(url);
						e.printStackTrace();
					}

					// Children are fetched outside the per-page try, so a failure here goes to the
					// outer catch and ends the whole run.
					List<Navmenu> list = DaoEngine.listNav(nav.getId(), 0, 0);

					for (Navmenu n : list) {

						try {
							url = website + "/list?id=" + n.getId();
							FileUtils.createhtml(url, realPath + n.getUrl(),
									realPath + n.getUrl() + "/index.html");
							count++;
						} catch (Exception e) {
							error++;
							errorList.add(url);
							e.printStackTrace();
						}
					}
				}
			} else if (method != null && method.equals("article")) {


				List<Navmenu> nlist = DaoEngine.listNav(0, 0, 0);

				for (Navmenu nav : nlist) {

					List<Title> tnlist = DaoEngine.listByNavId(nav.getId());
					for (Title tn : tnlist) {

						try {
							// Each article is written as its id plus .html in its category's
							// directory; article 42 in a category with URL /news goes to realPath
							// + /news/42.html.
							url = website + "/view?method=article&id=" + tn.getId();
							FileUtils.createhtml(
									url,
									realPath + nav.getUrl(),
									realPath + nav.getUrl() + "/" + tn.getId() + ".html");
							count++;
						} catch (Exception e) {
							error++;
							errorList.add(url);
							e.printStackTrace();
						}
					}

					List<Navmenu> list = DaoEngine.listNav(nav.getId(), 0, 0);

					for (Navmenu n : list) {

						List<Title> tlist = DaoEngine.listByNavId(n.getId());

						for (Title t : tlist) {

							try {
								url = website + "/view?method=article&id="
										+ t.getId();
								FileUtils.createhtml(
										url,
										realPath + n.getUrl(),
										realPath + n.getUrl() + "/" + t.getId() + ".html");
								count++;
							} catch (Exception e) {
								error++;
								errorList.add(url);
								e.printStackTrace();
							}

						}

					}

				}
			}
		} catch (Exception e) {
			// This counts one error for a failure outside the per-page handlers; pages not yet
			// reached are neither counted nor written.
			error++;
			e.printStackTrace();
		}

		long endTime = System.currentTimeMillis();
		response.setContentType("text/html");
		response.setCharacterEncoding("utf-8");
		PrintWriter out = response.getWriter();

		html = html.replace("{dede:global.time/}", endTime - startTime + "");
		html = html.replace("{dede:global.count/}", count + "");

		if (error > 0) {
			// With errors, a message containing the error count in red is inserted; with none, the
			// placeholder is removed.
			html = html.replace("{dede:global.error/}", "\u5931\u8d25<font color='red'>" + error
					+ "</font>\u6761\u8bb0\u5f55\uff0c\u8be6\u60c5\u8bf7\u770b\u9519\u8bef\u65e5\u5fd7 <br />");
		} else {
			html = html.replace("{dede:global.error/}", "");
		}

		out.println(html);
		out.flush();
		out.close();
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setContentType("text/html");
		// The response is closed without any content.
		PrintWriter out = response.getWriter();
		out.flush();
		out.close();
	}
}
