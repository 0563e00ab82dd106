package app.cre.ru.cre.utilities;

/**
 * Типы экранов и материалов. Имя константы совпадает с alias раздела меню сервера.
 * id - obj_type материала на сервере и в push-уведомлениях (от 500 - только в push), 0 - нет.
 */
public enum Transfers {

    Default(0),
    Main(0),
    News(1),
    Analytics(2),
    Interview(3),
    Radio(4),
    Journal(5),
    Photo(6),
    Video(7),
    VideoOne(0),
    JournalListNews(500),
    JournalOneNews(501),
    GamersPeople(502),
    GamersCompany(503),
    Players(0),
    Objects(0),
    Discussion(0),
    Comments(0),
    Favorites(0),
    Search(0),
    Information(0),
    MainLogin(0),
    UserData(0),
    AboutOneNews(0);

    // ключи для передачи типа в Intent / Bundle
    public static final String TRANF_TYPE_ELEMENT = "app.cre.ru.cre.TRANF_TYPE_ELEMENT";
    public static final String TRANF_TYPE_FROM = "app.cre.ru.cre.TRANF_TYPE_FROM";

    private final int id;

    Transfers(int id) {
        this.id = id;
    }

    public String getStringValue() {
        return name();
    }

    // по строке, для null или неизвестной - Default
    public static Transfers getEnum(String value) {
        for (Transfers t : values())
            if (t.name().equals(value)) return t;
        return Default;
    }

    // по obj_type материала, для неизвестного - Default
    public static Transfers getEnumById(int id) {
        for (Transfers t : values())
            if (t.id != 0 && t.id == id) return t;
        return Default;
    }

    public static int getIdByEnum(Transfers transfers) {
        return transfers.id;
    }

    // по obj_type push-уведомления, для неизвестного - null
    public static Transfers getEnumByIdByPush(int id) {
        for (Transfers t : values())
            if (t.id != 0 && t.id == id) return t;
        return null;
    }
}
