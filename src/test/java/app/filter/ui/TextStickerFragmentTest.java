/*
 * Checks the text-sticker flow from typing through saving and restore. BackgroundHelper.attach
 * puts a TextStickerFragment under its TAG in the editor container. Pressing OK with no text only
 * shows a hint. Pressing OK after typing and picking a colour and a font adds one TextStickerView
 * to the sticker container and removes the fragment. The resulting TextData is drawn with the
 * static draw used at save time and scanned for red. It is then saved into a Bundle, pushed
 * through Java serialization and restored into a fresh container.
 */
package app.filter.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.filter.core.model.text.TextData;
import app.filter.view.overlay.BackgroundHelper;
import modules.photo.app.view.text.TextStickerView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TextStickerFragmentTest {

    /** An editor with a sticker container over the photo and a container for the text editor. */
    public static class Host extends FragmentActivity {
        /**
         * The container over the photo; it receives the TextStickerView children.
         */
        FrameLayout stickers;
        final int editorId = View.generateViewId();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            stickers = new FrameLayout(this);
            FrameLayout editor = new FrameLayout(this);
            editor.setId(editorId);
            root.addView(stickers, 500, 500);
            // The sticker container is 500x500 and the editor 500x900, placed side by side because
            // LinearLayout is horizontal by default.
            root.addView(editor, 500, 900);
            setContentView(root);
        }
    }

    @Test
    public void typedTextBecomesATextStickerOnThePhoto() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        BackgroundHelper helper = new BackgroundHelper();
        helper.attach(host, host.stickers, host.editorId);
        // Idles so the transaction started by attach has run before the fragment is looked up by
        // tag.
        shadowOf(getMainLooper()).idle();
        TextStickerFragment fragment = (TextStickerFragment) host.getSupportFragmentManager().findFragmentByTag(BackgroundHelper.TAG);

        // No text yet: a hint, and nothing on the photo.
        fragment.okButton.performClick();
        // With no text entered, OK only shows this toast and adds no sticker.
        assertEquals("Please enter a text", ShadowToast.getTextOfLatestToast());
        assertEquals(0, host.stickers.getChildCount());

        fragment.editText.setText("Hello");
        // Grid position 4 is the swatch expected to give Color.RED, and font position 0 the
        // DejaVuSansMono-Oblique asset.
        fragment.colorGrid.performItemClick(null, 4, 4);
        fragment.fontGrid.performItemClick(null, 0, 0);
        fragment.okButton.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, host.stickers.getChildCount());
        TextData data = ((TextStickerView) host.stickers.getChildAt(0)).getTextData();
        assertEquals("Hello", data.text);
        assertEquals(Color.RED, data.paint.getColor());
        assertEquals("font_text/DejaVuSansMono-Oblique.ttf", data.getFontPath());
        assertNull(host.getSupportFragmentManager().findFragmentByTag(BackgroundHelper.TAG));

        // The text is drawn as saving draws it.
        Bitmap out = Bitmap.createBitmap(host.getResources().getDisplayMetrics().widthPixels, host.getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888);
        // The bitmap is the size of the screen, so the width passed to draw matches the display
        // width.
        BackgroundHelper.draw(new Canvas(out), data, out.getWidth());
        int red = 0;
        for (int x = 0; x < out.getWidth(); x++) {
            // The sampled row is data.y plus PADDING plus 0.6 of the text size, which runs through
            // the glyph bodies. For example, text size 40 at y 100 gives row 100 + PADDING + 24.
            red += out.getPixel(x, (int) (data.y + TextStickerView.PADDING + data.paint.getTextSize() * 0.6f)) == Color.RED ? 1 : 0;
        }
        assertTrue(red > 0);

        // The texts outlive a recreation of the editor, paint and all.
        Bundle state = new Bundle();
        // saveState puts the text data into the Bundle under "text_sticker_data".
        helper.saveState(state, host.stickers, null);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Writing the object out and reading it back forces a real serialization round trip,
        // whereas a Bundle kept in memory would hold the same object. Any field that cannot be
        // serialized fails here.
        new ObjectOutputStream(bytes).writeObject(state.getSerializable("text_sticker_data"));
        state.putSerializable("text_sticker_data", (java.io.Serializable) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject());
        FrameLayout recreated = new FrameLayout(host);
        // A new helper restores into an empty container, as happens after the editor is recreated.
        new BackgroundHelper().restoreState(host, state, recreated, host.editorId, null);
        TextData restored = ((TextStickerView) recreated.getChildAt(0)).getTextData();
        assertEquals("Hello", restored.text);
        assertEquals(Color.RED, restored.paint.getColor());
        // Text size is a float, so it is compared with a 0.01 tolerance.
        assertEquals(data.paint.getTextSize(), restored.paint.getTextSize(), 0.01);
    }
}
