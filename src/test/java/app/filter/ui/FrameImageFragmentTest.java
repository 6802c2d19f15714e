/*
 * Checks that FrameImageFragment lists bundled frame packs when created and picks up a pack
 * written later to the downloaded-frames directory. The test writes a 10x10 red frame with a
 * transparent 6x6 middle as frame_1.png in a "summer" folder. It then reloads, selects that pack
 * by name and applies. The result must keep the frame's red at the edge and show the blue photo
 * through the hole.
 */
package app.filter.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import app.filter.util.ViewUtils;
import filtersforselfie.sweet.face.camera.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrameImageFragmentTest {
    Bitmap applied;

    /** Bundled packs are listed; a pack downloaded from the shop is found on reload and its frame put over the photo. */
    @Test
    public void downloadedFramePackIsSelectedAndApplied() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        FrameImageFragment fragment = new FrameImageFragment();
        fragment.setSourceBitmap(photo);
        fragment.setListener(new MotionFragment.EditListener() {
            public void onImageApplied(Bitmap result) { applied = result; }
            public void onEditFinished(boolean isChanged) { }
        });
        fragment.setArguments(new Bundle());
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "frameImageFragment").commitNow();
        assertTrue(fragment.packNames.contains("basic"));

        Bitmap frame = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        for (int x = 2; x < 8; x++) for (int y = 2; y < 8; y++) frame.setPixel(x, y, Color.TRANSPARENT);
        // This is the directory ViewUtils returns for "/f/", which the test relies on reloadFrames
        // scanning.
        File pack = new File(ViewUtils.getDirectory(host, "/f/", ""), "summer");
        pack.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pack, "frame_1.png"))) { frame.compress(Bitmap.CompressFormat.PNG, 100, out); }
        // The pack is written after the fragment was created, so only this explicit reload can
        // find it.
        fragment.reloadFrames();
        fragment.selectFrame("summer");
        shadowOf(getMainLooper()).idle();
        fragment.getView().findViewById(R.id.btn_frame_apply).performClick();
        // If the frame is stretched over the 40x40 photo, its 2-pixel red border covers pixels 0
        // to 7 and its transparent middle covers 8 to 31. So (1,1) shows frame and (20,20) shows
        // photo.
        assertEquals(Color.RED, applied.getPixel(1, 1));
        assertEquals(Color.BLUE, applied.getPixel(20, 20));
    }
}
