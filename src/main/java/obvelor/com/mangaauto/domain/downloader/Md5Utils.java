/*
 * Turns a string into a 32-character lowercase hex MD5 of its UTF-8 bytes, giving DiskCache
 * file-safe keys.
 */
package obvelor.com.mangaauto.domain.downloader;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    public static String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes(Charset.forName("UTF-8")));
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // OR with 0x100 forces three hex digits, so substring(1, 3) keeps a leading zero:
                // byte 0x0A gives "10a", then "0a".
                String h = Integer.toHexString(0xFF & aMessageDigest | 0x100);
                h = h.substring(1, 3);
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only if MD5 is unavailable; the key then falls back to the decimal hashCode.
        return "" + s.hashCode();
    }
}
