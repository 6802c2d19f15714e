/*
 * Measures a two-finger rotation from raw touch events and reports each change to a listener.
 * handleTouch arms the measurement when the second pointer goes down and recomputes the angle on
 * every move while armed. Any pointer lift or cancel disarms it. The listener receives the helper
 * itself and reads the value through getAngle.
 */
package photo.editor.core.view.brush;

import android.view.MotionEvent;

/**
 * Follows the turn of two fingers: the angle between the line through them when the second
 * finger came down and that line now, counter-clockwise on screen positive.
 */
public class BrushHelper {

    public interface RotationListener {
        void onRotate(BrushHelper helper);
    }

    private final RotationListener listener;
    private float startAngle;
    private float angle;
    /**
     * Set only when the second finger comes down, so moves before that report nothing.
     */
    private boolean rotating;

    public BrushHelper(RotationListener listener) {
        this.listener = listener;
    }

    /** The turn in degrees since the second finger came down, in (-180, 180]. */
    public float getAngle() {
        return angle;
    }

    public boolean handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // A third finger coming down does not reset the start angle.
                if (event.getPointerCount() == 2) {
                    startAngle = lineAngle(event);
                    angle = 0;
                    rotating = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (rotating && event.getPointerCount() >= 2) {
                    // Screen y grows downward, so atan2 grows clockwise; subtracting the new angle
                    // from the start angle makes counter-clockwise positive.
                    float turn = startAngle - lineAngle(event);
                    // Keeps the turn in (-180, 180]. A line going from 170° to -170° gives 340,
                    // which becomes -20.
                    while (turn > 180) {
                        turn -= 360;
                    }
                    while (turn <= -180) {
                        turn += 360;
                    }
                    angle = turn;
                    if (listener != null) {
                        listener.onRotate(this);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting any one finger ends the rotation, even if two fingers remain. It starts
                // again only when a pointer down brings the count back to two.
                rotating = false;
                break;
            default:
                break;
        }
        return true;
    }

    private static float lineAngle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
