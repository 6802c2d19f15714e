/*
 * Holds one shown layout: the cell array as passed in, a shape set through its public field, and a
 * main cell index that reads -1 until setMainIndex is called.
 */
package modules.collage.core.engine.grid.cell;

/**
 * One collage layout as shown: its cells, the template's shape and the template's main cell.
 */
public class PageLayout {
    public CollageCell[] cells;
    public int shape;
    private int mainIndex = -1;

    public PageLayout(CollageCell[] cells) {
        this.cells = cells;
    }

    public void setMainIndex(int index) {
        this.mainIndex = index;
    }

    public int getMainIndex() {
        return mainIndex;
    }
}
