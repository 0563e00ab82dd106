/*
 * Callback receiving the profile load's error text, null on success, and the data.
 */
package app.cre.ru.cre.internet.account;

import app.cre.ru.cre.items.ItemAccountData;

public interface RequestListnerGetAcountData
{
    void finishRequestGetAccountData(String error_info, ItemAccountData itemAccountData);
}
