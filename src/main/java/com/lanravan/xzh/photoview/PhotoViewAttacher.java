/*
 * Three matrices drive the display: baseMatrix fits the drawable centred in the view, suppMatrix
 * holds the user's zoom and pan, and drawMatrix is base followed by supp, applied with
 * setImageMatrix. onTouch feeds each event to the platform GestureDetector, which handles taps,
 * double taps and long presses, and to ScaleDragDetector, which turns pinches and drags into
 * onScale and onDrag calls. Each zoom or pan goes through checkAndDisplay, which recentres or
 * clamps the picture before drawing. A change of view size, seen by the global layout listener,
 * calls update, which refits the picture and drops the zoom.
 */
package com.lanravan.xzh.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.lanravan.xzh.photoview.gestures.GestureDetector;
import com.lanravan.xzh.photoview.gestures.OnGestureListener;

/**
 * Makes an ImageView zoomable: the picture is fitted and centred, pinch zooms (1x to 3x), a drag
 * pans a zoomed picture, a double tap toggles 1x / 2x, a tap on the picture reports its relative
 * position (0-1 on each axis) and a long press goes to the long-click listener. While the picture
 * can still pan in the drag's direction the parent (a ViewPager) is kept from taking the gesture.
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * These scales are read from suppMatrix alone, so 1 means the fitted size.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    private final ImageView imageView;
    /**
     * The fit computed by update; it is reset there and changed nowhere else.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * The user's zoom and pan. Gestures and edge corrections post changes onto it; update and the
     * under-1x snap reset it.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Reused by getDrawMatrix on every call instead of allocating a new matrix.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch array for Matrix.getValues in getScale.
     */
    private final float[] values = new float[9];
    private final GestureDetector scaleDragDetector;
    private final android.view.GestureDetector tapDetector;

    private OnPhotoTapListener photoTapListener;
    private View.OnLongClickListener longClickListener;
    /**
     * Both start at 0, so the first layout that gives the view a size triggers update.
     */
    private int lastWidth;
    private int lastHeight;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // On re-attach the listener is removed before being added again, so a view attached more
        // than once never has it twice. It is removed on detach.
        imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                ViewTreeObserver observer = v.getViewTreeObserver();
                observer.removeGlobalOnLayoutListener(PhotoViewAttacher.this);
                observer.addOnGlobalLayoutListener(PhotoViewAttacher.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeGlobalOnLayoutListener(PhotoViewAttacher.this);
            }
        });
        // setImageMatrix only takes effect with the MATRIX scale type.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);

        scaleDragDetector = new ScaleDragDetector(imageView);
        scaleDragDetector.setOnGestureListener(this);
        tapDetector = new android.view.GestureDetector(imageView.getContext(),
                new android.view.GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        RectF rect = getDisplayRect();
                        // Taps outside the shown picture, for example on the letterbox bars, are
                        // not reported. Example: a rect from 0 to 1080 and a tap at x 540 give
                        // 0.5.
                        if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                            photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView,
                                    (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        float scale = getScale();
                        // Below 2x it goes to 2x, otherwise back to 1x. From 1.5 it scales by
                        // 2/1.5 ≈ 1.33; from 3 it scales by 1/3, around the tap point.
                        float target = scale < MID_SCALE ? MID_SCALE : MIN_SCALE;
                        suppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                        checkAndDisplay();
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        if (longClickListener != null) {
                            longClickListener.onLongClick(PhotoViewAttacher.this.imageView);
                        }
                    }
                });
        // If the view has no size yet, baseMatrix stays the identity; onGlobalLayout calls update
        // again once a size appears.
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * Refits the picture to the view (after the drawable changed) and resets the zoom.
     */
    public void update() {
        Drawable drawable = imageView.getDrawable();
        // The fit area excludes padding.
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        suppMatrix.reset();
        display();
    }

    @Override
    public void onGlobalLayout() {
        // Only a real size change refits, so layout passes that keep the size do not lose the
        // user's zoom.
        if (imageView.getWidth() != lastWidth || imageView.getHeight() != lastHeight) {
            lastWidth = imageView.getWidth();
            lastHeight = imageView.getHeight();
            update();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        ViewParent parent = v.getParent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (parent != null) {
                    // The parent is blocked from intercepting at the start of every gesture;
                    // onDrag releases it once the picture can no longer pan that way.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A pinch may go down to half size (see onScale); on release, anything under 1x
                // snaps back to the fit.
                if (getScale() < MIN_SCALE) {
                    suppMatrix.reset();
                    display();
                }
                break;
        }
        // Both detectors get every event. Returning true keeps the rest of the gesture coming to
        // this listener.
        tapDetector.onTouchEvent(ev);
        scaleDragDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // Drags are ignored while a pinch is in progress; the pinch's focus point already moves
        // the picture.
        if (scaleDragDetector.isScaling()) {
            return;
        }
        suppMatrix.postTranslate(dx, dy);
        checkAndDisplay();
        // Nothing left to pan this way: let the pager take the gesture.
        RectF rect = getDisplayRect();
        ViewParent parent = imageView.getParent();
        if (parent != null && rect != null) {
            // Tested after clamping: if the picture's left edge is at or right of the view's left
            // and the finger moves right, there is nothing more to reveal. The right edge works
            // the same way in the other direction.
            boolean atLeftEdge = rect.left >= 0 && dx > 0;
            boolean atRightEdge = rect.right <= imageView.getWidth() && dx < 0;
            if (atLeftEdge || atRightEdge) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        // No fling animation: the picture stays where the drag left it.
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // The result is clamped to the range 0.5 to 3. Example: scale 2.8 with factor 1.2 gives
        // 3.36, clamped to 3, so the matrix scales by 3/2.8.
        float target = Math.max(MIN_SCALE / 2, Math.min(MAX_SCALE, scale * scaleFactor));
        suppMatrix.postScale(target / scale, target / scale, focusX, focusY);
        checkAndDisplay();
    }

    private float getScale() {
        suppMatrix.getValues(values);
        // The x scale of suppMatrix. Every postScale here is uniform, so it also stands for the y
        // scale.
        return values[Matrix.MSCALE_X];
    }

    private RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        // The drawable's own bounds are mapped through base then supp, giving where the picture
        // sits in view coordinates.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getDrawMatrix().mapRect(rect);
        return rect;
    }

    private Matrix getDrawMatrix() {
        // Setting base and then post-concatenating supp applies the user's zoom and pan after the
        // fit.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    /**
     * Keeps the picture centred on an axis where it is smaller than the view and without gaps at
     * the edges where it is larger, then shows it.
     */
    private void checkAndDisplay() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            int viewWidth = imageView.getWidth();
            int viewHeight = imageView.getHeight();
            float dx = 0;
            float dy = 0;
            // Example: view 1080 wide, picture 800 wide with left at 100: dx = (1080-800)/2 - 100
            // = 40, so left becomes 140. A wider picture with left at 50 gets dx = -50.
            if (rect.width() <= viewWidth) {
                dx = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < viewWidth) {
                dx = viewWidth - rect.right;
            }
            if (rect.height() <= viewHeight) {
                dy = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < viewHeight) {
                dy = viewHeight - rect.bottom;
            }
            // The correction goes into suppMatrix, so it stays for later gestures instead of being
            // applied only to this frame.
            suppMatrix.postTranslate(dx, dy);
        }
        display();
    }

    private void display() {
        imageView.setImageMatrix(getDrawMatrix());
    }

    /**
     * Turns touch events into drag deltas (after the touch slop) and pinch scale factors.
     */
    private static class ScaleDragDetector implements GestureDetector {
        private final ScaleGestureDetector scaleDetector;
        private final float touchSlop;
        private OnGestureListener listener;
        private float lastX;
        private float lastY;
        /**
         * True once the fingers have moved at least the touch slop since the gesture began; reset
         * on each ACTION_DOWN.
         */
        private boolean dragging;

        ScaleDragDetector(View view) {
            // The platform's touch slop in pixels for this display.
            touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
            scaleDetector = new ScaleGestureDetector(view.getContext(),
                    new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                        @Override
                        public boolean onScale(ScaleGestureDetector detector) {
                            if (listener != null) {
                                listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                            }
                            // Returning true makes ScaleGestureDetector report each factor
                            // relative to the previous event, which is why onScale multiplies it
                            // into the current scale.
                            return true;
                        }
                    });
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // The scale detector sees every event before the drag logic runs.
            scaleDetector.onTouchEvent(ev);
            float x = 0;
            float y = 0;
            int count = ev.getPointerCount();
            // On ACTION_POINTER_UP the lifting finger is still in the event. Leaving it out gives
            // the centre of the fingers that stay: with fingers at x 100 and 300, lifting the
            // first gives 300, not 200.
            int skip = ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
            for (int i = 0; i < count; i++) {
                if (i != skip) {
                    x += ev.getX(i);
                    y += ev.getY(i);
                }
            }
            // Never zero: ACTION_POINTER_UP always has at least two pointers, and every other
            // action counts all of them.
            int used = skip >= 0 ? count - 1 : count;
            x /= used;
            y /= used;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dragging = false;
                    lastX = x;
                    lastY = y;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    // The finger centre jumps; restart from it.
                    lastX = x;
                    lastY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = x - lastX;
                    float dy = y - lastY;
                    if (!dragging) {
                        // The slop is measured from the last stored point, which does not move
                        // until dragging starts. Small moves therefore add up: with a slop of 16,
                        // a move of (10, 12) gives about 15.6 and does not start a drag.
                        dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                    }
                    if (dragging) {
                        if (listener != null) {
                            listener.onDrag(dx, dy);
                        }
                        // The reference point moves only while dragging, so each onDrag gets the
                        // delta since the previous reported move.
                        lastX = x;
                        lastY = y;
                    }
                    break;
            }
            return true;
        }

        @Override
        public boolean isScaling() {
            return scaleDetector.isInProgress();
        }

        @Override
        public void setOnGestureListener(OnGestureListener listener) {
            this.listener = listener;
        }
    }
}
