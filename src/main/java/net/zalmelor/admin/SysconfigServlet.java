/*
 * Serves the admin pages for configuration variables stored as Sysconfig records. doGet branches
 * on the method parameter: list and form render HTML templates from /templates/admin/config, table
 * returns one page of records as JSON, reflash copies every record into ServletContext attributes,
 * and del removes one record. doPost inserts or updates a record from the submitted form fields.
 * Both methods read the URL prefix from the context attribute whose key is the same placeholder
 * string the templates contain, and every change ends with a redirect to method=list.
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

import net.renlarel.Sysconfig;
import net.beldelix.DaoEngine;
import net.beldelix.TemplateEngine;

/**
 * 系统缓存模块管理
 */

@WebServlet(name = "SysconfigServlet", value = "/admin/cache")
public class SysconfigServlet extends HttpServlet {
    /**
     * A single DaoEngine per servlet instance, so every request routed here shares it. Only
     * delete, update and save go through it; lookups and listings are static DaoEngine calls.
     */
    private DaoEngine de = new DaoEngine();

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // The same string serves as the context attribute key and as the template placeholder. A
        // value that reflash stores under that varname is therefore what pages show and what
        // redirects are prefixed with.
        String website = (String)request.getServletContext().getAttribute("{dede:global.cfg_cmsurl/}");
        //获取模板文件路径
        String realPath = request.getSession().getServletContext().getRealPath("/templates")+"/admin/config";
        response.setContentType("text/html");
        response.setCharacterEncoding("utf-8");
        PrintWriter out = response.getWriter();
        // Stays null when method is missing or not one of the handled names, and PrintWriter.print
        // then writes the text null.
        String s=null;
        String method = request.getParameter("method");
        if(method!=null && method.equals("reflash")){
            // Reloads the whole table, so this call is what makes edited values visible to code
            // that reads context attributes.
            List<Sysconfig> list = DaoEngine.listsys();
            for(Sysconfig sys:list){
                // Each record becomes a context attribute named by its varname. Removing first
                // means context attribute listeners see a removal and then an addition rather than
                // a replacement.
                getServletContext().removeAttribute(sys.getVarname());
                getServletContext().setAttribute(sys.getVarname(), sys.getVarvalue());
            }
            response.sendRedirect(website+"/admin/cache?method=list");
        }
        else if(method != null &&  method.equals("list")){
            s=TemplateEngine.readTemplate(realPath+"/list.htm") ;
            s=s.replace("{dede:global.cfg_cmsurl/}", website);
        }
        else if(method!=null && method.equals("form")){
            // With a varid the form is filled from the stored record; without one it is prepared
            // for a new record. A non-numeric varid makes Integer.valueOf throw
            // NumberFormatException.
            String varid = request.getParameter("varid");
            s = TemplateEngine.readTemplate(realPath+"/form.htm");
            s=s.replace("{dede:global.cfg_cmsurl/}", website);
            if (varid!=null){
                Sysconfig c = DaoEngine.findSysconfig(Integer.valueOf(varid));
                s=TemplateEngine.sysReplace(s,c);
                // Builds the group select options and marks the one matching the stored groupid as
                // selected. Example: groupid 2 yields option 1 unselected followed by option 2
                // selected; a groupid other than 1 or 2 selects neither.
                StringBuffer sb=new StringBuffer();
                sb.append("<option value=\"");
                sb.append(1);
                sb.append("\"");
                if(c.getGroupid()==1){
                    sb.append("selected=\"selected\"") ;
                }
                sb.append(">");
                sb.append("系统参数");
                sb.append("</option>") ;
                sb.append("<option value=\"");
                sb.append(2);
                sb.append("\"");
                if(c.getGroupid()==2){
                    sb.append("selected=\"selected\"") ;
                }
                sb.append(">");
                sb.append("用户自定义参数");
                sb.append("</option>") ;
                s = s.replace("{dede:group.option/}",sb);
            }
            else{
                // For a new record option 2 is listed first and neither option carries selected,
                // so the browser shows option 2 by default. sysReplace then receives null instead
                // of a record.
                StringBuffer sb=new StringBuffer();
                sb.append("<option value=\"");
                sb.append(2);
                sb.append("\"");
                sb.append(">");
                sb.append("用户自定义参数");
                sb.append("</option>") ;
                sb.append("<option value=\"");
                sb.append(1);
                sb.append("\"");
                sb.append(">");
                sb.append("系统参数");
                sb.append("</option>") ;
                s = s.replace("{dede:group.option/}",sb);
                s = TemplateEngine.sysReplace(s,null);
            }
        }
        else if(method!=null && method.equals("table")){
            // start and length are required, because a missing or non-numeric value makes
            // Integer.valueOf throw. The sort parameters are only logged, so rows arrive in
            // whatever order sysList returns them.
            int start = Integer.valueOf(request.getParameter("start"));
            int length = Integer.valueOf(request.getParameter("length"));
            String sortOrder = request.getParameter("order[0][column]");
            String sortDir = request.getParameter("order[0][dir]");
            System.out.println("sortOrder: "+sortOrder);
            System.out.println("sortDir: "+sortDir);
            String draw = request.getParameter("draw");
            List<Sysconfig> slist = DaoEngine.sysList(start, length);
            int total = DaoEngine.sysCount();
            StringBuffer sb = new StringBuffer();
            // draw is echoed back as a number, or 0 when absent. recordsFiltered repeats the total
            // because no filtering is applied.
            sb.append("{\"draw\": " + (draw == null ? 0 : Integer.valueOf(draw)) + ",");
            sb.append("\"recordsTotal\":");
            sb.append(total);
            sb.append(",");
            sb.append("\"recordsFiltered\":");
            sb.append(total);
            sb.append(",");
            sb.append("\"data\": [");
            int m=0;
            // m counts the rows written so far, so a comma follows every object except the last:
            // with three rows, commas go after rows 1 and 2. The keys name, typename and time
            // carry varname, varvalue and varinfo, each passed through ArticleServlet.jsonEscape.
            for(Sysconfig t:slist) {
                m++;
                sb.append("{\"id\":") ;
                sb.append(t.getVarid()) ;
                sb.append(",");
                sb.append("\"name\":") ;
                sb.append("\"") ;
                sb.append(ArticleServlet.jsonEscape(t.getVarname()));
                sb.append("\"");
                sb.append(",");
                sb.append("\"typename\":") ;
                sb.append("\"") ;
                sb.append(ArticleServlet.jsonEscape(t.getVarvalue()));
                sb.append("\"");
                sb.append(",");
                sb.append("\"time\":") ;
                sb.append("\"") ;
                sb.append(ArticleServlet.jsonEscape(t.getVarinfo()));
                sb.append("\"");
                sb.append("}") ;
                if(m<slist.size()){
                    sb.append(",");
                }
            }
            sb.append("]}");
            s = sb.toString();
            System.out.println(s);
        }
        else if(method!=null && method.equals("del")){
            String varid = request.getParameter("varid");
            // Deletes by varid and redirects to the list. The text assigned to s is still handed
            // to out.print below.
            de.delSysconfig(Integer.valueOf(varid));
            s = "删除成功";
            response.sendRedirect(website+"/admin/cache?method=list");
        }
        out.print(s);
        out.flush();
        out.close();
    }

    /**
     * A non-empty varid means update; otherwise a new record is inserted. groupid and websiteId
     * must parse as integers on both paths.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String website = (String)request.getServletContext().getAttribute("{dede:global.cfg_cmsurl/}");
        response.setContentType("text/html");
        response.setCharacterEncoding("utf-8");
        request.setCharacterEncoding("utf-8");

        String varid = request.getParameter("varid");
        String varname = request.getParameter("varname");
        String varvalue = request.getParameter("varvalue");
        String varinfo = request.getParameter("varinfo");
        String groupid = request.getParameter("groupid");
        String type = request.getParameter("type");
        String websiteId = request.getParameter("websiteId");
        Sysconfig sys = new Sysconfig();
        if (varid!=null && !varid.equals("") ){
            sys.setVarid(Integer.valueOf(varid));
            sys.setVarname(varname);
            sys.setVarvalue(varvalue);
            sys.setVarinfo(varinfo);
            sys.setGroupid(Integer.valueOf(groupid)) ;
            sys.setType(type);
            sys.setWebsite(Integer.valueOf(websiteId));
            // Positional arguments for updateSysconfig: the third slot is passed as null and varid
            // comes last, after the website id.
            Object[] param={sys.getVarname(),sys.getVarvalue(),null,sys.getVarinfo(),sys.getGroupid(),sys.getType(),sys.getWebsite(),sys.getVarid()};
            de.updateSysconfig(Integer.valueOf(varid),param);
        }
        else {
            sys.setVarname(varname);
            sys.setVarvalue(varvalue);
            sys.setVarinfo(varinfo);
            sys.setGroupid(Integer.valueOf(groupid)) ;
            sys.setType(type);
            sys.setWebsite(Integer.valueOf(websiteId));
            // Insert arguments hold no id and no null slot: six values in the order name, value,
            // info, group, type, website.
            Object[] param={sys.getVarname(),sys.getVarvalue(),sys.getVarinfo(),sys.getGroupid(),sys.getType(),sys.getWebsite()};
            de.saveSysconfig(param);
        }

        // Both paths end on the list page, which is built with the same context URL prefix as
        // doGet uses.
        response.sendRedirect(website+"/admin/cache?method=list");
    }

}
