/*
 * Serves the admin pages for user accounts held as Member records. doGet branches on method: list
 * and form render templates from /templates/admin/user, table returns one page of users as JSON,
 * and del removes a user and redirects. doPost builds a Member from the form fields and either
 * updates an existing row or inserts a new one. On update it keeps the stored password hash when
 * no new password is given, and it carries over the stored article and visit counters; on insert
 * both counters start at zero. Redirects are prefixed by the context attribute keyed by the
 * template placeholder string.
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
import net.beldelix.DaoEngine;
import net.beldelix.MD5Util;
import net.beldelix.TemplateEngine;

/**
 * 系统用户模块管理
 */

@WebServlet(name = "UserServlet", value = "/admin/user")
public class UserServlet extends HttpServlet {
    /**
     * One DaoEngine per servlet instance, shared by all requests. It is used for delete, update
     * and save, while reads go through static DaoEngine methods.
     */
    private DaoEngine de = new DaoEngine();

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String website = (String) request.getServletContext().getAttribute("{dede:global.cfg_cmsurl/}");
        //获取模板文件路径
        String realPath = request.getSession().getServletContext().getRealPath("/templates") + "/admin/user";
        response.setContentType("text/html");
        response.setCharacterEncoding("utf-8");
        PrintWriter out = response.getWriter();
        // Stays null for a missing or unhandled method, in which case PrintWriter.print writes the
        // text null.
        String s = null;
        String method = request.getParameter("method");
        if (method != null && method.equals("list")) {
            s = TemplateEngine.readTemplate(realPath + "/list.htm");
            s = s.replace("{dede:global.cfg_cmsurl/}", website);
        } else if (method != null && method.equals("form")) {
            String id = request.getParameter("id");
            s = TemplateEngine.readTemplate(realPath + "/form.htm");
            s = s.replace("{dede:global.cfg_cmsurl/}", website);

            // With an id the form is filled from the stored Member via userReplace; without one it
            // is set up for a new user. A non-numeric id makes Integer.valueOf throw.
            if (id != null) {
                Member c = DaoEngine.findUser(Integer.valueOf(id));
                s = TemplateEngine.userReplace(s, c);
                // The role select marks the option equal to the stored roleId. Example: roleId 1
                // adds selected to option 1 and leaves option 2 plain; other values select
                // neither.
                StringBuffer sb = new StringBuffer();
                sb.append("<option value=\"");
                sb.append(1);
                sb.append("\"");
                if (c.getRoleId()==1) {
                    sb.append("selected=\"selected\"");
                }
                sb.append(">");
                sb.append("系统管理员");
                sb.append("</option>");
                sb.append("<option value=\"");
                sb.append(2);
                sb.append("\"");
                if (c.getRoleId()==2) {
                    sb.append("selected=\"selected\"");
                }
                sb.append(">");
                sb.append("普通用户");
                sb.append("</option>");
                s = s.replace("{dede:role.option/}", sb);
            } else {
                // A new user gets both role options unselected with option 1 first, so the browser
                // preselects option 1. userReplace receives null instead of a Member.
                StringBuffer sb = new StringBuffer();
                sb.append("<option value=\"");
                sb.append(1);
                sb.append("\"");
                sb.append(">");
                sb.append("系统管理员");
                sb.append("</option>");
                sb.append("<option value=\"");
                sb.append(2);
                sb.append("\"");
                sb.append(">");
                sb.append("普通用户");
                sb.append("</option>");
                s = s.replace("{dede:role.option/}", sb);
                s = TemplateEngine.userReplace(s, null);
            }
        } else if (method != null && method.equals("table")) {
            // start and length must be present and numeric or Integer.valueOf throws. The order
            // parameters are only printed and do not affect which rows userList returns.
            int start = Integer.valueOf(request.getParameter("start"));
            int length = Integer.valueOf(request.getParameter("length"));
            String sortOrder = request.getParameter("order[0][column]");
            String sortDir = request.getParameter("order[0][dir]");
            System.out.println("sortOrder: " + sortOrder);
            System.out.println("sortDir: " + sortDir);
            String draw = request.getParameter("draw");
            List<Member> slist = DaoEngine.userList(start, length);
            int total = DaoEngine.userCount();
            StringBuffer sb = new StringBuffer();
            // draw is echoed as a number, 0 when absent. recordsFiltered equals recordsTotal
            // because no filter is applied.
            sb.append("{\"draw\": " + (draw == null ? 0 : Integer.valueOf(draw)) + ",");
            sb.append("\"recordsTotal\":");
            sb.append(total);
            sb.append(",");
            sb.append("\"recordsFiltered\":");
            sb.append(total);
            sb.append(",");
            sb.append("\"data\": [");
            int m = 0;
            // m counts the objects written so far, and a comma is appended only while m is below
            // the list size. With two users the output is {...},{...} with no trailing comma.
            for (Member t : slist) {
                m++;
                sb.append("{\"id\":");
                sb.append(t.getId());
                sb.append(",");
                sb.append("\"username\":");
                sb.append("\"");
                sb.append(ArticleServlet.jsonEscape(t.getUsername()));
                sb.append("\"");
                sb.append(",");
                sb.append("\"nickname\":");
                sb.append("\"");
                // A null nickname is replaced by a fixed default text before escaping, so the cell
                // is never empty for that reason.
                sb.append(ArticleServlet.jsonEscape(t.getNickname()==null?"这家伙很懒，没有签名":t.getNickname()));
                sb.append("\"");
                sb.append(",");
                sb.append("\"phone\":");
                sb.append("\"");
                sb.append(ArticleServlet.jsonEscape(t.getPhone()));
                sb.append("\"");
                sb.append(",");
                sb.append("\"type\":");
                sb.append("\"");
                // The type cell maps 1 and 2 to the two role labels used in the form. Any other
                // type value produces an empty string between the quotes.
                if (t.getType()==1){
                    sb.append("系统管理员");
                }else if (t.getType()==2){
                    sb.append("普通用户");
                }
                sb.append("\"");
                sb.append("}");
                if (m < slist.size()) {
                    sb.append(",");
                }
            }
            sb.append("]}");
            s = sb.toString();
            System.out.println(s);
        } else if (method != null && method.equals("del")) {
            String id = request.getParameter("id");
            // Deletes by id, then redirects to the list; s is still printed afterwards.
            de.delUser(Integer.valueOf(id));
            s = "删除成功";
            response.sendRedirect(website + "/admin/user?method=list");
        }
        out.print(s);
        out.flush();
        out.close();
    }

    /**
     * A non-empty id means update and anything else inserts. sex, status, roleId and type must
     * parse as integers on both paths.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String website = (String) request.getServletContext().getAttribute("{dede:global.cfg_cmsurl/}");
        response.setContentType("text/html");
        response.setCharacterEncoding("utf-8");
        request.setCharacterEncoding("utf-8");
        String id = request.getParameter("id");
        String username = request.getParameter("username");
        String nickname = request.getParameter("nickname");
        String password = request.getParameter("password");
        String phone = request.getParameter("phone");
        String sex = request.getParameter("sex");
        String type = request.getParameter("type");
        String status = request.getParameter("status");
        String pic = request.getParameter("pic");
        String roleId = request.getParameter("roleId");
        String single = request.getParameter("single");

        Member user = new Member();
        if (id != null && !id.equals("")) {
            user.setId(Integer.valueOf(id));
            user.setNickname(nickname);
            user.setUsername(username);
            // Loads the stored row first, because its password hash and counters are reused below.
            // The final id in the argument array also comes from it.
            Member u = DaoEngine.findMById(Integer.valueOf(id));
            // A blank password field keeps the existing hash, so editing other fields never resets
            // a password. A non-blank value is stored as MD5Util.getMD5 of the new text.
            if (password != null && !password.equals(""))
                user.setPassword(MD5Util.getMD5(password));
            else
                user.setPassword(u.getPassword());
            user.setPhone(phone);
            user.setSex(Integer.valueOf(sex));
            user.setStatus(Integer.valueOf(status));
            user.setPic(pic);
            user.setRoleId(Integer.valueOf(roleId));
            user.setSingle(single);
            // Article and visit counts come from the stored row rather than the form, so an edit
            // leaves them unchanged.
            user.setArcount(u.getArcount());
            user.setVisitcount(u.getVisitcount());
            user.setType(Integer.valueOf(type));
            // Positional arguments for updateUser, ending with the stored id after the visit
            // count. The insert array below has the same order without that id.
            Object[] param={user.getUsername(),user.getNickname(),user.getPassword(),user.getSex(),
                    user.getPhone(),user.getType(),user.getStatus(),user.getPic(),
                    user.getRoleId(),user.getSingle(),user.getArcount(),
                    user.getVisitcount(),u.getId()};
            de.updateUser(Integer.valueOf(id), param);
        } else {
            user.setNickname(nickname);
            user.setUsername(username);
            // New users always have the submitted password hashed with MD5Util.getMD5 before
            // storage.
            user.setPassword(MD5Util.getMD5(password));
            user.setPhone(phone);
            user.setSex(Integer.valueOf(sex));
            user.setStatus(Integer.valueOf(status));
            user.setPic(pic);
            user.setRoleId(Integer.valueOf(roleId));
            user.setSingle(single);
            // Counters start at zero for a new account.
            user.setArcount(0);
            user.setVisitcount(0);
            user.setType(Integer.valueOf(type));
            Object[] param={user.getUsername(),user.getNickname(),user.getPassword(),user.getSex(),
                    user.getPhone(),user.getType(),user.getStatus(),user.getPic(),
                    user.getRoleId(),user.getSingle(),user.getArcount(),
                    user.getVisitcount()};
            de.saveUser(param);
        }

        // Both update and insert return to the list page.
        response.sendRedirect(website + "/admin/user?method=list");
    }

}
