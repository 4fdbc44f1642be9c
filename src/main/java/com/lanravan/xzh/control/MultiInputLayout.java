/*
 * A chat input bar that combines a text field with send and camera buttons, a press-and-hold voice
 * recorder, and a paged emoji picker, and reports user actions through MultiInputLayoutListener.
 * Touches on the record button start a MediaRecorder and one Timer whose tasks run on a background
 * thread. That thread and the touch handler share volatile flags, and markRecordingStopped lets
 * only one of them stop and release the recorder. setEmojiList builds the emoji pages on a worker
 * thread and posts to the handler, which installs them. The emoji panel cannot open until that
 * load has produced at least one page.
 */
package com.lanravan.xzh.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.log.SGWLog;
import com.lanravan.xzh.service.AudioService;
import com.lanravan.xzh.utils.EmojiUtil.Emoji;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MultiInputLayout extends LinearLayout {

	// messages used by handler
	private static final int HANDLER_WHAT_EMOJI_CHANGED = 0;
	/**
	 * Sent once per second by a timer task; the handler shows nowRecordingSeconds as mm:ss.
	 */
	private static final int HANDLER_WHAT_UPDATE_RECORDER_TIME = 1;
	/** 关闭了mediaRecorder和定时器 */
	private static final int HANDLER_WHAT_RECORD_OK = 2;
	/**
	 * Sent when the old recording file cannot be deleted or prepare() fails; it restores the bar
	 * exactly as RECORD_OK does.
	 */
	private static final int HANDLER_WHAT_RECORD_NG = 3;
	/**
	 * Set to true when pressing the record button stops AudioService; nothing in this class sets
	 * it back to false.
	 */
	public static boolean isAudio = false;

	private Context context;
	private LinearLayout wrapper;
	private ImageView emojiBtn;
	private FaceEditText textEditor;
	private ImageView cameraBtn;
	private ImageView soundRecorderBtn;
	private LinearLayout recordingPart;
	private ImageView recordingStatus;
	private TextView recordingTime;
	private ImageView sendBtn;
	private LinearLayout emojiPart;
	private ViewPager emojiViewPager;
	private GridView emojiCursor;

	private InputMethodManager imm;

	/**
	 * 7 columns by 3 rows gives 21 cells per page, and one of them is always the backspace key, so
	 * each page holds 20 emoji.
	 */
	private int emojiColumnsPerPage = 7;
	private int emojiRowsPerPage = 3;
	private Handler handler;

	private boolean isEmojiShown = false;
	/**
	 * Stays 0 until setEmojiList finishes; showEmoji does nothing while it is 0.
	 */
	private int emojiPageCount = 0;
	private List<GridView> emojiPageList;

	//声音录制相关	
	private File audioFile;
	private MediaRecorder audioRecorder;
	private Timer recorderTimer;
	/**
	 * True whenever no recording is active. It is written from both the UI thread and the timer
	 * thread, so it is volatile, and once recording starts it is set only through
	 * markRecordingStopped.
	 */
	private volatile boolean isRecordingStoped;
	/**
	 * Finger position at ACTION_DOWN, the reference point for the slide-to-cancel test.
	 */
	private float recorderSlideStartX;
	private float recorderSlideStartY;
	/**
	 * Becomes true one second after recording starts; releasing earlier shows the "too short"
	 * toast and no file is reported.
	 */
	private volatile boolean isRecordingValid;
	/**
	 * One map per emoji page, built in the same order as emojiPageList, holding the indicator
	 * drawable for the cursor grid.
	 */
	private List<HashMap<String, Object>> emojiCursorList;
	private MultiInputLayoutListener listener;
	/**
	 * Incremented on the timer thread and read by the handler and by the voice-captured callbacks.
	 */
	private int nowRecordingSeconds;
	private Vibrator vibrator;

	public MultiInputLayout(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public MultiInputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * 清除该组件的EditText的焦点
	 */
	@Override
	public void clearFocus() {
		// Clears focus only from the inner editor and does not call the superclass version.
		textEditor.clearFocus();
	}

	@SuppressLint("HandlerLeak")
	private void init() {
		// Inflating with this view as the parent attaches the layout and returns this view itself,
		// so wrapper is the root used for every lookup.
		wrapper = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.control_multi_input_layout, this);

		// Every recording goes to this one cache file, and it is deleted before each new
		// recording.
		audioFile = new File(context.getExternalCacheDir() + "/recording.amr");
		//震动
		vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE); 
		// The handler is bound to the thread that builds the view, so timer and loader threads
		// send messages here instead of touching views directly.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case HANDLER_WHAT_EMOJI_CHANGED:
					onEmojiChanged();
					break;
				case HANDLER_WHAT_UPDATE_RECORDER_TIME:
					String recordingTimeString = formatDuration(nowRecordingSeconds);
					recordingTime.setText(recordingTimeString);
					break;
				// Sent after the 60-second auto-stop has already released the recorder; only the
				// views still need resetting.
				case HANDLER_WHAT_RECORD_OK:
					cameraBtn.setVisibility(VISIBLE);
					recordingPart.setVisibility(GONE);
					recordingTime.setText("00:00");
					break;
				case HANDLER_WHAT_RECORD_NG:
					cameraBtn.setVisibility(VISIBLE);
					recordingPart.setVisibility(GONE);
					recordingTime.setText("00:00");
					break;
				default:
					break;
				}
			}
		};

		/* init emoji controls */
		emojiBtn = (ImageView) wrapper.findViewById(R.id.multi_input_emoji_btn);
		emojiBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				toggleEmoji();
			}
		});

		/* init text editor */
		textEditor = (FaceEditText) wrapper
				.findViewById(R.id.multi_input_txt_editor);
		textEditor.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Whitespace-only text counts as empty, so the camera and record buttons stay
				// visible and send stays hidden.
				if (trimTextContent(s).length() > 0) {
					cameraBtn.setVisibility(GONE);
					soundRecorderBtn.setVisibility(View.GONE);
					sendBtn.setVisibility(VISIBLE);
				} else {
					cameraBtn.setVisibility(VISIBLE);
					soundRecorderBtn.setVisibility(View.VISIBLE);
					sendBtn.setVisibility(GONE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// do nothing
			}

			public void afterTextChanged(Editable s) {
				// do nothing
			}
		});
		textEditor.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Any focus change closes the emoji panel, and losing focus also hides the soft
				// keyboard.
				hideEmoji();
				if (!hasFocus) {
					hideEmoji();
					hideSoftInput();

				}
			}
		});
		textEditor.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					hideEmoji();
					break;
				}
				// Returning false lets the EditText still handle the touch itself, for cursor
				// placement and the keyboard.
				return false;
			}
		});

		/* init camera button */
		cameraBtn = (ImageView) wrapper.findViewById(R.id.multi_input_camera_btn);
		cameraBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onCameraBtnClicked();
				}
			}
		});

		/* init sound recorder button */
		recordingPart = (LinearLayout) wrapper
				.findViewById(R.id.multi_input_recording_area);
		recordingStatus = (ImageView) wrapper
				.findViewById(R.id.multi_input_recording_status);
		recordingTime = (TextView) wrapper
				.findViewById(R.id.multi_input_recording_time_text);
		recordingTime.setText("00:00");

		sendBtn = (ImageView) wrapper.findViewById(R.id.multi_input_send_btn);
		sendBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onSendBtnClicked();
				}
				// The editor is cleared only after the listener runs, so onSendBtnClicked can
				// still read getText().
				textEditor.setText("");
			}
		});

		soundRecorderBtn = (ImageView) wrapper
				.findViewById(R.id.multi_input_record_btn);
		soundRecorderBtn.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				
				// Press: stop any music, vibrate, show the recording area, remember the start
				// point, and reset both flags before the recorder is created.
				case MotionEvent.ACTION_DOWN:
					//如果正在播放音乐,则停止播放
					if(AudioService.audioFlag){
						isAudio = true;
						Intent intent = new Intent(context, AudioService.class);	
						context.stopService(intent);
					}
					vibrator.vibrate( 20);
					cameraBtn.setVisibility(GONE);
					recordingPart.setVisibility(VISIBLE);

					recorderSlideStartX = event.getX();
					recorderSlideStartY = event.getY();
					isRecordingStoped = false;
					isRecordingValid = false;

					// If the previous file cannot be removed, the recording is marked stopped so
					// the later ACTION_UP does nothing.
					if (audioFile.exists()) {
						if (!audioFile.delete()) {
							isRecordingStoped = true;
							handler.sendEmptyMessage(HANDLER_WHAT_RECORD_NG);
							break;
						}
					}
					audioRecorder = new MediaRecorder();
					audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
					audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					audioRecorder.setOutputFile(audioFile.getAbsolutePath());
					try {
						audioRecorder.prepare();
					} catch (IOException e) {
						// The recording is marked stopped so that the ACTION_UP branch will not
						// call stop() on a recorder that never started.
						isRecordingStoped = true;
						audioRecorder.release();
						handler.sendEmptyMessage(HANDLER_WHAT_RECORD_NG);
						break;
					}
					audioRecorder.start();
					if(listener!=null){
						listener.onAudioClick(true);
					}
					
					//新建录音定时器
					recorderTimer = new Timer("recording timer");
					//60s后执行的进程
					recorderTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							// This task and ACTION_UP race to end the recording; the synchronized
							// test-and-set lets only the first one stop and release the recorder.
							if (markRecordingStopped()) {
								recorderTimer.cancel();
								audioRecorder.stop();
								audioRecorder.release();
								if(listener!=null){
									listener.onAudioClick(false);
									listener.onVoiceCaptured(audioFile, nowRecordingSeconds);
								}
								handler.sendEmptyMessage(HANDLER_WHAT_RECORD_OK);
							}
						}
					}, 60000);

					// The counter is reset before the tick task is scheduled, so the first tick
					// after one second shows "00:01".
					nowRecordingSeconds = 0;
					//每秒执行一次,更新语音文件时间
					recorderTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							nowRecordingSeconds++;
							handler.sendEmptyMessage(HANDLER_WHAT_UPDATE_RECORDER_TIME);
						}
					}, 1000, 1000);
					
					//延迟一秒执行,录制成功
					recorderTimer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							isRecordingValid = true;
						}
					},1000);
					
					
					break;
					
				case MotionEvent.ACTION_MOVE:
					final float slideRealY = event.getY();
					final float slideAbsY = Math.abs(slideRealY - recorderSlideStartY);
					// Slide-to-cancel test: the finger is more than 50 px left of the start with
					// under 50 px of vertical drift. For example, start (200,100) and now
					// (120,110) give 80 left and 10 down, so the icon turns gray.
					if (slideAbsY < 50 && (recorderSlideStartX - event.getX()) > 50) {
						recordingStatus.setImageResource(R.drawable.ico_voice_gray);
					} else {
						recordingStatus.setImageResource(R.drawable.ico_voice_red);
					}
					break;
					
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					// This fails if setup failed or the 60-second task already stopped the
					// recording, so the release is then ignored.
					if (markRecordingStopped()) {
						cameraBtn.setVisibility(VISIBLE);
						recordingPart.setVisibility(GONE);
						recordingTime.setText("00:00");
						try {
							// stop() can throw a RuntimeException, for example when it is called
							// very soon after start(); the error is logged and release still runs.
							audioRecorder.stop();
						} catch (RuntimeException e) {
							SGWLog.w("audioRecorder stop error.", e);
						}
						audioRecorder.release();
						recorderTimer.cancel();
						
						if(listener!=null){
							listener.onAudioClick(false);
						}
						
						final float realX = event.getX();
						final float realY = event.getY();
						final float absY = Math.abs(realY
								- recorderSlideStartY);

						// This is the same cancel test as in ACTION_MOVE. A cancelled recording is
						// dropped silently; otherwise one shorter than a second gives a toast, and
						// a longer one is passed to the listener.
						if (absY < 50 && (recorderSlideStartX - realX) > 50) {
							// do nothing because cancelled by user
						} else if (!isRecordingValid) {
							Toast.makeText(context,
									R.string.msg_speakTooShort, Toast.LENGTH_SHORT)
									.show();
						} else {
							if(listener!=null){
								listener.onAudioClick(false);
								listener.onVoiceCaptured(audioFile, nowRecordingSeconds);
							}
						}
					}
					break;
				}

				// Consuming every event keeps MOVE and UP events coming to this button for the
				// whole gesture.
				return true;
			}
		});

		/* init emoji views */
		emojiPart = (LinearLayout) wrapper
				.findViewById(R.id.multi_input_emoji_area);
		emojiViewPager = (ViewPager) wrapper
				.findViewById(R.id.multi_input_emoji_pager);
		emojiCursor = (GridView) wrapper.findViewById(R.id.multi_input_emoji_cursor);

	}

	/**
	 * Trims characters at or below the space character from both ends without converting to
	 * String. For example "  hi\n" gives "hi", and all-whitespace input gives "".
	 */
	private CharSequence trimTextContent(CharSequence s) {
		int len = s.length();
		int st = 0;
		while ((st < len) && (s.charAt(st) <= ' ')) {
			st++;
		}
		int end = len;
		while ((end > st) && (s.charAt(end - 1) <= ' ')) {
			end--;
		}
		return (st == len) ? "" : s.subSequence(st, end);
	}

	/**
	 * Atomic test-and-set. After a recording starts it returns true for the first caller only, and
	 * false for every later caller.
	 */
	private synchronized boolean markRecordingStopped() {
		if (isRecordingStoped) {
			return false;
		}
		isRecordingStoped = true;
		return true;
	}

	/**
	 * The input method service is looked up on first use and then cached.
	 */
	private InputMethodManager getIMM() {
		if (imm == null) {
			imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		return imm;
	}

	private void hideSoftInput() {
		getIMM().hideSoftInputFromWindow(
				textEditor.getApplicationWindowToken(), 0);
	}

	/**
	 * Examples: 5 gives "00:05", 42 gives "00:42", and 60 or more is capped at "01:00", matching
	 * the 60-second auto-stop.
	 */
	private String formatDuration(int secs) {
		if (secs < 10) {
			return "00:0" + secs;
		}
		if (secs >= 60) {
			return "01:00";
		}

		return "00:" + secs;
	}

	private int dipToPixels(int dip) {
		final float scale = getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 34 dip at density 1.5 gives 51 + 0.5, which truncates to
		// 51.
		return (int) (dip * scale + 0.5f);
	}

	/**
	 * 给当前textEditor的addTextChangedListener
	 * 
	 * @param listener
	 */
	public void addTextChangedListener(final TextWatcher listener) {
		// Each call adds one more forwarding watcher; earlier ones, including the internal
		// button-toggling watcher, stay registered.
		textEditor.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				listener.onTextChanged(s, start, before, count);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				listener.beforeTextChanged(s, start, count, after);
			}

			public void afterTextChanged(Editable s) {
				listener.afterTextChanged(s);
			}
		});
	}

	public String getText() {
		String text = textEditor.getText().toString();
		// Returns the text with its ends trimmed by the same rule that decides whether the send
		// button shows.
		return trimTextContent(text).toString();
	}

	public void setText(CharSequence text) {
		textEditor.setText(text);
		// Moves the cursor to the end of the new text; text must not be null.
		textEditor.setSelection(text.length());
	}

	public void setListener(MultiInputLayoutListener listener) {
		this.listener = listener;
	}

	/**
	 * 断开视图时,执行的方法
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Detaching stops pending timer tasks and frees the recorder.
		if (recorderTimer != null) {
			recorderTimer.cancel();
		}
		if (audioRecorder != null) {
			audioRecorder.release();
		}
	}


	
	public void setEmojiList(final List<Emoji> list, final int backspaceResId,
			final int pressedResId) {

		// The pages are built on a new thread, and the handler message at the end makes
		// onEmojiChanged run on the handler's thread.
		new Thread() {
			@Override
			public void run() {
				emojiCursorList = new ArrayList<HashMap<String, Object>>();
				emojiPageList = new ArrayList<GridView>();
				//存储返回的页面 和 页面的游标
				int emojiCntPerPage = emojiRowsPerPage * emojiColumnsPerPage - 1;
				//页面数量
				emojiPageCount = (int) Math.ceil(list.size() / (double) emojiCntPerPage);
				
				for (int i = 0; i < emojiPageCount; i++) {
					final GridView grid = new GridView(context);
					grid.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					grid.setBackgroundColor(Color.TRANSPARENT);
					grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
					grid.setNumColumns(emojiColumnsPerPage);
					grid.setHorizontalSpacing(1);
					grid.setVerticalSpacing(1);
					grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
					grid.setCacheColorHint(0);
					grid.setPadding(5, 0, 5, 0);
					grid.setGravity(Gravity.CENTER);
				
					int start = emojiCntPerPage * i;
					// The slice is copied so the backspace cell can be added without changing the
					// caller's list.
					List<Emoji> subList = new ArrayList<Emoji>(list.subList(
							start, Math.min(start + emojiCntPerPage, list.size())));
					subList.add(new Emoji(backspaceResId, ""));
					grid.setAdapter(new EmojiAdapter(context, subList,
							pressedResId));
					grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Each cell's tag is its ImageView, and that ImageView's tag is the
							// Emoji; both are set in EmojiAdapter.getView.
							Emoji emoji = (Emoji) ((ImageView) view.getTag())
									.getTag();
							// Backspace is recognised by its resource id alone, so an emoji
							// sharing that id would also act as backspace.
							if (emoji.getResId() == backspaceResId) {
								int selectionStart = textEditor
										.getSelectionStart();
								if (selectionStart > 0) {
									int selectionEnd = textEditor
											.getSelectionEnd();
									// A selected range is deleted as a whole. Otherwise, if the
									// text before the cursor ends with "]" and contains "[",
									// everything from the last "[" to the cursor is removed, so a
									// bracketed token such as "[ab]" goes in one press; if not, a
									// single character is deleted.
									if (selectionEnd > selectionStart) {
										textEditor.getText().delete(
												selectionStart, selectionEnd);
									} else {
										String tmpStr = textEditor.getText()

												.toString()
												.substring(0, selectionStart);
										if (tmpStr.endsWith("]") && tmpStr.lastIndexOf("[") >= 0) {
											textEditor
													.getText()

													.delete(tmpStr
															.lastIndexOf("["),
															selectionStart);
										} else {
											textEditor
													.getText()

													.delete(selectionStart - 1,
															selectionStart);
										}
									}
								}
							} else if (!TextUtils.isEmpty(emoji.getText())) {
								// The icon is decoded, scaled to 40x40 px, and the original bitmap
								// is recycled. The span covers the emoji's text, so the editor
								// keeps that text while showing the image.
								Bitmap bitmap = BitmapFactory.decodeResource(
										context.getResources(),
										emoji.getResId());
								Bitmap newBitmap = Bitmap.createScaledBitmap(
										bitmap, 40, 40, true);
								bitmap.recycle();
								ImageSpan imageSpan = new ImageSpan(context,
										newBitmap);
								SpannableString spannable = new SpannableString(
										emoji.getText());
								spannable.setSpan(imageSpan, 0, emoji.getText()
										.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								textEditor.append(spannable);
							}
						}

					});
					emojiPageList.add(grid);
					HashMap<String, Object> map = new HashMap<String, Object>();
					// The first page's indicator uses a different drawable from all the others.
					if (i == 0) {
						map.put("cursor_drawable",
								R.drawable.multi_input_emoji_cursor_item_1);
					} else {
						map.put("cursor_drawable",
								R.drawable.multi_input_emoji_cursor_item);
					}
					emojiCursorList.add(map);
				}
				handler.sendEmptyMessage(HANDLER_WHAT_EMOJI_CHANGED);
			}
		}.start();
	}

	private void onEmojiChanged() {

		if (emojiPageList != null && !emojiPageList.isEmpty()) {
			// Runs on the handler's thread. The cursor grid gets one column per page and a width
			// of 50 px per page, so 3 pages give 150 px.
			emojiViewPager.setAdapter(new EmojiPagerAdapter(emojiPageList));
			emojiCursor.setNumColumns(emojiPageCount);
			ViewGroup.LayoutParams layoutParams = emojiCursor.getLayoutParams();
			layoutParams.width = 50 * emojiPageCount;
			emojiCursor.setLayoutParams(layoutParams);
			
			SimpleAdapter sAdapter = new SimpleAdapter(context, emojiCursorList,
					R.layout.control_multi_input_layout_emoji_item,
					new String[] { "cursor_drawable" },
					new int[] { R.id.cursor_image });
			emojiCursor.setAdapter(sAdapter);
			emojiViewPager
					.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
						// Item 0 uses inverted state: selected means that page is not current.
						// Moving to page 1 selects items 1 and 0 and clears item 2. getChildAt
						// returns null past either end, so the neighbour checks skip missing
						// items.
						public void onPageSelected(int position) {
							ImageView cursor = (ImageView) emojiCursor
									.getChildAt(position).findViewById(
											R.id.cursor_image);
							if (position == 0) {
								cursor.setSelected(false);
							} else {
								cursor.setSelected(true);
							}
							View adjacentItem = emojiCursor.getChildAt(position - 1);
							if (adjacentItem != null) {
								cursor = (ImageView) adjacentItem
										.findViewById(R.id.cursor_image);
								if (position - 1 == 0) {
									cursor.setSelected(true);
								} else {
									cursor.setSelected(false);
								}
							}
							adjacentItem = emojiCursor.getChildAt(position + 1);
							if (adjacentItem != null) {
								cursor = (ImageView) adjacentItem
										.findViewById(R.id.cursor_image);
								cursor.setSelected(false);
							}

						}
					});
		}
	}

	private void hideEmoji() {
		emojiPart.setVisibility(GONE);
		isEmojiShown = false;
	}

	private void showEmoji() {
		// The panel opens only after emoji pages exist, and the editor loses focus first.
		if (emojiPageCount > 0) {
			textEditor.clearFocus();
			emojiPart.setVisibility(VISIBLE);
			isEmojiShown = true;
		}
	}

	private void toggleEmoji() {
		if (isEmojiShown) {
			hideEmoji();
		} else {
			showEmoji();
		}
	}

	/** inner classes * */
	/**
	 * 内部类,emoji适配器
	 * 
	 */
	private class EmojiAdapter extends BaseAdapter {
		private Context context;
		private List<Emoji> data;
		private int pressedResId;

		public EmojiAdapter(Context context, List<Emoji> data, int pressedResId) {
			super();
			this.context = context;
			this.data = data;
			this.pressedResId = pressedResId;
		}

		/**
		 * Recycled cells are reused as they are. New ones are 34 dip square with 6 dip padding, a
		 * 24 dip image and a pressed-state background. The container's tag holds the ImageView,
		 * and the ImageView's tag holds the current Emoji.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				RelativeLayout relativeLayout = new RelativeLayout(context);
				int dipToPixels = dipToPixels(34);
				relativeLayout.setLayoutParams(new AbsListView.LayoutParams(
						dipToPixels, dipToPixels));
				relativeLayout.setGravity(Gravity.CENTER);
				relativeLayout.setBackgroundColor(Color.TRANSPARENT);
				int padding = dipToPixels(6);
				relativeLayout.setPadding(padding, padding, padding, padding);
				ImageView iv = new ImageView(context);
				int xy = dipToPixels(24);
				iv.setLayoutParams(new AbsListView.LayoutParams(xy, xy));
				relativeLayout.addView(iv);
				relativeLayout.setTag(iv);
				StateListDrawable sld = new StateListDrawable();
				sld.addState(new int[] { android.R.attr.state_pressed },
						context.getResources().getDrawable(pressedResId));
				sld.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
				relativeLayout.setBackgroundDrawable(sld);
				convertView = relativeLayout;
			}
			((ImageView) convertView.getTag()).setImageResource(getItem(
					position).getResId());
			((ImageView) convertView.getTag()).setTag(getItem(position));
			return convertView;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Emoji getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	private class EmojiPagerAdapter extends PagerAdapter {
		List<GridView> views;

		public EmojiPagerAdapter(List<GridView> views) {
			super();
			this.views = views;
		}

		public int getCount() {
			return views.size();
		}

		public boolean isViewFromObject(View view, Object object) {
			// The prebuilt GridView is its own page key, so matching compares identity.
			return view == object;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page views are kept in the list, so a removed page can be added again later by
			// instantiateItem.
			container.removeView(views.get(position));
		}

		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}
	}

	/**
	 * A non-static inner class with empty default methods: callers override only what they need,
	 * and creating one needs an enclosing MultiInputLayout instance.
	 */
	public class MultiInputLayoutListener {

		public void onSendBtnClicked() {
		}

		public void onCameraBtnClicked() {
		}

		/**
		 * time is the count of one-second ticks since recording began.
		 */
		public void onVoiceCaptured(File voiceFile, int time) {
		}
		/**
		 * 动态监听是否在播放音乐
		 * @param flag
		 */
		public void onAudioClick(boolean flag){}
	}

}
