/*
 * Renders an editable list of booking entries (YYRESULT) for an activity plan. getView binds each
 * entry's name, phone, ID card, sex, reservation time and room choice into a recycled row. Edits
 * are written straight back into that entry through text watchers and a sex listener. Typing a
 * valid 11-digit phone calls GetUserApplyInfo, which fills the row from the server. The date icon
 * on the first row opens a calendar dialog bounded by startTime and endTime, and confirming a date
 * sets it on every entry. setRoomList must be called before the list is drawn, because getView
 * iterates roomList.
 */
package com.lanravan.xzh.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.bean.Room;
import com.lanravan.xzh.bean.YYRESULT;
import com.lanravan.xzh.utils.DateUtil;
import com.lanravan.xzh.utils.LogUtils;
import com.lanravan.xzh.utils.T;
import com.lanravan.xzh.utils.Utility;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.squareup.timessquare.CalendarPickerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPlanAdapter extends BaseAdapter {
    private List<YYRESULT> datas;
    private Context context;
    public Map<String, String> editorValue = new HashMap<>();
    private LayoutInflater inflater;
    private RecyclerView.LayoutManager mLayoutManager;
    RoomAdapter mAdapter;
    List<Room> roomList;
    List<Map<Integer, String>> p = new ArrayList<>();
    private Activity activity;
    /**
     * Calendar view for the date dialog. getView replaces it with a fresh inflation on every call,
     * and showCalendarInDialog uses whichever view was inflated last.
     */
    private CalendarPickerView dialogView;
    /**
     * Date strings parsed with DateUtil.string2Date. They bound the selectable calendar range, and
     * endTime also decides whether the activity has expired.
     */
    String startTime, endTime;
    private AlertDialog theDialog;
    /**
     * Last date confirmed in the dialog, formatted by DateUtil.dateToStrLong. It stays null until
     * the user confirms a date once.
     */
    private String Time;

    public String getTime() {
        return Time;
    }

    public void setRoomList(List<Room> roomList) {
        this.roomList = roomList;
    }

    /**
     * datas is kept by reference and its entries are edited in place, so the caller's list sees
     * every change made in the rows.
     */
    public ActivityPlanAdapter(List<YYRESULT> datas, Context context, Activity activity, String startTime, String endTime) {
        this.datas = datas;
        this.context = context;
        this.activity = activity;
        inflater = LayoutInflater.from(context);
        this.startTime = startTime;
        this.endTime = endTime;
        initData();
    }

    private void initData() {
        editorValue.clear();
    }


    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Rows are inflated once and then reused. The text watchers are attached only at
        // inflation, so they find the current entry through the EditText tags set further down
        // rather than holding one entry.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_plan_detail_item, null);
            holder = new ViewHolder();
            holder.etName = (EditText) convertView.findViewById(R.id.et_name);
            holder.etPhone = (EditText) convertView.findViewById(R.id.et_phone);
            holder.etCard = (EditText) convertView.findViewById(R.id.et_card);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tvOrder = (TextView) convertView.findViewById(R.id.tv_order);
            holder.tvZifei = (TextView) convertView.findViewById(R.id.tv_zifei);
            holder.rgSex = (RadioGroup) convertView.findViewById(R.id.rg_sex);
            holder.rbBoy = (RadioButton) convertView.findViewById(R.id.btn_boy);
            holder.rbGirl = (RadioButton) convertView.findViewById(R.id.btn_girl);
            holder.ivDate = (ImageView) convertView.findViewById(R.id.iv_date);
            holder.recyclerView = (RecyclerView) convertView.findViewById(R.id.recycler);
            holder.etName.addTextChangedListener(new MyTextWatcher(holder, "etName"));
            holder.etPhone.addTextChangedListener(new MyTextWatcher(holder, "etPhone"));
            holder.etCard.addTextChangedListener(new MyTextWatcher(holder, "etCard"));
            convertView.setTag(holder);
            System.out.println("qwqwqwqwqw===");


        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the first row shows the date icon. INVISIBLE keeps its space so that all rows line
        // up.
        if (position == 0) {
            holder.ivDate.setVisibility(View.VISIBLE);
        } else {
            holder.ivDate.setVisibility(View.INVISIBLE);
        }
        System.out.println("12313213s===");
        final ViewHolder holder1 = holder;
        final int pos = position;
        final YYRESULT yyresult = datas.get(position);

        // Each bind gives the row's RecyclerView a new horizontal LinearLayoutManager, because a
        // layout manager can be attached to only one RecyclerView.
        mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        holder.recyclerView.setLayoutManager(mLayoutManager);

        // Marks in the shared roomList each room whose CODE, as a string, equals this entry's
        // ROOMTYPECODE; for example, CODE 3 matches "3", and every other room becomes unselected.
        for (int i = 0; i < roomList.size(); i++) {
            if (yyresult.getROOMTYPECODE().equals("" + roomList.get(i).getCODE())) {
                roomList.get(i).setSelelct(true);
            } else {
                roomList.get(i).setSelelct(false);
            }

        }

        // Each row gets its own copy of the rooms, so a selection in one row shows in no other.
        List<Room> rowRooms = new ArrayList<>();
        for (Room room : roomList) {
            rowRooms.add(new Room(room.getCODE(), room.getName(), room.isSelelct()));
        }
        mAdapter = new RoomAdapter(context, rowRooms);
        mAdapter.setYYRESULT(yyresult);
        holder.recyclerView.setAdapter(mAdapter);
        // The tags must be set before the setText calls below. setText fires the watchers, which
        // write into the tagged entry, so with a stale tag a recycled row would copy this entry's
        // text into the entry it showed before.
        holder.etName.setTag(yyresult);
        holder.etPhone.setTag(yyresult);
        holder.etCard.setTag(yyresult);
        holder.etName.setText(yyresult.getNAME());
        // The fee label is hidden on the first two rows and shown from the third row on (position
        // 2 and up).
        if (position == 0 || position == 1) {
            holder.tvZifei.setVisibility(View.GONE);
        } else {
            holder.tvZifei.setVisibility(View.VISIBLE);
        }
        // The order number is one-based: position 0 shows "1".
        holder.tvOrder.setText(String.valueOf(position + 1));
        holder.etPhone.setText(yyresult.getPHONE());
        holder.etCard.setText(yyresult.getIDCARD());
        holder.tvTime.setText(yyresult.getRESTIME());
        // The old listener holds the entry this row showed before. Removing it first stops the
        // setChecked calls below from writing this entry's sex into that entry.
        holder.rgSex.setOnCheckedChangeListener(null);
        // Any SEX other than "M" checks the girl button.
        if (yyresult.getSEX().equals("M")) {
            holder.rbBoy.setChecked(true);
        } else {
            holder.rbGirl.setChecked(true);
        }
        // checkedId picks the value that is written. An id that matches neither button leaves SEX
        // unchanged.
        holder.rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.btn_boy:
                        LogUtils.sys("0===");
                        yyresult.setSEX("M");
                        break;
                    case R.id.btn_girl:
                        LogUtils.sys("1===");
                        yyresult.setSEX("F");
                        break;
                }
            }
        });
        dialogView = (CalendarPickerView) activity.getLayoutInflater().inflate(R.layout.dialog, null, false);
        holder.ivDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicks are refused once endTime has passed, comparing millisecond timestamps.
                // Otherwise the dialog is shown and the calendar is set up from startTime to
                // endTime with today pre-selected.
                if (DateUtil.string2Date(endTime).getTime() < new Date().getTime()) {
                    T.showShort(activity, "活动已经过期！");
                } else {
                    String title = "预约时间";
                    showCalendarInDialog(title, holder1, pos);
                    dialogView.init(DateUtil.string2Date(startTime), DateUtil.string2Date(endTime)).withSelectedDate(new Date());
                    System.out.println(DateUtil.string2Date("2017-09-01").getTime());
                    System.out.println(new Date().getTime());
                    System.out.println(DateUtil.string2Date("2017-09-31").getTime());
                }

            }
        });

        return convertView;
    }

    /**
     * Copies each edit of one of the row's three fields into the entry tagged on that field. type
     * picks the field ("etName", "etPhone" or "etCard"), and any other type does nothing.
     */
    class MyTextWatcher implements TextWatcher {

        private ViewHolder mHolder;
        private String type;

        public MyTextWatcher(ViewHolder holder, String type) {
            mHolder = holder;
            this.type = type;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s == null) {
                return;
            }
            System.out.println("afterTextChanged===" + s);
            YYRESULT yyresult;
            switch (type) {
                case "etName":
                    yyresult = (YYRESULT) mHolder.etName.getTag();
                    yyresult.setNAME(s.toString());
                    break;
                case "etPhone":
                    yyresult = (YYRESULT) mHolder.etPhone.getTag();
                    yyresult.setPHONE(s.toString());
                    if (s != null || !"".equals(s)) {
                        // A lookup is sent only when the text is exactly 11 characters long and
                        // Utility.isMobileNO accepts it. For example, 10 digits send nothing, and
                        // each edit that leaves 11 valid digits sends a new request.
                        if (s.toString().length() == 11) {
                            if (Utility.isMobileNO(s.toString())) {
                                LogUtils.sys("phoneeee===" + s.toString());
                                GetUserApplyInfo(s.toString(), mHolder, yyresult);

                            }
                        }
                    }
                    break;
                case "etCard":
                    yyresult = (YYRESULT) mHolder.etCard.getTag();
                    yyresult.setIDCARD(s.toString());
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Posts the phone number with INTERFACE_NAME GetUserApplyInfo. When RETURN_FLAG is "0", it
     * copies NAME, IDCARD and SEX from each "list" element into the given row, so with several
     * elements the last one is what ends up shown. Setting the name and card text fires the row's
     * watchers, which store those values in the tagged entry; SEX is set on the entry directly. A
     * JSON error or a missing key stops the loop with only a stack trace, and network errors are
     * only logged.
     */
    public void GetUserApplyInfo(String phone, final ViewHolder holder, final YYRESULT yyresult) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("PHONE", phone);
        httpParams.put("INTERFACE_NAME", "GetUserApplyInfo");

        OkGo.post("http://service.example:7788/xzhweb/XZH2Controller/getApiInformation")
                .params(httpParams)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.sys("GetUserApplyInfo===" + s);
                        JSONObject json = null;
                        try {
                            json = new JSONObject(s);
                            String RETURN_FLAG = json.getString("RETURN_FLAG");
                            if (RETURN_FLAG.equals("0")) {
                                JSONArray array = json.getJSONArray("list");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject arrayJson = (JSONObject) array.get(i);
                                    holder.etName.setText(arrayJson.getString("NAME"));
                                    holder.etCard.setText(arrayJson.getString("IDCARD"));
                                    String SEX = arrayJson.getString("SEX");
                                    // A SEX that is neither "M" nor "F" leaves both the radio
                                    // buttons and the entry unchanged.
                                    if (SEX.equals("M")) {
                                        holder.rbBoy.setChecked(true);
                                        yyresult.setSEX("M");
                                    } else if (SEX.equals("F")) {
                                        holder.rbGirl.setChecked(true);
                                        yyresult.setSEX("F");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        LogUtils.sys("onError===" + e);
                    }
                });
    }

    /**
     * Builds and shows a new AlertDialog around the shared calendar view. The view is first
     * detached from any earlier parent, because a view can have only one parent. Both buttons
     * dismiss the dialog and empty the calendar's parent, so the same view can be added to the
     * next dialog.
     */
    private void showCalendarInDialog(String title, final ViewHolder viewHolder, final int position) {
        if (dialogView.getParent() != null) {
            ((ViewGroup) dialogView.getParent()).removeView(dialogView);
        }
        theDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(dialogView)
                .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        theDialog.dismiss();
                        ((ViewGroup) dialogView.getParent()).removeAllViews();
                    }
                })
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String selectTime;
                        // The chosen date is written to every entry, not just the clicked row.
                        // notifyDataSetChanged then redraws the rows so that each tvTime shows it,
                        // and Time keeps the same string for getTime.
                        selectTime = DateUtil.dateToStrLong(dialogView.getSelectedDate());
                        String msg = "Selected: " + selectTime;
                        System.out.println(msg);
                        Time = selectTime;
                        for (int i = 0; i < datas.size(); i++) {
                            datas.get(i).setRESTIME(selectTime.toString());
                        }
                        notifyDataSetChanged();
                        theDialog.dismiss();
                        ((ViewGroup) dialogView.getParent()).removeAllViews();
                    }
                })
                .create();
        theDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Log.d("planActivity", "onShow: fix the dimens!");
                // fixDialogDimens is called from the show listener, once the dialog window exists,
                // rather than before show().
                dialogView.fixDialogDimens();
            }
        });
        theDialog.show();
    }

    /**
     * Views of one inflated row, stored as the row's tag so that recycled rows skip findViewById.
     */
    class ViewHolder {
        EditText etName;
        EditText etPhone;
        EditText etCard;
        TextView tvOrder;
        TextView tvZifei;
        TextView tvTime;
        RadioGroup rgSex;
        RadioButton rbBoy;
        RadioButton rbGirl;
        RecyclerView recyclerView;
        ImageView ivDate;
    }

    private void check(int pos) {
        for (YYRESULT yyresult : datas) {
            yyresult.setFocus(false);
        }
        datas.get(pos).setFocus(true);
    }


}
