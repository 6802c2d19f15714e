/*
 * Decodes sticker bitmaps in two passes: a bounds-only pass reads the picture's size, then
 * options() picks a power-of-two inSampleSize from that size and maxSize for the real decode.
 * Asset and resource reads reach the application through reflection because their callers pass no
 * Context. getSaveDirectory is separate and only resolves the save folder.
 */
package app.decor.kit.view.sticker.effect.io;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads sticker pictures from files, assets and resources, shrunk (by powers of two) so that
 * neither side is over maxSize; a maxSize of 0 or less reads them whole. Each returns null when
 * the picture cannot be read.
 */
public class FileUtils {

    public static Bitmap decodeFile(Context context, String path, int maxSize) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // With inJustDecodeBounds only outWidth and outHeight are filled in; no pixels are
        // allocated, and the decode returns null.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // An unreadable file leaves the bounds at their defaults, so the sample stays 1 and this
        // decode returns null.
        return BitmapFactory.decodeFile(path, options(bounds, maxSize));
    }

    /** The asset at path, read through the application's assets. */
    public static Bitmap decodeAsset(String path, int maxSize) {
        Context context = application();
        if (path == null || context == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // The stream is opened twice because the bounds pass has already consumed the first
            // one.
            try (InputStream in = context.getAssets().open(path)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            try (InputStream in = context.getAssets().open(path)) {
                return BitmapFactory.decodeStream(in, null, options(bounds, maxSize));
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** The drawable resource resId of the application. */
    public static Bitmap loadResourceBitmap(int resId, int maxSize) {
        Context context = application();
        if (context == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(), resId, bounds);
            return BitmapFactory.decodeResource(context.getResources(), resId, options(bounds, maxSize));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The folder pictures are saved in, ending with "/". */
    public static String getSaveDirectory(Context context) {
        // getExternalFilesDir returns null when shared storage is not available, so the app's
        // internal files folder is used instead.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // Creates the folder when it is missing, so callers can write into the returned path
        // straight away.
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    private static BitmapFactory.Options options(BitmapFactory.Options bounds, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        int sample = 1;
        // Halves until both sides fit, using integer division. Example: 3000x2000 with maxSize
        // 1024 gives 1500x1000 at 2, still too wide, so it stops at 4 (750x500).
        while (maxSize > 0 && (bounds.outWidth / sample > maxSize || bounds.outHeight / sample > maxSize)) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        return options;
    }

    /** The running application (these callers pass no Context). */
    private static Context application() {
        try {
            // ActivityThread.currentApplication is a hidden platform method reached by reflection;
            // any reflection failure yields null, which callers turn into a null bitmap.
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
