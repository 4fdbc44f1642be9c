/*
 * Backs a chat detail ListView with one row per message, using a left layout for received messages
 * and a right layout for messages the user sent. getView builds or reuses a holder and then works
 * in order: it refreshes the send status for sent rows, decides whether a date header shows, fills
 * in either text or image content, and finally sets the multi-select checkbox. Checkbox state
 * lives in isSelected, which holds one map per message keyed by messageChoseFlg. Retry and image
 * clicks are reported through ListItemClickHelp with the position and the clicked view's id.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.SGWChatOptions;
import com.lanravan.xzh.chat.bean.SGWImageMessageExtension;
import com.lanravan.xzh.chat.bean.SGWMessage;
import com.lanravan.xzh.chat.util.SGWImageUtil;
import com.lanravan.xzh.utils.DateUtil;
import com.lanravan.xzh.utils.FaceConversionUtil;
import com.lanravan.xzh.utils.ListItemClickHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天详情Adapter
 */
public class PublicChatAdapter extends BaseAdapter {


    /**
     * These view type ids must stay 0 and 1, because getViewTypeCount returns 2 and ListView
     * expects types from 0 to count minus 1.
     */
    private static final int IMVT_COM_MSG = 0;
    private static final int IMVT_TO_MSG = 1;

    private List<SGWMessage> data;
    private Context context;
    /**
     * Per-position visibility value for the checkbox; SparseIntArray.get returns 0 for any
     * position that was never set.
     */
    private SparseIntArray visiblecheck;
    private LayoutInflater mInflater;
    private ListItemClickHelp listItemClickHelp;
    /**
     * Parallel to data by index: entry i holds the selected flag of message i.
     */
    private ArrayList<HashMap<String, Boolean>> isSelected;
    /**
     * Rebuilds isSelected with one unselected entry per current message, dropping earlier
     * selections; positions added to data afterwards have no entry until init runs again.
     */
    public void init(){
        this.isSelected = new ArrayList<HashMap<String, Boolean>>();
        for (int i = 0; i < data.size(); i++) {
            HashMap<String, Boolean> map = new HashMap<String ,Boolean>();
            map.put("messageChoseFlg",false);
            isSelected.add(map);
        }
    }
    public PublicChatAdapter(Context context, List<SGWMessage> data
            , ListItemClickHelp listItemClickHelp) {
        super();
        this.context = context;
        this.data = data;
        this.visiblecheck = new SparseIntArray();
        this.mInflater = LayoutInflater.from(context);
        this.listItemClickHelp = listItemClickHelp;
        // Must come after the data assignment, since init reads data.size().
        this.init();
    }

    @Override
    public int getCount() {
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
    public int getItemViewType(int position) {
        SGWMessage entity = data.get(position);
        // Received messages map to 0 and sent ones to 1, matching the two layouts inflated in
        // getView.
        if (!entity.isSentFromMe()) {
            return IMVT_COM_MSG;
        } else {
            return IMVT_TO_MSG;
        }
    }

    // 定义多少种子条目类型，默认1
    @Override
    public int getViewTypeCount() {
        return 2;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        SGWMessage entity = data.get(position);
        // ListView only passes back a convertView of the same view type, so a reused holder for a
        // sent row always has its status button and icon.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Only the right layout's holder gets btnsendFailed and imgViewSendStatus; they stay
            // null for received rows, which the status block below skips.
            if (!entity.isSentFromMe()) {
                convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
            } else {
                convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
                viewHolder.btnsendFailed = (Button) convertView.findViewById(R.id.btn_sendfailed);
                viewHolder.imgViewSendStatus = (ImageView) convertView.findViewById(R.id.img_sendstatus);
            }

            viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.txt_sendtime);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.txt_chatcontent);
            //设置字体大小
            float fontSize = SGWChatOptions.getInstance().getMessageFont().getFontSize();
            viewHolder.tvContent.setTextSize(fontSize);
            viewHolder.tvSendDate = (TextView) convertView.findViewById(R.id.txt_senddate);
            viewHolder.viewSendDate = convertView.findViewById(R.id.rl_senddate);
            //多选框
            viewHolder.cBox = (CheckBox) convertView.findViewById(R.id.cb_msgchose);
            viewHolder.imgMessageView = (ImageView) convertView.findViewById(R.id.send_image);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The send status and the retry button are rebound on every call.
        if (entity.isSentFromMe()) {
            final int itemPosition = position;
            // The button's id is passed back with the position so the listener can tell a retry
            // click from an image click, which sends the image view's id instead.
            final int itemId = viewHolder.btnsendFailed.getId();
            // Both are reset first so a recycled row does not keep the button or icon of an
            // earlier message; any status other than the three below ends with neither shown.
            viewHolder.btnsendFailed.setVisibility(View.GONE);
            viewHolder.imgViewSendStatus.setImageDrawable(null);
            if (SGWMessage.Status.SEND_FAILED.equals(entity.getStatus())) {
                viewHolder.btnsendFailed.setVisibility(View.VISIBLE);
                viewHolder.btnsendFailed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listItemClickHelp.onListViewItemClick(itemPosition, itemId);
                    }
                });
            } else if (SGWMessage.Status.SEND_SUCCEED.equals(entity.getStatus())) {
                viewHolder.imgViewSendStatus.setImageResource(R.drawable.chat_list_ico_send);
            } else if (SGWMessage.Status.RECEIPT_READ.equals(entity.getStatus())) {
                viewHolder.imgViewSendStatus.setImageResource(R.drawable.chat_list_ico_read);
            }
        }
        // Each helper returns the same holder it was given, so these reassignments keep one holder
        // throughout.
        viewHolder = sendDateVisbleJudgment(position, entity, viewHolder);
        //文本消息
        if (SGWMessage.Type.TXT.equals(entity.getType())) {
            viewHolder = getViewTxtMessage(entity, viewHolder);
        }
        // 图片消息
        else if (SGWMessage.Type.IMAGE.equals(entity.getType())) {
            viewHolder = getViewImageMessage(entity, viewHolder, position);
        }
        //设置选框是否显示
        viewHolder = setMessageCheckStatus(position, viewHolder);
        return convertView;

    }

    private ViewHolder setMessageCheckStatus(final int position, final ViewHolder viewHolder) {
        // Only a negative stored value is used as the visibility; when nothing is stored, get
        // returns 0 and the box is hidden.
        if (visiblecheck.get(position) < 0) {
            viewHolder.cBox.setVisibility(visiblecheck.get(position));
        } else {
            viewHolder.cBox.setVisibility(View.GONE);
        }
        // The click flips the stored flag for this position, so the choice survives row recycling
        // and setChecked below applies it again.
        viewHolder.cBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelected.get(position).get("messageChoseFlg")){
                    isSelected.get(position).put("messageChoseFlg",false);
                } else{
                    isSelected.get(position).put("messageChoseFlg",true);
                }
            }
        });
        viewHolder.cBox.setChecked(isSelected.get(position).get("messageChoseFlg"));
        return viewHolder;
    }

    /**
     * Shows the date header on the first row and on any row whose formatted date differs from the
     * previous message's. When two messages have the same date string, compareTo returns 0 and the
     * second row hides the header.
     */
    private ViewHolder sendDateVisbleJudgment(int position, SGWMessage entity, ViewHolder viewHolder) {
        if (position != 0) {
            String nowtimestr = DateUtil.long2DateStr(entity.getMsgTime());
            String lasttimestr = DateUtil.long2DateStr(data.get(position - 1).getMsgTime());
            int i = nowtimestr.compareTo(lasttimestr);
            if (i != 0) {
                viewHolder.viewSendDate.setVisibility(View.VISIBLE);
                viewHolder.tvSendDate.setText(DateUtil.long2DateStr(entity.getMsgTime()));
            } else {
                viewHolder.viewSendDate.setVisibility(View.GONE);
            }
        } else {
            viewHolder.viewSendDate.setVisibility(View.VISIBLE);
            viewHolder.tvSendDate.setText(DateUtil.long2DateStr(entity.getMsgTime()));
        }
        return viewHolder;
    }

    private ViewHolder getViewImageMessage(SGWMessage entity, final ViewHolder viewHolder, final int position) {
        viewHolder.tvSendTime.setVisibility(View.GONE);
        viewHolder.tvContent.setVisibility(View.GONE);
        viewHolder.imgMessageView.setVisibility(View.VISIBLE);
        SGWImageMessageExtension imageBody = (SGWImageMessageExtension) entity.getExtension();
        // The bitmap is decoded from the image file on every bind, through SGWImageUtil with the
        // given size arguments.
        Bitmap bitmap = SGWImageUtil.getBitmapFromFile(imageBody.getImageFile().getAbsolutePath(), 768 * 1200, 100);
        viewHolder.imgMessageView.setImageBitmap(bitmap);
        // Reports the click with this row's position and the image view's id.
        viewHolder.imgMessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listItemClickHelp.onListViewItemClick(position, viewHolder.imgMessageView.getId());
            }
        });
        return viewHolder;
    }

    private ViewHolder getViewTxtMessage(SGWMessage entity, ViewHolder viewHolder) {
        viewHolder.tvSendTime.setVisibility(View.VISIBLE);
        viewHolder.tvContent.setVisibility(View.VISIBLE);
        viewHolder.imgMessageView.setVisibility(View.GONE);
        // The time line shows only hours and minutes; the full date goes to the header set by
        // sendDateVisbleJudgment.
        viewHolder.tvSendTime.setText(DateUtil.long2hhmm(entity.getMsgTime()));
        // FaceConversionUtil converts the message body into a SpannableString for display.
        SpannableString spannableString = FaceConversionUtil.getExpressionString(context, entity.getBody());
        viewHolder.tvContent.setText(spannableString);
        return viewHolder;
    }

    public static class ViewHolder {
        private TextView tvSendTime;//时间
        private TextView tvContent;// 内容
        private CheckBox cBox;
        private Button btnsendFailed;
        private ImageView imgViewSendStatus;
        private TextView tvSendDate;
        private View viewSendDate;
        private ImageView imgMessageView;

    }

    /**
     * Returns the live list, not a copy, so callers read and change the same flags the checkboxes
     * use.
     */
    public ArrayList<HashMap<String, Boolean>> getIsSelected() {
        return isSelected;
    }

    /**
     * A replacement list needs one map with the messageChoseFlg key for each message, since
     * setMessageCheckStatus reads it by position.
     */
    public void setIsSelected(ArrayList<HashMap<String, Boolean>> isSelected) {
        this.isSelected = isSelected;
    }
}
