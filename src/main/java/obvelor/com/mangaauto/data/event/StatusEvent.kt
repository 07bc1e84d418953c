package obvelor.com.mangaauto.data.event

/**
 * Posted through EventBus; status holds one of the constants below.
 */
class StatusEvent(val status: Int) {

    companion object {
        // any mopub sdk inited
        const val MOPUB_INITED = 1
    }
}
