/*
 * Loads build.prop from the system root directory into a Properties object once, inside open(),
 * and answers later lookups from that in-memory copy.
 */
package com.solvonex.translator.compat;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Simple build.prop reader.
 */
public class BuildPropReader {
    private final Properties properties = new Properties();

    private BuildPropReader() throws IOException {
        FileInputStream in = new FileInputStream(
                new File(Environment.getRootDirectory(), "build.prop"));
        try {
            properties.load(in);
        } finally {
            // Closing in finally releases the stream even when load throws, and the IOException
            // still reaches the caller of open().
            in.close();
        }
    }

    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public static BuildPropReader open() throws IOException {
        return new BuildPropReader();
    }  
}
