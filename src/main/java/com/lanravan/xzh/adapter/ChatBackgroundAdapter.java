/*
 * Feeds a grid of chat background images, one file path per cell. getView loads the bitmap for the
 * cell's path, stores the path in the ImageView tag, and shows the selection frame only on the
 * cell whose position equals selectItem. setSelectItem only stores the index, so the grid has to
 * be redrawn before the frame moves.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.util.SGWImageUtil;

import java.util.List;

/**
 * 聊天背景设置页面的GridView的Adapter
 */
public class ChatBackgroundAdapter extends BaseAdapter {

	private Context context;
	private List<String> imagePaths;
	/**
	 * Starts at 0, so the first cell shows as selected until setSelectItem is called.
	 */
	private int selectItem = 0;

	public ChatBackgroundAdapter(Context context, List<String> bgPaths) {
		super();
		this.context = context;
		this.imagePaths = bgPaths;
	}

	// 获取每行Item的view
	public static class GridViewItem {
		public ImageView imageView;
		public LinearLayout frameLayout;
	}

	@Override
	public int getCount() {
		return imagePaths == null ? 0 : imagePaths.size();
	}

	@Override
	public Object getItem(int position) {
		return imagePaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GridViewItem gridViewItem;

		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.bg_grid_view_item, null);
			gridViewItem = new GridViewItem();
			gridViewItem.imageView = (ImageView) convertView
					.findViewById(R.id.grid_view_item);
			gridViewItem.frameLayout = (LinearLayout) convertView
					.findViewById(R.id.grid_view_item_select);
			convertView.setTag(gridViewItem);
		} else {
			gridViewItem = (GridViewItem) convertView.getTag();
		}

		// Before a reused cell loads its new image, any drawing-cache bitmap of its ImageView that
		// is not yet recycled gets recycled.
		Bitmap bitmap = gridViewItem.imageView.getDrawingCache();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}

		// 通过图片显示位图
		String imagePath = (String) getItem(position);

		Bitmap resizedBitmap = SGWImageUtil.getBitmapFromFile(imagePath);
		gridViewItem.imageView.setImageBitmap(resizedBitmap);
		// The tag keeps the file path of the image shown, so code holding the view can read the
		// path back.
		gridViewItem.imageView.setTag(imagePath);

		// 默认背景
		if (position == 0) {
			// Position 0 also gets the default desktop background; other positions clear it.
			gridViewItem.imageView.setBackgroundResource(R.drawable.chat_desktop_bg);
		} else {
			gridViewItem.imageView.setBackgroundResource(0);
		}

		// Cells that are not selected use INVISIBLE rather than GONE, so the frame keeps its
		// layout space.
		if (selectItem == position) {
			gridViewItem.frameLayout.setVisibility(View.VISIBLE);
		} else {
			gridViewItem.frameLayout.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

}
