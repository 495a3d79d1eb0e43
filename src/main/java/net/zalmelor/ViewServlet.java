/*
 * Renders an article detail page. It first increments the click count, then loads the title, its
 * channel and its content, and builds previous and next links from the neighbouring ids. It fills
 * the channel's view template through TemplateEngine, fills comment tags with up to five
 * consultation records, and replaces the cfg_nav tag with a breadcrumb. When no title has the id,
 * nothing is written to the response.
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

import net.renlarel.Content;
import net.renlarel.Navmenu;
import net.renlarel.Title;
import net.beldelix.DaoEngine;
import net.beldelix.DateUtils;
import net.beldelix.TemplateEngine;

@WebServlet(name = "View",value = "/view")
public class ViewServlet extends HttpServlet {
    private DaoEngine de=new DaoEngine();

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String id=request.getParameter("id");
        String ishtml=(String) request.getServletContext().getAttribute("{dede:global.cfg_ishtml/}");
        // The click is recorded before the title lookup, so it runs even for an id with no title;
        // a non-numeric id throws here.
        de.updateClick(Integer.valueOf(id));
        Title t=de.findTById(Integer.valueOf(id));
        if(t!=null){
            String website=(String) request.getServletContext().getAttribute("{dede:global.cfg_cmsurl/}");
            Navmenu nav=de.findNById(t.getTypeId());
            Content c=de.findCById(t.getId());
            // Neighbours are only id minus one and id plus one, whatever their channel. When one
            // is missing, the link is a placeholder anchor without an href.
            Title pre = de.findTById(t.getId() - 1);
            if(pre!=null){
                t.setPre("<a href=\""+website+"/view?method=article&id="+pre.getId()+"\">"+pre.getName()+"</a>");
            }else{
                t.setPre("<a >没有了</a>");
            }
            Title next = de.findTById(t.getId() + 1);
            if(next!=null){
                t.setNext("<a href=\""+website+"/view?method=article&id="+next.getId()+"\">"+next.getName()+"</a>");
            }else{
                t.setNext("<a >没有了</a>");
            }
            // The links are copied onto the content because articleReplace receives only c.
            c.setPre(t.getPre());
            c.setNext(t.getNext());
            String realPath=request.getSession().getServletContext().getRealPath("/");

            response.setContentType("text/html");
            response.setCharacterEncoding("utf-8");
            PrintWriter out=response.getWriter();
            TemplateEngine te=new TemplateEngine();
            String html=null;
            // Requires the title's channel to exist, because getTemplateView is called on it
            // directly.
            html= te.readTemplate(realPath+nav.getTemplateView());
            html=te.globalReplace(request,html);
            List<String> chanList=te.replaceChannel(html);
            html=te.htmlChannel(website,html,chanList,t.getTypeId(),ishtml);
            html=te.articleReplace(html, c);
            List<String> artList=te.replaceArclist(html);
            html=te.listReplace(html,website,artList,nav.getId());
            html=te.replaceMember(html,t.getAuthor(),website);
            List<String> commentList=te.replaceCommentlist(html);
            for(int i=0;i<commentList.size();i++){
                String[] arr=commentList.get(i).split("}");
                String tail=arr[1].replace("{/dede:comment","");
                // Fetches records with tid equal to this article's id and type 1, using row
                // arguments 0 and 5; the query is repeated for each comment tag.
                List<net.renlarel.Consult> consultList= de.consultList(t.getId(),1,0,5);
                StringBuffer sbconsult=new StringBuffer();
                for (net.renlarel.Consult cl:consultList){
                    // Name and remark are HTML-escaped because they come from form submissions.
                    // The time is formatted as year-month-day only.
                    String entry=tail.replace("[field:name/]",escapeHtml(cl.getName()));
                    entry=entry.replace("[field:remark/]",escapeHtml(cl.getRemark()));
                    entry=entry.replace("[field:time/]",DateUtils.format(cl.getCreateTime(),"yyyy-MM-dd"));
                    sbconsult.append(entry);
                }
                html=html.replace(commentList.get(i),sbconsult.toString());
            }
            html=te.htmlNav(website,html,nav);
            StringBuffer breadcrumb=new StringBuffer();
            // When ishtml is exactly yes, links use each entry's stored url. Otherwise they point
            // at the cover or list servlet by type, and a null ishtml also takes that branch.
            if(ishtml!=null&&ishtml.equals("yes")){
                breadcrumb.append("<a href=\""+website+"\">首页</a>");
                // A parent crumb is added only for a positive parent id, giving home, then parent,
                // then channel.
                if(nav.getParentId()>0){
                    Navmenu parent=de.findNById(nav.getParentId());
                    breadcrumb.append("->");
                    breadcrumb.append("<a href=\"");
                    breadcrumb.append(website);
                    breadcrumb.append("/");
                    breadcrumb.append(parent.getUrl());
                    breadcrumb.append("\">");
                    breadcrumb.append(parent.getName());
                    breadcrumb.append("</a>");
                }
                breadcrumb.append("->");
                breadcrumb.append("<a href=\"");
                breadcrumb.append(website);
                breadcrumb.append("/");
                breadcrumb.append(nav.getUrl());
                breadcrumb.append("\">");
                breadcrumb.append(nav.getName());
                breadcrumb.append("</a>");
            }else{
                breadcrumb.append("<a href=\""+website+"\">首页</a>");
                if(nav.getParentId()>0){
                    Navmenu parent=de.findNById(nav.getParentId());
                    breadcrumb.append("->");
                    breadcrumb.append("<a href=\"");
                    breadcrumb.append(website);
                    // For a type other than 1 or 2 no path is appended, so the id directly follows
                    // the base URL.
                    if(parent.getType()==1){
                        breadcrumb.append("/cover?id=");
                    }else if(parent.getType()==2){
                        breadcrumb.append("/list?id=");
                    }
                    breadcrumb.append(parent.getId());
                    breadcrumb.append("\">");
                    breadcrumb.append(parent.getName());
                    breadcrumb.append("</a>");
                }
                breadcrumb.append("->");
                breadcrumb.append("<a href=\"");
                breadcrumb.append(website);
                if(nav.getType()==1){
                    breadcrumb.append("/cover?id=");
                }else if(nav.getType()==2){
                    breadcrumb.append("/list?id=");
                }
                breadcrumb.append(nav.getId());
                breadcrumb.append("\">");
                breadcrumb.append(nav.getName());
                breadcrumb.append("</a>");
            }
            html = html.replace("{dede:global.cfg_nav/}",breadcrumb);
            out.print(html);
            out.flush();
            out.close();
        }
    }

    /**
     * Replaces the five characters that are special in HTML text and attributes with entities, so
     * a<b becomes a&lt;b. A null input returns null.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
