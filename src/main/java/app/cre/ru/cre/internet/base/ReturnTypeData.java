package app.cre.ru.cre.internet.base;

import org.json.JSONObject;

/**
 * класс хранения результирующих данных запроса
 */
public class ReturnTypeData {

    public int error = 0;
    public String error_info;
    public JSONObject jsonObject;
    public String stringFromUrl;

    public int innerError = 0;          //ошибка на клиенте (внутренняя)
    public String innerErrorInfo;

}
