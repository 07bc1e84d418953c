/*
 * Converts between an insertion-ordered string map and a URL query string, with every name and
 * value URL-encoded or decoded as UTF-8.
 */
package obvelor.com.mangaauto.data.db.converter

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder

internal class QueryStringCodec {
    /**
     * Pairs are written in the map's insertion order and joined with "&"; an empty map gives "".
     * For example {"a b": "c&d"} becomes "a+b=c%26d".
     */
    fun encode(map: LinkedHashMap<String, String>): String {
        val s = StringBuilder()
        for (key in map.keys) {
            if (s.isNotEmpty()) {
                s.append("&")
            }
            val value = map[key]
            try {
                s.append(if (key != null) URLEncoder.encode(key, "UTF-8") else "")
                    .append("=")
                    .append(if (value != null) URLEncoder.encode(value, "UTF-8") else "")
            } catch (e: UnsupportedEncodingException) {
                throw RuntimeException("This method requires UTF-8 encoding support", e)
            }
        }
        return s.toString()
    }

    fun decode(input: String): LinkedHashMap<String, String> {
        val map = LinkedHashMap<String, String>()
        // Trailing empty pieces are dropped, so "" gives an empty map and "a=1&b" gives {a: "1",
        // b: ""}. A repeated name keeps its last value.
        val pairs = input.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (nameValue in pairs) {
            // Text after a second "=" is ignored; encode() escapes "=", so its own output decodes
            // intact.
            val pair = nameValue.split("=".toRegex()).toTypedArray()
            try {
                val name = URLDecoder.decode(pair[0], "UTF-8")
                val value = if (pair.size > 1) URLDecoder.decode(pair[1], "UTF-8") else ""
                map[name] = value
            } catch (e: UnsupportedEncodingException) {
                throw RuntimeException("This method requires UTF-8 encoding support", e)
            }
        }
        return map
    }
}
