/*
 * Renders a channel cover page for the navmenu entry named by id, whose template path is taken
 * relative to the web root. The template passes in order through global replacement, navigation
 * replacement, channel-tag expansion and article-list expansion, and each step works on the
 * previous step's output. A missing or non-numeric id makes Integer.valueOf throw before anything
 * is written.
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

@WebServlet(name = "Cover",value = "/cover")
public class CoverServlet extends HttpServlet {
    private DaoEngine de=new DaoEngine();

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String website=(String) request.getServletContext().getAttribute("{dede:global.cfg_cmsurl/}");
        String ishtml=(String) request.getServletContext().getAttribute("{dede:global.cfg_ishtml/}");
        String typeid=request.getParameter("id");
        Navmenu na=de.findNById(Integer.valueOf(typeid));
        response.setContentType("text/html");
        response.setCharacterEncoding("utf-8");
        PrintWriter out = response.getWriter();
        String html=null;
        String realPath=request.getSession().getServletContext().getRealPath("/");
        // When no entry matches, html stays null, and PrintWriter.print writes the text null as
        // the body.
        if(na!=null){
            html= TemplateEngine.readTemplate(realPath+na.getTemplateIndex());
            html=TemplateEngine.globalReplace(request,html);
            html=TemplateEngine.navReplace(html,na);
            List<String> chanList=TemplateEngine.replaceChannel(html);
            // The current id is passed so the channel markup can relate to this entry. Article
            // lists are collected only afterwards, so they are found in the channel-expanded page.
            html=TemplateEngine.htmlChannel(website,html,chanList,Integer.valueOf(typeid),ishtml);
            List<String> artList=TemplateEngine.replaceArclist(html);
            String page=request.getParameter("page");
            html=TemplateEngine.htmlArticleList(website,html,artList,page,ishtml);
        }
        out.print(html);
        out.flush();
        out.close();
    }

}
