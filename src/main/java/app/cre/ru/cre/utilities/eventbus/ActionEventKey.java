package app.cre.ru.cre.utilities.eventbus;

/**
 * Ключи событий для отображения меню
 */

public interface ActionEventKey {
    /**
     * Shares the value 1 with SystemEventKey.ACTION_BACK_PRESSED, so the event class, not the key,
     * tells them apart.
     */
    int MENU_ICON_HIDE = 1;
}
