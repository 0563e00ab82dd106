/*
 * Holds app options: a public list of ItemSocial entries plus the app URL, phone number and
 * advert_on value behind plain accessors.
 */
package app.cre.ru.cre.items;

import java.util.ArrayList;

public class ItemOption {

    public ArrayList<ItemSocial> socialArrayList;

    private String appUrl;
    private String numberPhone;
    /**
     * Kept as an int rather than a boolean, and it stays 0 until setAdvert_on is called.
     */
    private int advert_on;

    public int getAdvert_on() {
        return advert_on;
    }

    public void setAdvert_on(int advert_on) {
        this.advert_on = advert_on;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getNumberPhone() {
        return numberPhone;
    }

    public void setNumberPhone(String numberPhone) {
        this.numberPhone = numberPhone;
    }
}
