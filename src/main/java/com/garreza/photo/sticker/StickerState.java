/*
 * Static state for the whole process: both fields start null until some code assigns them, so
 * readers must expect null.
 */
package com.garreza.photo.sticker;

import java.util.List;

import app.editor.core.widget.sticker.StickerItem;

/**
 * The overlays the frame editor offers, shared across screens: items lists them, defaultOverlay is
 * the one it opens with ("_default_overlay" selects it).
 */
public class StickerState {
    public static List<StickerItem> items;
    public static StickerItem defaultOverlay;
}
