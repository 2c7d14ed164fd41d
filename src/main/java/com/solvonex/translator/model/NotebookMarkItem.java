/*
 * A plain mutable bean filled through setters, with no defaults beyond Java's: an unset id or time
 * is 0, the strings are null and favorite is false.
 */
package com.solvonex.translator.model;

/**
 * One stored translation: its row id, when it was made, the language pair, the text, its translation and whether it is a favorite.
 */
public class NotebookMarkItem {
    /**
     * id and time keep whatever the setters were given; nothing here assigns or checks them.
     */
    private int id;
    private long time;
    private String languageFrom;
    private String languageTo;
    private String input;
    private String output;
    private boolean favorite;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getLanguageFrom() {
        return languageFrom;
    }

    public void setLanguageFrom(String languageFrom) {
        this.languageFrom = languageFrom;
    }

    public String getLanguageTo() {
        return languageTo;
    }

    public void setLanguageTo(String languageTo) {
        this.languageTo = languageTo;
    }

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public String getOutput() {
        return output;
    }

    public void setOutput(String output) {
        this.output = output;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
