/*
 * Shows text whose emoji tags become inline images and whose links become clickable. setEmojiText
 * rewrites the tags with EmojiUtil, then parses the result as HTML, where emojiGetter turns each
 * img source into a drawable.
 */
package com.lanravan.xzh.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanravan.xzh.utils.EmojiUtil;

public class EmojiTextView extends TextView {

	private Context context;
	public EmojiTextView(Context context) {
		super(context);
		this.context = context;
	}

	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public EmojiTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Treats source as a drawable resource name in this app's package and scales it to a square
	 * 1.25 times the text size, e.g. 40 px text gives a 50 x 50 px image.
	 */
	private Html.ImageGetter emojiGetter = new Html.ImageGetter() {  
		  
	    public Drawable getDrawable(String source) {  
	        int id = getResources().getIdentifier(source, "drawable", context.getPackageName());  
	        Drawable emoji = getResources().getDrawable(id);  
	        int w=(int) (getTextSize()*1.25);
	        int h=(int) (getTextSize()*1.25);
	        emoji.setBounds(0, 0, w,h);  
	        return emoji;  
	    }  
	};  
	
	public void setEmojiText(String text){
		
		this.setAutoLinkMask(Linkify.ALL);
		this.setMovementMethod(LinkMovementMethod.getInstance()); 

		String s = EmojiUtil.convertTag(text);
		CharSequence converedText = Html.fromHtml(s, emojiGetter, null);
		// 解决在使用Html.fromHtml 遇到&mid 符号自动变成"∣"的问题
		if (s.indexOf("&mid") >= 0) {
			SpannableStringBuilder sb = new SpannableStringBuilder(converedText);
			// Each search restarts at i + 4, just past the four characters written in place of the
			// single one, so it never matches inside the text it inserted.
			for (int i = sb.toString().indexOf("∣"); i >= 0; i = sb.toString().indexOf("∣", i + 4)) {
				sb.replace(i, i + 1, "&mid");
			}
			converedText = sb;
		}
		this.setText(converedText);
	}

	
}
