/*
 * Runs the conversation screen for a single chat, a group chat or a read-only system chat,
 * identified by the JID passed in the launching intent. doOnCreate reads the intent extras, builds
 * the views and loads the latest 20 messages into messageList, which ChatMsgListViewAdapter
 * renders and nearly every handler later clears, refills or edits in place. Sending goes through
 * doSendRongMessage and doSendRongImageMessage. Arrivals, receipts and group events come back
 * through the doAfter... callbacks, which reload or append to the same list. Each overflow menu
 * entry is matched against its own label string, so the labels work as commands and are rebuilt
 * whenever a toggle changes.
 */
package com.lanravan.xzh.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.ChatMsgListViewAdapter;
import com.lanravan.xzh.adapter.ChatOverFlowAdapter;
import com.lanravan.xzh.app.XZHApplication;
import com.lanravan.xzh.chat.SGWChat;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.SGWChatManager;
import com.lanravan.xzh.chat.SGWChatOptions;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.SGWContactManager;
import com.lanravan.xzh.chat.SGWPortraitManager;
import com.lanravan.xzh.chat.bean.ImageMessage;
import com.lanravan.xzh.chat.bean.SGWAudioMessageExtension;
import com.lanravan.xzh.chat.bean.SGWConversation;
import com.lanravan.xzh.chat.bean.SGWImageMessageExtension;
import com.lanravan.xzh.chat.bean.SGWMessage;
import com.lanravan.xzh.chat.bean.SGWUser;
import com.lanravan.xzh.chat.bean.SGWVideoMessageExtension;
import com.lanravan.xzh.chat.exception.SGWWebException;
import com.lanravan.xzh.chat.listener.SGWContactListener;
import com.lanravan.xzh.chat.util.SGWHTTPUtil;
import com.lanravan.xzh.chat.util.SGWImageUtil;
import com.lanravan.xzh.chat.util.SGWJSONUtil;
import com.lanravan.xzh.chat.util.SGWStringUtil;
import com.lanravan.xzh.common.ActivityManager;
import com.lanravan.xzh.common.AutoDateMsgList;
import com.lanravan.xzh.common.SafeAsyncTask;
import com.lanravan.xzh.control.AudioPlayer;
import com.lanravan.xzh.control.DragListView;
import com.lanravan.xzh.control.MultiInputLayout;
import com.lanravan.xzh.service.AudioService;
import com.lanravan.xzh.utils.DateUtil;
import com.lanravan.xzh.utils.DensityUtil;
import com.lanravan.xzh.utils.EmojiUtil;
import com.lanravan.xzh.utils.FileUtils;
import com.lanravan.xzh.utils.ListItemClickHelp;
import com.lanravan.xzh.utils.MessageAlarmUtils;
import com.lanravan.xzh.utils.StringUtil;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * @Description:单聊的详细界面
 */
public class ChattingActivity extends BaseChatActivity implements View.OnClickListener, ListItemClickHelp {
	
	// ########################
	// Constants
	// ########################

	// Activity返回码
	public static final int ACTIVITY_RESULT_FROM_GROUP_INFO = 4;

	/**
	 * Broadcast action that the AudioBroadcastReceiver registers for. When it arrives, the visible
	 * messages are reloaded so audio items redraw.
	 */
	public static final String AUDIO_STOP = "STOP";//音频的服务状态

	/**
	 * Shared message list behind the adapter. It can hold date rows (see isDateMessage) beside
	 * real messages, so its size is not always the number of stored messages.
	 */
	private AutoDateMsgList messageList;// 消息队列
	/**
	 * Image paths returned by the gallery picker under request code 8. It is cleared after every
	 * batch is sent.
	 */
	List<String> imgs = new ArrayList<String>();
	/**
	 * Filled in doOnDestroy from the group member lookup for this JID and walked there.
	 */
	private List<String> userIds = new ArrayList<String>();
    /**
     * Rebuilt by setImageList each time the image pager opens. getImageListPosition searches it,
     * so the two calls must happen in that order.
     */
    private ArrayList<ImageMessage> imageList = new ArrayList<ImageMessage>();
	private ChatMsgListViewAdapter mAdapter;//聊天内容列表的adapter

	/**
	 * Sent as portraitUrl when the contact is added to the local blacklist after a successful
	 * server call.
	 */
	public String potoUrl;// 头像的照片
	private ListView mOverFlowListView;
	private PopupWindow mOverflow;//聊天设置弹出窗口

	/**
	 * Progress dialog shown while the blacklist request runs. It is dismissed on both success and
	 * exception.
	 */
	public Dialog mDialog;
	/**
	 * Created when the activity instance is built on the main thread, so work posted here runs on
	 * the UI thread even when a callback arrives elsewhere.
	 */
	public Handler handler = new Handler();

	// ########################
	// Control Widgets
	// ########################

	private Toolbar mToolbar; //标题栏
	/**
	 * Title text view inside the toolbar. The toolbar's own title is blanked, so this view carries
	 * the visible name.
	 */
	private TextView mTitle; //聊天界面的标题
	/**
	 * Message list with pull-down refresh. Its click positions are one ahead of messageList
	 * indexes.
	 */
	private DragListView mListView; //消息列表
	/**
	 * Text, emoji, voice and camera input bar. It is hidden for system chats and while
	 * multi-select is active.
	 */
	private MultiInputLayout inputView;//聊天界面
	/**
	 * Floating bar that shows the date of the first visible message after scrolling stops.
	 */
	private RelativeLayout invis;
	private TextView mTextViewInvis;
	/**
	 * Overlay whose visibility follows the input bar's onAudioClick flag. Its empty click listener
	 * makes it clickable, so it absorbs taps while it is shown.
	 */
	private View view;

	/**
	 * Copy, forward and delete bar. It takes the input bar's place whenever the adapter is in
	 * multi-select mode.
	 */
	private View mViewSelectMore;
	private Button mBtnMessageCopy;
	private Button mBtnMessageFowward;
	private Button mBtnMessageDetele;

	// ########################
	// State Data
	// ########################
	private String toJid;// 聊天对象的JID
	private String chatType;// 聊天的类型 单聊或群聊
	private String friendUserName;//聊天对象的名字
	private String friendUserId;//聊天对象的id
	/**
	 * First non-empty of the contact's three mobile numbers. It stays null when the contact is
	 * unknown, and then the dial entry does nothing.
	 */
	private String friendTelPhone;

	/**
	 * When this is 1, the "username" extra replaces the title text.
	 */
	private int mIsFromPolicy;

	private String mUsername;//名字

	/**
	 * Set when the intent's "from" extra names ChatNewGroupCreateActivity. back() then also calls
	 * ActivityManager.back().
	 */
	private boolean needBack2Top;//判断是否是新建群聊返回

	/**
	 * Per-user, per-conversation folder under the app files directory. The whole folder is deleted
	 * when the chat record is cleared.
	 */
	private String rootFilePath;//消息记录的储存地址


	/**
	 * Plays the new-message alert. The chat-screen variant is used for messages in this
	 * conversation and messageAlarm for all others.
	 */
	private MessageAlarmUtils alarmUtils;//消息提醒的策略

	/**
	 * Last pin time read for this conversation. Zero means not pinned, and the overflow entries
	 * are chosen by it.
	 */
	private long stickTime;//判断聊天会话是否置顶

	// ########################
	// Resource Data
	// ########################
	private Bitmap backgroundBitmap;//如果聊天会话设置有背景的时候
	
	/**
	 * Registered in initTransferData and unregistered in doOnDestroy. Both calls must stay paired.
	 */
	private AudioBroadcastReceiver broadcastReceiver;//广播接收者的对象

	// ########################
	// Life Cycle Methods
	// ########################

	/**
	 * 初始化标题栏 聊天信息的对象 聊天记录 标记消息已读
	 * @param savedInstanceState
	 */
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// Order matters here. The toolbar must exist before the title is set. initTransferData
		// must run before initView, because initView reads chatType and toJid. The draft can only
		// be restored once inputView exists. The chat row is saved for single chats every time,
		// but for groups only when getChatInfo finds none.
		super.doOnCreate(savedInstanceState);
		initToolbar();//初始化标题栏
		this.initTransferData();//初始化从上个界面传来的数据
		mTitle.setText(friendUserName);
		if (mIsFromPolicy == 1){
			mTitle.setText(mUsername);
		}
		this.initView();
		this.initDraftInfo();//初始化编辑框里的内容（：获取草稿中的内容）

		messageList = AutoDateMsgList.from(SGWChatManager.getInstance().getLatestMessagesWithLimit(toJid,
				20, 0));

		if(SGWMessage.ChatType.CHAT.getName().equals(chatType)){
			//单聊
			SGWChatDB.getInstance().saveChat(toJid, SGWMessage.ChatType.CHAT);
		}else{
			//群聊
			String JID = SGWChatDB.getInstance().getChatInfo(toJid);
			if(JID == null ){
				SGWChatDB.getInstance().saveChat(toJid, SGWMessage.ChatType.GROUPCHAT);
			}
		}

		mAdapter = new ChatMsgListViewAdapter(this, messageList, ChattingActivity.this);
		mListView.setAdapter(mAdapter);//设置消息列表的适配器
		// Jumps to the newest message at the bottom of the list.
		mListView.setSelection(mListView.getCount()-1);

		// 延时后显示首条可见消息的日期
		new SafeAsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) throws Exception {
				// Waits one second in the background so the list has laid out before the first
				// visible position is read in onFinally.
				Thread.sleep(1000);
				return null;
			}

			@Override
			protected void onFinally() {
				int firstVisiblePosition = mListView.getFirstVisiblePosition();
				// Position 0 is skipped, so no floating date is shown when the list already starts
				// at its top row.
				if(firstVisiblePosition!=0)
				{
					SGWMessage firstVisibleMsg =
							(SGWMessage) mListView.getAdapter().getItem(firstVisiblePosition);
					if(!messageList.isDateMessage(firstVisibleMsg)){
						mTextViewInvis.setText(DateUtil.long2DateStr(firstVisibleMsg.getMsgTime()));//消息的时间
						invis.setVisibility(View.VISIBLE);
					}else{
						invis.setVisibility(View.GONE);
					}
				}
			}
		}.execute();

		//消息已读
		new SafeAsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) throws Exception {
				// Besides marking everything read, single chats also move each message lacking a
				// receipt to RECEIPT_SEND, one database update per id.
				SGWChatManager.getInstance().markAllMessagesRead(toJid);
				if(SGWMessage.ChatType.CHAT.getName().equals(chatType)){
					List<String> ids = SGWChatDB.getInstance().getNoReceiptMessageIds(toJid);
					for(String id : ids){
						SGWChatDB.getInstance().updateMessageStatus(id, SGWMessage.Status.RECEIPT_SEND);
					}
				}
				return null;
			}
		}.execute();
	}

	/**
	 * 初始化标题栏的数据
	 */
	private void initToolbar(){
		// Replaces the action bar with the layout's toolbar and gives it an empty title, because
		// mTitle shows the name. The navigation icon leads to back(), so drafts are saved the same
		// way as with the back key.
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mTitle = (TextView) findViewById(R.id.toolbar_title);

		//设置mToolbar替代ActionBar
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);

		//设置NavigationIcon
		mToolbar.setNavigationIcon(R.drawable.return_btn);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}
	
	/**
	 * On stop, audio is routed back to the speaker in normal mode. If the audio service is flagged
	 * as running, MultiInputLayout.isAudio is set and the service is stopped, so playback does not
	 * continue off-screen.
	 */
	@Override
	protected void doOnStop() {
    	//音频模式复位
    	this.resumePlayMode();
		if(AudioService.audioFlag)
		{
			MultiInputLayout.isAudio=true;
			Intent intent = new Intent(this, AudioService.class);
			this.stopService(intent);
		}
		super.doOnStop();
	}
	
    /**
     * 音频模式复位
     */
    public void resumePlayMode(){
    	// Speakerphone on with MODE_NORMAL restores the default route after any in-call playback
    	// mode.
    	AudioManager audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
    	audioManager.setSpeakerphoneOn(true);
    	audioManager.setMode(AudioManager.MODE_NORMAL);
    }

	/**
	 * The audio reset lives in doOnStop, so nothing extra happens on restart.
	 */
	@Override
	protected void doOnRestart() {
		// 放在onStop()音频路由模式复位
        super.doOnRestart();
		
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_chatting;
	}

	/**
	 * Resends forwarded messages to this chat as new messages, each with a fresh UUID. Text bodies
	 * go out directly. An image is looked up again in the database: if its local original file
	 * exists it is sent at once, otherwise the original is downloaded first. Types other than text
	 * and image are passed over.
	 */
	private void sendForwardMessage(List<SGWMessage> messsages){
		for(SGWMessage sgwMessage : messsages){
			if(SGWMessage.Type.TXT.equals(sgwMessage.getType())){
				doSendRongMessage(UUID.randomUUID().toString(), chatType, sgwMessage.getBody(),
                        SGWMessage.Type.TXT,
                        null, toJid, 0);
			}else if(SGWMessage.Type.IMAGE.equals(sgwMessage.getType())){
				String msgId = sgwMessage.getMsgId();
				SGWImageMessageExtension imageExtension = (SGWImageMessageExtension) (SGWChatDB.getInstance().getMessage(sgwMessage.getMsgId()).getExtension());
				if(imageExtension.getImageFile() != null){
					doSendRongImageMessage(UUID.randomUUID().toString(), chatType, imageExtension.getImageFile().getAbsolutePath(), toJid);
				}
				else {
					downloadImage(msgId, imageExtension.getThumbFile().getAbsolutePath(), imageExtension.getOriginPhotoUrl());
				}

			}
		}
	}

	/**
	 * Downloads the original image in the background to the thumbnail path plus ".original", for
	 * example thumb.jpg becomes thumb.jpg.original. It records that path on the source message and
	 * then sends it as a new image message.
	 */
	private void downloadImage(final String msgId, final String filePath, final String url){
		new SafeAsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) throws Exception {
				//	下载原图后再发送
				File imageFile = new File(filePath + ".original");
				SGWHTTPUtil.downloadFile(url, imageFile);
				SGWChatDB.getInstance().updateImageMessageLocalPath(msgId, imageFile.getAbsolutePath());
				doSendRongImageMessage(UUID.randomUUID().toString(),
						chatType, imageFile.getAbsolutePath(), toJid);
				return null;
			}
		}.execute();
	}

	/**
	 * 初始化传送过来的对象
	 */
	private void initTransferData() {
		// Expects "userJid" and "chatType" extras. Single and system chats also need "userId",
		// groups use "GroupChatName", and an optional "messageList" holds messages to forward
		// right away. For a single chat, the name prefers the remark name over the real name and
		// falls back to the JID when the contact is not stored locally.
		Bundle bundle = this.getIntent().getExtras();
		this.toJid = bundle.getString("userJid");

		mIsFromPolicy = bundle.getInt("isFromPolicy", 0);
		if (mIsFromPolicy == 1){
			mUsername = bundle.getString("username");
		}

		rootFilePath = SGWChat.getContext().getFilesDir().getAbsolutePath() + File.separator
                + SGWConnectionManager.getCurrentUserId() + File.separator + toJid;
		
		chatType = bundle.getString("chatType");
		
		String from = bundle.getString("from");
		if (ChatNewGroupCreateActivity.class.getSimpleName().equals(from)) {
			this.needBack2Top = true;
		} 
		
		if (SGWMessage.ChatType.CHAT.getName().equals(chatType)) { // 聊天
			this.friendUserId = bundle.getString("userId");
			SGWUser userInfo = SGWContactManager.getInstance().getContactFromLocal(friendUserId);//从本地数据库中得到用户的数据
			if(userInfo != null){
				if (!StringUtil.isEmpty(userInfo.getRemarkName())) {
					this.friendUserName = userInfo.getRemarkName();//获取备注的名字
				} else {
					this.friendUserName = userInfo.getName();//获取姓名
				}
				if (!StringUtil.isEmpty(userInfo.getMobilephone1())) {//获取电话1的号码
					this.friendTelPhone = userInfo.getMobilephone1();
				} else if (!StringUtil.isEmpty(userInfo.getMobilephone2())) {
					this.friendTelPhone = userInfo.getMobilephone2();
				} else if (!StringUtil.isEmpty(userInfo.getMobilephone3())) {
					this.friendTelPhone = userInfo.getMobilephone3();
				}
			}
			else{
				this.friendUserName = toJid;
				this.friendTelPhone = null;
			}
		} else if (SGWMessage.ChatType.GROUPCHAT.getName().equals(chatType)) { // 群聊
			this.friendUserId = toJid;
			this.friendUserName = bundle.getString("GroupChatName");//获取群聊的名字
		}
		else if(SGWMessage.ChatType.SYSTEM.getName().equals(chatType)){//系统
			this.friendUserId = bundle.getString("userId");
			SGWUser userInfo = SGWContactManager.getInstance().getContactFromLocal(friendUserId);
			if(userInfo != null){
				this.friendUserName = userInfo.getName();
			}
		}

		//注册广播 
		broadcastReceiver = new AudioBroadcastReceiver();
		// Registering here ties the receiver's lifetime to the activity, and doOnDestroy
		// unregisters it.
		broadcastReceiver.registerAction(AUDIO_STOP);
		//接收从好友界面传来的消息列表，转发至该好友或群组
		List<SGWMessage> messages = bundle.getParcelableArrayList("messageList");
		if(messages != null){
			// Forwarded messages are sent during creation, before messageList exists. Their list
			// refresh therefore depends on doAfterMessageSent running later through the handler.
			sendForwardMessage(messages);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		invis = (RelativeLayout)findViewById(R.id.floatView);
		mTextViewInvis  = (TextView)findViewById(R.id.floatText);
		view = findViewById(R.id.chatView);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		mListView = (DragListView) findViewById(R.id.chatListview);
		// A transparent selector stops the default highlight over chat bubbles.
		mListView.setSelector(new ColorDrawable(0));
		mListView.setDragListViewListener(listViewDragListener);
		// 设置背景
		this.setBackground();
		mListView.setOnItemClickListener(listViewItemClickListener);
		mListView.setOnItemLongClickListener(listViewItemLongClickListener);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			//正在滑动时 On Fling
			//滑动结束时 On Scroll Stop
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops, the floating label shows the first visible message's date,
				// unless that row is itself a date row, which already shows one. While the user
				// drags or flings, the label is hidden.
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						//判断滑动到顶部
						int firstVisiblePosition = view.getFirstVisiblePosition();
						if(firstVisiblePosition!=0){
							SGWMessage firstVisibleMsg =
									(SGWMessage) mListView.getAdapter().getItem(firstVisiblePosition);
							if(!messageList.isDateMessage(firstVisibleMsg)){
								mTextViewInvis.setText(DateUtil.long2DateStr(firstVisibleMsg.getMsgTime()));//消息的时间
								invis.setVisibility(View.VISIBLE);
							}else{
								invis.setVisibility(View.GONE);//整体消失的
							}
						}
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						invis.setVisibility(View.GONE);
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						invis.setVisibility(View.GONE);
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		mListView.setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				// When a row view is recycled, its displayer reference is dropped so the view no
				// longer drives an old item. AudioPlayer displayers are kept, which leaves audio
				// playback state intact while scrolling.
				ChatMsgListViewAdapter.MsgItemHolder holder = (ChatMsgListViewAdapter.MsgItemHolder) view.getTag();
				if(holder != null && holder.msgDisplayer != null){
					if(!(holder.msgDisplayer instanceof AudioPlayer)){
						holder.msgDisplayer = null;
					} 
				}
			}
		});

		inputView = (MultiInputLayout) findViewById(R.id.chatInput);
		// System conversations are read-only, so the input bar is removed.
		if(SGWMessage.ChatType.SYSTEM.getName().equals(chatType)){
			inputView.setVisibility(View.GONE);
		}
		List<EmojiUtil.Emoji> emojiList = EmojiUtil.getEmojiList();
		inputView.setEmojiList(emojiList, R.drawable.face_del_icon, R.drawable.iv_face_pressed);
		inputView.setListener(inputView.new MultiInputLayoutListener() {
			@Override
			public void onSendBtnClicked() {
				ChattingActivity.this.sendTextMessage(inputView.getText());
			}

			@Override
			public void onCameraBtnClicked() {
				ChattingActivity.this.cameraClick();// 打开摄像头
			}

			@Override
			public void onVoiceCaptured(File voiceFile, int seconds) {
				// A captured voice file is sent as an AUDIO message with its length in seconds and
				// no text body.
				ChattingActivity.this.doSendRongMessage(UUID.randomUUID().toString(),
						chatType, null,
						SGWMessage.Type.AUDIO, voiceFile, toJid, seconds);
			}
			
			@Override
			public void onAudioClick(final boolean b) {
				// Posted to the UI handler because the input layout may report this outside the UI
				// thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(b)
							view.setVisibility(View.VISIBLE);
						else
							view.setVisibility(View.GONE);
						
					}
				});
				
			}
		});

		mViewSelectMore = findViewById(R.id.selectInput);
		mBtnMessageCopy = (Button) findViewById(R.id.btn_copymsg);
		mBtnMessageCopy.setOnClickListener(ChattingActivity.this);
		mBtnMessageFowward = (Button) findViewById(R.id.btn_forwardmsg);
		mBtnMessageFowward.setOnClickListener(ChattingActivity.this);
		mBtnMessageDetele = (Button) findViewById(R.id.btn_deletemsg);
		mBtnMessageDetele.setOnClickListener(ChattingActivity.this);

		
		// Constructed after the views so message callbacks can find it. Handlers still check it
		// for null before use.
		alarmUtils = new MessageAlarmUtils(this, 0);//消息提示
	}

	/**
	 * Chooses the background in order: the per-chat path, then the global path, then a plain
	 * color. A bitmap background goes on the window and the list's own background is cleared so it
	 * shows through. The list's drawing cache is recycled in both cases, and the bitmap is kept
	 * for recycling in doOnDestroy.
	 */
	private void setBackground(){
		String bgPath = SGWChatOptions.getInstance().getChatBackground(toJid);
		if(bgPath == null){
			bgPath = SGWChatOptions.getInstance().getGlobalChatBackground();
		}
		if(bgPath == null){
			Bitmap cache = mListView.getDrawingCache();
			if(cache!=null && !cache.isRecycled()){
				cache.recycle();
			}
			mListView.setBackgroundColor(getResources().getColor(R.color.c_F0F0F0));
			this.getWindow().setBackgroundDrawable(null);
		}
		else{
			backgroundBitmap = SGWImageUtil.getBitmapFromFile(bgPath);
			Bitmap cache = mListView.getDrawingCache();
			if(cache!=null && !cache.isRecycled()){
				cache.recycle();
			}
			this.getWindow().setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));  
			mListView.setBackgroundDrawable(null);
		}
	}

	/**
	 * Rebuilds the overflow labels after a toggle, so the pin, remind and blacklist entries show
	 * the action that now applies. String.valueOf of a long is never empty, so only stickTime != 0
	 * decides the pin label. The entry list matches the one first built in showOverflow.
	 */
	private void setOverflow(){
		List<String> data = new ArrayList<String>();
		if(SGWMessage.ChatType.CHAT.getName().equals(chatType)){
			data.add(getResources().getString(R.string.chat_detailedinformation));
			data.add(getResources().getString(R.string.chat_search));
			data.add(getResources().getString(R.string.chat_phone));
		}
		else{
			data.add(getResources().getString(R.string.group_info));
			data.add(getResources().getString(R.string.chat_search));
		}
		data.add(getResources().getString(R.string.chat_wallpaper));
		stickTime = SGWChatManager.getInstance().getChatstickTime(toJid);
		if(!SGWStringUtil.isEmpty(String.valueOf(stickTime)) && stickTime != 0){
			data.add(getResources().getString(R.string.chat_cancel_top));
		}
		else{
			data.add(getResources().getString(R.string.chat_top));
		}
		if(SGWChatManager.getInstance().ifConversationRemind(toJid)){
			data.add(getResources().getString(R.string.chat_closeremind));//关闭提醒功能
		}
		else{
			data.add(getResources().getString(R.string.chat_openremind));//打开提醒功能
		}
		data.add(getResources().getString(R.string.chat_remove));
		
		if(SGWMessage.ChatType.CHAT.getName().equals(chatType)){
			if(!SGWChatDB.getInstance().getMyBackInfo(friendUserId).isEmpty()){
				data.add(getResources().getString(R.string.remove_blacklist));//移除黑名单
			}
			else{
				data.add(getResources().getString(R.string.pull_into_blacklist));
			}
		}
		mOverFlowListView.setAdapter(new ChatOverFlowAdapter(getApplicationContext(), data));
	}

	/**
	 * 打开聊天设置
	 */
	private void showOverflow() {
		// Builds the popup only once, then reuses it. Each tap compares the tapped label against
		// the resource strings to choose the action, so a change to those strings changes which
		// branch runs.
		if (mOverFlowListView == null) {
			mOverFlowListView = new ListView(getApplicationContext());
			mOverFlowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
					String itemString = (String) mOverFlowListView.getItemAtPosition(position);
					if(getResources().getString(R.string.chat_detailedinformation).equals(itemString)){
						//查看详细信息的逻辑
						Intent msgIntent = new Intent();
			            msgIntent.setClass(ChattingActivity.this, CloudAddressInfoActivity.class);
			            Bundle bundle = new Bundle();
			            bundle.putParcelable("userInfo", SGWContactManager.getInstance().getContactFromLocal(friendUserId));//聊天详细信息的内容
			            msgIntent.putExtras(bundle);
			            msgIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			            msgIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			            startActivity(msgIntent);
					}
					else if(getResources().getString(R.string.chat_search).equals(itemString)){
						//搜索聊天内容的逻辑
						Intent intent = new Intent(ChattingActivity.this, ChatContentSearchActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("toJid", toJid);
						intent.putExtras(bundle);
						// Request code 415 returns the id of the message found by the search,
						// handled in onActivityResult.
						startActivityForResult(intent, 415);	
					}
					else if(getResources().getString(R.string.chat_phone).equals(itemString)){
						//拨打电话的逻辑
						if(!StringUtil.isEmpty(friendTelPhone)){
							new AlertDialog.Builder(ChattingActivity.this)
								.setMessage("拨打电话：" + friendTelPhone)
							    .setPositiveButton(R.string.message_call, new DialogInterface.OnClickListener() {
							        public void onClick(DialogInterface dialog, int id) {
							           dialog.cancel();
							           Intent callIntent = new Intent();  
							           callIntent.setAction(Intent.ACTION_DIAL);  
							           callIntent.setData(Uri.parse("tel:" + friendTelPhone));  
							           startActivity(callIntent);  
							        }
							     })
							     .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							        public void onClick(DialogInterface dialog, int id) {
							          dialog.cancel();
							        }
							 }).show().setCanceledOnTouchOutside(true);
						}
					}
					else if(getResources().getString(R.string.chat_wallpaper).equals(itemString)){
						//背景设置的逻辑
						Intent msgIntent = new Intent();
						msgIntent.setClass(ChattingActivity.this, ChatBgSettingActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("userJID", toJid);
						bundle.putString("transferFrom", "ChatActivity");
						bundle.putString("userName", friendUserName);
						msgIntent.putExtras(bundle);
						// Request code 99 tells onActivityResult to reapply the background.
						startActivityForResult(msgIntent, 99);
					}
					else if(getResources().getString(R.string.chat_top).equals(itemString) ||
							getResources().getString(R.string.chat_cancel_top).equals(itemString)){
						//置顶的逻辑
						stickTime = SGWChatManager.getInstance().getChatstickTime(toJid);
						// The current pin state is read again instead of trusting the cached
						// field, then toggled, and the labels are rebuilt.
						if(!SGWStringUtil.isEmpty(String.valueOf(stickTime)) && stickTime != 0){
							SGWChatManager.getInstance().unstickConversation(toJid);
						}
						else{
							SGWChatManager.getInstance().stickConversation(toJid);
						}
						setOverflow();
					}
					else if(getResources().getString(R.string.chat_closeremind).equals(itemString) ||
							getResources().getString(R.string.chat_openremind).equals(itemString)){
						//消息提醒的逻辑
						if(SGWChatManager.getInstance().ifConversationRemind(toJid)){
							SGWChatManager.getInstance().setConversationRemind(toJid, SGWConversation.Remind.OFF);
							Toast.makeText(ChattingActivity.this, R.string.Close_message_remind, Toast.LENGTH_SHORT).show();
						}
						else{
							SGWChatManager.getInstance().setConversationRemind(toJid, SGWConversation.Remind.ON);
							Toast.makeText(ChattingActivity.this, R.string.open_message_alert, Toast.LENGTH_SHORT).show();
						}
						setOverflow();
					}
					else if(getResources().getString(R.string.chat_remove).equals(itemString)){
						//清空聊天记录
				        new AlertDialog.Builder(ChattingActivity.this)
				          .setMessage(R.string.remove_chat_record)
				          .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) { 	
				              dialog.cancel();
				              // Deletes the conversation's media folder and its stored messages,
				              // then empties both in-memory lists so the adapter shows nothing.
				              FileUtils.deleteFile(new File(rootFilePath));
				              SGWChatManager.getInstance().removeAllMessages(toJid);
				              
				              messageList.clear();
				              imageList.clear();
				              mAdapter.notifyDataSetChanged();
				            }
				          })
				          .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					          public void onClick(DialogInterface dialog, int which) {
					                dialog.cancel();
					          }
				          })
				          .show().setCanceledOnTouchOutside(true);
					}
					else if(getResources().getString(R.string.group_info).equals(itemString)){
						//群聊详细信息的逻辑
						Intent groupInfoIntent = new Intent();
						groupInfoIntent.setClass(ChattingActivity.this, ChatGroupInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("groupJid", toJid);
						bundle.putString("groupName", friendUserName);
						groupInfoIntent.putExtras(bundle);
						// The group info screen hands back the possibly renamed group under
						// "GroupChatName".
						startActivityForResult(groupInfoIntent, ACTIVITY_RESULT_FROM_GROUP_INFO);
					}
					else if(getResources().getString(R.string.remove_blacklist).equals(itemString) ||
							getResources().getString(R.string.pull_into_blacklist).equals(itemString)){
						//加入或移除黑名单的逻辑
						if(!SGWChatDB.getInstance().getMyBackInfo(friendUserId).isEmpty()){
							operationBlackList("del");
						}
						else{
							operationBlackList("add");
						}
					}
					// Every tap closes the popup, including taps on entries that open dialogs or
					// start activities.
					mOverflow.dismiss();
				}
			});

			List<String> data = new ArrayList<String>();
			if(SGWMessage.ChatType.CHAT.getName().equals(chatType)){
				data.add(getResources().getString(R.string.chat_detailedinformation));
				data.add(getResources().getString(R.string.chat_search));
				data.add(getResources().getString(R.string.chat_phone));
			}
			else{
				data.add(getResources().getString(R.string.group_info));
				data.add(getResources().getString(R.string.chat_search));
			}
			data.add(getResources().getString(R.string.chat_wallpaper));
			stickTime = SGWChatManager.getInstance().getChatstickTime(toJid);
			if(!SGWStringUtil.isEmpty(String.valueOf(stickTime)) && stickTime != 0){
				data.add(getResources().getString(R.string.chat_cancel_top));
			}
			else{
				data.add(getResources().getString(R.string.chat_top));
			}
			if(SGWChatManager.getInstance().ifConversationRemind(toJid)){
				data.add(getResources().getString(R.string.chat_closeremind));
			}
			else{
				data.add(getResources().getString(R.string.chat_openremind));
			}
			data.add(getResources().getString(R.string.chat_remove));
			
			if(SGWMessage.ChatType.CHAT.getName().equals(chatType)){
				if(!SGWChatDB.getInstance().getMyBackInfo(friendUserId).isEmpty()){
					data.add(getResources().getString(R.string.remove_blacklist));
				}
				else{
					data.add(getResources().getString(R.string.pull_into_blacklist));
				}
			}
			
			mOverFlowListView.setAdapter(new ChatOverFlowAdapter(this, data));
			mOverFlowListView.setDividerHeight(0);
			// Sized at 150 by 320 dp. Focusable with a background drawable and outside touch
			// enabled, so a tap outside or the back key dismisses it.
			mOverflow = new PopupWindow(mOverFlowListView, DensityUtil.dip2px(getApplicationContext(), 150f), DensityUtil.dip2px(getApplicationContext(), 320f));
			mOverflow.setFocusable(true);
			mOverflow.setBackgroundDrawable(new BitmapDrawable());
			mOverflow.setOutsideTouchable(true);
			mOverflow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override public void onDismiss() {
					// Dropping the key listener on dismiss stops the old tap counter from seeing
					// later key events.
					mOverFlowListView.setOnKeyListener(null);
				}
			});
		}
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// Anchored at the top right, 10 px in, just below the status bar and action bar, using the
		// visible display frame's top.
		mOverflow.showAtLocation(getWindow().getDecorView(), Gravity.RIGHT | Gravity.TOP, 10, frame.top + getSupportActionBar().getHeight());
		mOverFlowListView.setOnKeyListener(new View.OnKeyListener() {
			// A new listener is made on every showing, so the counter starts at 0. Every key event
			// while the popup is open adds one and is consumed. The popup closes only when the
			// second event is the menu key.
			private int tap = 0;

			@Override public boolean onKey(View v, int keyCode, KeyEvent event) {
				tap++;
				if (keyCode == KeyEvent.KEYCODE_MENU && tap == 2) {
					mOverflow.dismiss();
				}
				return true;
			}
		});
	}

	/**
	 * 加入或移除黑名单
	 * @param opType "add"加入，"del"移除
	 */
	private void operationBlackList(final String opType){
		// Sends the add or remove request with the user id, login token and opType. Only
		// resultCode "0" changes the local blacklist table and the menu labels. Any other code
		// just closes the progress dialog, and a failure gives a toast only for network errors.
		mDialog = ProgressDialog.show(ChattingActivity.this, "", "请稍候......");
		addAsyncTask(new SafeAsyncTask<String, Void, Map<?, ?>>() {

			@Override
			protected Map<?, ?> doInBackground(String... params) throws Exception {//加黑名单和取消黑名单
				Map<String, Object> map = new HashMap<String,Object>();
				map.put("toUserId", friendUserId);
				map.put("token", SGWConnectionManager.getLoginInfo().getToken());
				map.put("opType", opType);
				String reponse = SGWHTTPUtil.postJSON(SGWChat.getWebUrlProvider().getOpBlackNameListUrl(), map);
				return SGWJSONUtil.json2Obj(reponse, Map.class);
			}

			@Override
			protected void onSuccess(Map<?, ?> t) throws Exception {
				super.onSuccess(t);
				mDialog.dismiss();
				// On "add", the contact's id, name and portrait are saved locally. On any other
				// opType the local record is deleted. setOverflow then flips the menu label.
				if(((String) t.get("resultCode")).equals("0")){
					if(opType.equals("add")){
						Map<String,String> data = new HashMap<String,String>();
						data.put("userId", friendUserId);
						data.put("name", friendUserName);
						data.put("portraitUrl", potoUrl);
						SGWChatDB.getInstance().saveMyBackInfo(data);
						Toast.makeText(ChattingActivity.this,  getString(R.string.add_success), Toast.LENGTH_SHORT).show();
					}
					else{
						Toast.makeText(ChattingActivity.this,  getString(R.string.remove_success), Toast.LENGTH_SHORT).show();
						SGWChatDB.getInstance().deleteMyBackInfo(friendUserId);
					}
					setOverflow();
				}
			}

			@Override
			protected void onException(Exception e) {
				mDialog.dismiss();
				if(e instanceof SGWWebException && SGWWebException.Error.NETWORK_ERROR == ((SGWWebException) e).getErrorType()) {
					Toast.makeText(ChattingActivity.this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 获取输入草稿中的内容
	 */
	private void initDraftInfo() {
		// Restores a saved draft into the input and focuses it. An empty or missing draft leaves
		// the input as laid out.
		String draftInfo = SGWChatManager.getInstance().getDraftInfo(toJid);
		if (!StringUtil.isEmpty(draftInfo)) {
			inputView.setText(draftInfo);//编辑框中设置草稿内容，获取草稿的内容
			inputView.requestFocus();//编辑框获取焦点
		}
	}

	/**
	 * Click handler for the three multi-select buttons, each acting on the adapter's current
	 * selection.
	 */
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btn_copymsg:
			messageCopyClick();
			break;
		case R.id.btn_forwardmsg:
			List<SGWMessage> selectedMessages = mAdapter.getSelectedMessages();
			messageForward(selectedMessages);
			break;
		case R.id.btn_deletemsg:
			messageDelClick();
			break;
		default:
			break;
		}
	}
	/**
	 * Opens the system contact picker with request code 900.
	 */
	private void sendVCard(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent,900);  
	}
	
	/**
	 * Opens the short video recorder for this JID with request code 137.
	 */
	private void sendVideo(){
		Intent intent = new Intent(this, LitterRecordActivity.class);
		intent.putExtra("toJid", toJid);
		startActivityForResult(intent, 137);
	}

	/**
	 * 点击相册中的发图片
	 */
	private void sendPictureMessage() {
		// Request code 8. The picker returns chosen paths under "image_map".
		Intent intentFromGallery = new Intent(this, ImageGridActivity.class);
		intentFromGallery.putExtra("type", 0);
		startActivityForResult(intentFromGallery, 8);
	}

	/**
	 * Builds names by type. "PIC" gives IMG_ plus the local time as yyyyMMdd_HHmmss plus ".jpg".
	 * "AUDIO" gives a full path in the files directory's audio folder with a random UUID and
	 * ".amr". "VIDEO" gives a bare UUID name with ".3gp". "VIDEOTHUMB" gives the timestamp name
	 * plus "_thumbnails.jpg". Any other type gives an empty string. Only the audio case returns a
	 * full path.
	 */
	private String createPhotoFileName(String type){
		final String fileName;
		Date date = new Date(System.currentTimeMillis());//系统时间
		if("PIC".equals(type)){
			SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");//创建时间IMG_yyyyMMdd_HHmmss
			fileName = dateFormat.format(date) + ".jpg";
		}
		else if("AUDIO".equals(type)){
			fileName = SGWChat.getContext().getFilesDir()+File.separator+
	                   "audio"+File.separator+
	                   (UUID.randomUUID()) + ".amr";
		}
		else if("VIDEO".equals(type)){
			fileName = UUID.randomUUID() + ".3gp";
		}
		else if("VIDEOTHUMB".equals(type)){
			SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
			fileName = dateFormat.format(date) + "_thumbnails.jpg";
		}
		else{
			fileName = "";
		}

		return fileName;
	}

	/**
	 * The camera always writes to the same image.jpg in the external cache. Each capture
	 * overwrites the last, and request code 1 reads it back.
	 */
	private void cameraClick() {
		final Uri imageUri = Uri.fromFile(new File(this.getExternalCacheDir(), "image.jpg"));//一个图片的地址
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intentFromCapture, 1);
	}

	/**
	 * Joins the bodies of the selected text messages in selection order with no separator, so "hi"
	 * and "there" become "hithere". Other types are skipped, and an empty selection copies an
	 * empty string. Multi-select then ends and the input bar returns.
	 */
	private void messageCopyClick() {
		String message = "";
		List<SGWMessage> selected = mAdapter.getSelectedMessages();//选中的消息
		for (SGWMessage m : selected) {
			if (SGWMessage.Type.TXT.equals(m.getType())) {//复制选中的消息
				message = message.concat(m.getBody());
			}
		}
		
		ClipboardManager c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);  
		c.setText(message);
		
		mAdapter.setMultiSelectMode(false);
		mViewSelectMore.setVisibility(View.GONE);
		inputView.setVisibility(View.VISIBLE);
		Toast.makeText(this, R.string.copy_success, Toast.LENGTH_LONG).show();
	}

	/**
	 * After confirmation, each selected message is removed from storage and passed to
	 * removeMessgId. Its audio or video files are deleted unless it is still sending, and playback
	 * is stopped if it is the playing message. Every list entry with that id is then removed
	 * through the iterator.
	 */
	private void messageDelClick() {
		new AlertDialog.Builder(this).setMessage(R.string.delete_selected_messages).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();

				List<SGWMessage> selected = mAdapter.getSelectedMessages();
				for (SGWMessage m : selected) {
					SGWChatManager.getInstance().removeOneMessage(m.getMsgId());
					removeMessgId(m.getMsgId());
					//如果是语音的  判断service是否在运行
					if(SGWMessage.Type.AUDIO.equals(m.getType())){
						SGWAudioMessageExtension ex = (SGWAudioMessageExtension) m.getExtension();
						// A message still in SEND_ING is not given a file delete.
						if(!SGWMessage.Status.SEND_ING.equals(m.getStatus())){
							FileUtils.deleteFile(new File(ex.getAudioFile().getAbsolutePath()));
						}
						if(StringUtil.isEquals(AudioService.msgId, m.getMsgId())){//判断两个字符串是否相同
							Intent intent = new Intent(ChattingActivity.this, AudioService.class);
							ChattingActivity.this.stopService(intent);
						}
					}else if(SGWMessage.Type.VIDEO.equals(m.getType())){
						SGWVideoMessageExtension ex = (SGWVideoMessageExtension) m.getExtension();
						if(!SGWMessage.Status.SEND_ING.equals(m.getStatus())){
							FileUtils.deleteFile(new File(ex.getVideoFile().getAbsolutePath()));
							FileUtils.deleteFile(new File(ex.getVideoThumbFile().getAbsolutePath()));
						}
					}

					Iterator<SGWMessage> it = messageList.iterator();
					
					while (it.hasNext()) {
						SGWMessage msg = it.next();
						if (msg.getMsgId().equals(m.getMsgId())) {
							it.remove();
						}
					}
				}
				mAdapter.setMultiSelectMode(false);
				mViewSelectMore.setVisibility(View.GONE);
				inputView.setVisibility(View.VISIBLE);
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
          }
        }).show().setCanceledOnTouchOutside(true);
	}

	/**
	 * Hides the keyboard, then saves the trimmed input as a draft with saveGroup, or deletes the
	 * draft when the input is blank. It finishes last. When the screen was opened from new-group
	 * creation, ActivityManager.back() runs first.
	 */
	private void back() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		
		String draftbody = inputView.getText().toString().trim();
		if(!StringUtil.isEmpty(draftbody)){
			SGWChatManager.getInstance().saveGroup(toJid, draftbody);
		}
		else{
			SGWChatManager.getInstance().deleteDraft(toJid);
		}
		
		if (this.needBack2Top) {
			ActivityManager.getInstance().back();
		}
		finish();
	}

	/**
	 * Releases the background bitmap and the receiver, and stops the audio service if it is
	 * flagged. It also walks the group member ids for this JID and calls
	 * deleteGroupMemberByReserver1 for each one where getFromJid returns true.
	 */
	@Override protected void doOnDestroy() {
		super.doOnDestroy();
		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
		}
		
		//清理冗余数据，做容错处理
		userIds = SGWChatDB.getInstance().getGroupUserJid(toJid);
		if(!userIds.isEmpty()){
			for(int i = 0;i < userIds.size();i++){
				if(SGWChatDB.getInstance().getFromJid(userIds.get(i), toJid)){
					SGWChatDB.getInstance().deleteGroupMemberByReserver1(toJid, userIds.get(i));
				}
			}
		}
		// Matches the registration in initTransferData. Unregistering a receiver that is not
		// registered throws, so the two must stay paired.
		unregisterReceiver(broadcastReceiver);

		if (AudioService.audioFlag){
			Intent intent = new Intent(this, AudioService.class);
			this.stopService(intent);
		}
	}

	/**
	 * 发送文字消息
	 */
	private void sendTextMessage(String text) {
		// Each text send gets a new UUID as its message id, with no file and a zero duration.
		this.doSendRongMessage(UUID.randomUUID().toString(), chatType, text, SGWMessage.Type.TXT,
                null, toJid, 0);
	}

	/**
	 * 发送消息，目前只处理图片
	 * @param messageType 消息的类型
	 * @param sendFile 要发送的文件
	 * @param voiceDuration
	 */
	private void sendMessage(final SGWMessage.Type messageType, final File sendFile, final int voiceDuration) {
		// Only IMAGE is acted on here. The file goes to doSendRongImageMessage by absolute path
		// under a new UUID, and other types return without sending.
		if(SGWMessage.Type.IMAGE.equals(messageType)){
			doSendRongImageMessage(UUID.randomUUID().toString(), chatType,
                    sendFile.getAbsolutePath(), toJid);
		}
	}

	/**
	 * 发送图片
	 * @param messageType
	 * @param sendFile
     */
	private void sendMessage(final SGWMessage.Type messageType, final File sendFile) {
		// Shorthand for the image path with a zero duration.
		this.sendMessage(messageType, sendFile, 0);
	}

	/**
	 * Runs on the UI thread through the handler. If the conversation is pinned, its pin time moves
	 * to the sent message's time. The list is then replaced by the latest 20 messages and scrolled
	 * to the end, which drops any older history loaded by pull-down.
	 */
	@Override
	protected void doAfterMessageSent(final SGWMessage message) {
		handler.post(new Runnable() {
			@Override
			public void run() {//刷新页面，拿到最后一页数据
				if(message!=null){
					long stickTime = SGWChatManager.getInstance().getChatstickTime(message.getTo());
					if(!SGWStringUtil.isEmpty(String.valueOf(stickTime)) && stickTime != 0){
						SGWChatDB.getInstance().updateChatStickTime(message.getTo(),message.getMsgTime());
					}
				}
				List<SGWMessage> list = SGWChatManager.getInstance().getLatestMessagesWithLimit(toJid, 20, 0);
				messageList.clear();
				messageList.addAll(list);
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(messageList.size() - 1);
			}
		});
	}

	/**
	 * For a message from this chat, reloads one more than the current count. With 20 shown it
	 * fetches the latest 21, so loaded history is kept and the new message added. The message is
	 * marked SELF_READ locally and a private read receipt is sent with its timestamp. A message
	 * from another chat only triggers the general alert when reminders are on for its sender.
	 */
	@Override
	protected void doAfterMsgReceived(SGWMessage msg) {
		super.doAfterMsgReceived(msg);
		if(toJid.equals(msg.getFrom())){
			//判断聊天窗口打开后再有新消息时，先获取未读消息数的条数，然后加上之前加载适配器中聊天消息的数量，然后重新加载数据
			List<SGWMessage> list = SGWChatManager.getInstance().getLatestMessagesWithLimit(toJid, messageList.size()+1, 0);
			messageList.clear();//清空消息列表
			messageList.addAll(list);	//列表中添加消息
			mAdapter.notifyDataSetChanged();//更新List数据

			if (mAdapter.isMultiSelectMode()) {//是否为多条模式
				// The scroll to the newest row happens only while multi-select is active.
				mListView.setSelection(mListView.getCount() - 1);
			}

			if(SGWChatManager.getInstance().ifConversationRemind(msg.getFrom())){
				if(alarmUtils != null){
					alarmUtils.chatActivityMessageAlarm(DateUtil.getNow());//消息提示提醒
				}
			}

			// 消息置为已读
			SGWChatDB.getInstance().updateMessageStatus(msg.getMsgId(), SGWMessage.Status.SELF_READ);
			RongIMClient.getInstance().sendReadReceiptMessage(Conversation.ConversationType.PRIVATE,
					toJid, msg.getMsgTime());
		}else{
			if(SGWChatManager.getInstance().ifConversationRemind(msg.getFrom())){//聊天窗口进入,但是不是聊天会话的用户发送的消息
				if(alarmUtils != null){
					alarmUtils.messageAlarm(DateUtil.getNow());//消息提醒
				}
			}
		}
	}

	/**
	 * Group arrivals from this chat are appended directly instead of reloaded, and no read receipt
	 * is sent. System messages never trigger an alert here, in this chat or in others.
	 */
	@Override
	protected void doAfterMsgReceived(String groupJid, SGWMessage msg) {
		super.doAfterMsgReceived(msg);
		if(toJid.equals(msg.getFrom())){
			messageList.add(msg);
			mAdapter.notifyDataSetChanged();

			if (mAdapter.isMultiSelectMode()) {
				mListView.setSelection(mListView.getCount() - 1);
			}
			SGWChatDB.getInstance().updateMessageStatus(msg.getMsgId(), SGWMessage.Status.SELF_READ);

			//添加系统信息的消息不会提示
			if(SGWMessage.Type.SYSTEM != msg.getType() && SGWChatManager.getInstance().ifConversationRemind(msg.getFrom())){
				if(alarmUtils != null){
					alarmUtils.chatActivityMessageAlarm(DateUtil.getNow());
				}
			}
		}else{
			if(SGWMessage.Type.SYSTEM != msg.getType() && SGWChatManager.getInstance().ifConversationRemind(msg.getFrom())){
				if(alarmUtils != null){
					alarmUtils.messageAlarm(DateUtil.getNow());//消息提示
				}
			}
		}
	}

	/**
	 * The parameter toJid shadows the field, so this chat's field is used. As many of its latest
	 * messages as are now shown replace the list, keeping loaded history, and the view scrolls to
	 * the end.
	 */
	@Override
	protected void doAfterMsgReceiptReceived(String fromJid, String toJid, String messageId) {
		List<SGWMessage> list = SGWChatManager.getInstance().getLatestMessagesWithLimit(this.toJid, getStoredMessageCount(), 0);
		messageList.clear();
		messageList.addAll(list);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(messageList.size() - 1);
	}
	
	/**
	 * Each deleted JID is compared with this chat. A match shows a dialog whose OK returns to the
	 * top of the activity stack.
	 */
	@Override
	protected void doAfterContactDeleted(String[] contactJIDs, SGWContactListener.ContactChangeMode mode) {
		if (contactJIDs != null) {
			for (String jid : contactJIDs) {
				if (toJid.equals(jid)) {
					new AlertDialog.Builder(this).setMessage(getString(R.string.msg_end_conversation)).setPositiveButton(getString(R.string.btn_txt_ok), new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							ActivityManager.getInstance().back2Top(ChattingActivity.this);
						}
					}).show();
				}
			}
		}
	}

	/**
	 * Only the chat partner's portrait is applied, as the action bar icon. The cached portrait is
	 * used, with a default image as the fallback.
	 */
	@Override
	protected void doAfterContactPortraitUpdated(String contactId) {
		super.doAfterContactPortraitUpdated(contactId);

		// update action bar icon if needed
		if(contactId.equals(friendUserId)){
			this.getSupportActionBar().setIcon(new BitmapDrawable(getResources(),
					SGWPortraitManager.getInstance().getCachedPortrait(friendUserId,
							getResources(),
                            R.drawable.cab_list_ico_default_ava,
                            SGWPortraitManager.PortraitType.person)));
		}
	}

	/**
	 * The menu key opens the overflow popup. It also clears input focus and leaves multi-select
	 * mode. Other keys go to the superclass.
	 */
	@Override public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				showOverflow();
				inputView.clearFocus();
				if (mAdapter.isMultiSelectMode()) {
					mViewSelectMore.setVisibility(View.GONE);
					inputView.setVisibility(View.VISIBLE);
					mAdapter.setMultiSelectMode(false);
				}
				handled = true;
				break;
			default:
				handled = super.onKeyUp(keyCode, event);
				break;
		}
		return handled;
	}

	/**
	 * Back is handled in order of priority. Leave multi-select mode first, then close the overflow
	 * popup, and only then leave the screen through back() so the draft is saved.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (mAdapter.isMultiSelectMode()) {
					inputView.setVisibility(View.VISIBLE);
					mViewSelectMore.setVisibility(View.GONE);
					mAdapter.setMultiSelectMode(false);
				}
				else if (mOverflow != null && mOverflow.isShowing()) {
					mOverflow.dismiss();
				} else {
					back();
				}
				handled = true;
				break;
			default:
				handled = super.onKeyDown(keyCode, event);
				break;
		}
		return handled;
	}

	/**
	 * Canceled results are ignored. super is always called last.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
				case 1: // 摄像头
				{
					// Reads the same fixed cache file that cameraClick told the camera to write.
					final File cameraFile = new File(this.getExternalCacheDir(), "image.jpg");
					sendMessage(SGWMessage.Type.IMAGE, cameraFile);
				}
					break;
				//点击群聊详细信息返回返回要设置的界面
				case ACTIVITY_RESULT_FROM_GROUP_INFO:
					// Takes the group's current name from the result and reloads the latest 20
					// messages, because the info screen may have changed them.
					friendUserName = data.getStringExtra("GroupChatName");//获取群聊Name
					mTitle.setText(friendUserName);

					List<SGWMessage> list = SGWChatManager.getInstance().getLatestMessagesWithLimit(toJid, 20, 0);
					messageList.clear();
					messageList.addAll(list);
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(messageList.size() - 1);
					break;
				case 8: // 相册 选择多张发送
					imgs = data.getStringArrayListExtra("image_map");
					for(int i=0;i<imgs.size();i++){
						final String imagePath = imgs.get(i);
						if (imagePath != null) {
							sendMessage(SGWMessage.Type.IMAGE, new File(imagePath));
						}
					}
					imgs.clear();//清空选择缓存
					break;
				case 99: // 聊天背景
					this.setBackground();
					break;
				case 200: //消息界面回退的更新
					boolean needRefresh = data.getBooleanExtra("needRefresh", false);
					if (needRefresh) {
						// Reloads as many messages as are shown, date rows excluded, when the
						// image pager reports that messages changed.
						List<SGWMessage> newMessages = SGWChatManager.getInstance().getLatestMessagesWithLimit(toJid, getStoredMessageCount(), 0);
						messageList.clear();
						messageList.addAll(newMessages);
						mAdapter.notifyDataSetChanged();
					}
					break;
				//返回聊天记录的界面
				case 415:
					Bundle msgIdBundle = data.getExtras();
					String msgId = msgIdBundle.getString("msgId");
					int index=0;
					int systemNum=0;

					// Finds where the searched message sits in the full history and counts
					// messages typed "system" from there to the end. For example, 50 entries with
					// the match at index 30 and two system entries at or after it give num = 50 -
					// 30 - 2 = 18. The latest 18 are then shown from the top. If the id is not
					// found, index stays 0 and num is the full size.
					AutoDateMsgList tempMessageList = AutoDateMsgList.from(SGWChatManager
                            .getInstance().getAllMessages(toJid));
					int i=0;
					while(i<tempMessageList.size()){
						if(tempMessageList.get(i).getMsgId().equals(msgId)){
							index=i;
							//得到聊天记录中的系统信息的数量
							for(int j=i;j<tempMessageList.size();j++){
								if(tempMessageList.get(j).getType().getName().equals("system")){
									systemNum=systemNum+1;
								}
							}
							break;
						}
						i=i+1;
					}
					int num = tempMessageList.size()-index-systemNum;

					//返回最新的消息列表的内容
					AutoDateMsgList searchList = AutoDateMsgList
                            .from(SGWChatManager.getInstance().getLatestMessagesWithLimit(toJid, num,
                                    0));
					messageList.clear();
					messageList.addAll(searchList);
					mAdapter.notifyDataSetChanged();
					mListView.smoothScrollToPosition(0);
					break;	
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}



	/**
	 * 列表项内控件的点击事件：查看图片、重发失败的消息
	 */
	@Override
	public void onListViewItemClick(final int position, final int id) {
		// Handles taps on controls inside rows: opening an image in the pager, or resending a
		// message that failed.
		switch (id) {
			case R.id.send_image:
				SGWMessage imageMessage = messageList.get(position);
				if(SGWMessage.Type.IMAGE.equals(imageMessage.getType())){
					Intent intent = new Intent(this, ImagePagerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("imageList", setImageList());
					// setImageList must run before getImageListPosition, because the position is
					// looked up in the list it has just rebuilt.
					bundle.putInt("position", getImageListPosition(imageMessage.getMsgId()));
					intent.putExtras(bundle);
					startActivityForResult(intent, 200);
				}
				break;
			case R.id.btn_sendfailed:
				if (mAdapter.isMultiSelectMode()) {// 多选模式不处理
					return;
				}
				AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(ChattingActivity.this);
				alertbBuilder.setTitle(ChattingActivity.this.getResources()
						.getString(R.string.chat_group_tips))
					.setMessage(ChattingActivity.this.getResources().getString(R.string.confirm_re_send_message))
				// 确认是否重发消息
					.setPositiveButton(ChattingActivity.this.getResources()
							.getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The position is checked again when OK is pressed, since the list may
							// have shrunk while the dialog was open.
							if(position > (messageList.size() - 1)){
								dialog.cancel();
							}
							else{
								SGWMessage message = messageList.get(position);
								// The failed message is removed from the list and storage before
								// it is sent again. The retry is a new message with a new UUID,
								// not an update of the old one.
								messageList.remove(position);
								SGWChatManager.getInstance().removeOneMessage(message.getMsgId());
								if(SGWMessage.Type.TXT.equals(message.getType())){
									String messageTxt = message.getBody();
									sendTextMessage(messageTxt);
								}
								else if(SGWMessage.Type.AUDIO.equals(message.getType())){
									SGWAudioMessageExtension audioExtension = (SGWAudioMessageExtension) message.getExtension();
									doSendRongMessage(UUID.randomUUID().toString(), chatType, null,
                                            SGWMessage.Type.AUDIO,
                                            audioExtension.getAudioFile(), toJid, audioExtension.getVoiceDuration());
								}else if(SGWMessage.Type.IMAGE.equals(message.getType())){
									SGWImageMessageExtension imageExtension = (SGWImageMessageExtension) message.getExtension();
									doSendRongImageMessage(UUID.randomUUID().toString(), chatType,
                                            imageExtension.getImageFile().getAbsolutePath(), toJid);
								}
								dialog.cancel();
							}
						}
					})
					.setNegativeButton(ChattingActivity.this.getResources()
							.getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show().setCanceledOnTouchOutside(true);
				break;
			default:
				break;
		}
	}

	/**
	 * Required by ListItemClickHelp. Long clicks are handled by listViewItemLongClickListener.
	 */
	@Override
	public void onListViewItemLongClick(int msgPostion, int position) {


	}


	/**
	 * Only a kick from this group shows the notice, whose OK leaves the screen through back().
	 */
	@Override
	protected void doAfterGroupKickReceived(final String groupJid,
                                            final String fromName) {
		super.doAfterGroupKickReceived(groupJid, fromName);
		if(toJid.equals(groupJid)){
			new AlertDialog.Builder(ChattingActivity.this)
			.setTitle(getResources().getString(R.string.chat_group_tips))
			.setMessage(fromName
						.concat(getResources().getString(R.string.chat_group_kick_notice)))
				.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						back();
					}
				}).show();
		}
	}

	/**
	 * Only this group's dissolution shows the notice. OK then leaves through back(), which also
	 * saves any draft.
	 */
	@Override
	protected void doAfterDestroyedReceived(final String groupJid,
                                            final String fromName) {
		super.doAfterDestroyedReceived(groupJid, fromName);
		if(toJid.equals(groupJid)){
			new AlertDialog.Builder(ChattingActivity.this)
			.setTitle(getResources().getString(R.string.chat_group_tips))
			.setMessage(fromName
						.concat(getResources().getString(R.string.chat_group_kick_Destroyed)))
				.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						back();//回退
					}
				}).show();
		}
	}
	
	/**
	 * A rename of this group updates only the title, not friendUserName.
	 */
	@Override
	protected void doAfterGroupNameModifiedReceived(String groupJid,
                                                    String groupName) {
		super.doAfterGroupNameModifiedReceived(groupJid, groupName);
		if(this.toJid.equals(groupJid)){
			mTitle.setText(groupName);
			
		}
	}
	
	//多条消息转发
	private boolean messageForward(List<SGWMessage> messages){
		// Forwarding is all or nothing. One audio or location message aborts it with a toast and
		// returns false. Otherwise the previous forward set is cleared and the messages are stored
		// on the application object, not in the intent. The forward screen starts and this screen
		// finishes.
		if(messages==null || messages.size()==0){
			Toast.makeText(getApplicationContext(),"请选择转发的消息", Toast.LENGTH_SHORT).show();
			return false;
		}else{
			//判断是否有不能转发的类型
			Iterator<SGWMessage> iterator = messages.iterator();
			SGWMessage sgwMessage;
			//语音和定位消息不能转发，其余直接启动转发界面
			while(iterator.hasNext()){
				sgwMessage = iterator.next();
				if(SGWMessage.Type.AUDIO.equals(sgwMessage.getType())){
					Toast.makeText(getApplicationContext(),"请勿转发语音消息", Toast.LENGTH_SHORT).show();
					return false;
				}if(SGWMessage.Type.LOCATION.equals(sgwMessage.getType())){
					Toast.makeText(getApplicationContext(),"请勿转发定位消息", Toast.LENGTH_SHORT).show();
					return false;
				}
			}
			
			XZHApplication lexinApplication = (XZHApplication)getApplication();
			if(lexinApplication.getForwardMessages() != null)
			{
				lexinApplication.clearForwardMessages();
			}
			lexinApplication.setForwardMessages(messages);
		    //转发消息放在Application中传递
			final Intent intent = new Intent(ChattingActivity.this,ChatForwardActivity.class);
			startActivity(intent);
			this.finish();
			return true;
		}
		
	}
	
	// ########################
	// Menu Methods
	// ########################
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		// System chats get no menu items. Other chats get item 1, the gallery picker, and item 2,
		// the overflow, both always shown as toolbar icons.
		super.onCreateOptionsMenu(menu);
		if(!SGWMessage.ChatType.SYSTEM.getName().equals(chatType)){
			MenuItem item1 = menu.add(Menu.NONE, 1, 0, "attachment").setIcon(R.drawable.chat_nav_btn_more_nor);
			MenuItemCompat.setShowAsAction(item1, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);//始终显示在标题栏
			MenuItem item2 = menu.add(Menu.NONE, 2, 1, "overflow").setIcon(R.drawable.ic_action_overflow);
			MenuItemCompat.setShowAsAction(item2, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}

	/**
	 * Item ids match those added in onCreateOptionsMenu. The superclass still sees every
	 * selection.
	 */
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				this.back();
				break;
			case 1:
				sendPictureMessage();
				break;
			case 2:
				showOverflow();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
    /**
     * Collects every image message in display order into the shared imageList. The original file
     * path is set only when a local copy exists, and the remote URL is always carried so the pager
     * can fetch the original.
     */
    private ArrayList<ImageMessage> setImageList(){
    	this.imageList.clear();
    	for(int i = 0; i < messageList.size(); i++){
    		if(SGWMessage.Type.IMAGE.equals(messageList.get(i).getType())){
    			SGWImageMessageExtension ex = (SGWImageMessageExtension) messageList.get(i).getExtension();
    			ImageMessage imageMessage = new ImageMessage();
    			imageMessage.setThumbFilePath(ex.getThumbFile().getAbsolutePath());
    			if(ex.getImageFile() != null){
    				imageMessage.setOriginalFilePath(ex.getImageFile().getAbsolutePath());
    			}
    			imageMessage.setOriginalImageUrl(ex.getOriginPhotoUrl());
    			imageMessage.setMessageFrom(messageList.get(i).getFrom());
    			imageMessage.setMessageId(messageList.get(i).getMsgId());
    			this.imageList.add(imageMessage);
    		}
    	}
    	return imageList;
    }
    
    private int getStoredMessageCount(){
    	int count = 0;
    	for(int i = 0; i < messageList.size(); i++){
    		if(!messageList.isDateMessage(messageList.get(i))){
    			count++;
    		}
    	}
    	return count;
    }

    /**
     * Returns the last index whose message id matches. It falls back to 0, the first image, when
     * none does.
     */
    private int getImageListPosition(String messageId){
    	int index = 0;
    	for(int i = 0; i < this.imageList.size(); i++){
    		if(this.imageList.get(i).getMessageId().equals(messageId)){
    			index = i;
    		}
    	}
    	
    	return index;
    }

	/**
	 * 音频停止广播的接收者，收到后刷新消息列表
	 */
	private class AudioBroadcastReceiver extends BroadcastReceiver{
		//注册
    	public void registerAction(String action){
    		// Registered for the single given action on the activity's context.
    		IntentFilter intentFilter =new IntentFilter();
    		intentFilter.addAction(action);
    		ChattingActivity.this.registerReceiver(this,intentFilter);
    	}

		//接收广播
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads the same number of latest messages as the list now holds. The adapter is
			// given messageList again before it is notified.
			List<SGWMessage> list = SGWChatManager.getInstance().getLatestMessagesWithLimit(
					toJid, messageList.size(), 0);
			messageList.clear();
			messageList.addAll(list);	
	    	mAdapter.setData(messageList);
	    	mAdapter.notifyDataSetChanged();
		}

	}
	
//----------------------------------------------------------------------------------------
	//Listener
//----------------------------------------------------------------------------------------
	/**
	 * 消息列表下拉加载更多历史消息的监听器
	 */
	DragListView.IDragListViewListener listViewDragListener = new DragListView.IDragListViewListener(){
		//滑动消息时隐藏软键盘
		@Override
		public void onMove() {
			// Dragging the list clears input focus.
			inputView.clearFocus();
		}
		// Pull-down loads up to 20 older messages. The offset skips as many stored messages as are
		// already shown, with entries whose id starts with "dummy" left out of the count. For
		// example, 25 entries with 3 such rows give offset 22. The older messages go at the front,
		// and onSuccess refreshes the view and leaves multi-select mode.
		@Override
		public void onRefresh() {
			int timeMessage=0;
			for(int i=0;i<messageList.size();i++){
				if(messageList.get(i).getMsgId().startsWith("dummy"))
				timeMessage=timeMessage+1;
			}
			final int offset = messageList.size()-timeMessage;
			addAsyncTask(new SafeAsyncTask<String, Void, List<SGWMessage>>() 
			{
				@Override
				protected List<SGWMessage> doInBackground(String... params) throws Exception {
					return SGWChatManager.getInstance().getLatestMessagesWithLimit(toJid, 20, offset);
				}
				
				@Override
				protected void onSuccess(List<SGWMessage> t) throws Exception {
					messageList.addAll(0, t);
					mAdapter.notifyDataSetChanged();
					mListView.stopRefresh();
					mListView.stopLoadMore();
					mListView.setRefreshTime(DateUtil.getSystemTimesMillionSecond());
					mViewSelectMore.setVisibility(View.GONE);
					inputView.setVisibility(View.VISIBLE);
					mAdapter.setMultiSelectMode(false);
				}
			});
		}

		@Override
		public void onLoadMore() {

		}
	};

	/**
	 * In multi-select mode, a tap toggles selection of the message at position minus one. So list
	 * position 1 selects message 0. Outside that mode a row tap only clears focus.
	 */
	AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Focus
			inputView.clearFocus();

			// Selector switch
			if (mAdapter.isMultiSelectMode()) {
				int msgIdx = position - 1;
				if (mAdapter.isSelected(msgIdx)) {
					mAdapter.markSelect(msgIdx, false);
				} else {
					mAdapter.markSelect(msgIdx, true);
				}

			}
		}
	};

	/**
	 * In multi-select mode a long press toggles selection, as a tap does. Otherwise it opens an
	 * action dialog chosen by message type. Text gets copy, forward, delete and multi-select.
	 * Audio and location get delete and multi-select. Images and files whose sender starts with
	 * this chat's JID get forward, delete and multi-select. Everything else gets the same three,
	 * plus video file cleanup on delete. System messages get no dialog.
	 */
	AdapterView.OnItemLongClickListener listViewItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Focus
			inputView.clearFocus();

			// Selector switch
			int msgIdx = position - 1;
			if (mAdapter.isMultiSelectMode()) {
				if (mAdapter.isSelected(msgIdx)) {
					mAdapter.markSelect(msgIdx, false);
				} else {
					mAdapter.markSelect(msgIdx, true);
				}
			} else {
				final int msgPosition = msgIdx;
				String dialogTitleString = getResources().getString(R.string.news_context_select);
				if(!SGWMessage.Type.SYSTEM.equals(messageList.get(msgPosition).getType())){
					if (SGWMessage.Type.TXT.equals(messageList.get(msgPosition).getType())) {//复制、转发、删除、更多
						String[] longClickDialog = getResources().getStringArray(R.array.chat_message_info_longclick_dialog);
						new AlertDialog.Builder(ChattingActivity.this)
								.setTitle(dialogTitleString)
								.setItems(longClickDialog, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case 0: // 复制
												if (SGWMessage.Type.TXT.equals(messageList.get(msgPosition).getType())) {
													ClipboardManager c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
													c.setText(messageList.get(msgPosition).getBody());
												}
												break;
											case 1: // 转发
												List<SGWMessage> messages = new ArrayList<SGWMessage>();
												messages.add(messageList.get(msgPosition));
												messageForward(messages);
												break;
											case 2: // 删除
												final SGWMessage message = messageList.get(msgPosition);
												SGWChatManager.getInstance().removeOneMessage(message.getMsgId());
												// The entry is removed by index before the adapter
												// is notified. removeMessgId runs after the adapter
												// refresh.
												messageList.remove(msgPosition);
												mAdapter.notifyDataSetChanged();
												removeMessgId(message.getMsgId());
												break;
											case 3: // 多选
												inputView.setVisibility(View.GONE);
												mViewSelectMore.setVisibility(View.VISIBLE);
												mAdapter.setMultiSelectMode(true);
												// Entering multi-select swaps the input bar for the
												// action bar and preselects the pressed message.
												mAdapter.markSelect(msgPosition, true);
												break;
										}
									}
								}).show().setCanceledOnTouchOutside(true);

					} else if (SGWMessage.Type.AUDIO.equals(messageList.get(msgPosition).getType())||SGWMessage.Type.LOCATION.equals(messageList.get(msgPosition).getType())) {//选中标记 语音和位置没有转发
						String[] longClickDialog = getResources().getStringArray(R.array.chat_message_info_longclick_dialog_audio);
						new AlertDialog.Builder(ChattingActivity.this)
								.setTitle(dialogTitleString)
								.setItems(longClickDialog, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case 0: // 删除
												final SGWMessage message = messageList.get(msgPosition);
												SGWChatManager.getInstance().removeOneMessage(message.getMsgId());
												messageList.remove(msgPosition);

												SGWAudioMessageExtension ex = SGWMessage.Type.AUDIO.equals(message.getType()) ? (SGWAudioMessageExtension) message.getExtension() : null;

												//删除消息时   先判断有什么状态  发送中的移动端是没有文件的 不用删除
												if(ex != null && !SGWMessage.Status.SEND_ING.equals(message.getStatus())){
													// Only messages past SEND_ING have their audio file
													// deleted.
													FileUtils.deleteFile(new File(ex.getAudioFile().getAbsolutePath()));
												}
												//如果是正在播放的  先停止service
												if(StringUtil.isEquals(AudioService.msgId, message.getMsgId())){
													Intent intent = new Intent(ChattingActivity.this, AudioService.class);
													stopService(intent);
												}
												mAdapter.notifyDataSetChanged();
												removeMessgId(message.getMsgId());
												break;
											case 1: // 多选
												inputView.setVisibility(View.GONE);
												mViewSelectMore.setVisibility(View.VISIBLE);
												mAdapter.setMultiSelectMode(true);
												mAdapter.markSelect(msgPosition, true);
												break;
										}
									}
								}).show().setCanceledOnTouchOutside(true);

					} else {//转发 删除 多选
						if((SGWMessage.Type.IMAGE.equals(messageList.get(msgPosition).getType())|| SGWMessage.Type.FILE.equals(messageList.get(msgPosition).getType()))
								&& messageList.get(msgPosition).getFrom().startsWith(toJid)){
							String[] longClickDialog = getResources().getStringArray(R.array.chat_message_info_longclick_doalog_file);
							new AlertDialog.Builder(ChattingActivity.this)
									.setTitle(dialogTitleString)
									.setItems(longClickDialog, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											switch (which) {
												case 0: // 转发
													List<SGWMessage> messages = new ArrayList<SGWMessage>();
													messages.add(messageList.get(msgPosition));
													messageForward(messages);
													break;
												case 1: // 删除
													final SGWMessage message = messageList.get(msgPosition);
													SGWChatManager.getInstance().removeOneMessage(message.getMsgId());
													messageList.remove(msgPosition);
													mAdapter.notifyDataSetChanged();
													removeMessgId(message.getMsgId());
													break;
												case 2: // 多选
													inputView.setVisibility(View.GONE);
													mViewSelectMore.setVisibility(View.VISIBLE);
													mAdapter.setMultiSelectMode(true);
													mAdapter.markSelect(msgPosition, true);
													break;
											}
										}
									}).show().setCanceledOnTouchOutside(true);

						}else{
							String[] longClickDialog = getResources().getStringArray(R.array.chat_message_info_longclick_dialog_other);
							new AlertDialog.Builder(ChattingActivity.this)
									.setTitle(dialogTitleString)
									.setItems(longClickDialog, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											switch (which) {
												case 0: // 转发
													List<SGWMessage> messages = new ArrayList<SGWMessage>();
													messages.add(messageList.get(msgPosition));
													messageForward(messages);
													break;
												case 1: // 删除
													final SGWMessage message = messageList.get(msgPosition);
													SGWChatManager.getInstance().removeOneMessage(message.getMsgId());
													messageList.remove(msgPosition);
													if(SGWMessage.Type.VIDEO.equals(message.getType()))
													{
														SGWVideoMessageExtension ex = (SGWVideoMessageExtension) message.getExtension();
														if(!SGWMessage.Status.SEND_ING.equals(message.getStatus())){
															// Video messages past SEND_ING lose both the video
															// file and its thumbnail.
															FileUtils.deleteFile(new File(ex.getVideoFile().getAbsolutePath()));
															FileUtils.deleteFile(new File(ex.getVideoThumbFile().getAbsolutePath()));
														}
													}
													mAdapter.notifyDataSetChanged();
													removeMessgId(message.getMsgId());
													break;
												case 2: // 多选
													inputView.setVisibility(View.GONE);
													mViewSelectMore.setVisibility(View.VISIBLE);
													mAdapter.setMultiSelectMode(true);
													mAdapter.markSelect(msgPosition, true);
													break;
											}
										}
									}).show().setCanceledOnTouchOutside(true);
						}
					}
				}
			}
			return true;
		}
	};

}
