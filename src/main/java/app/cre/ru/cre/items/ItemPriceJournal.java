/*
 * Plain data holder for subscription text and two price strings, all kept as text.
 */
package app.cre.ru.cre.items;

public class ItemPriceJournal {

    public String subs_text;
    public String subs_price6;
    public String subs_price12;

}
