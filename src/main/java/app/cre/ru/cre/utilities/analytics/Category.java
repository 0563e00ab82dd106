/*
 * Category names sent with analytics events.
 */
package app.cre.ru.cre.utilities.analytics;

public interface Category {

    String SEARCH = "search";
    String CONNECT = "connect";
    String SUBSCRIBE = "subscribe";
    String SOCIAL = "social";
    String SHARE = "share";
}
