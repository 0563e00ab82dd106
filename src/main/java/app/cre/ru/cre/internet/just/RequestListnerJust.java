package app.cre.ru.cre.internet.just;

/**
 * Callback taking an error code, its text and the request's tag.
 */
public interface RequestListnerJust {
	void queryJustResult(int error, String errorDescription, String tag);
}
