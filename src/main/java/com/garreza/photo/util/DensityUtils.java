/*
 * Stateless screen and settings helpers: hiding the keyboard, short toasts, plain activity starts,
 * dp-to-pixel conversion, and int values kept in the private "settings" preferences file. getInt
 * and putInt share that file name, so a value written by one is read back by the other under the
 * same key.
 */
package com.garreza.photo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Small screen helpers.
 */
public class DensityUtils {

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void startActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    public static void startActivityWithExtras(Context context, Class<?> cls, Bundle extras) {
        context.startActivity(new Intent(context, cls).putExtras(extras));
    }

    public static int dpToPx(Context context, float dp) {
        // applyDimension multiplies dp by the display density and the cast truncates: at density
        // 2.75, 10 dp gives 27.5 and returns 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** Hides the soft keyboard before a panel closes. */
    public static void dismiss(Activity activity) {
        hideKeyboard(activity);
    }

    public static int getInt(Context context, String key, int defValue) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
