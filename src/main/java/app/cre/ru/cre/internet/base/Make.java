/*
 * Sends authenticated requests to the app's server and turns the JSON reply into a ReturnTypeData.
 * getJsonObject adds the user id, token and device id from Users to the URL, then calls get or
 * post. Each of these builds its own OkHttp client with a 10 MiB disk cache and hands the request
 * to sendRequest, which runs it synchronously and reads the error code and data. The same item
 * instance is filled and returned by every call, so a field that one call sets and a later call
 * does not touch (such as error_info) carries over.
 */
package app.cre.ru.cre.internet.base;

import android.util.Log;

import app.cre.ru.cre.R;
import app.cre.ru.cre.utilities.ApplicationContext;
import app.cre.ru.cre.utilities.Users;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

public class Make {

    /**
     * Shared result written by sendRequest and returned by getJsonObject; it is never reset
     * between calls on the same Make.
     */
    private ReturnTypeData item = new ReturnTypeData();
    private final static MediaType FORM_DATA = MediaType.parse("multipart/form-data");

    /**
     * выполняем запрос. получаем массив или объект json или саму ошибку с сервера
     * @param typeRequest тип запроса
     * @param targetURL сссылка для формирования запроса
     * @param qyeryData доп параметры запроса
     * @param logTag для лог
     * @return данные от сервера
     */
    public ReturnTypeData getJsonObject(String typeRequest, String targetURL, String qyeryData, String logTag){

        if (qyeryData != null) Log.d(logTag, qyeryData);
        String res;

        if (typeRequest.equals("GET")) {

            // Credentials always go after any caller query, e.g. "page=2" becomes
            // "page=2&id_user=…&token=…&device_id=…", and null becomes just the credential part.
            qyeryData = ((qyeryData==null) ? "":qyeryData+"&") + "id_user="+Users.getUserId()+"&token="+Users.getUserToken()+"&device_id="+Users.getDeviceId();
            res = targetURL + ((qyeryData==null) ? "":"?"+qyeryData);
            get(res);
        }else {

            // For POST the credentials travel in the URL query, while qyeryData is sent unchanged
            // as the form body.
            res = targetURL + "?id_user="+Users.getUserId()+"&token="+Users.getUserToken()+"&device_id=" + Users.getDeviceId();

            post(res, qyeryData);
        }

        // в лог пишем адрес без параметров, чтобы токен не попадал в лог
        Log.e(logTag, targetURL);

        return this.item;
    }

    /**
     * выполняем GET-запрос
     * @param url сссылка для формирования запроса
     */
    public void get(String url) {

        // Responses are cached under a "CRE" subfolder of the app cache directory, which is
        // created on first use.
        File cacheDir = new File(ApplicationContext.getAppContext().getCacheDir(), "CRE");
        if (!cacheDir.exists()) cacheDir.mkdirs();

        int cacheSize = 10 * 1024 * 1024; // 10 MiB
        Cache cache = new Cache(cacheDir, cacheSize);

        // Application interceptors run in the order added on every call. The network interceptor
        // runs only when the request actually reaches the network, not when it is served from
        // cache.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(new OfflineCacheInterceptor())
                .addNetworkInterceptor(new CacheInterceptor())
                .cache(cache)
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(7000, TimeUnit.MILLISECONDS)
                .writeTimeout(12000, TimeUnit.MILLISECONDS)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .build();

        sendRequest(request, client);
    }

    /**
     * выполняем POST-запрос
     * @param url сссылка для формирования запроса
     * @param body с параметрами
     */
    public void post(String url, String body) {

        File cacheDir = new File(ApplicationContext.getAppContext().getCacheDir(), "CRE");
        if (!cacheDir.exists()) cacheDir.mkdirs();

        int cacheSize = 10 * 1024 * 1024; // 10 MiB
        Cache cache = new Cache(cacheDir, cacheSize);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(new OfflineCacheInterceptor())
                .addNetworkInterceptor(new CacheInterceptor())
                .cache(cache)
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(7000, TimeUnit.MILLISECONDS)
                .writeTimeout(12000, TimeUnit.MILLISECONDS)
                .build();

        FormBody.Builder formBody = new FormBody.Builder();
        // Splits "k1=v1&k2=v2" into form fields. A value holding one extra '=' is rejoined, so
        // "t=a=b" becomes t:"a=b", and a bare "flag" becomes flag:"".
        String [] pairs = body.split("&");
        for (String pair : pairs) {
            String [] keyValue = pair.split("=");
            if (keyValue.length>2) keyValue[1] += "="+keyValue[2];
            if (keyValue.length>1) formBody.add(keyValue[0], keyValue[1]);
            else if (keyValue.length==1) formBody.add(keyValue[0], "");
        }

        Request request = new Request.Builder()
                .url(url)
                .post(formBody.build())
                .build();

        sendRequest(request, client);
    }

    private void sendRequest(Request request, OkHttpClient client) {

        try {

            // Blocks the calling thread until the reply arrives or a timeout expires.
            Response response = client.newCall(request).execute();

            String result = null;
            // A non-2xx reply leaves result null. The steps that follow then end in the catch
            // block, which yields error 1 and the generic message.
            if (response.isSuccessful()) {
                result = response.body().string();
            }else {
                response.close();
            }

            Log.e("serv", result);

            JSONObject jsonObject = new JSONObject(result);

            // getInt throws when "error" is missing or not a number, which also leads to error 1.
            this.item.error = jsonObject.getInt("error");
            // The caller sees error 0 here even though the stored user data has just been cleared.
            if (this.item.error == 3){
                //закончился срок действия токена, делаем выход из аккаунта
                Users.cleanUserData();
                this.item.error = 0;
            }else if (this.item.error == 0){       //считываем данные
                // optInt returns 0 when data has no "error" key, so only a positive nested code
                // replaces the top-level 0.
                JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                if (jsonObject1 != null) {
                    int dop_error = jsonObject1.optInt("error");
                    if (dop_error>0) {
                        this.item.error = dop_error;
                        if (this.item.error == 3) {
                            Users.cleanUserData();
                            this.item.error = 0;
                        }
                    }
                }

            }else {    //ошибка какая-то на стороне сервера
                // getJSONObject throws when "data" is absent. In that case the server's code is
                // replaced by error 1 from the catch block.
                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                this.item.error_info = jsonObject1.optString("message");
                // Falls back to the app's generic error string when the server message is empty.
                if (this.item.error_info == null || this.item.error_info.isEmpty()) this.item.error_info = ApplicationContext.getAppContext().getResources().getString(R.string.error);
            }

            // Only reached when parsing did not throw, so jsonObject holds the whole reply,
            // including "error" and "data".
            this.item.jsonObject = jsonObject;

        }catch (Exception e) {
            e.printStackTrace();
            this.item.error = 1;
            this.item.error_info = ApplicationContext.getAppContext().getResources().getString(R.string.just_error);
        }
    }
}
