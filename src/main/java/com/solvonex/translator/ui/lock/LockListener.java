/*
 * Declares three no-argument callbacks, onShow, onHide and onUpdate, none returning a value.
 */
package com.solvonex.translator.ui.lock;

public interface LockListener {
  void onShow();
  void onHide();
  void onUpdate();
}
