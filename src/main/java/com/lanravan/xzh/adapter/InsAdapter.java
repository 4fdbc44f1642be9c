/*
 * Shows a grid of image tiles from a list of string maps, where each map gives a local file path
 * under "picPath" and a badge flag under "hasNew". Each row is inflated once and then reused
 * through a holder kept in the view's tag. The Universal Image Loader singleton loads each path as
 * a file URI with one shared set of rounded-corner options, and a placeholder covers loading,
 * empty paths and failures. setCompanyList swaps the whole backing list but does not notify the
 * view.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanravan.xzh.R;
import com.lanravan.xzh.utils.DensityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InsAdapter extends BaseAdapter {

	private Context ctx;

	/**
	 * The constructor replaces this empty list with the caller's list, and every position lookup
	 * reads from it.
	 */
	private List<Map<String, String>> columnList = new ArrayList<Map<String, String>>();

	/**
	 * Tile image size in pixels as passed in; the outer cell adds 5dp on each axis.
	 */
	private int width;

	private int height;

	private LayoutInflater mInflater;

	private com.nostra13.universalimageloader.core.ImageLoader imageLoader;

	private DisplayImageOptions options;

	public InsAdapter(Context ctx,
			List<Map<String, String>> columnList, int w, int h) {
		super();
		this.ctx = ctx;
		this.columnList = columnList;
		this.width = w;
		this.height = h;
		mInflater = LayoutInflater.from(ctx);

		imageLoader = ImageLoader.getInstance();

		// Built once and shared by every row, so memory caching and the 10px corner radius apply
		// to every load.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_photo)
		.showImageForEmptyUri(R.drawable.default_photo)
		.showImageOnFail(R.drawable.default_photo)
		.cacheInMemory(true)
		.considerExifParams(false) // 是否在图片加载之前考虑图像的EXIF参数
		.displayer(new RoundedBitmapDisplayer(10)) // 设置成圆角图片
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 设置图片以如何的编码方式显示
		.build();
	}

	@Override
	public int getCount() {
		return columnList.size();
	}

	@Override
	public Object getItem(int position) {
		return columnList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.imageview_item, parent, false);
			holder.imageView = (ImageView) convertView.findViewById(R.id.gridview_img);
			holder.hasNew = (ImageView) convertView.findViewById(R.id.gridview_flag);
			holder.mLayout = (RelativeLayout) convertView.findViewById(R.id.gridview_layout);
			// Sizes are set only when a row is inflated, and recycled rows keep them. For example,
			// if DensityUtil turns 5dp into 10px, a width of 100 gives a 110px cell around a 100px
			// image.
			holder.mLayout.setLayoutParams(new AbsListView.LayoutParams(width + DensityUtil.dip2px(ctx, 5) , height + DensityUtil.dip2px(ctx, 5)));
			holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// For an empty path, any pending load tied to this reused ImageView is cancelled first;
		// otherwise a load started for an earlier row could finish later and cover the
		// placeholder.
		if (columnList.get(position).get("picPath").isEmpty()) {
			imageLoader.cancelDisplayTask(holder.imageView);
			holder.imageView.setImageDrawable(null);
			holder.imageView.setBackgroundResource(R.drawable.default_photo);
		}else {
			// Paths are read as local files by adding the file scheme; calling displayImage again
			// on a reused view replaces its earlier task.
			imageLoader.displayImage("file://"+columnList.get(position).get("picPath"), holder.imageView, options);
		}
		// "1" shows the badge and any other value hides it; both branches set visibility because
		// recycled rows keep their previous state.
		if(columnList.get(position).get("hasNew").equals("1")){
			holder.hasNew.setVisibility(View.VISIBLE);
		}else{
			holder.hasNew.setVisibility(View.GONE);
		}
		return convertView;

	}

	private class ViewHolder {
		ImageView imageView,hasNew;
		RelativeLayout mLayout;
	}

	/**
	 * Returns the live list, not a copy, so edits through it show only after notifyDataSetChanged.
	 */
	public List<Map<String, String>> getCompanyList() {
		return columnList;
	}

	public void setCompanyList(List<Map<String, String>> companyList) {
		this.columnList = companyList;
	}


}
