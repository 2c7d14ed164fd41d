/*
 * Filled through setters after the default constructor, so an unset page or position reads 0,
 * which is the from side, and an unset bean is null.
 */
package com.solvonex.translator.model;

/**
 * Posted when a language is picked: the page it is for, which side (0 from, 1 to) and the language.
 */
public class ChooseLanguageEvent {
    private int page;
    private int position;
    private SimpleLanguageBean bean;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public SimpleLanguageBean getBean() {
        return bean;
    }

    public void setBean(SimpleLanguageBean bean) {
        this.bean = bean;
    }
}
