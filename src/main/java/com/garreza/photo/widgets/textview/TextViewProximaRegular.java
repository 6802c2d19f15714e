/*
 * Sets a font loaded from the app's assets on an AppCompatTextView; only the constructor that
 * takes an AttributeSet exists, so instances come from layout inflation, and each one loads the
 * font file again.
 */
package com.garreza.photo.widgets.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A TextView in the app's ProximaNova-Regular font (assets/fonts). */
public class TextViewProximaRegular extends AppCompatTextView {
    public TextViewProximaRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/ProximaNova-Regular.ttf"));
    }
}
