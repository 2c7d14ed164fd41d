/*
 * Mutable language entry whose natural order compares display names without regard to case, so a
 * list of these can be sorted alphabetically.
 */
package com.solvonex.translator.model;

/**
 * A language as the pickers list it: its display name, its code and a tag that marks its row kind. Sorted by name.
 */
public class SimpleLanguageBean implements Comparable<SimpleLanguageBean> {
    private String fullName;
    private String shorthand;
    private int tag;

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getShorthand() {
        return shorthand;
    }

    public void setShorthand(String shorthand) {
        this.shorthand = shorthand;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    @Override
    public int compareTo(SimpleLanguageBean other) {
        // String.valueOf turns a null name into the text "null", so a missing name sorts as that
        // word instead of throwing; case is ignored, so "english" and "English" compare equal.
        return String.valueOf(fullName).compareToIgnoreCase(String.valueOf(other.fullName));
    }
}
