/*
 * Renders a channel list page for the navmenu entry named by id, using that entry's list template.
 * After global and channel replacement it expands article lists for the requested page, then the
 * pager tags using the page and channel id, and finally the entry's navigation. The order matters,
 * because each step searches the output of the one before it.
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

import net.renlarel.Navmenu;
import net.beldelix.DaoEngine;
import net.beldelix.TemplateEngine;

@WebServlet(name="ListServlet", value = "/list")
public class ListServlet extends HttpServlet {
    private DaoEngine de=new DaoEngine();
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String website=(String) request.getServletContext().getAttribute("{dede:global.cfg_cmsurl/}");
        String ishtml=(String) request.getServletContext().getAttribute("{dede:global.cfg_ishtml/}");
        String page=request.getParameter("page");
        String typeid = request.getParameter("id");
        Navmenu na = de.findNById(Integer.valueOf(typeid));
        response.setContentType("text/html");
        response.setCharacterEncoding("utf-8");
        PrintWriter out=response.getWriter();
        TemplateEngine te=new TemplateEngine();
        String html=null;
        String realPath=request.getSession().getServletContext().getRealPath("/");
        // If no entry has this id, html stays null and the body is the text null.
        if(na!=null){
            html= te.readTemplate(realPath+na.getTemplateList());
            html=te.globalReplace(request,html);
            List<String> chanList=te.replaceChannel(html);
            html=te.htmlChannel(website,html,chanList,Integer.valueOf(typeid),ishtml);
            List<String> artList=te.replaceArclist(html);
            html=te.htmlArticleList(website,html,artList,page,ishtml);
            List<String> pageList=te.replacePageList(html);
            // The raw id string is passed on so the pager can build its links from it.
            html=te.htmlNavArticleList(website,html,pageList,page,typeid);
            html=te.htmlNav(website,html,na);
        }
        out.print(html);
        out.flush();
        out.close();
    }
}
