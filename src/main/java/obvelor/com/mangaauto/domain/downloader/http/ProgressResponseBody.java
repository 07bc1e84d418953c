package obvelor.com.mangaauto.domain.downloader.http;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import obvelor.com.mangaauto.ui.page.core.listener.ProgressListener;

/**
 * Wraps a response body so that every read through it reports the running byte count to the
 * listener.
 */
public class ProgressResponseBody extends ResponseBody {
    private ResponseBody body;
    private ProgressListener listener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
        // The wrapped source is built once, and source() hands out that same instance, so the count
        // keeps growing across all readers.
        this.bufferedSource = Okio.buffer(wrapSource(body.source()));
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return this.body.contentLength();
    }

    @Override
    public BufferedSource source() {
        return bufferedSource;
    }

    // Counts the bytes read so far and reports them to the listener
    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // A result of -1 marks the end and adds nothing. For example, reads of 512 and
                // then 300 followed by -1 give a total of 812.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                // With a null listener, bytes are still counted but nothing is reported.
                if (listener != null) {
                    // The last argument is true only on the read that returns -1.
                    listener.update(totalBytesRead, body.contentLength(), bytesRead == -1);
                }
                return bytesRead;
            }
        };
    }
}
