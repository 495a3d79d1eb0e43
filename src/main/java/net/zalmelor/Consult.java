/*
 * Serves the consultation page and accepts consultation submissions. GET reads a fixed template
 * and applies global substitutions. It then expands each channel tag found by
 * TemplateEngine.replaceChannel: top-level tags become the root menu from cms_navmenu, and tags
 * carrying a reid become that parent's submenu. Each tag's text is replaced in the page with the
 * built entries. POST checks the form fields, inserts one cms_consult row through the shared
 * DaoEngine, and answers with a JSON object whose state is 1 on success, or 0 with a message.
 */
package net.zalmelor;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.renlarel.Navmenu;
import net.beldelix.DaoEngine;
import net.beldelix.TemplateEngine;

@WebServlet(name = "Consult",value = "/consult")
public class Consult extends HttpServlet {
    /**
     * Static, so every request and instance of this servlet shares it; only doPost uses it, while
     * GET calls the static queryForList.
     */
    private static DaoEngine de=new DaoEngine();

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        System.out.println(getClass());
        long startTime=System.currentTimeMillis();
        String website=(String) request.getServletContext().getAttribute("{dede:global.cfg_cmsurl/}");
        String realPath=request.getSession().getServletContext().getRealPath("/templates");

        response.setContentType("text/html");
        response.setCharacterEncoding("utf-8");
        PrintWriter out = response.getWriter();
        String html= TemplateEngine.readTemplate(realPath+"/default/consult.htm");
        html=TemplateEngine.globalReplace(request,html);
        // Each element is the full text of one channel tag. The loop replaces it with generated
        // markup, so later items are matched against the already modified page.
        List<String> chanList=TemplateEngine.replaceChannel(html);
        for(int i=0;i<chanList.size();i++){
            String item=chanList.get(i);
            if(item.contains("type='top'")){
                StringBuffer sbnav=new StringBuffer();
                // Splitting on '}' puts the tag attributes in arr[0] and the per-item pattern in
                // arr[1]. The pattern therefore must not contain '}' itself, or arr[1] would stop
                // short.
                String[] arr=item.split("}");
                // Leaves only the row pattern; for example,
                // '<li>[field:typename/]</li>{/dede:channel' becomes '<li>[field:typename/]</li>'.
                String tail=arr[1].replace("{/dede:channel","");
                Object[] param={0};
                List<Navmenu> nav= DaoEngine.queryForList("select id,parentid,name,seodesc,seowords,type,templateindex,templatelist,templateview,sort,url from cms_navmenu where parentid=? order by sort asc",param,Navmenu.class);
                for (Navmenu n:nav){
                    String entry=tail.replace("[field:typename/]",n.getName());
                    // Type 1 links to the cover servlet, type 2 to the list servlet and type 3 to
                    // the stored URL; any other type leaves the link placeholder in place.
                    if(n.getType()==1){
                        entry=entry.replace("[field:typelink/]",website+"/cover?id="+n.getId());
                    }else if (n.getType()==2){
                        entry=entry.replace("[field:typelink/]",website+"/list?id="+n.getId());
                    }else if (n.getType()==3){
                        entry=entry.replace("[field:typelink/]",n.getUrl());
                    }
                    // The entry with id 7 gets 'current' and ids 1 and 2 get 'drop'; every other
                    // entry gets an empty string, so the placeholder never reaches the page.
                    if (n.getId()==7){
                        entry=entry.replace("[field:current/]","current");
                    } else if(n.getId()==1||n.getId()==2){
                        entry=entry.replace("[field:current/]","drop");
                    } else{
                        entry=entry.replace("[field:current/]","");
                    }
                    sbnav.append(entry);
                }
                html=html.replace(item,sbnav.toString());
            }else if(item.contains("reid")){
                StringBuffer sbrenav=new StringBuffer();
                String[] arr=item.split("}");
                String[] temp=arr[0].split("reid='");
                // Takes the text from after reid=' up to the last quote in the attribute part, so
                // reid must be the last quoted attribute; for example, "{dede:channel reid='3' "
                // yields 3.
                String reid=temp[1].substring(0,temp[1].lastIndexOf("'"));
                Object[] param={Integer.valueOf(reid)};
                List<Navmenu> nav= DaoEngine.queryForList("select id,parentid,name,seodesc,seowords,type,templateindex,templatelist,templateview,sort,url from cms_navmenu where parentid=? order by sort asc",param,Navmenu.class);
                String tail=arr[1].replace("{/dede:channel","");
                for (Navmenu n:nav){
                    String entry=tail.replace("[field:typename/]",n.getName());
                    entry=entry.replace("[field:typelink/]",website+"/list?id="+n.getId());
                    // Ids 11 to 15 each get their own CSS class, and every other child gets the
                    // base class.
                    if (n.getId()==11){
                        entry=entry.replace("[field:current/]","header-sec-menu-link-ios");
                    }else if (n.getId()==12){
                        entry=entry.replace("[field:current/]","header-sec-menu-link-an");
                    }else if (n.getId()==13){
                        entry=entry.replace("[field:current/]","header-sec-menu-link-wx");
                    }else if (n.getId()==14){
                        entry=entry.replace("[field:current/]","header-sec-menu-link-ht");
                    }else if (n.getId()==15){
                        entry=entry.replace("[field:current/]","header-sec-menu-link-pc");
                    }else{
                        entry=entry.replace("[field:current/]","header-sec-menu-link");
                    }
                    sbrenav.append(entry);
                }
                html=html.replace(item,sbrenav.toString());
            }
        }
        out.print(html);
        out.flush();
        out.close();
        long endTime=System.currentTimeMillis();

        System.out.println("一共用了："+(endTime-startTime)+"毫秒");
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        StringBuffer sb=new StringBuffer();
        response.setCharacterEncoding("utf-8");
        String name=request.getParameter("name");
        String phone=request.getParameter("mobile");
        String remark=request.getParameter("detail");
        String type=request.getParameter("type");
        String tid = request.getParameter("tid");
        PrintWriter out = response.getWriter();
        // Type 0 is the form without a captcha: tid is forced to 0, and both name and phone must
        // be non-empty.
        if(type!=null&&type.equals("0")){
            tid="0";
            Object[] param={name,phone,remark,new Date(),type,tid};
            if(name!=null&&!name.equals("")&&phone!=null&&!phone.equals("")){
                de.save("insert into cms_consult(name,phone,remark,createtime,type,tid) values(?,?,?,?,?,?)",Consult.class,param);
                sb.append("{\"state\":\"1\"}");
            }else{
                sb.append("{\"state\":\"0\",\"msg\":\"姓名和电话都不能为空\"}");
            }
        }else{
            // Any other type, including a missing one, needs a captcha equal to the session's
            // valcode. A null captcha fails, and so does any captcha when the session has no
            // valcode, because equals(null) is false.
            String captcha=request.getParameter("captcha");
            String valcode=(String)request.getSession().getAttribute("valcode");
            if(captcha!=null&&captcha.equals(valcode)){
                // On this path the phone is replaced with a fixed value, so only name and remark
                // are required.
                phone="13000000000";
                Object[] param={name,phone,remark,new Date(),type,tid};
                if(name!=null&&!name.equals("")&&remark!=null&&!remark.equals("")){
                    de.save("insert into cms_consult(name,phone,remark,createtime,type,tid) values(?,?,?,?,?,?)",Consult.class,param);
                    sb.append("{\"state\":\"1\"}");
                }else{
                    sb.append("{\"state\":\"0\",\"msg\":\"姓名和内容都不能为空\"}");
                }
            }else{
                sb.append("{\"state\":\"0\",\"msg\":\"验证码不正确！\"}");
            }
        }
        // Every branch appends exactly one JSON object, so the body is always a single object.
        out.print(sb);
        out.flush();
        out.close();
    }
}
