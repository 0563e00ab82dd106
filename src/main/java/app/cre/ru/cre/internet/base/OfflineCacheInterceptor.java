/*
 * Checks connectivity before each request and, when offline, rewrites it to read only from the
 * cache, accepting entries up to seven days stale; online requests go through unchanged.
 */
package app.cre.ru.cre.internet.base;

import app.cre.ru.cre.utilities.IsConnectingToInternet;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Без интернета ответ берется только из кэша (не старше недели)
 */
public class OfflineCacheInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!IsConnectingToInternet.check()) {
            // With only-if-cached and no usable stored copy, OkHttp answers with a 504 response
            // rather than going to the network.
            request = request.newBuilder()
                    .cacheControl(new CacheControl.Builder()
                            .onlyIfCached()
                            .maxStale(7, TimeUnit.DAYS)
                            .build())
                    .build();
        }
        return chain.proceed(request);
    }
}
