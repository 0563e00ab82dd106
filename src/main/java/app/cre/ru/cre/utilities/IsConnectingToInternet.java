package app.cre.ru.cre.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Проверка подключения к интернету
 */
public class IsConnectingToInternet {

    public static boolean check() {
        ConnectivityManager cm = (ConnectivityManager) ApplicationContext.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
