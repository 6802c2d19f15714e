/*
 * Gives a TextView the shared MAIN_FONT typeface in both the code constructor and the
 * layout-inflation constructor, so every instance draws with one Typeface object built when the
 * class loads.
 */
package com.garreza.photo.widgets.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A title in the app's main font, the medium-weight sans-serif the system ships.
 */
public class TextViewMainFont extends TextView {
    public static final Typeface MAIN_FONT = Typeface.create("sans-serif-medium", Typeface.NORMAL);

    public TextViewMainFont(Context context) {
        super(context);
        setTypeface(MAIN_FONT);
    }

    public TextViewMainFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(MAIN_FONT);
    }
}
