/*
 * Empty marker event; it carries no data, so only its class matters.
 */
package com.solvonex.translator.model;

public class MainAdNativeEvent {
    public MainAdNativeEvent() {
    }
}
