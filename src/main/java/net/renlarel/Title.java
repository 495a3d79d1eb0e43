/*
 * Article summary row, used for lists and as the base of Content. TemplateEngine renders lists of
 * these, filling [field:NAME/] from the getters and building each row's link from id and typeId.
 */
package net.renlarel;

import java.util.Date;

public class Title {
    private int id;
    private int type;
    /**
     * Id of the owning Navmenu; static links fetch that nav and use its url as the folder.
     */
    private int typeId;
    private String name;
    /**
     * The admin test expects an upload path starting /uploads/, kept when an edit submits no new
     * file.
     */
    private String shortPic;
    private String shortDesc;
    private String shortKeywords;
    private int click;
    /**
     * The admin test expects 1 after saving as the logged-in admin.
     */
    private int author;
    /**
     * Template tags print it as yyyy-MM-dd.
     */
    private Date createTime;
    private String tag;
    private String isfrom;
    /**
     * Separate from the Navmenu name; [field:typename/] in an article row reads this getter, and
     * the admin table reports the nav's name here.
     */
    private String typename;
    private String pre;
    private String next;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortPic() {
        return shortPic;
    }

    public void setShortPic(String shortPic) {
        this.shortPic = shortPic;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public String getShortKeywords() {
        return shortKeywords;
    }

    public void setShortKeywords(String shortKeywords) {
        this.shortKeywords = shortKeywords;
    }

    public int getClick() {
        return click;
    }

    public void setClick(int click) {
        this.click = click;
    }

    public int getAuthor() {
        return author;
    }

    public void setAuthor(int author) {
        this.author = author;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getIsfrom() {
        return isfrom;
    }

    public void setIsfrom(String isfrom) {
        this.isfrom = isfrom;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public String getPre() {
        return pre;
    }

    public void setPre(String pre) {
        this.pre = pre;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }
}
