/*
 * Renders a chat window's official-account messages. Each row inflates chat_msg_item_from_public
 * and passes three things to its PublicDisplayer: the message's SGWPublicMessageExtension data,
 * the account name and an hh:mm time. A date line appears above a row only when its date string
 * differs from the previous message's, so data is expected in display order. publicName should be
 * set through setPublicName before binding, since getView pushes it onto every displayer as is.
 * All rows are disabled, so the ListView gives them no click or selection.
 */
package com.lanravan.xzh.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.bean.ImageMessage;
import com.lanravan.xzh.chat.bean.SGWMessage;
import com.lanravan.xzh.chat.bean.SGWPublicMessageExtension;
import com.lanravan.xzh.control.IMsgDisplayer;
import com.lanravan.xzh.control.PublicDisplayer;
import com.lanravan.xzh.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/*聊天窗口中，用公众号消息视图来展示公众号消息*/
public class OfficialAccountMsgListAdapter extends BaseAdapter {

    public static final String AUDIO_STOP = "STOP";

    private List<SGWMessage> data;
    private LayoutInflater mInflater;
    /**
     * Held only for callers through its getter and setter; getView does not read it.
     */
    private ArrayList<ImageMessage> imageList = new ArrayList<ImageMessage>();
    private Activity context;
    private String publicName;

    public OfficialAccountMsgListAdapter(Activity context, List<SGWMessage> data) {
        super();
        this.context = context;
        this.data = data;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * @param publicName the publicName to set
     */
    public void setPublicName(String publicName) {
        this.publicName = publicName;
    }

    /**
     * @return the imageList
     */
    public ArrayList<ImageMessage> getImageList() {
        return imageList;
    }

    /**
     * @param imageList the imageList to set
     */
    public void setImageList(ArrayList<ImageMessage> imageList) {
        this.imageList = imageList;
    }

    public List<SGWMessage> getData() {
        return this.data;
    }

    /**
     * @param data the data to set
     */
    public void setData(List<SGWMessage> data) {
        this.data = data;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        // data must be non-null; it is not checked here.
        return data.size();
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
    public int getViewTypeCount() {
        return 11;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SGWMessage item = data.get(position);
        MsgHolder holder;

        // A recycled view is reused only when its tag is a MsgHolder whose displayer is a
        // PublicDisplayer; anything else, including an untagged view, is replaced by a fresh
        // inflation.
        if (convertView == null || convertView.getTag() == null || !(((MsgHolder) convertView.getTag()).msgDisplayer instanceof PublicDisplayer)) {
            holder = new MsgHolder();
            convertView = mInflater.inflate(R.layout.chat_msg_item_from_public, null);
            holder.sendDate = (TextView) convertView.findViewById(R.id.sendDate);
            holder.msgDisplayer = (PublicDisplayer) convertView.findViewById(R.id.publicDisplayer);
            convertView.setTag(holder);
        } else {
            holder = (MsgHolder) convertView.getTag();
        }
        PublicDisplayer publicDisplayer = (PublicDisplayer) holder.msgDisplayer;
        // Every message in data must carry an SGWPublicMessageExtension, otherwise this cast
        // throws.
        SGWPublicMessageExtension publicEx = (SGWPublicMessageExtension) item.getExtension();
        publicDisplayer.setPublicName(publicName);
        publicDisplayer.setData(publicEx.getData());
        publicDisplayer.setTime(DateUtil.long2hhmm(item.getMsgTime()));
        displaySendDate(position, item, holder);
        return convertView;
    }


    // 日期与上一条消息不同时显示发送日期
    private void displaySendDate(int i, SGWMessage item, MsgHolder holder) {
        // The first row has no predecessor, so its date is always shown.
        if (i != 0) {
            SGWMessage prevItem = data.get(i - 1);
            // Dates are compared as formatted strings. Messages at 23:59 and at 00:01 the next day
            // give different strings, so the second gets a header; 09:00 and 18:00 on the same day
            // share one.
            if (DateUtil.long2DateStr(item.getMsgTime()).compareTo(
                    DateUtil.long2DateStr(prevItem.getMsgTime())) != 0) {
                holder.sendDate.setText(DateUtil
                        .long2DateStr(item.getMsgTime()));
                holder.sendDate.setVisibility(View.VISIBLE);
            } else {
                // Hiding is explicit because a recycled row may still show the date from its
                // previous position.
                holder.sendDate.setVisibility(View.GONE);
            }
        } else {
            holder.sendDate.setText(DateUtil.long2DateStr(item.getMsgTime()));
            holder.sendDate.setVisibility(View.VISIBLE);
        }
    }


    public static class MsgHolder {
        public TextView sendDate;
        public IMsgDisplayer msgDisplayer;
    }

    /**
     * Adds send progress and failure controls; as a MsgHolder subclass it still passes the tag
     * check in getView.
     */
    public static class MsgToHolder extends MsgHolder {
        public ProgressBar sendProgress;
        public Button sendFailed;

    }

}
