package com.lanravan.xzh.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanravan.xzh.utils.DensityUtil;

/**
 * Five-star rating: shows the level (1-5, 5 to start) as filled stars; when selection is on, a
 * touch or slide sets the level from the star under the finger.
 */
public class StarView extends View {

    private static final int STAR_COUNT = 5;

    private int level = STAR_COUNT;
    private boolean canSelected;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();

    public StarView(Context context) {
        super(context);
    }

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getLevel() {
        return level;
    }

    public void setCanSelected(boolean canSelected) {
        this.canSelected = canSelected;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int starSize = DensityUtil.dip2px(getContext(), 32);
        setMeasuredDimension(resolveSize(starSize * STAR_COUNT, widthMeasureSpec),
                resolveSize(starSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = (float) getWidth() / STAR_COUNT;
        float radius = Math.min(cellWidth, getHeight()) * 0.45f;
        for (int i = 0; i < STAR_COUNT; i++) {
            buildStar(cellWidth * i + cellWidth / 2f, getHeight() / 2f, radius);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(i < level ? Color.parseColor("#ffb400") : Color.parseColor("#dddddd"));
            canvas.drawPath(star, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canSelected) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE
                || action == MotionEvent.ACTION_UP) {
            int newLevel = (int) (event.getX() / getWidth() * STAR_COUNT) + 1;
            newLevel = Math.max(1, Math.min(STAR_COUNT, newLevel));
            if (newLevel != level) {
                level = newLevel;
                invalidate();
            }
        }
        return true;
    }

    /**
     * Five-pointed star centred on (cx, cy), point up.
     */
    private void buildStar(float cx, float cy, float radius) {
        star.reset();
        float inner = radius * 0.382f;
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 2 + i * Math.PI / 5;
            float r = i % 2 == 0 ? radius : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy - (float) (r * Math.sin(angle));
            if (i == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }
}
