/*
 * Immutable request naming a page index and the source and target language codes; all three are
 * fixed at construction and only read afterwards.
 */
package com.solvonex.translator.model;

/**
 * Asks a page to switch its language pair.
 */
public class SwitchLanguageEvent {
    private int page;
    private String from;
    private String to;

    public int getPage() {
        return page;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public SwitchLanguageEvent(int page, String from, String to) {
        this.page = page;
        this.from = from;
        this.to = to;
    }
}
