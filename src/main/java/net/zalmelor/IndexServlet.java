/*
 * Renders the home page and records likes. GET reads templates/<skin>/index.htm, applies global
 * replacements, expands channel tags with 0 as the current id, and then expands article lists for
 * the requested page. POST increments the good count of the item named by id and always answers
 * with the same fixed JSON.
 */
package net.zalmelor;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.beldelix.DaoEngine;
import net.beldelix.TemplateEngine;

@WebServlet(name = "IndexServlet",value = "/index")
public class IndexServlet extends HttpServlet {


    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        long startTime=System.currentTimeMillis();
        String website=(String) request.getServletContext().getAttribute("{dede:global.cfg_cmsurl/}");
        // Skin folder name from the configuration that InitServlet loads; it chooses which
        // directory under /templates the index template is read from.
        String skin=(String) request.getServletContext().getAttribute("{dede:global.cfg_templets_skin/}");
        String realPath=request.getSession().getServletContext().getRealPath("/templates");
        String ishtml=(String) request.getServletContext().getAttribute("{dede:global.cfg_ishtml/}");
        // Null when absent; it is passed unchanged to htmlArticleList.
        String page=request.getParameter("page");
        response.setContentType("text/html");
        response.setCharacterEncoding("utf-8");
        PrintWriter out = response.getWriter();
        String html= TemplateEngine.readTemplate(realPath+"/"+skin+"/index.htm");
        html=TemplateEngine.globalReplace(request,html);
        List<String> chanList=TemplateEngine.replaceChannel(html);
        html=TemplateEngine.htmlChannel(website,html,chanList,0,ishtml);
        List<String> artList=TemplateEngine.replaceArclist(html);
        html=TemplateEngine.htmlArticleList(website,html,artList,page,ishtml);
        out.print(html);
        out.flush();
        out.close();
        long endTime=System.currentTimeMillis();
        System.out.println("一共用了："+(endTime-startTime)+"毫秒");
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        StringBuffer sb=new StringBuffer();
        response.setContentType("text/html");
        response.setCharacterEncoding("utf-8");
        PrintWriter out = response.getWriter();
        // A missing or non-numeric id throws before anything is written. Otherwise the reply is
        // the same whatever the update did.
        new DaoEngine().updateGood(Integer.valueOf(request.getParameter("id")));
        sb.append("{\"error\":0,\"like\":1,\"response\":1}");
        out.print(sb);
        out.flush();
        out.close();
    }
}
