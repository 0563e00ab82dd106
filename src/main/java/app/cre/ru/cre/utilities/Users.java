/*
 * Reads the signed-in user's id, token, name, e-mail and phone from the private "user"
 * preferences, each defaulting to an empty string, plus the device's ANDROID_ID. Login state is
 * derived from those stored values, so clearing them logs the user out, and showAlertAuth uses
 * that check to put a login prompt in front of an action.
 */
package app.cre.ru.cre.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import app.cre.ru.cre.R;
import app.cre.ru.cre.screens.account.LoginActivity;

/**
 * Данные авторизованного пользователя, хранятся в настройках "user"
 * (пишутся запросами авторизации и сохранения аккаунта)
 */
public class Users {

    private static SharedPreferences getPreferences() {
        return ApplicationContext.getAppContext().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public static String getUserId() {
        return getPreferences().getString("id", "");
    }

    public static String getUserToken() {
        return getPreferences().getString("token", "");
    }

    public static String getUserName() {
        return getPreferences().getString("name", "");
    }

    public static String getUserEmail() {
        return getPreferences().getString("email", "");
    }

    public static String getUserPhone() {
        return getPreferences().getString("phone", "");
    }

    public static String getDeviceId() {
        return Settings.Secure.getString(ApplicationContext.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // авторизован, если есть id и токен
    public static boolean checkUserAuth() {
        // Both values must be non-empty: a stored id with an empty token counts as logged out.
        return !getUserId().isEmpty() && !getUserToken().isEmpty();
    }

    // выход из аккаунта
    public static void cleanUserData() {
        // clear() drops every key in "user", not only id and token; apply() writes to disk later
        // but updates memory at once, so checkUserAuth is false straight after.
        getPreferences().edit().clear().apply();
    }

    /**
     * Если пользователь авторизован - возвращает true. Иначе показывает диалог с предложением
     * войти (OK открывает экран входа с fromScreen) и возвращает false.
     */
    public static boolean showAlertAuth(final Activity activity, final Transfers fromScreen) {
        if (checkUserAuth()) return true;

        new AlertDialog.Builder(activity)
                .setMessage(R.string.registration_user_alert)
                .setPositiveButton(R.string.just_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginActivity.startActivity(activity, fromScreen);
                    }
                })
                .setNegativeButton(R.string.just_canсel, null)
                .show();
        // show() does not wait for the user, so false comes back while the dialog is still open
        // and the caller should stop its action.
        return false;
    }
}
