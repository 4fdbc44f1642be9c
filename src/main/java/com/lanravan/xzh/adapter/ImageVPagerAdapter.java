/*
 * Pages a banner carousel: a list of ImageViews paired by index with banner maps, where a tap on
 * an image opens that banner's advertHref in WebviewActivity. With more than one image the pager
 * reports a near-endless count and folds each position back into the list with a modulo, so
 * swiping wraps around. One image gives a single page and none gives zero. setList swaps both
 * lists together but does not refresh the pager.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.lanravan.xzh.activity.WebviewActivity;
import com.lanravan.xzh.chat.util.SGWStringUtil;

import java.util.List;
import java.util.Map;

/**
 *
 * 广告轮播ViewPager适配器
 *
 */

public class ImageVPagerAdapter extends PagerAdapter {

	private List<ImageView> imageList;
	/**
	 * Must be at least as long as imageList, since instantiateItem reads the banner at the same
	 * folded index.
	 */
	List<Map<String, Object>> bannerList;
	private Context ctx;
	public ImageVPagerAdapter(Context ctx,List<Map<String, Object>> bannerList,List<ImageView> imageList) {
		super();
		this.imageList = imageList;
		this.bannerList = bannerList;
		this.ctx = ctx;
	}

	@Override
	public int getCount() {
        if (imageList.size() >1){
            // Integer.MAX_VALUE-1 pages makes the carousel effectively endless, and each page
            // index is reduced modulo the image count.
            return Integer.MAX_VALUE-1;
        } else if(imageList.size() ==1){
            return 1;
        } else {
            return 0;
        }
    }

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object){
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(imageList.get(position % imageList.size()));

    }

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes every page rebuild on notifyDataSetChanged, which lets new images
		// from setList show.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (imageList.size()>0) {
			// For example, with 3 images, position 7 folds to 1. The negative check covers Java's
			// remainder, which keeps the sign of the dividend.
			position %= imageList.size();
			if (position<0) {
				position = imageList.size()+position;
			}
			ImageView view = imageList.get(position);
			// A view can have only one parent, and with wrap-around the same ImageView backs many
			// positions, so it is detached first.
			ViewParent vp =view.getParent();
			if (vp!=null) {
				ViewGroup parent = (ViewGroup)vp;
				parent.removeView(view);
			}
			container.addView(imageList.get(position));
			// href is read once and captured by the listener. A value that SGWStringUtil.isEmpty
			// treats as empty makes the tap do nothing.
			final String href = (String) bannerList.get(position).get("advertHref");
            imageList.get(position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!SGWStringUtil.isEmpty(href)) {
                        Intent intent = new Intent(ctx, WebviewActivity.class);
                        Bundle bundle = new Bundle();
                        // The keys type, set to open, and webview, set to the URL, pass the target
                        // to WebviewActivity through the intent extras.
                        bundle.putString("type", "open");
                        bundle.putString("webview", href);
                        intent.putExtras(bundle);
                        ctx.startActivity(intent);
                    }
                }
            });
			 // Returns the view itself as the page key, matching the identity test in
			 // isViewFromObject.
			 return imageList.get(position % imageList.size());
			
			}
		// With no images, null is returned as the page object.
		return null;
		   
	}
	
	public void setList(List<Map<String, Object>> bannerList,
								List<ImageView> imageList) {
		this.bannerList = bannerList;
		this.imageList = imageList;
	}

    }
