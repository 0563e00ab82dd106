/*
 * Turns app screens and user actions into analytics hits. Each method builds a screen name or an
 * event action from ScreenKey, EventKey and Category constants, section types (Transfers) and item
 * ids or names, then passes it to a fresh GoogleAnalytics.getInstance(). Section-based methods get
 * their key from the Transfers string value through ScreenKey.getKeyByTypeName, which returns
 * "default" for names it does not know. The only state is the shared instance, created lazily.
 */
package app.cre.ru.cre.utilities.analytics;

import app.cre.ru.cre.utilities.Transfers;

public class MyAnalitics {

    /**
     * Created by the first newInstance call and reused after that.
     */
    public static MyAnalitics instance;

    public static MyAnalitics newInstance() {
        if (instance == null) {
            instance = new MyAnalitics();
        }
        return instance;
    }

    public void sendScreenSplash() {
        GoogleAnalytics.getInstance().sendScreen(ScreenKey.LOADING_ACTIVITY);
    }

    public void sendScreenInfo() {
        GoogleAnalytics.getInstance().sendScreen(ScreenKey.INFO_ACTIVITY);
    }

    /**
     * Only the four news section keys send a screen; every other section, including unknown ones
     * mapped to "default", sends nothing. Example: a section whose string value is "Analytics"
     * sends screen "analit".
     */
    public void sendNewsScreens(Transfers sectionType) {

        switch (ScreenKey.getKeyByTypeName(sectionType.getStringValue())) {

            case ScreenKey.NEWS_FRAGMENT_MAIN:
            case ScreenKey.NEWS_FRAGMENT_ANALYTICS:
            case ScreenKey.NEWS_FRAGMENT_INTERVIEW:
            case ScreenKey.NEWS_FRAGMENT_NEWS:
                GoogleAnalytics.getInstance().sendScreen(ScreenKey.getKeyByTypeName(sectionType.getStringValue()));
                break;
        }

    }

    /**
     * Example: a Journal item with journalNumber "7", id 42 and title "Cover" gives
     * "journal_7_42_cover" after lowercasing; a News item with id 42 and title "Rates" gives
     * "news_42_rates".
     */
    public void sendScreenOneNews(Transfers transfersType, Transfers sectionType, long id, String title, String journalNumber) {

        // Journal items put journalNumber before the id: "journal_<journalNumber>_<id>_<title>".
        // Other sections give "<key>_<id>_<title>".
        if (sectionType == Transfers.Journal) {
            GoogleAnalytics.getInstance().sendScreen(ScreenKey.getWithNameAndId(ScreenKey.JOURNAL_FRAGMENT, journalNumber, String.valueOf(id)) + "_" + title);
        } else {
            GoogleAnalytics.getInstance().sendScreen(ScreenKey.getWithNameAndId(ScreenKey.getKeyByTypeName(sectionType.getStringValue()), id + "", title));
        }
    }

    /**
     * Example: id 3 and name "Jazz" give screen "radio_3_jazz".
     */
    public void sendScreenOneRadio(Transfers transfersType, long id, String name) {
        GoogleAnalytics.getInstance().sendScreen(ScreenKey.getWithNameAndId(ScreenKey.RADIO_ACTIVITY, id + "", name));
    }

    public void sendScreenComments(Transfers transfersType, Transfers sectionType, long id) {
        // Example: a News section with id 9 gives "news_9_comment".
        GoogleAnalytics.getInstance().sendScreen(ScreenKey.getKeyByTypeName(sectionType.getStringValue()) + "_" + id + "_comment");
    }

    public void sendEventShareNews(Transfers sectionType, long id) {
        // Builds the same "share_<key>_<id>" shape as EventKey.getShareEvent, but inline; a News
        // section with id 5 gives "share_news_5".
        GoogleAnalytics.getInstance().sendEvent(Category.SHARE, Category.SHARE + "_" + ScreenKey.getKeyByTypeName(sectionType.getStringValue()) + "_" + id);
    }

    public void sendEventShareRadio(long id) {
        // Example: id 4 gives action "share_radio_4".
        GoogleAnalytics.getInstance().sendEvent(Category.SHARE, EventKey.getShareEvent(ScreenKey.RADIO_ACTIVITY, id));
    }

    public void sendScreenGallery() {
        GoogleAnalytics.getInstance().sendScreen(ScreenKey.PHOTO_FRAGMENT);
    }

    public void sendScreenOnePhoto(Transfers sectionType, long id) {
        // Example: a Photo section with id 5 gives "gallery_5_photo".
        GoogleAnalytics.getInstance().sendScreen(ScreenKey.getKeyByTypeName(sectionType.getStringValue()) + "_" + id + "_photo");
    }

    public void sendScreenOneGallery(Transfers transfersType, long id, String name) {
        // Example: id 2 and name "Expo" give "gallery_2_expo".
        GoogleAnalytics.getInstance().sendScreen(ScreenKey.getWithNameAndId(ScreenKey.PHOTO_FRAGMENT, id + "", name));
    }

    public void sendEventShareGallery(long id) {
        GoogleAnalytics.getInstance().sendEvent(Category.SHARE, EventKey.getShareEvent(ScreenKey.PHOTO_FRAGMENT, id));
    }

    public void sendEventSharePhoto(Transfers sectionType, long id) {
        // The "_photo" suffix goes after the id: a Video section with id 8 gives
        // "share_video_8_photo".
        GoogleAnalytics.getInstance().sendEvent(Category.SHARE, EventKey.getShareEvent(ScreenKey.getKeyByTypeName(sectionType.getStringValue()), id) + "_photo");
    }

    public void sendScreenVideo() {
        GoogleAnalytics.getInstance().sendScreen(ScreenKey.VIDEO_FRAGMENT);
    }

    public void sendScreenOneVideo(Transfers transfersType, String name, long id) {
        // The parameters come as (name, id) but the key puts the id first: name "Intro" and id 7
        // give "video_7_intro".
        GoogleAnalytics.getInstance().sendScreen(ScreenKey.getWithNameAndId(ScreenKey.VIDEO_FRAGMENT, id + "", name));
    }

    public void sendEventShareVideo(long id) {
        GoogleAnalytics.getInstance().sendEvent(Category.SHARE, EventKey.getShareEvent(ScreenKey.VIDEO_FRAGMENT, id));
    }

    public void sendScreenFavorites() {
        GoogleAnalytics.getInstance().sendScreen(ScreenKey.FAVORITES_FRAGMENT);
    }

    public void sendScreenGamers(int playerType) {
        // 0 selects the people screen; any other value selects the company screen.
        GoogleAnalytics.getInstance().sendScreen(playerType == 0 ? ScreenKey.GAMERS_FRAGMENT_PEOPLE : ScreenKey.GAMERS_FRAGMENT_COMPANY);
    }

    public void sendScreenOnePerson(long id, String name) {
        // Example: id 11 and name "Name" give "person_11_name".
        GoogleAnalytics.getInstance().sendScreen(ScreenKey.getWithNameAndId(ScreenKey.GAMERS_FRAGMENT_PEOPLE, id + "", name));
    }

    public void sendScreenOneCompany(long id, String name) {
        GoogleAnalytics.getInstance().sendScreen(ScreenKey.getWithNameAndId(ScreenKey.GAMERS_FRAGMENT_COMPANY, id + "", name));
    }

    public void sendScreenAddPerson() {
        GoogleAnalytics.getInstance().sendScreen("add_person");
    }

    public void sendEventAddPerson(String name) {
        // The name is appended as given and then lowercased, e.g. "ABC" gives "add_person_abc".
        GoogleAnalytics.getInstance().sendEvent("add", "add_person_" + name);
    }

    public void sendEventEmailPlayers(String name) {
        GoogleAnalytics.getInstance().sendEvent(Category.CONNECT, EventKey.MAIL_EVENT);
    }

    public void sendEventCallPlayers(String name) {
        GoogleAnalytics.getInstance().sendEvent(Category.CONNECT, EventKey.CALL_EVENT);
    }

    public void sendEventCallCompany() {
        GoogleAnalytics.getInstance().sendEvent(Category.CONNECT, "company_tel");
    }

    public void sendEventSiteCompany() {
        GoogleAnalytics.getInstance().sendEvent(Category.CONNECT, "company_site");
    }

    public void sendEventSearchPlayers(String name) {
        // Example: name "Steel" gives "search_players_steel".
        GoogleAnalytics.getInstance().sendEvent(Category.SEARCH, "search_players_" + name);
    }

    public void sendScreenObjects() {
        GoogleAnalytics.getInstance().sendScreen(ScreenKey.OBJECTS_FRAGMENT);
    }

    public void sendEventSearchObject(String name) {
        GoogleAnalytics.getInstance().sendEvent(Category.SEARCH, "search_object_" + name);
    }

    public void sendScreenOneObject(long id, String name) {
        // Example: id 3 and name "Tower" give "object_3_tower".
        GoogleAnalytics.getInstance().sendScreen(ScreenKey.getWithNameAndId(ScreenKey.OBJECTS_FRAGMENT, id + "", name));
    }

    public void sendEventCallObject() {
        GoogleAnalytics.getInstance().sendEvent(Category.CONNECT, "object_tel");
    }

    public void sendEventSiteObject() {
        GoogleAnalytics.getInstance().sendEvent(Category.CONNECT, "object_site");
    }

    public void sendEventEmailObject() {
        GoogleAnalytics.getInstance().sendEvent(Category.CONNECT, "object_email");
    }

    public void sendScreenAddObject() {
        GoogleAnalytics.getInstance().sendScreen("add_object");
    }

    public void sendEventAddObject(String name) {
        GoogleAnalytics.getInstance().sendEvent("add", "add_object_" + name);
    }

    public void sendScreenFilterObject() {
        GoogleAnalytics.getInstance().sendScreen("object_filter");
    }

    public void sendScreenDisscussion() {
        GoogleAnalytics.getInstance().sendScreen(ScreenKey.DISCUSSION_FRAGMENT);
    }

    public void sendScreenJournal() {
        GoogleAnalytics.getInstance().sendScreen(ScreenKey.JOURNAL_FRAGMENT);
    }

    /**
     * Any other value sends "journal_<journalNum>", e.g. "journal_12".
     */
    public void sendScreenOneJournal(String journalNum) {
        // "-1" means no journal number
        if (!journalNum.equals("-1"))
            GoogleAnalytics.getInstance().sendScreen(ScreenKey.JOURNAL_FRAGMENT + "_" + journalNum);
    }

    public void sendEventShareJournal(Transfers sectionType, long id) {
        // Differs from sendEventShareNews by an "_article_" infix: a Journal section with id 6
        // gives "share_journal_article_6".
        GoogleAnalytics.getInstance().sendEvent(Category.SHARE, Category.SHARE + "_" + ScreenKey.getKeyByTypeName(sectionType.getStringValue()) + "_article_" + id);
    }

    public void sendScreenSetting() {
        GoogleAnalytics.getInstance().sendScreen(ScreenKey.OPTIONS_FRAGMENT);
    }

    public void sendScreenAbout() {
        GoogleAnalytics.getInstance().sendScreen(ScreenKey.ABOUT_ACTIVITY_ABOUT);
    }

    public void sendScreenAdvOp() {
        GoogleAnalytics.getInstance().sendScreen(ScreenKey.ABOUT_ACTIVITY_ADS);
    }

    public void sendEventSocialClick(String social) {
        // Example: social "abc" gives action "social_abc".
        GoogleAnalytics.getInstance().sendEvent(Category.SOCIAL, Category.SOCIAL + "_" + social);
    }

    public void sendScreenLogin() {
        GoogleAnalytics.getInstance().sendScreen(ScreenKey.LOGIN_ACTIVITY);
    }

    public void sendScreenAccount() {
        GoogleAnalytics.getInstance().sendScreen(ScreenKey.ACCOUNT_FRAGMENT);
    }

    public void sendScreenAccountEdit() {
        GoogleAnalytics.getInstance().sendScreen(ScreenKey.EDIT_ACCOUNT_ACTIVITY);
    }

    public void sendEventSearch(String str) {
        // The search text ends up in the action after lowercasing, e.g. "Gold" gives
        // "search_gold".
        GoogleAnalytics.getInstance().sendEvent(Category.SEARCH, Category.SEARCH + "_" + str);
    }

    public void sendScreenPay() {
        GoogleAnalytics.getInstance().sendScreen(ScreenKey.PAY_ACTIVITY);
    }

    public void sendScreenSubscribe() {
        GoogleAnalytics.getInstance().sendScreen(ScreenKey.SUBSCRIBE_ACTIVITY);
    }

    public void sendEventGetSubscribeFromSubscribe() {
        // Subscription and payment taps, with their success and error results, all go under the
        // subscribe category, with actions taken from EventKey constants.
        GoogleAnalytics.getInstance().sendEvent(Category.SUBSCRIBE, EventKey.SUBSCRIBE_PAYMENT_TAP);
    }

    public void sendEventGetFreeSubscribeFromSubscribe() {
        GoogleAnalytics.getInstance().sendEvent(Category.SUBSCRIBE, EventKey.SUBSCRIBE_GIFT_TAP);
    }

    public void sendEventGetFreeSubscribeFromSubscribeError() {
        GoogleAnalytics.getInstance().sendEvent(Category.SUBSCRIBE, EventKey.SUBSCRIBE_GIFT_ERROR);
    }

    public void sendEventGetFreeSubscribeFromSubscribeSuccess() {
        GoogleAnalytics.getInstance().sendEvent(Category.SUBSCRIBE, EventKey.SUBSCRIBE_GIFT_SUCCES);
    }

    public void sendEventPayError() {
        GoogleAnalytics.getInstance().sendEvent(Category.SUBSCRIBE, EventKey.SUBSCRIBE_PAY_TAP_RESULT_ERROR);
    }

    public void sendEventPaySuccess() {
        GoogleAnalytics.getInstance().sendEvent(Category.SUBSCRIBE, EventKey.SUBSCRIBE_PAY_TAP_RESULT_SUCCES);
    }

    public void sendEventPayTap(int money) {
        // The amount is joined as an integer: 300 gives "payment_order_300".
        GoogleAnalytics.getInstance().sendEvent(Category.SUBSCRIBE, EventKey.SUBSCRIBE_PAY_TAP + "_" + money);
    }

    public void sendEventSubscribeJournal(int payType) {
        // Example: payType 2 gives "subscribe_journal_2".
        GoogleAnalytics.getInstance().sendEvent(Category.SUBSCRIBE, EventKey.SUBSCRIBE_JOURNAL + "_" + payType);
    }

    public void sendEventGetGift() {
        // The gift, subscribe and skip actions come from EventKey's screen22 methods and are sent
        // under the subscribe category.
        GoogleAnalytics.getInstance().sendEvent(Category.SUBSCRIBE, EventKey.getGift());
    }

    public void sendEventGetSubscribe() {
        GoogleAnalytics.getInstance().sendEvent(Category.SUBSCRIBE, EventKey.getSubscribe());
    }

    public void sendEventSkipSubscribe() {
        GoogleAnalytics.getInstance().sendEvent(Category.SUBSCRIBE, EventKey.getSkip());
    }


}
