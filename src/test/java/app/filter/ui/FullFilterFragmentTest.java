/*
 * Runs FullFilterFragment and its inner FilterFragment against small solid-colour photos, loading
 * the native image library first. Helpers open the panel as an editor does, forward clicks to
 * myClickHandler, and pick a list item. After a pick they wait for the background filter task,
 * since the filtered bitmap only appears once that task's result is delivered on the main looper.
 * The tests cover overlay and texture blending with the indices reported on apply, and a beauty
 * filter followed by cancel. They also cover titles per category across recreation, and a
 * FilterFragment driven as a render controller without being added.
 */
package app.filter.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.editor.model.effect.EffectParams;
import filtersforselfie.sweet.face.camera.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FullFilterFragmentTest {
    Bitmap applied;
    EffectParams appliedParams;
    /**
     * position starts at -9 so that a missing onPositionChanged cannot pass for a real index;
     * cancels counts onCancel calls.
     */
    int position = -9, cancels;
    FullFilterFragment panel;

    /** As the frame editor opens it: args, preview bitmap, listener, add; host clicks are forwarded to myClickHandler. */
    FullFilterFragment open(int color) {
        // Loads the native filter library into this JVM before any filter runs.
        System.loadLibrary("NativeImageProcessor");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bitmap photo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        panel = new FullFilterFragment();
        panel.setArguments(new Bundle());
        panel.setPreviewBitmap(photo);
        panel.setFilterListener(new FullFilterFragment.FilterListener() {
            public void onApply(Bitmap bitmap, EffectParams params) { applied = bitmap; appliedParams = params; }
            public void onCancel() { cancels++; }
            public void onPositionChanged(int index) { position = index; }
        });
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel, "FULL_FRAGMENT").commitNow();
        shadowOf(getMainLooper()).idle();
        return panel;
    }

    void click(int id) {
        // Calls the handler directly with the found view rather than performClick, then idles so
        // posted UI work completes.
        panel.myClickHandler(panel.getView().findViewById(id));
        shadowOf(getMainLooper()).idle();
    }

    void pick(int listId, int position) throws InterruptedException {
        RecyclerView list = panel.getView().findViewById(listId);
        // Measuring and laying out the list at 2000x200 makes the RecyclerView bind holders, so
        // findViewHolderForAdapterPosition returns one.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Polls up to 100 times at 20 ms, about 2 seconds, until the filtered bitmap exists and
        // the task is FINISHED. Each idle lets the task's main-thread result callback run.
        for (int i = 0; i < 100 && (panel.filteredBitmap == null || panel.filterFragment.task.getStatus() != android.os.AsyncTask.Status.FINISHED); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Red overlay screened over grey, then the grey texture multiplied: apply hands back both with their indices. */
    @Test
    public void overlayAndTextureAreBlendedAndApplied() throws Exception {
        open(Color.rgb(100, 100, 100));
        click(R.id.button_light);
        pick(R.id.overlay_RecyclerView, 1);
        // Screen of red over grey 100 works out as follows. Red is 255 - (255 - 100)(255 - 255) /
        // 255 = 255. Green and blue are 255 - 155 x 255 / 255 = 100.
        assertEquals(Color.rgb(255, 100, 100), panel.filteredBitmap.getPixel(10, 10));
        click(R.id.button_texture);
        pick(R.id.texture_RecyclerView, 1);
        click(R.id.button_apply_filter);
        int pixel = applied.getPixel(10, 10);
        // These values match a multiply with texture values near 128. Red gives 255 x 128 / 255 =
        // 128, and green gives 100 x 128 / 255, about 50, within the delta of 1.
        assertEquals(128, Color.red(pixel), 1);
        assertEquals(50, Color.green(pixel), 1);
        assertEquals(1, appliedParams.overlayIndex);
        assertEquals(1, appliedParams.textureIndex);
    }

    /** Beauty list after the host swaps the photo: "Mono" greys it; apply reports its index; cancel resets. */
    @Test
    public void beautyFilterAppliesWithItsIndexAndCancelResets() throws Exception {
        open(Color.rgb(200, 100, 50));
        // Hands the panel its own source bitmap again with default params, as a host does after
        // swapping the photo.
        panel.applyPreview(panel.sourceBitmap, new EffectParams());
        shadowOf(getMainLooper()).idle();
        click(R.id.button_beauty_filter);
        pick(R.id.beauty_RecyclerView, 3);
        int pixel = panel.filteredBitmap.getPixel(10, 10);
        assertTrue(Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel));
        click(R.id.button_apply_filter);
        // The item picked at adapter position 3 is reported to the listener as index 2.
        assertEquals(2, position);
        click(R.id.button_lib_cancel);
        assertEquals(1, cancels);
        assertEquals(0, panel.filterFragment.effectParams.overlayIndex);
    }

    /** The title follows the category, also for those without a button and after the host is recreated. */
    @Test
    public void titleNamesTheShownCategory() throws Exception {
        org.robolectric.android.controller.ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        FullFilterFragment first = new FullFilterFragment();
        first.setArguments(new Bundle());
        first.setPreviewBitmap(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, first, "FULL_FRAGMENT").commitNow();
        shadowOf(getMainLooper()).idle();
        // showCategory is called on the inner filter fragment directly, so the title has to follow
        // it without any button click.
        first.filterFragment.showCategory(5);
        assertEquals("Beauty", first.titleView.getText().toString());
        first.filterFragment.showCategory(7);
        assertEquals("Effect", first.titleView.getText().toString());
        // Recreation replaces the fragment; the instance found again under the same tag must
        // update its own titleView.
        host.recreate();
        shadowOf(getMainLooper()).idle();
        FullFilterFragment again = (FullFilterFragment) host.get().getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT");
        again.filterFragment.showCategory(3);
        assertEquals("Texture", again.titleView.getText().toString());
    }

    /** The frame editor's render controller: never added, preview enabled; a preset pattern is screened over the photo. */
    @Test
    public void controllerRendersPresetWithoutBeingAdded() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bitmap photo = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(0, 100, 0));
        FilterFragment controller = FilterFragment.newInstance();
        controller.setSourceBitmap(photo);
        // The controller never goes through a fragment transaction, so preview is enabled here and
        // initWithActivity supplies the context.
        controller.setPreviewEnabled(true);
        controller.initWithActivity(host);
        controller.setImageCallback(new FilterFragment.ImageCallback() {
            public void onBitmapReady(Bitmap bitmap) { applied = bitmap; }
            public void onBitmapUpdated(Bitmap bitmap) { }
        });
        controller.setPreset(true, R.drawable.overlay_1);
        controller.startProcessTask();
        // Same 2-second poll as pick, this time waiting for onBitmapReady to deliver a bitmap.
        for (int i = 0; i < 100 && applied == null; i++) { Thread.sleep(20); shadowOf(getMainLooper()).idle(); }
        // The screen result shows what the overlay holds at (10,15). Green over 100 staying at 100
        // means the overlay adds no green, blue staying 0 means no blue, and red reaching 255
        // means full red.
        assertEquals(Color.rgb(255, 100, 0), applied.getPixel(10, 15));
    }
}
