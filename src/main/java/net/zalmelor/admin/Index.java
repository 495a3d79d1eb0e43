/*
 * Admin entry point. doPost checks the submitted username and password with
 * DaoEngine.findMByLogin. On success it stores the Member in the session under "member", where
 * ArticleServlet reads it as the author, and renders the admin frame through doGet. On a failed
 * lookup or a missing field it shows the login template with a message. doGet builds the sidebar
 * menu from the two-level category tree, with links that open each category's article list in the
 * "body" frame.
 */
package net.zalmelor.admin;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.renlarel.Member;
import net.renlarel.Navmenu;
import net.beldelix.DaoEngine;
import net.beldelix.TemplateEngine;

@WebServlet(name = "AdminIndex", value = { "/admin/index" })
public class Index extends HttpServlet {

    private static DaoEngine de = new DaoEngine();

    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        String website = (String) request.getServletContext().getAttribute("{dede:global.cfg_cmsurl/}");
        // This is the templates root; the admin templates are read from its admin subdirectory.
        String realPath = request.getSession().getServletContext().getRealPath("/templates");
        response.setContentType("text/html");
        response.setCharacterEncoding("utf-8");
        PrintWriter out = response.getWriter();

        String html = TemplateEngine.readTemplate(realPath + "/admin/index.htm");
        html = html.replace("{dede:global.cfg_cmsurl/}", website);

        List<Navmenu> list = DaoEngine.listNav(0, 0, 0);
        StringBuffer sb = new StringBuffer();

        for (Navmenu nav : list) {

            // Top-level entries link to "#" and act only as expandable headers; the links that do
            // something are in the nested list.
            sb.append("<li>");
            sb.append("<a href=\"");
            sb.append("#");
            sb.append("\" target=\"body\">");
            sb.append(nav.getName());
            sb.append("<span class=\"fa arrow\"></span></a>");

            StringBuffer subList = new StringBuffer();

            List<Navmenu> list2 = DaoEngine.listNav(nav.getId(), 0, 0);

            subList.append("<ul class=\"nav nav-third-level\">");

            // hasChildren records whether any child link was written, so a childless category can
            // still be reached.
            boolean hasChildren = false;
            for (Navmenu nav2 : list2) {

                subList.append("<li>");
                subList.append("<a href=\"");
                subList.append(website);
                subList.append("/admin/article?method=list&typeid=");
                subList.append(nav2.getId());
                subList.append("\" target=\"body\">");
                subList.append(nav2.getName());
                subList.append("</a>");
                subList.append(" </li>");
                hasChildren = true;
            }
            subList.append("</ul>");

            // A category with no children gets a one-item submenu that links to its own list; the
            // empty ul written above is still emitted before it. A childless category 3 gives an
            // empty ul followed by a ul that links to typeid=3.
            if (!hasChildren) {
                subList.append("<ul class=\"nav nav-third-level\">");
                subList.append("<li>");
                subList.append("<a href=\"");
                subList.append(website);
                subList.append("/admin/article?method=list&typeid=");
                subList.append(nav.getId());
                subList.append("\" target=\"body\">");
                subList.append(nav.getName());
                subList.append("</a>");
                subList.append(" </li>");
                subList.append("</ul>");
            }

            sb.append(subList);
            sb.append("</li>");

        }

        html = html.replace("{dede:adminnav.option/}", sb);
        // The body area is filled with the raw content of from.htm, without placeholder
        // replacement.
        html = html.replace("{dede:global.cfg_body/}", TemplateEngine.readTemplate(realPath + "/admin/from.htm"));

        out.print(html);
        out.flush();
        out.close();
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        String website = (String) request.getServletContext().getAttribute("{dede:global.cfg_cmsurl/}");
        // The skin name is combined with the base URL below to form the template skin path.
        String skin = (String) request.getServletContext().getAttribute("{dede:global.cfg_templets_skin/}");
        String realPath = request.getSession().getServletContext().getRealPath("/templates");

        response.setContentType("text/html");
        response.setCharacterEncoding("utf-8");
        PrintWriter out = response.getWriter();


        String username = request.getParameter("username");
        String password = request.getParameter("password");

        String html = null;

        // The "empty" message is shown only when a parameter is missing entirely; empty strings
        // still go to the lookup.
        if (username != null && password != null) {

            Member m = DaoEngine.findMByLogin(username, password);

            if (m != null) {

                // The session id is changed before the member is stored, so the id used before
                // login no longer identifies the logged-in session.
                request.changeSessionId();
                request.getSession().setAttribute("member", m);

                // The menu page is written directly in response to the login POST, with no
                // redirect; return skips the login-page code below.
                doGet(request, response);
                return;

            } else {

                html = TemplateEngine.readTemplate(realPath + "/admin/login.htm");
                // The message goes inside the template's empty msg element, so the template must
                // contain it exactly as <msg></msg>.
                html = html.replace("<msg></msg>", "<msg>\u7528\u6237\u540d\u6216\u5bc6\u7801\u4e0d\u6b63\u786e</msg>");
            }

        } else {

            html = TemplateEngine.readTemplate(realPath + "/admin/login.htm");
            html = html.replace("<msg></msg>", "<msg>\u7528\u6237\u540d\u6216\u5bc6\u7801\u4e3a\u7a7a</msg>");
        }
        // These replacements apply to both failure pages; the skin path is the base URL plus
        // /templates/ plus the skin name.
        html = html.replace("{dede:global.cfg_cmsurl/}", website);
        html = html.replace("{dede:global.cfg_templets_skin/}", website + "/templates/" + skin);
        html = html.replace("{dede:global.cfg_body/}", TemplateEngine.readTemplate(realPath + "/admin/from.htm"));

        out.print(html);
        out.flush();
        out.close();
    }
}
