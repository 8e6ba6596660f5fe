// Stand-in for com.black.tools.algorithm.Base64 (vendor utility jar): Base64 over android.util.Base64 NO_WRAP.
package com.black.tools.algorithm;

public final class Base64 {
    private Base64() {
    }

    public static String encode(byte[] data) {
        if (data == null) {
            return "";
        }
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    /** Throws IllegalArgumentException on text that is not Base64. */
    public static byte[] decode(String text) {
        if (text == null) {
            return new byte[0];
        }
        return android.util.Base64.decode(text, android.util.Base64.NO_WRAP);
    }
}
