/*
 * Holds a menu entry's title and id strings, reachable both as public fields and through plain
 * getters and setters.
 */
package app.cre.ru.cre.items;

public class ItemForMenu {

    public String titleForItem;
    public String idOfTiem;

    public String getTitleForItem() {
        return titleForItem;
    }

    public void setTitleForItem(String titleForItem) {
        this.titleForItem = titleForItem;
    }

    public String getIdOfTiem() {
        return idOfTiem;
    }

    public void setIdOfTiem(String idOfTiem) {
        this.idOfTiem = idOfTiem;
    }
}
