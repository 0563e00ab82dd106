/*
 * Holds one search result's id, title, image path, url and integer type, each with an accessor
 * pair; only the type's pair differs in type, taking an int and returning a Transfers value.
 */
package app.cre.ru.cre.items;

import app.cre.ru.cre.utilities.Transfers;

public class ItemSearch {

    private long id;
    private String title;
    /**
     * Starts as an empty string, while title and url start as null.
     */
    private String image = "";
    private String url;
    /**
     * Defaults to 0 when setType is never called, and that 0 is what getType then passes to
     * getEnumById.
     */
    private int type;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * type is stored as the server's obj_type and mapped to Transfers on every read.
     */
    public Transfers getType() {
        return Transfers.getEnumById(type);
    }
}
