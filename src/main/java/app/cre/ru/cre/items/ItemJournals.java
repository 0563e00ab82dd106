/*
 * Plain data holder for one journal issue's id, year, mounth, image and number.
 */
package app.cre.ru.cre.items;

public class ItemJournals {

    public long id;
    public String year;
    public String mounth;
    public String image;
    public String number;

}
