/*
 * Serves the admin login page and handles login submissions. GET ends any current session and
 * renders the login template, filling in the site URL and skin path. Those values come from
 * servlet-context attributes keyed by the same placeholder text the template contains. POST checks
 * the submitted username and password through DaoEngine.findMByLogin. On success it issues a new
 * session ID, stores the Member under "member" and renders the admin index template; otherwise it
 * re-renders the login page with an error message. Every POST then builds a two-level navigation
 * menu from Navmenu rows and substitutes it into the page.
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
import javax.servlet.http.HttpSession;

import net.renlarel.Member;
import net.renlarel.Navmenu;
import net.beldelix.DaoEngine;
import net.beldelix.TemplateEngine;

/**
 * 登录
 */
@WebServlet(
        name = "Login",
        value = {"/admin/login"}
)
public class Login extends HttpServlet {

    private static DaoEngine de = new DaoEngine();

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        HttpSession session = request.getSession();

        // A GET to this URL always discards the current session, so opening the login page acts as
        // a logout.
        session.removeAttribute("__USER__");
        session.invalidate();

        // The context attribute key is the same text as the template placeholder it fills.
        String website = (String) request.getServletContext().getAttribute("{dede:global.cfg_cmsurl/}");//网址
        String skin = (String) request.getServletContext().getAttribute("{dede:global.cfg_templets_skin/}");//风格
        String realPath = request.getSession().getServletContext().getRealPath("/templates");
        // 设置将字符以"UTF-8"编码输出到客户端浏览器
        response.setContentType("text/html");
        // The encoding is set before getWriter because the writer's charset is fixed once it has
        // been obtained.
        response.setCharacterEncoding("utf-8");
        PrintWriter out = response.getWriter();

        String s = TemplateEngine.readTemplate(realPath + "/admin/login.htm");

        s = s.replace("{dede:global.cfg_cmsurl/}", website);
        // The skin placeholder becomes a full path: website "/cms" and skin "blue" give
        // "/cms/templates/blue".
        s = s.replace("{dede:global.cfg_templets_skin/}", website + "/templates/" + skin);
        out.print(s);
        out.flush();
        out.close();
    }

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String website = (String) request.getServletContext().getAttribute("{dede:global.cfg_cmsurl/}");//网址
        String skin = (String) request.getServletContext().getAttribute("{dede:global.cfg_templets_skin/}");//风格
        String realPath = request.getSession().getServletContext().getRealPath("/templates");

        // 设置将字符以"UTF-8"编码输出到客户端浏览器
        response.setContentType("text/html");
        response.setCharacterEncoding("utf-8");
        PrintWriter out = response.getWriter();

        String s = "";
        String username = request.getParameter("username");
        String password = request.getParameter("password");
        // Only a parameter that was not sent at all gives the "empty" message; empty strings pass
        // this check and go on to findMByLogin.
        if (username != null && password != null) {
            Member m = DaoEngine.findMByLogin(username, password);
            if (m != null) {
                // The session ID is changed before the member is stored, so an ID the client held
                // before logging in never carries the logged-in state.
                request.changeSessionId();
                request.getSession().setAttribute("member", m);
                s = TemplateEngine.readTemplate(realPath + "/admin/index.htm");

            } else {
                s = TemplateEngine.readTemplate(realPath + "/admin/login.htm");
                s = s.replace("<msg></msg>", "<msg>用户名或密码不正确</msg>");
            }

        } else {
            s = TemplateEngine.readTemplate(realPath + "/admin/login.htm");
            s = s.replace("<msg></msg>", "<msg>用户名或密码为空</msg>");

        }
        s = s.replace("{dede:global.cfg_templets_skin/}", website + "/templates/" + skin);
        //左侧导航
        List<Navmenu> list = DaoEngine.listNav(0, 0, 0);
        StringBuffer sb = new StringBuffer();
        // Each top-level link points to "#" and only opens its submenu; the real targets are the
        // article-list links built for its children.
        for (Navmenu nav : list) {
            sb.append("<li>");
            sb.append("<a href=\"#");
            sb.append("\" target=\"body\">");
            sb.append(nav.getName());
            sb.append("<span class=\"fa arrow\"></span></a>");

            StringBuffer subList = new StringBuffer();
            List<Navmenu> list2 = DaoEngine.listNav(nav.getId(), 0, 0);
            subList.append("<ul class=\"nav nav-third-level\">");
            boolean hasChildren = false;
            for (Navmenu nav2 : list2) {
                subList.append("<li>");
                subList.append("<a href=\"" + website + "/admin/article?method=list&typeid=");
                subList.append(nav2.getId());
                subList.append("\" target=\"body\">");
                subList.append(nav2.getName());
                subList.append("</a>");
                subList.append(" </li>");

                hasChildren = true;
            }
            subList.append("</ul>");
            // A top-level item with no children still gets a submenu with one entry for itself.
            // For example, item 5 with no children yields a single link with typeid=5.
            if (!hasChildren) {
                subList.append("<ul class=\"nav nav-third-level\">");
                subList.append("<li>");
                subList.append("<a href=\"" + website + "/admin/article?method=list&typeid=");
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

        s = s.replace("{dede:global.cfg_cmsurl/}", website);
        // String.replace accepts any CharSequence, so the StringBuffer is inserted as is.
        s = s.replace("{dede:adminnav.option/}", sb);
        out.print(s);
        out.flush();
        out.close();
    }

}
