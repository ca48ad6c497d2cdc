/*
 * A ListView that grows a header when pulled down at the top and a footer margin when pulled up at
 * the end. onTouchEvent turns drags into header height or footer margin. On release, it starts a
 * refresh or a load if the pull passed its threshold, and tells the listener. The owner must call
 * stopRefresh or stopLoadMore when its work ends, because each flag blocks a new start until it is
 * cleared.
 */
package com.ixbemex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixbemex.R;

/**
 * 下拉刷新、上拉加载更多的ListView
 */
public class XListView extends ListView {

	/** 拖动距离与头部/底部变化的比例 */
	private static final float OFFSET_RATIO = 1.8f;
	/** 上拉超过此距离(dp)松开即加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	/**
	 * -1 means no previous touch point is known.
	 */
	private float mLastY = -1;
	private IXListViewListener mListener;

	private View mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private ProgressBar mHeaderProgress;
	/** 头部内容的高度，下拉超过它松开即刷新 */
	private int mHeaderViewHeight;
	private int mHeaderVisibleHeight;
	private boolean mPullRefreshing = false;

	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private int mFooterBottom;
	private int mLoadMoreDelta;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		// The threshold comes from the layout params, so it is a pixel height only when the layout
		// sets a fixed one.
		mHeaderViewHeight = mHeaderContent.getLayoutParams().height;
		setHeaderHeight(0);
		addHeaderView(mHeaderView, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// At density 2, 50dp gives 100 pixels.
		mLoadMoreDelta = (int) (PULL_LOAD_MORE_DELTA * context.getResources().getDisplayMetrics().density);
		addFooterView(footer, null, false);
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	/** 是否可以上拉/点击底部加载更多 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		// Does nothing unless a refresh is running; then it collapses the header.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText("查看更多");
		}
	}

	public void setFooterGone() {
		mFooterContent.setVisibility(View.GONE);
	}

	public void setFooterVISIBLE() {
		mFooterContent.setVisibility(View.VISIBLE);
	}

	private void setHeaderHeight(int height) {
		mHeaderVisibleHeight = Math.max(height, 0);
		// 改变内容的高度：列表不会把高度为0的头部本身收起
		mHeaderContent.getLayoutParams().height = mHeaderVisibleHeight;
		mHeaderContent.requestLayout();
		if (mPullRefreshing) {
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText("正在刷新...");
		} else {
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderHint.setText(mHeaderVisibleHeight > mHeaderViewHeight ? "松开刷新" : "下拉刷新");
		}
	}

	private void setFooterBottom(int bottom) {
		mFooterBottom = Math.max(bottom, 0);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = mFooterBottom;
		mFooterContent.setLayoutParams(lp);
		if (!mPullLoading) {
			mFooterHint.setText(mFooterBottom > mLoadMoreDelta ? "松开加载更多" : "查看更多");
		}
	}

	private boolean canLoadMore() {
		// Hiding the footer with setFooterGone blocks both pulls and clicks, even when loading is
		// enabled.
		return mEnablePullLoad && !mPullLoading && mFooterContent.getVisibility() == View.VISIBLE;
	}

	private void startLoadMore() {
		if (!canLoadMore()) {
			return;
		}
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (getFirstVisiblePosition() == 0 && (mHeaderVisibleHeight > 0 || deltaY > 0)) {
				// 下拉：拉高头部
				setHeaderHeight(mHeaderVisibleHeight + (int) (deltaY / OFFSET_RATIO));
				// Keeps the list pinned to its top while the header grows.
				setSelection(0);
			} else if (getLastVisiblePosition() == getCount() - 1 && canLoadMore()
					&& (mFooterBottom > 0 || deltaY < 0)) {
				// 上拉：拉高底部
				setFooterBottom(mFooterBottom - (int) (deltaY / OFFSET_RATIO));
			}
			break;
		// Every action other than down and move, including up and cancel, ends the gesture and
		// clears the last point.
		default:
			mLastY = -1;
			if (mHeaderVisibleHeight > 0) {
				if (!mPullRefreshing && mHeaderVisibleHeight > mHeaderViewHeight) {
					// Set before resizing, so setHeaderHeight shows the refreshing text and
					// spinner.
					mPullRefreshing = true;
					setHeaderHeight(mHeaderViewHeight);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					// 刷新中保留头部，否则收起
					setHeaderHeight(mPullRefreshing ? mHeaderViewHeight : 0);
				}
			}
			if (mFooterBottom > 0) {
				// Decided before setFooterBottom(0) clears the margin that this test reads.
				boolean load = mFooterBottom > mLoadMoreDelta;
				setFooterBottom(0);
				if (load) {
					startLoadMore();
				}
			}
			break;
		}
		// The list still gets every event, so normal scrolling goes on alongside the pull.
		return super.onTouchEvent(ev);
	}
}
