/*
 * Site menu or channel record, one per node of a parent tree. TemplateEngine lists children by
 * parentId, builds links from type, id and url, and exposes every getter to {dede:nav.NAME/} and
 * [field:NAME/] tags.
 */
package net.renlarel;

public class Navmenu {
    private int id;
    /**
     * 0 marks a top-level entry: type='top' blocks list parent 0, and the admin form offers 0 as
     * the top menu.
     */
    private int parentId;
    private String name;
    private String seodesc;
    private String seowords;
    /**
     * For links, 3 uses url as given, 1 links to the cover view and any other value to the list
     * view.
     */
    private int type;
    private String templateIndex;
    private String templateList;
    private String templateView;
    private int sort;
    /**
     * A path under the site, such as /news, when pages are static, with article files stored in
     * that folder as ID.html; for type 3 it is returned as the link itself.
     */
    private String url;
    private String css;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSeodesc() {
        return seodesc;
    }

    public void setSeodesc(String seodesc) {
        this.seodesc = seodesc;
    }

    public String getSeowords() {
        return seowords;
    }

    public void setSeowords(String seowords) {
        this.seowords = seowords;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTemplateIndex() {
        return templateIndex;
    }

    public void setTemplateIndex(String templateIndex) {
        this.templateIndex = templateIndex;
    }

    public String getTemplateList() {
        return templateList;
    }

    public void setTemplateList(String templateList) {
        this.templateList = templateList;
    }

    public String getTemplateView() {
        return templateView;
    }

    public void setTemplateView(String templateView) {
        this.templateView = templateView;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCss() {
        return css;
    }

    public void setCss(String css) {
        this.css = css;
    }
}
