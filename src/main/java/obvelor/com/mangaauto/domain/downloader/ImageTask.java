/*
 * Queue entry pairing an HTImage with a priority. Entries are ordered first by priority and then
 * by creation order, so a PriorityBlockingQueue serves equal priorities first in, first out.
 */
package obvelor.com.mangaauto.domain.downloader;

import java.util.concurrent.atomic.AtomicInteger;

import obvelor.com.mangaauto.data.db.entity.HTImage;

public class ImageTask implements Comparable<ImageTask> {
    private static AtomicInteger sequence = new AtomicInteger();
    public HTImage image;
    public int priority;
    private final int order;

    public ImageTask(HTImage image, int priority) {
        this.image = image;
        this.priority = priority;
        order = sequence.incrementAndGet();
    }

    @Override
    public int compareTo(ImageTask other) {
        return compareTask(other);
    }

    public int compareTask(ImageTask other) {
        // Lower values sort first: priority 1 before 2, and for equal priorities order 5 before
        // order 9.
        int result = this.priority - other.priority;
        if (result == 0) {
            result = this.order - other.order;
        }
        return result;
    }
}
