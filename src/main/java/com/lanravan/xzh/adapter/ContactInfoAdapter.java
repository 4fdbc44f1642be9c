/*
 * Turns one SGWUser's contact fields into list rows, each showing a label and a value, for two
 * page types. initData copies the fields into a list in a fixed order, including the first mobile
 * phone only when pageType is 0. getView then labels each row from the contact_info_list_items
 * string array by mapping its position to one of the index constants. refreshUserInfo swaps in a
 * new user, rebuilds the list and asks the list view to redraw.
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
import com.lanravan.xzh.chat.bean.SGWUser;

import java.util.ArrayList;
import java.util.List;

public class ContactInfoAdapter extends BaseAdapter {

	/**
	 * Label indexes into contact_info_list_items, in the same order initData fills the list. With
	 * pageType 1, row positions are shifted up by one before being matched against these.
	 */
	public static final int MOBILEPHONE1 = 0;
	public static final int TELEPHONE = 1;
	public static final int EMAIL = 2;
	public static final int ADDRESS = 3;
	public static final int POSITIONNAME = 4;
	public static final int SIGNNAME = 5;
	public static final int MOBILEPHONE2 = 6;
	public static final int MOBILEPHONE3 = 7;

	private SGWUser mUserInfo;
	private List<String> mContactInfoList;
	private int pageType;

	private LayoutInflater mInflater;

	private static class ViewHolder {
		private ImageView arrow;
		private TextView field;
		private TextView fieldValue;
	}

	public ContactInfoAdapter(Context context, SGWUser userInfo, int pageType) {

		mInflater = LayoutInflater.from(context);
		mUserInfo = userInfo;
		this.pageType = pageType;
		initData();
	}

	private void initData() {

		String mobilePhone1 = mUserInfo.getMobilephone1();
		String telePhone = mUserInfo.getTelephone();
		String email = mUserInfo.getEmail();
		String address = mUserInfo.getAddress();
		String positionName = mUserInfo.getPositonName();
		String signName = mUserInfo.getSignName();

		String mobilePhone2 = mUserInfo.getMobilephone2();
		String mobilePhone3 = mUserInfo.getMobilephone3();

		mContactInfoList = new ArrayList<String>();

		// The order of the adds below must match the constants. With the first mobile phone
		// present the list has eight rows; without it, seven.
		if (pageType == 0) {
			mContactInfoList.add(mobilePhone1);
		}

		mContactInfoList.add(telePhone);
		mContactInfoList.add(email);
		mContactInfoList.add(address);
		mContactInfoList.add(positionName);
		mContactInfoList.add(signName);
		mContactInfoList.add(mobilePhone2);
		mContactInfoList.add(mobilePhone3);
	}

	@Override
	public int getCount() {
		return mContactInfoList != null ? mContactInfoList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mContactInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.contact_info_list_item,
					null);

			holder = new ViewHolder();

			holder.field = (TextView) convertView
					.findViewById(R.id.tv_contact_info_field);
			holder.fieldValue = (TextView) convertView
					.findViewById(R.id.tv_contact_info_field_value);
			holder.arrow = (ImageView) convertView
					.findViewById(R.id.iv_contact_info_arrow);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 设置数据
		String value = (String) getItem(position);

		holder.fieldValue.setText(value);

		// The arrow follows whether the value has non-blank text. The switch below may hide it
		// again for fields that never show it.
		if (value != null && !value.trim().equals("")) {
			holder.arrow.setVisibility(View.VISIBLE);
		} else {
			holder.arrow.setVisibility(View.INVISIBLE);
		}

		// 如果是个人信息界面，因为没有显示手机号码字段，因此在此做处理，使得其他字段都向后移一位
		if (pageType == 1) {
			// Example: with pageType 1, row 0 holds the telephone. Shifting makes position 1,
			// which matches TELEPHONE and picks items[1].
			position += 1;
		}

		String[] items = mInflater.getContext().getResources()
				.getStringArray(R.array.contact_info_list_items);

		switch (position) {
		case MOBILEPHONE1:
			holder.field.setText(items[0]);
			break;
		case TELEPHONE:
			holder.field.setText(items[1]);
			break;
		case EMAIL:
			holder.field.setText(items[2]);
			// Email, address, position and sign rows always hide the arrow, overriding the
			// visibility chosen from the value above.
			holder.arrow.setVisibility(View.INVISIBLE);
			break;
		case ADDRESS:
			holder.field.setText(items[3]);
			holder.arrow.setVisibility(View.INVISIBLE);
			break;
		case POSITIONNAME:
			holder.field.setText(items[4]);
			holder.arrow.setVisibility(View.INVISIBLE);
			break;
		case SIGNNAME:
			holder.field.setText(items[5]);
			holder.arrow.setVisibility(View.INVISIBLE);
			break;
		case MOBILEPHONE2:
			holder.field.setText(items[6]);
			break;
		case MOBILEPHONE3:
			holder.field.setText(items[7]);
			break;
		default:
			break;
		}

		return convertView;
	}

	/**
	 * Rebuilds the rows from the new user and notifies observers, so visible rows are rebound with
	 * the new values.
	 */
	public void refreshUserInfo(SGWUser userInfo) {
		mUserInfo = userInfo;
		initData();
		notifyDataSetChanged();
	}

	public Context getContext() {
		return this.mInflater.getContext();
	}
}
