// Stand-in for com.black.tools.io.StreamUtils (vendor utility jar): quiet, null-safe close.
package com.black.tools.io;

import java.io.Closeable;

public final class StreamUtils {
    private StreamUtils() {
    }

    public static void closeStream(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
            // closing is best effort
        }
    }
}
