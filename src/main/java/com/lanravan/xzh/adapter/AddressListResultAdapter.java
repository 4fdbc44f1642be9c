/*
 * Adapts a list of SGWUser contacts to rows that each show a colored initial badge and the full
 * name. getView inflates cloud_address_list_item only when no recycled row is given, keeps its two
 * TextViews in a ListViewItem tag, then fills them from the user at that position. addDataList and
 * setDataList change the backing list without notifying the list view, so the caller must call
 * notifyDataSetChanged afterwards.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.CloudAddressListActivity;
import com.lanravan.xzh.chat.bean.SGWUser;

import java.util.List;

public class AddressListResultAdapter extends BaseAdapter {

	private Context context;
	private List<SGWUser> userList;
	private CloudAddressListActivity mActivity;

	public AddressListResultAdapter(Context context, List<SGWUser> userList,
			CloudAddressListActivity mActivity) {
		super();
		this.context = context;
		this.userList = userList;
		this.mActivity = mActivity;
	}

	// 获取每行Item的view

	static class ListViewItem {
		private TextView imageView;
		private TextView name;
	}

	@Override
	public int getCount() {

		// A null list counts as an empty adapter, so the view can be attached before any data
		// arrives.
		return userList != null ? userList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewItem listViewItem;

		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.cloud_address_list_item, null);
			listViewItem = new ListViewItem();
			listViewItem.imageView = (TextView) convertView
					.findViewById(R.id.headImage);
			listViewItem.name = (TextView) convertView
					.findViewById(R.id.concatName);
			convertView.setTag(listViewItem);
		} else {
			listViewItem = (ListViewItem) convertView.getTag();
		}
		SGWUser userInfo = userList.get(position);
		// The badge background depends only on position, so neighboring rows get different colors;
		// the badge text is the first character of the name.
		showHeadView(position, listViewItem.imageView, userInfo.getName());
		listViewItem.name.setText(userInfo.getName());

		return convertView;
	}

	private void showHeadView(int position, TextView head, String name) {
		// (position + 1) % 5 maps positions 0 to 4 onto cases 1, 2, 3, 4, 0, so position 0 gets
		// address_one, position 4 gets address_five and position 5 starts over with address_one.
		switch ((position + 1) % 5) {
		case 1:
			head.setBackgroundResource(R.drawable.address_one);
			head.setText(name.substring(0, 1));
			break;
		case 2:
			head.setBackgroundResource(R.drawable.address_two);
			head.setText(name.substring(0, 1));
			break;
		case 3:
			head.setBackgroundResource(R.drawable.address_three);
			head.setText(name.substring(0, 1));
			break;
		case 4:
			head.setBackgroundResource(R.drawable.address_four);
			head.setText(name.substring(0, 1));
			break;
		case 0:
			head.setBackgroundResource(R.drawable.address_five);
			head.setText(name.substring(0, 1));
			break;
		default:
			break;
		}
	}

	/**
	 * Appends into the List object already held, so a list passed in earlier grows as well; when
	 * none is held, the new list is adopted as it is.
	 */
	public void addDataList(List<SGWUser> dataList) {
		if (userList == null) {
			userList = dataList;
		} else {
			userList.addAll(dataList);
		}
	}

	public void setDataList(List<SGWUser> dataList) {
		userList = dataList;
	}

	public List<SGWUser> getUserList() {
		return userList;
	}

}
