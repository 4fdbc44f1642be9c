/*
 * Lists enrolled activities that have bookings. Each row has a title, a nested list of booking
 * results drawn by MyActivityAdapter2Detail, and buttons to evaluate or to change the plan. Each
 * bind gives the nested ListView a new detail adapter and then resizes it with
 * Utility.setListViewHeightBasedOnChildren, so every entry shows inside the outer row. The token
 * and ENTID come from setters; only ENTID is passed to the plan-change screen.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.ActivityEvaluationActivity;
import com.lanravan.xzh.activity.ActivityPlanChangeActivity;
import com.lanravan.xzh.bean.RspMyActivityBean2;
import com.lanravan.xzh.utils.T;
import com.lanravan.xzh.utils.Utility;

import java.io.Serializable;
import java.util.List;

public class MyActivityAdapter2 extends BaseAdapter{
    /**
     * Set once from the list in the constructor and returned by getCount, so items added to the
     * list later are not counted.
     */
    private int size = 0;
    private LayoutInflater inflater;
    private List<RspMyActivityBean2.ListBean> data;
    private Context context;
    private String mToken;
    private int ENTID;

    public MyActivityAdapter2(Context ctx, List<RspMyActivityBean2.ListBean> data) {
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
     * Both fields are rewritten on each bind, so they hold the lists of the row bound most
     * recently.
     */
    List<RspMyActivityBean2.ListBean.YYRESULTBean> list ;
    List<RspMyActivityBean2.ListBean.ROOMTYPELISTBean> roomtypelist;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // The bean is final so the listeners set below act on this row, even when the view is
        // recycled for another position.
        final RspMyActivityBean2.ListBean bean = data.get(position);

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_activity2, null);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_value = (TextView) convertView.findViewById(R.id.tv_value);
            viewHolder.tv_modify = (TextView) convertView.findViewById(R.id.tv_modify);
            viewHolder.listview = (ListView) convertView.findViewById(R.id.listview);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        roomtypelist = bean.getROOMTYPELIST();
        viewHolder.tv_title.setText(bean.getHDSLTITLE());
        list = bean.getYYRESULT();
        // A new adapter per bind stops a recycled row from showing the previous row's bookings.
        MyActivityAdapter2Detail adapter = new MyActivityAdapter2Detail(context,list);
        viewHolder.listview.setAdapter(adapter);
        // Must run after setAdapter, because the height is measured from the children of the
        // adapter just set.
        Utility.setListViewHeightBasedOnChildren(viewHolder.listview);

        viewHolder.tv_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ISCANEVALU 0 allows evaluation; then ISDOEVALU 0 means already evaluated, and
                // any other value opens the evaluation screen.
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
                // The screen receives the activity's start and end times, its ID and ENTID. Both
                // lists are cast to Serializable, so a runtime type that does not implement it
                // throws ClassCastException.
                Intent intent = new Intent(context, ActivityPlanChangeActivity.class);
                intent.putExtra("startTime", bean.getSTARTTIME());
                intent.putExtra("endTime", bean.getENDTIME());
                intent.putExtra("HDSLID", bean.getHDSLID());
                intent.putExtra("ENTID", ENTID);
                intent.putExtra("ROOMTYPE",(Serializable) bean.getROOMTYPELIST());
                intent.putExtra("lists",(Serializable)bean.getYYRESULT());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Cached in the view's tag so views are looked up only when a row is first inflated.
     */
    class ViewHolder{
        public ListView listview;
        public TextView tv_modify;
        public TextView tv_title;
        public TextView tv_value;
    }
}
