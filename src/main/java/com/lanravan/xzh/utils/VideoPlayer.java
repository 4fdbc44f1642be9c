/*
 * A screen that plays a video. When the intent flag isSentFromMe is set, it plays the local
 * videoPath at once. Otherwise it treats videoPath as a server path and downloads it in the
 * background from the file root URL to a fresh .3gp file under files/download/video. It then
 * stores the local path against messageId in the chat database and plays it. A failed download
 * shows the tips text. On pause it saves the playback position, and on resume it seeks back and
 * restarts.
 */
package com.lanravan.xzh.utils;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.BaseActivity;
import com.lanravan.xzh.chat.SGWChat;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.exception.SGWWebException;
import com.lanravan.xzh.chat.log.SGWLog;
import com.lanravan.xzh.chat.util.SGWHTTPUtil;
import com.lanravan.xzh.common.SafeAsyncTask;

import java.io.File;
import java.util.UUID;

/**
 * 播放视频的界面
 */
public class VideoPlayer extends BaseActivity implements View.OnTouchListener {
	private VideoView viv;// 视频控件
	private MediaController mController;// 控制条控件
	/**
	 * Holds the position in milliseconds from getCurrentPosition, saved on pause and restored on
	 * resume.
	 */
	private int progress = 0;// 保存进度值
	private ProgressBar pbDownload;
	private TextView textViewTips;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		// 隐藏actionbar
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		// 视频控件
		viv = (VideoView) findViewById(R.id.videoView);
		// 绑定控制条对象
		mController = new MediaController(this);
		// 设置
		viv.setMediaController(mController);

		pbDownload = (ProgressBar) findViewById(R.id.pb_download);
		textViewTips = (TextView) findViewById(R.id.txt_tips);

		boolean isSentFromMe = getIntent().getBooleanExtra("isSentFromMe",
				false);
		if (isSentFromMe) {
			viv.setVisibility(View.VISIBLE);
			String videoPath = getIntent().getStringExtra("videoPath");
			// With a null path no source is set, but focus and start are still requested.
			if (videoPath != null)
				viv.setVideoPath(videoPath);
			viv.requestFocus();
			viv.start();
		} else {
			final String videoDownUrl = getIntent()
					.getStringExtra("videoPath");
			final String messageId = getIntent().getStringExtra("messageId");

			pbDownload.setVisibility(View.VISIBLE);

			// The server path arrives in doInBackground as params[0].
			addAsyncTask(new SafeAsyncTask<String, Void, String>() {

				@Override
				protected String doInBackground(String... params)
						throws Exception {

					String saveDir = SGWChat.getContext().getFilesDir()
							+ File.separator + "download";

					// A random UUID name means each download writes a new file instead of
					// overwriting an earlier one.
					File videoFile = new File(saveDir + File.separator
							+ "video" + File.separator + UUID.randomUUID()
							+ ".3gp");

					String downLoadUrl = SGWChat.getWebUrlProvider()
							.getFileRootUrl() + params[0];
					try {
						SGWHTTPUtil
								.downloadFile(
										downLoadUrl,
										videoFile);
					} catch (SGWWebException e) {
						// A download failure returns null, which makes onSuccess show the tips
						// text while the progress bar stays visible.
						SGWLog.w("File download failed.[file=" + downLoadUrl
								+ "]", e);
						return null;
					}
					return videoFile.getAbsolutePath();
				}

				@Override
				protected void onSuccess(String filePath) throws Exception {
					super.onSuccess(filePath);
					if (filePath != null) {
						// The local path is saved for messageId before playback starts.
						SGWChatDB.getInstance().updateVideoMessageFilePath(
								messageId, filePath);
						viv.setVideoPath(filePath);
						viv.requestFocus();
						viv.start();
						pbDownload.setVisibility(View.GONE);
						viv.setVisibility(View.VISIBLE);
					} else {
						textViewTips.setVisibility(View.VISIBLE);
					}
				}

			}, new String[] { videoDownUrl });
		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.video_player;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false, so touch events are not consumed.
		return false;
	}

	@Override
	protected void doOnPause() {
		// 获得当前播放的位置
		progress = viv.getCurrentPosition();
	}

	@Override
	protected void doOnResume() {// 重新播放
		// 播放
		viv.seekTo(progress);
		// On the first resume progress is still 0, so playback starts from the beginning.
		viv.start();
	}
}
