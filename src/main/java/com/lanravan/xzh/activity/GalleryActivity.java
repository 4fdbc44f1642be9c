/*
 * Full-screen pager over a list of photos passed in the starting intent, with a page counter and a
 * delete action. doOnCreate reads the list and start position into static fields, inflates one
 * page per photo and hands both lists to MyPageAdapter, which fills each page from
 * AsyncImageLoader and a caption. delPic removes the current photo's files, database row and list
 * entries, then rebuilds the pager. goHome and the back key finish with result code 5 when
 * anything was deleted. listViews and photoFiles must stay index-aligned, since the adapter reads
 * both by the same position.
 */
package com.lanravan.xzh.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.bean.Photo;
import com.lanravan.xzh.control.ZoomImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class GalleryActivity extends BaseNoActBarActivity implements View.OnClickListener {

	// 存储相册图片的集合
	private static List<Photo> photoFiles = new ArrayList<Photo>();
	// 当前页控件
	private TextView curPageTipView;
	// 当前屏幕宽度
	private static int scrWidth = 0;
	// 当前屏幕高度
	private static int srcHeight = 0;
	// 当前位置
	private static int curPos = 0;
	// 适配器
	private MyPageAdapter adapter;
	// 定义LayoutInflater对象
	private LayoutInflater inflater;
	// 定义页面内容数据集
	private List<View> listViews = new ArrayList<View>();
	// 是否删除
	private boolean hasDeleted = false;
	// 创建自定义ViewPager对象
	private ViewPager pager;
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		// Runs first because the counter text and the page loop below read photoFiles and curPos.
		getParams_2();
		pager = (ViewPager) findViewById(R.id.galleryViewPaper);
		inflater = LayoutInflater.from(this);
		curPageTipView = (TextView) findViewById(R.id.cur_pic_num);
		// The counter is one-based: start position 0 with 4 photos shows 1/4.
		curPageTipView.setText(curPos + 1 + "/" + photoFiles.size());
		WindowManager wm = this.getWindowManager();
		scrWidth = wm.getDefaultDisplay().getWidth();
		srcHeight = wm.getDefaultDisplay().getHeight();
		
		for (int i = 0; i < photoFiles.size(); i++) {
			View view = inflater.inflate(R.layout.activity_debt_img, null);
			listViews.add(view);
		}
		adapter = new MyPageAdapter(this, listViews, photoFiles);
		pager.setAdapter(adapter);
		pager.setOffscreenPageLimit(0);
		pager.setCurrentItem(curPos);
		showPaperCurIndex();
	}

	private void showPaperCurIndex() {
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// arg0 is zero-based, so the third of five pages shows 3/5; the total comes from
				// listViews, which shrinks after each deletion.
				curPageTipView.setText((arg0 + 1) + "/" + listViews.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_picmanage;
	}

	/**
	 * 获取参数
	 */
	private void getParams_2() {
		// Replaces the static list with the serialized extra under fileList; position defaults to
		// 0 when absent.
		photoFiles = (ArrayList<Photo>) getIntent().getExtras().getSerializable("fileList");
		curPos = getIntent().getIntExtra("position", 0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.actionbar_item_debtpic, menu);
		return true;
	}

	/**
	 * 删除文件夹及压缩文件
	 */
	private void deletePicInDir(String url) {
		if (!StringUtils.isEmpty(url)) {
			// 删除图片
			File localTempFile = new File(url);
			if (localTempFile.exists())// 如果缓存文件存在，则删除
				localTempFile.delete();
			// 删除压缩图
			String comPressImg=url.substring(0, url.lastIndexOf("."))+ "_compress" + url.substring(url.lastIndexOf("."), url.length());
			// The compressed copy's path inserts _compress before the last dot, so /sd/p/a.jpg
			// becomes /sd/p/a_compress.jpg.
			File cFile = new File(comPressImg);
			if (cFile.exists())
				cFile.delete();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same path as the on-screen back, so the deletion result is still
		// set; returning true consumes the key.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			goHome(null);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 返回
	 */
	public void goHome(View v) {
		// 重置活动状态
		if (hasDeleted) {
			// Result code 5 with isDelete true tells the caller its photos changed; with no
			// deletion the activity finishes with no result set.
			Intent intent = new Intent(GalleryActivity.this, AddPhotoActivity.class);
			Bundle b = new Bundle();
			b.putBoolean("isDelete", true);
			intent.putExtras(b);
			setResult(5, intent);
		}
		finish();
	}

	/**
	 * 删除图片
	 */
	public void delPic(View v) {
		curPos = pager.getCurrentItem();
		// The file and database row are removed by path before the lists change, because the path
		// is read from photoFiles at curPos.
		hasDeleted = true;
		// 删除文件图片
		deletePicInDir(photoFiles.get(curPos).getPicturePath());
		// 删除数据
		SGWChatDB.deletePhotoInfo(photoFiles.get(curPos).getPicturePath());
		// For the last remaining photo, return the deletion result and close without touching the
		// lists or pager.
		if (listViews.size() == 1) {
			Intent intent = new Intent(GalleryActivity.this, AddPhotoActivity.class);
			Bundle b = new Bundle();
			b.putBoolean("isDelete", true);
			intent.putExtras(b);
			setResult(5, intent);
			finish();
		} else {
			int nextPos = curPos;
			// Deleting the last page moves back one: with 3 photos and curPos 2, nextPos is 1 and
			// the counter shows 2/2; otherwise the next photo slides into the same index.
			if (curPos == photoFiles.size() - 1) {
				nextPos = curPos - 1;
			}
			pager.removeAllViews();
			listViews.remove(curPos);
			photoFiles.remove(curPos);
			// 重置数据
			adapter.setNewData(listViews, photoFiles);
			Toast.makeText(GalleryActivity.this, "已删除", Toast.LENGTH_SHORT).show();
			// Because getItemPosition returns POSITION_NONE, this makes the pager drop and rebuild
			// each live page from the shortened lists.
			adapter.notifyDataSetChanged();
			pager.setCurrentItem(nextPos);
			curPageTipView.setText((nextPos + 1) + "/" + listViews.size());
		}
	}

	/**
	 * ViewPaper 适配器
	 */
	public class MyPageAdapter extends PagerAdapter {

		/**
		 * These are the activity's own lists, not copies; setNewData swaps in new references.
		 */
		private List<Photo> photofiles;
		private List<View> Viewlist;
		private ZoomImageView image;
		private TextView txview;
		private AsyncImageLoader asyncImageLoader;

		public MyPageAdapter(Context context, List<View> list, List<Photo> photofiles) {
			this.photofiles = photofiles;
			this.Viewlist = list;
			asyncImageLoader = new AsyncImageLoader();
		}

		public void setNewData(List<View> list, List<Photo> photoFiles) {
			this.Viewlist = list;
			this.photofiles = photoFiles;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// After a deletion a stale position can be past the end of the list, and then only the
			// view handed in is removed; otherwise the stored view is detached and its bitmap
			// released.
			if (Viewlist.size() > position) {
				((ViewPager) container).removeView(Viewlist.get(position));
				((ImageView) Viewlist.get(position).findViewById(R.id.imgPre)).setImageBitmap(null);
			} else {
				((ViewPager) container).removeView((View) object);
			}
		}

		@Override
		public int getItemPosition(Object object) {
			// Reports every page as gone so notifyDataSetChanged recreates all of them.
			return POSITION_NONE;
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return photofiles != null ? photofiles.size() : 0;
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			// The loader decodes the file on this thread and returns the bitmap, or null if
			// reading fails, which leaves the image empty.
			Bitmap cachedImage = asyncImageLoader.loadDrawable(photofiles.get(position).getPicturePath(),
					new ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
							View view = Viewlist.get(position);
							image = (ZoomImageView) view.findViewById(R.id.imgPre);
							image.setImageBitmap(imageDrawable);
							txview = (TextView) view.findViewById(R.id.posInfo);
							StringBuffer posSb = new StringBuffer();
							posSb.append("拍摄人：").append(SGWConnectionManager.getLoginInfo().getName())
									.append("                ").append(photofiles.get(position).getCreatTime());
							txview.setText(posSb.toString());
							container.removeView(Viewlist.get(position));
							container.addView(Viewlist.get(position));
						}
					}, position);
			View view = Viewlist.get(position);
			image = (ZoomImageView) view.findViewById(R.id.imgPre);
			image.setImageBitmap(cachedImage);
			txview = (TextView) view.findViewById(R.id.posInfo);
			StringBuffer posSb = new StringBuffer();
			// The caption is the logged-in user's name, a run of spaces, then the photo's creation
			// time.
			posSb.append("拍摄人：").append(SGWConnectionManager.getLoginInfo().getName())
					.append("                ").append(photofiles.get(position).getCreatTime());
			txview.setText(posSb.toString());
			// Detaching first means the same view is never added to the container twice.
			container.removeView(Viewlist.get(position));
			container.addView(Viewlist.get(position), 0);
			// The page view itself is the key object, matched by isViewFromObject through equals.
			return Viewlist.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * 类名：AsyncImageLoader 作用：加载本地图片
	 */
	public static class AsyncImageLoader {
		/**
		 * Keyed by file path; soft references let the bitmaps be reclaimed under memory pressure.
		 */
		private LinkedHashMap<String, SoftReference<Bitmap>> imageCache = new LinkedHashMap<String, SoftReference<Bitmap>>();

		public Bitmap loadDrawable(final String imageUrl, final ImageCallback imageCallback, final int position) {
			clearCache();
			Bitmap bitmap;
			// A cached entry can still yield null if its bitmap has been reclaimed.
			if (imageCache.containsKey(imageUrl)) {
				// 从软引用中取图片
				SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
				bitmap = softReference.get();
			} else {
				Bitmap bm = null;
				FileInputStream fis = null;
				try {
					// Decodes the whole file at full size; any exception before the put leaves bm
					// null and nothing cached.
					fis = new FileInputStream(new File(imageUrl));
					bm = BitmapFactory.decodeStream(fis);
					// 将图片的软引用放入缓存
					imageCache.put(imageUrl, new SoftReference<Bitmap>(bm));
				} catch (Exception e) {
				} finally {
					// The stream is closed on every path, and a failure to close is ignored.
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
						}
					}
				}
				bitmap = bm != null ? bm : null;
			}
			return bitmap;
		}

		public void clearCache() {
			if (imageCache.size() > 3) {
				String key = imageCache.keySet().iterator().next();
				imageCache.remove(key);
			}
			imageCache.clear();
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageBitmap, String imageUrl);
	}
}
