/*
 * Event object holding one pager index; its accessors are private, so only this class can read or
 * set it.
 */
package com.solvonex.translator.model;

public class BackHomeEvent {

    private int currPager;

    private int getCurrPager() {
        return currPager;
    }

    private void setCurrPager(int currPager) {
        this.currPager = currPager;
    }
}
