/*
 * Static helpers used around the editors: folder and pack checks, recursive delete, bitmap
 * scaling, EXIF orientation, file URIs, store links, slider conversions and recording the screen
 * size. Several only forward to DensityUtils, BitmapLoader or TextUtils. None keeps state of its
 * own; init writes the size fields of ScreenUtils.
 */
package app.filter.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.graphics.PorterDuff;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.garreza.photo.base.PhotoApplication;
import com.garreza.photo.util.DensityUtils;
import com.google.android.material.tabs.TabLayout;

import filtersforselfie.sweet.face.camera.R;

import java.io.File;
import java.io.IOException;

import photo.editor.core.util.BitmapLoader;

/**
 * Folder and file-name helpers of the sticker picker.
 */
public class ViewUtils {

    /** The app's tab colours: grey labels, the accent for the selected one and the indicator. */
    public static void styleTabLayout(TabLayout tabLayout, Context context) {
        // The accent serves both as the selected label's colour and as the indicator's.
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
        // sub and name are joined without a separator, so sub must start and end with a slash:
        // "/s/" and "pack" give the files folder plus "/s/pack". The File is returned whether or
        // not mkdirs succeeded.
        File dir = new File(context.getFilesDir().getAbsolutePath() + sub + name);
        dir.mkdirs();
        return dir;
    }

    /** A name that is not hidden (no leading dot). */
    public static boolean isValidName(String name) {
        // null and empty names are rejected too.
        return name != null && !name.isEmpty() && !name.startsWith(".");
    }

    /** A pack folder holding at least one picture and no unfinished (empty) file. */
    public static boolean isValidFolder(File folder) {
        // listFiles is null for a path that is not a readable folder, which counts as empty and so
        // returns false.
        File[] files = folder.listFiles();
        boolean picture = false;
        for (File file : files != null ? files : new File[0]) {
            // Any zero-length file rejects the whole folder, even after a picture has been found.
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
        // listFiles is null for a plain file, which ends the recursion; children go first because
        // a folder that still has entries cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deletePath(child.getAbsolutePath());
            }
        }
        // Only the top item's result is returned; failures deleting children are not reported.
        return file.delete();
    }

    /** A picture file name: .png, .jpg, .jpeg or .webp, any case. */
    public static boolean isImage(String name) {
        String lower = name.toLowerCase();
        return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".webp");
    }

    public static void hideKeyboard(Activity activity) {
        DensityUtils.hideKeyboard(activity);
    }

    /** dp in pixels on this screen. */
    public static int getOffset(Activity activity, int dp) {
        return DensityUtils.dpToPx(activity, dp);
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /** Opens the store page of the app with this package name: the store app, or else its web page. */
    public static void openLink(String packageName, Activity activity) {
        try {
            // If no app handles the market scheme, the web page is tried instead; a failure there
            // is not caught.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static boolean isAppInstalled(String packageName) {
        try {
            // Uses PhotoApplication.instance rather than a Context, so the application object must
            // already exist.
            PhotoApplication.instance.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The EXIF orientation of the picture at path; normal when there is no path. */
    public static int readOrientation(String path) throws IOException {
        if (path == null)
            return ExifInterface.ORIENTATION_NORMAL;
        // A file ExifInterface cannot read throws IOException to the caller.
        return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, String path, int orientation) {
        return BitmapLoader.rotateBitmap(bitmap, path, orientation);
    }

    public static int calcMaxSize(Context context, int count, float max) {
        return BitmapLoader.getMaxImageSize(context, count, max);
    }

    /** Clears the hand-off file of the last editor, so the next one starts from the new picture. */
    public static void prepareForEditor(Activity activity) {
        // deleteFile works in the app's private files; a missing file just returns false, which is
        // ignored here.
        activity.deleteFile("tmp191119");
    }

    /** A file of this name in the app's pictures folder (prefix and suffix are prepended and appended). */
    public static File createTempFile(String name, Context context, String prefix, String suffix) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // Only builds the File object and creates no file: prefix "img_", name "1" and suffix
        // ".jpg" give img_1.jpg.
        return new File(dir, prefix + name + suffix);
    }

    /** A content URI another app may write through (shareable false), or the plain file URI (true). */
    public static Uri getFileUri(Context context, File file, boolean fileUri) {
        if (fileUri)
            return Uri.fromFile(file);
        // The authority is the package name plus ".fileprovider", which FileProvider requires to
        // match a provider declared for the app.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** A sticker blur radius (0 to 25) from a 0-100 slider position. */
    public static float toBlurRadius(int progress) {
        // Slider position 100 gives 25, and 50 gives 12.5.
        return progress / 4f;
    }

    /** The slider position (0-100) of a sticker blur radius; the inverse of toBlurRadius. */
    public static int toProgress(float radius) {
        // Rounded, so radius 12.5 gives 50 and 3.1 gives 12.
        return Math.round(radius * 4);
    }

    /** A picture scaled up to 500 px wide, keeping its proportions. */
    public static Bitmap enlarge(Bitmap bitmap) {
        // The width is always 500, so a 1000 px wide picture is made smaller: 250x100 becomes
        // 500x200.
        return Bitmap.createScaledBitmap(bitmap, 500, Math.round(bitmap.getHeight() * 500f / bitmap.getWidth()), true);
    }

    /** A picture scaled down to maxWidth px wide, keeping its proportions. */
    public static Bitmap shrink(Bitmap bitmap, int maxWidth) {
        // No check that the picture is wider already: 2000x1500 at 1000 gives 1000x750, and a
        // narrower one is scaled up.
        return Bitmap.createScaledBitmap(bitmap, maxWidth, Math.round(bitmap.getHeight() * (float) maxWidth / bitmap.getWidth()), true);
    }

    /** A hidden file or folder name (leading dot). */
    public static boolean isHidden(String name) {
        // Unlike isValidName, an empty name gives false here and null throws.
        return name.startsWith(".");
    }

    /** Records the screen size that the panels and colour grids size themselves by. */
    public static void init(Context context) {
        // Fills the same fields as ScreenUtils.setupFullScreen without touching the window.
        ScreenUtils.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        ScreenUtils.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The direction from (cx, cy) to (x, y) in degrees, clockwise on the screen from the x axis. */
    public static float angleBetween(float x, float y, float cx, float cy) {
        // Screen y grows downwards, so a point straight below the centre gives 90; the result
        // ranges from -180 to 180.
        return (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds, where ScreenUtils truncates: 1.5 dp at density 3 is 4.5, giving 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
