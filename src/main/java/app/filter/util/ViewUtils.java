package app.filter.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;

import filtersforselfie.sweet.face.camera.R;

import java.io.File;

public class ViewUtils {

    /** The app's tab colours: grey labels, the accent for the selected one and the indicator. */
    public static void styleTabLayout(TabLayout tabLayout, Context context) {
        int accent = ContextCompat.getColor(context, R.color.bg_main2);
        tabLayout.setTabTextColors(ContextCompat.getColor(context, R.color.black_50), accent);
        tabLayout.setSelectedTabIndicatorColor(accent);
    }

    /** Tints the bar and its thumb with the accent colour. */
    public static void styleSeekBar(Context context, SeekBar seekBar) {
        int accent = ContextCompat.getColor(context, R.color.bg_main2);
        seekBar.getProgressDrawable().setColorFilter(accent, PorterDuff.Mode.SRC_ATOP);
        seekBar.getThumb().setColorFilter(accent, PorterDuff.Mode.SRC_ATOP);
    }

    /** The app's folder sub + name (e.g. "/s/" for downloaded sticker packs), made if missing. */
    public static File getDirectory(Context context, String sub, String name) {
        File dir = new File(context.getFilesDir().getAbsolutePath() + sub + name);
        dir.mkdirs();
        return dir;
    }

    /** A name that is not hidden (no leading dot). */
    public static boolean isValidName(String name) {
        return name != null && !name.isEmpty() && !name.startsWith(".");
    }

    /** A pack folder holding at least one picture and no unfinished (empty) file. */
    public static boolean isValidFolder(File folder) {
        File[] files = folder.listFiles();
        boolean picture = false;
        for (File file : files != null ? files : new File[0]) {
            if (file.isFile() && file.length() == 0) {
                return false;
            }
            picture |= isImage(file.getName());
        }
        return picture;
    }

    /** Deletes the file or folder at path with everything in it. */
    public static boolean deletePath(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deletePath(child.getAbsolutePath());
            }
        }
        return file.delete();
    }

    /** A picture file name: .png, .jpg, .jpeg or .webp, any case. */
    public static boolean isImage(String name) {
        String lower = name.toLowerCase();
        return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".webp");
    }
}
