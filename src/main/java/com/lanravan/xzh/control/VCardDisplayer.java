/*
 * Shows a contact card message: a default portrait on the left, name and phone number to its
 * right, and a time label with an optional send or read icon in the bottom-right corner. Callers
 * fill it through setName, setPhoneNumber and setTime, switch the icon with the IMsgDisplayer mark
 * calls, and attach a tap handler to the card area with setOnVcardClickListener.
 */
package com.lanravan.xzh.control;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanravan.xzh.R;

public class VCardDisplayer extends RelativeLayout implements IMsgDisplayer {
	private ImageView portraitView;
	private ImageView statusView;
	private TextView timeView;

	private RelativeLayout showLayout;
	private TextView nameView;
	private TextView phoneView;
	private Context context;

	public VCardDisplayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public VCardDisplayer(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		showLayout = new RelativeLayout(context);
		//宽度match_parent，高度自适应
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		showLayout.setLayoutParams(lp);
		this.addView(showLayout);
		// Every card starts with the same default avatar, and no setter here changes it.
		int portraitResId = R.drawable.chat_list_ico_default_ava;

		portraitView = new ImageView(context);
		portraitView.setId(0x00000001);

		// LayoutParams sizes are raw pixels, so the portrait is 110px square at any screen
		// density; its right margin of 20 is in pixels too.
		int portraitSize = 110;
		RelativeLayout.LayoutParams portraitParams = new LayoutParams(portraitSize, portraitSize);
		//控件的右边距
		portraitParams.rightMargin = 20;
		portraitView.setLayoutParams(portraitParams);
		portraitView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		portraitView.setImageResource(portraitResId);
		showLayout.addView(portraitView);

		nameView = new TextView(context);
		nameView.setId(0x00000002);
		RelativeLayout.LayoutParams nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		//在头像的右方显示
		nameParams.addRule(RelativeLayout.RIGHT_OF, portraitView.getId());
		//控件的右边距
		nameParams.rightMargin = 5;
		nameView.setLayoutParams(nameParams);
		nameView.setTextSize(16);
		// A single line about five ems wide, cut with an ellipsis at the end for longer names.
		nameView.setMaxEms(5);
		nameView.setSingleLine();
		nameView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		showLayout.addView(nameView);

		phoneView = new TextView(context);
		phoneView.setId(0x00000003);
		RelativeLayout.LayoutParams phoneParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		//控件的右边距
		phoneParams.rightMargin = 5;
		//在头像的右方显示
		phoneParams.addRule(RelativeLayout.RIGHT_OF, portraitView.getId());
		//在昵称的下方显示
		phoneParams.addRule(RelativeLayout.BELOW, nameView.getId());
		phoneView.setLayoutParams(phoneParams);
		phoneView.setTextSize(14);
		//设置最小行数为2
		phoneView.setMinLines(2);
		phoneView.setTextColor(Color.parseColor("#666666"));
		showLayout.addView(phoneView);

		// Fills the card and pulls its children to the bottom-right, so the time and icon sit in
		// that corner. The rules below are added after setLayoutParams, but on the same params
		// object, so they still apply.
		RelativeLayout subLayout = new RelativeLayout(context);
		LayoutParams timeLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		subLayout.setLayoutParams(timeLayoutParams);
		subLayout.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
		timeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		timeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		//底部右方对齐
		showLayout.addView(subLayout);

		statusView = new ImageView(context);
		statusView.setId(0x00000004);
		//按内容自适应宽度和高度
		RelativeLayout.LayoutParams statusViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		statusViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		statusView.setLayoutParams(statusViewParams);
		statusView.setVisibility(View.GONE);
		subLayout.addView(statusView);

		timeView = new TextView(context);
		timeView.setId(0x00000005);
		//wrap_content
		RelativeLayout.LayoutParams timeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The time sits left of the status icon, which is pinned to the right edge.
		timeParams.addRule(RelativeLayout.LEFT_OF, statusView.getId());
		timeParams.rightMargin = 5;
		timeView.setLayoutParams(timeParams);
		//set color of text
		timeView.setTextColor(Color.GRAY);
		timeView.setTextSize(12);
		timeView.setVisibility(View.GONE);
		subLayout.addView(timeView);
	}

	public void setName(String name) {
		nameView.setText(name);
	}

	public void setPhoneNumber(String number) {
		phoneView.setText(number);
	}

	/**
	 * For example, "AM 10:15" becomes "上午 10:15", and other strings are shown as given. The label
	 * becomes visible on the first call.
	 */
	public void setTime(String time) {
		if(time.startsWith("AM")){
			timeView.setText(time.replace("AM","上午"));
		}else if(time.startsWith("PM")){
			timeView.setText(time.replace("PM","下午"));
		}else{
			timeView.setText(time);
		}
		timeView.setVisibility(View.VISIBLE);
	}

	@Override
	public void markSendOK() {
		statusView.setVisibility(View.VISIBLE);
        statusView.setBackgroundResource(R.drawable.chat_list_ico_send);
	}

	@Override
	public void markReceiptOK() {
		statusView.setVisibility(View.VISIBLE);
        statusView.setBackgroundResource(R.drawable.chat_list_ico_read);
	}

	@Override
	public void hideStatus() {
		statusView.setVisibility(View.GONE);
	}

	@Override
	public void destroy() {
		// Recycles the portrait's cached bitmap only when one exists and has not already been
		// recycled.
		if (portraitView.getDrawingCache() != null
				&& !portraitView.getDrawingCache().isRecycled()) {
			portraitView.getDrawingCache().recycle();
		}
	}

	public void setOnVcardClickListener(OnClickListener listener) {
		// A long-press listener that returns false makes the card long-clickable while leaving the
		// press unconsumed.
		showLayout.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				return false;
			}
		});
		// Replaces any earlier tap handler on the card area.
		showLayout.setOnClickListener(listener);
	}

	private int dipToPixels(int dip) {
		Resources r = getResources();
		float scale = r.getDisplayMetrics().density;
		int px = (int) (dip * scale + 0.5f);
		return px;
	}
}
