/*
 * A PopupWindow whose content is a ListView built in code, with one row per picture folder showing
 * its cover, its name with count, and a check mark for the chosen one. The window works on the
 * caller's bucket list directly, so the isSelected flags it sets are written into the caller's
 * ImageBucket objects and stay there for later windows. A tap sets the flags, dismisses the window
 * and only then passes the folder's pictures to the listener, if one is set.
 */
package com.lanravan.xzh.gallery;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanravan.xzh.utils.DensityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Pop-up list of picture folders (cover, name, count) shown above the gallery's bottom bar;
 * picking a folder marks it, closes the window and hands its pictures to the listener.
 */
public class PhotoBucketWindow extends PopupWindow {

    public interface OnBucketSelectedListener {
        void onBucketSelected(List<ImageItem> imageList);
    }

    /**
     * The view the window is positioned against in show().
     */
    private final LinearLayout anchor;
    /**
     * The list passed in by the caller, not a copy; row clicks write isSelected into its items.
     */
    private final List<ImageBucket> buckets;
    private OnBucketSelectedListener selectedListener;

    /**
     * @param handler the gallery's handler (not needed by the window)
     */
    public PhotoBucketWindow(Activity activity, LinearLayout anchor, List<ImageBucket> buckets,
                             Handler handler, int width, int height) {
        super(activity);
        this.anchor = anchor;
        this.buckets = buckets;
        setWidth(width);
        setHeight(height);
        // Being focusable and touchable outside, with a background drawable set, lets a touch
        // outside the window dismiss it. Older Android versions need the background for this.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        final BucketAdapter adapter = new BucketAdapter(activity);
        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Afterwards exactly one bucket, the tapped one, is marked selected.
                for (int i = 0; i < PhotoBucketWindow.this.buckets.size(); i++) {
                    PhotoBucketWindow.this.buckets.get(i).isSelected = i == position;
                }
                adapter.notifyDataSetChanged();
                dismiss();
                // Without a listener the selection is still recorded and the window still closes.
                if (selectedListener != null) {
                    selectedListener.onBucketSelected(PhotoBucketWindow.this.buckets.get(position).imageList);
                }
            }
        });
        setContentView(listView);
    }

    public void setSelectedListener(OnBucketSelectedListener listener) {
        this.selectedListener = listener;
    }

    /**
     * Shows the window just above the anchor (the bottom bar).
     */
    public void show() {
        // With BOTTOM gravity the y offset counts up from the bottom edge. An offset of the
        // anchor's height puts the window's bottom at the anchor's top when the anchor sits at the
        // bottom of the screen.
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, 0, anchor.getHeight());
    }

    private class BucketAdapter extends BaseAdapter {
        private final Activity activity;
        private final int coverSize;
        private final int padding;

        BucketAdapter(Activity activity) {
            this.activity = activity;
            // 64 dp for the square cover and 8 dp for padding, converted to pixels once per
            // adapter.
            coverSize = DensityUtil.dip2px(activity, 64);
            padding = DensityUtil.dip2px(activity, 8);
        }

        @Override
        public int getCount() {
            return buckets.size();
        }

        @Override
        public Object getItem(int position) {
            return buckets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView cover;
            TextView name;
            TextView selected;
            // A row is built in code only when there is no view to recycle. Its three children are
            // kept in the tag in a fixed order (cover, name, check) so reused rows skip any
            // lookups.
            if (convertView == null) {
                LinearLayout row = new LinearLayout(activity);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(padding, padding, padding, padding);
                cover = new ImageView(activity);
                cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(cover, new LinearLayout.LayoutParams(coverSize, coverSize));
                name = new TextView(activity);
                name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                name.setPadding(padding * 2, 0, 0, 0);
                // Zero width with weight 1 makes the name fill the space between the cover and the
                // check mark.
                row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                selected = new TextView(activity);
                selected.setText("✓");
                selected.setTextColor(Color.parseColor("#3399ff"));
                row.addView(selected);
                row.setTag(new View[]{cover, name, selected});
                convertView = row;
            }
            View[] views = (View[]) convertView.getTag();
            cover = (ImageView) views[0];
            name = (TextView) views[1];
            selected = (TextView) views[2];

            ImageBucket bucket = buckets.get(position);
            name.setText(bucket.bucketName + " (" + bucket.count + ")");
            // INVISIBLE rather than GONE keeps the name's width the same whether or not the row is
            // checked.
            selected.setVisibility(bucket.isSelected ? View.VISIBLE : View.INVISIBLE);
            if (bucket.imageList != null && !bucket.imageList.isEmpty()) {
                ImageItem first = bucket.imageList.get(0);
                String path = first.thumbnailPath != null ? first.thumbnailPath : first.imagePath;
                ImageLoader.getInstance().displayImage("file://" + path, cover);
            } else {
                // An empty bucket clears the cover so a recycled row does not keep another
                // folder's picture.
                cover.setImageDrawable(null);
            }
            return convertView;
        }
    }
}
