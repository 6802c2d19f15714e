/*
 * One callback taking the tapped item's index in its list, as StickerAdapter sends it.
 */
package app.filter.core.listener;

/**
 * Told which item of a list was tapped.
 */
public interface ItemSelectListener {
    void selectItem(int position);
}
