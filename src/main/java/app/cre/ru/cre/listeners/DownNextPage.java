/*
 * Callback asked to start a download, told whether the news list has ended.
 */
package app.cre.ru.cre.listeners;

public interface DownNextPage {
    void startDownload(boolean newsIsEnd);
}
