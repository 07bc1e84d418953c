/*
 * Keeps downloaded HTTP response bodies in a size-limited DiskLruCache under the external cache
 * directory, one file per entry, with keys hashed to MD5 hex before use. Writers stream a response
 * into an entry, readers check for it and are then given the path of its file. Removal takes that
 * file's name rather than the original key. If opening the cache fails the field stays null:
 * lookups report false, removal logs and returns false, and writes throw.
 */
package obvelor.com.mangaauto.domain.downloader;

import android.content.Context;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import okhttp3.Response;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class DiskCache {
    private final String cacheDirName = "image_disk_cache";
    private final int appVersion = 1;
    /**
     * One value per entry, written at index 0, which is why getFile appends ".0" to the hashed
     * key.
     */
    private final int valueCount = 1;
    /**
     * 75 * 1024 * 1024 = 78,643,200 bytes; past this DiskLruCache evicts the least recently used
     * entries.
     */
    private final long maxSize = 75 * 1024 * 1024; // 75mb
    private DiskLruCache lruCache;
    private Context context;

    public DiskCache(Context context) {
        this.context = context;

        try {
            lruCache = DiskLruCache.open(new File(context.getExternalCacheDir(), cacheDirName), appVersion, valueCount, maxSize);
        } catch (IOException e) {
            e.printStackTrace();
            lruCache = null;
        }
    }

    public boolean contains(String key) {
        try {
            DiskLruCache.Snapshot snapshot = lruCache != null ? lruCache.get(Md5Utils.md5(key)) : null;
            if (snapshot != null) {
                snapshot.close();
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean remove(final String key) {
        // Journal files hold DiskLruCache's own bookkeeping and are never removed through this
        // method.
        if (key.equals("journal") || key.startsWith("journal.")) {
            return false;
        }
        if (lruCache != null) {
            try {
                // Strips the extension: a file name "<hash>.0" becomes the entry key "<hash>". The
                // key is already hashed, so it is not passed through md5 again.
                int pos = key.lastIndexOf(".");
                String newKey = key.substring(0, pos);
                return lruCache.remove(newKey);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("vanthuc", "diskLruCache: null");
        }
        return false;
    }

    public void put(String key, Response response) throws Exception {
        DiskLruCache.Editor editor = null;
        String md5Key = Md5Utils.md5(key);
        try {
            if (lruCache == null) throw new IOException("No disk cache");
            editor = lruCache.edit(md5Key);
            // Streams the body straight into value 0 without holding it all in memory.
            BufferedSink sink = Okio.buffer(Okio.sink(editor.newOutputStream((0))));
            try {
                sink.writeAll(response.body().source());
            } finally {
                sink.close();
            }
            lruCache.flush();
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("vanthuc", "Unable to edit key");
            // ImageDownloader matches this message to mark the image LOAD_INTERRUPTED instead of
            // ERROR.
            throw new Exception("No source or fetching interrupted");
        } finally {
            if (response.body() != null) {
                response.body().close();
            }
            if (editor != null) {
                // If commit was not reached, the half-written edit is aborted, so a failed write
                // leaves no readable entry.
                editor.abortUnlessCommitted();
            }
        }
    }

    public File getFile(String key) {
        String md5Key = Md5Utils.md5(key) + "." + String.valueOf(0);
        return new File(lruCache.getDirectory(), md5Key);
    }

    public void writeTo(BufferedSource source, File file) throws IOException {
        try {
            file.getParentFile().mkdirs();
            BufferedSink sink = Okio.buffer(Okio.sink(file));
            try {
                sink.writeAll(source);
            } finally {
                sink.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            source.close();
            file.delete();
        }
    }
}
