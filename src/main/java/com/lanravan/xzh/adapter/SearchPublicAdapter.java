/*
 * Shows official-account search results in a list: each row is inflated from search_result_info,
 * shows the account's name, and shows a portrait taken from the portrait manager's cache using the
 * account id. The count, the items and the rows all read the list given to the constructor, and
 * each item id is simply its position.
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
import com.lanravan.xzh.chat.bean.SGWOfficialAccountInfo;

import java.util.List;

/**
 * 搜索公众号
 * **/
public class SearchPublicAdapter extends BaseAdapter {

    /**
     * Supplies every row; getCount, getItem and getView all index into it, so it must not be null.
     */
    private List<SGWOfficialAccountInfo> officialAccountInfoList;
    private LayoutInflater mInflater;
    private Context context;
    public SearchPublicAdapter(Context context,
                                List<SGWOfficialAccountInfo> officialAccountInfoList
    ) {

        this.context=context;
        this.officialAccountInfoList = officialAccountInfoList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return officialAccountInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return officialAccountInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row with a null parent and builds a new holder; the
        // convertView passed in is not reused, so the tag set below is never read back here.
        ViewHolder viewHolder = new ViewHolder();
        SGWOfficialAccountInfo officialAccountInfo = officialAccountInfoList.get(position);
        convertView = mInflater.inflate(R.layout.search_result_info, null);
        viewHolder.head = (ImageView) convertView.findViewById(R.id.img_head);
        viewHolder.name = (TextView) convertView.findViewById(R.id.txt_result_name);


        convertView.setTag(viewHolder);
        updateFriendHeadPic(officialAccountInfo.getPubaccount(), viewHolder.head);
        viewHolder.name.setText(officialAccountInfo.getPubname());
        return convertView;
    }
    /**
     * 更新头像
     */
    private void updateFriendHeadPic(String friendId, ImageView headPicImageView) {
        headPicImageView.setImageBitmap(SGWPortraitManager.getInstance().getCachedPortrait(friendId, context.getResources(), R.drawable.cab_list_ico_default_ava, SGWPortraitManager.PortraitType.publicAccount));
    }


    public static class ViewHolder {
        private ImageView head;
        private TextView name;
    }
}
