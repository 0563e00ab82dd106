package app.cre.ru.cre.internet.base;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Ответ сервера сохраняется в кэш, но при наличии сети всегда запрашивается заново
 */
public class CacheInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // maxAge of zero renders as max-age=0, so a stored copy must be revalidated before reuse
        // unless a request accepts stale data.
        CacheControl cacheControl = new CacheControl.Builder()
                .maxAge(0, TimeUnit.SECONDS)
                .build();
        return response.newBuilder()
                .removeHeader("Pragma")
                .header("Cache-Control", cacheControl.toString())
                .build();
    }
}
