/*
 * Lets a caller query two boolean flags: whether an array is empty and whether downloading is
 * active.
 */
package app.cre.ru.cre.listeners;

public interface FlagsListener {

    boolean getFlagOfEmptyArray();
    boolean getFlagForDownloadingMas();

}
