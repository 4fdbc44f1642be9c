// Stand-in for TimelineView 1.0.x (com.github.vipulasri.timelineview.TimelineView): a marker with lines above and below.
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/** Vertical timeline row: a line from the top to the marker and from the marker to the bottom. */
public class TimelineView extends View {

    private static final int NORMAL = 0;
    private static final int BEGIN = 1;
    private static final int END = 2;
    private static final int ONLYONE = 3;

    private Drawable mMarker;
    private boolean mDrawStartLine = true;
    private boolean mDrawEndLine = true;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TimelineView(Context context) {
        super(context);
        init();
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes reach View only, so TimelineView's own XML attributes for the marker, its
        // size and the lines are ignored here, while the library reads and applies them.
        init();
    }

    private void init() {
        mLinePaint.setColor(Color.GRAY);
        mLinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** Line type of a row: the first row has no line above, the last none below. */
    public static int getTimeLineViewType(int position, int totalSize) {
        if (totalSize == 1) return ONLYONE;
        if (position == 0) return BEGIN;
        if (position == totalSize - 1) return END;
        return NORMAL;
    }

    public void initLine(int viewType) {
        mDrawStartLine = viewType != BEGIN && viewType != ONLYONE;
        mDrawEndLine = viewType != END && viewType != ONLYONE;
        invalidate();
    }

    public void setMarker(Drawable marker) {
        mMarker = marker;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        int size = Math.min(Math.min(width, height), (int) (20 * getResources().getDisplayMetrics().density));
        float cx = left + width / 2f;
        float cy = top + height / 2f;
        float markerTop = cy - size / 2f;
        float markerBottom = cy + size / 2f;
        if (mDrawStartLine) canvas.drawLine(cx, top, cx, markerTop, mLinePaint);
        if (mDrawEndLine) canvas.drawLine(cx, markerBottom, cx, top + height, mLinePaint);
        if (mMarker != null) {
            mMarker.setBounds((int) (cx - size / 2f), (int) markerTop, (int) (cx + size / 2f), (int) markerBottom);
            mMarker.draw(canvas);
        } else {
            canvas.drawCircle(cx, cy, size / 2f, mLinePaint);
        }
    }
}
