/*
 * Bitmap file helpers. saveImage writes a bitmap as a full-quality JPEG under external storage.
 * loadImage decodes an app-private file off the main thread and delivers it to an ImageCallback on
 * the main thread. The two positions passed to loadImage play no part in loading; they come back
 * unchanged with the image, so the caller can match the result to its request.
 */
package com.garreza.photo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtils {

    public interface ImageCallback {
        void onImageChanged(Bitmap image, int prevPosition, int curPosition);
    }

    /**
     * Writes the bitmap as a JPEG into dirName under the external storage root and returns its
     * path, or null when it can't be written.
     */
    public static String saveImage(Bitmap bitmap, String dirName) {
        File dir = new File(Environment.getExternalStorageDirectory().toString() + dirName);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // The name carries the current time in milliseconds, so successive saves get distinct
        // files.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * Decodes the app-private file fileName in the background and hands it to the callback on the
     * main thread; a missing or undecodable file gives null.
     */
    public static void loadImage(int prevPosition, int curPosition, String fileName, Context context, ImageCallback callback) {
        File file = new File(context.getFilesDir(), fileName);
        // The Handler is created on the calling thread but bound to the main looper, so the
        // callback runs on the main thread no matter which thread called loadImage.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap image = BitmapFactory.decodeFile(file.getPath());
            main.post(() -> callback.onImageChanged(image, prevPosition, curPosition));
        }).start();
    }
}
