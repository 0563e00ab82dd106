/*
 * Plain data holder for a text page's image, title and body text.
 */
package app.cre.ru.cre.items;

public class ItemTextPages {
    public String image;
    public String title;
    public String text;

}
