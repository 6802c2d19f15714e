/*
 * Lets the eraser view turn the panel's undo and redo buttons on or off.
 */
package app.filter.view.eraser;

/** What the eraser panel lets its host drive: the undo and redo buttons' enabled state. */
public interface EraserView {
    void setUndoEnabled(boolean enabled);

    void setRedoEnabled(boolean enabled);
}
