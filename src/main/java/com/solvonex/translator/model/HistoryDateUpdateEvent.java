/*
 * Event with no payload; receivers act on its type alone.
 */
package com.solvonex.translator.model;

public class HistoryDateUpdateEvent {
    public HistoryDateUpdateEvent() {
    }
}
