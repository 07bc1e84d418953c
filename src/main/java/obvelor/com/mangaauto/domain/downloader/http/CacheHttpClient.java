/*
 * Builds two OkHttp clients that share one disk cache in a "network_cache" folder under the app's
 * cache directory. httpClient is the plain client. cachingClient is derived from it with
 * newBuilder, so it keeps the same cache and adds a network interceptor that rewrites caching
 * headers on responses.
 */
package obvelor.com.mangaauto.domain.downloader.http;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class CacheHttpClient {
    public final OkHttpClient httpClient;
    private final OkHttpClient cachingClient;
    private Context context;
    private File cacheDir;
    /**
     * Read by the constructor, which runs after this initializer: 5 * 1024 * 1024 = 5,242,880
     * bytes.
     */
    private long maxCacheSize = 5 * 1024 * 1024;

    public CacheHttpClient(Context context) {
        this.context = context;
        cacheDir = new File(context.getCacheDir(), "network_cache");

        httpClient = new OkHttpClient.Builder()
                .cache(new Cache(cacheDir, maxCacheSize))
                .build();

        // Rewrites the response's caching headers so it is kept for ten minutes
        cachingClient = httpClient
                .newBuilder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        // As a network interceptor it only sees responses fetched from the server,
                        // so the cache stores the rewritten headers rather than the server's own.
                        return chain.proceed(chain.request()).newBuilder()
                                .removeHeader("Pragma")
                                .header("Cache-Control", "max-age=600")
                                .build();
                    }
                })
                .build();
    }
}
