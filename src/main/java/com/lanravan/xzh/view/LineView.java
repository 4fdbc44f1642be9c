/*
 * Draws two straight black, anti-aliased line segments whose endpoints callers supply through
 * setLine1 and setLine2; each setter stores its four coordinates and requests a redraw, and onDraw
 * paints both segments from the stored fields.
 */
package com.lanravan.xzh.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LineView extends View {
    /**
     * Endpoints of the first segment in the view's canvas coordinates; all eight fields start at
     * zero, so a segment never set is a zero-length line at the top-left corner.
     */
    float startLineX1 = 0;
    float startLineY1 = 0;
    float endLineX1 = 0;
    float endLineY1 = 0;
    float startLineX2 = 0;
    float startLineY2 = 0;
    float endLineX2 = 0;
    float endLineY2 = 0;

    public LineView(Context context) {
        super(context);
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setAntiAlias(true);
        canvas.drawLine(startLineX1, startLineY1, endLineX1, endLineY1, p);
        canvas.drawLine(startLineX2, startLineY2, endLineX2, endLineY2, p);
    }

    public void setLine1(float startX, float startY, float stopX, float stopY) {
        this.startLineX1 = startX;
        this.startLineY1 = startY;
        this.endLineX1 = stopX;
        this.endLineY1 = stopY;
        // Invalidating schedules onDraw, so the new segment appears on the next frame.
        this.invalidate();
    }

    public void setLine2(float startX, float startY, float stopX, float stopY) {
        this.startLineX2 = startX;
        this.startLineY2 = startY;
        this.endLineX2 = stopX;
        this.endLineY2 = stopY;
        this.invalidate();
    }
}
