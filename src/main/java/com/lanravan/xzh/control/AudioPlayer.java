/*
 * Shows one voice message as a chat bubble: a play button with a duration label beside it, and
 * below them a time label with a delivery-status icon. setResource binds a file path, a length in
 * seconds and a message id. A click starts playback by sending the path and id to AudioService in
 * an Intent, or stops it when AudioService.msgId already equals this view's id. An AlphaAnimation
 * from 1.0 to 1.0 serves only as a timer for the clip length: its start swaps the button
 * background to a frame animation, and its end restores the icon, releases audio focus and resets
 * the audio mode. isPortraitRight must be set before init, because init lays out both sides from
 * it.
 */
package com.lanravan.xzh.control;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.SGWChatOptions;
import com.lanravan.xzh.service.AudioService;

/**
 * @Description 音频播放控件
 */
public class AudioPlayer extends RelativeLayout implements IMsgDisplayer {
	/** 上下文环境 */
	private Context context;
	/** 语音播放按钮 */
	private ImageView playBtn;
	/** 展示语音时长的控件 */
	private TextView duration;
	/** 展示时间的控件 */
	private TextView showTime;
	/** 消息阅读状态 */
	private ImageView status;
	/** 播放按钮的图片 */
	private Integer playBtnResId = R.drawable.ico_play;
	/** 头像大小 */
	private static final int portraitSize = 110;

	/** 语音文件路径 */
	private String path;
	/** 语音时长(毫秒) */
	private long durationMillis;
	/**
	 * Created in setResource; stop does nothing while it is null, and setResource must run before
	 * play, because setAlphaAnimation resets this object.
	 */
	private AlphaAnimation alphaAnimation;
	/** 语音消息所占位置默认为left */
	private boolean isPortraitRight = false;
	/** 音频消息的id */
	private String msgId;
	/** 回调接口 */
	private OnAudioPlayListener playListener;
	/** 是否首次进行播放 */
	private boolean isFirstPlayed;
	/** 语音播放设备 */
	private AudioManager audioManager;
	/** 音频焦点监听对象 */
	private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener;
	/** 是否有未读音频消息 */
	private int unread = 0;
	/**
	 * Drawable resource of the frame animation shown while playing; chosen by side in init.
	 */
	private int animation;
	/**
	 * The frame animation taken from the button background when the timer starts; null until the
	 * first playback.
	 */
	private AnimationDrawable animationDrawable;

	public AudioPlayer(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public AudioPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.AudioPlayer);
		// Reads the first attribute of the AudioPlayer styleable as the side flag, which is false
		// when absent; it is read before init, which depends on it.
		isPortraitRight = typedArray.getBoolean(0, false);
		typedArray.recycle();
		this.context = context;
		init();
	}

	public AudioPlayer(Context context, boolean isPortraitRight) {
		super(context);
		this.context = context;
		this.isPortraitRight = isPortraitRight;
		init();
	}

	private void init() {
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

			@Override
			public void onAudioFocusChange(int focusChange) {
				if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
					if (AudioService.msgId != null) {
						// Transient loss stops playback while something is playing, the same
						// as full loss.
						stop();
					}
				} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
					// Full loss always calls stop, which acts only once setResource has created
					// the timer.
					stop();
				}
			}
		};

		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		LinearLayout audioWrapper = new LinearLayout(context);
		LayoutParams audiWrapperParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		audioWrapper.setGravity(Gravity.CENTER_VERTICAL);

		// On the right side, the button and duration are pinned to the right edge of this view.
		if (isPortraitRight) {
			audiWrapperParams.addRule(ALIGN_PARENT_RIGHT);
		}

		audioWrapper.setLayoutParams(audiWrapperParams);

		/** 显示音频时长 */
		duration = new TextView(context);

		FrameLayout.LayoutParams durationParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		duration.setLayoutParams(durationParams);
		ColorDrawable durationBg = new ColorDrawable(Color.BLACK);
		durationBg.setAlpha(50);
		duration.setBackgroundDrawable(durationBg);
		duration.setGravity(Gravity.CENTER);
		duration.setTextColor(Color.WHITE);
		duration.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

		// The id lets the time row be placed BELOW this wrapper; it only has to be unique among
		// this layout's children.
		audioWrapper.setId(1);

		/** 录音播放按钮 */
		playBtn = new ImageView(context);

		// This first background is replaced once the side-specific icon is chosen below.
		playBtn.setBackgroundResource(playBtnResId);

		// The button is 50 by 50 raw pixels, not dip, with zero weight.
		LinearLayout.LayoutParams playBtnParams = new LinearLayout.LayoutParams(50, 50, 0);

		playBtn.setLayoutParams(playBtnParams);
		playBtn.setScaleType(ImageView.ScaleType.FIT_START);

		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// unread holds the unread icon id only after setListenStatus; the first click
				// clears it, so onFirstPlay fires once.
				if (R.drawable.ad4 == unread) {
					unread = 0;
					if (playListener != null) {
						playListener.onFirstPlay();
					}
				}
				// A click on the message now playing stops it; a click while another message or
				// nothing is playing sends a new start Intent for this one.
				if (AudioService.msgId != null) {
					if (AudioService.msgId.equals(msgId)) {
						stop();
					} else {
						play();
					}
				} else {
					play();
				}
			}
		});

		// Left-side messages put the duration before the button, right-side ones after it, and
		// each side picks its own idle icon and frame animation.
		if (!isPortraitRight) {
			audioWrapper.addView(duration);
			audioWrapper.addView(playBtn);
			playBtnResId = R.drawable.adg;
			animation = R.drawable.msg_audio_right;
		} else {
			playBtnResId = R.drawable.ad0;
			animation = R.drawable.msg_audio_left;
			audioWrapper.addView(playBtn);
			audioWrapper.addView(duration);
		}
		playBtn.setBackgroundResource(playBtnResId);

		addView(audioWrapper);

		/** 消息显示时间 */
		LinearLayout showTimeWrapper = new LinearLayout(context);
		LayoutParams showTimeParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The time row sits under the bubble on the opposite side: left-aligned for right-side
		// bubbles and right-aligned for left-side ones.
		showTimeParams.addRule(BELOW, audioWrapper.getId());

		if (isPortraitRight) {
			showTimeParams.addRule(ALIGN_PARENT_LEFT);
		} else {
			showTimeParams.addRule(ALIGN_PARENT_RIGHT);
		}

		showTimeWrapper.setLayoutParams(showTimeParams);

		showTime = new TextView(context);
		showTime.setId(2);
		showTime.setTextColor(Color.parseColor("#999999"));
		showTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		showTimeWrapper.addView(showTime);

		status = new ImageView(context);
		status.setId(3);
		int statusSize = dipToPixels(16);
		LayoutParams statusParams = new LayoutParams(statusSize, statusSize);
		status.setLayoutParams(statusParams);
		showTimeWrapper.addView(status);
		addView(showTimeWrapper);
	}

	/**
	 * 加载语音文件
	 * 
	 * @param filePath
	 *            语音本地文件路径
	 * @param seconds
	 *            语音时长
	 * @param msgId
	 *            语音文件对应的消息ID
	 */
	public void setResource(String filePath, int seconds, String msgId) {
		duration.setText(formatDuration(seconds));
		path = filePath;
		this.msgId = msgId;
		// A 1.0-to-1.0 alpha change is invisible; its duration is the only part that matters,
		// because its end marks when playback should be finished.
		alphaAnimation = new AlphaAnimation(1.0f, 1.0f);
		if (AudioService.msgId != null) {
			if (AudioService.msgId.equals(msgId)) {
				// When this message is already playing, the timer restarts with the clip's
				// remaining time as its length.
				if (AudioService.getMediaPlayerCurrentPosition() > 0) {
					// Example: a 10 s clip at position 4000 ms gives a 6000 ms timer; Math.max
					// keeps it at 0 if the position has passed the stated length.
					setAlphaAnimation(Math.max(0, seconds * 1000L
							- AudioService.getMediaPlayerCurrentPosition()));
				} else {
					alphaAnimation.cancel();
				}
			} else {
				// Since this message is not the one playing, a reused view drops any frame
				// animation left over from an earlier binding.
				if (animationDrawable != null) {
					animationDrawable.stop(); // 停止播放
					playBtn.setBackgroundResource(playBtnResId); // 恢复图标
				}
			}
		} else {
			if (animationDrawable != null) {
				animationDrawable.stop(); // 停止播放
				playBtn.setBackgroundResource(playBtnResId); // 恢复图标
			}
		}
		// Kept in milliseconds for the timer; the label is capped, so 75 s gives 75000 ms and
		// shows 01:00.
		durationMillis = seconds * 1000;
		if (durationMillis > 60 * 1000) {
			duration.setText("01:00");
		} else {
			duration.setText(formatDuration(seconds));
		}
	}

	/**
	 * 设置头像
	 */
	public void setPortrait(String src) {
	}

	private void play() {
		setPlayMode();
		// Focus is requested as a transient gain on the music stream; the listener built in init
		// stops playback when focus is lost.
		audioManager.requestAudioFocus(audioFocusChangeListener,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		// The path and message id go to the service as the "path" and "msgId" extras.
		Intent intent = new Intent(context, AudioService.class);
		intent.putExtra("path", path);
		intent.putExtra("msgId", msgId);
		context.startService(intent);
		// The timer runs for the whole clip; its end restores the idle icon and releases focus.
		setAlphaAnimation(durationMillis);
	}

	private void stop() {
		if (alphaAnimation != null) {
			alphaAnimation.cancel();
			audioManager.abandonAudioFocus(audioFocusChangeListener);
			playBtn.setBackgroundResource(playBtnResId);
			// The service is stopped by its class, whichever message it is playing.
			Intent intent = new Intent(context, AudioService.class);
			context.stopService(intent);
		}
	}

	/**
	 * 设置显示的时间文本
	 * 
	 * @param sTime
	 */
	public void setShowTime(String sTime) {
		// Only strings that start with AM or PM are translated, and replace then swaps every
		// occurrence of that marker, not just the first.
		if (sTime.startsWith("AM")) {
			showTime.setText(sTime.replace("AM", "上午"));
		} else if (sTime.startsWith("PM")) {
			showTime.setText(sTime.replace("PM", "下午"));
		} else {
			showTime.setText(sTime);
		}
	}

	@Override
	public void markSendOK() {
		// 已送达
		status.setVisibility(View.VISIBLE);
		// Delivered icon.
		status.setBackgroundResource(R.drawable.chat_list_ico_send);
	}

	@Override
	public void markReceiptOK() {
		// 已回执
		status.setVisibility(View.VISIBLE);
		// Read-receipt icon.
		status.setBackgroundResource(R.drawable.chat_list_ico_read);
	}

	@Override
	public void hideStatus() {
		status.setVisibility(View.GONE);
	}

	/**
	 * 标示为已收听状态
	 */
	public void markAsListened() {
		playBtn.setBackgroundResource(playBtnResId);
	}

	/**
	 * 标示为未收听状态
	 */
	public void setListenStatus() {
		// The unread icon id doubles as the flag checked by the click listener, so unread stays
		// nonzero only until the first click.
		unread = R.drawable.ad4;
		playBtn.setBackgroundResource(unread);
	}

	@Override
	public void destroy() {
	}

	private int dipToPixels(int dip) {
		Resources r = getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				r.getDisplayMetrics());
		return (int) px;
	}

	/**
	 * 规范发音时间的显示格式
	 * 
	 * @param milliSecs
	 *            单位:秒
	 */
	private String formatDuration(long milliSecs) {
		// Takes whole seconds: 0 shows 00:01, 7 shows 00:07, 45 shows 00:45, and 60 or more shows
		// 01:00.
		if (milliSecs == 0) {
			return "00:01";
		} else if (milliSecs < 10) {
			return "00:0" + milliSecs;
		} else if (milliSecs >= 60) {
			return "01:00";
		} else {
			return "00:" + milliSecs;
		}
	}

	public void setOnAudioPlayListener(OnAudioPlayListener playListener) {
		this.playListener = playListener;
	}

	public interface OnAudioPlayListener {
		public void onFirstPlay();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * 根据Options设置播放模式
	 */
	public void setPlayMode() {
		// Earpiece playback needs communication mode with the speakerphone off; speaker playback
		// restores normal mode.
		if (!SGWChatOptions.getInstance().isPlayVoiceBySpeaker()) { // 听筒播放
			audioManager.setSpeakerphoneOn(false);
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		} else { // 扬声器播放
			audioManager.setSpeakerphoneOn(true);
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}
	}

	/**
	 * Restarts the shared timer on the button for the given length; startAnimation only schedules
	 * it, so the listener attached afterwards still receives the start when the next frame is
	 * drawn.
	 */
	public void setAlphaAnimation(long durationMillis) {
		alphaAnimation.reset();
		alphaAnimation.setDuration(durationMillis);
		playBtn.startAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				playBtn.setBackgroundResource(AudioPlayer.this.animation);
				// The cast relies on the resource just set being a frame-animation drawable, so
				// getBackground returns an AnimationDrawable.
				animationDrawable = (AnimationDrawable) playBtn
						.getBackground();
				animationDrawable.start(); // 开始播放, 资源为XML
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// On end, the frames stop, the idle icon returns, focus is released and the mode
				// goes back to normal, undoing any communication mode set by setPlayMode.
				animationDrawable.stop(); // 停止播放
				playBtn.setBackgroundResource(playBtnResId); // 恢复图标
				audioManager.abandonAudioFocus(audioFocusChangeListener);
				audioManager.setMode(AudioManager.MODE_NORMAL);
			}
		});

	}
}
