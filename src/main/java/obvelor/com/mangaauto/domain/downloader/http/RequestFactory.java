package obvelor.com.mangaauto.domain.downloader.http;

import java.util.concurrent.TimeUnit;

import okhttp3.d;
import okhttp3.q;
import okhttp3.s;
import okhttp3.x;

public class RequestFactory {
    /**
     * This is the default used when the caller passes null; it is built with 10 minutes.
     */
    private final d cacheControl = new d.a_2().a(10, TimeUnit.MINUTES).c();
    private final s defaultHeaders = new s.a_2().a();
    private final q queryParams = new q.a_2().a();

    /**
     * Null headers or a null cacheControl fall back to the defaults built above.
     */
    public x buildRequest(String url, s headers, d cacheControl) {
        if (headers == null) headers = defaultHeaders;
        if (cacheControl == null) cacheControl = this.cacheControl;

        return new x.a_2()
                .a(url)
                .a(headers)
                .a(cacheControl)
                .a();
    }
}
