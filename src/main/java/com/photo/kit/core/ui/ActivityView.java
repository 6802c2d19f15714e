/*
 * Declares the single onUpdate hook a screen implements so it can be told to redraw after its data
 * changes.
 */
package com.photo.kit.core.ui;

/** A screen that can be told its data changed. */
public interface ActivityView {
    void onUpdate();
}
