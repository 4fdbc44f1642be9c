/*
 * Binds a list of chat messages to ListView rows. Each row gets a layout picked by message kind
 * and by whether the local user sent it, and a recycled row is reused only when its holder fits
 * that layout. A displayer widget in the row is filled from the message and its type-specific
 * extension. Shared steps then show send status, the group sender name, the selection checkbox and
 * click handlers, in that order. Multi-select mode keeps a map of selected message ids across
 * rebinds and clears it on exit. Clicks go to the ListItemClickHelp callback with the row position
 * and a view id.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.SGWPortraitManager;
import com.lanravan.xzh.chat.bean.SGWAudioMessageExtension;
import com.lanravan.xzh.chat.bean.SGWFileMessageExtension;
import com.lanravan.xzh.chat.bean.SGWImageMessageExtension;
import com.lanravan.xzh.chat.bean.SGWMessage;
import com.lanravan.xzh.chat.bean.SGWUser;
import com.lanravan.xzh.chat.bean.SGWVCardMessageExtension;
import com.lanravan.xzh.chat.bean.SGWVideoMessageExtension;
import com.lanravan.xzh.chat.util.SGWStringUtil;
import com.lanravan.xzh.common.AutoDateMsgList;
import com.lanravan.xzh.control.AudioPlayer;
import com.lanravan.xzh.control.FileDisplayer;
import com.lanravan.xzh.control.IMsgDisplayer;
import com.lanravan.xzh.control.ImageDisplayer;
import com.lanravan.xzh.control.TextDisplayer;
import com.lanravan.xzh.control.VCardDisplayer;
import com.lanravan.xzh.control.VideoDisplayer;
import com.lanravan.xzh.utils.DateUtil;
import com.lanravan.xzh.utils.ListItemClickHelp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A BaseAdapter over an AutoDateMsgList. Rows are rebuilt through getView, and the selection map
 * is keyed by message id rather than by position.
 */
public class ChatMsgListViewAdapter extends BaseAdapter {

	/**
	 * Created once from the constructor's context and used to inflate every row layout, always
	 * with a null parent.
	 */
	private LayoutInflater mInflater;
	/**
	 * Receives each row click as a position plus a resource id; the callback decides what to open
	 * or resend.
	 */
	private ListItemClickHelp listItemClickHelp;

	/**
	 * View type values used by getItemViewType and getView. Received kinds use 1 to 7, and sent
	 * kinds mirror them in the same order at 8 to 14. getViewTypeCount must stay one above the
	 * highest value.
	 */
	public static final int VIEW_TYPE_SYSTEM = 0;
	public static final int VIEW_TYPE_FROM_TEXT = 1;
	public static final int VIEW_TYPE_FROM_IMAGE = 2;
	public static final int VIEW_TYPE_FROM_AUDIO = 3;
	public static final int VIEW_TYPE_FROM_VIDEO = 4;
	public static final int VIEW_TYPE_FROM_LOCATION = 5;
	public static final int VIEW_TYPE_FROM_VCARD = 6;
	public static final int VIEW_TYPE_FROM_FILE =7;
	public static final int VIEW_TYPE_TO_TEXT = 8;
	public static final int VIEW_TYPE_TO_IMAGE = 9;
	public static final int VIEW_TYPE_TO_AUDIO = 10;
	public static final int VIEW_TYPE_TO_VIDEO = 11;
	public static final int VIEW_TYPE_TO_LOCATION = 12;
	public static final int VIEW_TYPE_TO_VCARD = 13;
	public static final int VIEW_TYPE_TO_FILE=14;
	//广播
	public static final String AUDIO_STOP = "STOP";
	/**
	 * Returns the live list this adapter reads, so changes made through it show on the next
	 * rebind.
	 */
	public AutoDateMsgList getData() {
		return data;
	}

	/**
	 * Replaces the backing list without notifying the view, so the caller must call
	 * notifyDataSetChanged afterwards. Selections are keyed by id, so they survive the swap.
	 */
	public void setData(AutoDateMsgList data) {
		this.data = data;
	}

	/**
	 * Source of every row. Positions used by the getters, selection and click callbacks all index
	 * into this list.
	 */
	private AutoDateMsgList data;
	/**
	 * Kept to send the AUDIO_STOP broadcast when a received voice message is first played.
	 */
	private Context context;

	//消息多选模式
	private boolean multiSelectMode = false;
	//消息是否选中记录
	private Map<String, Boolean> selectedMap = new HashMap<String, Boolean>();

	/**
	 * All three arguments are stored as given. The inflater is derived from the context once,
	 * here.
	 */
	public ChatMsgListViewAdapter(Context context, AutoDateMsgList data, ListItemClickHelp listItemClickHelp) {
		this.context = context;
		this.data = data;
		this.mInflater = LayoutInflater.from(context);
		this.listItemClickHelp = listItemClickHelp;
	}

	//设置多选模式
	public void setMultiSelectMode(boolean isMultiSelectMode) {
		// Turning the mode on keeps earlier selections. Turning it off clears them. Either way
		// every row is rebound so checkboxes appear or disappear.
		multiSelectMode = isMultiSelectMode;
		if (!isMultiSelectMode) {
			//退出多选模式，清空上次的多选记录
			selectedMap.clear();
		}
		notifyDataSetChanged();
	}

	//是否多选模式
	public boolean isMultiSelectMode() {
		return multiSelectMode;
	}

	//指定列表项是否已选中
	public boolean isSelected(int position) {
		// A message with no entry in the map counts as unselected, so the map never needs an entry
		// set to false.
		String msgId = ((SGWMessage) getItem(position)).getMsgId();
		return selectedMap.get(msgId) == null ? false : selectedMap.get(msgId);
	}

	//标记选中/不选
	public void markSelect(int position, boolean isSelected) {
		// Deselecting removes the entry instead of storing false. The map therefore only holds
		// selected ids, which getSelectedMessages relies on when it walks its entries.
		String msgId = ((SGWMessage) getItem(position)).getMsgId();
		if (isSelected) {
			selectedMap.put(msgId, isSelected);
		} else {
			selectedMap.remove(msgId);
		}
		notifyDataSetChanged();
	}

	//获取已选中的消息列表
	public List<SGWMessage> getSelectedMessages() {
		// Walks the HashMap entries, whose order is unrelated to the chat, and resolves each id to
		// a message in data.
		List<SGWMessage> list = new ArrayList<SGWMessage>();
		Iterator<Map.Entry<String, Boolean>> iter = selectedMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Boolean> entry = iter.next();
			String msgId = entry.getKey();
			// Searches from the newest end and stops at the first match. If two messages share an
			// id, only the later one is returned. Ids no longer present in data are silently
			// dropped.
			for (int i = data.size() - 1; i >= 0; i--) {
				if ((data.get(i)).getMsgId().equals(msgId)) {
					list.add((data).get(i));
					break;
				}
			}
		}
		// The reverse undoes the insertion order of the list. The sort then puts the result in
		// chat order.
		Collections.reverse(list);
		// Orders by position in data. Example: data [A,B,C] with C and A selected gives [C,A],
		// then [A,C] after reversing, then indexes 0 and 2 keep [A,C]. Each comparison scans data,
		// so the cost grows with selection size times list size.
		Collections.sort(list, new Comparator<SGWMessage>() {
			@Override
			public int compare(SGWMessage a, SGWMessage b) {
				return indexInData(a) - indexInData(b);
			}
		});
		return list;
	}

	/**
	 * Compares by reference, not by id, so it finds only the exact objects held in data. That
	 * holds here because getSelectedMessages only adds objects taken from data. Any other object
	 * returns -1.
	 */
	private int indexInData(SGWMessage msg) {
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i) == msg) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Delegates unchanged. Every selection change funnels through here to rebind the visible rows.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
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
		// Uses the position as the id, so ids shift when messages are inserted above a row.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// The type is derived from the message kind plus its direction. SYSTEM messages ignore
		// direction; the others map to the TO values when sent by the local user and to the FROM
		// values otherwise.
		SGWMessage msg = data.get(position);

		int result = -1;
		if (SGWMessage.Type.SYSTEM == msg.getType()) {
			result = VIEW_TYPE_SYSTEM;
		} else if (msg.isSentFromMe()) {
			if (SGWMessage.Type.TXT == msg.getType()) {
				result = VIEW_TYPE_TO_TEXT;
			} else if (SGWMessage.Type.IMAGE == msg.getType()) {
				result = VIEW_TYPE_TO_IMAGE;
			} else if (SGWMessage.Type.AUDIO == msg.getType()) {
				result = VIEW_TYPE_TO_AUDIO;
			} else if (SGWMessage.Type.VIDEO == msg.getType()) {
				result = VIEW_TYPE_TO_VIDEO;
			} else if (SGWMessage.Type.LOCATION == msg.getType()) {
				result = VIEW_TYPE_TO_LOCATION;
			} else if (SGWMessage.Type.VCARD == msg.getType()) {
				result = VIEW_TYPE_TO_VCARD;
			}else if (SGWMessage.Type.FILE == msg.getType()) {
				result = VIEW_TYPE_TO_FILE;
			}
		} else {
			if (SGWMessage.Type.TXT == msg.getType()) {
				result = VIEW_TYPE_FROM_TEXT;
			} else if (SGWMessage.Type.IMAGE == msg.getType()) {
				result = VIEW_TYPE_FROM_IMAGE;
			} else if (SGWMessage.Type.AUDIO == msg.getType()) {
				result = VIEW_TYPE_FROM_AUDIO;
			} else if (SGWMessage.Type.VIDEO == msg.getType()) {
				result = VIEW_TYPE_FROM_VIDEO;
			} else if (SGWMessage.Type.LOCATION == msg.getType()) {
				result = VIEW_TYPE_FROM_LOCATION;
			} else if (SGWMessage.Type.VCARD == msg.getType()) {
				result = VIEW_TYPE_FROM_VCARD;
			}else if (SGWMessage.Type.FILE == msg.getType()) {
				result = VIEW_TYPE_FROM_FILE;
			}
		}
		return result;
	}

	@Override
	public int getViewTypeCount() {
		// Fifteen covers the constants 0 through 14, which ListView needs to keep a separate
		// recycle pool for each view type.
		return 15;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final SGWMessage msg = data.get(position);
		final int viewType = getItemViewType(position);

		// The recycled holder is only a candidate. Each case below inflates a fresh layout when
		// the holder is null or was built for a different kind or direction.
		MsgItemHolder itemHolder = convertView == null ? null : (MsgItemHolder) convertView.getTag();

		// Each case either reuses or builds its row, then writes the message fields into the
		// displayer. Every field is set again on each bind, since a reused row still shows the
		// previous message.
		switch (viewType) {
			// 系统消息
			case VIEW_TYPE_SYSTEM: {
				// Only system rows set systemMsg, and they leave msgDisplayer null, so system rows
				// and message rows are never reused for each other.
				if (itemHolder == null || itemHolder.systemMsg == null) {
					convertView = mInflater.inflate(R.layout.chat_msg_item_system, null);
					itemHolder = new MsgItemHolder();
					itemHolder.systemMsg = (TextView) convertView.findViewById(R.id.sysmessage);
					convertView.setTag(itemHolder);
				}
				// Bodies longer than 27 characters are left aligned. Shorter bodies are centered.
				if(msg.getBody().length()>27){ //内容较长时左对齐
					itemHolder.systemMsg.setGravity(Gravity.LEFT);
				} else {
					itemHolder.systemMsg.setGravity(Gravity.CENTER);
				}
				itemHolder.systemMsg.setText(msg.getBody());
				break;
			}

			// 别人发的文本消息
			case VIEW_TYPE_FROM_TEXT: {
				// isFrom stores isSentFromMe() of the message the layout was built for. Received
				// layouts are rebuilt when it is true, and sent layouts further down are rebuilt
				// when it is false.
				if (itemHolder == null || !(itemHolder.msgDisplayer instanceof TextDisplayer) || itemHolder.isFrom) {
					convertView = mInflater.inflate(R.layout.chat_msg_item_from_text, null);
					itemHolder = new MsgItemHolder();
					itemHolder.sendName = (TextView) convertView.findViewById(R.id.sendName);
					itemHolder.sendDate = (TextView) convertView.findViewById(R.id.sendDate);
					itemHolder.msgDisplayer = (TextDisplayer) convertView.findViewById(R.id.textDisplayer);
					itemHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
					itemHolder.isFrom = msg.isSentFromMe();
					convertView.setTag(itemHolder);
				}
				// The displayer takes the body together with the raw message time and handles time
				// formatting itself.
				TextDisplayer textDisplayer = (TextDisplayer) itemHolder.msgDisplayer;
				textDisplayer.setText(msg.getBody(), msg.getMsgTime());
				break;
			}

			// 别人发的图片消息
			case VIEW_TYPE_FROM_IMAGE: {
				// Received layouts bind sendName but not sendFailed or sendProgress. Those two
				// stay null and make displaySendStatus skip its reset step.
				if (itemHolder == null || !(itemHolder.msgDisplayer instanceof ImageDisplayer) || itemHolder.isFrom) {
					convertView = mInflater.inflate(R.layout.chat_msg_item_from_image, null);
					itemHolder = new MsgItemHolder();
					itemHolder.sendName = (TextView) convertView.findViewById(R.id.sendName);
					itemHolder.sendDate = (TextView) convertView.findViewById(R.id.sendDate);
					itemHolder.msgDisplayer = (ImageDisplayer) convertView.findViewById(R.id.imageDisplayer);
					itemHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
					itemHolder.isFrom = msg.isSentFromMe();
					convertView.setTag(itemHolder);
				}
				ImageDisplayer imageDisplayer = (ImageDisplayer) itemHolder.msgDisplayer;
				// Assumes an IMAGE message always carries an SGWImageMessageExtension. Without a
				// thumbnail file, a recycled displayer is cleared of the previous image.
				SGWImageMessageExtension imageEx = (SGWImageMessageExtension) msg.getExtension();
				if (imageEx.getThumbFile() != null) {
					String compressPicPath = imageEx.getThumbFile().getAbsolutePath();
					// Sizes the displayer from the file's pixel dimensions before loading, so the
					// bubble keeps the image's aspect ratio.
					getChatImageDisplaySize(imageDisplayer, compressPicPath);
					imageDisplayer.displayImage(compressPicPath);
				} else {
					imageDisplayer.displayImage(null);
				}
				imageDisplayer.setTime(DateUtil.long2hhmm(msg.getMsgTime()));
				break;
			}

			// 别人发的视频消息
			case VIEW_TYPE_FROM_VIDEO: {
				// Video rows take both the remote URL and, when present, the local file. The cover
				// path is read from the thumbnail file, which is assumed to be present.
				if (itemHolder == null || !(itemHolder.msgDisplayer instanceof VideoDisplayer) || itemHolder.isFrom) {
					convertView = mInflater.inflate(R.layout.chat_msg_item_from_video, null);
					itemHolder = new MsgItemHolder();
					itemHolder.sendName = (TextView) convertView.findViewById(R.id.sendName);
					itemHolder.sendDate = (TextView) convertView.findViewById(R.id.sendDate);
					itemHolder.msgDisplayer = (VideoDisplayer) convertView.findViewById(R.id.videoDisplayer);
					itemHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
					itemHolder.isFrom = msg.isSentFromMe();
					convertView.setTag(itemHolder);
				}
				VideoDisplayer videoDisplayer = (VideoDisplayer) itemHolder.msgDisplayer;
				// Assumes a VIDEO message carries an SGWVideoMessageExtension; any other extension
				// would fail this cast.
				SGWVideoMessageExtension videoEx = (SGWVideoMessageExtension) msg.getExtension();
				videoDisplayer.setTime(DateUtil.long2hhmm(msg.getMsgTime()));
				videoDisplayer.displayCoverImage(videoEx.getVideoThumbFile().getAbsolutePath());
				videoDisplayer.setVideoFileUrl(videoEx.getVideoUrl());
				//已有视频文件时直接设置
				if (videoEx.getVideoFile() != null) {
					videoDisplayer.setVideoFile(videoEx.getVideoFile());
				} else {
					//没有视频文件时设置下载完成的监听
					videoDisplayer.setOnVideoFileDownloadListener(new VideoDisplayer.OnVideoFileDownloadListener() {
						@Override
						public void onVideoFileDownloaded(File videoTempFile) {
						}
					});
				}
				break;
			}

			// 别人发的语音消息
			case VIEW_TYPE_FROM_AUDIO: {
				// Audio rows use AudioPlayer as the displayer. The instanceof check keeps an audio
				// row from being reused for another kind.
				if (itemHolder == null || !(itemHolder.msgDisplayer instanceof AudioPlayer) || itemHolder.isFrom) {
					convertView = mInflater.inflate(R.layout.chat_msg_item_from_audio, null);
					itemHolder = new MsgItemHolder();
					itemHolder.sendName = (TextView) convertView.findViewById(R.id.sendName);
					itemHolder.sendDate = (TextView) convertView.findViewById(R.id.sendDate);
					itemHolder.msgDisplayer = (AudioPlayer) convertView.findViewById(R.id.audioDisplayer);
					itemHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
					itemHolder.isFrom = msg.isSentFromMe();
					convertView.setTag(itemHolder);
				}
				AudioPlayer audioPlayer = (AudioPlayer) itemHolder.msgDisplayer;
				SGWAudioMessageExtension audioEx = (SGWAudioMessageExtension) msg.getExtension();
				// The sender id chooses which cached portrait appears beside the voice bubble.
				String fromUser;
				// In group chats the sender comes from the extension's group sender field;
				// otherwise it comes from the message's from address. Both pass through
				// SGWStringUtil.parseUserId.
				if (SGWMessage.ChatType.GROUPCHAT.equals(msg.getChatType())) {
					//是群消息，从Extension中获取发送者
					fromUser = SGWStringUtil.parseUserId(audioEx.getGroupMsgFrom());
				} else {
					fromUser = SGWStringUtil.parseUserId(msg.getFrom());
				}
				// Asks the portrait manager for a cached person portrait path only. Nothing here
				// fetches a missing portrait.
				audioPlayer.setPortrait(SGWPortraitManager.getInstance().getCachedPortraitPath(fromUser, SGWPortraitManager.PortraitType.person));
				// Without a local audio file the player still gets the duration and message id,
				// with a null path.
				if (audioEx.getAudioFile() != null) {
					audioPlayer.setResource(audioEx.getAudioFile().getAbsolutePath(), audioEx.getVoiceDuration(), msg.getMsgId());
				} else {
					audioPlayer.setResource(null, audioEx.getVoiceDuration(), msg.getMsgId());
				}
				audioPlayer.setShowTime(DateUtil.long2hhmm(msg.getMsgTime()));
				//设置语音状态
				if (audioEx.getAudioListenStatus() != 1) {
					// A status other than 1 is treated as not yet heard. setListenStatus shows
					// that state, and the listener below records the first play.
					audioPlayer.setListenStatus();
					final String msgId = msg.getMsgId();
					// Captures the message id rather than the position, so the database update
					// targets the right message even if rows shift. The AUDIO_STOP broadcast goes
					// out after the database call.
					audioPlayer.setOnAudioPlayListener(new AudioPlayer.OnAudioPlayListener() {
						@Override
						public void onFirstPlay() {
							// 标记为已收听
							SGWChatDB.getInstance().updateAudioMessageListenStatus(msgId);
							Intent intent = new Intent(AUDIO_STOP);
							context.sendBroadcast(intent);

						}
					});
				} else {
					// Status 1 means already heard. A no-op listener replaces any listener left by
					// a recycled row, which could otherwise mark another message as heard.
					audioPlayer.markAsListened();
					audioPlayer.setOnAudioPlayListener(new AudioPlayer.OnAudioPlayListener() {
						@Override
						public void onFirstPlay() {
						}
					});
				}
				break;
			}

			//别人发得文件消息
			case VIEW_TYPE_FROM_FILE: {
				if (itemHolder == null || !(itemHolder.msgDisplayer instanceof FileDisplayer) || itemHolder.isFrom) {
					convertView = mInflater.inflate(R.layout.chat_msg_item_from_file, null);
					itemHolder = new MsgItemHolder();
					itemHolder.sendName = (TextView) convertView.findViewById(R.id.sendName);
					itemHolder.sendDate = (TextView) convertView.findViewById(R.id.sendDate);
					itemHolder.msgDisplayer = (FileDisplayer) convertView.findViewById(R.id.fileDisplayer);
					itemHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
					itemHolder.isFrom = msg.isSentFromMe();
					convertView.setTag(itemHolder);
				}
				FileDisplayer fileDisplayer = (FileDisplayer) itemHolder.msgDisplayer;
				// Assumes a FILE message carries an SGWFileMessageExtension. The doc type goes to
				// setportrait and the size goes in as the extension reports it.
				SGWFileMessageExtension fileEx = (SGWFileMessageExtension) msg.getExtension();
				fileDisplayer.setFileName(fileEx.getFileName());
				fileDisplayer.setTime(DateUtil.long2hhmm(msg.getMsgTime()));
				fileDisplayer.setportrait(fileEx.getDocType());
				fileDisplayer.setSize(fileEx.getFileSize());
				break;
			}

			//自己发的文本消息
			case VIEW_TYPE_TO_TEXT: {
				// Sent layouts also bind sendFailed and sendProgress, which displaySendStatus and
				// addListener use.
				if (itemHolder == null || !(itemHolder.msgDisplayer instanceof TextDisplayer) || !itemHolder.isFrom) {
					convertView = mInflater.inflate(R.layout.chat_msg_item_to_text, null);
					itemHolder = new MsgItemHolder();
					itemHolder.sendDate = (TextView) convertView.findViewById(R.id.sendDate);
					itemHolder.msgDisplayer = (TextDisplayer) convertView.findViewById(R.id.textDisplayer);
					itemHolder.sendFailed = (Button) convertView.findViewById(R.id.sendFailed);
					itemHolder.sendProgress = (ProgressBar) convertView.findViewById(R.id.sendProgress);
					itemHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
					itemHolder.isFrom = msg.isSentFromMe();
					convertView.setTag(itemHolder);
				}
				TextDisplayer textDisplayerTo = (TextDisplayer) itemHolder.msgDisplayer;
				textDisplayerTo.setText(msg.getBody(), msg.getMsgTime());
				break;
			}

			// 自己发的图片消息
			case VIEW_TYPE_TO_IMAGE: {
				// Same reuse rule as the received image row, but with the sent layout and
				// direction.
				if (itemHolder == null || !(itemHolder.msgDisplayer instanceof ImageDisplayer) || !itemHolder.isFrom) {
					convertView = mInflater.inflate(R.layout.chat_msg_item_to_image, null);
					itemHolder = new MsgItemHolder();
					itemHolder.sendDate = (TextView) convertView.findViewById(R.id.sendDate);
					itemHolder.msgDisplayer = (ImageDisplayer) convertView.findViewById(R.id.imageDisplayer);
					itemHolder.sendFailed = (Button) convertView.findViewById(R.id.sendFailed);
					itemHolder.sendProgress = (ProgressBar) convertView.findViewById(R.id.sendProgress);
					itemHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
					itemHolder.isFrom = msg.isSentFromMe();
					convertView.setTag(itemHolder);
				}
				ImageDisplayer imageDisplayerTo = (ImageDisplayer) itemHolder.msgDisplayer;
				SGWImageMessageExtension imageExTo = (SGWImageMessageExtension) msg.getExtension();
				// Unlike the received case, this path has no branch for a missing thumbnail, so
				// displayImage is not called then.
				if (imageExTo.getThumbFile() != null) {
					String compressPicPathTo = imageExTo.getThumbFile().getAbsolutePath();
					getChatImageDisplaySize(imageDisplayerTo, compressPicPathTo);
					imageDisplayerTo.displayImage(compressPicPathTo);
				}
				imageDisplayerTo.setTime(DateUtil.long2hhmm(msg.getMsgTime()));
				break;
			}

			// 自己发的视频消息
			case VIEW_TYPE_TO_VIDEO: {
				// Same binding as the received video row, using the sent layout.
				if (itemHolder == null || !(itemHolder.msgDisplayer instanceof VideoDisplayer) || !itemHolder.isFrom) {
					convertView = mInflater.inflate(R.layout.chat_msg_item_to_video, null);
					itemHolder = new MsgItemHolder();
					itemHolder.sendDate = (TextView) convertView.findViewById(R.id.sendDate);
					itemHolder.msgDisplayer = (VideoDisplayer) convertView.findViewById(R.id.videoDisplayer);
					itemHolder.sendFailed = (Button) convertView.findViewById(R.id.sendFailed);
					itemHolder.sendProgress = (ProgressBar) convertView.findViewById(R.id.sendProgress);
					itemHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
					itemHolder.isFrom = msg.isSentFromMe();
					convertView.setTag(itemHolder);
				}
				VideoDisplayer videoDisplayerTo = (VideoDisplayer) itemHolder.msgDisplayer;
				SGWVideoMessageExtension videoExTo = (SGWVideoMessageExtension) msg.getExtension();
				videoDisplayerTo.setTime(DateUtil.long2hhmm(msg.getMsgTime()));
				videoDisplayerTo.displayCoverImage(videoExTo.getVideoThumbFile().getAbsolutePath());
				videoDisplayerTo.setVideoFileUrl(videoExTo.getVideoUrl());
				//已有视频文件时直接设置
				if (videoExTo.getVideoFile() != null) {
					videoDisplayerTo.setVideoFile(videoExTo.getVideoFile());
				} else {
					//没有视频文件时设置下载完成的监听
					videoDisplayerTo.setOnVideoFileDownloadListener(new VideoDisplayer.OnVideoFileDownloadListener() {
						@Override
						public void onVideoFileDownloaded(File videoTempFile) {
						}
					});
				}
				break;
			}
			// 自己发的语音消息
			case VIEW_TYPE_TO_AUDIO: {
				// Same reuse rule as the received audio row, but with the sent layout.
				if (itemHolder == null || !(itemHolder.msgDisplayer instanceof AudioPlayer) || !itemHolder.isFrom) {
					convertView = mInflater.inflate(R.layout.chat_msg_item_to_audio, null);
					itemHolder = new MsgItemHolder();
					itemHolder.sendDate = (TextView) convertView.findViewById(R.id.sendDate);
					itemHolder.msgDisplayer = (AudioPlayer) convertView.findViewById(R.id.audioDisplayer);
					itemHolder.sendFailed = (Button) convertView.findViewById(R.id.sendFailed);
					itemHolder.sendProgress = (ProgressBar) convertView.findViewById(R.id.sendProgress);
					itemHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
					itemHolder.isFrom = msg.isSentFromMe();
					convertView.setTag(itemHolder);
				}
				AudioPlayer audioPlayerTo = (AudioPlayer) itemHolder.msgDisplayer;
				SGWAudioMessageExtension audioExTo = (SGWAudioMessageExtension) msg.getExtension();
				String fromUserTo;
				if (SGWMessage.ChatType.GROUPCHAT.equals(msg.getChatType())) {
					//是群消息，从Extension中获取发送者
					fromUserTo = SGWStringUtil.parseUserId(audioExTo.getGroupMsgFrom());
				} else {
					fromUserTo = SGWStringUtil.parseUserId(msg.getFrom());
				}
				audioPlayerTo.setPortrait(SGWPortraitManager.getInstance().getCachedPortraitPath(fromUserTo, SGWPortraitManager.PortraitType.person));
				// Reads the local file path without a null check, so a sent voice message must
				// have its audio file.
				audioPlayerTo.setResource(audioExTo.getAudioFile().getAbsolutePath(), audioExTo.getVoiceDuration(), msg.getMsgId());
				audioPlayerTo.setShowTime(DateUtil.long2hhmm(msg.getMsgTime()));
				// Only unheard messages get a listener here. It records the first play through
				// updateOAAudioMessageAsListened and sends no broadcast.
				if (audioExTo.getAudioListenStatus() != 1) {
					final String msgId = msg.getMsgId();
					audioPlayerTo.setOnAudioPlayListener(new AudioPlayer.OnAudioPlayListener() {
						@Override
						public void onFirstPlay() {
							SGWChatDB.getInstance().updateOAAudioMessageAsListened(msgId);
						}
					});
				}
				break;
			}

			// Shows the card's name and main number with the send time. Taps are wired in
			// addListener.
			case VIEW_TYPE_TO_VCARD: {
				if (itemHolder == null || !(itemHolder.msgDisplayer instanceof VCardDisplayer) || !itemHolder.isFrom) {
					convertView = mInflater.inflate(R.layout.chat_msg_item_to_vcard, null);
					itemHolder = new MsgItemHolder();
					itemHolder.sendDate = (TextView) convertView.findViewById(R.id.sendDate);
					itemHolder.msgDisplayer = (VCardDisplayer) convertView.findViewById(R.id.vcardDisplayer);
					itemHolder.sendFailed = (Button) convertView.findViewById(R.id.sendFailed);
					itemHolder.sendProgress = (ProgressBar) convertView.findViewById(R.id.sendProgress);
					itemHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
					itemHolder.isFrom = msg.isSentFromMe();
					convertView.setTag(itemHolder);
				}
				VCardDisplayer vcardDisplayerTo = (VCardDisplayer) itemHolder.msgDisplayer;
				SGWVCardMessageExtension vcardExTo = (SGWVCardMessageExtension) msg.getExtension();
				vcardDisplayerTo.setName(vcardExTo.getName());
				vcardDisplayerTo.setPhoneNumber(vcardExTo.getMainNumber());
				vcardDisplayerTo.setTime(DateUtil.long2hhmm(msg.getMsgTime()));
				break;
			}

			// Mirror of the sent vCard case, with sendName bound for group sender display.
			case VIEW_TYPE_FROM_VCARD: {
				if (itemHolder == null || !(itemHolder.msgDisplayer instanceof VCardDisplayer) || itemHolder.isFrom) {
					convertView = mInflater.inflate(R.layout.chat_msg_item_from_vcard, null);
					itemHolder = new MsgItemHolder();
					itemHolder.sendName = (TextView) convertView.findViewById(R.id.sendName);
					itemHolder.sendDate = (TextView) convertView.findViewById(R.id.sendDate);
					itemHolder.msgDisplayer = (VCardDisplayer) convertView.findViewById(R.id.vcardDisplayer);
					itemHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
					itemHolder.isFrom = msg.isSentFromMe();
					convertView.setTag(itemHolder);
				}
				VCardDisplayer vcardDisplayer = (VCardDisplayer) itemHolder.msgDisplayer;
				SGWVCardMessageExtension vcardEx = (SGWVCardMessageExtension) msg.getExtension();
				vcardDisplayer.setName(vcardEx.getName());
				vcardDisplayer.setPhoneNumber(vcardEx.getMainNumber());
				vcardDisplayer.setTime(DateUtil.long2hhmm(msg.getMsgTime()));
				break;
			}
			//自己发的文件消息
			case VIEW_TYPE_TO_FILE: {
				// Same binding as the received file row, using the sent layout with its status
				// views.
				if (itemHolder == null || !(itemHolder.msgDisplayer instanceof FileDisplayer) || !itemHolder.isFrom) {
					convertView = mInflater.inflate(R.layout.chat_msg_item_to_file, null);
					itemHolder = new MsgItemHolder();
					itemHolder.sendDate = (TextView) convertView.findViewById(R.id.sendDate);
					itemHolder.msgDisplayer = (FileDisplayer) convertView.findViewById(R.id.fileDisplayer);
					itemHolder.sendFailed = (Button) convertView.findViewById(R.id.sendFailed);
					itemHolder.sendProgress = (ProgressBar) convertView.findViewById(R.id.sendProgress);
					itemHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
					itemHolder.isFrom = msg.isSentFromMe();
					convertView.setTag(itemHolder);
				}
				FileDisplayer fileDisplayerTo = (FileDisplayer) itemHolder.msgDisplayer;
				SGWFileMessageExtension fileExTo = (SGWFileMessageExtension) msg.getExtension();
				fileDisplayerTo.setFileName(fileExTo.getFileName());
				fileDisplayerTo.setTime(DateUtil.long2hhmm(msg.getMsgTime()));
				fileDisplayerTo.setportrait(fileExTo.getDocType());
				fileDisplayerTo.setSize(fileExTo.getFileSize());
				break;
			}
		}

		// Order matters here. displaySendStatus sets sendFailed's visibility before addListener
		// checks it to decide whether to attach the resend handler.
		if (viewType != VIEW_TYPE_SYSTEM) {
			//显示发送状态（失败、发送中、是否收到回执等）
			displaySendStatus(viewType, msg, itemHolder);

			//显示发某消息的人的名字
			displaySendName(msg, itemHolder);

			//显示选择按钮（多选时）
			displayCheckBox(position, itemHolder);

			//给项目中的相关控件添加事件
			addListener(position, msg, itemHolder);
		}

		return convertView;
	}

	/**
	 * Computes the displayer size from the image's aspect ratio. Either side is capped at 180, and
	 * the shorter side is 90.
	 */
	private void getChatImageDisplaySize(ImageDisplayer imageDisplayer, String compressPicPath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Decodes only the header, so the width and height are read without loading pixels into
		// memory.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(compressPicPath, opts);
		int width = opts.outWidth;
		int height = opts.outHeight;
		// Examples: 1000×400 is at least twice as wide and gives 180×90; 300×700 gives 90×180;
		// 400×300 gives ceil(1.333×90)=120×90; 300×400 gives 90×120; 200×200 gives 90×90.
		if (width >= height * 2) {
			//图片太宽太矮
			imageDisplayer.init(180, 90);
		} else if (width * 2 <= height) {
			//图片太高太窄
			imageDisplayer.init(90, 180);
		} else if (width >= height) {
			//图片宽度高度接近，且宽度大于高度
			imageDisplayer.init((int) Math.ceil(width / (float) height * 90f), 90);
		} else {
			//图片宽度高度接近，且高度大于宽度
			imageDisplayer.init(90, (int) Math.ceil(height / (float) width * 90f));
		}
	}

	/**
	 * Shows a name only for received, non-system group messages, and only in layouts that bind
	 * sendName. In every other case the view's visibility is left untouched.
	 */
	private void displaySendName(SGWMessage msg, MsgItemHolder viewHolder) {
		// The member lookup uses the message's from address together with the extension's group
		// sender field.
		if (viewHolder.sendName != null && !msg.isSentFromMe() && SGWMessage.ChatType.GROUPCHAT == msg.getChatType() && !SGWMessage.Type.SYSTEM.equals(msg.getType())) {
			//群聊，显示发言人
			viewHolder.sendName.setVisibility(View.VISIBLE);
			//从数据库中尝试获取群内用户昵称
			SGWUser userinfo = SGWChatDB.getInstance().getGroupMemberInfo(msg.getFrom(),
					msg.getExtension().getGroupMsgFrom());
			if (userinfo != null) {
				// The stored color string goes straight to Color.parseColor, which throws
				// IllegalArgumentException for text it cannot parse.
				String memberNameColor = SGWChatDB.getInstance().getGroupMemberFontColor(msg.getFrom(), userinfo.getUserId());
				viewHolder.sendName.setTextColor(Color.parseColor(memberNameColor));
				viewHolder.sendName.setText(userinfo.getName());
			} else {
				// With no member record, the raw group sender field from the extension is shown
				// instead, in whatever color the view already has.
				viewHolder.sendName.setText(msg.getExtension().getGroupMsgFrom());
			}
		}
	}

	/**
	 * Resets every status indicator first, then turns on at most one, because a recycled row may
	 * still show the old message's state.
	 */
	private void displaySendStatus(int viewType, SGWMessage msg, MsgItemHolder viewHolder) {
		// Only sent layouts bind sendFailed. Both views are assumed to be bound together, since
		// sendProgress is hidden under the same check.
		if (viewHolder.sendFailed != null) {
			viewHolder.sendFailed.setVisibility(View.GONE);
			viewHolder.sendProgress.setVisibility(View.GONE);
		}
		viewHolder.msgDisplayer.hideStatus();
		//自己发的消息才会有“失败”、“送达”等状态显示
		if (SGWMessage.Status.SEND_FAILED.equals(msg.getStatus())) {
			// Relies on only sent messages carrying SEND_FAILED or SEND_ING, since received
			// layouts leave these views null.
			viewHolder.sendFailed.setVisibility(View.VISIBLE);
		} else if (SGWMessage.Status.SEND_ING.equals(msg.getStatus())) {
			viewHolder.sendProgress.setVisibility(View.VISIBLE);
		} else if (SGWMessage.Status.SEND_SUCCEED.equals(msg.getStatus())) {
			// 已发送
			viewHolder.msgDisplayer.markSendOK();
		} else if (SGWMessage.Status.RECEIPT_READ.equals(msg.getStatus())) {
			// 已送达
			viewHolder.msgDisplayer.markReceiptOK();
		}
	}

	/**
	 * Every non-system layout binds checkBox, so no null check is needed. The checked state is
	 * read from the id map each bind.
	 */
	private void displayCheckBox(final int position, MsgItemHolder viewHolder) {
		if (isMultiSelectMode()) {
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			viewHolder.checkBox.setChecked(isSelected(position));
		} else {
			viewHolder.checkBox.setVisibility(View.GONE);
		}
	}

	/**
	 * Listeners are set on every bind and capture this position, so they follow whichever message
	 * currently occupies the row.
	 */
	private void addListener(final int position, SGWMessage msg, MsgItemHolder viewHolder) {
		// In multi-select mode only the checkbox is wired. A tap toggles selection, and markSelect
		// rebinds all rows.
		if (isMultiSelectMode()) {
			//多选模式时，给每条消息绑定事件，转到消息的选中
			viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isSelected(position)) {
						markSelect(position, false);
					} else {
						markSelect(position, true);
					}
				}
			});
		} else {
			//非多选模式,对各类消息体添加点击事件
			int viewType = getItemViewType(position);
			// Image, video, vCard and file taps all report R.id.send_image, so the callback tells
			// them apart by the message at the position. Text and audio rows get no tap handler
			// here.
			if (viewType == VIEW_TYPE_FROM_IMAGE || viewType == VIEW_TYPE_TO_IMAGE) {
				//图片
				((ImageDisplayer) viewHolder.msgDisplayer).setOnImageClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listItemClickHelp.onListViewItemClick(position, R.id.send_image);
					}
				});
			} else if (viewType == VIEW_TYPE_FROM_VIDEO || viewType == VIEW_TYPE_TO_VIDEO) {
				//视频
				((VideoDisplayer) viewHolder.msgDisplayer).setOnVideoClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listItemClickHelp.onListViewItemClick(position, R.id.send_image);
					}
				});
			} else if (viewType == VIEW_TYPE_FROM_VCARD || viewType == VIEW_TYPE_TO_VCARD) {
				//名片
				((VCardDisplayer) viewHolder.msgDisplayer).setOnVcardClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listItemClickHelp.onListViewItemClick(position, R.id.send_image);
					}
				});
			} else if(viewType == VIEW_TYPE_FROM_FILE || viewType ==VIEW_TYPE_TO_FILE){
				//文件
				((FileDisplayer) viewHolder.msgDisplayer).setOnFileClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listItemClickHelp.onListViewItemClick(position, R.id.send_image);
					}
				});
			}

			// The resend handler is attached only while the failed marker is visible, which
			// displaySendStatus allows only for SEND_FAILED.
			if (viewHolder.sendFailed != null && viewHolder.sendFailed.getVisibility() == View.VISIBLE) {
				//有重新发送的控件时，对事件进行监听，实现重发机制
				viewHolder.sendFailed.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listItemClickHelp.onListViewItemClick(position, R.id.btn_sendfailed);
					}
				});
			}
		}
	}

	/**
	 * 列表项的控件缓存，isFrom记录复用布局对应消息的isSentFromMe()
	 */
	public static class MsgItemHolder {

		/**
		 * Bound only in received layouts; null in sent and system rows.
		 */
		public TextView sendName;
		/**
		 * Bound in every non-system layout, though the binding code here never writes to it.
		 */
		public TextView sendDate;
		/**
		 * Set only in system rows; its presence marks a holder as reusable for system messages.
		 */
		public TextView systemMsg;
		/**
		 * The row's content widget. The IMsgDisplayer interface supplies the status calls, while
		 * the concrete type is checked before reuse and cast for content.
		 */
		public IMsgDisplayer msgDisplayer;
		/**
		 * The FROM cases rebuild the row when this is true; the TO cases rebuild when it is false.
		 */
		public boolean isFrom;
		/**
		 * Bound only in sent layouts. Shown for failed sends and wired to resend.
		 */
		public Button sendFailed;
		/**
		 * Bound only in sent layouts, together with sendFailed. Shown while a message is sending.
		 */
		public ProgressBar sendProgress;
		/**
		 * Shown only in multi-select mode; its checked state mirrors the selection map.
		 */
		public CheckBox checkBox;
	}
}
