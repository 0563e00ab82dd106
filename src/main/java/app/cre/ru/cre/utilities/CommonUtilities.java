package app.cre.ru.cre.utilities;

import app.cre.ru.cre.items.ItemForMenu;
import app.cre.ru.cre.items.ItemValuta;

import java.util.ArrayList;

/**
 * Общие данные приложения: пункты меню и валюты (загружаются при старте), галерея для слайдера
 */
public class CommonUtilities {

    public static ArrayList<ItemForMenu> menuItemsArray = new ArrayList<>();
    public static ArrayList<ItemValuta> arrayValuta = new ArrayList<>();
    public static ArrayList<String> arrayListGallery = new ArrayList<>();
}
