/*
 * Manages sticker selection in one FrameLayout: setup records the container, handleBackPressed
 * clears selected StickerView children, and getTouchListener builds a listener that deselects the
 * other DecorateView children and raises the selected one. Until setup runs, back handling finds
 * nothing to deselect.
 */
package app.editor.core.widget.sticker;

import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.garreza.photo.widgets.textsticker.DecorateView;

import editor.collage.app.view.sticker.StickerView;
import lib.collage.app.view.sticker.StickerSelectListener;

/**
 * Keeps one sticker or text selected at a time in the editor's sticker container, and lets back
 * deselect the selected sticker.
 */
public class StickerLayout {
    /**
     * Stays null until setup; handleBackPressed then returns false.
     */
    private FrameLayout container;

    public StickerLayout() {
    }

    public void setup(FragmentActivity activity, FrameLayout container) {
        this.container = container;
    }

    /** Deselects the selected sticker; false when none was selected. */
    public boolean handleBackPressed() {
        boolean deselected = false;
        if (container != null) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                // Only StickerView children are checked, and every selected one is cleared, not
                // just the first found.
                if (child instanceof StickerView && ((StickerView) child).isViewSelected()) {
                    ((StickerView) child).setViewSelected(false);
                    deselected = true;
                }
            }
        }
        return deselected;
    }

    /**
     * A listener that, when one sticker or text in container is selected, deselects the others
     * and brings it to the front.
     */
    public static StickerSelectListener getTouchListener(final FrameLayout container) {
        return new StickerSelectListener() {
            @Override
            public void onSelect(DecorateView selected) {
                for (int i = 0; i < container.getChildCount(); i++) {
                    View child = container.getChildAt(i);
                    // Every DecorateView in the container other than the selected one loses its
                    // selection, whether or not it was selected.
                    if (child != selected && child instanceof DecorateView) {
                        ((DecorateView) child).setViewSelected(false);
                    }
                }
                // bringToFront reorders the container's own children, so it is done only when the
                // view is a direct child; the view then draws above its siblings.
                if (selected.getParent() == container) {
                    selected.bringToFront();
                }
            }
        };
    }
}
