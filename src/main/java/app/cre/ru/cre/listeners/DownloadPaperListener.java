/*
 * Callback for a finished paper download, carrying an id, result string and ItemNews.
 */
package app.cre.ru.cre.listeners;

import app.cre.ru.cre.items.ItemNews;

public interface DownloadPaperListener {
    void finishDownloadPaper(int id, String result, ItemNews itemNews);
}
