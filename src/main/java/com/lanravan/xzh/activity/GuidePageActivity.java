/*
 * Guide screen that pages through images loaded from file paths given in the data extra, with one
 * indicator dot per image below the pager. initImageView builds the image list and the dots in
 * step, so dot i belongs to page i, and the page listener enables only the current page's dot. The
 * skip button opens LoginActivity and closes this screen.
 */
package com.lanravan.xzh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.GuidePagerAdapter;
import com.lanravan.xzh.chat.util.SGWImageUtil;

import java.util.ArrayList;
import java.util.List;

public class GuidePageActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager mViewPager;

	private LinearLayout mDot;

	private Button mSkip;

	private List<ImageView> mImageList = new ArrayList<>(); // 存放所有的图片的集合

	private GuidePagerAdapter mAdapter;

	private List<String> mData = new ArrayList<>();

	@Override
	protected int getContentViewId() {
		return R.layout.activity_guide_page;
	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);

		// Replaces the empty default list; initImageView iterates whatever arrives here.
		mData = getIntent().getStringArrayListExtra("data");

		mViewPager = (ViewPager) findViewById(R.id.guide_pager); // 轮播图

		mDot = (LinearLayout) findViewById(R.id.guide_dot); // 点

		mSkip = (Button) findViewById(R.id.skip);
		mSkip.setOnClickListener(this);

		// Must run before the adapter is built, since the adapter is given mImageList.
		initImageView();

		mAdapter = new GuidePagerAdapter(mImageList);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

				// All dots are disabled first, then the selected page's dot is enabled; the modulo
				// keeps that index within the number of images.
				for (int i = 0; i < mImageList.size(); i++) {
					if (mDot.getChildAt(i) != null)
						mDot.getChildAt(i).setEnabled(false);
				}

				// 选中当前的小点
				if (mImageList.size() != 0 && mDot.getChildAt(position) != null)
					mDot.getChildAt(position % mImageList.size()).setEnabled(true); // 其实就是当前的position
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Redraws the pager on each scroll step.
				if (mViewPager != null)
					mViewPager.invalidate();
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * 构造图片的方法
	 */
	private void initImageView() {
		// index counts the dots so only the first one starts enabled, matching the first page
		// shown.
		int index = 0;
		for (int i = 0; i < mData.size(); i++) {

			// 创建ImageView,将其放在轮播的集合中
			ImageView image = new ImageView(this);
			image.setImageBitmap(SGWImageUtil.getBitmapFromFile(mData.get(i)));
			mImageList.add(image);

			// 创建dot,将其放在dot的线性布局中
			ImageView dot = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// A 20-pixel right margin spaces the dots apart.
			params.rightMargin = 20;
			dot.setLayoutParams(params);
			dot.setBackgroundResource(R.drawable.dot); // 统一设置背景
			// 只要当前的dot,其他都是未被选中的状态
			if (index == 0)
				dot.setEnabled(true); // 当前被选中
			else
				dot.setEnabled(false); // 未被选中
			index++;
			mDot.addView(dot);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the skip button is registered with this listener, so any click here leaves the
		// guide for login.
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		this.finish();
	}
}
