package com.flask.colorpicker;

/**
 * Stand-in for the QuadFlask colour-picker library (com.flask.colorpicker), which the package
 * registry does not serve: told each time a colour is touched on the wheel.
 */
public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
