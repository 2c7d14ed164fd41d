/*
 * Plain data holder with getters only and no setters or constructor, so both fields stay null
 * unless filled reflectively, as Gson does.
 */
package com.solvonex.translator.model;

/**
 * A sentence of a message in one language; read by Gson.
 */
public class PushMessageSentenceBean {
    private String lang;
    private String sentence;

    public String getLang() {
        return lang;
    }

    public String getSentence() {
        return sentence;
    }
}
