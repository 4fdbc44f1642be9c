/*
 * Holds a video's title, file path, MIME type and bitmap in public fields. getImageUrl always
 * returns null.
 */
package com.lanravan.xzh.utils;

import android.graphics.Bitmap;

public class VideoInfo {

	public String getImageUrl() {
		return null;
	}

	public String title;
	public String filePath;// 视频的文件路径
	public String mimeType;
	public Bitmap b;

}
