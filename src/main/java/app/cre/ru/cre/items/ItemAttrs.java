package app.cre.ru.cre.items;

/**
 * Пара ключ - значение атрибута объекта (ключ: название или id атрибута).
 */
public class ItemAttrs {

    private String key;
    private String value;

    public ItemAttrs(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
