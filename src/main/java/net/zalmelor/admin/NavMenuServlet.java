/*
 * Admin back end for the Navmenu channel tree, handled here as two levels: top items have parent
 * 0, and each may have children. GET branches on the method parameter. "list" renders the channel
 * list through TemplateEngine. "form" and "create" render the edit form with parent and type
 * dropdowns. "del" removes a channel only when it has no children and no articles. "table" returns
 * JSON rows for a paging table client. POST inserts or updates a channel depending on whether an
 * id was sent, then redirects to the list. All GET branches leave their output in s for the single
 * print at the end.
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

import net.renlarel.Navmenu;
import net.renlarel.Title;
import net.beldelix.DaoEngine;
import net.beldelix.TemplateEngine;

/**
 * 栏目管理
 */
@WebServlet(
        name = "NavMenuServlet",
        value = {"/admin/nav"}
)
public class NavMenuServlet extends HttpServlet {

    // Static, so every request shares it; writes (delNav, updateNav, saveNav) go through this
    // instance, while reads call static DaoEngine methods.
    private static DaoEngine de = new DaoEngine();

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        String website = (String) request.getServletContext().getAttribute("{dede:global.cfg_cmsurl/}");//网址
        // All templates for this servlet are read from the nav subfolder of the templates
        // directory.
        String realPath = request.getSession().getServletContext().getRealPath("/templates") + "/admin/nav";
        String ishtml = (String) request.getServletContext().getAttribute("{dede:global.cfg_ishtml/}");//是生成静态

        // 设置将字符以"UTF-8"编码输出到客户端浏览器
        response.setContentType("text/html");
        response.setCharacterEncoding("utf-8");
        PrintWriter out = response.getWriter();
        // If method matches no branch, s stays null and PrintWriter.print writes the text "null".
        String method = request.getParameter("method");

        String s = null;
        if ("list".equals(method)) {
            s = TemplateEngine.readTemplate(realPath + "/list.htm");
            s = s.replace("{dede:global.cfg_cmsurl/}", website);
            List<String> chanList = TemplateEngine.replaceChannel(s);
            String pid = request.getParameter("pid");
            // A missing pid means top level (parent 0); a non-numeric pid makes Integer.valueOf
            // throw NumberFormatException.
            if (pid == null) pid = "0";
            s = TemplateEngine.htmlChannel(website, s, chanList, Integer.valueOf(pid), ishtml);
        } else if ("form".equals(method)) {
            s = TemplateEngine.readTemplate(realPath + "/form.htm");
            // 替换 website
            s = s.replace("{dede:global.cfg_cmsurl/}", website);
            String id = request.getParameter("id");

            // A non-empty id loads that channel for editing; a missing or empty id renders a blank
            // form with the same dropdowns.
            if (id != null && !id.equals("")) {
                Navmenu n = DaoEngine.findNById(Integer.valueOf(id));
                s = TemplateEngine.htmlNav(website, s, n);
                // One radio placeholder exists per type number, e.g. type 2 turns
                // "{dede:radio.checked2/}" into a checked attribute.
                s = s.replace("{dede:radio.checked" + n.getType() + "/}", "checked=\"checked\"");
                List<Navmenu> list = DaoEngine.listNav(0, 0, 0);
                StringBuffer sb = new StringBuffer();
                int i = 0;

                for (Navmenu nav : list) {
                    // The counter writes the top-level option once, before the first channel;
                    // because it is inside the loop, that option appears only when at least one
                    // top-level channel exists.
                    if (i < 1) {
                        sb.append("<option  value=\"0\">顶级菜单</option>");
                        i++;
                    }
                    System.out.println(n.getName() + "<<id:" + id + "--n.id:" + n.getId() + "--n.parentid:" + n.getParentId() + "--nav.id:" + nav.getId() + ">>" + (id != null && n.getParentId() == nav.getId() && nav.getId() != Integer.valueOf(id)));
                    // Preselects the edited channel's parent when that parent is a top-level item.
                    // Editing channel 7 with parent 3 marks option 3. When the parent is 0,
                    // nothing is marked, so the browser shows the first option, the top-level
                    // entry.
                    if (id != null && n.getParentId() == nav.getId() && nav.getId() != Integer.valueOf(id)) {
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
                        // Second-level options are indented with "---" and are preselected when
                        // the edited channel's parent is one of them.
                        if (id != null && n.getParentId() == nav2.getId()) {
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
                s = s.replace("{dede:nav.option/}", sb);
                StringBuffer typeOptions = new StringBuffer();
                // Builds the type dropdown for values 1 to 3 (cover page, list page, external
                // link); only the option equal to the channel's type gets the selected attribute,
                // e.g. type 3 marks only the third.
                for (int m = 1; m < 4; m++) {
                    typeOptions.append("<option value=\"");
                    typeOptions.append(m);
                    typeOptions.append("\"");
                    if (n.getType() == 1 && m == 1) {
                        typeOptions.append("selected=\"selected\"");
                    } else if (n.getType() == 2 && m == 2) {
                        typeOptions.append("selected=\"selected\"");
                    } else if (n.getType() == 3 && m == 3) {
                        typeOptions.append("selected=\"selected\"");
                    }
                    typeOptions.append(">");
                    if (m == 1) {
                        typeOptions.append("封面页");
                    } else if (m == 2) {
                        typeOptions.append("列表页");
                    } else if (m == 3) {
                        typeOptions.append("外部连接");
                    }
                    typeOptions.append("</option>");
                }

                s = s.replace("{dede:type.option/}", typeOptions);

            } else {
                List<Navmenu> list = DaoEngine.listNav(0, 0, 0);
                StringBuffer sb = new StringBuffer();
                sb.append("<option  value=\"0\">顶级菜单</option>");

                for (Navmenu nav : list) {
                    sb.append("<option value=\"");
                    sb.append(nav.getId());
                    sb.append("\"");
                    sb.append(">");
                    sb.append(nav.getName());
                    sb.append("</option>");

                    StringBuffer childOptions = new StringBuffer();
                    List<Navmenu> list2 = DaoEngine.listNav(nav.getId(), 0, 0);
                    for (Navmenu nav2 : list2) {
                        if (id != null && nav.getParentId() == nav2.getId()) {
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
                s = s.replace("{dede:nav.option/}", sb);


                // Called with null because no existing channel is being edited; the create branch
                // does the same.
                s = TemplateEngine.htmlNav(website, s, null);

                StringBuffer typeOptions = new StringBuffer();
                for (int m = 1; m < 4; m++) {
                    typeOptions.append("<option value=\"");
                    typeOptions.append(m);
                    typeOptions.append("\"");

                    typeOptions.append(">");
                    if (m == 1) {
                        typeOptions.append("封面页");
                    } else if (m == 2) {
                        typeOptions.append("列表页");
                    } else if (m == 3) {
                        typeOptions.append("外部连接");
                    }
                    typeOptions.append("</option>");
                }
                s = s.replace("{dede:type.option/}", typeOptions);
            }

        } else if ("create".equals(method)) {
            s = TemplateEngine.readTemplate(realPath + "/form.htm");
            s = s.replace("{dede:global.cfg_cmsurl/}", website);
            Navmenu n = null;
            s = TemplateEngine.htmlNav(website, s, n);
            List<Navmenu> list = DaoEngine.listNav(0, 0, 0);
            StringBuffer sb = new StringBuffer();
            sb.append("<option selected=\"selected\" value=\"0\">顶级菜单</option>");

            for (Navmenu nav : list) {
                sb.append("<option value=\"");
                sb.append(nav.getId());
                sb.append("\"");
                sb.append(">");
                sb.append(nav.getName());
                sb.append("</option>");

                StringBuffer childOptions = new StringBuffer();
                List<Navmenu> list2 = DaoEngine.listNav(nav.getId(), 0, 0);
                for (Navmenu nav2 : list2) {
                    childOptions.append("<option value=\"");
                    childOptions.append(nav2.getId());
                    childOptions.append("\"");
                    childOptions.append(">");
                    childOptions.append("---");
                    childOptions.append(nav2.getName());
                    childOptions.append("</option>");
                }

                sb.append(childOptions);
            }
            s = s.replace("{dede:nav.option/}", sb);
        } else if ("del".equals(method)) {
            // A missing or non-numeric id makes Integer.valueOf throw NumberFormatException before
            // any check runs.
            int id = Integer.valueOf(request.getParameter("id"));
            List<Navmenu> list = DaoEngine.listNav(id, 0, 0);
            List<Title> tlist = DaoEngine.listByNavId(id);

            // Children are checked before articles, so a channel with both reports the
            // child-channel message; either check blocks the delete.
            if (list != null && list.size() > 0) {
                s = "删除失败，存在子栏目";
            } else if (tlist != null && tlist.size() > 0) {
                s = "删除失败，该栏目存在文章";
            } else {
                de.delNav(id);
                s = "删除成功！";
                // The redirect is sent only after a successful delete; the two failure branches
                // return their message as plain page text.
                response.sendRedirect(website + "/admin/nav?method=list");
            }

        } else if (method != null && method.equals("table")) {
            int start = Integer.valueOf(request.getParameter("start"));
            int pageSize = Integer.valueOf(request.getParameter("length"));

            String sortOrder = request.getParameter("order[0][column]");// 列的字段
            String sortDir = request.getParameter("order[0][dir]");// 列的顺序asc和desc

            System.out.println("sortOrder: " + sortOrder);
            System.out.println("sortDir: " + sortDir);

            String draw = request.getParameter("draw");

            List<Navmenu> nlist = DaoEngine.listNav(0, 0, 0);
            StringBuffer sb = new StringBuffer();
            // draw is sent back as an integer (0 when absent) so the client can match this
            // response to its request; both record counts are always written as 0.
            sb.append("{\"draw\": " + (draw == null ? 0 : Integer.valueOf(draw)) + ",\"recordsTotal\":");
            sb.append(0);
            sb.append(",\"recordsFiltered\":");
            sb.append(0);
            sb.append(",\"data\": [");
            for (Navmenu n : nlist) {
                // Only top-level rows start a group; each is followed directly by its own
                // children, so the JSON order mirrors the tree.
                if (n.getParentId() == 0) {
                    sb.append("{\"id\":");
                    sb.append(n.getId());
                    sb.append(",\"name\":\"");
                    sb.append(ArticleServlet.jsonEscape(n.getName()));

                    sb.append("\",\"typename\":\"");
                    // The JSON field names differ from their contents: typename carries the index
                    // template, time the list template and view the view template.
                    sb.append(ArticleServlet.jsonEscape(n.getTemplateIndex()));
                    sb.append("\",\"time\":\"");
                    sb.append(ArticleServlet.jsonEscape(n.getTemplateList()));
                    sb.append("\",\"view\":\"");
                    sb.append(ArticleServlet.jsonEscape(n.getTemplateView()));
                    sb.append("\"}");
                    sb.append(",");

                    List<Navmenu> nnlist = DaoEngine.listNav(n.getId(), 0, 0);
                    for (Navmenu nn : nnlist) {

                        // Each child's name is prefixed with "----" before escaping, so the indent
                        // is part of the JSON string value.
                        if (nn.getParentId() == n.getId()) {
                            sb.append("{\"id\":");
                            sb.append(nn.getId());
                            sb.append(",\"name\":\"");
                            sb.append(ArticleServlet.jsonEscape("----" + nn.getName()));

                            sb.append("\",\"typename\":\"");
                            sb.append(ArticleServlet.jsonEscape(nn.getTemplateIndex()));
                            sb.append("\",\"time\":\"");
                            sb.append(ArticleServlet.jsonEscape(nn.getTemplateList()));
                            sb.append("\",\"view\":\"");
                            sb.append(ArticleServlet.jsonEscape(nn.getTemplateView()));
                            sb.append("\"}");
                            sb.append(",");
                        }
                    }
                }
            }
            // 去掉最后一个多余的逗号
            if (sb.charAt(sb.length() - 1) == ',') {
                // Removes the comma after the last row. With no rows, the last character is '[',
                // nothing is removed, and the result is an empty data array.
                sb.setLength(sb.length() - 1);
            }
            sb.append("]}");

            s = sb.toString();
            System.out.println(sb);
        }

        out.print(s);
        out.flush();
        out.close();
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String website = (String) request.getServletContext().getAttribute("{dede:global.cfg_cmsurl/}");//网址
        // 设置将字符以"UTF-8"编码输出到客户端浏览器
        response.setContentType("text/html");
        response.setCharacterEncoding("utf-8");
        // The request encoding has to be set before the first getParameter call, or the form
        // values are decoded with the container default.
        request.setCharacterEncoding("utf-8");

        String id = request.getParameter("id");
        String name = request.getParameter("name");
        String templateIndex = request.getParameter("templateIndex");
        String templateList = request.getParameter("templateList");
        String templateView = request.getParameter("templateView");
        String typeid = request.getParameter("parentId");
        String seowords = request.getParameter("seowords");
        String seodesc = request.getParameter("seodesc");
        String type = request.getParameter("type");
        String css = request.getParameter("css");
        String url = request.getParameter("url");
        String sort = request.getParameter("sort");


        Navmenu n = new Navmenu();
        // An id that is present and non-empty means update, otherwise insert. parentId, type and
        // sort must be numeric on both paths, or Integer.valueOf throws.
        if (id != null && !id.equals("")) {
            n.setId(Integer.valueOf(id));
            n.setName(name);
            n.setSeowords(seowords);
            n.setSeodesc(seodesc);
            n.setParentId(Integer.valueOf(typeid));
            n.setType(Integer.valueOf(type));

            n.setTemplateIndex(templateIndex);
            n.setTemplateList(templateList);
            n.setTemplateView(templateView);

            n.setCss(css);
            n.setUrl(url);
            n.setSort(Integer.valueOf(sort));

            // Positional values for updateNav, with the id last to identify the row; their order
            // must match what updateNav expects.
            Object[] param = {n.getParentId(), n.getName(), n.getSeowords(), n.getSeodesc(), n.getType(), n.getTemplateList(), n.getTemplateIndex(), n.getTemplateView(), n.getSort(), n.getUrl(), n.getCss(), n.getId()};
            de.updateNav(Integer.valueOf(id), param);
        } else {

            // id如果为空 为保存

            n.setParentId(Integer.valueOf(typeid));
            n.setName(name);
            n.setSeowords(seowords);
            n.setSeodesc(seodesc);
            n.setParentId(Integer.valueOf(typeid));
            n.setType(Integer.valueOf(type));

            n.setTemplateIndex(templateIndex);
            n.setTemplateList(templateList);
            n.setTemplateView(templateView);

            n.setCss(css);
            n.setUrl(url);
            n.setSort(Integer.valueOf(sort));

            // Positional values for saveNav, with no id because the row is new. The order here
            // puts seodesc before seowords and must match what saveNav expects.
            Object[] param = {n.getParentId(), n.getName(), n.getSeodesc(), n.getSeowords(), n.getType(), n.getTemplateList(), n.getTemplateIndex(), n.getTemplateView(), n.getSort(), n.getUrl(), n.getCss()};
            de.saveNav(param);

        }
        // Both the insert and update paths end with a redirect back to the channel list.
        response.sendRedirect(website + "/admin/nav?method=list");
    }
}
