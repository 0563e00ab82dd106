package app.cre.ru.cre.internet.just;

/**
 * Callback taking an error code, its text, one result object and a tag.
 */
public interface RequestListenerJustObject {
    void queryJustResultObj(int error, String errorDescription, Object obj, String tag);
}
