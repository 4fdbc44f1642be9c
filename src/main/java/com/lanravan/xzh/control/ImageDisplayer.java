/*
 * Shows a message image cropped to fill a fixed-size frame, with a time label and a status icon
 * overlaid in its bottom right corner. The constructors build nothing: init(width, height) must
 * run first, as until then the image, time and status views are null. Images load through Glide
 * from local file paths.
 */
package com.lanravan.xzh.control;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanravan.xzh.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageDisplayer  extends FrameLayout implements IMsgDisplayer{

	private Context context;
	private ImageView imageView;
	private TextView timeView;
	private ImageView statusView;
	private int height,width;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	public ImageDisplayer(Context context) {
		super(context);
		this.context = context; 
	}

	public ImageDisplayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;  
	}

	/**
	 * width and height are in dp; e.g. 100 dp at density 1.5 gives (int)(150 + 0.5) = 150 px.
	 */
	public void init(int width, int height){
		this.height=height;
		this.width=width;
		init();
	}
	
	private void init(){
		setLayoutParams(new LinearLayout.LayoutParams(dipToPixels(width),dipToPixels(height)));
		imageView = new ImageView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(lp);  
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(imageView);  
		
		// Covers the whole frame and, being added after the image, draws on top of it, lining up
		// the time label and then the status icon at its bottom right.
		LinearLayout timeWrapper=new LinearLayout(context);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		timeWrapper.setLayoutParams(llp);
		timeWrapper.setOrientation(LinearLayout.HORIZONTAL);
		timeWrapper.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
		addView(timeWrapper);
		
		
		timeView = new TextView(context);
		timeView.setId(2);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.rightMargin=5;
		timeView.setLayoutParams(lp1);
		timeView.setBackgroundColor(0x50888888);
		timeView.setTextColor(Color.WHITE);
		timeView.setTextSize(12);
		// INVISIBLE keeps the room of both views; hideStatus uses GONE instead, which frees the
		// icon's width so the time label moves into the corner.
		timeView.setVisibility(View.INVISIBLE);
		timeWrapper.addView(timeView);
		
		statusView = new ImageView(context);
		statusView.setId(1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		statusView.setLayoutParams(lp2);
		statusView.setVisibility(View.INVISIBLE);
		timeWrapper.addView(statusView);
	
	}
	  
	/** A null uri clears the image shown. */
	public void displayImage(String uri){
		Glide
			.with(context)
			.load(uri == null ? null : "file://"+uri)
			.into(imageView);
		
	}
	
	/**
	 * text must not be null; a leading AM or PM is swapped for the Chinese morning or afternoon
	 * label.
	 */
	public void setTime(String text){
		timeView.setText(text);
        if (text.startsWith("AM")) {
            timeView.setText(text.replace("AM", "上午"));
        } else if(text.startsWith("PM")) {
            timeView.setText(text.replace("PM", "下午"));
        }else{
            timeView.setText(text);
        }
        timeView.setVisibility(View.VISIBLE);
	}
	
	public void setOnImageClickListener(final OnClickListener listener){
		// Returning false leaves long presses unconsumed; taps on the image go to the given
		// listener.
		imageView.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
		imageView.setOnClickListener(listener);	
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
		// Cancels any pending Universal Image Loader display for the image view and frees its
		// drawing cache.
		imageLoader.cancelDisplayTask(imageView);
		imageView.destroyDrawingCache();
	}
	
	
	
	private int dipToPixels(int dip){
		float scale = getResources().getDisplayMetrics().density;    
	    return (int) (dip * scale + 0.5f);
	}
	
	
}
