/*
 * Base for list entries, marking whether an entry is an ad; the flag starts false.
 */
package app.cre.ru.cre.items;

import android.view.View;

public class BaseItemModel {
    private boolean isAds = false;
    private View adView = null;

    public boolean isAds() {
        return isAds;
    }

    public void setAds(boolean ads) {
        isAds = ads;
    }
}
