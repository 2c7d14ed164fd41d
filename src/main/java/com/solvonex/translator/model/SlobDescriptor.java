/*
 * Describes a slob dictionary file and opens it on demand; fromFile records the absolute path and
 * the creation time, then opens the file once just to copy the slob's id.
 */
package com.solvonex.translator.model;

import java.io.File;
import java.io.IOException;

import itkach.slob.Slob;

/**
 * A dictionary file known to the app: its slob id, where it is, and whether lookups use it.
 */
public class SlobDescriptor extends BaseDescriptor {
    public String path;
    public boolean active;

    /** A descriptor for the file; its id stays null when the file cannot be read as a slob. */
    public static SlobDescriptor fromFile(File file) {
        SlobDescriptor d = new SlobDescriptor();
        d.path = file.getAbsolutePath();
        d.createdAt = System.currentTimeMillis();
        Slob slob = d.load();
        if (slob != null) {
            d.id = slob.getId();
        }
        return d;
    }

    /** Opens the file, or null when it cannot be read. */
    public Slob load() {
        try {
            // A new Slob is opened on every call and nothing is cached, so each caller gets its
            // own reader.
            return new Slob(new File(path));
        } catch (IOException e) {
            return null;
        }
    }
}
