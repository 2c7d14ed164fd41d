/*
 * Implements every LockListener callback as empty, so subclasses override only the ones they need.
 */
package com.solvonex.translator.ui.lock;

public abstract class NoOpLockListener implements LockListener {

  @Override
  public void onShow() {
  }

  @Override
  public void onHide() {
  }

  @Override
  public void onUpdate() {
  }
}
