/*
 * Starts one of the app's activities under Robolectric against a locally started server, then
 * prints the visible view tree. The server's base address is written into the app's settings
 * before the activity is built, so the app can read it on startup. The intent is either resolved
 * from the launcher category or aimed at a named class, with typed extras added. The main looper
 * is run for about three seconds before the decor view is walked recursively by print. The server
 * is stopped only after printing.
 */
package com.garreza.photo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: starts the app under Robolectric as the Android launcher does (MAIN intent),
 * or the activity named by -Dactivity with -Dextras="key=value,...", and prints what the screen
 * shows: each visible view's id name, class and text.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void launch() throws Exception {
        // The app's server (config, shop data, ads, packs) is the stand-in in stubs/server.
        com.garreza.photo.server.StandInServer server = com.garreza.photo.server.StandInServer.start();
        // commit() writes synchronously, so the address is in the preferences before any activity
        // code runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putString("server_url", server.base()).commit();
        String name = System.getProperty("activity", "");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (name.isEmpty()) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage("filtersforselfie.sweet.face.camera");
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
            // When several activities answer the launcher intent, the first one is taken; an empty
            // result makes get(0) throw IndexOutOfBoundsException.
            name = found.get(0).activityInfo.name;
        }
        // An unknown name fails here with ClassNotFoundException, and a class that is not an
        // Activity fails with ClassCastException, before anything is launched.
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        intent.setClassName("filtersforselfie.sweet.face.camera", name);
        for (String pair : System.getProperty("extras", "").split(",")) {
            // An empty property splits to one empty string, which has no '=' and is skipped, as is
            // any malformed pair.
            if (!pair.contains("=")) continue;
            // The split is at the first '=', so "a=b=c" gives key "a" and value "b=c"; values
            // cannot contain commas because the property was split on them.
            String key = pair.substring(0, pair.indexOf('=')), value = pair.substring(pair.indexOf('=') + 1);
            // Values are typed by their shape: "count=3" becomes int 3, "on=true" becomes boolean
            // true, and anything else a String. Digits beyond int range make parseInt throw
            // NumberFormatException.
            if (value.matches("-?\\d+")) intent.putExtra(key, Integer.parseInt(value));
            else if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
            else intent.putExtra(key, value);
        }
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Thirty rounds of idling plus a 100 ms sleep give background work about three seconds to
        // finish and post to the main thread; the last idle runs whatever was posted during the
        // final sleep.
        for (int i = 0; i < 30; i++) { shadowOf(getMainLooper()).idle(); Thread.sleep(100); }
        shadowOf(getMainLooper()).idle();
        System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
        print(activity.getWindow().getDecorView(), "");
        server.stop();
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Views without a positive id, such as View.NO_ID (-1), print as "-".
        String id = view.getId() > 0 ? idName(view) : "-";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + id + " " + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }

    private static String idName(View view) {
        // Ids with no resource entry, such as generated ones, make the lookup throw; the raw
        // number is then printed as "#" followed by the id.
        try { return view.getResources().getResourceEntryName(view.getId()); } catch (Exception e) { return "#" + view.getId(); }
    }
}
