package app.filter.view.eraser;

/**
 * Lets a caller ask the panel to show its zoom-mode icon.
 */
public interface ZoomView {
    void setZoomIcon();
}
