/*
 * Shows a chat video message as a fixed square of 180 dip: a cover image, a centred play button,
 * and a bottom-right row with a time label and a status icon. Tapping play either opens an
 * existing local video file in an external player, or downloads it first from the URL on a
 * background task. The download goes to a temp file in the external cache, is reported through
 * OnVideoFileDownloadListener, and then plays. The click handler and the task callbacks share the
 * videoFile, videoUrl and downloading fields.
 */
package com.lanravan.xzh.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.util.SGWHTTPUtil;
import com.lanravan.xzh.common.SafeAsyncTask;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class VideoDisplayer extends FrameLayout implements IMsgDisplayer {
	/**
	 * Default play-button drawable; only the constructor that takes a resource id replaces it.
	 */
	private int playBtnRid = R.drawable.video_ico_play;
	private ImageView imageView, playBtn, statusView;
	private TextView timeView;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private File videoFile;
	private Context context;
	private String videoUrl;
	private OnVideoFileDownloadListener listener;
	/**
	 * True while a download task is running and cleared by both success and failure callbacks, so
	 * taps during a download are ignored instead of starting a second one.
	 */
	private boolean downloading;
	
	public VideoDisplayer(Context context, int playBtnResId) {
		super(context);
		this.context = context;
		this.playBtnRid = playBtnResId;
		init();
	}
	
	public VideoDisplayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	private void init() {
		// At a density of 2.0 this gives 360 px per side.
		int picSize = dipToPixels(180);
		setLayoutParams(new LayoutParams(picSize, picSize));
		imageView = new ImageView(context);
		imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setBackgroundColor(Color.BLACK);
		addView(imageView);
		
		playBtn = new ImageView(context);
		LayoutParams playBtnParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		playBtnParams.gravity = Gravity.CENTER;
		playBtn.setLayoutParams(playBtnParams);
		playBtn.setImageResource(playBtnRid);
		playBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(downloading)
					return;
				// A download happens only when there is no local file but a URL is known; once
				// videoFile is set, whether after sending, after an earlier download or through
				// setVideoFile, taps go straight to play.
				if(videoFile == null && videoUrl != null) { //需要下载已接收的视频文件
					downloading = true;
					new SafeAsyncTask<Void, Void, File>() {
						@Override
						protected File doInBackground(Void... params)
								throws Exception {
							//在外部缓存目录建立视频的文件对象
							File file = File.createTempFile("lexin-videodisplayer-download", ".3gp", context.getExternalCacheDir());
							//下载video文件
							SGWHTTPUtil.downloadFile(videoUrl, file);
							return file;
						}
						@Override
						protected void onSuccess(File t) throws Exception {
							downloading = false;
							// Keeping the downloaded file here means later taps take the play
							// branch and reuse it instead of downloading again.
							videoFile = t;
							//通知外界video文件被下载
							if(listener != null)
								listener.onVideoFileDownloaded(videoFile);
							play();
						}
						@Override
						protected void onException(Exception e) {
							//下载失败时清除文件对象，以便再次点击时重新下载
							downloading = false;
							// Leaving videoFile null keeps the download branch active, so the next
							// tap retries with the same URL.
							videoFile = null;
							Toast.makeText(context, "下载视频失败", Toast.LENGTH_SHORT).show();
						}
					}.execute();
				} else { //videoFile将在发送视频或下载视频文件的时候，外界设置进来
					play();
				}
			}
		});
		addView(playBtn);
		
		RelativeLayout timeWrapper = new RelativeLayout(context);
		LayoutParams timeWrapperParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		timeWrapper.setLayoutParams(timeWrapperParams);
		timeWrapper.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
		addView(timeWrapper);
		
		statusView = new ImageView(context);
		// The explicit ids let the time label's LEFT_OF rule find this icon inside the same
		// RelativeLayout.
		statusView.setId(1);
		RelativeLayout.LayoutParams statusParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		statusParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		statusView.setLayoutParams(statusParams);
		statusView.setVisibility(View.GONE);
		timeWrapper.addView(statusView);
		
		timeView = new TextView(context);
		timeView.setId(2);
		RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		timeParams.addRule(RelativeLayout.LEFT_OF, statusView.getId());
		timeParams.rightMargin = 5;
		timeView.setLayoutParams(timeParams);
		timeView.setTextColor(0xFFFFFFFF);
		timeView.setTextSize(12);
		timeView.setVisibility(View.GONE);
		timeWrapper.addView(timeView);
	}
	
	private void play() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens the file with whatever installed app handles "video/3gp"; NEW_TASK is required
		// when the context passed in is not an Activity.
		intent.setDataAndType(Uri.fromFile(videoFile), "video/3gp");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void displayCoverImage(String picPath) {
		imageLoader.displayImage("file://" + picPath, imageView);
	}
	
	public void setVideoFile(File file) {
		videoFile = file;
	}
	
	public void setVideoFileUrl(String url) {
		videoUrl = url;
	}

	public void setTime(String formattedTime) {
		// Only a leading marker is localized: for example "AM 9:30" becomes "上午 9:30", while any
		// other text is shown unchanged.
		if(formattedTime.startsWith("AM")) {
			timeView.setText(formattedTime.replace("AM", "上午"));
		} else if(formattedTime.startsWith("PM")) {
			timeView.setText(formattedTime.replace("PM", "下午"));
		} else {
			timeView.setText(formattedTime);
		}
		timeView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * This replaces the built-in handler entirely, so no download or playback happens unless the
	 * new listener does it.
	 */
	public void setOnVideoClickListener(OnClickListener listener) {
		playBtn.setOnClickListener(listener);
	}

	@Override
	public void markSendOK() {
		statusView.setVisibility(View.VISIBLE);
		statusView.setBackgroundResource(R.drawable.chat_list_ico_send);
	}

	@Override
	public void markReceiptOK() {
		statusView.setVisibility(View.VISIBLE);
		statusView.setBackgroundResource(R.drawable.chat_list_ico_read);
	}
	
	@Override
	public void hideStatus() {
		statusView.setVisibility(View.GONE);
	}
	
	public void setOnVideoFileDownloadListener(OnVideoFileDownloadListener l) {
		this.listener = l;
	}
	
	public interface OnVideoFileDownloadListener {
		void onVideoFileDownloaded(File file);
	}
	
	@Override
	public void destroy() {
		// Cancels any pending cover load so the loader does not write into this view after it is
		// released.
		imageLoader.cancelDisplayTask(imageView);
		imageView.destroyDrawingCache();
	}
	
	private int dipToPixels(int dip) {
		float scale = getResources().getDisplayMetrics().density;
		// The 0.5 rounds to the nearest pixel: 180 dip at density 1.5 is 270.5, which becomes 270.
		return (int) (dip * scale + 0.5f);
	}
}
