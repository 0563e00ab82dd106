/*
 * Integer codes for system events; the two constants have distinct values, 1 and 2.
 */
package app.cre.ru.cre.utilities.eventbus;

/**
 * Системные Действия пользователя
 */

public interface SystemEventKey {
    int ACTION_BACK_PRESSED = 1;
    int ACTION_SCROLL_VIEWPAGER = 2;
}
