/*
 * Binds a list of chat messages to Android ListView rows, using a left-hand layout for incoming
 * messages and a right-hand layout for outgoing ones, chosen by getItemViewType and getView. For
 * each row, getView inflates the layout, fills a ViewHolder and decides whether the date header
 * shows by comparing against the previous message. It then attaches click and long-click callbacks
 * that report the position and the clicked view's id to ListItemClickHelp. Next it hands the
 * holder to one binder per message type: text, image-like, audio, vCard or system. A multi-select
 * mode keeps selected message ids in selectedMap, which the checkbox listeners and
 * getSelectedMessages share. Each selection change calls notifyDataSetChanged, so every visible
 * row rebinds its checkbox.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.SGWChatOptions;
import com.lanravan.xzh.chat.bean.SGWAudioMessageExtension;
import com.lanravan.xzh.chat.bean.SGWImageMessageExtension;
import com.lanravan.xzh.chat.bean.SGWLocationMessageExtension;
import com.lanravan.xzh.chat.bean.SGWMessage;
import com.lanravan.xzh.chat.bean.SGWUser;
import com.lanravan.xzh.chat.bean.SGWVCardMessageExtension;
import com.lanravan.xzh.chat.bean.SGWVideoMessageExtension;
import com.lanravan.xzh.chat.util.SGWImageUtil;
import com.lanravan.xzh.control.AudioPlayer;
import com.lanravan.xzh.utils.DateUtil;
import com.lanravan.xzh.utils.FaceConversionUtil;
import com.lanravan.xzh.utils.ListItemClickHelp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 聊天适配器
 */
public class ChatMsgViewAdapter extends BaseAdapter {

    /**
     * Selected message ids; markSelect removes an id when it is deselected, so every key present
     * maps to true and a missing key means not selected.
     */
    private Map<String, Boolean> selectedMap = new HashMap<String,Boolean>();

    /**
     * Read by setMessageCheckStatus on every bind to decide whether row checkboxes are shown.
     */
    private boolean multiSelectMode = false;

    public List<SGWMessage> getData () {
        return data;
    }

    /**
     * Only swaps the list reference; the caller must call notifyDataSetChanged to redraw. Ids
     * already in selectedMap are kept even if they are absent from the new list.
     */
    public void setData(List<SGWMessage> data) {
        this.data = data;
    }

    /**
     * Row type values returned by getItemViewType; they must stay within 0 to
     * getViewTypeCount()-1.
     */
    public interface IMsgViewType{
        // 对方发来的消息
        int IMVT_COM_MSG = 0;
        // 发给对方的消息
        int IMVT_TO_MSG = 1;
    }

    public ViewHolder seekBarviewHolder = null;

    private LayoutInflater mInflater;

    /**
     * The list passed in is stored and read directly, so changes the caller makes to it show up on
     * the next redraw.
     */
    private List<SGWMessage> data;

    private android.content.Context context;

    /**
     * Receives every click and long click as (position, view id); the id tells the resend button,
     * the image and the whole message area apart.
     */
    private ListItemClickHelp listItemClickHelp;

    public ChatMsgViewAdapter(Context context, List<SGWMessage> data, ListItemClickHelp listItemClickHelp) {
        this.context = context;
        this.data = data;
        this.mInflater = LayoutInflater.from(context);
        this.listItemClickHelp = listItemClickHelp;
    }

    /**
     * Leaving multi-select mode clears all selections, so re-entering starts empty; the redraw
     * shows or hides every checkbox.
     */
    public void setMultiSelectMode(boolean multiSelectMode){
        this.multiSelectMode = multiSelectMode;
        if (!multiSelectMode) {
            this.selectedMap.clear();
        }
        notifyDataSetChanged();
    }

    public boolean isMultiSelectMode(){
        return this.multiSelectMode;
    }


    public boolean isSelected(int position){
        String messageId = ((SGWMessage)getItem(position)).getMsgId();
        // A message whose id was never marked returns false instead of unboxing a null.
        return this.selectedMap.get(messageId)==null?false:this.selectedMap.get(messageId);
    }

    public void markSelect(int position, boolean isSelected){
        // Selection is keyed by message id rather than position, so it follows the message if list
        // positions shift.
        String messageId = ((SGWMessage)getItem(position)).getMsgId();
        if(isSelected){
            this.selectedMap.put(messageId,isSelected);
        }else{
            this.selectedMap.remove(messageId);
        }
        notifyDataSetChanged();
    }

    /**
     * 获取选中的消息.
     * @return
     */
    public List<SGWMessage> getSelectedMessages(){
        // Builds the result from the id set, so a selected id with no matching message in data is
        // silently left out.
        List<SGWMessage> messages = new ArrayList<SGWMessage>();
        Iterator<Map.Entry<String, Boolean>> iter = this.selectedMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Boolean> entry = iter.next();
            String messageId = entry.getKey();
            // Searches from the end of the list and stops at the first hit, so if two messages
            // share an id the later one is picked.
            for(int i=this.data.size()-1;i>=0;i--){
                SGWMessage message = this.data.get(i);
                if(message.getMsgId().equals(messageId)){
                    messages.add(message);
                    break;
                }
            }
        }
        // 按聊天记录中的顺序排列结果
        Collections.sort(messages, new Comparator<SGWMessage>() {
            @Override
            public int compare(SGWMessage a, SGWMessage b) {
                // HashMap iteration order is arbitrary, so results are re-sorted by their last
                // index in data; for example, messages at indices 7 and 2 come back as 2 then 7.
                return data.lastIndexOf(a) - data.lastIndexOf(b);
            }
        });
        return messages;
    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    /**
     * Uses the position itself as the id, so ids are not stable when items are inserted or
     * removed.
     */
    public long getItemId(int position) {
        return position;
    }

    // 每个ITEM的类型，左或右
    public int getItemViewType(int position) {
        SGWMessage entity = data.get(position);
        // Incoming messages give 0 and outgoing ones give 1, matching the left and right layouts
        // inflated in getView.
        return !entity.isSentFromMe() ? IMsgViewType.IMVT_COM_MSG : IMsgViewType.IMVT_TO_MSG;
    }

    // 有几种类型
    public int getViewTypeCount() {
        // Must cover both values from IMsgViewType, or ListView's recycler rejects the type.
        return 2;
    }

    // 绘制每个Item
    public View getView(final int position, View convertView, ViewGroup parent) {
        SGWMessage entity = data.get(position);
        // Every call inflates a new row and a new holder without using convertView, so defaults
        // from the layout XML hold again each time and a binder only needs to change what differs.
        ViewHolder viewHolder = new ViewHolder();
        View view;
        if(!entity.isSentFromMe()){
            // Incoming branch: the time view starts as the one under the bubble, with rl_vcard
            // visible.
            view = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
            viewHolder.tvSendTime = (TextView) view.findViewById(R.id.txt_sendtime);
            viewHolder.rlVcardView = view.findViewById(R.id.rl_vcard);
            viewHolder.rlVcardView.setVisibility(View.VISIBLE);
            viewHolder.wrapperAudioPlayer = (LinearLayout)view.findViewById(R.id.wrapper_message_audio);

            // Incoming rows create an audio player only for audio messages; the wrapper is emptied
            // first so it holds exactly one player.
            if(SGWMessage.Type.AUDIO.equals(entity.getType())){
                viewHolder.audioPlayer = new AudioPlayer(this.context,true);
                viewHolder.wrapperAudioPlayer.removeAllViews();
                viewHolder.wrapperAudioPlayer.addView(viewHolder.audioPlayer);
            }

            if(SGWMessage.Type.TXT.equals(entity.getType())){

                // 文字较短时,发送时间改用文字旁的控件显示
                byte[] txtByte = entity.getBody().getBytes();

                // 每个字符都只占一个字节
                if(txtByte.length == entity .getBody().length()){
                    // Every char encodes to one byte, for example "hello" gives 5 bytes for 5
                    // chars; under 29 bytes the time moves beside the text and rl_vcard is hidden.
                    // An empty body also lands here, as 0 equals 0, so the divisions below never
                    // see a zero length.
                    if(txtByte.length < 29){
                        viewHolder.tvSendTime = (TextView) view.findViewById(R.id.txt_sendtime_fortext);
                        viewHolder.tvSendTime.setVisibility(View.VISIBLE);
                        viewHolder.rlVcardView.setVisibility(View.GONE);
                    }
                    // 每个字符占3个字节
                }else if(txtByte.length / entity.getBody().length() == 3 && txtByte.length % entity.getBody().length() == 0){
                    // Byte count exactly three times the char count, for example "你好" gives 6
                    // bytes for 2 chars. Either test passing means fewer than 54 bytes in this
                    // incoming branch.
                    if(txtByte.length < 49 || txtByte.length < 54){
                        viewHolder.tvSendTime = (TextView) view.findViewById(R.id.txt_sendtime_fortext);
                        viewHolder.tvSendTime.setVisibility(View.VISIBLE);
                        viewHolder.rlVcardView.setVisibility(View.GONE);
                    }
                }else if(txtByte.length / entity.getBody().length() == 2 && txtByte.length % entity.getBody().length() == 0){
                    // Byte count exactly twice the char count; the short-text layout is used below
                    // 89 bytes.
                    if(txtByte.length < 89){
                        viewHolder.tvSendTime = (TextView) view.findViewById(R.id.txt_sendtime_fortext);
                        viewHolder.tvSendTime.setVisibility(View.VISIBLE);
                        viewHolder.rlVcardView.setVisibility(View.GONE);

                    }
                }else {
                    // Any other mix of byte widths uses a 54-byte limit.
                    if(txtByte.length < 54){
                        viewHolder.tvSendTime = (TextView) view.findViewById(R.id.txt_sendtime_fortext);
                        viewHolder.tvSendTime.setVisibility(View.VISIBLE);
                        viewHolder.rlVcardView.setVisibility(View.GONE);
                    }
                }
            }

            // Group messages other than system ones show the sender's name above the bubble.
            if(SGWMessage.ChatType.GROUPCHAT.equals(entity.getChatType()) && !SGWMessage.Type.SYSTEM.equals(entity.getType())){
                viewHolder.tvGroupFromName = (TextView)view.findViewById(R.id.txt_chatfromname);
                viewHolder.tvGroupFromName.setVisibility(View.VISIBLE);
                // Member info is looked up by the group (entity.getFrom()) and the sender id
                // carried in the extension.
                SGWUser userinfo =  SGWChatDB.getInstance().getGroupMemberInfo(entity.getFrom(),entity.getExtension().getGroupMsgFrom());
                if(userinfo!=null){
                    String memberNameColor = SGWChatDB.getInstance().getGroupMemberFontColor(entity.getFrom(),userinfo.getUserId());
                    // Color.parseColor throws IllegalArgumentException if the stored color string
                    // is not in a format it accepts.
                    viewHolder.tvGroupFromName.setTextColor(Color.parseColor(memberNameColor));
                }else{
                    // Unknown member: a placeholder user carries the raw sender id as its name,
                    // and the text keeps its layout color.
                    userinfo = new SGWUser();
                    userinfo.setName(entity.getExtension().getGroupMsgFrom());
                }
                viewHolder.tvGroupFromName.setText(userinfo.getName());
            }
            // Incoming-only view that getViewVCardMessage uses for the card's send time.
            viewHolder.tvCardSendTime =(TextView)view.findViewById(R.id.txt_cardsendtime);
        } else {
            // Outgoing branch: adds the resend button, progress bar and send-status icon, none of
            // which exist in incoming rows.
            view = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
            viewHolder.btnsendFailed = (Button)view.findViewById(R.id.btn_sendfailed);
            viewHolder.pBarMessage = (ProgressBar)view.findViewById(R.id.probar_send);

            viewHolder.tvSendTime = (TextView) view.findViewById(R.id.txt_sendtime);
            viewHolder.rlVcardView = view.findViewById(R.id.rl_vcard);
            viewHolder.rlVcardView.setVisibility(View.VISIBLE);
            viewHolder.imgViewSendStatus = (ImageView)view.findViewById(R.id.img_sendstatus);

            viewHolder.wrapperAudioPlayer = (LinearLayout)view.findViewById(R.id.wrapper_message_audio);

            // Outgoing rows always get an audio player, whatever the message type; the wrapper
            // stays hidden unless getViewAudioMessage shows it.
            viewHolder.audioPlayer = new AudioPlayer(this.context,false);
            viewHolder.wrapperAudioPlayer.removeAllViews();
            viewHolder.wrapperAudioPlayer.addView(viewHolder.audioPlayer);

            if(SGWMessage.Type.TXT.equals(entity.getType())){
                byte[] txtByte = entity.getBody().getBytes();
                // 每个字符都只占一个字节
                if(txtByte.length == entity .getBody().length()){
                    // Same byte-width rules as the incoming side, but short text also moves the
                    // status icon beside the text. In the three-bytes-per-char case the limit here
                    // is 49 bytes.
                    if(txtByte.length < 29){
                        viewHolder.tvSendTime = (TextView) view.findViewById(R.id.txt_sendtime_fortext);
                        viewHolder.tvSendTime.setVisibility(View.VISIBLE);
                        viewHolder.rlVcardView.setVisibility(View.GONE);

                        viewHolder.imgViewSendStatus = (ImageView)view.findViewById(R.id.img_sendstatus_fortext);
                        viewHolder.imgViewSendStatus.setVisibility(View.VISIBLE);
                    }
                    // 每个字符占3个字节
                }else if(txtByte.length / entity.getBody().length() == 3 && txtByte.length % entity.getBody().length() == 0){
                    if(txtByte.length < 49){
                        viewHolder.tvSendTime = (TextView) view.findViewById(R.id.txt_sendtime_fortext);
                        viewHolder.tvSendTime.setVisibility(View.VISIBLE);
                        viewHolder.rlVcardView.setVisibility(View.GONE);

                        viewHolder.imgViewSendStatus = (ImageView)view.findViewById(R.id.img_sendstatus_fortext);
                        viewHolder.imgViewSendStatus.setVisibility(View.VISIBLE);
                    }
                }else if(txtByte.length / entity.getBody().length() == 2 && txtByte.length % entity.getBody().length() == 0){
                    if(txtByte.length < 89){
                        viewHolder.tvSendTime = (TextView) view.findViewById(R.id.txt_sendtime_fortext);
                        viewHolder.tvSendTime.setVisibility(View.VISIBLE);
                        viewHolder.rlVcardView.setVisibility(View.GONE);

                        viewHolder.imgViewSendStatus = (ImageView)view.findViewById(R.id.img_sendstatus_fortext);
                        viewHolder.imgViewSendStatus.setVisibility(View.VISIBLE);
                    }
                }else {
                    if(txtByte.length < 54){
                        viewHolder.tvSendTime = (TextView) view.findViewById(R.id.txt_sendtime_fortext);
                        viewHolder.tvSendTime.setVisibility(View.VISIBLE);
                        viewHolder.rlVcardView.setVisibility(View.GONE);

                        viewHolder.imgViewSendStatus = (ImageView)view.findViewById(R.id.img_sendstatus_fortext);
                        viewHolder.imgViewSendStatus.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Group messages hide whichever status icon was chosen above, after the short-text
            // swap.
            if(SGWMessage.ChatType.GROUPCHAT.equals(entity.getChatType())){
                viewHolder.imgViewSendStatus.setVisibility(View.GONE);
            }

            final int itemPosition = position;
            // Taken from the button so the callback can tell a resend tap from a tap on the
            // message area.
            final int itemId = viewHolder.btnsendFailed.getId();
            //是否自己发送,消息发送失败
            if(SGWMessage.Status.SEND_FAILED.equals(entity.getStatus())){
                // The resend button shows only for failed sends; other statuses set an icon or the
                // progress bar instead.
                viewHolder.btnsendFailed.setVisibility(View.VISIBLE);
                viewHolder.btnsendFailed.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        listItemClickHelp.onListViewItemClick(itemPosition,itemId);
                    }
                });

            }else if(SGWMessage.Status.SEND_SUCCEED.equals(entity.getStatus())){
                viewHolder.imgViewSendStatus.setImageResource(R.drawable.chat_list_ico_send);
            }else if(SGWMessage.Status.RECEIPT_READ.equals(entity.getStatus())){
                viewHolder.imgViewSendStatus.setImageResource(R.drawable.chat_list_ico_read);
            }else if(SGWMessage.Status.SEND_ING.equals(entity.getStatus())){
                // The progress bar appears only while sending, since each row is freshly inflated
                // with the layout's default visibility.
                viewHolder.pBarMessage.setVisibility(View.VISIBLE);
            }
        }

        // The text size from the shared chat options is applied on every bind, so a font change
        // shows after the next redraw.
        viewHolder.tvContent = (TextView) view.findViewById(R.id.txt_chatcontent);
        // 应用字体大小至消息
        viewHolder.tvContent.setTextSize(SGWChatOptions.getInstance().getMessageFont().getFontSize());

        viewHolder.tvSendDate = (TextView) view.findViewById(R.id.txt_senddate);
        viewHolder.viewSendDate = view.findViewById(R.id.rl_senddate);

        viewHolder.cBox = (CheckBox)view.findViewById(R.id.cb_msgchose);

        viewHolder.imgMessageView = (ImageView)view.findViewById(R.id.send_image);
        viewHolder.llmessageView = view.findViewById(R.id.ll_message);
        viewHolder.imgVCard = (ImageView)view.findViewById(R.id.img_vcard);
        viewHolder.tvVCardName = (TextView)view.findViewById(R.id.txt_vcardname);
        viewHolder.viewVCardName = view.findViewById(R.id.rl_vcardname);

        viewHolder.imgVideoPlay = (ImageView)view.findViewById(R.id.img_video_play);

        viewHolder.tvLocation = (TextView)view.findViewById(R.id.txt_location);

        // The holder is attached as the view tag, though getView builds a new one on each call.
        view.setTag(viewHolder);

        // 发送日期的显示判断
        viewHolder = sendDateVisbleJudgment(position, entity,viewHolder);

        // Captured copies let the anonymous listeners below use the row's position and the message
        // area's id.
        final int finalPoistion = position;
        final int finalId = viewHolder.llmessageView.getId();
        viewHolder.llmessageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listItemClickHelp.onListViewItemLongClick(finalPoistion,finalId);
                // Returning true consumes the long press, so no ordinary click fires after it.
                return true;
            }
        });
        viewHolder.llmessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listItemClickHelp.onListViewItemClick(finalPoistion,finalId);
            }
        });

        // Exactly one binder runs, chosen by message type; image, location and video share the
        // image binder. A type outside these five keeps only the common setup.
        if(SGWMessage.Type.TXT.equals(entity.getType())){
            viewHolder = getViewTxtMessage(entity, viewHolder);
        }else if(SGWMessage.Type.IMAGE.equals(entity.getType()) || SGWMessage.Type.LOCATION.equals(entity.getType()) || SGWMessage.Type.VIDEO.equals(entity.getType()) ){
            viewHolder = getViewImageMessage(entity,viewHolder,position);
        }else if(SGWMessage.Type.AUDIO.equals(entity.getType())){
            viewHolder = getViewAudioMessage(entity,viewHolder,position);
        }else if(SGWMessage.Type.VCARD.equals(entity.getType())){
            viewHolder = getViewVCardMessage(entity,viewHolder,position);
        }else if(SGWMessage.Type.SYSTEM.equals(entity.getType())){
            // System messages show a centered notice and hide the normal bubble.
            viewHolder.rlSysMsg = view.findViewById(R.id.rl_sysmsg);
            viewHolder.rlSysMsg.setVisibility(View.VISIBLE);
            viewHolder.tvSysMessage = (TextView)view.findViewById(R.id.txt_sysmessage);
            viewHolder.tvSysMessage.setText(entity.getBody());
            // 隐藏内容区域
            viewHolder.llmessageView.setVisibility(View.GONE);
        }
        // 设置多选框状态
        viewHolder = setMessageCheckStatus(position, viewHolder);

        return view;
    }

    private ViewHolder setMessageCheckStatus(final int position, ViewHolder viewHolder) {
        // Runs after the type binder so the checkbox state reflects the current selection map on
        // every redraw.
        if (isMultiSelectMode()) {
            viewHolder.cBox.setVisibility(View.VISIBLE);
            viewHolder.cBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles through markSelect, whose notifyDataSetChanged redraws all rows with
                    // the new state.
                    if (isSelected(position)) {
                        markSelect(position, false);
                    } else {
                        markSelect(position, true);
                    }
                }
            });
            // Set after the listener; setChecked does not fire an OnClickListener, so this does
            // not toggle the selection again.
            viewHolder.cBox.setChecked(isSelected(position));
        } else {
            viewHolder.cBox.setVisibility(View.GONE);
        }
        return viewHolder;
    }

    /**
     * 发送日期的显示判断
     *
     * @param position
     * @param entity
     * @param viewHolder
     * @return
     */
    private ViewHolder sendDateVisbleJudgment(int position, SGWMessage entity, ViewHolder viewHolder) {
        // The first row always shows its date. Later rows show it only when their formatted date
        // string differs from the previous message's, for example two messages on the same day
        // leave the second one's date row hidden.
        if(position != 0 ){
            if(DateUtil.long2DateStr(entity.getMsgTime()).compareTo(DateUtil.long2DateStr(data.get(position-1).getMsgTime())) != 0){
                viewHolder.tvSendDate.setText(DateUtil.long2DateStr(entity.getMsgTime()));
            }else
                viewHolder.viewSendDate.setVisibility(View.GONE);
        }else{
            viewHolder.tvSendDate.setText(DateUtil.long2DateStr(entity.getMsgTime()));
        }
        return viewHolder;
    }

    /**
     * 获取文字消息View
     *  @param entity
     *            消息Entity
     * @param viewHolder
     * @return
     */
    private ViewHolder getViewTxtMessage(SGWMessage entity, ViewHolder viewHolder) {
        // Fills whichever time view getView chose: the one beside short text or the one under
        // longer text.
        viewHolder.tvSendTime.setText(DateUtil.long2hhmm(entity.getMsgTime()));
        // 使用表情工具类
        SpannableString spannableString = FaceConversionUtil.getExpressionString(context,entity.getBody());
        viewHolder.tvContent.setText(spannableString);

        return viewHolder;
    }

    /**
     * 获取图片消息View
     *
     * @param entity 消息Entity
     * @param viewHolder
     * @param position           绘制的ITEM位置
     * @return
     */
    private ViewHolder getViewImageMessage(SGWMessage entity, final ViewHolder viewHolder, final int position) {
        // Hides the text view and shows the image view, since the row layout holds both.
        viewHolder.tvContent.setVisibility(View.GONE);
        viewHolder.imgMessageView.setVisibility(View.VISIBLE);

        Bitmap bmp;
        if(SGWMessage.Type.IMAGE.equals(entity.getType())){
            SGWImageMessageExtension et = (SGWImageMessageExtension)entity.getExtension();
            // Image and location thumbnails are decoded with the same size arguments; video
            // thumbnails pass smaller ones.
            bmp = SGWImageUtil.getBitmapFromFile(et.getThumbFile().getAbsolutePath(), 921600, 100);
        }else if(SGWMessage.Type.LOCATION.equals(entity.getType())) {
            SGWLocationMessageExtension locationExt = (SGWLocationMessageExtension)entity.getExtension();
            bmp = SGWImageUtil.getBitmapFromFile(locationExt.getThumbImageFile().getAbsolutePath(), 921600, 100);
            viewHolder.tvLocation.setVisibility(View.VISIBLE);
            viewHolder.tvLocation.setText(locationExt.getLocationName());
            // Drawable alpha runs from 0 to 255, so 100 makes the location label's background
            // partly transparent.
            viewHolder.tvLocation.getBackground().setAlpha(100);
        }else{
            SGWVideoMessageExtension videoExt = (SGWVideoMessageExtension)entity.getExtension();
            bmp = SGWImageUtil.getBitmapFromFile(videoExt.getVideoThumbFile().getAbsolutePath(), 40000, 50);
            // Video rows add the play icon over the thumbnail.
            viewHolder.imgVideoPlay.setVisibility(View.VISIBLE);
        }

        // The sender side picks which size rules pictureDisp applies.
        if(entity.isSentFromMe()){
            pictureDisp(bmp, viewHolder.imgMessageView, true);
        }else{
            pictureDisp(bmp, viewHolder.imgMessageView, false);
        }
        viewHolder.tvSendTime.setText(DateUtil.long2hhmm(entity.getMsgTime()));

        // These listeners report the image view's id, so the callback can tell an image tap from a
        // tap on the bubble.
        viewHolder.imgMessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listItemClickHelp.onListViewItemClick(position,viewHolder.imgMessageView.getId());
            }
        });
        viewHolder.imgMessageView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                listItemClickHelp.onListViewItemLongClick(position, viewHolder.imgMessageView.getId());
                return true;
            }
        });

        return viewHolder;
    }

    /**
     *  获取音频消息View
     * @param entity
     * @param viewHolder
     * @param position
     * @return
     */
    private ViewHolder getViewAudioMessage(SGWMessage entity, ViewHolder viewHolder,int position) {
        // Audio rows show neither text nor image, only the player added to the wrapper in getView.
        viewHolder.tvContent.setVisibility(View.GONE);
        viewHolder.imgMessageView.setVisibility(View.GONE);
        viewHolder.tvSendTime.setText(DateUtil.long2hhmm(entity.getMsgTime()));

        SGWAudioMessageExtension et = (SGWAudioMessageExtension)entity.getExtension();
        viewHolder.wrapperAudioPlayer.setVisibility(View.VISIBLE);
        return viewHolder;
    }

    /**
     * 获取VCard相关信息
     * @param entity
     * @param viewHolder
     * @param position
     * @return
     */
    private ViewHolder getViewVCardMessage(SGWMessage entity, final ViewHolder viewHolder, final int position) {
        // Incoming cards show their time in tvCardSendTime and hide the regular time view;
        // outgoing cards use tvSendTime.
        if(!entity.isSentFromMe()){
            viewHolder.tvCardSendTime.setVisibility(View.VISIBLE);
            viewHolder.tvCardSendTime.setText(DateUtil.long2hhmm(entity.getMsgTime()));
            viewHolder.tvSendTime.setVisibility(View.GONE);
        }else{
            viewHolder.tvSendTime.setText(DateUtil.long2hhmm(entity.getMsgTime()));
        }
        viewHolder.tvContent.setVisibility(View.GONE);
        viewHolder.imgVCard.setVisibility(View.VISIBLE);
        viewHolder.viewVCardName.setVisibility(View.VISIBLE);
        SGWVCardMessageExtension et = (SGWVCardMessageExtension)entity.getExtension();
        viewHolder.tvVCardName.setText(et.getName());

        // Replaces the message-area click listener set in getView with one that reports the same
        // position and id.
        viewHolder.llmessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listItemClickHelp.onListViewItemClick(position,viewHolder.llmessageView.getId());
            }
        });
        return viewHolder;
    }

    /**
     * 按图片尺寸调整显示区域的大小后显示图片
     *
     * @param bmp
     * @param imgMessageView
     * @param isSentFromMe
     */
    private void pictureDisp(Bitmap bmp, ImageView imgMessageView, boolean isSentFromMe) {
        // bmp must be non-null, because its size is read before anything else.
        int h = bmp.getHeight();
        int w = bmp.getWidth();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgMessageView.getLayoutParams();
        if(isSentFromMe){
            // Sent images keep the layout size unless one side is exactly 360, for example h=360,
            // w=270 gives width 270 with height left as laid out.
            if ( h == 360 && w < 360 ){
                params.width = w;
                imgMessageView.setLayoutParams(params);
            }else if (w == 360 && h < 360) {
                // Other sent sizes leave the layout params unchanged.
                params.height = h;
                imgMessageView.setLayoutParams(params);
            }
        }else{
            // Received thumbnails with one side at 180 are shown at double size, for example
            // h=180, w=120 gives width 240 and height 360.
            if(h==180 && w < 180 ){
                params.width = w*2;
                params.height = 360;
                imgMessageView.setLayoutParams(params);
            }else if(w==180 && h < 180){
                params.height = h*2;
                params.width = 360;
                imgMessageView.setLayoutParams(params);
            }
        }
        // The bitmap is set after the layout params, so it is drawn into the resized area.
        imgMessageView.setImageBitmap(bmp);
    }

    // 聊天记录
    public static class ViewHolder {
        /**
         * Holds the views of one row; getView fills only the fields that its branch finds, so
         * side-specific fields are null on the other side.
         */
        public TextView tvSendTime; // 发送时间

        public TextView tvContent; // 内容

        /**
         * Set only for incoming group messages that are not system messages.
         */
        public TextView tvGroupFromName;

        public TextView tvSysMessage;
        public View rlSysMsg;

        /**
         * Incoming rows get a player only for audio messages; outgoing rows always get one.
         */
        public AudioPlayer audioPlayer; // 音频播放

        public LinearLayout wrapperAudioPlayer;

        public View viewSendDate;
        public TextView tvSendDate; //发送日期

        public View rlVcardView;

        public ImageView imgMessageView; // 图片类型显示View
        /**
         * Swapped in getView to the icon beside short outgoing text; never set for incoming rows.
         */
        public ImageView imgViewSendStatus; //消息发送状态

        public View llmessageView; // 整个消息的显示View

        public View viewVCardName; // 名片名称区域

        public TextView tvVCardName; // 名片名称

        public ImageView imgVCard; // 个人名片的图片

        public ProgressBar pBarMessage; // 消息发送中的进度条

        /**
         * Outgoing rows only; also read in getView for its id, which is passed to the resend
         * callback.
         */
        public Button btnsendFailed; // 消息发送失败时的重发按钮

        public TextView tvUserName; // 消息发送者名称

        public TextView tvLocation; // 显示位置


        /**
         * Shown only in multi-select mode.
         */
        public CheckBox cBox;

        public ImageView imgVideoPlay;

		/**
		 * Set only in incoming rows, where vCard messages show their time in it.
		 */
		public TextView tvCardSendTime;
    }



}
