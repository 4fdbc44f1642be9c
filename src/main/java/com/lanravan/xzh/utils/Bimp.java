/*
 * Rebuilds a shared static list of bitmaps from the photos stored for a loan id in SGWChatDB.
 * reFresh empties tempSelectBitmap, decodes each photo's "_compress" sibling file, which
 * getComPressPath locates, and returns the original paths in the same order. Index i in the
 * returned list and in tempSelectBitmap therefore refer to the same photo. revitionImageSize
 * returns its input unchanged.
 */
package com.lanravan.xzh.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.bean.Photo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class Bimp {
    public static int max = 0;
    public static List<Bitmap> tempSelectBitmap = new ArrayList<Bitmap>();
 
    
    public static Bitmap revitionImageSize(Bitmap bitMap) {
    	return bitMap;
    }
 
    public static List<String> reFresh(String loan_id) {
    	tempSelectBitmap.clear();
    	List<String> filePath = new ArrayList<String>();
		List<Photo> picInfo = SGWChatDB.getAllPhotoInformation(loan_id);

    	Bitmap bitMap = null;
		for(Photo photo : picInfo){
			// BitmapFactory.decodeFile returns null when the compressed copy is missing or
			// unreadable, so the list can hold null entries.
			bitMap = BitmapFactory.decodeFile(getComPressPath(photo.getPicturePath()));
			tempSelectBitmap.add(Bimp.revitionImageSize(bitMap));
			filePath.add(photo.getPicturePath());
		}
		return filePath;
    }

	/**
	 * Inserts "_compress" before the last dot, so "dir/pic.jpg" becomes "dir/pic_compress.jpg"; a
	 * null or empty path gives an empty string.
	 */
	public static String getComPressPath(String srcPath) {
		String picPath = "";
		if(StringUtils.isEmpty(srcPath)) {
			return picPath;
		}

		String stuff = srcPath.substring(srcPath.lastIndexOf("."),srcPath.length());
		picPath = srcPath.substring(0,srcPath.lastIndexOf("."))+"_compress"+ stuff;
		return picPath;
	}


 
}
