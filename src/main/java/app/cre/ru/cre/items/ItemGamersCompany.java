/*
 * Plain data holder for one company record; descr starts as an empty string rather than null.
 */
package app.cre.ru.cre.items;

public class ItemGamersCompany {

    public long id;
    public String title;
    public String logo;
    public String descr = "";
    public String site;
    public String phone;
    public String city;
    public String activity;
    public int activity_id;
    public int city_id;

}
