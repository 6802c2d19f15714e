/*
 * Checks two things in FontManager: the gate on a picked photo becoming the background, and the
 * static back handler for the colour strip. The first test writes a wide cyan PNG and sends its
 * Uri through handleResult, with and without prepare(). The second test inflates the collage
 * layout and toggles the colour and pattern containers by id.
 */
package core.collage.app.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import filtersforselfie.sweet.face.camera.R;
import photo.editor.core.background.BackgroundFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * NATIVE graphics mode gives real pixel data, PNG compression and decoding, so the size and colour
 * checks are meaningful.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontManagerTest {
    Bitmap picked;

    /** Only a prepared, successful pick becomes the background; a cancelled or unasked one is ignored. */
    @Test
    public void photoPickNeedsPrepareAndSuccess() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only onBitmapSelected records anything. The other callbacks are left empty.
        FontManager manager = new FontManager(activity, new BackgroundFragment.OnBackgroundChangedListener() {
            public void onBackgroundCleared() {}
            public void onColorSelected(int color) {}
            public void onPatternSelected(int index, Bitmap bitmap) {}
            public void onBitmapSelected(Bitmap bitmap) { picked = bitmap; }
        }, new LinearLayout(activity), new LinearLayout(activity), new RecyclerView(activity), 0, 0);
        // The stored image is 3000 pixels wide, and the picked bitmap is expected to come back at
        // half that width, 1500.
        Bitmap photo = Bitmap.createBitmap(3000, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.CYAN);
        File file = new File(activity.getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent data = new Intent().setData(Uri.fromFile(file));
        // Without a prior prepare(), even RESULT_OK is ignored.
        manager.handleResult(Activity.RESULT_OK, data);
        assertEquals(null, picked);
        manager.prepare();
        // A cancelled result is ignored but does not clear the prepared state, because the OK that
        // follows is still accepted.
        manager.handleResult(Activity.RESULT_CANCELED, data);
        assertEquals(null, picked);
        manager.handleResult(Activity.RESULT_OK, data);
        assertEquals(1500, picked.getWidth());
        assertEquals(Color.CYAN, picked.getPixel(10, 5));
    }

    /** Back closes an open colour strip and shows the patterns again; otherwise it is not handled. */
    @Test
    public void backClosesColourStrip() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.activity_collage_art);
        // With the colour container still in its layout state, handleBack reports that it handled
        // nothing.
        assertFalse(FontManager.handleBack(activity));
        activity.findViewById(R.id.color_container).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.pattern_container).setVisibility(View.INVISIBLE);
        // Once the colour strip is visible and the patterns are hidden, back swaps them and
        // returns true.
        assertTrue(FontManager.handleBack(activity));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.color_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pattern_container).getVisibility());
    }
}
