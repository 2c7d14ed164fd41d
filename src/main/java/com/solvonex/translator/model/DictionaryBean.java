/*
 * Gson sets extract by field name; it stays null when the page has none.
 */
package com.solvonex.translator.model;

/**
 * One page of the Wiktionary extracts answer; read by Gson.
 */
public class DictionaryBean {
    private String extract;

    public String getExtract() {
        return extract;
    }
}
