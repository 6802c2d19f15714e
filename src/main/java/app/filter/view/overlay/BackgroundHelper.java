/*
 * Controls the text editor fragment, found again by its tag, and puts the TextData it returns onto
 * the photo container as a TextStickerView. Either attach or restoreState must run first, because
 * they store the activity and container that onTextUpdated uses. Each finished text closes the
 * editor, is added to the container, and is passed on to the optional extra listener. saveState
 * writes the container's texts to a Bundle, and restoreState rebuilds them and takes over an
 * editor that survived recreation.
 */
package app.filter.view.overlay;

import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garreza.photo.widgets.textsticker.DecorateView;

import app.editor.core.widget.sticker.StickerLayout;
import app.filter.core.model.text.TextData;
import app.filter.ui.TextStickerFragment;
import modules.photo.app.view.text.TextStickerView;

import java.util.ArrayList;

/**
 * The editors' text tool: opens the text editor (TextStickerFragment) and puts the text it hands
 * back on the photo as a TextStickerView in the sticker container. Keeps the texts over a
 * recreation of the activity.
 */
public class BackgroundHelper {
    /**
     * Used to find the editor fragment again, including after recreation.
     */
    public static final String TAG = "TextStickerFragment";
    private static final String KEY_TEXTS = "text_sticker_data";

    private FragmentActivity activity;
    private FrameLayout container;
    /**
     * Only restoreState sets this; until then new texts reach no further listener.
     */
    private TextStickerFragment.OnTextUpdatedListener extraListener;

    public BackgroundHelper() {
    }

    /** Opens the text editor in fragmentContainerId, or takes up the one already open there. */
    public void attach(FragmentActivity activity, FrameLayout container, int fragmentContainerId) {
        this.activity = activity;
        this.container = container;
        // Reuses an editor that is already open, so a second attach does not stack another one;
        // either way, the listener is set to this helper.
        TextStickerFragment fragment = find(activity);
        if (fragment == null) {
            fragment = new TextStickerFragment();
            fragment.setTextListener(this::onTextUpdated);
            // Commits even after the activity's state has been saved; in that case the added
            // editor may not come back after recreation.
            activity.getSupportFragmentManager().beginTransaction().add(fragmentContainerId, fragment, TAG).commitAllowingStateLoss();
        } else {
            fragment.setTextListener(this::onTextUpdated);
        }
    }

    private void onTextUpdated(TextData textData) {
        TextStickerView view = new TextStickerView(activity, textData);
        // Each text view is wired to the container's shared touch listener, like the other
        // stickers.
        view.setTextAndStickerSelectedListner(StickerLayout.getTouchListener(container));
        container.addView(view);
        // The editor closes after every finished text.
        dismissFragment(activity);
        if (extraListener != null) {
            extraListener.onTextUpdated(textData);
        }
    }

    private static TextStickerFragment find(FragmentActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAG);
        // Gives null both when no fragment has the tag and when another fragment type holds it.
        return fragment instanceof TextStickerFragment ? (TextStickerFragment) fragment : null;
    }

    /** Closes the text editor if it is showing; false when it was not. */
    public boolean dismissEditor(FragmentActivity activity) {
        TextStickerFragment fragment = find(activity);
        // Removes the editor only when it is visible; remove always returns true, so the result
        // reports whether it was removed.
        return fragment != null && fragment.isVisible() && remove(activity, fragment);
    }

    /** Closes the text editor if it is open at all, shown or not; false when it was not. */
    public boolean dismissFragment(FragmentActivity activity) {
        TextStickerFragment fragment = find(activity);
        return fragment != null && remove(activity, fragment);
    }

    private static boolean remove(FragmentActivity activity, TextStickerFragment fragment) {
        // Hides the keyboard of whichever view has focus before the editor goes.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(FragmentActivity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        return true;
    }

    /** Deselects the selected text or sticker in container; false when none was selected. */
    public static boolean hasSelection(FrameLayout container) {
        boolean selected = false;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // Clears every selected child, not just the first, and reports whether any was
            // selected.
            if (child instanceof DecorateView && ((DecorateView) child).isViewSelected()) {
                ((DecorateView) child).setViewSelected(false);
                selected = true;
            }
        }
        return selected;
    }

    /** Keeps the texts of container in bundle. */
    public void saveState(Bundle bundle, FrameLayout container, TextStickerFragment.OnTextUpdatedListener listener) {
        ArrayList<TextData> texts = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // Only text stickers are saved; other children are skipped.
            if (child instanceof TextStickerView) {
                texts.add(((TextStickerView) child).getTextData());
            }
        }
        bundle.putSerializable(KEY_TEXTS, texts);
    }

    /**
     * Puts the texts kept by saveState back into container and takes up a text editor left open;
     * listener, when given, also hears of every new text.
     */
    @SuppressWarnings("unchecked")
    public void restoreState(FragmentActivity activity, Bundle bundle, FrameLayout container, int fragmentContainerId, TextStickerFragment.OnTextUpdatedListener listener) {
        this.activity = activity;
        this.container = container;
        this.extraListener = listener;
        // On a first start there is no bundle, and nothing is added.
        ArrayList<TextData> texts = bundle == null ? null : (ArrayList<TextData>) bundle.getSerializable(KEY_TEXTS);
        if (texts != null) {
            for (TextData textData : texts) {
                TextStickerView view = new TextStickerView(activity, textData);
                view.setTextAndStickerSelectedListner(StickerLayout.getTouchListener(container));
                container.addView(view);
            }
        }
        // Unlike attach, this never opens an editor; it only takes over one that survived.
        TextStickerFragment fragment = find(activity);
        if (fragment != null) {
            fragment.setTextListener(this::onTextUpdated);
        }
    }

    /** Draws a text as the saved picture shows it; maxWidth bounds its background. */
    public static void draw(Canvas canvas, TextData textData, int maxWidth) {
        TextStickerView.drawText(canvas, textData, maxWidth);
    }
}
