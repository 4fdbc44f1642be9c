/*
 * Shows the people registered for a company activity, one row per USERAPPLYINFOBean, with name,
 * gender, phone, ID card, pickup point and address. When a check-in label has been set through
 * setDqqd, each row also shows whether that person has checked in and offers a proxy check-in
 * button. The button works only after setISFZR(1). It sends a SetCheckInResult request through
 * OkGo using the token, HDSLID and CHECKINID set earlier. On success the phone is added to
 * signedPhones so later redraws show the row as checked in, and tapping a phone number starts a
 * call to it.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.bean.RspCompanyActivityDetailBean1;
import com.lanravan.xzh.utils.LogUtils;
import com.lanravan.xzh.utils.T;
import com.lanravan.xzh.utils.Utility;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyActivityDetailAdapter1 extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Activity id, sent as a string in the check-in request.
	 */
	int HDSLID;
	private List<RspCompanyActivityDetailBean1.ListBean.USERAPPLYINFOBean> data;
	private int size = 0;
	private String mToken;
	private String DQQD;
	private String CHECKINID;
	private int ISFZR;
	/**
	 * Phones checked in through this adapter while it lives; getView treats them as checked in
	 * even when the bean's CHECKINSTATE still says otherwise.
	 */
	private Set<String> signedPhones = new HashSet<String>();

	public CompanyActivityDetailAdapter1(Context context,
			List<RspCompanyActivityDetailBean1.ListBean.USERAPPLYINFOBean> list) {
		this.inflater = LayoutInflater.from(context);
		this.data = list;
		// The count is fixed here from the list's size at construction, so items added to the list
		// later are not shown.
		this.size = list.size();
		this.context = context;
	}
	public void setToken(String token) {
		this.mToken = token;
	}
	public void setDqqd(String dqqd) {
		this.DQQD = dqqd;
	}
	public void setHDSLID(int hDSLID) {
		HDSLID = hDSLID;
	}

	public void setCHECKINID(String cHECKINID) {
		CHECKINID = cHECKINID;
	}

	public void setISFZR(int iSFZR) {
		ISFZR = iSFZR;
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
		final RspCompanyActivityDetailBean1.ListBean.USERAPPLYINFOBean itemData = data.get(position);
		ViewHolder viewHolder ;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_companyactivitydetail_a, null);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.tv_who = (TextView) convertView.findViewById(R.id.tv_who);
			viewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_gender = (TextView) convertView.findViewById(R.id.tv_gender);
			viewHolder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			viewHolder.tv_idcard = (TextView) convertView.findViewById(R.id.tv_idcard);
			viewHolder.tv_loc = (TextView) convertView.findViewById(R.id.tv_loc);
			viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			viewHolder.tv_allograph = (TextView) convertView.findViewById(R.id.tv_allograph);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_title.setText(itemData.getENTNAME());
		viewHolder.tv_name.setText(itemData.getNAME());
		// Only "M" maps to the first label, and any other value, including an empty one, shows the
		// second.
		viewHolder.tv_gender.setText(itemData.getSEX().equals("M") ? "男" : "女");
		viewHolder.tv_phone.setText(itemData.getPHONE());
		viewHolder.tv_idcard.setText(itemData.getIDCARD());
		if(itemData.getGETONPOINT()!=null&&!"".equals(itemData.getGETONPOINT())){
			viewHolder.tv_loc.setText(itemData.getGETONPOINT());
		}else {
			viewHolder.tv_loc.setText("无");
		}
		viewHolder.tv_address.setText(itemData.getRECEIVEADRESS());
		// Without a check-in label, the status, label and proxy button are all hidden, whatever
		// the check-in state.
		if(DQQD!=null&&!"".equals(DQQD)){
			viewHolder.tv_who.setText(DQQD+":");
			viewHolder.tv_who.setVisibility(View.VISIBLE);
			viewHolder.tv_state.setVisibility(View.VISIBLE);
			// A CHECKINSTATE of 0 counts as already checked in, and then the proxy button is
			// hidden.
			if(itemData.getCHECKINSTATE()==0||signedPhones.contains(itemData.getPHONE())){
				viewHolder.tv_state.setText("已签到");
				viewHolder.tv_allograph.setVisibility(View.INVISIBLE);
			}else {
				viewHolder.tv_state.setText("未签到");
				viewHolder.tv_allograph.setVisibility(View.VISIBLE);
			}
		}else {
			viewHolder.tv_state.setVisibility(View.INVISIBLE);
			viewHolder.tv_who.setVisibility(View.INVISIBLE);
			viewHolder.tv_allograph.setVisibility(View.INVISIBLE);
		}
		final ViewHolder finalViewHolder = viewHolder;
		// A new listener is set on every bind so it captures this row's itemData, while token,
		// HDSLID and CHECKINID are read from the fields at click time, so setters called later
		// still take effect.
		viewHolder.tv_allograph.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ISFZR==1){
					// The current time in milliseconds is formatted by Utility.stampToDate and
					// sent as the check-in TIME.
					long currenttime=System.currentTimeMillis();
					String time=Utility.stampToDate(""+currenttime);
					LogUtils.sys("time==="+time);
					SetCheckInResult(mToken,""+HDSLID,CHECKINID,1,time, finalViewHolder,itemData.getPHONE());
				}else {
					T.showShort(context,"您不是负责人，无法代签");
				}
			}
		});
		viewHolder.tv_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent teleIntent=new Intent();
				// ACTION_CALL dials at once and needs the CALL_PHONE permission; without it
				// startActivity throws a SecurityException.
				teleIntent.setAction(Intent.ACTION_CALL);
				teleIntent.setData(Uri.parse("tel:"+itemData.getPHONE()));
				context.startActivity(teleIntent);
			}
		});
		return convertView;
	}

	/**
	 * Sends one check-in for the given phone as a GET request, and the proxy button passes
	 * CHECKINTYPE 1. The request is tagged with this adapter, so it can be cancelled by that tag.
	 */
	public void SetCheckInResult(String token, String HDSLID, final String checkinid, int CHECKINTYPE, String TIME, final ViewHolder viewHolder,final String phone){

		HttpParams params1 =new HttpParams();
		params1.put("token",token);
		params1.put("HDSLID", HDSLID);
		params1.put("CHECKINID", checkinid);
		params1.put("CHECKINTYPE",CHECKINTYPE);
		params1.put("TIME", TIME);
		params1.put("MOBILENO", phone);
		params1.put("INTERFACE_NAME", "SetCheckInResult");
		OkGo.get("http://xzh.example:7788/xzhweb/XZH2Controller/getApiInformation").tag(this).params(params1).execute(new StringCallback() {
			@Override
			public void onSuccess(String s, Call call, Response response) {
				LogUtils.sys("SetCheckInResult==="+s);
				try {
					JSONObject jsonObject=new JSONObject(s);
					// A RETURN_FLAG of "0" means success, while any other value, or a body that is
					// not JSON or lacks the key, shows the failure toast.
					String code=jsonObject.getString("RETURN_FLAG");
					if(code.equals("0")){
						signedPhones.add(phone);
						// The holder may have been recycled for another row by the time the
						// response arrives, so it is changed only while it still shows the same
						// phone.
						if(TextUtils.equals(viewHolder.tv_phone.getText(), phone)){
							viewHolder.tv_state.setVisibility(View.INVISIBLE);
							viewHolder.tv_who.setVisibility(View.INVISIBLE);
							viewHolder.tv_allograph.setVisibility(View.INVISIBLE);
						}
						T.showShort(context,"签到已成功");
					}else {
						T.showShort(context,"签到失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					T.showShort(context,"签到失败");
				}
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				super.onError(call, response, e);
				LogUtils.sys("onError==="+e);
			}
		});
	}


	class ViewHolder {
		public TextView tv_title;
		public TextView tv_who;
		public TextView tv_state;
		public TextView tv_name;
		public TextView tv_gender;
		public TextView tv_phone;
		public TextView tv_idcard;
		public TextView tv_loc;
		public TextView tv_address;
		public TextView tv_allograph;
	}
}
