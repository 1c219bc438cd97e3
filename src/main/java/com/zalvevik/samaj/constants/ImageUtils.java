/*
 * Adds drag-to-pan and two-finger pinch-zoom to an ImageView by setting its image matrix on every
 * touch event. All gesture state is held in static fields, so every view passed to setZoomable
 * shares one matrix and one mode. A first finger saves the matrix and enters DRAG, and a second
 * finger more than 10 px away enters ZOOM. Each move rebuilds the transform from the saved
 * snapshot, and lifting any finger returns to NONE.
 */
package com.zalvevik.samaj.constants;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ImageUtils {
    // These variables are used in setZoomable function for moving and zooming the image
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * matrix is the live transform; savedMatrix is its snapshot at gesture start, so each move
     * applies the total change instead of adding to the last one.
     */
    static Matrix matrix = new Matrix();
    static Matrix savedMatrix = new Matrix();
    static PointF startPoint = new PointF();
    static PointF midPoint = new PointF();
    /**
     * Finger spacing when the zoom began; later spacings are divided by it to get the scale.
     */
    static float oldDist = 1f;
    static int mode = NONE;

    // Taking the image in parameter and enable zoom and pan functionality over it.
    public static void setZoomable(final ImageView imageDetail) {
        imageDetail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView view = (ImageView) v;
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        savedMatrix.set(matrix);
                        startPoint.set(event.getX(), event.getY());
                        mode = DRAG;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        oldDist = spacing(event);
                        // If two fingers land within 10 px, the mode stays DRAG; the check also
                        // keeps oldDist from being a tiny divisor.
                        if (oldDist > 10f) {
                            savedMatrix.set(matrix);
                            midPoint(midPoint, event);
                            mode = ZOOM;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mode == DRAG) {
                            // Example: start (100,50) and finger now at (130,40) gives a
                            // translation of (30,-10) from the snapshot.
                            matrix.set(savedMatrix);
                            matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                        } else if (mode == ZOOM) {
                            float newDist = spacing(event);
                            if (newDist > 10f) {
                                matrix.set(savedMatrix);
                                // Example: fingers 200 px apart at start and 300 px now give a
                                // scale of 1.5 about the saved midpoint.
                                float scale = (newDist / oldDist);
                                matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    // After any finger lifts, moves are ignored until a new ACTION_DOWN starts a
                    // gesture.
                    case MotionEvent.ACTION_POINTER_UP:
                        mode = NONE;
                        break;
                }
                // Returning true consumes the event, so the view keeps receiving the move and up
                // events of the gesture.
                imageDetail.setScaleType(ImageView.ScaleType.MATRIX);
                imageDetail.setImageMatrix(matrix);
                return true;
            }

            // Reads pointers 0 and 1, so it is called only on a second pointer going down or in
            // ZOOM mode.
            private float spacing(MotionEvent event) {
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                return (float) Math.sqrt(x * x + y * y);
            }

            private void midPoint(PointF point, MotionEvent event) {
                float x = event.getX(0) + event.getX(1);
                float y = event.getY(0) + event.getY(1);
                point.set(x / 2, y / 2);
            }
        });
    }
}
