package modules.collage.core.engine.grid.cell;

/**
 * One collage layout as shown: its cells, the template's shape and the template's main cell.
 */
public class PageLayout {
    public CollageCell[] cells;
    public int shape;
    private int selectedIndex = -1;

    public PageLayout(CollageCell[] cells) {
        this.cells = cells;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
