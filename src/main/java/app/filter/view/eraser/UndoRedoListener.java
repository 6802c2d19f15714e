package app.filter.view.eraser;

/**
 * The two history moves a panel can ask of a drawing view: back and forward.
 */
public interface UndoRedoListener {
    void onUndo();

    void onRedo();
}
