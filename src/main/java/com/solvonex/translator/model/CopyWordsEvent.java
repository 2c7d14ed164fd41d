/*
 * Carries the text exactly as given; only the constructor sets it, and there is no setter.
 */
package com.solvonex.translator.model;

/**
 * Text copied elsewhere, handed to the text page to translate.
 */
public class CopyWordsEvent {
    private String words;

    public String getWords() {
        return words;
    }

    public CopyWordsEvent(String words) {
        this.words = words;
    }
}
