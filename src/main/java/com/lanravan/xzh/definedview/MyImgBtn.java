/*
 * Builds a vertical, centred LinearLayout holding a 24 dp square icon above a 12 sp label, and
 * exposes setters that forward to those two child views.
 */
package com.lanravan.xzh.definedview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravan.xzh.utils.DensityUtil;

/**
 * Bottom-tab button: an icon above a label.
 */
public class MyImgBtn extends LinearLayout {

    private ImageView imageView;
    private TextView textView;

    public MyImgBtn(Context context) {
        super(context);
        init(context);
    }

    public MyImgBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors run this, and the setters below depend on it, since they call straight
     * into imageView and textView.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        imageView = new ImageView(context);
        int iconSize = DensityUtil.dip2px(context, 24);
        addView(imageView, new LayoutParams(iconSize, iconSize));

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The icon is scaled to fit the fixed 24 dp box, whatever its own size.
     */
    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }
}
