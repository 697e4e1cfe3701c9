/*
 * Every close method here ends in closeQuietly, so a null argument is skipped and an IOException
 * from close is logged at debug level under the "Forms" tag instead of being thrown; close and
 * closeStream behave exactly like closeQuietly.
 */
package com.bradarex.customworkflow.utils;

import android.support.annotation.Nullable;

import com.pelvaro.commons.logger.Logger;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams in finally blocks; a failure to close is logged and otherwise ignored.
 */
public final class StreamUtils {
    private static final Logger LOG = Logger.forClass(StreamUtils.class);

    private StreamUtils() {
    }

    public static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Only IOException is caught here; a runtime exception from close still reaches
                // the caller.
                LOG.debug("Forms", "Closing a stream failed: " + e.getMessage());
            }
        }
    }

    public static void close(@Nullable Closeable closeable) {
        closeQuietly(closeable);
    }

    public static void closeStream(@Nullable Closeable closeable) {
        closeQuietly(closeable);
    }
}
