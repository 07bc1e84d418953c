/*
 * Builds GET requests for a URL. When the caller passes null, a ten-minute max-age cache control
 * or an empty header set is used instead.
 */
package obvelor.com.mangaauto.domain.downloader.http;

import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;

public class RequestFactory {
    private final CacheControl cacheControl = new CacheControl.Builder().maxAge(10, TimeUnit.MINUTES).build();
    private final Headers defaultHeaders = new Headers.Builder().build();
    private final FormBody queryParams = new FormBody.Builder().build();

    /**
     * Request.Builder.url throws IllegalArgumentException if the string is not a valid http or
     * https URL.
     */
    public Request buildRequest(String url, Headers headers, CacheControl cacheControl) {
        if (headers == null) headers = defaultHeaders;
        if (cacheControl == null) cacheControl = this.cacheControl;

        return new Request.Builder()
                .url(url)
                .headers(headers)
                .cacheControl(cacheControl)
                .build();
    }
}
