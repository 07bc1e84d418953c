/*
 * Fetches a configuration text over HTTP with OkHttp and, on success, hands it to a callback and
 * saves it as data/config.json under the app's private files directory. download enqueues the
 * request; ConfigDownloadCallback then reads the body, calls onComplete or onFail and writes the
 * file through saveText.
 */
package com.data.remote.config.download

import android.content.Context
import obvelor.com.mangaauto.utils.AppLogger
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okio.BufferedSink
import okio.buffer
import okio.sink

object ConfigDownloader {
    fun download(url: String, context: Context, onComplete: (String)->Unit, onFail: ()->Unit) {
        val client = OkHttpClient()
        val request = Request.Builder()
            .url(url)
            .build()
        // enqueue returns at once; the callback runs later on an OkHttp worker thread, so
        // onComplete and onFail are not called on the main thread.
        client.newCall(request).enqueue(ConfigDownloadCallback(onFail, onComplete, context));
    }
    fun saveText (text : String, file: File) {
        try {
            val sink = file.sink()
            val bufferedSink: BufferedSink = sink.buffer()
            bufferedSink.writeUtf8(text)
            // Closing the buffered sink flushes the written text to the file.
            bufferedSink.close()
            sink.close()
        } catch (e:Exception) {
            e.printStackTrace()
        }


    }
    class ConfigDownloadCallback(private val onFail: ()->Unit, private val onComplete: (String)->Unit, private val context:Context) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            AppLogger.log("Download fail")
            onFail()
        }

        override fun onResponse(call: Call, response: Response) {
            val body = response.body
            // Non-2xx responses close the body and take the onFail path, the same as a transport
            // failure.
            if (response.isSuccessful) {
                AppLogger.log("Download success")
                val stream = body?.byteStream()
                val reader = BufferedReader(InputStreamReader(stream))
                val result = StringBuilder()
                // Lines are joined with no separator; an empty body yields an empty string.
                result.append(reader.readLine() ?: "")
                while (true) {
                    val line: String? = reader.readLine() ?: break
                    result.append(line)
                }
                AppLogger.log(result.toString())
                response.body?.close()
                // onComplete runs before the file is written, so the saved copy may not exist yet
                // while the callback runs.
                onComplete(result.toString())

                val privateRootDir = context.filesDir
                val path = privateRootDir.absolutePath+"/data"
                val fileDir = File(path)
                // mkdir creates only the last directory; filesDir itself is created by the
                // platform when requested.
                if (!fileDir.exists()) {
                    fileDir.mkdir()
                }
                val outFile = File(fileDir, "config.json")
                AppLogger.log(outFile.absolutePath)
                saveText(result.toString(), outFile)
            } else {
                body?.close()
                onFail()
            }
            AppLogger.log(body.toString())
        }

    }
}
