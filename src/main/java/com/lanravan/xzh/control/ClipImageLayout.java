/*
 * Puts a picture in an ImageView driven by one Matrix, under a FrameView overlay; the frame
 * rectangle is computed in onSizeChanged and shared by the overlay, fitImage, applyMatrix and
 * clip(). Every change to the matrix (the first fit, a pinch or a drag) ends in applyMatrix, which
 * shifts the picture back so its mapped bounds contain the frame. setImage and onSizeChanged both
 * call fitImage, so whichever runs last does the fitting; fitImage waits until both a bitmap and a
 * non-empty frame exist. Zoom is held between the scale that just covers the frame and four times
 * that.
 */
package com.lanravan.xzh.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanravan.xzh.utils.DensityUtil;

/**
 * Square crop: the picture can be dragged and pinch-zoomed under a fixed square frame (full width
 * less a margin, centred); it always covers the frame. clip() returns the part inside the frame.
 */
public class ClipImageLayout extends RelativeLayout {

    /**
     * Upper zoom bound, as a multiple of minScale.
     */
    private static final float MAX_ZOOM = 4f;

    private final ImageView imageView;
    private final FrameView frameView;
    private final int horizontalPadding;
    private final Matrix matrix = new Matrix();
    private final RectF frame = new RectF();
    private final ScaleGestureDetector scaleDetector;

    private Bitmap bitmap;
    /**
     * Set by fitImage to the scale that just covers the frame; pinch zoom never goes below it, so
     * the frame stays filled.
     */
    private float minScale = 1f;
    private float lastX;
    private float lastY;
    /**
     * Finger count of the last event; reset to 0 when the gesture ends, so the next touch
     * re-anchors lastX and lastY.
     */
    private int lastPointerCount;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        horizontalPadding = DensityUtil.dip2px(context, 20);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        frameView = new FrameView(context);
        addView(frameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = currentScale();
                float factor = detector.getScaleFactor();
                // Clamps the wanted scale into [minScale, 4 × minScale]; e.g. minScale 0.5,
                // current 1.8 and factor 1.2 want 2.16, clamped to 2.0, so the post-scale is 2.0 /
                // 1.8 ≈ 1.11 around the focus point.
                float target = Math.max(minScale, Math.min(minScale * MAX_ZOOM, scale * factor));
                matrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    /**
     * Loads the picture at the given path, reduced to about the screen's size.
     */
    public void setImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The sample doubles while the picture's longer side, halved once more, would still reach
        // the screen's longer side; e.g. 4000 px on a 1920 screen: 4000 / 2 = 2000 ≥ 1920 gives
        // sample 2, 4000 / 4 = 1000 stops, so it decodes at 2000 px.
        int maxSide = Math.max(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        bitmap = BitmapFactory.decodeFile(path, options);
        imageView.setImageBitmap(bitmap);
        fitImage();
    }

    /**
     * The part of the picture inside the frame, at screen resolution.
     */
    public Bitmap clip() {
        // Draws the image view as shown, matrix applied, into an offscreen bitmap, so the crop is
        // taken in view pixels rather than in the source bitmap's pixels.
        Bitmap whole = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.ARGB_8888);
        imageView.draw(new Canvas(whole));
        Bitmap clipped = Bitmap.createBitmap(whole, (int) frame.left, (int) frame.top,
                (int) frame.width(), (int) frame.height());
        // Recycling is skipped when createBitmap handed back the same object, since that object is
        // the result.
        if (clipped != whole) {
            whole.recycle();
        }
        return clipped;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The frame is a square as wide as the view less both margins, centred vertically; e.g. w
        // 1080, h 1920 and margin 60 give side 960 and top (1920 − 960) / 2 = 480.
        float side = w - 2 * horizontalPadding;
        frame.set(horizontalPadding, (h - side) / 2f, horizontalPadding + side, (h + side) / 2f);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // The pan follows the centre of all fingers; a change in finger count restarts it.
        float x = 0;
        float y = 0;
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        // Re-anchoring when fingers land or lift keeps the sudden jump of the centre from being
        // read as a drag.
        if (count != lastPointerCount) {
            lastX = x;
            lastY = y;
            lastPointerCount = count;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                matrix.postTranslate(x - lastX, y - lastY);
                applyMatrix();
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastPointerCount = 0;
                break;
        }
        return true;
    }

    /**
     * Scales the picture so it just covers the frame and centres it on the frame.
     */
    private void fitImage() {
        if (bitmap == null || frame.width() <= 0) {
            return;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        // Takes the larger ratio so both sides reach the frame; e.g. a 960 frame over a 1920×1080
        // bitmap gives max(0.5, 0.889) = 0.889, showing it at about 1707×960.
        minScale = Math.max(frame.width() / bw, frame.height() / bh);
        matrix.reset();
        matrix.postScale(minScale, minScale);
        matrix.postTranslate(frame.centerX() - bw * minScale / 2f, frame.centerY() - bh * minScale / 2f);
        applyMatrix();
    }

    /**
     * Keeps the frame covered, then shows the matrix.
     */
    private void applyMatrix() {
        if (bitmap != null) {
            RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(rect);
            float dx = 0;
            float dy = 0;
            // Each axis is corrected on one side only: a gap at the left pulls the picture left,
            // otherwise a gap at the right pushes it right. Because the scale never drops below
            // minScale, the picture is at least as large as the frame, so closing one gap cannot
            // open the other.
            if (rect.left > frame.left) {
                dx = frame.left - rect.left;
            } else if (rect.right < frame.right) {
                dx = frame.right - rect.right;
            }
            if (rect.top > frame.top) {
                dy = frame.top - rect.top;
            } else if (rect.bottom < frame.bottom) {
                dy = frame.bottom - rect.bottom;
            }
            matrix.postTranslate(dx, dy);
        }
        imageView.setImageMatrix(matrix);
    }

    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // The x scale serves as the zoom because this matrix is only ever scaled uniformly and
        // translated, never rotated.
        return values[Matrix.MSCALE_X];
    }

    /**
     * Dims everything outside the frame and outlines the frame.
     */
    private class FrameView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        FrameView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            paint.setStyle(Paint.Style.FILL);
            // The four bands above, below, left and right of the frame dim the rest without
            // covering the frame itself.
            paint.setColor(Color.parseColor("#aa000000"));
            canvas.drawRect(0, 0, getWidth(), frame.top, paint);
            canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
            canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setColor(Color.WHITE);
            canvas.drawRect(frame, paint);
        }
    }
}
