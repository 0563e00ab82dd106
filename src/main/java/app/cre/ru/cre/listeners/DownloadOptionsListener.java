/*
 * Callback that receives a result string and the parsed ItemOption once the options download ends.
 */
package app.cre.ru.cre.listeners;

import app.cre.ru.cre.items.ItemOption;

public interface DownloadOptionsListener {
    void finishDownload(String result, ItemOption itemOption);
}
