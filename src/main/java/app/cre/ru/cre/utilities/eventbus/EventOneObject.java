package app.cre.ru.cre.utilities.eventbus;

/**
 * Фильтр списка объектов. city null, id и площадь -1, пустой key - без фильтра; name "Filter" -
 * фильтр из FilterObjectActivity, иначе подпись; filterOn - список ещё надо перезагрузить.
 * posCity, posType, posSubType - позиции в спиннерах фильтра (0 - не выбрано).
 */
public class EventOneObject {

    private String city = null;
    private long type1_id = -1;
    private long type2_id = -1;
    private int area_from = -1;
    private int area_to = -1;
    private String key = "";
    private String name = "";
    private boolean filterOn = false;

    public int posCity, posType, posSubType;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public long getType1_id() {
        return type1_id;
    }

    public void setType1_id(long type1_id) {
        this.type1_id = type1_id;
    }

    public long getType2_id() {
        return type2_id;
    }

    public void setType2_id(long type2_id) {
        this.type2_id = type2_id;
    }

    public int getArea_from() {
        return area_from;
    }

    public void setArea_from(int area_from) {
        this.area_from = area_from;
    }

    public int getArea_to() {
        return area_to;
    }

    public void setArea_to(int area_to) {
        this.area_to = area_to;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFilterOn() {
        return filterOn;
    }

    public void setFilterOn(boolean filterOn) {
        this.filterOn = filterOn;
    }
}
