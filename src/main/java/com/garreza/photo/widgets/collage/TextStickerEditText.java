/*
 * An EditText subclass with only the inflation constructor; it adds no behaviour of its own to the
 * sticker text field.
 */
package com.garreza.photo.widgets.collage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The field the text of a text sticker is typed in.
 */
public class TextStickerEditText extends EditText {

    public TextStickerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
