/*
 * Event carrying one reset flag, which stays false unless setReset is called.
 */
package com.solvonex.translator.model;

public class ResetTextPageEvent {

    private boolean reset;

    public boolean isReset() {
        return reset;
    }

    public void setReset(boolean reset) {
        this.reset = reset;
    }
}
