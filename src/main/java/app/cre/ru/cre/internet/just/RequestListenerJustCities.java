package app.cre.ru.cre.internet.just;

import java.util.List;

/**
 * Callback taking an error code, its text, a list of items and a tag.
 */
public interface RequestListenerJustCities {
    void queryJustResultCities(int error, String errorDescription, List<?> items, String tag);
}
