/*
 * Lists a user's enrolled activities, with each row showing the title, check-in state, participant
 * details and pickup point, plus three actions: check in, evaluate and change the registration.
 * Check-in state comes from the row's BRQDJG bean, and the current check-in window comes from the
 * first DQQDXX entry. The status and check-in button show only while the device clock is inside
 * that window. Tapping check-in sends a GET request through OkGo; when RETURN_FLAG is "0", the
 * bean is marked checked in and the list redraws. The token, ENTID and telephone from the setters
 * are read when a button is tapped, so they must be set by then.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.ActivityEvaluationActivity;
import com.lanravan.xzh.activity.ConfirmationChangeActivity;
import com.lanravan.xzh.bean.RspMyActivityBean1;
import com.lanravan.xzh.utils.LogUtils;
import com.lanravan.xzh.utils.T;
import com.lanravan.xzh.utils.Utility;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import java.io.Serializable;
import java.text.ParseException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyActivityAdapter1 extends BaseAdapter{
    /**
     * Copied from the list once in the constructor, and getCount returns it, so items added to the
     * list later are not counted.
     */
    private int size = 0;
    private LayoutInflater inflater;
    private List<RspMyActivityBean1.ListBean> data;
    private Context context;
    /**
     * Stays null until setToken is called; it is sent with check-in and passed to the change
     * screen.
     */
    private String mToken;
    private int ENTID;
    private String telephone;

    public MyActivityAdapter1(Context ctx, List<RspMyActivityBean1.ListBean> data) {
        inflater = LayoutInflater.from(ctx);
        this.data = data;
        this.size = data.size();
        context = ctx;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    public void setEntid(int ENTID) {
        this.ENTID = ENTID;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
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

    /**
     * Rewritten on every getView call, so it holds only the pickup point list of the row bound
     * most recently.
     */
    List<RspMyActivityBean1.ListBean.GETONPOINTLISTBean> getonpointlist ;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        final RspMyActivityBean1.ListBean bean;

        // The bean is final, so the listeners created below capture this row; each bind sets new
        // listeners, so a recycled view acts on its new row.
        bean = data.get(position);

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_activity1, null);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
            viewHolder.tv_value = (TextView) convertView.findViewById(R.id.tv_value);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_gender = (TextView) convertView.findViewById(R.id.tv_gender);
            viewHolder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
            viewHolder.tv_idcard = (TextView) convertView.findViewById(R.id.tv_idcard);
            viewHolder.tv_loc = (TextView) convertView.findViewById(R.id.tv_loc);
            viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            viewHolder.tv_modify = (TextView) convertView.findViewById(R.id.tv_modify);
            viewHolder.tv_state_name = (TextView) convertView.findViewById(R.id.tv_state_name);
            viewHolder.tv_sign = (TextView) convertView.findViewById(R.id.tv_sign);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        getonpointlist = bean.getGETONPOINTLIST();

        viewHolder.tv_title.setText(bean.getHDSLTITLE());

        //是否已签到
        final RspMyActivityBean1.ListBean.BRQDJGBean brqdjg = bean.getBRQDJG();
        // ISCHECKIN 0 shows "checked in" and 1 shows "not checked in"; the click handler below
        // uses the same meaning.
        if(brqdjg.getISCHECKIN()==0){
            viewHolder.tv_state.setText("状态:已签到");
        }
        else if(brqdjg.getISCHECKIN()==1){
            viewHolder.tv_state.setText("状态:未签到");
        }

        //是否在签到时间内
        List<RspMyActivityBean1.ListBean.DQQDXXBean> dqqdxx1 = bean.getDQQDXX();
        // Only the first DQQDXX entry counts as the current check-in; an empty list hides the
        // check-in name, status and button.
        if(dqqdxx1.size()!=0){
            viewHolder.tv_state_name.setText("当前签到:"+bean.getDQQDXX().get(0).getCHECKINNAME());
            if(bean.getDQQDXX() != null || !"".equals(bean.getDQQDXX())){
                List<RspMyActivityBean1.ListBean.DQQDXXBean> dqqdxx = bean.getDQQDXX();
                final RspMyActivityBean1.ListBean.DQQDXXBean dqqdxxBean = dqqdxx.get(0);

                long currenttime = System.currentTimeMillis(); //当前时间
                LogUtils.sys("currenttime==="+currenttime);
                long starttime = 0,endtime = 0;
                try {
                    // Utility.dateToStamp2 turns both times into epoch milliseconds, which are
                    // compared with the clock using inclusive bounds. For example, with a window
                    // from 9:00 to 10:00 and the time exactly 10:00, the views stay visible.
                    starttime = Utility.dateToStamp2(dqqdxxBean.getSTARTTIME());
                    endtime = Utility.dateToStamp2(dqqdxxBean.getENDTIME());
                    LogUtils.sys("starttime==="+starttime);
                    LogUtils.sys("endtime==="+endtime);

                    if(currenttime>=starttime&&currenttime<=endtime){

                        viewHolder.tv_state_name.setVisibility(View.VISIBLE);
                        viewHolder.tv_state.setVisibility(View.VISIBLE);
                        viewHolder.tv_sign.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.tv_state_name.setVisibility(View.INVISIBLE);
                        viewHolder.tv_state.setVisibility(View.INVISIBLE);
                        viewHolder.tv_sign.setVisibility(View.INVISIBLE);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }else{
            viewHolder.tv_state_name.setVisibility(View.INVISIBLE);
            viewHolder.tv_state.setVisibility(View.INVISIBLE);
            viewHolder.tv_sign.setVisibility(View.INVISIBLE);
        }


        //签到
        viewHolder.tv_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An already checked-in bean only shows a toast and sends no request.
                if(brqdjg.getISCHECKIN()==0){
                    T.showShort(context,"您已签到");
                }
                else if(brqdjg.getISCHECKIN()==1){

                    if(bean.getDQQDXX() != null || !"".equals(bean.getDQQDXX())){
                        RspMyActivityBean1.ListBean.DQQDXXBean dqqdxxBean = bean.getDQQDXX().get(0);

                        long currenttime = System.currentTimeMillis(); //当前时间
                        LogUtils.sys( "currenttime===" + currenttime);
                        long starttime = 0,endtime = 0;
                        try {
                            starttime = Utility.dateToStamp2(dqqdxxBean.getSTARTTIME());
                            endtime = Utility.dateToStamp2(dqqdxxBean.getENDTIME());
                            LogUtils.sys("starttime==="+starttime);
                            LogUtils.sys("endtime==="+endtime);

                            // Same inclusive check as when drawing; a tap after the end time shows
                            // "check-in expired" and sends nothing.
                            if(currenttime>=starttime&&currenttime<=endtime){

                                // The tap time, formatted by Utility.stampToDate2, is sent as TIME
                                // together with the activity ID, the check-in ID of the first
                                // DQQDXX entry and a CHECKINTYPE of 0.
                                String time = Utility.stampToDate2(currenttime+"");
                                LogUtils.sys("time==="+time);
                                SetCheckInResult(mToken,bean.getHDSLID()+"",dqqdxxBean.getCHECKINID()+"",0,time,brqdjg,telephone);
                            }else{
                                T.showShort(context,"签到已过期");
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        });


        viewHolder.tv_name.setText(bean.getNAME());
        // "M" shows male and any other value shows female.
        viewHolder.tv_gender.setText(bean.getSEX().equals("M")?"男":"女");
        viewHolder.tv_phone.setText(bean.getPHONE());
        viewHolder.tv_idcard.setText(bean.getIDCARD());
        // A null or empty pickup point is shown as "无" (none).
        if(bean.getGETONPOINT()!=null&& !"".equals(bean.getGETONPOINT()))
            viewHolder.tv_loc.setText(bean.getGETONPOINT());
        else
            viewHolder.tv_loc.setText("无");
        viewHolder.tv_address.setText(bean.getRECEIVEADRESS());

        viewHolder.tv_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ISCANEVALU 0 allows evaluation. Then ISDOEVALU 0 means an evaluation already
                // exists, and any other value opens the evaluation screen with the activity ID. A
                // non-zero ISCANEVALU shows "cannot evaluate yet".
                if(bean.getISCANEVALU()==0) {
                    if(bean.getISDOEVALU()==0) {
                        T.showShort(context,"您已评价");
                    }else {
                        Intent intent = new Intent(context, ActivityEvaluationActivity.class);
                        intent.putExtra("HDSLID", bean.getHDSLID());
                        context.startActivity(intent);
                    }
                }
                else T.showShort(context,"暂时无法评价");
            }
        });

        viewHolder.tv_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the row's participant details, the token, ENTID and the activity ID. The
                // pickup point list is cast to Serializable, so its runtime type must implement
                // that interface or the cast throws ClassCastException.
                Intent intent = new Intent(context, ConfirmationChangeActivity.class);
                intent.putExtra("name", bean.getNAME());
                intent.putExtra("gender", bean.getSEX());
                intent.putExtra("phone", bean.getPHONE());
                intent.putExtra("idcard", bean.getIDCARD());
                intent.putExtra("loc", bean.getGETONPOINT());
                intent.putExtra("address", bean.getRECEIVEADRESS());
                intent.putExtra("ENTID", ENTID);
                intent.putExtra("token", mToken);
                intent.putExtra("HDSLID", bean.getHDSLID());
                intent.putExtra("POINT",(Serializable)bean.getGETONPOINTLIST());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Sends the check-in to one endpoint that picks the operation from INTERFACE_NAME. The request
     * is tagged with this adapter, so OkGo can cancel it by that tag. brqdjg is the row's own bean
     * and is updated on success.
     */
    public void SetCheckInResult( String token,  String HDSLID,  String CHECKINID,  int CHECKINTYPE,  String TIME,final RspMyActivityBean1.ListBean.BRQDJGBean brqdjg, String MOBILENO) {

            HttpParams params1 = new HttpParams();
        params1.put("token", token);
        params1.put("HDSLID", HDSLID);
        params1.put("CHECKINID", CHECKINID);
        params1.put("CHECKINTYPE",CHECKINTYPE);//签到类型

        params1.put("TIME", TIME);
        params1.put("MOBILENO", MOBILENO);//手机号码
        params1.put("INTERFACE_NAME", "SetCheckInResult");

        OkGo.<String>get("http://service.example:7788/xzhweb/XZH2Controller/getApiInformation")
                .tag(this)
                .params(params1)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String response, Call call, Response response2) {

                        LogUtils.sys("SetCheckInResult==="+response);
                        try {
                            JSONObject jb =new JSONObject(response);
                            // A RETURN_FLAG of "0" means success and any other value shows a
                            // failure toast. A body that is not JSON, or has no such key, throws
                            // JSONException, which is only printed with no toast.
                            String code = jb.getString("RETURN_FLAG");
                            if(code.equals("0")){
                                T.showShort(context,"签到已成功");
                                // Changing the bean in place makes the redraw show "checked in",
                                // and later taps report "already checked in" without reloading
                                // data.
                                brqdjg.setISCHECKIN(0);
                                notifyDataSetChanged();
                            }else{
                                T.showShort(context,"签到失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        LogUtils.sys("onError==="+e);
                    }
                });
    }


    /**
     * Cached in the row's tag so findViewById runs only when a row is first inflated.
     */
    class ViewHolder{
        public TextView tv_address;
        public TextView tv_gender;
        public TextView tv_idcard;
        public TextView tv_loc;
        public TextView tv_modify;
        public TextView tv_name;
        public TextView tv_phone;
        public TextView tv_sign;
        public TextView tv_state;
        public TextView tv_state_name;
        public TextView tv_title;
        public TextView tv_value;
    }
}
