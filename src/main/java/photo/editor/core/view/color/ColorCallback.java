/*
 * Declares the single callback that receives a chosen colour as an int.
 */
package photo.editor.core.view.color;

/**
 * Told when the user picks a colour in a ColorListPicker.
 */
public interface ColorCallback {
    void onColorChanged(int color);
}
