/*
 * Action strings for analytics events, as constants and builder methods that join their parts with
 * underscores. MyAnalitics passes them to GoogleAnalytics.sendEvent, which lowercases them.
 */
package app.cre.ru.cre.utilities.analytics;

public class EventKey {

    public static final String CALL_EVENT = "person_tel";
    public static final String MAIL_EVENT = "person_mail";

    public static String getGift() {
        return "screen22_get_gift";
    }

    public static String getSubscribe() {
        return "screen22_get_subs";
    }

    public static String getSkip() {
        return "screen22_skip";
    }

    public static final String SUBSCRIBE_JOURNAL = "subscribe_journal";
    public static final String SUBSCRIBE_GIFT_TAP = "subscribe_gift";
    public static final String SUBSCRIBE_GIFT_SUCCES = "subscribe_gift_success";
    public static final String SUBSCRIBE_GIFT_ERROR = "subscribe_gift_error";
    public static final String SUBSCRIBE_PAYMENT_TAP = "subscribe_pay";

    public static final String SUBSCRIBE_PAY_TAP_RESULT_SUCCES = "payment_order_success";
    public static final String SUBSCRIBE_PAY_TAP_RESULT_ERROR = "payment_order_error";

    public static final String SUBSCRIBE_PAY_TAP = "payment_order";


    /**
     * Example: ("photo", 5, "Cup") gives "photo_5_Cup"; the parts are not escaped, so underscores
     * inside a part stay in the result.
     */
    public static String getWithNameAndIdEvent(String preId, long id, String name) {
        return preId + "_" + id + "_" + name;
    }

    /**
     * Example: section "video" and id 12 give "share_video_12".
     */
    public static String getShareEvent(String section, long id) {
        return Category.SHARE + "_" + section + "_" + id;
    }


}
