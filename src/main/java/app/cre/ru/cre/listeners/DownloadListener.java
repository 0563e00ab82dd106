/*
 * Callback that receives a result string and the URL it came from when a download ends.
 */
package app.cre.ru.cre.listeners;

public interface DownloadListener {
    void finishDownload(String result, String url);
}
