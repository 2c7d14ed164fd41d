/*
 * Getter-only holder of a word and its phonetic transcription; both fields stay null unless filled
 * by deserialization.
 */
package com.solvonex.translator.model;

/**
 * A word of the lock-screen list and its phonetics; read by Gson.
 */
public class WordContentBean {
    private String phase;
    private String phonogram;

    public String getPhase() {
        return phase;
    }

    public String getPhonogram() {
        return phonogram;
    }
}
