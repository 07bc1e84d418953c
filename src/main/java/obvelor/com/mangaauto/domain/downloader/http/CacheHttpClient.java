package obvelor.com.mangaauto.domain.downloader.http;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import okhttp3.t;
import okhttp3.v;
import okhttp3.z;

/**
 * The Context is held in a field for as long as this object lives.
 */
public class CacheHttpClient {
    public final v httpClient;
    private final v cachingClient;
    private Context context;
    private File cacheDir;
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes. It is read only while the constructor builds the clients,
     * so changing it afterwards has no effect.
     */
    private long maxCacheSize = 5 * 1024 * 1024;

    public CacheHttpClient(Context context) {
        this.context = context;
        // This directory sits under the app's cache directory, so the system may remove its
        // contents.
        cacheDir = new File(context.getCacheDir(), "network_cache");

        httpClient = new v.a_2()
                .a(new okhttp3.c(cacheDir, maxCacheSize))
                .a();

        // Rewrites the response's caching headers so it is kept for ten minutes
        cachingClient = httpClient
                .y()
                .a(new t() {
                    @Override
                    public z a(t.a_2 chain) throws IOException {
                        return chain.a(chain.a()).i()
                                .b("Pragma")
                                .a("Cache-Control", "max-age=600")
                                .a();
                    }
                })
                .a();
    }
}
