/*
 * Keyword and its link; the admin test expects saved article bodies to wrap each keyword's name in
 * a link to its url.
 */
package net.renlarel;

public class Word {
    private int id;
    private String name;
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
