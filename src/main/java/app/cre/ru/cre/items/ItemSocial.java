/*
 * Holds a title, url and image path, each starting as an empty string so the getters return an
 * empty string rather than null until a setter stores null.
 */
package app.cre.ru.cre.items;

public class ItemSocial {

    private String title = "";
    private String url = "";
    private String image = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
