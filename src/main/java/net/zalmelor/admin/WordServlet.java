/*
 * Serves the admin pages for Word records, each a name paired with a url. doGet renders the list
 * and form templates from /templates/admin/word, returns one page of words as JSON for
 * method=table, and deletes by id for method=del. doPost saves, updates or deletes according to
 * method and always redirects to the list. The form page, unlike list, is also passed through
 * TemplateEngine.globalReplace with the request. wlist serialises the whole word list together
 * with one Word using fastjson.
 */
package net.zalmelor.admin;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.renlarel.Word;
import net.beldelix.DaoEngine;
import net.beldelix.TemplateEngine;

@WebServlet(name = "WordServlet", value = "/admin/word")
public class WordServlet extends HttpServlet {
    /**
     * Shared across requests as a servlet instance field; every call shown here uses static
     * DaoEngine methods instead.
     */
    private DaoEngine de = new DaoEngine();
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String website = (String) request.getServletContext().getAttribute("{dede:global.cfg_cmsurl/}");
        // 获取模板文件路径
        String realPath = request.getSession().getServletContext().getRealPath("/templates") + "/admin/word";
        response.setContentType("text/html");
        response.setCharacterEncoding("utf-8");
        PrintWriter out = response.getWriter();
        String method = request.getParameter("method");
        // Remains null for a missing or unhandled method, so out.print writes the text null.
        String s = null;
        if(method != null && method.equals("list")){
            s = TemplateEngine.readTemplate(realPath+"/list.htm");
            s = s.replace("{dede:global.cfg_cmsurl/}", website);
        }else if(method != null && method.equals("form")){
            String id = request.getParameter("id");
            s = TemplateEngine.readTemplate(realPath+"/form.htm");
            s = s.replace("{dede:global.cfg_cmsurl/}", website);
            // A present id loads that Word into the form, and no id fills it for a new entry. A
            // non-numeric id makes Integer.valueOf throw.
            if(id != null){
                Word w = DaoEngine.findW(Integer.valueOf(id));
                s = TemplateEngine.wordReplace(s, w);
            }
            else {
                s = TemplateEngine.wordReplace(s, null);
            }
            // Runs after wordReplace, so it sees the template with the word fields already filled
            // in.
            s = TemplateEngine.globalReplace(request,s);
        }
        else if(method != null && method.equals("del")){
            String id = request.getParameter("id");
            // Deletes through a GET request and then redirects to the list; s is still null and is
            // printed below.
            DaoEngine.delWord(Integer.valueOf(id));
            response.sendRedirect(website+"/admin/word?method=list");
        }
        else if(method != null && method.equals("table")){
            // start and length are required numbers. The order parameters are only logged.
            int start =  Integer.valueOf(request.getParameter("start"));
            int length = Integer.valueOf(request.getParameter("length"));
            String sortOrder = request.getParameter("order[0][column]");
            String sortDir = request.getParameter("order[0][dir]");
            System.out.println("sortOrder: "+sortOrder);
            System.out.println("sortDir: "+sortDir);
            String draw = request.getParameter("draw");
            List<Word> wlist = DaoEngine.wordListPage(start, length);
            // The total is the size of the full list, so every word is loaded just to count them.
            int total = DaoEngine.wordList().size();
            StringBuffer sb = new StringBuffer();
            sb.append("{\"draw\": " + (draw == null ? 0 : Integer.valueOf(draw)) + ",");
            sb.append("\"recordsTotal\":");
            sb.append(total);
            sb.append(",");
            sb.append("\"recordsFiltered\":");
            sb.append(total);
            sb.append(",");
            sb.append("\"data\": [");
            int m=0;
            // The key name holds the word's name and typename holds its url, both JSON-escaped. m
            // places a comma after every object except the last.
            for(Word t:wlist) {
                m++;
                sb.append("{\"id\":") ;
                sb.append(t.getId()) ;
                sb.append(",");
                sb.append("\"name\":") ;
                sb.append("\"") ;
                sb.append(ArticleServlet.jsonEscape(t.getName()));
                sb.append("\"");
                sb.append(",");
                sb.append("\"typename\":") ;
                sb.append("\"") ;
                sb.append(ArticleServlet.jsonEscape(t.getUrl()));
                sb.append("\"");
                sb.append("}") ;
                if(m<wlist.size()){
                    sb.append(",");
                }
            }
            sb.append("]}");
            s = sb.toString();
            System.out.println(s);
        }

        out.print(s);
        out.flush();
        out.close();
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        response.setContentType("text/html");
        response.setCharacterEncoding("utf-8");
        request.setCharacterEncoding("utf-8");

        String website = (String)request.getServletContext().getAttribute("{dede:global.cfg_cmsurl/}");
        String method = request.getParameter("method");
        Word word = new Word();

        // A method of list, or no method at all, skips all changes and only redirects.
        if(method==null || !method.equals("list")){
            if(method != null && method.equals("form")){
                String id =request.getParameter("id");
                String name = request.getParameter("name");
                String url = request.getParameter("url");
                // A non-empty id updates that Word with the new name and url; otherwise a new Word
                // is saved without an id.
                if(id!=null && !"".equals(id)){
                    word.setName(name);
                    word.setUrl(url);
                    word.setId(Integer.valueOf(id));
                    DaoEngine.updateWord(word);
                }else{
                    word.setName(name);
                    word.setUrl(url);
                    DaoEngine.saveWord(word);
                }
            }
            else if(method != null && method.equals("del")){
                // Deletes by id; a missing or non-numeric id makes Integer.valueOf throw before
                // the redirect is reached.
                String id =request.getParameter("id");
                DaoEngine.delWord(Integer.valueOf(id));
            }
            else if(method != null && method.equals("update")){
                String id =request.getParameter("id");
                word = DaoEngine.findW(Integer.valueOf(id));
            }

        }
        // Every path, including unknown methods, ends on the list page.
        response.sendRedirect(website+"/admin/word?method=list");
    }

    /**
     * Returns a JSON object whose list key holds every Word, pretty-printed by fastjson, and whose
     * word key holds the given Word serialised by JSON.toJSONString.
     */
    public String wlist(Word word){
        List<Word> wlist = DaoEngine.wordList();
        String jsonString = JSON.toJSONString(word);
        StringBuffer sb=new StringBuffer() ;
        sb.append("{") ;
        sb.append("\"list\":") ;
        sb.append(JSON.toJSONString(wlist,true));
        sb.append(",");
        sb.append("\"word\":") ;
        sb.append(jsonString);
        sb.append("}") ;
        System.out.println(sb);
        return sb.toString();
    }

}
