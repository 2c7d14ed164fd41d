/*
 * Read-only chat row data with getters only, so its fields are filled reflectively;
 * displayLocation is 0, the left side, when absent.
 */
package com.solvonex.translator.model;

/**
 * One voice translation in the chat list: the pair, what was said, its translation and where it shows (0 left, 1 right, 2 an ad row).
 */
public class VoiceHistoryBean {
    private String fromLanguage;
    private String toLanguage;
    private String source;
    private String result;
    /**
     * Expected to hold 0, 1 or 2 as listed above; nothing here checks the range.
     */
    private int displayLocation;

    public String getFromLanguage() {
        return fromLanguage;
    }

    public String getToLanguage() {
        return toLanguage;
    }

    public String getSource() {
        return source;
    }

    public String getResult() {
        return result;
    }

    public int getDisplayLocation() {
        return displayLocation;
    }
}
