package com.lanravan.xzh.control;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView whose picture is shown centred and fitted, and can be dragged with one finger and
 * pinch-zoomed with two. The view does not consume touches itself: the hosting screen forwards
 * its touch events (pointerDown, pointerUp, actionUp, dragState, zoomState), which are in the
 * screen's window coordinates.
 */
public class ZoomImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private static final int NONE = 0;
    private static final int ZOOM = 1;

    private final Matrix matrix = new Matrix();
    private final Matrix savedMatrix = new Matrix();
    private final PointF mid = new PointF();
    private final float[] values = new float[9];

    private int mode = NONE;
    private float startDistance;
    private float fitScale = 1f;
    private float lastX = Float.NaN;
    private float lastY = Float.NaN;

    public ZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Second finger down: starts a pinch from the current picture.
     */
    public void pointerDown(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return;
        }
        startDistance = spacing(event);
        if (startDistance > 10f) {
            savedMatrix.set(matrix);
            int[] location = new int[2];
            getLocationInWindow(location);
            mid.set((event.getX(0) + event.getX(1)) / 2 - location[0],
                    (event.getY(0) + event.getY(1)) / 2 - location[1]);
            mode = ZOOM;
        }
    }

    /**
     * A finger lifted while another stays: the pinch ends; a following drag starts afresh.
     */
    public void pointerUp(MotionEvent event) {
        mode = NONE;
        lastX = Float.NaN;
        lastY = Float.NaN;
    }

    /**
     * Last finger lifted: a picture zoomed out below the fitted size snaps back to it.
     */
    public void actionUp(MotionEvent event) {
        mode = NONE;
        lastX = Float.NaN;
        lastY = Float.NaN;
        if (currentScale() < fitScale) {
            fitImage();
        }
    }

    /**
     * One-finger move: pans the picture.
     */
    public void dragState(MotionEvent event) {
        if (mode == ZOOM) {
            return;
        }
        if (!Float.isNaN(lastX)) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(matrix);
        }
        lastX = event.getX();
        lastY = event.getY();
    }

    /**
     * Two-finger move: scales around the point between the fingers, up to four times the fitted
     * size.
     */
    public void zoomState(MotionEvent event) {
        if (mode != ZOOM || event.getPointerCount() < 2) {
            return;
        }
        float distance = spacing(event);
        if (distance > 10f) {
            matrix.set(savedMatrix);
            float scale = distance / startDistance;
            savedMatrix.getValues(values);
            float maxScale = fitScale * MAX_ZOOM / values[Matrix.MSCALE_X];
            matrix.postScale(Math.min(scale, maxScale), Math.min(scale, maxScale), mid.x, mid.y);
            setImageMatrix(matrix);
        }
    }

    private float currentScale() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Scales the picture to fit inside the view and centres it.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (drawable == null || viewWidth == 0 || viewHeight == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        fitScale = Math.min((float) viewWidth / dw, (float) viewHeight / dh);
        matrix.reset();
        matrix.postScale(fitScale, fitScale);
        matrix.postTranslate((viewWidth - dw * fitScale) / 2f, (viewHeight - dh * fitScale) / 2f);
        setImageMatrix(matrix);
    }

    private static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
