// Stand-in for the analytics logger analytics.event.EventLogger, which no served package holds:
// logs nothing.
package analytics.event;

public final class EventLogger {

    private EventLogger() {
    }

    public static void logCustomEvent(String name) {
    }
}
