/*
 * Builds, in code, a chat row for a file message: a type icon on the left, the file name and size
 * stacked to its right, and a time label with a status icon in the bottom right corner. Callers
 * fill it with setFileName, setSize, setTime and setportrait, and drive the status icon through
 * the IMsgDisplayer calls. All children sit inside showLayout, which also takes the click
 * listener.
 */
package com.lanravan.xzh.control;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanravan.xzh.R;

public class FileDisplayer  extends RelativeLayout implements IMsgDisplayer{

	private Context context;
	private ImageView portraitView;
	private TextView nameView;
	private TextView sizeView;
	private ImageView statusView;
	private TextView timeView;
	
	private RelativeLayout showLayout;
	
	public FileDisplayer(Context context) {
		super(context); 
		this.context = context;
		init();
	}

	public FileDisplayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	
	/**
	 * Sizes and margins here are raw pixels, not dip. The numeric ids are what the RIGHT_OF, BELOW
	 * and LEFT_OF rules point at, so each anchor needs its id set before a rule reads it with
	 * getId.
	 */
	private void init(){

		LayoutParams lp;
		int px;

		
		showLayout = new RelativeLayout(context);
		showLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(showLayout);
		
		px=110;
		portraitView = new ImageView(context);
		portraitView.setId(1);
		lp = new LayoutParams(px,px);
		lp.rightMargin = 20;
		portraitView.setLayoutParams(lp);
		portraitView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		portraitView.setImageResource(R.drawable.chat_list_ico_default_ava);
		showLayout.addView(portraitView);

		
		nameView = new TextView(context);
		nameView.setId(2);
		lp = new LayoutParams(	LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.RIGHT_OF, portraitView.getId());
		lp.rightMargin = 5;
		nameView.setLayoutParams(lp);
		
 
		nameView.setTextSize(16);
		nameView.setMinLines(1);//设置显示最少行数
		nameView.setMaxLines(2);//设置显示的最大行数 
		nameView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));//设置超过最大行数时的显示的末尾
		showLayout.addView(nameView);
		
		sizeView = new TextView(context);
		sizeView.setId(3);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.RIGHT_OF,	portraitView.getId());
		lp.addRule(RelativeLayout.BELOW,	nameView.getId());
		lp.rightMargin = 5;
		sizeView.setLayoutParams(lp);
		sizeView.setTextSize(14);
		sizeView.setTextColor(Color.parseColor("#666666"));
		showLayout.addView(sizeView);
		
		
		// Fills showLayout and pushes its children to the bottom right; the two rules below are
		// added to the same params object already set on it, so they still take effect.
		RelativeLayout timeWrapper=new RelativeLayout(context);
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		timeWrapper.setLayoutParams(lp);
		timeWrapper.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		showLayout.addView(timeWrapper);


		// Status and time both start GONE and appear only after a mark call or setTime.
		statusView = new ImageView(context);
		statusView.setId(4);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		statusView.setLayoutParams(lp);
		statusView.setVisibility(View.GONE);
		timeWrapper.addView(statusView);
		
		timeView = new TextView(context);
		timeView.setId(5);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.LEFT_OF, statusView.getId());
		lp.rightMargin = 5;
		timeView.setLayoutParams(lp);
		timeView.setTextColor(Color.GRAY);
		timeView.setTextSize(12);
		timeView.setVisibility(View.GONE);
		timeWrapper.addView(timeView);
	}

	public void setFileName(String text){
		nameView.setText(text);
	}
	/**
	 * text must not be null. A leading AM or PM is swapped for the Chinese morning or afternoon
	 * label; replace changes every occurrence, e.g. "PM 3:05" becomes "下午 3:05".
	 */
	public void setTime(String text){
		if (text.startsWith("AM")) {
			timeView.setText(text.replace("AM", "上午"));
		} else if(text.startsWith("PM")) {
			timeView.setText(text.replace("PM", "下午"));
		}else{
			timeView.setText(text);
		}
       
		timeView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * size is in KB. Below 1024 it prints as is, e.g. 512.0 gives "512.0 KB"; otherwise it is
	 * divided by 1024 and rounded to two decimals, e.g. 1536 gives "1.5 MB" and 2050 gives 2.00195
	 * → round(200.195) = 200 → "2.0 MB".
	 */
	public void setSize(double size){
		if(size<1024){
			sizeView.setText(size+" KB");
		}else{
			double bsize = size/1024;
			double im = Math.round(bsize*100)/100.0;
			sizeView.setText(im+" MB");
		}
	}
	/**
	 * Values other than "1" to "7", null included, leave the current icon, which starts as the
	 * default avatar.
	 */
	public void setportrait(String text){
		//1文档，2表格，3幻灯片，4pdf，5txt，6和7图片图标
		if("1".equals(text)){
			portraitView.setImageResource(R.drawable.icon_filetype_word);
		}else if("2".equals(text)){
			portraitView.setImageResource(R.drawable.icon_filetype_excel);
		}else if("3".equals(text)){
			portraitView.setImageResource(R.drawable.icon_filetype_ppt);
		}else if("4".equals(text)){
			portraitView.setImageResource(R.drawable.icon_filetype_pdf);
		}else if("5".equals(text)){
			portraitView.setImageResource(R.drawable.icon_filetype_txt);
		}else if("6".equals(text)||"7".equals(text)){
			portraitView.setImageResource(R.drawable.icon_filetype_image);
		}
	}

	@Override
	public void markSendOK() {
		statusView.setVisibility(View.VISIBLE);
		statusView.setBackgroundResource(R.drawable.chat_list_ico_send);
	}
	@Override
	public void markReceiptOK() {
		// Swaps the sent mark for the read mark in the same status view.
		statusView.setVisibility(View.VISIBLE);
		statusView.setBackgroundResource(R.drawable.chat_list_ico_read);
		
	}
	@Override
	public void hideStatus() {
		statusView.setVisibility(View.GONE);
	}
	@Override
	public void destroy() {
		// Recycles the drawing cache only when it exists and is not already recycled, so a second
		// call does nothing.
		if (portraitView.getDrawingCache() != null && !portraitView.getDrawingCache().isRecycled()) {
			portraitView.getDrawingCache().recycle();
		}
	}
	
	private int dipToPixels(int dip){
		float scale = getResources().getDisplayMetrics().density;    
	    return (int) (dip * scale + 0.5f);
	}

	public void setOnFileClickListener(final OnClickListener listener) {

		// Returning false leaves long presses unconsumed; taps on the row go to the given
		// listener.
		showLayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				return false;
			}
		});
		showLayout.setOnClickListener(listener);	
	}
}
