/*
 * Thin wrapper that sends event and screen-view hits to the application's default Google Analytics
 * Tracker, lowercasing every action and screen name before sending.
 */
package app.cre.ru.cre.utilities.analytics;

import android.util.Log;

import app.cre.ru.cre.utilities.ApplicationContext;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalytics {

    private static final String TAG = "analytic";

    private static Tracker mTracker = null;

    private GoogleAnalytics() {
    }

    /**
     * Each call fetches the tracker again from ApplicationContext into the shared static field and
     * returns a new wrapper, so every wrapper uses that one static tracker.
     */
    public static GoogleAnalytics getInstance() {
        ApplicationContext application = (ApplicationContext) ApplicationContext.getAppContext();
        mTracker = application.getDefaultTracker();
        return new GoogleAnalytics();
    }

    public void sendEvent(String category, String action) {
        action = action.toLowerCase();
        Log.e(TAG, "sendEvent: category :" + category + " action :" + action);
        mTracker.send(new HitBuilders.EventBuilder().setCategory(category)
                .setAction(action)
                .build());
    }

    public void sendScreen(String screen) {
        screen = screen.toLowerCase();
        Log.e(TAG, "sendScreen: " + screen);
        // The screen name is set on the tracker before the hit is sent so the screen view carries
        // it; the tracker keeps that name for later hits as well.
        mTracker.setScreenName(screen);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
