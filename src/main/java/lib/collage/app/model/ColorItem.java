/*
 * Holds a colour string that is fixed once built, and a selected flag that ColorAdapter rewrites
 * on each swatch tap.
 */
package lib.collage.app.model;

/**
 * One pen colour of the colour list, as a Color.parseColor string such as "#FF0000".
 */
public class ColorItem {
    private final String color;
    public boolean selected;

    public ColorItem(String color, boolean selected) {
        this.color = color;
        this.selected = selected;
    }

    public String getColor() {
        return color;
    }
}
