/*
 * Shows the reservations of a company activity, one row per ListBean, with the reserver's name, a
 * phone number that can be tapped and an inner ListView of that reservation's YYINFO entries. The
 * name and phone are split out of one combined string. On every bind the inner list gets a new
 * CompanyActivityDetailBAdapterDetail, and then Utility.setListViewHeightBasedOnChildren adjusts
 * its height.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.bean.RspCompanyActivityDetailBean2;
import com.lanravan.xzh.utils.LogUtils;
import com.lanravan.xzh.utils.Utility;

import java.util.List;

public class CompanyActivityDetailBAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;

	private List<RspCompanyActivityDetailBean2.ListBean> data;
	private int size = 0;
	private String mToken;

	public CompanyActivityDetailBAdapter(Context context,
			List<RspCompanyActivityDetailBean2.ListBean> list) {
		this.inflater = LayoutInflater.from(context);
		this.data = list;
		// getCount returns this size captured at construction, not the list's current size.
		this.size = list.size();
		this.context = context;
	}
	public void setToken(String token) {
		this.mToken = token;
	}
	@Override
	public int getCount() {
		return size;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RspCompanyActivityDetailBean2.ListBean itemData = data.get(position);
		ViewHolder viewHolder ;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_companyactivitydetail_b, null);
			viewHolder.tv_reservation_person = (TextView) convertView
					.findViewById(R.id.tv_reservation_person);
			viewHolder.tv_reservation_phone = (TextView) convertView
					.findViewById(R.id.tv_reservation_phone);
			viewHolder.listview = (ListView) convertView
					.findViewById(R.id.listview);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// the field holds the name followed by an 11-digit phone number
		String yyrxmdh=itemData.getYYRXMDH();
		// For a value of two name characters followed by 11 digits, the length is 13, so phone is
		// substring(2, 13) and name is substring(0, 2). A value shorter than 11 characters makes
		// substring throw.
		final String phone=yyrxmdh.substring(yyrxmdh.length()-11,yyrxmdh.length());
		LogUtils.sys("phone==="+phone);
		String name=yyrxmdh.substring(0,yyrxmdh.length()-11);

		viewHolder.tv_reservation_person.setText("预约人:"+name);
		viewHolder.tv_reservation_phone.setText(phone);
		// phone is final so the listener captures this row's number, and each bind replaces the
		// previous listener.
		viewHolder.tv_reservation_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent teleIntent=new Intent();
				teleIntent.setAction(Intent.ACTION_CALL);
				teleIntent.setData(Uri.parse("tel:"+phone));
				context.startActivity(teleIntent);
			}
		});

		List<RspCompanyActivityDetailBean2.ListBean.YYINFOBean> yyinfo=itemData.getYYINFO();
		CompanyActivityDetailBAdapterDetail adapter=new CompanyActivityDetailBAdapterDetail(context,yyinfo);
		// Replacing the inner adapter on every bind keeps a recycled row from showing another
		// reservation's entries.
		viewHolder.listview.setAdapter(adapter);
		Utility.setListViewHeightBasedOnChildren(viewHolder.listview);
		return convertView;
	}

	class ViewHolder {
		public TextView tv_reservation_person;
		public TextView tv_reservation_phone;
		public ListView listview;
	}
}
