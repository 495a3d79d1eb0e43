/*
 * Plain mutable bean holding one configuration row. InitServlet copies each row into the servlet
 * context, using varname as the attribute key and varvalue as its value, and the page servlets
 * later read keys such as the site base URL from there.
 */
package net.renlarel;

public class Sysconfig {
    private int varid;
    /**
     * Used verbatim as the servlet-context attribute key, so it must exactly match the
     * brace-wrapped lookup strings the servlets pass to getAttribute.
     */
    private String varname;
    private String varinfo;
    private int groupid;
    private String type;
    private String varvalue;
    private int website;

    public int getGroupid() {
        return groupid;
    }

    public void setGroupid(int groupid) {
        this.groupid = groupid;
    }

    public String getVarname() {
        return varname;
    }

    public void setVarname(String varname) {
        this.varname = varname;
    }

    public String getVarinfo() {
        return varinfo;
    }

    public void setVarinfo(String varinfo) {
        this.varinfo = varinfo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVarvalue() {
        return varvalue;
    }

    public void setVarvalue(String varvalue) {
        this.varvalue = varvalue;
    }

    public int getVarid() {
        return varid;
    }

    public void setVarid(int varid) {
        this.varid = varid;
    }

    public int getWebsite() {
        return website;
    }

    public void setWebsite(int website) {
        this.website = website;
    }


}
