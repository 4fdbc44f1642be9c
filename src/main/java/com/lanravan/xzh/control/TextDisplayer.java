/*
 * Shows a chat text message as emoji-aware text, with a small time label and an optional send or
 * read icon below it, placed by RelativeLayout rules that refer to the ids set in init. setText
 * fills the text and formatted time and reveals the label. markSendOK, markReceiptOK and
 * hideStatus switch the icon and re-anchor the time label: it sits left of the icon when the icon
 * is shown, and under the text's right edge when it is not.
 */
package com.lanravan.xzh.control;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.SGWChatOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TextDisplayer extends RelativeLayout implements IMsgDisplayer {
	private EmojiTextView textView;
	private TextView timeView;
	private ImageView statusView;
	private Context context;
	/**
	 * "a hh:mm" puts the AM/PM marker first in 12-hour form, which setText relies on; under a
	 * locale whose marker is not AM or PM, the time is shown as formatted.
	 */
	private SimpleDateFormat timeFormatter = new SimpleDateFormat("a hh:mm",Locale.getDefault());

	public TextDisplayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public TextDisplayer(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		//按内容自适应高度
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(layoutParams);

		textView = new EmojiTextView(context);
		// Ids 1, 2 and 3 exist only so the BELOW, ALIGN_RIGHT and LEFT_OF rules can point at these
		// views, so they must stay distinct within this layout.
		textView.setId(0x00000001);
		LayoutParams tvParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(tvParams);
		// The starting size, in sp, comes from the chat-wide message font option.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SGWChatOptions.getInstance().getMessageFont().getFontSize());
		//设置最大宽度为13个字符，超过部分换行显示
		textView.setMaxEms(13);
		//设置内容的最小宽度为8个字符
		textView.setMinWidth(8 * sp2pixels(10));
		this.addView(textView);

		//添加已读和已发送时间的标签
		timeView = new TextView(context);
		timeView.setId(0x00000003);
		//按内容自适应高度
		LayoutParams tvLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, textView.getId());
		tvLayoutParams.addRule(RelativeLayout.BELOW, textView.getId());
		//设置右边距
		tvLayoutParams.rightMargin = 5;
		timeView.setLayoutParams(tvLayoutParams);
		//设置字体颜色
		timeView.setTextColor(Color.parseColor("#999999"));
		//设置字体大小
		timeView.setTextSize(10);
		timeView.setSingleLine();
		timeView.setVisibility(View.GONE);
		this.addView(timeView);

		statusView = new ImageView(context);
		// 因为要设置布局参数，给view指认id，一定要有，不然会　addRule error.
		statusView.setId(0x00000002);
		//按内容自适应宽度和高度
		RelativeLayout.LayoutParams statusViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		//在content下方相对于内容右边缘显示状态信息
		statusViewParams.addRule(RelativeLayout.BELOW, textView.getId());
		statusViewParams.addRule(RelativeLayout.ALIGN_RIGHT, textView.getId());
		statusView.setLayoutParams(statusViewParams);
		statusView.setVisibility(View.GONE);
		this.addView(statusView);
	}

	/**
	 * set text to display, time is in long
	 * @param textContentStr text to display
	 * @param time time in milliseconds
	 */
	public void setText(String textContentStr, long time) {
		textView.setEmojiText(textContentStr);
		Date timeDate = new Date();
		timeDate.setTime(time);
		// For example, a morning time formats as "AM 09:05" and is shown as "上午 09:05". The label
		// is made visible only after its text is set.
		if(timeFormatter.format(timeDate).startsWith("AM")){
			timeView.setText(timeFormatter.format(timeDate).replace("AM","上午"));
		}else if(timeFormatter.format(timeDate).startsWith("PM")){
			timeView.setText(timeFormatter.format(timeDate).replace("PM","下午"));
		}else{
			timeView.setText(timeFormatter.format(timeDate));
		}
		timeView.setVisibility(View.VISIBLE);
	}

	/**
	 * Converts sp to whole pixels using the display's scaled density, truncating the result. For
	 * example, 10sp at scale 2.0 gives 20, so the minimum width set in init is 8 × 20 = 160px. It
	 * falls back to system resources when there is no context.
	 */
	private int sp2pixels(int sp) {
	    int px = 0;
	    Context c = getContext();
	    Resources r;
	 
	    if (c == null)
	        r = Resources.getSystem();
	    else
	        r = c.getResources();
	 
	    px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
	            r.getDisplayMetrics());
	 
	    return px;
	}

	private SpannableStringBuilder spanText(CharSequence text) {
		//在文本末尾追加两个空格
		SpannableStringBuilder spanStrBuilder = new SpannableStringBuilder(text);
		spanStrBuilder.append("  ");
		return spanStrBuilder;
	}

	public CharSequence getText() {
		return textView.getText();
	}

	public void setTextSize(int typedValue,float size) {
		textView.setTextSize(typedValue,size);
	}
	
	/*
	 * size in sp
	 */
	public void setTextSize(float size) {
		textView.setTextSize(size);
	}

	@Override
	public void markSendOK() {
		statusView.setVisibility(View.VISIBLE);
		statusView.setBackgroundResource(R.drawable.chat_list_ico_send);
		// A fresh params object drops the ALIGN_RIGHT rule from init, so the time moves to just
		// left of the now-visible icon instead of sharing its spot.
		RelativeLayout.LayoutParams tvLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvLayoutParams.addRule(RelativeLayout.BELOW, textView.getId());
		tvLayoutParams.addRule(RelativeLayout.LEFT_OF, statusView.getId());
		//设置右边距
		tvLayoutParams.rightMargin = 5;
		timeView.setLayoutParams(tvLayoutParams);
	}

	@Override
	public void markReceiptOK() {
		statusView.setVisibility(View.VISIBLE);
        statusView.setBackgroundResource(R.drawable.chat_list_ico_read);
		// Same re-anchoring as markSendOK; only the icon differs.
		RelativeLayout.LayoutParams tvLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvLayoutParams.addRule(RelativeLayout.BELOW, textView.getId());
		tvLayoutParams.addRule(RelativeLayout.LEFT_OF, statusView.getId());
		//设置右边距
		tvLayoutParams.rightMargin = 5;
		timeView.setLayoutParams(tvLayoutParams);
	}

	@Override
	public void hideStatus() {
		statusView.setVisibility(View.GONE);
		RelativeLayout.LayoutParams tvLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Restores the placement from init: with the icon gone, the time lines up with the text's
		// right edge again.
		tvLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, textView.getId());
		tvLayoutParams.addRule(RelativeLayout.BELOW, textView.getId());
		//设置右边距
		tvLayoutParams.rightMargin = 5;
		timeView.setLayoutParams(tvLayoutParams);
	}

	@Override
	public void destroy() {
		// Clears the text and drops its cached drawing, so a discarded bubble keeps no rendered
		// content.
		textView.setText("");
		textView.destroyDrawingCache();
	}
}
