package com.garbetix.app.widget;

public class TagSpan extends GeneralSpan {

    /**
     * Passes every argument unchanged to GeneralSpan.
     */
    public TagSpan(CharSequence spanText, GeneralClickListener clickListener, int spansNum) {
        super(spanText, clickListener, spansNum);
    }
    
}
