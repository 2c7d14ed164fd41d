/*
 * Reports whether the device build looks like MIUI by opening the build.prop reader and checking
 * for any of three MIUI keys; a read failure is printed and treated as not MIUI.
 */
package com.solvonex.translator.compat;

import java.io.IOException;

public final class MiuiDetector {
    public static boolean isMiui() {
        boolean isMiui = false;

        try {
            BuildPropReader buildProps = BuildPropReader.open();
            if (buildProps.getProperty("ro.miui.ui.version.code", null) != null
                    || buildProps.getProperty("ro.miui.ui.version.name", null) != null
                    || buildProps.getProperty("ro.miui.internal.storage", null) != null) {
                isMiui = true;
            } else {
                isMiui = false;
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }

        return isMiui;
    }
}
