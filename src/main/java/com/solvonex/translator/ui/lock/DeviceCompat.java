/*
 * Caches, once when the class loads, whether the device runs KitKat or later.
 */
package com.solvonex.translator.ui.lock;

import android.os.Build;

class DeviceCompat {
  public static boolean isKitKatOrLater = checkKitKat();

  private static boolean checkKitKat() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
  }
}
