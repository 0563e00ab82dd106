/*
 * Plain mutable holder of the company list's filter: activity and city ids, a search key, a label
 * and a reload flag, changed only through setters that check nothing. A new instance starts
 * unfiltered with filterOn false, and the class never clears filterOn on its own.
 */
package app.cre.ru.cre.utilities.eventbus;

/**
 * Фильтр списка компаний. id -1 и пустой key - без фильтра; name - подпись фильтра;
 * filterOn - список ещё надо перезагрузить.
 */
public class EventOneCompany {

    private int activity_id = -1;
    private int city_id = -1;
    private String key = "";
    private String name = "";
    private boolean filterOn = false;

    public int getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(int activity_id) {
        this.activity_id = activity_id;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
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
