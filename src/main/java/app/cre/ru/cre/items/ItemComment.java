/*
 * Plain data holder for one comment; id_parent defaults to 0 and isMy to false until set.
 */
package app.cre.ru.cre.items;

public class ItemComment {

    public long id;
    public long id_user;
    public long id_parent = 0;
    public String image;
    public String title;
    public String text;
    public String textNews;
    public String titleNews;
    public long date;

    public boolean isMy = false;

}
