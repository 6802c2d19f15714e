package app.filter.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;

import filtersforselfie.sweet.face.camera.R;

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
}
