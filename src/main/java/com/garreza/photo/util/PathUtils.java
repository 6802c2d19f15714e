/*
 * Turns a URI into a file path the rest of the app can open directly. It tries the cheap routes
 * first: the URI's own path, then the media store's data column, and last a byte copy into the
 * cache folder.
 */
package com.garreza.photo.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PathUtils {
    /**
     * The file path behind a picked image: a file URI's own path, the media store's data column, or
     * else a copy of the content in the cache folder. Null when the content can't be read.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null)
            return null;
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                // The column can name a file that no longer exists or can't be reached, so the
                // path is returned only when the file exists; otherwise the copy below is made.
                if (path != null && new File(path).exists())
                    return path;
            }
        } catch (Exception e) {
            // not a media store URI: copied below
        }
        // The name comes from the URI's hash, so picking the same URI again overwrites the same
        // copy instead of adding a new file.
        File copy = new File(context.getCacheDir(), "picked_" + Math.abs(uri.toString().hashCode()));
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return copy.getPath();
        } catch (Exception e) {
            return null;
        }
    }
}
