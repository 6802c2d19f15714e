/*
 * Plain pair of indexes, both public and mutable, set by the constructor; no range or duplicate is
 * checked here.
 */
package base.engine.app.data.layout.template;

/**
 * Says that a cell of a layout template shows another photo than its own: cell cellIndex shows
 * photo imageIndex.
 */
public class SlotMapping {
    public int cellIndex;
    public int imageIndex;

    public SlotMapping(int cellIndex, int imageIndex) {
        this.cellIndex = cellIndex;
        this.imageIndex = imageIndex;
    }
}
