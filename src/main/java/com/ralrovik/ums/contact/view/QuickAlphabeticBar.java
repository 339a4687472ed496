package com.ralrovik.ums.contact.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The alphabet strip of the choose-contact screen: the same bar as QuickAlphaBar.
 */
public class QuickAlphabeticBar extends QuickAlphaBar {

    public QuickAlphabeticBar(Context context) {
        super(context);
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
