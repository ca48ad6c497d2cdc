/*
 * A rotating banner built on Gallery. start picks URLs or local image ids, builds one dot per
 * image, installs an adapter and schedules switchTask. switchTask moves to the next item and
 * reposts itself every switchTime milliseconds. Selection changes, whether automatic or by
 * swiping, repaint the dots through onItemSelected. Attaching the view restarts the timer and
 * detaching it stops the timer.
 */
package com.ixbemex.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixbemex.app.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 广告轮播：显示一组图片，每隔一段时间切换到下一张，下方的小圆点标出当前图片
 */
public class AdGallery extends Gallery implements AdapterView.OnItemSelectedListener {

	private final Handler handler = new Handler();
	private int switchTime;
	private int count;
	private ImageView[] dotViews;
	private int focusedDot;
	private int normalDot;

	private final Runnable switchTask = new Runnable() {
		@Override
		public void run() {
			// Wraps around: with 3 images, position 2 moves to 0.
			setSelection((getSelectedItemPosition() + 1) % count, true);
			handler.postDelayed(this, switchTime);
		}
	};

	public AdGallery(Context context) {
		super(context);
	}

	public AdGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 启动轮播
	 * @param urls 图片地址，为空时显示imageIds
	 * @param imageIds 本地图片，imageIds[0]也是网络图片加载中/失败时的占位图
	 * @param switchTime 切换间隔(毫秒)
	 * @param dots 放小圆点的布局
	 */
	public void start(Context context, final String[] urls, final int[] imageIds, int switchTime,
			LinearLayout dots, int focusedDot, int normalDot, MyApplication app) {
		this.switchTime = switchTime;
		this.focusedDot = focusedDot;
		this.normalDot = normalDot;
		// A null or empty URL array falls back to imageIds, which must then hold at least one id;
		// imageIds[0] is read in either case.
		final boolean useUrls = urls != null && urls.length > 0;
		count = useUrls ? urls.length : imageIds.length;

		// The banner height is half the screen width, for example 540 on a 1080-wide screen; when
		// the app reports 0, 200dp is used instead.
		int height = app.getScreenWidth() / 2;
		if (height == 0) {
			height = (int) (200 * context.getResources().getDisplayMetrics().density);
		}
		final int imageHeight = height;
		final DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(imageIds[0]).showImageForEmptyUri(imageIds[0])
				.showImageOnFail(imageIds[0]).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// 小圆点
		dots.removeAllViews();
		dotViews = new ImageView[count];
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(context);
			dot.setPadding(4, 0, 4, 0);
			// The first dot starts focused to match the gallery's starting position 0.
			dot.setImageResource(i == 0 ? focusedDot : normalDot);
			dots.addView(dot);
			dotViews[i] = dot;
		}

		setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return count;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled views keep the scale type and size they were given when first created.
				ImageView image = (ImageView) convertView;
				if (image == null) {
					image = new ImageView(getContext());
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					image.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight));
				}
				if (useUrls) {
					ImageLoader.getInstance().displayImage(urls[position], image, options);
				} else {
					image.setImageResource(imageIds[position]);
				}
				return image;
			}
		});
		setOnItemSelectedListener(this);

		// Clearing first keeps repeated start calls from stacking several timers.
		handler.removeCallbacks(switchTask);
		// One image or none is never rotated, which also keeps switchTask from taking a modulo by
		// zero.
		if (count > 1) {
			handler.postDelayed(switchTask, switchTime);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// 自动切换和手动滑动都会走到这里
		for (int i = 0; i < dotViews.length; i++) {
			dotViews[i].setImageResource(i == position ? focusedDot : normalDot);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		handler.removeCallbacks(switchTask);
		if (count > 1) {
			handler.postDelayed(switchTask, switchTime);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stopping here leaves no pending post once the view has left the window.
		handler.removeCallbacks(switchTask);
		super.onDetachedFromWindow();
	}
}
