/*
 * Lists conversations found by a search, with each row showing the other party's portrait and
 * name. getView parses an id from the conversation's receipt JID and picks a person or a group
 * portrait based on its chat type.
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
import com.lanravan.xzh.chat.bean.SGWConversation;
import com.lanravan.xzh.chat.bean.SGWMessage;
import com.lanravan.xzh.chat.util.SGWStringUtil;

import java.util.List;

public class SearchConversationAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
    public List<SGWConversation> conversationList;
    private Context context;
	public SearchConversationAdapter(Context context,
			List<SGWConversation> conversationList) {
		super();
		this.context = context;
		this.conversationList = conversationList;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// conversationList is public and read on every call, so a caller may swap or edit it and
		// then refresh.
		return conversationList.size();
	}

	@Override
	public Object getItem(int position) {
		return conversationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 // Each call inflates a new row and holder; convertView is replaced rather than reused.
		 ViewHolder viewHolder = new ViewHolder();
		 SGWConversation conversation = this.conversationList.get(position);
		 convertView = mInflater.inflate(R.layout.search_result_info, null);
    	 viewHolder.head = (ImageView) convertView.findViewById(R.id.img_head); 
    	 viewHolder.name = (TextView) convertView.findViewById(R.id.txt_result_name); 
    	 convertView.setTag(viewHolder);
    	 
    	 
    	 // The id comes from the receipt JID through SGWStringUtil.parseUserId, and the same
    	 // parsing is used for group conversations.
    	 this.updateFriendHeadPic(SGWStringUtil.parseUserId(conversation.getReceiptJid()),
    			 conversation.getChatType(),viewHolder.head);
    	 viewHolder.name.setText(conversation.getReceiptName());
    	 return convertView;
	}
	
	public static class ViewHolder{
    	private ImageView head;//头像
    	private TextView name;//姓名
    }
	
	
	/**
	 * CHAT conversations get a person portrait with the default avatar; every other chat type,
	 * including null, falls through to the group portrait with the group icon.
	 */
	private void updateFriendHeadPic(String targetId, SGWMessage.ChatType chatType,
			ImageView imgHead) {
		if (SGWMessage.ChatType.CHAT.equals(chatType)) {	
			imgHead.setImageBitmap(SGWPortraitManager.getInstance().getCachedPortrait(targetId
			 	, context.getResources(), R.drawable.cab_list_ico_default_ava, SGWPortraitManager.PortraitType.person));
	    } else {
	    	imgHead.setImageBitmap(SGWPortraitManager.getInstance().getCachedPortrait(targetId
				 	, context.getResources(), R.drawable.cab_list_ico_group, SGWPortraitManager.PortraitType.group));
	    }	
	}

}
