/*
 * Lists contacts from a search, showing each contact's cached portrait and name in a
 * search_result_info row. The contact list is a public field read on every call, so a caller can
 * change it and then refresh the adapter.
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
import com.lanravan.xzh.chat.SGWPortraitManager;
import com.lanravan.xzh.chat.bean.SGWUser;

import java.util.List;

public class SearchContactAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	public List<SGWUser> contactList;
	private Context context;
	public SearchContactAdapter(Context context, List<SGWUser> contactList) {
		super();
		this.context = context;
		this.contactList = contactList;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list must not be null; an empty list shows no rows.
		return contactList.size();
	}

	@Override
	public Object getItem(int position) {
		return contactList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 // A new row and holder are built on every call, whatever convertView is passed in.
		 ViewHolder viewHolder = new ViewHolder();
		 SGWUser contact = this.contactList.get(position);
		 convertView = mInflater.inflate(R.layout.search_result_info, null);
		 viewHolder.head = (ImageView) convertView.findViewById(R.id.img_head); 
		 viewHolder.name = (TextView) convertView.findViewById(R.id.txt_result_name); 
		 convertView.setTag(viewHolder);
		 
		 
		 this.updateFriendHeadPic(contact.getUserId(),viewHolder.head);
		 viewHolder.name.setText(contact.getName());
		 return convertView;
	}

	public static class ViewHolder{
    	private ImageView head;//头像
    	private TextView name;//姓名
    }
	
	/**
	 * Looks up the person portrait for the contact id through the SGWPortraitManager cache,
	 * passing cab_list_ico_default_ava as the default drawable.
	 */
	private void updateFriendHeadPic(String contactId, ImageView imgHead)
	{
		imgHead.setImageBitmap(SGWPortraitManager.getInstance().getCachedPortrait(contactId
			 	, context.getResources(), R.drawable.cab_list_ico_default_ava, SGWPortraitManager.PortraitType.person));//获取头像
	}
	
	
}
