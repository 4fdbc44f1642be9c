/*
 * Binds a list of SGWEmailMessage items to the rows of an email list, with one inflated row per
 * message. getView recycles rows through a ViewHolder stored as the view's tag. It fills in the
 * sender, subject and list date, then shows or hides the new-message dot and the attachment icon.
 * setData swaps the backing list without notifying observers, so a caller must call
 * notifyDataSetChanged afterwards for the list to redraw.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.bean.SGWEmailMessage;
import com.lanravan.xzh.control.BadgeTextView;

import java.util.List;

public class CheckEmailAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private Context mContext;
	private List<SGWEmailMessage> data;
	
	
	/**
	 * Keeps the caller's list reference, not a copy, so changes the caller makes to that list
	 * appear on the next redraw.
	 */
	public CheckEmailAdapter(Context context,List<SGWEmailMessage> data) {
		this.mInflater = LayoutInflater.from(context);
		this.mContext=context;
		this.data=data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids do not stay attached to a message when the
		// list changes.
		return position;
	}
	
	public List<SGWEmailMessage> getData() {
		return data;
	}

	public void setData(List<SGWEmailMessage> data) {
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up once per inflation and cached in the holder, and recycled rows
		// get them back through the tag.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_check_email_item, null);
			holder.sender=(TextView) convertView.findViewById(R.id.check_email_sender);
			holder.theme=(TextView) convertView.findViewById(R.id.check_email_theme);
			holder.time=(TextView) convertView.findViewById(R.id.check_email_time);
			holder.body=(TextView) convertView.findViewById(R.id.check_email_body);
			holder.attachment=(ImageView) convertView.findViewById(R.id.check_email_attachment);
			holder.reddot=(ImageView) convertView.findViewById(R.id.check_email_reddot);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		SGWEmailMessage messages=data.get(position);
		holder.sender.setText(messages.getSenderName());
		holder.theme.setText(messages.getEmailSubject());
		holder.time.setText(messages.getlistDate());
		// INVISIBLE rather than GONE keeps the dot's space reserved, so the row layout does not
		// shift between new and read messages.
		if(messages.isIsnew()){
			holder.reddot.setVisibility(View.VISIBLE);
		}else {
			holder.reddot.setVisibility(View.INVISIBLE);
		}
		if(messages.isAttachment()){
			holder.attachment.setVisibility(View.VISIBLE);
		}else {
			holder.attachment.setVisibility(View.INVISIBLE);
		}
		
		
		return convertView;
	}

	private static class ViewHolder {
		private TextView sender;
		private TextView theme;
		private TextView time;
		private ImageView reddot;
		private ImageView attachment;
		private BadgeTextView badge;
		private TextView body;
	}
}
