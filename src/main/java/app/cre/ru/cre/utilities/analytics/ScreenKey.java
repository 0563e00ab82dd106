/*
 * Screen-name constants for analytics, a mapping from a section type's string value to one of
 * those constants, and a helper that joins a key, an id and a name with underscores. MyAnalitics
 * builds its screen names and actions from these, and GoogleAnalytics lowercases them before
 * sending.
 */
package app.cre.ru.cre.utilities.analytics;

import android.util.Log;

public class ScreenKey {

    /**
     * Fallback that getKeyByTypeName returns for any name it does not match.
     */
    public static final String DEFAULT = "default";
    public static final String INFO_ACTIVITY = "screen_22";
    public static final String LOADING_ACTIVITY = "splash";
    public static final String NEWS_FRAGMENT_MAIN = "main";
    public static final String NEWS_FRAGMENT_NEWS = "news";
    public static final String NEWS_FRAGMENT_ANALYTICS = "analit";
    public static final String NEWS_FRAGMENT_INTERVIEW = "interview";
    public static final String PHOTO_FRAGMENT = "gallery";
    public static final String VIDEO_FRAGMENT = "video";
    public static final String JOURNAL_FRAGMENT = "journal";
    public static final String FAVORITES_FRAGMENT = "favorites";
    public static final String RADIO_ACTIVITY = "radio";
    public static final String DISCUSSION_FRAGMENT = "discussions";
    public static final String GAMERS_FRAGMENT_PEOPLE = "person";
    public static final String GAMERS_FRAGMENT_COMPANY = "company";
    public static final String OBJECTS_FRAGMENT = "object";
    public static final String OPTIONS_FRAGMENT = "settings";
    public static final String ABOUT_ACTIVITY_ABOUT = "settings_about";
    public static final String ABOUT_ACTIVITY_ADS = "settings_ads";
    public static final String LOGIN_ACTIVITY = "sign_in";
    public static final String ACCOUNT_FRAGMENT = "profile";
    public static final String EDIT_ACCOUNT_ACTIVITY = "profile_edit";
    public static final String PAY_ACTIVITY = "payment";
    public static final String SUBSCRIBE_ACTIVITY = "subscribe";


    /**
     * Matches exactly and case-sensitively: "GamersPeople" gives "person", but "main" falls to the
     * default branch. An unmatched name logs an error and returns "default" instead of throwing,
     * so callers still send a hit. A null typeName throws NullPointerException, as any switch on a
     * null String does.
     */
    public static String getKeyByTypeName(String typeName) {
        String key;
        switch (typeName) {
            case "Main": {
                key = NEWS_FRAGMENT_MAIN;
                break;
            }
            case "News": {
                key = NEWS_FRAGMENT_NEWS;
                break;
            }
            case "Analytics": {
                key = NEWS_FRAGMENT_ANALYTICS;
                break;
            }
            case "Interview": {
                key = NEWS_FRAGMENT_INTERVIEW;
                break;
            }
            case "Photo": {
                key = PHOTO_FRAGMENT;
                break;
            }
            case "Video": {
                key = VIDEO_FRAGMENT;
                break;
            }
            case "Journal": {
                key = JOURNAL_FRAGMENT;
                break;
            }
            case "Favorites": {
                key = FAVORITES_FRAGMENT;
                break;
            }
            case "Radio": {
                key = RADIO_ACTIVITY;
                break;
            }
            case "Discussion": {
                key = DISCUSSION_FRAGMENT;
                break;
            }
            case "GamersPeople": {
                key = GAMERS_FRAGMENT_PEOPLE;
                break;
            }
            case "GamersCompany": {
                key = GAMERS_FRAGMENT_COMPANY;
                break;
            }
            case "Objects": {
                key = OBJECTS_FRAGMENT;
                break;
            }
            default: {
                Log.e("analitics", "DEFAULT");
                key = DEFAULT;
                break;
            }
        }

        return key;
    }

    /**
     * Example: ("object", "3", "Tower") gives "object_3_Tower", which GoogleAnalytics later
     * lowercases. The id is a String, so callers can pass a journal number in that position as
     * well.
     */
    public static String getWithNameAndId(String screenKey, String id, String name) {
        return screenKey + "_" + id + "_" + name;
    }
}
