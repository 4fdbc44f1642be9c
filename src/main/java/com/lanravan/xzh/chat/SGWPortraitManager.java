/*
 * Keeps a disk cache of portrait images under the app's external cache directory, with one
 * subfolder per PortraitType and each file named by owner id plus .jpg. A cached file holds JPEG
 * bytes followed by an 8-byte big-endian timestamp. loadPortrait reads that tail and sends it to
 * the server with the owner id; when the reply carries a url, it downloads into a .download
 * sibling that is then renamed over the cached file. Uploads go the other way: the picked image is
 * re-encoded into a .4upload file with the current time appended, posted as multipart, and renamed
 * into the cache on success. Threads that read or replace the same path lock on the interned path
 * string.
 */
package com.lanravan.xzh.chat;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanravan.xzh.chat.exception.SGWWebException;
import com.lanravan.xzh.chat.log.SGWLog;
import com.lanravan.xzh.utils.DateUtil;
import com.lanravan.xzh.chat.util.SGWHTTPUtil;
import com.lanravan.xzh.chat.util.SGWImageUtil;
import com.lanravan.xzh.chat.util.SGWJSONUtil;
import com.lanravan.xzh.chat.util.SGWStringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class SGWPortraitManager {
	
	/**
	 * Created lazily inside the synchronized getInstance, so a single instance is shared by all
	 * callers.
	 */
	private static SGWPortraitManager instance = null;
	private static final String PORTRAIT_EXT=".jpg";
	
	private String rootDir = null;
	private String personDir = null;
	private String companyDir = null;
	private String groupDir = null;
	private String publicAccountDir = null;
	private String appDir = null;
	
	/**
	 * Builds the fixed folder paths once and creates each folder; mkdirs does nothing for folders
	 * that already exist. SGWChat must already hold a context before the first getInstance call.
	 */
	private SGWPortraitManager(){
		rootDir = SGWChat.getContext().getExternalCacheDir() + File.separator + "portrait";
		
		personDir = rootDir + File.separator + "person";
		companyDir = rootDir + File.separator + "company";
		groupDir = rootDir + File.separator + "group";
		publicAccountDir = rootDir + File.separator + "publicAccount";
		appDir = rootDir + File.separator + "app";
		
		new File(personDir).mkdirs();
		new File(companyDir).mkdirs();
		new File(groupDir).mkdirs();
		new File(publicAccountDir).mkdirs();
		new File(appDir).mkdirs();
	}
	
	/**
	 * Each constant carries the code sent as logo_type in both queries and uploads; getCacheDir
	 * maps it to its folder.
	 */
	public enum PortraitType{
		person("1"),
		company("2"),
		group("3"),
		publicAccount("4"),
		app("5");
		
		private String type;
		private PortraitType(String type){
			this.type = type;
		}
		
		public String getType() {
			return type;
		}
	}
	
	public static synchronized SGWPortraitManager getInstance(){
		if(instance == null){
			instance = new SGWPortraitManager();
		}
		
		return instance;
	}
	
	/**
	 * Any value that matches none of the constants, such as null, falls back to rootDir itself.
	 */
	private String getCacheDir(PortraitType type){
		return PortraitType.person == type ? personDir : PortraitType.company == type ? companyDir : PortraitType.group == type ? groupDir : 
			                PortraitType.publicAccount == type ? publicAccountDir: PortraitType.app == type ? appDir : rootDir;
	}
	
	/**
	 * For example, userId "42" with group gives rootDir/group/42.jpg; the path is returned whether
	 * or not the file exists.
	 */
	public String getCachedPortraitPath(String userId,PortraitType type){
		return getCacheDir(type) + File.separator + userId + PORTRAIT_EXT;
	}
	
	/**
	 * Reads only the local cache and never touches the network; with no cached file it decodes the
	 * given default resource.
	 */
	public Bitmap getCachedPortrait(String userId,Resources resources,int resId,PortraitType type){
		
		String filename = getCacheDir(type) + File.separator + userId + PORTRAIT_EXT;
		 // The interned string is the same object for every caller that builds this path, so this
		 // read cannot overlap the delete-and-rename in loadPortrait, loadOfficialAccountPortait
		 // or setPortrait.
		 synchronized (filename.intern()) {
			 File portrait = new File(filename);
			
			 if(portrait.exists()){
				 return SGWImageUtil.getBitmapFromFile(filename, 80* 80, 50);
			 }
		}
		 
		return BitmapFactory.decodeResource(resources, resId);
			
	}
	
	/**
	 * Tries the cache, then a loadPortrait network round trip, then the cache again, and finally
	 * the default resource.
	 */
	public Bitmap getPortrait(String userId,Resources resources,int resId,PortraitType type){
		String filename = getCacheDir(type) + File.separator + userId + PORTRAIT_EXT;
		
		File portrait = new File(filename);
			
		synchronized (filename.intern()) {
			if(portrait.exists()){
			   return SGWImageUtil.getBitmapFromFile(filename, 80* 80, 50);
			}
		}
		
		// The path lock is not held across the network call, so other readers of the same portrait
		// are not kept waiting on it.
		if(getInstance().loadPortrait(userId, type)){
			synchronized (filename.intern()) {
				if(portrait.exists()){
					return SGWImageUtil.getBitmapFromFile(filename, 80* 80, 50);
				}
			}
		}
		
		return BitmapFactory.decodeResource(resources, resId);
	}
	
	/**
	 * Returns true only when a new file was downloaded and moved into place; a missing url, a
	 * non-zero result code, an empty download or a web failure all give false.
	 */
	public boolean loadPortrait(String userId,PortraitType type){
	
		String filename = getCacheDir(type) + File.separator + userId + PORTRAIT_EXT;
		
		File portrait = new File(filename);
		//head portrait present at local
		String timestamps="";
		if(portrait.exists()){
			//compare timestamp
			//1.obtain local timestamp
			byte[] bTimestampsArray = new byte[8];
			Bitmap bitmap = null;
			FileInputStream fin = null;
			try {
				bitmap = SGWImageUtil.getBitmapFromFile(filename, 6400);
				fin = new FileInputStream(portrait);
				//because long data occupied 8 bytes in disk,so start moving at the end of 8 bytes.
                //just read the timestamps information from a file.
				fin.skip(portrait.length()-8);
				fin.read(bTimestampsArray);
				// bytes2Long reverses long2bytes, so this recovers the time stored when the file
				// was written.
				timestamps = DateUtil.long2yyyyMMddHHmmss(bytes2Long(bTimestampsArray));
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			} finally{
				if(bitmap != null){
					bitmap.recycle();
				}
				if(fin != null){
					try {
						fin.close();
					} catch (IOException e) {
					}
				}
			}
		}
		//2.query latest timestamp from server
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_ids", userId);
		params.put("timestamp",timestamps);
		params.put("token", SGWConnectionManager.getLoginInfo().getToken());
		params.put("logo_type", type.getType());
		String json;
		try {
			json = SGWHTTPUtil.post(SGWChat.getWebUrlProvider().getUsersHeadUrl(), params);
		} catch (SGWWebException e) {
			SGWLog.d("Portrait download failed."
					+ "[userId=" + userId + "]", e);
			return false;
		}
		
		// Only resultCode "0" with a non-empty logo_urls leads to a download; any other reply ends
		// in false.
		Map<?, ?> result = SGWJSONUtil.json2Obj(json, Map.class);
		if(result != null && !result.isEmpty()){
			if("0".equals(result.get("resultCode"))){
				String portraitUrl = (String)result.get("logo_urls");
				if(SGWStringUtil.isEmpty(portraitUrl)){
					return false;
				}else{
					//3.download the portrait into a temporary file, then replace the cached one
					portraitUrl = SGWChat.getWebUrlProvider().getFileRootUrl() + portraitUrl;
					String newTimestamps = (String)result.get("timestamps");
					
					File file = null;
					// Downloading into a sibling leaves the cached portrait readable until the
					// swap, and locking the temp path stops two threads from writing the same temp
					// file.
					String hidden = filename + ".download";
					synchronized (hidden.intern()) {
						try {
							file = new File(hidden);
							
							SGWHTTPUtil.downloadPortraitFileAddTimestamp(portraitUrl,file,newTimestamps);
							// A file of 8 bytes or fewer can hold nothing beyond the timestamp
							// tail, so it is discarded rather than cached.
							if(file.length() <= 8){
								SGWLog.d("downloaded empty file:" + portraitUrl);
								file.delete();
								return false;
							}
								
							// Delete and rename run under the path lock, so readers wait here
							// instead of finding the old file gone and the new one not yet in
							// place.
							synchronized (filename.intern()) {
								portrait.delete();
							    file.renameTo(portrait);
							}
							return true;
						} catch (SGWWebException e) {
							// Removes whatever the failed download left, so the next attempt
							// starts without a stale temp file.
							if(file != null){
								file.delete();
							}
						}
					}
					return false;
				}
			}
		}
		return false;
	}
	
	/**
	 * Uses the same download-and-swap as loadPortrait, but the caller supplies the full url, used
	 * without the file root prefix, and the stamp is the current time rather than one from the
	 * server.
	 */
	boolean loadOfficialAccountPortait(String pubaccount, String portraitUrl) {
		
		String filename = getCacheDir(PortraitType.publicAccount) + File.separator + pubaccount + PORTRAIT_EXT;
		File portrait = new File(filename);
		
		if(SGWStringUtil.isEmpty(portraitUrl)){
			return false;
		}else{
			//the current time becomes the portrait's timestamp
			String newTimestamps = DateUtil.long2yyyyMMddHHmmss(DateUtil.getNow());
			
			File file = null;
			String hidden = filename + ".download";
			synchronized (hidden.intern()) {
				try {
					file = new File(hidden);
					
					SGWHTTPUtil.downloadPortraitFileAddTimestamp(portraitUrl,file,newTimestamps);
					if(file.length() <= 8){
						SGWLog.d("downloaded empty file:" + portraitUrl);
						file.delete();
						return false;
					}
						
					synchronized (filename.intern()) {
						portrait.delete();
					    file.renameTo(portrait);
					}
					return true;
				} catch (SGWWebException e) {
					if(file != null){
						file.delete();
					}
				}
			}
			return false;
		}
	}
	
	/**
	 * Uploads a portrait and returns the url the server gives back, or null on failure.
	 */
	public String setGroupPortait(String ownerId, File portrait,PortraitType type) {
		File file4upload = saveTmpPortrait(ownerId,portrait, type);
		
		if(file4upload == null){
			return null;
		}else{
			MultipartEntity mpEntity = new MultipartEntity();


			try {
				mpEntity.addPart("token", new StringBody(SGWConnectionManager.getLoginInfo().getToken()));
				mpEntity.addPart("logo_name", new StringBody(portrait.getName()));
				mpEntity.addPart("logo_type", new StringBody(type.getType()));
				mpEntity.addPart("ownerId", new StringBody(ownerId));
				mpEntity.addPart("logo_width", new StringBody("80"));
				mpEntity.addPart("logo_height", new StringBody("80"));
				mpEntity.addPart("logo_data", new FileBody(file4upload));
				
				String json = SGWHTTPUtil.postMultiPart(SGWChat.getWebUrlProvider().getSetPortraitUrl(), mpEntity);

				Map<?, ?> result = SGWJSONUtil.json2Obj(json, Map.class);
				
				if(result != null){
					if("0".equals(result.get("resultCode"))){
						String dest = getCacheDir(type) + File.separator + ownerId + PORTRAIT_EXT;
						synchronized (dest.intern()) {
							File portaitFile = new File(dest);
							if(portaitFile.exists()){
								portaitFile.delete();
							}
							// The uploaded temp file already holds JPEG bytes plus the timestamp
							// tail, so it becomes the cached copy directly.
							file4upload.renameTo(portaitFile);
						}
						return (String)result.get("logo_url");
					}else{
						SGWLog.d("Set portrait return code: " + result.get("resultCode"));
					}
				}
			} catch (UnsupportedEncodingException e) {
				SGWLog.d("Set portrait failed.[owner=" + ownerId + "]", e);
			} catch (SGWWebException e) {
				SGWLog.d("Set portrait failed.[owner=" + ownerId + "]", e);
			}
		}
		
		return null;
	}
	
	/**
	 * Returns true once the server answers resultCode "0"; a failed temp save, an encoding error,
	 * a web failure or another code gives false.
	 */
	public boolean setPortrait(String ownerId, File portrait,PortraitType type ) {
		File file4upload = saveTmpPortrait(ownerId,portrait, type);
		
		if(file4upload == null){
			return false;
		}else{
			MultipartEntity mpEntity = new MultipartEntity();
			
			try {
				mpEntity.addPart("token", new StringBody(SGWConnectionManager.getLoginInfo().getToken()));
				mpEntity.addPart("logo_name", new StringBody(portrait.getName()));
				mpEntity.addPart("logo_type", new StringBody(type.getType()));
				mpEntity.addPart("ownerId", new StringBody(ownerId));
				mpEntity.addPart("logo_width", new StringBody("80"));
				mpEntity.addPart("logo_height", new StringBody("80"));
				mpEntity.addPart("logo_data", new FileBody(file4upload));
				
				String json = SGWHTTPUtil.postMultiPart(SGWChat.getWebUrlProvider().getSetPortraitUrl(), mpEntity);

				Map<?, ?> result = SGWJSONUtil.json2Obj(json, Map.class);
				
				if(result != null){
					if("0".equals(result.get("resultCode"))){
						String dest = getCacheDir(type) + File.separator + ownerId + PORTRAIT_EXT;
						synchronized (dest.intern()) {
							File portaitFile = new File(dest);
							if(portaitFile.exists())
								portaitFile.delete();
							file4upload.renameTo(portaitFile);
						}
						// Group portraits are then fetched again from the returned url and swapped
						// into the cache path, overwriting the local copy.
						if(PortraitType.group == type){
							String url = SGWChat.getWebUrlProvider().getFileRootUrl() + result.get("logo_url");
							String hidden = dest + ".download";
							synchronized (hidden.intern()) {
								File tmp = new File(hidden);
								// No length check follows this download, and a web failure here
								// goes to the outer catch, so the method returns false even though
								// the upload succeeded and the local copy is in place.
								SGWHTTPUtil.downloadPortraitFileAddTimestamp(url, tmp, DateUtil.long2yyyyMMddHHmmss(DateUtil.getNow()));
								synchronized (dest.intern()) {
									new File(dest).delete();
									tmp.renameTo(new File(dest));
								}
							}
						}
						return true;
					}else{
						SGWLog.d("Set portrait return code: " + result.get("resultCode"));
					}
				}
			} catch (UnsupportedEncodingException e) {
				SGWLog.d("Set portrait failed.[owner=" + ownerId + "]", e);
			} catch (SGWWebException e) {
				SGWLog.d("Set portrait failed.[owner=" + ownerId + "]", e);
			}
		}
		
		return false;
	}
	
	/**
	 * Writes a re-encoded copy to ownerId.4upload in the type's folder and returns it, or null
	 * when decoding fails or I/O throws; the caller's source file is deleted in the finally block
	 * on every path.
	 */
	private File saveTmpPortrait(String ownerId, File portrait,PortraitType type) {
		String filename = getCacheDir(type) + File.separator + ownerId + ".4upload";
		FileOutputStream fin = null;
		try {
			fin = new FileOutputStream(filename);
			Bitmap bitmap = SGWImageUtil.getBitmapFromFile(portrait.getAbsolutePath(), 6400);
			if(bitmap != null){
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fin);
				bitmap.recycle();
				//append the current time as an 8-byte timestamp at the tail of the file
				fin.write(long2bytes(DateUtil.getNow()));
				return new File(filename);
			}
		} catch (IOException e) {
			SGWLog.d("头像保存失败");
		} finally {
			portrait.delete();
			if(fin != null){
				try {
					fin.close();
				} catch (IOException e) {
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Big-endian: for i=0 the offset is (8-0-1)*8=56, so byte 0 is the top byte, and for i=7 it is
	 * 0, the low byte; bytes.length doubles as the 8 bits per byte. For example 0x0102 gives
	 * 0,0,0,0,0,0,1,2.
	 */
	private byte[] long2bytes(long num){
		byte[] bytes = new byte[8];
		for(int i=0;i<bytes.length;i++){
			int offset = (bytes.length - i - 1) * bytes.length;
			bytes[i] = (byte)((num >> offset) & 0xFF);
		}
		return bytes;
	}
	
	/**
	 * Shifting before each OR leaves bytes[0] highest, matching long2bytes; the & 0xff masks sign
	 * extension, since a byte of 0xFF would otherwise OR in a negative value with all high bits
	 * set.
	 */
	private long bytes2Long(byte[] bytes){
		long num = 0;
		for(int i=0;i<8;i++){
			num <<= 8;
			num |= (bytes[i] & 0xff);
		}
		return num;
	}
}
