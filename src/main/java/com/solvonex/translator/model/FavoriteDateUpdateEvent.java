/*
 * Event with no fields, so receivers react only to its type arriving.
 */
package com.solvonex.translator.model;

public class FavoriteDateUpdateEvent {
    public FavoriteDateUpdateEvent() {
    }
}
