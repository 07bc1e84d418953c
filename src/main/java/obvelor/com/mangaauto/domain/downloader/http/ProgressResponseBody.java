package obvelor.com.mangaauto.domain.downloader.http;

import java.io.IOException;

import okhttp3.aa;

import okio.e;
import okio.g;
import okio.k;
import okio.q;

import obvelor.com.mangaauto.ui.page.core.listener.ProgressListener;

/**
 * Wraps a response body so that every read through it reports the running byte count to the
 * listener.
 */
public class ProgressResponseBody extends aa {
    private aa body;
    private ProgressListener listener;
    private e bufferedSource;

    public ProgressResponseBody(aa body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
        // The wrapped source is built once, and b() hands out that same instance, so the count
        // keeps growing across all readers.
        this.bufferedSource = k.a(wrapSource(body.b()));
    }

    @Override
    public long a() {
        return this.body.a();
    }

    @Override
    public e b() {
        return bufferedSource;
    }

    // Counts the bytes read so far and reports them to the listener
    private q wrapSource(q source) {
        return new g(source) {
            long totalBytesRead = 0;

            @Override
            public long a(okio.c sink, long byteCount) throws IOException {
                long bytesRead = super.a(sink, byteCount);
                // A result of -1 marks the end and adds nothing. For example, reads of 512 and
                // then 300 followed by -1 give a total of 812.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                // With a null listener, bytes are still counted but nothing is reported.
                if (listener != null) {
                    // The last argument is true only on the read that returns -1.
                    listener.update(totalBytesRead, body.a(), bytesRead == -1);
                }
                return bytesRead;
            }
        };
    }
}
