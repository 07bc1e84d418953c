/*
 * Checks ConfigDownloader.download against a local HttpServer that answers one path with a fixed
 * status and body. The download helper hands the two callbacks' results to the test thread through
 * a latch, recording the text on success or a failure flag, and fails if neither callback arrives
 * within ten seconds. The success case expects the body, with its line breaks removed, to be
 * handed on and also written to data/config.json under the app's files directory. The failure
 * cases expect no text, and after a 500 no file.
 */
package obvelor.com.mangaauto.data.remote

import com.data.remote.config.download.ConfigDownloader
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import obvelor.com.mangaauto.resetSingletons
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConfigDownloaderTest {
    private val context = RuntimeEnvironment.getApplication()
    private val configFile = File(context.filesDir, "data/config.json")
    private var server: HttpServer? = null

    /**
     * Filled in on the callback thread and read only after the latch opens.
     */
    private class Result(var text: String? = null, var failed: Boolean = false)

    private fun serve(code: Int, body: String): String {
        /**
         * Port 0 lets the system pick a free port; the returned URL reads it back from the bound
         * address.
         */
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/manga_config.json") { exchange ->
            val bytes = body.toByteArray()
            // The content length is the body's byte count, so the client reads exactly the bytes
            // written below.
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        s.start()
        server = s
        return "http://127.0.0.1:${s.address.port}/manga_config.json"
    }

    private fun download(url: String): Result {
        val result = Result()
        val done = CountDownLatch(1)
        ConfigDownloader.download(url, context,
            { result.text = it; done.countDown() },
            { result.failed = true; done.countDown() })
        assertTrue("no callback", done.await(10, TimeUnit.SECONDS))
        return result
    }

    @After
    fun stopServer() {
        server?.stop(0)
        resetSingletons()
    }

    @Test
    fun okAnswerIsHandedOnAndCached() {
        // The served body has a newline after the comma and another at the end.
        val url = serve(200, "{\"IsDataOn\":true,\n\"BaseUrl\":\"http://127.0.0.1:1\"}\n")

        val result = download(url)

        // The expected text is the served body without its two newlines.
        val expected = "{\"IsDataOn\":true,\"BaseUrl\":\"http://127.0.0.1:1\"}"
        assertFalse(result.failed)
        assertEquals(expected, result.text)
        // the file is written after the text is handed on
        val until = System.currentTimeMillis() + 10_000
        while (!(configFile.exists() && configFile.readText() == expected) && System.currentTimeMillis() < until) {
            Thread.sleep(20)
        }
        assertEquals(expected, configFile.readText())
    }

    @Test
    fun errorAnswerEndsInOnFail() {
        val url = serve(500, "{\"IsDataOn\":true}")

        val result = download(url)

        assertTrue(result.failed)
        assertNull(result.text)
        assertFalse(configFile.exists())
    }

    @Test
    fun unreachableServerEndsInOnFail() {
        // Binding port 0 and closing the socket yields a port with nothing listening at that
        // moment, so the connection is refused.
        val port = ServerSocket(0).use { it.localPort }

        val result = download("http://127.0.0.1:$port/manga_config.json")

        assertTrue(result.failed)
        assertNull(result.text)
    }
}
