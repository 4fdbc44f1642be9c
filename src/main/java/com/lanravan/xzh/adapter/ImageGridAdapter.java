/*
 * Shows a grid of local images loaded through Universal Image Loader and lets the user tick images
 * up to a limit shared with BitmapBucket. Selected paths live in the static map, each keyed and
 * valued by its own path, so the selection outlives any one adapter and is read back whenever
 * cells are rebound. A tick updates the map and selectedTotal, then reports this grid's picks plus
 * BitmapBucket.bitlist through TextCallBack. At the limit, tapping an unticked image instead sends
 * empty message 0 to the supplied Handler.
 */
package com.lanravan.xzh.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.gallery.BitmapBucket;
import com.lanravan.xzh.gallery.BitmapCache;
import com.lanravan.xzh.gallery.ImageItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片类型的适配器
 *
 */
public class ImageGridAdapter extends BaseAdapter {
    private  TextCallBack textCasllBack = null;
    private final String TAG = getClass().getSimpleName();
    /**
     * Shared by all instances. An image counts as selected when its path maps to itself here; this
     * class only puts and removes single paths and never clears the map.
     */
    public static Map<String,String> map=new HashMap<>();
    private Activity act;
    public ArrayList<String> imageItems = new ArrayList<>();
    private List<ImageItem> dataList;
    private Handler mHandler;
    private BitmapCache cache;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Count of picks, added to BitmapBucket.bitlist.size() whenever the limit is checked or
     * reported.
     */
    private int selectedTotal = 0;
    /**
     * Decides whether the tick overlay is visible: types 0, 4 and 6 show it and all others hide
     * it, which also hides the only control that toggles selection.
     */
    private int type;
    /**
     * Sets a loaded bitmap only when the view's tag still equals the requested URL, so a recycled
     * cell does not get another cell's image.
     */
    public BitmapCache.ImageCallBack callBack = new BitmapCache.ImageCallBack() {
        @Override
        public void doImageLoad(ImageView iv, Bitmap bitmap, Object... params) {
            if (iv != null && bitmap != null) {
                // params[0] must carry the same URL that was stored as the view's tag.
                String url = params[0].toString();
                if (url != null && iv.getTag() != null
                        && url.equals(iv.getTag().toString())) {
                    iv.setImageBitmap(bitmap);
                } else {
                    Log.e(TAG, "图片不相同...");
                }

            } else {
                Log.e(TAG, "你写了些什么！？bitmap怎么是null");
            }
        }

    };

    /**
     * 选择回调
     */
    public interface TextCallBack {
        public void onListen(int count);
    }

    public void setTextCallBack(TextCallBack listener) {
        textCasllBack = listener;
    }

    public ImageGridAdapter(Activity act, List<ImageItem> list,
                            Handler mHandler, int trype) {
        this.act = act;
        dataList = list;
        this.mHandler = mHandler;
        cache = new BitmapCache();
        this.type = trype;
        imageLoader = ImageLoader.getInstance();
        // Every load state uses default_photo as its placeholder. ARGB_4444 and IN_SAMPLE_INT cut
        // the memory used by each decoded bitmap, at some loss of colour depth.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_photo)
                .showImageForEmptyUri(R.drawable.default_photo)
                .showImageOnFail(R.drawable.default_photo)
                .cacheInMemory(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    @Override
    public int getCount() {
        int count = 0;
        if (dataList != null) {
            count = dataList.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed through getItem; it returns null for every position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(act, R.layout.img_grid_cell,
                    null);
            holder.iv = (ImageView) convertView
                    .findViewById(R.id.img_grid_item);
            holder.selected = (ImageView) convertView
                    .findViewById(R.id.check_img);
            holder.text = (TextView) convertView
                    .findViewById(R.id.img_grid_text);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        if (type == 0 || type == 4 || type == 6) {
            holder.selected.setVisibility(View.VISIBLE);

        } else {
            holder.selected.setVisibility(View.GONE);
        }
        final ImageItem item = dataList.get(position);
        // Tagging the view with the path lets the cache callback check that a late bitmap still
        // belongs to this cell.
        holder.iv.setTag(item.imagePath);
        imageLoader.displayImage("file://" + item.imagePath, holder.iv,
                options);
        // When the shared map holds any selection, each cell's state is rebuilt from it. When the
        // map is empty, a cell still marked selected is reset, so an emptied map unticks cells as
        // they are rebound.
        if (map.size()!=0){
            // map.get returns the path itself for a selected image and null otherwise, so equals
            // succeeds only for selected paths.
            if(item.imagePath.equals(map.get(item.imagePath))){
                holder.selected
                        .setImageResource(R.drawable.dui1);
                holder.text.setBackgroundColor(0xb2293334);
                item.isSelected = true;
                holder.iv.setColorFilter(Color
                        .parseColor("#77000000"));
            }else {
                holder.selected
                        .setImageResource(R.drawable.dui2);
                holder.text.setBackgroundColor(0x00000000);
                item.isSelected = false;
                holder.iv.setColorFilter(null);
            }
        }else {
            if (item.isSelected) {
                holder.selected
                        .setImageResource(R.drawable.dui2);
                holder.text.setBackgroundColor(0x00000000);
                item.isSelected = false;
                holder.iv.setColorFilter(null);
            }
        }
        final Holder finalHolder = holder;
        holder.selected.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The path is read from dataList at the captured position, which is the same
                // element as item.
                String path=dataList.get(position).imagePath;
                // Compares this adapter's picks plus the bucket's existing images with the
                // maximum.
                if (selectedTotal + BitmapBucket.bitlist.size() < BitmapBucket.max) {
                    item.isSelected = !item.isSelected;

                    if (item.isSelected) {
                        finalHolder.selected
                                .setImageResource(R.drawable.dui1);
                        finalHolder.text
                                .setBackgroundColor(0xb2293334);
                        finalHolder.iv.setColorFilter(Color
                                .parseColor("#77000000"));
                        map.put(path,path);
                    } else if (!item.isSelected) {
                        finalHolder.selected
                                .setImageResource(R.drawable.dui2);
                        finalHolder.text
                                .setBackgroundColor(0x00000000);
                        finalHolder.iv.setColorFilter(null);
                        map.remove(path);
                    }
                    // selectedTotal is reset to the map size rather than incremented, so it counts
                    // every path in the shared map, including ones ticked in another instance.
                    selectedTotal = map.size();
                    if (textCasllBack != null) {
                        textCasllBack
                                .onListen(selectedTotal
                                        + BitmapBucket.bitlist.size());
                    }

                } else if (selectedTotal
                        + BitmapBucket.bitlist.size() >= BitmapBucket.max) {
                    if (item.isSelected) {
                        item.isSelected = !item.isSelected;
                        finalHolder.selected
                                .setImageResource(R.drawable.dui2);
                        finalHolder.text
                                .setBackgroundColor(0x00000000);
                        finalHolder.iv.setColorFilter(null);
                        // Here the count is decremented and reported before the path is removed
                        // from the map.
                        selectedTotal--;
                        if (textCasllBack != null) {
                            textCasllBack
                                    .onListen(selectedTotal
                                            + BitmapBucket.bitlist
                                            .size());
                        }
                        map.remove(path);
                    } else {
                        // Message 0 lets the owning screen react to a tap beyond the limit; the
                        // adapter itself changes nothing.
                        mHandler.sendEmptyMessage(0);
                    }

                }

            }
        });

        return convertView;

    }

    class Holder {
        private ImageView iv;
        private ImageView selected;
        private TextView text;
    }
}
