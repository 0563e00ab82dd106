package app.cre.ru.cre.utilities.eventbus;

/**
 * Фильтр списка людей: поиск по key; filterOn - список ещё надо перезагрузить.
 */
public class EventOnePeople {

    private String key = "";
    private boolean filterOn = false;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isFilterOn() {
        return filterOn;
    }

    public void setFilterOn(boolean filterOn) {
        this.filterOn = filterOn;
    }
}
