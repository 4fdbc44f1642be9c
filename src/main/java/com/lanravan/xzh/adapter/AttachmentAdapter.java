/*
 * Shows email attachments as rows with a file-type icon, name, size and a delete button. getView
 * reuses the ViewHolder stored on a recycled row, fills it from the SGWAttachment at that
 * position, and then addEmailAttachmentItemGetView wires up the delete button. Deletion is left to
 * the ListItemClickHelp passed to the constructor: the adapter only reports which row's button was
 * pressed and never changes mAttachmentlist itself.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.bean.SGWAttachment;
import com.lanravan.xzh.utils.ListItemClickHelp;

import java.util.List;

public class AttachmentAdapter extends BaseAdapter {

	private String itemDifferenceFlg;

	public String getItemDifferenceFlg() {
		return itemDifferenceFlg;
	}

	public void setItemDifferenceFlg(String itemDifferenceFlg) {
		this.itemDifferenceFlg = itemDifferenceFlg;
	}

	private LayoutInflater mInflater;
	/**
	 * Public backing list; getCount reads its size directly, so it has to be non-null before the
	 * list view asks for rows.
	 */
	public List<SGWAttachment> mAttachmentlist;
	private Context context;
	private ListItemClickHelp listItemClickHelp;

	public AttachmentAdapter(Context context, List<SGWAttachment> data,
			ListItemClickHelp listItemClickHelp) {
		this.context = context;
		this.mAttachmentlist = data;
		mInflater = LayoutInflater.from(context);
		this.listItemClickHelp = listItemClickHelp;
	}

	@Override
	public int getCount() {
		return mAttachmentlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mAttachmentlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static final int DIVIDER_HEIGHT_OTHERS = 1;
	private static final int DIVIDER_HEIGHT_FIRST = 3;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {

			convertView = mInflater.inflate(
					R.layout.activity_email_item_attachment, null);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.email_item_image);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.email_item_fileName);
			viewHolder.divider = convertView
					.findViewById(R.id.email_item_divider_alpha);
			viewHolder.size = (TextView) convertView
					.findViewById(R.id.email_item_size);
			viewHolder.imgAttachmentDel = (ImageView) convertView
					.findViewById(R.id.email_item_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		SGWAttachment attachment = (SGWAttachment) getItem(position);

		// Only ".jpg" and ".png" names, matched case-sensitively, set an icon; other names clear
		// whatever icon the recycled row had.
		if (attachment.getAttachmentName().endsWith(".jpg")) {
			viewHolder.image
					.setBackgroundResource(R.drawable.file_ic_session_jpg);
		} else if (attachment.getAttachmentName().endsWith(".png")) {
			viewHolder.image
					.setBackgroundResource(R.drawable.file_ic_session_png);
		} else {
			viewHolder.image.setBackgroundResource(0);
		}
		viewHolder.name.setText(attachment.getAttachmentName());
		viewHolder.size.setText(attachment.getAttachmentSize());
		// Every row sets its divider back to a height of 1 pixel, so a recycled row never keeps a
		// height that was changed elsewhere.
		ViewGroup.LayoutParams params = viewHolder.divider.getLayoutParams();
		params.height = DIVIDER_HEIGHT_OTHERS;
		viewHolder.divider.setLayoutParams(params);

		convertView = addEmailAttachmentItemGetView(position, convertView,
				viewHolder);
		return convertView;
	}

	private View addEmailAttachmentItemGetView(final int position,
			View convertView, final ViewHolder viewHolder) {
		// attachment删除事件
		viewHolder.imgAttachmentDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reports both the row position and the delete button's view id, so one
				// ListItemClickHelp can tell this button apart from other clickable views in the
				// row.
				listItemClickHelp.onListViewItemClick(position,
						viewHolder.imgAttachmentDel.getId());

			}
		});
		return convertView;
	}

	public static class ViewHolder {
		private ImageView image;
		private TextView name;
		private View divider;
		private TextView size;
		public ImageView imgAttachmentDel;
	}

}
