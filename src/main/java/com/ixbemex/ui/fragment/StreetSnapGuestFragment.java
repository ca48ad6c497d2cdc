/*
 * Shows a list of albums fetched page by page from a remote API, with an image gallery as the list
 * header. onCreateView builds the list and sends the first request. getMsg posts the raw response
 * from a worker thread to the handler, which passes it to jieXiJson; that fills the shared
 * duitangs list and calls initAdapter to show it. The stage and mType fields, set by the pull
 * callbacks, decide whether a response replaces or extends the list and which pull indicator
 * stops. Tapping an item opens GirdActivity, behind a login prompt when the application state asks
 * for one.
 */
package com.ixbemex.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ixbemex.R;
import com.ixbemex.app.MyApplication;
import com.ixbemex.model.DuitangInfo;
import com.ixbemex.model.TotalPageModel;
import com.ixbemex.ui.GirdActivity;
import com.ixbemex.ui.basefragment.BaseFragment;
import com.ixbemex.utils.AppUtils;
import com.ixbemex.utils.DebugLog;
import com.ixbemex.utils.HttpUrls;
import com.ixbemex.utils.HttpUtils;
import com.ixbemex.utils.StringUtil;
import com.ixbemex.water.Helper;
import com.ixbemex.widget.AdGallery;
import com.ixbemex.widget.ConfigDialog;
import com.ixbemex.widget.SoundImageView;
import com.ixbemex.widget.TiShiDialog;
import com.ixbemex.widget.XListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viewSpecialEffects.factory.SlideFactory;
import viewSpecialEffects.utils.DensityUtil;
import viewSpecialEffects.utils.SkipUtils;

public class StreetSnapGuestFragment extends BaseFragment implements
		XListView.IXListViewListener {

	/**
	 * The one list the parser writes and the adapter reads; only onCreateView assigns it, after
	 * which it is cleared and refilled in place, so the adapter sees changes once notified.
	 */
	private List<DuitangInfo> duitangs;
	private XListView mAdapterView = null;
	private StaggeredAdapter mAdapter = null;
	private MyApplication myApplication;
	/**
	 * Zero-based page index; a request's offset is currentPage * 10, so page 2 asks from record
	 * 20.
	 */
	private int currentPage = 0;
	/**
	 * Starts at 0, and the first load-more sets it to 1. While it is 0, each response replaces the
	 * list and ends a refresh; at 1, responses append and end a load-more.
	 */
	private int mType = 0;
	/**
	 * Held statically so newInstance hands out the same instance on every call.
	 */
	public static StreetSnapGuestFragment fragment;
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Category id sent with every list request and passed on as catid when an item opens.
	 */
	private String ID = "6";
	/**
	 * Taken from the first response's count and compared with currentPage to decide whether
	 * load-more may request another page.
	 */
	private int count = 0;
	/**
	 * Half the screen width, applied as the width of every item image.
	 */
	private int itemWidth = 0;
	private ProgressBar loading;
	/**
	 * 0 is the first load, 1 a pull refresh, 2 a load-more and 3 a page jump through getMsg mode
	 * 1; the parser, initAdapter and loadFailed all read it.
	 */
	private int stage = 0;
	/**
	 * Filled by setUrls before adGallery.start reads it together with imageId.
	 */
	private String[] urls;
	private int[] imageId;
	private AdGallery adGallery;
	private LinearLayout dotlayout;
	private LayoutInflater mInflater;
	private View headView;
	private TiShiDialog tishiDialog;

	public static StreetSnapGuestFragment newInstance() {
		if (fragment == null)
			fragment = new StreetSnapGuestFragment();
		return fragment;
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment, so worker results are
	 * handled there. what 256 carries the response text, 257 a request that threw, and 258 and 261
	 * are delayed signals to stop the load-more footer and the refresh header.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// A reply that comes after the fragment has left its activity has nothing to show on.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 256:
				String str = (String) msg.obj;
				if (StringUtil.isBlank(str)) {
					Toast.makeText(getActivity(), "请求数据失败",
							Toast.LENGTH_SHORT).show();
					loadFailed();
					return;
				}
				DebugLog.i("message", "返回的数据--------------->>>>" + str);
				// A body equal to the text IOException is treated as a network timeout rather than
				// parsed as JSON.
				if (str.equals("IOException")) {
					Toast.makeText(getActivity(), "网络连接超时，请稍候再试",
							Toast.LENGTH_SHORT).show();
					loadFailed();
					return;
				}
				jieXiJson(str);
				break;
			case 257:
				Toast.makeText(getActivity(), "请求数据失败",
						Toast.LENGTH_SHORT).show();
				loadFailed();
				break;
			case 258:
				// Posted by onLoadMore one second after it finds no page left.
				mAdapterView.stopLoadMore();
				break;

			case 261:
				// Posted by onRefresh two seconds after the pull.
				mAdapterView.stopRefresh();
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading. The list of seen
	 * URIs is static and synchronized, so it is shared by every adapter and grows for the life of
	 * the process; a later redisplay of the same URI shows without animation.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A failed load gives null, and the placeholder stays without a fade.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.streetguest_fragment, null);
		duitangs = new ArrayList<DuitangInfo>();
		// A view made again gets a new adapter over the new list.
		mAdapter = null;
		myApplication = (MyApplication) getActivity().getApplication();
		// With a 720-pixel-wide screen each item image is 360 pixels wide.
		itemWidth = myApplication.getScreenWidth() / 2;
		imageLoader = ImageLoader.getInstance();
		mInflater = LayoutInflater.from(getActivity());
		// RGB_565 uses half the memory of ARGB_8888 but drops alpha. Images are cached in memory
		// and on disk, and one placeholder serves loading, empty URI and failure.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.zhanwei)
				.showImageForEmptyUri(R.drawable.zhanwei)
				.showImageOnFail(R.drawable.zhanwei).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).build();
		setUrls();
		loading = (ProgressBar) rootView.findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		mAdapterView = (XListView) rootView.findViewById(R.id.list);
		headView = mInflater.inflate(R.layout.listview_headview, null);
		adGallery = (AdGallery) headView.findViewById(R.id.adgallery);
		dotlayout = (LinearLayout) headView.findViewById(R.id.dotlayout);
		// The header stays hidden until the first data arrives in initAdapter.
		headView.setVisibility(View.GONE);
		mAdapterView.addHeaderView(headView);
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setXListViewListener(this);
		// Starts the header gallery with the fixed picture list from setUrls and the two dot
		// drawables for the indicator row.
		adGallery.start(getActivity(), urls, imageId, 5000, dotlayout,
				R.drawable.dot_focused, R.drawable.dot_normal, myApplication);
		tishiDialog = new TiShiDialog(getActivity(), R.style.logindialog,
				"提示信息", "您尚未登录,请登录查看更多美图", true);
		// The footer is hidden until initAdapter makes it visible after data arrives.
		mAdapterView.setFooterGone();
		if (netUtils.isConnectInternet()) {
			// A blank network type and any type other than wifi both get the mobile-data warning;
			// the request is sent either way.
			if (StringUtil.isBlank(AppUtils.getCurrentNetType(getActivity()))) {
				Toast.makeText(getActivity(), "当前使用2G/3G/4G网络，建议您在WIFI网络浏览图片",
						Toast.LENGTH_LONG).show();
			} else {
				DebugLog.i("message", "当前网络状态----------->>>"
						+ AppUtils.getCurrentNetType(getActivity()));
				if (!AppUtils.getCurrentNetType(getActivity()).equals("wifi")) {
					Toast.makeText(getActivity(), "当前使用2G/3G/4G网络，建议您在WIFI网络浏览图片",
							Toast.LENGTH_LONG).show();
				}
			}
			// On the first load currentPage is 0, so the offset is "0".
			getMsg(currentPage * 10 + "", 0, currentPage);
		} else {
			// With no connection nothing is requested, so the spinner stays visible.
			ConfigDialog dialog = new ConfigDialog(getActivity(),
					R.style.logindialog, "提示信息", "亲，您没有连网", true);
			dialog.show();
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * offset counts records, not pages. mode == 1 moves to that page and sets stage 3,
	 * so the next response replaces the list and scrolls to the top. The request runs on a plain
	 * thread, and the result goes to the handler so parsing and UI work run on the main thread.
	 */
	public void getMsg(final String offset, int mode, int page) {
		if (mode == 1) {
			currentPage = page;
			stage = 3;
		}
		// The parameters are built on the caller's thread, from the current ID and offset, before
		// the worker starts.
		final Map<String, String> params = HttpUrls.getTuJi(ID, offset);
		new Thread() {
			@Override
			public void run() {
				try {
					String str = HttpUtils.sendPostRequestHttpClient(
							HttpUrls.TUJIAPI, params);
					Message msg = Message.obtain(handler, 256, str);
					msg.sendToTarget();
				} catch (Exception e) {
					// Any exception, not only an IO one, becomes message 257 and so leads to the
					// failure toast and loadFailed.
					Message msg = Message.obtain(handler, 257);
					msg.sendToTarget();
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Expects a top-level result object holding count and a Pinfo array of albums with id, title
	 * and thumb. A response with no result or no Pinfo changes nothing and leaves the spinner and
	 * pull indicators as they were.
	 */
	private void jieXiJson(String str) {
		if (!StringUtil.isBlank(str)) {
			try {
				JSONObject json = new JSONObject(str);
				if (json.has("result")) {
					JSONObject resultJson = json.getJSONObject("result");
					// Only the first load records count, adding it with position 1 to the
					// application's totalPageList.
					if (stage == 0) {
						if (resultJson.has("count")) {
							count = resultJson.getInt("count");
							TotalPageModel model = new TotalPageModel();
							model.setPosition(1);
							model.setTotalPage(count);
							myApplication.totalPageList.add(model);
						}
					}
					if (resultJson.has("Pinfo")) {
						JSONArray albums = resultJson.getJSONArray("Pinfo");
						// The list is replaced on a first load or refresh (mType still 0) and on a
						// page jump (stage 3). Otherwise load-more results append after the items
						// already shown.
						if (mType == 0 || stage == 3) {
							if (duitangs != null && duitangs.size() != 0) {
								duitangs.clear();
							}
						}
						// An empty Pinfo adds nothing, but the list still learns of the clear and
						// the loading and footer views stop.
						if (albums == null || albums.length() == 0) {
							initAdapter();
							return;
						}
						for (int i = 0; i < albums.length(); i++) {
							DuitangInfo info = new DuitangInfo();
							JSONObject album = albums.getJSONObject(i);
							// A missing key leaves the matching field unset rather than failing
							// the whole page.
							if (album.has("id"))
								info.setAlbid(album.getString("id"));
							if (album.has("title"))
								info.setMsg(album.getString("title"));
							if (album.has("thumb"))
								info.setIsrc(album.getString("thumb"));
							duitangs.add(info);
						}
						initAdapter();
					}
				}
			} catch (JSONException e) {
				// Albums parsed before the error stay in the list; the adapter is not notified
				// here.
				e.printStackTrace();
				Toast.makeText(getActivity(), "请求数据失败", Toast.LENGTH_SHORT).show();
				loadFailed();
			}
		}
	}

	/**
	 * After a failed request the loading spinner goes, and a failed load-more stops its footer and
	 * steps back, so the next pull asks for the same page again.
	 */
	private void loadFailed() {
		loading.setVisibility(View.GONE);
		if (stage == 2) {
			currentPage--;
			mAdapterView.stopLoadMore();
		}
	}

	/**
	 * The first call binds an adapter to the shared list; later calls only notify it, since the
	 * list object stays the same. Each call then reveals the header and footer, hides the spinner
	 * and stops whichever pull indicator mType selects.
	 */
	private void initAdapter() {
		if (mAdapter == null) {
			mAdapter = new StaggeredAdapter(getActivity(), imageLoader, options,
					duitangs);
			mAdapterView.setAdapter(mAdapter);
		} else {
			if (stage == 3) {
				// A page jump scrolls back to the first row, because its items replaced the old
				// ones.
				mAdapterView.smoothScrollToPosition(0, 0);
			}
			mAdapter.notifyDataSetChanged();
		}
		headView.setVisibility(View.VISIBLE);
		if (loading.getVisibility() == View.VISIBLE) {
			loading.setVisibility(View.GONE);
		}
		mAdapterView.setFooterVISIBLE();
		if (mType == 0) {
			mAdapterView.stopRefresh();
		} else if (mType == 1) {
			mAdapterView.stopLoadMore();
		}
	}

	/**
	 * Fetches a URL off the main thread and parses a different shape, data.blogs with albid, isrc,
	 * msg and iht, into new items. onPostExecute refreshes the views and stops indicators by its
	 * own mType, 1 for refresh and 2 for load-more, which shadows the fragment's field of the same
	 * name.
	 */
	private class ContentTask extends
			AsyncTask<String, Integer, List<DuitangInfo>> {

		private Context mContext;
		private int mType;

		public ContentTask(Context context, int type) {
			super();
			mContext = context;
			mType = type;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected List<DuitangInfo> doInBackground(String... params) {
			try {
				return parseNewsJSON(params[0]);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<DuitangInfo> result) {
			headView.setVisibility(View.VISIBLE);
			if (loading.getVisibility() == View.VISIBLE) {
				loading.setVisibility(View.GONE);
			}
			mAdapterView.setFooterVISIBLE();
			if (mType == 1) {
				mAdapter.notifyDataSetChanged();
				mAdapterView.stopRefresh();
			} else if (mType == 2) {
				mAdapterView.stopLoadMore();
				mAdapter.notifyDataSetChanged();
			}
		}

		public List<DuitangInfo> parseNewsJSON(String url) throws IOException {
			List<DuitangInfo> duitangs = new ArrayList<DuitangInfo>();
			String json = "";
			// Without a connection json stays empty, new JSONObject then throws, and the caught
			// error leaves an empty list.
			if (Helper.checkConnection(mContext)) {
				try {
					json = Helper.getStringFromUrl(url);
				} catch (IOException e) {
					Log.e("IOException is : ", e.toString());
					e.printStackTrace();
					return duitangs;
				}

			}

			Log.d("MainActiivty", "json:" + json);
			if (json != null) {
				try {
					JSONObject newsObject = new JSONObject(json);
					JSONObject dataObject = newsObject.getJSONObject("data");
					JSONArray blogsJson = dataObject.getJSONArray("blogs");
					for (int i = 0; i < blogsJson.length(); i++) {
						JSONObject itemJson = blogsJson
								.getJSONObject(i);
						DuitangInfo info = new DuitangInfo();

						info
								.setAlbid(itemJson.isNull("albid") ? ""
										: itemJson.getString("albid"));
						info
								.setIsrc(itemJson.isNull("isrc") ? ""
										: itemJson.getString("isrc"));
						info.setMsg(itemJson.isNull("msg") ? ""
								: itemJson.getString("msg"));
						// iht is read with getInt, so a missing or null height throws; that ends
						// the loop, keeping only the items before it.
						info.setHeight(itemJson.getInt("iht"));

						duitangs.add(info);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return duitangs;
		}
	}

	/**
	 * A pull refresh only marks stage 1 and stops the header two seconds later; no request is
	 * sent.
	 */
	@Override
	public void onRefresh() {
		stage = 1;
		handler.sendEmptyMessageDelayed(261, 2000);
	}

	@Override
	public void onLoadMore() {
		// Setting mType to 1 switches this and every later response to append mode.
		stage = 2;
		mType = 1;
		currentPage++;
		// With count 5 and currentPage 0, the page becomes 1, 5 > 1 holds, and offset "10" is
		// requested. From currentPage 4 the next pull makes it 5, the check fails, and only the
		// no-more toast shows.
		if (count > currentPage) {
			getMsg(currentPage * 10 + "", 0, currentPage);
		} else {
			Toast.makeText(getActivity(), "没有更多的数据", Toast.LENGTH_SHORT).show();
			handler.sendEmptyMessageDelayed(258, 1000);
		}
	}

	/**
	 * Binds each item to a row with a title and an image, reusing rows through a ViewHolder kept
	 * in the view's tag.
	 */
	public class StaggeredAdapter extends BaseAdapter {
		private Context mContext;
		private List<DuitangInfo> mInfos;
		private ImageLoader imageLoader;
		private DisplayImageOptions options;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public StaggeredAdapter(Context context, ImageLoader imageLoader,
				DisplayImageOptions option, List<DuitangInfo> infos) {
			mContext = context;
			mInfos = infos;
			this.imageLoader = imageLoader;
			options = option;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			DuitangInfo duitangInfo = mInfos.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(
						parent.getContext()).inflate(R.layout.bijini_list,
						null);
				ViewHolder holder = new ViewHolder();
				holder.imageView = (SoundImageView) convertView
						.findViewById(R.id.news_pic);
				holder.news_list = (LinearLayout) convertView
						.findViewById(R.id.news_list);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.news_title);
				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.contentView.setText(duitangInfo.getMsg());
			// Every image gets the same size, half the screen wide and as tall as the first value
			// of R.array.height, so rows keep their size before images load.
			holder.imageView.getLayoutParams().width = itemWidth;
			holder.imageView.getLayoutParams().height = getResources()
					.getIntArray(R.array.height)[0];

			imageLoader.displayImage(duitangInfo.getIsrc(), holder.imageView,
					options, animateFirstListener);
			// The listener is set again on each bind, so a reused row opens the item now at this
			// position.
			holder.news_list.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// In application state 1, a user who is not logged in sees the login prompt
					// instead. In any other state, every tap opens the album.
					if (myApplication.getState() == 1) {
						if (!myApplication.isLogin()) {
							tishiDialog.show();
						} else {
							SlideFactory factory = new SlideFactory();
							factory.setDuration(500).setALPHA_MAX(1)
									.setIS_DRAG_LEFT(false)
									.setIS_DRAG_RIGHT(true).setMOVE_MODE(101)
									.setBG_MODE(201).setVELOCITY_COE(1500)
									.setSLIDE_COE(
											DensityUtil.dip2px(getActivity(),
													120));
							Bundle bundle = new Bundle();
							// GirdActivity receives the category id, the item's title and its
							// album id.
							bundle.putString("catid", ID);
							bundle.putString("title", mInfos.get(position)
									.getMsg());
							bundle.putString("id", mInfos.get(position)
									.getAlbid());
							SkipUtils
									.gotoActivity(getActivity(),
											GirdActivity.class, factory, bundle);
						}
					} else {
						SlideFactory factory = new SlideFactory();
						factory.setDuration(500).setALPHA_MAX(1)
								.setIS_DRAG_LEFT(false).setIS_DRAG_RIGHT(true)
								.setMOVE_MODE(101).setBG_MODE(201)
								.setVELOCITY_COE(1500)
								.setSLIDE_COE(DensityUtil.dip2px(getActivity(), 120));
						Bundle bundle = new Bundle();
						bundle.putString("catid", ID);
						bundle.putString("title", mInfos.get(position).getMsg());
						bundle.putString("id", mInfos.get(position).getAlbid());
						SkipUtils.gotoActivity(getActivity(),
								GirdActivity.class, factory, bundle);
					}
				}
			});

			return convertView;
		}

		class ViewHolder {
			public LinearLayout news_list;
			public SoundImageView imageView;
			public TextView contentView;
			public TextView timeView;
		}

		@Override
		public int getCount() {
			return mInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}
	}

	/**
	 * Seven picture addresses and four placeholder drawables for the header gallery; onCreateView
	 * calls this before adGallery.start.
	 */
	private void setUrls() {
		urls = new String[7];
		urls[0] = "http://e.hiphotos.baidu.com/image/pic/item/29381f30e924b8993d7fca4f6c061d950a7bf602.jpg";
		urls[1] = "http://c.hiphotos.baidu.com/image/pic/item/738b4710b912c8fce9a55ecafe039245d6882166.jpg";
		urls[2] = "http://a.hiphotos.baidu.com/image/pic/item/0dd7912397dda1446554fbb5b0b7d0a20cf4865c.jpg";
		urls[3] = "http://a.hiphotos.baidu.com/image/pic/item/9345d688d43f87949450e329d01b0ef41bd53a0d.jpg";
		urls[4] = "http://d.hiphotos.baidu.com/image/pic/item/d0c8a786c9177f3e7c53560a72cf3bc79f3d5655.jpg";
		urls[5] = "http://a.hiphotos.baidu.com/image/pic/item/37d3d539b6003af392375b64372ac65c1038b621.jpg";
		urls[6] = "http://f.hiphotos.baidu.com/image/pic/item/fc1f4134970a304e307e0afdd3c8a786c9175c5c.jpg";
		imageId = new int[4];
		imageId[0] = R.drawable.default_pic_big;
		imageId[1] = R.drawable.default_pic_big;
		imageId[2] = R.drawable.default_pic_big;
		imageId[3] = R.drawable.default_pic_big;
	}

}
