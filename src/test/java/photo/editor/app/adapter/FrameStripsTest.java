/*
 * Drives the frame editor's list adapters through a real RecyclerView under Robolectric. Each test
 * builds items, attaches an adapter and lays the list out so view holders exist. It then taps item
 * views and compares the strings the listeners appended to events, in order. show does the attach,
 * measure and layout steps, and findViewHolderForAdapterPosition returns nothing before them.
 */
package photo.editor.app.adapter;

import android.graphics.Bitmap;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.editor.base.adapter.LoadTask;
import app.editor.base.adapter.OverlayListener;
import app.editor.core.widget.sticker.StickerItem;
import app.filter.data.WatermarkLoader;
import editor.core.app.adapter.ColorAdapter;
import filtersforselfie.sweet.face.camera.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

/** The frame editor's strips: what a tap reports, and the selection and wrap rules. */
@RunWith(RobolectricTestRunner.class)
public class FrameStripsTest {
    private FragmentActivity activity;
    /**
     * JUnit makes a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it can inflate item
        // layouts and host views.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * A fixed 2000 × 300 measure and layout makes the horizontal list bind holders for every
     * position the tests tap; without the layout pass no holders exist.
     */
    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 300);
        return list;
    }

    /** The bundled watermark asset reads into a cell; a tap reports the item and its position. */
    @Test
    public void watermarkStripShowsTheAssetPackAndReportsTaps() {
        // The first loaded item is the bundled asset.
        List<StickerItem> items = WatermarkLoader.loadWatermarks(activity);
        assertEquals("watermark/watermark_01.png", items.get(0).getPath());
        // A path that points to no file, appended as position 1.
        StickerItem missing = new StickerItem("/nowhere/mark.png", null, null, null);
        missing.name = "mark";
        items.add(missing);
        WatermarkAdapter adapter = new WatermarkAdapter(items, activity, R.layout.item_watermark);
        adapter.setDownloadEnabled(true);
        adapter.setOnItemClickListener((item, position) -> events.add(item.name + "@" + position));
        RecyclerView list = show(adapter);

        // The cast shows WatermarkAdapter's holders are PatternAdapter.ItemHolder; any other
        // holder type would throw here.
        PatternAdapter.ItemHolder first = (PatternAdapter.ItemHolder) list.findViewHolderForAdapterPosition(0);
        assertNotNull(first.thumbView.getDrawable());
        // With downloads enabled, the bundled asset hides the download mark and the missing file
        // shows it.
        assertEquals(View.GONE, first.downloadView.getVisibility());
        PatternAdapter.ItemHolder second = (PatternAdapter.ItemHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals(View.VISIBLE, second.downloadView.getVisibility());
        second.itemView.performClick();
        // The click listener gets the item and its adapter position, here the missing item at 1.
        assertEquals(Arrays.asList("mark@1"), events);
    }

    /** A looping frame strip wraps past its end; the background strip reports old and new picks. */
    @Test
    public void frameStripWrapsAndBackgroundStripReportsSelectionChanges() {
        StickerItem a = new StickerItem();
        a.setBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        StickerItem b = new StickerItem();
        b.setBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        OverlayListener frames = new OverlayListener(Arrays.asList(a, b), activity, R.layout.item_overlay_pattern);
        frames.setLoop(true);
        // In loop mode, position 2 in a two-item list wraps back to the first item.
        assertSame(a, frames.getItem(2));

        LoadTask backgrounds = new LoadTask(Arrays.asList(a, b), activity, false, R.layout.item_frame_02);
        backgrounds.setSelectionListener((old, current) -> events.add(old + ">" + current));
        backgrounds.setItemClickListener((item, position) -> events.add("pick " + position));
        RecyclerView list = show(backgrounds);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        backgrounds.setSelected(-1);
        // Selection starts at −1. A tap reports the selection change before the item click, and
        // setSelected(−1) reports a change from 1 back to −1.
        assertEquals(Arrays.asList("-1>1", "pick 1", "1>-1"), events);
    }

    /** A tap on a swatch reports its position; selectColor marks the swatch a sticker remembers. */
    @Test
    public void swatchTapReportsItsPosition() {
        RecyclerView list = new RecyclerView(activity);
        // This adapter takes the list in its constructor, and the list is measured and laid out by
        // hand the same way show does it.
        ColorAdapter colors = new ColorAdapter(activity, list, new int[]{0xFFFF0000, 0xFF00FF00, 0xFF0000FF});
        colors.setOnColorClickListener(new ColorAdapter.OnColorClickListener() {
            public void onColorSelected(int color) { events.add("color " + color); }
            public void onColorSelected(int position, int type) { events.add(position + "/" + type); }
        });
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(colors);
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 300);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // A tap calls the position-and-type callback only; the colour-value callback adds nothing.
        assertEquals(Arrays.asList("2/" + ColorAdapter.TYPE_SWATCH), events);
        // The tap also moves selectedPosition, which selectColor then sets directly.
        assertEquals(2, colors.selectedPosition);
        colors.selectColor(0);
        assertEquals(0, colors.selectedPosition);
    }

    /** Built from pen colours, the strip ends with the custom-colour cell; a swatch reports its position. */
    @Test
    public void penColoursEndWithTheCustomCell() {
        ArrayList<lib.collage.app.model.ColorItem> pens = new ArrayList<>(Arrays.asList(
                new lib.collage.app.model.ColorItem("#FF0000", false), new lib.collage.app.model.ColorItem("#0000FF", false)));
        ColorAdapter colors = new ColorAdapter(pens, activity, position -> events.add("pen " + position));
        colors.setOnCustomColorListener(() -> events.add("custom"));
        RecyclerView list = show(colors);
        // Two pen colours plus the trailing custom-colour cell make 3 items.
        assertEquals(3, colors.getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Position 2 is the custom cell, so it calls the custom listener and not the pen listener.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(Arrays.asList("pen 1", "custom"), events);
        // The adapter writes the selection into the ColorItem itself, so the caller's list shows
        // it.
        assertEquals(true, pens.get(1).selected);
    }
}
