/*
 * Holds one currency rate's name, value, text and deviation as plain strings with getters and
 * setters; every field starts as null, and since the values are kept as text, no numeric parsing
 * or sign check happens here.
 */
package app.cre.ru.cre.items;

/**
 * Курс валюты для шапки меню; deviation начинается со знака "+" или "-".
 */
public class ItemValuta {

    private String name;
    private String value;
    private String text;
    private String deviation;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDeviation() {
        return deviation;
    }

    public void setDeviation(String deviation) {
        this.deviation = deviation;
    }
}
