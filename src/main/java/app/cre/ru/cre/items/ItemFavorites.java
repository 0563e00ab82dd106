/*
 * Data holder for one favorite entry with the inherited ad flag; isFavorite starts true and the
 * type is kept as an int.
 */
package app.cre.ru.cre.items;

import app.cre.ru.cre.utilities.Transfers;

public class ItemFavorites extends BaseItemModel {

    public long id;
    public String title;
    public String date;
    public String image;
    public String rubric;

    public String url;

    private int type;

    public boolean isFavorite = true;

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Maps the stored int to a Transfers value through Transfers.getEnumById each time it is read.
     */
    public Transfers getType() {
        return Transfers.getEnumById(type);
    }
}
