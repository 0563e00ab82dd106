/*
 * Callback that receives a result string and an untyped list when a download finishes.
 */
package app.cre.ru.cre.listeners;

import java.util.ArrayList;

public interface DLJournals {
    void finishDownload(String result, ArrayList list);
}
