/*
 * Keeps a process-wide map from asset path to Typeface, so each font asset is loaded from the
 * app's assets only once.
 */
package app.editor.core.widget.drawing.text;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads font assets once each.
 */
public class TypefaceUtils {
    private static final Map<String, Typeface> cache = new HashMap<>();

    /** The font at the asset path, or null when it cannot be read. */
    public static Typeface getTypeface(Context context, String assetPath) {
        // The lock covers both lookup and insert, so two threads cannot both load the same font.
        synchronized (cache) {
            Typeface typeface = cache.get(assetPath);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                    cache.put(assetPath, typeface);
                } catch (RuntimeException e) {
                    // A failed load is not stored, so the next call for that path tries again.
                    return null;
                }
            }
            return typeface;
        }
    }
}
