/*
 * Article record: a Title plus body fields, so templates read both through {dede:field.NAME/}.
 */
package net.renlarel;

public class Content extends Title {
    private int aid;
    /**
     * The admin test finds a title's body row by tid equal to that title's id.
     */
    private int tid;
    private String content;
    private String editor;

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getEditor() {
        return editor;
    }

    public void setEditor(String editor) {
        this.editor = editor;
    }
}
