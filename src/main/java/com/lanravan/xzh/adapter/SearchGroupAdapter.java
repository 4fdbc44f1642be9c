/*
 * Lists group chats found by a search, showing each group's cached portrait and name in a
 * search_result_info row. The portrait key is the id that SGWStringUtil.parseUserId extracts from
 * the group's JID.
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
import com.lanravan.xzh.chat.bean.SGWGroupChat;
import com.lanravan.xzh.chat.util.SGWStringUtil;

import java.util.List;

public class SearchGroupAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
    public List<SGWGroupChat> groupList;
    private Context context;
	public SearchGroupAdapter(Context context,
			List<SGWGroupChat> groupList) {
		super();
		this.context = context;
		this.groupList = groupList;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// groupList is public and read on every call, so a caller's edits show after a refresh; it
		// must not be null.
		return groupList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 // A new row and holder are made on every call, so nothing from an earlier row carries
		 // over.
		 ViewHolder viewHolder = new ViewHolder();
		 SGWGroupChat group = this.groupList.get(position);
		 convertView = mInflater.inflate(R.layout.search_result_info, null);
    	 viewHolder.head = (ImageView) convertView.findViewById(R.id.img_head); 
    	 viewHolder.name = (TextView) convertView.findViewById(R.id.txt_result_name); 
    	 convertView.setTag(viewHolder);
    	 
    	 
    	 this.updateFriendHeadPic(SGWStringUtil.parseUserId(group.getJid()),viewHolder.head);
    	 viewHolder.name.setText(group.getName());
    	 return convertView;
	}
	
	public static class ViewHolder{
    	private ImageView head;//头像
    	private TextView name;//姓名
    }
	
	
	/**
	 * Always requests a group portrait, passing cab_list_ico_group as the default drawable.
	 */
	private void updateFriendHeadPic(String groupId, ImageView imgHead) {
		imgHead.setImageBitmap(SGWPortraitManager.getInstance().getCachedPortrait(groupId
			 	, context.getResources(), R.drawable.cab_list_ico_group, SGWPortraitManager.PortraitType.group));
	}

}
