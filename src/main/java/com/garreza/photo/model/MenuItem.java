/*
 * Immutable value for one tool menu entry: all three fields are final and set only by the
 * constructor.
 */
package com.garreza.photo.model;

/** One entry of an editor's tool menu: its icon, its icon while selected, and its title. */
public class MenuItem {
    public final int icon;
    public final int selectedIcon;
    public final String title;

    public MenuItem(int icon, int selectedIcon, String title) {
        this.icon = icon;
        this.selectedIcon = selectedIcon;
        this.title = title;
    }
}
