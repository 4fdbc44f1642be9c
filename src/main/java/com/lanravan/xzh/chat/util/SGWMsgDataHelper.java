/*
 * Moves chat media between the device, a per-user private storage tree and the web file server.
 * importExternalFile copies or re-encodes a picked image, audio clip, video or location picture
 * under getRootDir() and attaches thumbnails. uploadOutboundFile then posts those files as
 * multipart forms and stores the returned URLs on the extension. downloadOutboundFile fetches or
 * resolves the files for a message into the same tree. Each public entry point dispatches on the
 * extension's concrete type, and every path is rebuilt from SGWConnectionManager's current user id
 * on each call.
 */
package com.lanravan.xzh.chat.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.lanravan.xzh.chat.SGWChat;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.bean.SGWAudioMessageExtension;
import com.lanravan.xzh.chat.bean.SGWImageMessageExtension;
import com.lanravan.xzh.chat.bean.SGWLocationMessageExtension;
import com.lanravan.xzh.chat.bean.SGWMessageExtension;
import com.lanravan.xzh.chat.bean.SGWVideoMessageExtension;
import com.lanravan.xzh.chat.exception.SGWWebException;
import com.lanravan.xzh.chat.log.SGWLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.Map;
import java.util.UUID;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public final class SGWMsgDataHelper {
	/**
	 * Subfolder names under the per-user root. Image, audio and video folders sit under a further
	 * per-contact folder, while location images and downloadOriginalImage files go directly under
	 * the root.
	 */
	private static final String IMAGE_FOLDER = "imageData";
	private static final String AUDIO_FOLDER = "audioData";
	private static final String VIDEO_FOLDER = "videoData";
	private static final String LOCATION_FOLDER = "locationData";
	/**
	 * Sent to the server as string form fields by the image and location uploads; the video cover
	 * upload sends the same 180 built with String.valueOf.
	 */
	private static final String IMAGE_THUMBNAIL_WIDTH = "180";
	private static final String IMAGE_THUMBNAIL_HEIGHT = "180";
	
	/**
	 * fromId is parsed from the JID and used as the per-contact subfolder, e.g. an image for a
	 * contact lands in <files>/<me>/<contact>/imageData. Location images ignore fromId, and other
	 * extension types are left untouched.
	 */
	public static void importExternalFile(SGWMessageExtension ext, String toJid) {
		String fromId = SGWStringUtil.parseUserId(toJid);
		if(ext instanceof SGWImageMessageExtension) {
			importImage((SGWImageMessageExtension)ext, fromId);
		} else if(ext instanceof SGWAudioMessageExtension) {
			importAudioFile((SGWAudioMessageExtension)ext, fromId);
		} else if(ext instanceof SGWVideoMessageExtension) {
			importVideoFile((SGWVideoMessageExtension)ext, fromId);
		} else if(ext instanceof SGWLocationMessageExtension) {
			importLocationImage((SGWLocationMessageExtension)ext);
		}
	}
	
	/**
	 * Returns true for types with no attachment, so callers can treat plain messages as uploaded.
	 * For media types, false means the server call failed or returned a resultCode other than "0".
	 */
	public static boolean uploadOutboundFile(SGWMessageExtension ext) {
		if(ext instanceof SGWImageMessageExtension) {
			return uploadImage((SGWImageMessageExtension)ext);
		} else if(ext instanceof SGWAudioMessageExtension) {
			return uploadAudioFile((SGWAudioMessageExtension)ext);
		} else if(ext instanceof SGWVideoMessageExtension){
			return uploadVideoFile((SGWVideoMessageExtension)ext);
		}else if(ext instanceof SGWLocationMessageExtension){
			return uploadLocationImage((SGWLocationMessageExtension)ext);
		}
		return true;
	}
	
	/**
	 * Resolves local files for a message's media using the peer JID only for the per-contact
	 * folder; unknown extension types return true.
	 */
	public static boolean downloadOutboundFile(SGWMessageExtension ext, String toJid) {
		String fromId = SGWStringUtil.parseUserId(toJid);
		if(ext instanceof SGWImageMessageExtension) {
			return downloadImage((SGWImageMessageExtension)ext, fromId);
		} else if(ext instanceof SGWAudioMessageExtension){
			return downloadAudioFile((SGWAudioMessageExtension)ext, fromId);
		} else if(ext instanceof SGWVideoMessageExtension){
			return downloadVideoFile((SGWVideoMessageExtension)ext, fromId);
		} else if(ext instanceof SGWLocationMessageExtension){
			return downloadLocationImage((SGWLocationMessageExtension)ext);
		}
		return true;
	}

	/**
	 * Saves the full image for a relative server path into root/imageData, named by the current
	 * millisecond time, and returns its absolute path. It creates the folder first, and any
	 * SGWWebException from the download propagates to the caller.
	 */
	public static String downloadOriginalImage(String originalImageUrl) throws SGWWebException {
		File newFile = new File(getRootDir() + "/" + IMAGE_FOLDER, System.currentTimeMillis() + ".jpg");		
		newFile.getParentFile().mkdirs();
		String url = SGWChat.getWebUrlProvider().getFileRootUrl()+originalImageUrl;
		SGWHTTPUtil.downloadFile(url, newFile);
		return newFile.getAbsolutePath();
	}
	
	/**
	 * Root of all stored media: the app's private files directory plus the current user id, e.g.
	 * <filesDir>/<userId>. It is re-read on every call, so it follows whichever user
	 * SGWConnectionManager reports at that moment.
	 */
	private static String getRootDir() {
		return SGWChat.getContext().getFilesDir().getAbsolutePath() + "/" + SGWConnectionManager.getCurrentUserId();
	}
	
	/**
	 * Holder pairing the local thumbnail and original paths of an image with their server URLs.
	 */
	public static class ImageMsgData {
		private String thumbnailLocalPath;
		private String originalLocalPath;
		private String thumbnailUrl;
		private String originalUrl;

		public String getThumbnailUrl() {
			return thumbnailUrl;
		}

		public void setThumbnailUrl(String thumbnailUrl) {
			this.thumbnailUrl = thumbnailUrl;
		}

		public String getOriginalUrl() {
			return originalUrl;
		}

		public void setOriginalUrl(String originalUrl) {
			this.originalUrl = originalUrl;
		}

		public String getThumbnailLocalPath() {
			return thumbnailLocalPath;
		}

		public void setThumbnailLocalPath(String thumbnailLocalPath) {
			this.thumbnailLocalPath = thumbnailLocalPath;
		}

		public String getOriginalLocalPath() {
			return originalLocalPath;
		}

		public void setOriginalLocalPath(String originalLocalPath) {
			this.originalLocalPath = originalLocalPath;
		}
	}
	
	public static class AudioMsgData {
		
	}
	
	public static class VideoMsgData {
		
	}
	public static class LocationMsgData {
		
	}
	/**
	 * Public monitor held by importImage while it decodes, rotates and recompresses, so at most
	 * one full-size decode from importImage runs at a time.
	 */
	public static Object lock=new Object();
	/**
	 * Brings a picked image into the per-contact imageData folder as a rotated, recompressed JPEG,
	 * then ensures a sibling .thumb file exists. If the image already lies under the root, the
	 * recompress is skipped. The name joins millisecond time and a random UUID so two images
	 * imported in the same millisecond do not collide.
	 */
	private static void importImage(SGWImageMessageExtension ext, String fromId) {
		File originalFile = ext.getImageFile();
		if(originalFile != null) {
			UUID uuid = UUID.randomUUID();
			if(isNeedImport(ext.getImageFile())) {
				File newFile = new File(getRootDir() + "/" + fromId + "/" + IMAGE_FOLDER, System.currentTimeMillis() + uuid.toString() +".jpg");
				newFile.getParentFile().mkdirs();
				synchronized (lock) {
					// Decodes with the size limits passed to SGWImageUtil, then applies the
					// rotation reported by getBitmpDegree so the saved copy is stored already
					// turned.
					Bitmap bitmap = SGWImageUtil.getBitmapFromFile(originalFile.getAbsolutePath(), 921600, 50);
					bitmap = SGWImageUtil.rotateBitmapByDegree(bitmap, SGWImageUtil.getBitmpDegree(originalFile.getAbsolutePath()));
					try {
						SGWImageUtil.compressImage(bitmap, 100, newFile.getAbsolutePath());
						bitmap.recycle();//释放原图片
						// The extension switches to the new copy only after compression succeeds.
						// On failure it keeps pointing at the external file, and the thumbnail
						// below is then built from that file.
						ext.setImageFile(newFile);
					} catch (Exception e) {
						SGWLog.w("compress image failed. [to=" + newFile.getAbsolutePath() + "]", e);
					}
				} 
			}
			// Re-read because the branch above may have replaced the file.
			originalFile = ext.getImageFile();
			// The thumbnail path is the image path plus .thumb, e.g. <time><uuid>.jpg.thumb. An
			// existing one is reused, so importing an already stored image does not re-encode its
			// thumbnail.
			File thumbFile = new File(originalFile.getAbsolutePath() + ".thumb");
			if(!thumbFile.exists()) {
				Bitmap bitmap = SGWImageUtil.getBitmapFromFile(originalFile.getAbsolutePath(), 32400, 10);
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(thumbFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					bitmap.recycle();
				} catch (FileNotFoundException e) {
					SGWLog.w("write thumbnail failed. [to=" + thumbFile.getAbsolutePath() + "]", e);
					// Returns without setting the thumb file, so the extension keeps whatever
					// thumbnail it had.
					return;
				} finally {
					if(out != null) {
						try {
							out.close();
						} catch (IOException e) {
						}
					}
				}
			}
			ext.setThumbFile(thumbFile);
		}
	}
	
	
	/**
	 * Posts the image with the login token and owner id; the JSON reply's resultCode must be the
	 * string "0". The thumbnail URL is derived by inserting _compress before the last dot, e.g.
	 * a/b/pic.jpg gives a/b/pic_compress.jpg, and the original URL is kept as returned. Encoding
	 * or web failures are caught and reported only as false.
	 */
	private static boolean uploadImage(SGWImageMessageExtension ext) {
		MultipartEntity mpEntity = new MultipartEntity();
		boolean success = false;
		try {
			mpEntity.addPart("token", new StringBody(SGWConnectionManager.getLoginInfo().getToken()));
			mpEntity.addPart("image_data", new FileBody(ext.getImageFile()));
			mpEntity.addPart("image_name", new StringBody(ext.getImageFile().getName()));
			mpEntity.addPart("ownerId", new StringBody(SGWConnectionManager.getCurrentUserId()));
			mpEntity.addPart("image_width", new StringBody(IMAGE_THUMBNAIL_WIDTH));
			mpEntity.addPart("image_height", new StringBody(IMAGE_THUMBNAIL_HEIGHT));
			String response = SGWHTTPUtil.postMultiPart(SGWChat.getWebUrlProvider().getUploadImageUrl(), mpEntity);
			Map result = SGWJSONUtil.json2Obj(response, Map.class);
			if(result != null  && "0".equals(result.get("resultCode"))){
				String imageUrl = (String) result.get("image_url");
				ext.setThumbUrl(imageUrl.substring(0,imageUrl.lastIndexOf("."))+"_compress"+imageUrl.substring(imageUrl.lastIndexOf(".")));
				ext.setOriginPhotoUrl(imageUrl);
				success = true;
			}
		} catch (UnsupportedEncodingException e) {
			
		} catch (SGWWebException e) {
		}
		return success;
	}
	
	/**
	 * Plain string prefix check against the root path with no canonicalisation: a file whose
	 * absolute path starts with the root text counts as already imported.
	 */
	private static boolean isNeedImport(File f){
		return !f.getAbsolutePath().startsWith(getRootDir());
	}
	
	/**
	 * Both paths are canonicalised, resolving .. segments and symlinks, and the root gets a
	 * trailing separator, so <files>/u1 does not match <files>/u10/x. Any IOException while
	 * resolving yields false.
	 */
	private static boolean isInsideRootDir(File f) {
		try {
			String root = new File(getRootDir()).getCanonicalPath() + File.separator;
			return f.getCanonicalPath().startsWith(root);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * Copies the recording to <contact>/audioData/<millis>.amr. The extension is repointed only if
	 * copyFile succeeds; otherwise it keeps the external file.
	 */
	private static void importAudioFile(SGWAudioMessageExtension ext, String fromId) {
		if(isNeedImport(ext.getAudioFile())) {
			String newPath = getRootDir() + "/" + fromId + "/" + AUDIO_FOLDER + "/" + 
					System.currentTimeMillis() + ".amr";
			if(copyFile(ext.getAudioFile().getAbsolutePath(), newPath)) {
				ext.setAudioFile(new File(newPath));
			}
		}
	}
	
	/**
	 * Same multipart pattern as uploadImage with sound fields; the returned sound_url is stored
	 * unchanged as the voice URL.
	 */
	private static boolean uploadAudioFile(SGWAudioMessageExtension ext) {
		MultipartEntity mpEntity = new MultipartEntity();
		boolean success = false;
		try {
			mpEntity.addPart("token", new StringBody(SGWConnectionManager.getLoginInfo().getToken()));
			mpEntity.addPart("sound_data", new FileBody(ext.getAudioFile()));
			mpEntity.addPart("sound_name", new StringBody(ext.getAudioFile().getName()));
			mpEntity.addPart("ownerId", new StringBody(SGWConnectionManager.getCurrentUserId()));
			String response = SGWHTTPUtil.postMultiPart(SGWChat.getWebUrlProvider().getUploadSoundUrl(), mpEntity);
			Map result = SGWJSONUtil.json2Obj(response, Map.class);
			if(result != null  && "0".equals(result.get("resultCode"))){
				String soundUrl = (String) result.get("sound_url");
				ext.setVoiceUrl(soundUrl);
				success = true;
			}
		} catch (UnsupportedEncodingException e) {
			
		} catch (SGWWebException e) {
		}
		return success;
	}

	/**
	 * The cover is taken from the path captured before the copy, at ThumbnailUtils' MICRO_KIND
	 * size, and saved next to the current video file as <video>_thumb.jpg.
	 */
	private static void importVideoFile(SGWVideoMessageExtension ext, String fromId){
		String oldVideoFilePath = ext.getVideoFile().getAbsolutePath();
		if(isNeedImport(ext.getVideoFile())) {
			String newPath = getRootDir() + "/" + fromId + "/" + VIDEO_FOLDER + "/" + 
					System.currentTimeMillis() + ".mp4";
			if(copyFile(ext.getVideoFile().getAbsolutePath(), newPath)) {
				ext.setVideoFile(new File(newPath));
			}
		}
		// ThumbnailUtils returns null when it cannot produce a frame; then no cover is written and
		// the thumb file stays unset.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(oldVideoFilePath, MediaStore.Video.Thumbnails.MICRO_KIND);
		if(bitmap!=null){
			String coverPath = ext.getVideoFile().getAbsolutePath()+"_thumb.jpg";
			FileOutputStream out= null;
			try{
				out = new FileOutputStream(coverPath);
				// The thumb file is set only if compress reports success.
				if(bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)){
					ext.setVideoThumbFile(new File(coverPath));
				}
			}catch (FileNotFoundException e) {
			}finally{
				bitmap.recycle();
				if(out!=null){
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}
	/**
	 * Two uploads in order: first the cover through the image endpoint, whose URL gets the same
	 * _compress rewrite, then the video itself. The video upload runs only if the cover succeeded,
	 * and true needs both resultCodes to be "0". If the video upload fails, the thumb URL has
	 * already been set on the extension.
	 */
	private static boolean uploadVideoFile(SGWVideoMessageExtension ext){
		boolean success = false;
		MultipartEntity mpEntity = new MultipartEntity();
		try{
			mpEntity.addPart("token", new StringBody(SGWConnectionManager.getLoginInfo().getToken()));
			// Relies on the cover file written by importVideoFile.
			mpEntity.addPart("image_data", new FileBody(ext.getVideoThumbFile()));
			mpEntity.addPart("image_name", new StringBody(ext.getVideoThumbFile().getName()));
			mpEntity.addPart("ownerId", new StringBody(SGWConnectionManager.getCurrentUserId()));
			mpEntity.addPart("image_width", new StringBody(String.valueOf(180)));
			mpEntity.addPart("image_height", new StringBody(String.valueOf(180)));
			String response = SGWHTTPUtil.postMultiPart(SGWChat.getWebUrlProvider().getUploadImageUrl(), mpEntity);
			Map result = SGWJSONUtil.json2Obj(response, Map.class);
			if(result != null  && "0".equals(result.get("resultCode"))){
				String imageUrl = (String) result.get("image_url");
				ext.setVideoThumbUrl(imageUrl.substring(0,imageUrl.lastIndexOf("."))+"_compress"+imageUrl.substring(imageUrl.lastIndexOf(".")));
				MultipartEntity mpEntity2 = new MultipartEntity();
				mpEntity2.addPart("token", new StringBody(SGWConnectionManager.getLoginInfo().getToken()));
				mpEntity2.addPart("video_data", new FileBody(ext.getVideoFile()));
				mpEntity2.addPart("video_name", new StringBody(ext.getVideoFile().getName()));
				mpEntity2.addPart("ownerId", new StringBody(SGWConnectionManager.getCurrentUserId()));
				String response2 = SGWHTTPUtil.postMultiPart(SGWChat.getWebUrlProvider().getUploadVideoUrl(), mpEntity2);
				Map result2 = SGWJSONUtil.json2Obj(response2, Map.class);
				if(result2 != null  && "0".equals(result2.get("resultCode"))){
					String viedoUrl = (String)result2.get("video_url");
					ext.setVideoUrl(viedoUrl);
					success = true;
				}
			}
		}catch (UnsupportedEncodingException e) {
		} catch (SGWWebException e) {
		}
		return success;
	}
	
	/**
	 * Like importImage, but stores into root/locationData with no rotation and no lock,
	 * re-encoding through Bitmap.compress directly. The thumbnail is rebuilt on every call,
	 * overwriting any existing .thumb file.
	 */
	private static void importLocationImage(SGWLocationMessageExtension ext){
		File originalFile = ext.getImageFile();
		if(originalFile != null) {
			if(isNeedImport(ext.getImageFile())) {
				File newFile = new File(getRootDir() + "/" + LOCATION_FOLDER, System.currentTimeMillis() + ".jpg");				
				newFile.getParentFile().mkdirs();
				Bitmap bitmap = SGWImageUtil.getBitmapFromFile(originalFile.getAbsolutePath(), 921600, 50);
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(newFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					bitmap.recycle();
					ext.setImageFile(newFile);
				} catch (FileNotFoundException e) {
					SGWLog.w("write image failed. [to=" + newFile.getAbsolutePath() + "]", e);
				} finally {
					if(out != null) {
						try {
							out.close();
						} catch (IOException e) {
						}
					}
				}
			}
			originalFile = ext.getImageFile();
			File thumbFile = new File(originalFile.getAbsolutePath() + ".thumb");
			Bitmap bitmap = SGWImageUtil.getBitmapFromFile(originalFile.getAbsolutePath(), 32400, 10);
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(thumbFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				bitmap.recycle();
			} catch (FileNotFoundException e) {
				SGWLog.w("write thumbnail failed. [to=" + thumbFile.getAbsolutePath() + "]", e);
				return;
			} finally {
				if(out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
			ext.setThumbImageFile(thumbFile);
		}
	}
	
	/**
	 * Same form and _compress rewrite as uploadImage, writing into the location extension's image
	 * URL and thumb image URL.
	 */
	private static boolean uploadLocationImage(SGWLocationMessageExtension ext){
		MultipartEntity mpEntity = new MultipartEntity();
		boolean success = false;
		try {
			mpEntity.addPart("token", new StringBody(SGWConnectionManager.getLoginInfo().getToken()));
			mpEntity.addPart("image_data", new FileBody(ext.getImageFile()));
			mpEntity.addPart("image_name", new StringBody(ext.getImageFile().getName()));
			mpEntity.addPart("ownerId", new StringBody(SGWConnectionManager.getCurrentUserId()));
			mpEntity.addPart("image_width", new StringBody(IMAGE_THUMBNAIL_WIDTH));
			mpEntity.addPart("image_height", new StringBody(IMAGE_THUMBNAIL_HEIGHT));
			String response = SGWHTTPUtil.postMultiPart(SGWChat.getWebUrlProvider().getUploadImageUrl(), mpEntity);
			Map result = SGWJSONUtil.json2Obj(response, Map.class);
			if(result != null  && "0".equals(result.get("resultCode"))){
				String imageUrl = (String) result.get("image_url");
				ext.setThumbImageUrl(imageUrl.substring(0,imageUrl.lastIndexOf("."))+"_compress"+imageUrl.substring(imageUrl.lastIndexOf(".")));
				ext.setImageUrl(imageUrl);
				success = true;
			}
		} catch (UnsupportedEncodingException e) {
			
		} catch (SGWWebException e) {
		}
		return success;
	}
	
	
	/**
	 * Uses the thumb URL unchanged as the download address and saves it to
	 * <contact>/imageData/<uuid>.jpg. Only the thumb file is set on the extension.
	 */
	private static boolean downloadImage(SGWImageMessageExtension ext, String fromId) {
		File imageFile = new File(getRootDir() + "/" + fromId + "/" + IMAGE_FOLDER, UUID.randomUUID().toString() + ".jpg");
		String url = ext.getThumbUrl();
		try {
			SGWHTTPUtil.downloadFile(url, imageFile);
			ext.setThumbFile(imageFile);
		} catch (SGWWebException e) {
			SGWLog.w("File download failed.[file=" + url + "]", e);
			return false;
		}
		return true;
	}

	/**
	 * Performs no download: the voice URL is parsed as a URI and turned into a File, and it is
	 * accepted only if it canonically resolves inside the root. A URI that is not an absolute file
	 * URI makes File(URI) throw IllegalArgumentException, which is not caught here. On success the
	 * listen status is reset to 0.
	 */
	private static boolean downloadAudioFile(SGWAudioMessageExtension ext, String fromId) {
		String audioPath = getRootDir() + "/" + fromId + "/" + AUDIO_FOLDER + "/" + System.currentTimeMillis() + ".amr";
		File audioFile = new File(URI.create(ext.getVoiceUrl()));
		if(!isInsideRootDir(audioFile)) {
			return false;
		}
		ext.setAudioFile(audioFile);
		ext.setAudioListenStatus(0);
		return true;
	}

	/**
	 * Downloads the cover and then the video, each URL prefixed with the file root URL and each
	 * file named by millisecond time with .cover.jpg or .mp4. If the cover fails, the video is not
	 * attempted. If the video fails, the cover file is still set and false is returned.
	 */
	private static boolean downloadVideoFile(SGWVideoMessageExtension ext, String fromId){
		String coverPath = getRootDir() + "/" + fromId + "/" + VIDEO_FOLDER + "/" + System.currentTimeMillis() + ".cover.jpg";
		File coverFile = new File(coverPath);
		String url = ext.getVideoThumbUrl();
		url = SGWChat.getWebUrlProvider().getFileRootUrl()+url;
		try {
			SGWHTTPUtil.downloadFile(url, coverFile);
			ext.setVideoThumbFile(coverFile);
		} catch (SGWWebException e) {
			SGWLog.w("File download failed.[file=" + url + "]", e);
			return false;
		}
		String videoPath = getRootDir() + "/" + fromId + "/" + VIDEO_FOLDER + "/" + System.currentTimeMillis() + ".mp4";
		File viedoFile = new File(videoPath);
		String videoUrl = ext.getVideoUrl();
		videoUrl = SGWChat.getWebUrlProvider().getFileRootUrl()+videoUrl;
		try {
			SGWHTTPUtil.downloadFile(videoUrl, viedoFile);
			ext.setVideoFile(viedoFile);
		} catch (SGWWebException e) {
			SGWLog.w("File download failed.[file=" + videoUrl + "]", e);
			return false;
		}
		return true;
		
	}
	
	/**
	 * Downloads the full location image into root/locationData and stores it as the thumb image
	 * file; the image file itself is not set.
	 */
	private static boolean downloadLocationImage(SGWLocationMessageExtension ext){
		File imageFile = new File(getRootDir() + "/" + LOCATION_FOLDER, System.currentTimeMillis() + ".jpg");
		String url = ext.getImageUrl();
		url = SGWChat.getWebUrlProvider().getFileRootUrl()+url;
		try {
			SGWHTTPUtil.downloadFile(url, imageFile);
			ext.setThumbImageFile(imageFile);
		} catch (SGWWebException e) {
			SGWLog.w("File download failed.[file=" + url + "]", e);
			return false;
		}
		return true;
	}
	
	/** 
	 * 复制单个文件 
	 * @param oldPath String 原文件路径 
	 * @param newPath String 复制后路径 
	 * @return boolean 
	 */ 
	private static boolean copyFile(String oldPath, String newPath) { 
		// Returns false, creating nothing, when the source does not exist. Any exception during
		// the copy is logged and also gives false, possibly leaving a partly written target.
		boolean success = false;
		
		InputStream inStream = null;
		FileOutputStream fs = null;
		try {
			int byteread = 0; 
			File oldfile = new File(oldPath); 
			if (oldfile.exists()) { //文件存在时 
				File nf = new File(newPath);
				// Creates missing parent folders, since the per-contact audio and video folders
				// are not made by the import methods.
				if(!nf.getParentFile().exists()) {
					nf.getParentFile().mkdirs();
				}
				inStream = new FileInputStream(oldPath); //读入原文件 
				fs = new FileOutputStream(newPath); 
				// Copies in 1 KB chunks: read returns -1 at end of file, and byteread limits each
				// write to the bytes actually read.
				byte[] buffer = new byte[1024]; 
				while ( (byteread = inStream.read(buffer)) != -1) { 
					fs.write(buffer, 0, byteread); 
				} 
				success = true;
			} 
		} catch (Exception e) { 
			SGWLog.w("copy file failed. [from=" + oldPath + ", to=" + newPath + "]", e);
		} finally {
			// Each stream is closed in its own try, so a failing close on one still lets the other
			// close.
			if(inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
				}
			}
			if(fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
				}
			}
		}
		return success;
	} 
}
