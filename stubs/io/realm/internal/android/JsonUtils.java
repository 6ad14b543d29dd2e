/* Stand-in for the Realm database (io.realm), in memory: only the members this project calls. Not the real library. */
package io.realm.internal.android;

import android.util.Base64;

/**
 * JSON helpers called by the generated proxies' JSON import code.
 */
public class JsonUtils {

    private JsonUtils() {
    }

    /**
     * Decodes a Base64 string; null or empty gives an empty array.
     */
    public static byte[] stringToBytes(String pBase64) {
        if (pBase64 == null || pBase64.isEmpty()) {
            return new byte[0];
        }
        return Base64.decode(pBase64, Base64.DEFAULT);
    }
}
