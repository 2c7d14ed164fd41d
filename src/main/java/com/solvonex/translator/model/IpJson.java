/*
 * country stays null when the answer has no such key.
 */
package com.solvonex.translator.model;

/**
 * The ip-api answer; read by Gson.
 */
public class IpJson {
    private String country;

    public String getCountry() {
        return country;
    }
}
