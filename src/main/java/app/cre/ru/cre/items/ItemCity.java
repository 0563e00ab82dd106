/*
 * Holds a city's id and title; the id can be set but has no getter here.
 */
package app.cre.ru.cre.items;

public class ItemCity {

    private long id;
    private String title;

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
