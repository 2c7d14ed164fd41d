/*
 * Event carrying one switched flag; isSwitched returns false until setSwitched stores true.
 */
package com.solvonex.translator.model;

public class SwitchEvent {
    private boolean isSwitched;

    public boolean isSwitched() {
        return isSwitched;
    }

    public void setSwitched(boolean switched) {
        isSwitched = switched;
    }
}
