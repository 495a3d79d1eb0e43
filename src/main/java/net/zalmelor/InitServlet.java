/*
 * Because of loadOnStartup, the container calls init before serving requests. It then copies every
 * configuration row into the servlet context under its name, where all page servlets look up site
 * settings.
 */
package net.zalmelor;

import java.util.List;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;

import net.renlarel.Sysconfig;
import net.beldelix.DaoEngine;

@WebServlet(name = "InitServlet",value = "/init",loadOnStartup = 1)
public class InitServlet extends HttpServlet {
    private DaoEngine de=new DaoEngine();

    @Override
    public void init() {
        try {
            System.out.println("init start...");
            List<Sysconfig> list=de.listsys();
            for(Sysconfig sys:list){
                System.out.println(sys.getVarname()+"------"+sys.getVarvalue());
                getServletContext().setAttribute(sys.getVarname(),sys.getVarvalue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
