/*
 * A mutable record filled by setters after being constructed with only the class name. equals and
 * hashCode use class, text and bounds alone, so one piece of text at one place counts once in a
 * hash set, even when it is found again through another node or window.
 */
package com.solvonex.translator.extracttranslate.floatball.model;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * A text node collected from another app's window: its class, package, bounds on screen, window,
 * text and the node itself. Two are the same when class, text and bounds are.
 */
public class TextNodeInfo {
    private final String className;
    private String packageName;
    /**
     * Non-null defaults for bounds and text keep equals and hashCode from throwing on a freshly
     * built record.
     */
    private Rect bounds = new Rect();
    private int windowId = -1;
    private String text = "";
    private AccessibilityNodeInfo node;

    public TextNodeInfo(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public void setPackage(String packageName) {
        this.packageName = packageName;
    }

    public Rect getBounds() {
        return bounds;
    }

    public void setBounds(Rect bounds) {
        // Stores the given Rect itself, so changing that Rect later also changes this record's
        // equality and hash.
        this.bounds = bounds;
    }

    public void setWindowId(int windowId) {
        this.windowId = windowId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public AccessibilityNodeInfo getNodeInfo() {
        return node;
    }

    public void setNode(AccessibilityNodeInfo node) {
        this.node = node;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TextNodeInfo)) {
            return false;
        }
        TextNodeInfo other = (TextNodeInfo) o;
        return className.equals(other.className) && text.equals(other.text) && bounds.equals(other.bounds);
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals, so equal records hash alike.
        return (className.hashCode() * 31 + text.hashCode()) * 31 + bounds.hashCode();
    }
}
