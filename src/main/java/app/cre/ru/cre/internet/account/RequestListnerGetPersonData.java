/*
 * Callback delivering an error text and an ItemGamersPeople record.
 */
package app.cre.ru.cre.internet.account;

import app.cre.ru.cre.items.ItemGamersPeople;

public interface RequestListnerGetPersonData
{
    void finishRequestGetAccountData(String error_info, ItemGamersPeople itemAccountData);

}
