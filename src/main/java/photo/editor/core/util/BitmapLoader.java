/*
 * Decodes images from a file path or from the media store at a bounded size, and turns bitmaps
 * upright. Each decoder first reads only the image bounds. It then picks a power-of-two sample
 * size that keeps the decoded larger side at or above maxSize, decodes, and lets scale shrink the
 * result to exactly maxSize. decodeFromStore also rotates by an orientation given in degrees,
 * while rotateBitmap maps EXIF orientation constants onto the same private rotate helper.
 */
package photo.editor.core.util;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;

public class BitmapLoader {
    /** The largest side an image may be decoded at when count images share a quarter of the memory, at most max. */
    public static int getMaxImageSize(Context context, int count, float max) {
        // A quarter of the heap is split evenly between the images; Math.max turns a count of zero
        // or less into 1.
        long budget = Runtime.getRuntime().maxMemory() / 4 / Math.max(1, count);
        // Counts four bytes per pixel for a square image. A 256 MB heap and count 2 give 33554432
        // bytes, 8388608 pixels and side 2896, which max 2000 then caps at 2000.
        int side = (int) Math.sqrt(budget / 4.0);
        return (int) Math.min(side, max);
    }

    /** Decodes the file scaled down so its larger side is at most maxSize; null if it is no image. */
    public static Bitmap load(File file, int maxSize) {
        return decodeFromPath(file.getAbsolutePath(), maxSize, false);
    }

    public static Bitmap decodeFromPath(String path, int maxSize, boolean mutable) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // If the bounds pass finds no size, the path could not be decoded, so no real decode is
        // tried.
        if (options.outWidth <= 0 || options.outHeight <= 0)
            return null;
        options.inSampleSize = sampleSize(options, maxSize);
        options.inJustDecodeBounds = false;
        options.inMutable = mutable;
        return scale(BitmapFactory.decodeFile(path, options), maxSize);
    }

    public static Bitmap decodeFromStore(Context context, long id, int orientation, int maxSize, boolean mutable) {
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        // The bounds pass uses up this stream, so a second stream is opened for the real decode.
        try (InputStream bounds = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(bounds, null, options);
            options.inSampleSize = sampleSize(options, maxSize);
            options.inJustDecodeBounds = false;
            options.inMutable = mutable;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                Bitmap bitmap = scale(BitmapFactory.decodeStream(in, null, options), maxSize);
                // Here orientation is used directly as degrees, not as an EXIF constant.
                return rotate(bitmap, orientation);
            }
        } catch (Exception e) {
            // Any failure ends in null rather than an exception, from opening the row to decoding
            // it.
            return null;
        }
    }

    /** Turns the bitmap upright by its EXIF orientation (ExifInterface.ORIENTATION_ROTATE_*). */
    public static Bitmap rotateBitmap(Bitmap bitmap, String path, int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotate(bitmap, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotate(bitmap, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotate(bitmap, 270);
            default:
                return bitmap;
        }
    }

    /** Turns the bitmap by degrees (the media store's orientation). */
    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        // Returns the same instance for null or whole turns, so a caller cannot count on getting a
        // new bitmap.
        if (bitmap == null || degrees % 360 == 0)
            return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static int sampleSize(BitmapFactory.Options options, int maxSize) {
        int sample = 1;
        // Doubles the sample while the next halving still leaves the larger side at least maxSize.
        // With integer division, 4000×3000 and maxSize 1500 give 2 (2000 px), because 4 would drop
        // it to 1000.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSize)
            sample *= 2;
        return sample;
    }

    private static Bitmap scale(Bitmap bitmap, int maxSize) {
        if (bitmap == null || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= maxSize)
            return bitmap;
        // Continuing that example, 2000×1500 and maxSize 1500 give ratio 0.75 and 1500×1125, so
        // the aspect ratio is kept.
        float ratio = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio), Math.round(bitmap.getHeight() * ratio), true);
    }
}
