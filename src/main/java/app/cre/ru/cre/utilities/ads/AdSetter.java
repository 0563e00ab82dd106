package app.cre.ru.cre.utilities.ads;

import app.cre.ru.cre.items.BaseItemModel;

import java.util.ArrayList;

public class AdSetter {

    public static final String TAG = "AdSetter";

    /**
     * Inserts an ad marker every lentaStep real items, starting at position. items.size() grows
     * with each insert, so the loop also covers shifted entries. Example with step 2 from 0:
     * markers go at 0, 3, 6. Positions already holding an ad are left as they are. A step below 1
     * (not set yet, or set so) places no markers, as no real item would ever be passed.
     */
    public static void addAds(ArrayList<BaseItemModel> items, int position) {

        if (AdModel.getInstance().getLentaStep() < 1) return;
        for (int i = position; i < items.size(); i += (AdModel.getInstance().getLentaStep() + 1)) {
            if (!items.get(i).isAds()) {
                BaseItemModel item = new BaseItemModel();
                item.setAds(true);
                items.add(i, item);
            }
        }

    }
}
