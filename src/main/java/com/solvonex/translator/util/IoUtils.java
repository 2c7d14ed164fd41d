/*
 * Closes a stream that may be null and swallows any IOException, so a failed close never throws
 * out of a finally block.
 */
package com.solvonex.translator.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams quietly.
 */
public class IoUtils {
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
