/*
 * Builds a fixed-width grid of icon-and-title cells inside a RelativeLayout from a list of
 * AttachmentItem entries given at construction. init creates the GridView, sized to columnCount
 * columns of columnWidthDip each, hands the list to the inner adapter and registers an item-click
 * listener. The adapter builds each cell in code. It stores an ItemHolder as the cell's tag and
 * the bound AttachmentItem as the icon's tag. The click listener reads those tags back to find the
 * item and calls its OnAttachmentClickListener with the icon view. The view and the adapter hold
 * the same list object.
 */
package com.lanravan.xzh.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

/**
 * @Description 显示聊天更多视图
 */
public class AttachmentView extends RelativeLayout {

    private List<AttachmentItem> itemData;
    private Context context;
    private int bgResId;
    private int pressedBgResId;
    /**
     * Cell size in dip; the grid width, the square cell and the icon at half this size are all
     * derived from it.
     */
    private int columnWidthDip = 80;
    private int columnCount;
    private GridView gridView;

    public AttachmentView(Context context, int columnCount, int bgResId, int pressedBgResId, List<AttachmentItem> itemData) {
        super(context);
        this.context = context;
        this.bgResId = bgResId;
        this.pressedBgResId = pressedBgResId;
        this.columnCount = columnCount;
        this.itemData = itemData;

        init();
    }

    private void init() {
        gridView = new GridView(context);
        // Example: 4 columns at density 2.0 gives dipToPixels(320) = 640, plus 4, so 644 px; the
        // extra pixel per column leaves room for the 1 px spacings set below.
        int width = dipToPixels(columnCount * columnWidthDip) + columnCount;// 计算GridView的宽度：所有列的宽度总和加上列间空隙
        LayoutParams params = new LayoutParams(width, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);// 使用一个WRAP_CONTENT，让container跟随GridView的大小而变化，否则下方会有一片空缺
        gridView.setLayoutParams(params);
        gridView.setBackgroundColor(Color.BLACK);// 黑色背景，透过间距显示为分隔线
        gridView.setNumColumns(columnCount);// 设定列数
        gridView.setHorizontalSpacing(1);// 水平间距
        gridView.setVerticalSpacing(1);// 垂直间距
        gridView.setGravity(Gravity.CENTER);// 居中
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);// 拉伸列宽
        gridView.setAdapter(new AttachmentAdapter(context, itemData, bgResId, pressedBgResId));// 载入数据到ListAdapter对象

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cell's tag is the ItemHolder, and the icon's tag is the AttachmentItem last
                // bound to this cell, so a recycled cell still reports the item it shows now.
                ItemHolder holder = (ItemHolder) view.getTag();

                AttachmentItem item = (AttachmentItem) holder.imageView.getTag();
                // An item without a listener does nothing when clicked.
                if (item.getOnClickListener() != null) {
                    item.getOnClickListener().onAttachmentClick(holder.imageView);
                }
            }
        });

        addView(gridView);
    }

    /**
     * Adds 0.5 before truncating, which rounds to the nearest pixel; for example, 25 dip at
     * density 1.5 is 37.5 px and becomes 38.
     */
    private int dipToPixels(int dip) {
        float scale = getResources().getDisplayMetrics().density;
        int pixels = (int) (dip * scale + 0.5f);
        return pixels;
    }

    /**
     * 项目结构
     *
     */
    public static class AttachmentItem {
        private String title;
        private int iconResId;
        private OnAttachmentClickListener onClickListener;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getIconResId() {
            return iconResId;
        }

        public void setIconResId(int iconResId) {
            this.iconResId = iconResId;
        }

        public OnAttachmentClickListener getOnClickListener() {
            return onClickListener;
        }

        public void setOnClickListener(OnAttachmentClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

    }

    /**
     * Keeps a cell's two child views so getView and the click listener can reach them through the
     * cell's tag without searching the layout.
     */
    private class ItemHolder {
        TextView textView;
        ImageView imageView;
    }

    /**
     * 附件项的适配器
     *
     */
    private class AttachmentAdapter extends BaseAdapter {

        /**
         * The same list object as itemData in the outer view; count, items and ids all come from
         * it by position.
         */
        private List<AttachmentItem> data;
        private Context context;
        private int bgResId;
        private int pressedBgResId;

        public AttachmentAdapter(Context context, List<AttachmentItem> data, int bgResId, int pressedBgResId) {
            this.context = context;
            this.data = data;
            this.bgResId = bgResId;
            this.pressedBgResId = pressedBgResId;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public AttachmentItem getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so an id names a slot in the list rather than a
            // particular item.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is built only when the grid passes no recycled view; both new and
            // recycled cells are then rebound below.
            if (convertView == null) {
                ItemHolder holder = new ItemHolder();

                RelativeLayout itemRel = new RelativeLayout(context);
                int itemXY = dipToPixels(columnWidthDip);
                // AbsListView.LayoutParams are used because the cell's parent is the GridView; the
                // cell is a square of columnWidthDip.
                itemRel.setLayoutParams(new AbsListView.LayoutParams(itemXY, itemXY));
                itemRel.setGravity(Gravity.CENTER);

                holder.imageView = new ImageView(context);
                // The icon is half the cell, 40 dip with the default width, centred horizontally.
                int imageViewXY = dipToPixels(columnWidthDip / 2);
                LayoutParams params = new LayoutParams(imageViewXY, imageViewXY);
                params.addRule(CENTER_HORIZONTAL);
                holder.imageView.setLayoutParams(params);
                // The id lets the title's BELOW rule refer to the icon; it only has to be unique
                // among this cell's children.
                holder.imageView.setId(1);
                itemRel.addView(holder.imageView);

                holder.textView = new TextView(context);
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.BELOW, holder.imageView.getId());
                params.addRule(CENTER_HORIZONTAL);
                holder.textView.setLayoutParams(params);

                holder.textView.setTextColor(Color.WHITE);
                itemRel.addView(holder.textView);
                itemRel.setTag(holder);

                // The pressed state is added first because a StateListDrawable uses the first
                // entry that matches; the empty state set matches every state and so acts as the
                // default.
                StateListDrawable stateListDrawable = new StateListDrawable();
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(pressedBgResId));
                stateListDrawable.addState(new int[]{}, context.getResources().getDrawable(bgResId));
                itemRel.setBackgroundDrawable(stateListDrawable);

                convertView = itemRel;
            } else {
                ItemHolder holder = (ItemHolder) convertView.getTag();
            }
            ((ItemHolder) convertView.getTag()).imageView.setImageResource(getItem(position).getIconResId());
            ((ItemHolder) convertView.getTag()).imageView.setTag(getItem(position));
            ((ItemHolder) convertView.getTag()).textView.setText(getItem(position).getTitle());
            ((ItemHolder) convertView.getTag()).textView.setTag(getItem(position));
            // Before returning, the cell's icon, title and both tags have been set from the item
            // at this position.
            return convertView;
        }

    }

    /**
     * The callback receives the cell's ImageView, not the whole cell.
     */
    public interface OnAttachmentClickListener {
        public void onAttachmentClick(View view);
    }

}
