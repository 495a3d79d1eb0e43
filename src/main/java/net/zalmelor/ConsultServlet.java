/*
 * Returns consultation records as JSON for the given tid and type, fetched by
 * DaoEngine.consultList with the rowstart and rowend bounds. All four parameters are required,
 * because Integer.valueOf throws NumberFormatException on a missing or non-numeric value. Names
 * and remarks are encoded through fastjson, so quotes are escaped. The time is written in its
 * toString form inside quotes.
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

import com.alibaba.fastjson.JSON;

import net.beldelix.DaoEngine;

@WebServlet(name = "ConsultServlet",value = "/consult/list")
public class ConsultServlet extends HttpServlet {
    private DaoEngine de=new DaoEngine();

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        response.setCharacterEncoding("utf-8");
        String tid=request.getParameter("tid");
        String type=request.getParameter("type");
        String rowstart=request.getParameter("rowstart");
        String rowend=request.getParameter("rowend");
        PrintWriter out = response.getWriter();
        List<net.renlarel.Consult> list= de.consultList(Integer.valueOf(tid),Integer.valueOf(type),Integer.valueOf(rowstart),Integer.valueOf(rowend));
        StringBuffer sb=new StringBuffer();
        sb.append("{\"state\":\"1\",\"list\":[");
        int i=0;
        for (net.renlarel.Consult cs:list) {
            i++;
            sb.append("{");
            sb.append("\"name\":");
            sb.append(JSON.toJSONString(cs.getName()));
            sb.append(",\"remark\":");
            sb.append(JSON.toJSONString(cs.getRemark()));
            sb.append(",\"time\":\"");
            sb.append(cs.getCreateTime());
            sb.append("\"}");
            // Adds a comma after every element except the last; three records give a,b,c, and an
            // empty list gives "list":[].
            if(i<list.size()){
                sb.append(",");
            }
        }
        sb.append("]");
        sb.append("}");
        System.out.println(sb);
        out.print(sb);
        out.flush();
        out.close();
    }
}
