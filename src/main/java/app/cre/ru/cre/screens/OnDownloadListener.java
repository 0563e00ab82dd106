/*
 * Single no-argument callback, carrying neither data nor an error.
 */
package app.cre.ru.cre.screens;

public interface OnDownloadListener {
    void onDownload();
}
