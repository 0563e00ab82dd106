/*
 * Data holder for one discussion entry, which inherits the ad flag from BaseItemModel; its type is
 * kept as a raw int.
 */
package app.cre.ru.cre.items;

import app.cre.ru.cre.utilities.Transfers;

public class ItemDiscussion extends BaseItemModel {

    public long id;
    public String title;
    public String announcement;
    public String date;
    public int count;
    public int all_count;
    public String image;
    private int type;

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Converts the stored int through Transfers.getEnumById on every call rather than caching the
     * result.
     */
    public Transfers getType() {
        return Transfers.getEnumById(type);
    }
}
