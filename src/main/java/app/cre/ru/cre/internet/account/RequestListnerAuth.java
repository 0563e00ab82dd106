/*
 * Callback receiving the signed-in account or null, plus error code and text.
 */
package app.cre.ru.cre.internet.account;

import app.cre.ru.cre.items.ItemAccountData;

public interface RequestListnerAuth
{
    void finishRequestAuth(ItemAccountData data,int error,String errorInfo);

}
