package com.lanravan.xzh.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;

/**
 * Shows the emoji tags of a text ("[微笑]" ...) as their images, keeping the tag text underneath.
 */
public class FaceConversionUtil {

    public static SpannableString getExpressionString(Context context, String str) {
        SpannableString spannable = new SpannableString(str);
        Matcher matcher = EmojiUtil.TAG.matcher(spannable);
        int size = DensityUtil.dip2px(context, 20);
        while (matcher.find()) {
            String name = EmojiUtil.getDrawableName(matcher.group());
            if (name == null) {
                continue;
            }
            int resId = EmojiUtil.getResId(context, name);
            if (resId == 0) {
                continue;
            }
            Drawable drawable = context.getResources().getDrawable(resId);
            drawable.setBounds(0, 0, size, size);
            spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
