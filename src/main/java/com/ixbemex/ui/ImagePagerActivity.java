/*
 * Shows image URLs passed in the intent extras as swipeable full pages, starting at a given index.
 * The adapter inflates one page per position and hands each image to the shared ImageLoader, with
 * a spinner that hides on success or failure. The page change listener keeps the title showing the
 * current position.
 */
package com.ixbemex.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixbemex.R;
import com.ixbemex.ui.base.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 图集大图浏览：一次一张，左右滑动切换
 */
public class ImagePagerActivity extends BaseActivity {

	private String[] images;
	private String titleText;
	private TextView title;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// The extras must hold the images array; getCount and showTitle both read its length.
		images = extras.getStringArray("images");
		titleText = extras.getString("title");
		int index = extras.getInt("image_index", 0);

		// A missing or failing image shows the same large placeholder; RGB_565 stores two bytes
		// per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_pic_big)
				.showImageOnFail(R.drawable.default_pic_big)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		title = (TextView) findViewById(R.id.title);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle(position);
			}
		});
		pager.setCurrentItem(index);
		// Selecting page 0 on a fresh pager is no change and fires no callback, so the first title
		// is set here directly.
		showTitle(index);
	}

	@Override
	public int getLayoutID() {
		return R.layout.activity_image_pager;
	}

	/** 标题后显示当前是第几张，如 "标题 3/12" */
	private void showTitle(int position) {
		// position is zero-based, so the first page of 12 reads 1/12.
		title.setText(titleText + " " + (position + 1) + "/" + images.length);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity test is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View layout = getLayoutInflater().inflate(R.layout.item_pager_image, container, false);
			ImageView image = (ImageView) layout.findViewById(R.id.image);
			final ProgressBar loading = (ProgressBar) layout.findViewById(R.id.loading);
			// imageLoader is set in BaseActivity.onCreate, which has already run by the time the
			// pager asks for pages.
			imageLoader.displayImage(images[position], image, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					loading.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					loading.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					loading.setVisibility(View.GONE);
				}
			});
			// The adapter must add the page to the container itself; destroyItem removes that same
			// view.
			container.addView(layout);
			return layout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
