/*
 * Callback for a finished page download, carrying an id, result, page count and untyped list.
 */
package app.cre.ru.cre.listeners;

import java.util.ArrayList;

public interface DownloadListenerPage {

    void finishDownloadPage(int ID, String result, int page_count, ArrayList list);

}
