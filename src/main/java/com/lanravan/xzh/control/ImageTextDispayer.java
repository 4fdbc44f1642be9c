/*
 * Vertical block that stacks, in the order the views are added, a title, a time line, a list and a
 * description, each filled by its own setter.
 */
package com.lanravan.xzh.control;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravan.xzh.R;

import java.util.List;
import java.util.Map;

public class  ImageTextDispayer extends LinearLayout{

	private Context mContext;
	private ListView mListView;
	private TextView mTitle;
	private TextView mDesc;
	private TextView mTime;
	
	private TextView mReadMore;
	
	public ImageTextDispayer(Context context){
		super(context);
		mContext = context;
		init();
	}
	
	private void init(){
		this.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		this.setOrientation(LinearLayout.VERTICAL);
		
		mTitle = new TextView(mContext);
		this.addView(mTitle);
		// Title text is 16 sp and the description below is 15 sp; the time line keeps the default
		// size.
		mTitle.setTextSize(16);
		
		mTime = new TextView(mContext);
		this.addView(mTime);
		
		mListView = new ListView(mContext);
		// A zero divider height leaves no gap between list rows.
		mListView.setDividerHeight(0);
		this.addView(mListView);
		
		mDesc = new TextView(mContext);
		mDesc.setTextSize(15);
		this.addView(mDesc);
		
		mReadMore = new TextView(mContext);
		mReadMore.setText(R.string.read_more);
		
		
	}
	
	public void setTitle(String title){
		mTitle.setText(title);
	}
	
	public void setData(List<Map<String, String>> lists){
		
	}
	
	public void steDesc(String desc){
		mDesc.setText(desc);
	}
	
	/**
	 * time must not be null; a leading AM or PM is replaced by the Chinese morning or afternoon
	 * label, e.g. "AM 9:00" shows as "上午 9:00".
	 */
	public void setTime(String time){
		mTime.setText(time);
		 if (time.startsWith("AM")) {
	            mTime.setText(time.replace("AM", "上午"));
	        } else if(time.startsWith("PM")) {
	            mTime.setText(time.replace("PM", "下午"));
	        }else{
	            mTime.setText(time);
	        }
	}
	
}
