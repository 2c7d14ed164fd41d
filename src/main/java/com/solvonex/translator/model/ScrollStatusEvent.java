/*
 * Event object with setters only; the page index and the scroll flag start at 0 and false until
 * they are set.
 */
package com.solvonex.translator.model;

/**
 * Posted when a page starts or stops letting the pager scroll.
 */
public class ScrollStatusEvent {
    private int page;
    private boolean scroll;

    public void setPage(int page) {
        this.page = page;
    }

    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }
}
