/*
 * Shows a scrolling list of albums for one category, fetched ten at a time from a server, under a
 * header that holds an image gallery. A worker thread posts the server's reply to the handler;
 * jieXiJson turns it into DuitangInfo entries in a list that the adapter also holds, and
 * initAdapter refreshes the view and closes the loading indicators. The stage and mType fields,
 * set by the pull callbacks and getMsg, decide whether a reply replaces the list or extends it.
 * Tapping a row opens GirdActivity for that album, unless the application's state is 1 and no one
 * is logged in.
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

/**
 * Pull-down and pull-up gestures on the XListView arrive through the onRefresh and onLoadMore
 * callbacks of this interface.
 */
public class TightBumsGuestFragment extends BaseFragment implements
		XListView.IXListViewListener {

	/**
	 * The adapter keeps this same list object, so clearing it or adding to it here changes what
	 * the list shows once notifyDataSetChanged runs.
	 */
	private List<DuitangInfo> duitangs;
	private LayoutInflater mInflater;
	private XListView mAdapterView = null;
	private StaggeredAdapter mAdapter = null;
	/**
	 * Zero-based page index; each request asks for offset currentPage * 10, so page 2 sends "20".
	 */
	private int currentPage = 0;
	private MyApplication myApplication;
	private int mType = 0; // 0:刷新 1:加载
	private AdGallery adGallery;
	private LinearLayout dotlayout;
	private View headView;
	private String[] urls;
	private int[] imageId;
	private ProgressBar loading;
	/**
	 * Category id sent with every request and passed on as "catid" when an album is opened.
	 */
	private String ID = "8";
	/**
	 * Taken from "count" in the first reply and compared with currentPage in onLoadMore, so it
	 * acts as the number of pages.
	 */
	private int count = 0;

	/**
	 * Built with the no-argument constructor, it is bound to the looper of the thread that creates
	 * the fragment, and the worker thread in getMsg delivers its results here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that comes after the fragment has left its activity has nothing to show on.
			if (getActivity() == null) {
				return;
			}
			// 256 carries the reply text and 257 a failed request, both from getMsg; 261 and 258
			// are delayed messages from onRefresh and onLoadMore that only close the list's header
			// or footer.
			switch (msg.what) {
			case 256:
				String response = (String) msg.obj;
				if (StringUtil.isBlank(response)) {
					Toast.makeText(getActivity(), "请求数据失败", Toast.LENGTH_SHORT)
							.show();
					loadFailed();
				} else {
					DebugLog.i("message", "返回的数据--------------->>>>" + response);
					// A reply whose whole text is "IOException" counts as a network timeout, not
					// as data.
					if (response.equals("IOException")) {
						Toast.makeText(getActivity(), "网络连接超时，请稍候再试",
								Toast.LENGTH_SHORT).show();
						loadFailed();
					} else {
						jieXiJson(response);
					}
				}
				break;
			case 257:
				Toast.makeText(getActivity(), "请求数据失败", Toast.LENGTH_SHORT)
						.show();
				loadFailed();
				break;
			case 261:
				mAdapterView.stopRefresh();
				break;
			case 258:
				mAdapterView.stopLoadMore();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 解析Json数据
	 */
	private void jieXiJson(String str) {
		if (!StringUtil.isBlank(str))
			try {
				JSONObject json = new JSONObject(str);
				if (json.has("result")) {
					JSONObject resultJson = json.getJSONObject("result");
					// Only while stage is still 0 is the count saved, and each such reply also
					// adds an entry at position 3 to the application's shared totalPageList.
					if (stage == 0) {
						if (resultJson.has("count")) {
							count = resultJson.getInt("count");
							TotalPageModel tm = new TotalPageModel();
							tm.setPosition(3);
							tm.setTotalPage(count);
							myApplication.totalPageList.add(tm);
						}
					}
					if (resultJson.has("Pinfo")) {
						JSONArray albums = resultJson.getJSONArray("Pinfo");
						// A plain refresh (mType 0) or a switch (stage 3) replaces the list; a
						// load-more reply keeps the old entries and appends to them.
						if (mType == 0 || stage == 3) {
							if(duitangs!=null&&duitangs.size()!=0)
								duitangs.clear();
						}
						if (albums != null) {
							// An empty "Pinfo" array adds nothing, but initAdapter still tells the
							// list of the clear and stops the loading indicators.
							if (albums.length() != 0) {
								for (int i = 0; i < albums.length(); i++) {
									DuitangInfo info = new DuitangInfo();
									JSONObject album = albums.getJSONObject(i);
									if (album.has("id"))
										info.setAlbid(album.getString("id"));
									if (album.has("title"))
										info.setMsg(album.getString("title"));
									if (album.has("thumb"))
										info.setIsrc(album
												.getString("thumb"));

									// Fields missing from an album stay unset on its DuitangInfo,
									// but the entry is still added.
									duitangs.add(info);
								}
							}
							initAdapter();
						}
					}
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON, or whose "result" or "Pinfo" has the wrong type,
				// ends here with the same handling as a failed request.
				e.printStackTrace();
				Toast.makeText(getActivity(), "请求数据失败", Toast.LENGTH_SHORT).show();
				loadFailed();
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
	 * 默认图片下载配置
	 */
	protected ImageLoader imageLoader;
	/**
	 * Built in onCreateView and handed to the adapter for every thumbnail.
	 */
	private DisplayImageOptions options;

	/**
	 * Fades an image in over 500 ms the first time its address is shown; later displays of the
	 * same address appear without the fade.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so the set of addresses already shown is shared by all adapters
		 * and lasts as long as the process.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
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

	/**
	 * Held statically so newInstance hands back the same fragment on every call once one exists.
	 */
	public static TightBumsGuestFragment fragment;

	public static TightBumsGuestFragment newInstance() {
		if (fragment == null) {
			fragment = new TightBumsGuestFragment();
		}
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tigguest_fragment, null);
		duitangs = new ArrayList<DuitangInfo>();
		// A view made again gets a new adapter over the new list.
		mAdapter = null;
		myApplication = (MyApplication) getActivity().getApplication();
		// Each thumbnail takes half the screen width, giving two columns' worth of width per
		// image.
		itemWidth = myApplication.getScreenWidth() / 2;
		imageLoader = ImageLoader.getInstance();
		mInflater = LayoutInflater.from(getActivity());
		// Loading, empty and failed images all show the same placeholder; RGB_565 uses two bytes
		// per pixel, half the memory of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.zhanwei)
				.showImageForEmptyUri(R.drawable.zhanwei)
				.showImageOnFail(R.drawable.zhanwei).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).build();
		setUrls();
		loading = (ProgressBar) v.findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		mAdapterView = (XListView) v.findViewById(R.id.list);
		headView = mInflater.inflate(R.layout.listview_headview, null);
		adGallery = (AdGallery) headView.findViewById(R.id.adgallery);
		dotlayout = (LinearLayout) headView.findViewById(R.id.dotlayout);
		// The gallery header stays hidden until the first data arrives, when initAdapter makes it
		// visible.
		headView.setVisibility(View.GONE);
		mAdapterView.addHeaderView(headView);
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setXListViewListener(this);
		// The gallery gets the seven addresses and four drawable ids from setUrls, plus the dot
		// layout and the focused and normal dot drawables.
		adGallery.start(getActivity(), urls, imageId, 5000, dotlayout,
				R.drawable.dot_focused, R.drawable.dot_normal, myApplication);
		// The footer stays hidden until initAdapter shows it, so load-more cannot start before the
		// first page is in.
		mAdapterView.setFooterGone();
		if (netUtils.isConnectInternet()) {
			// The first request always asks for offset 0; without a connection only the dialog
			// appears and the loading spinner stays visible.
			getMsg(currentPage * 10 + "", 0, currentPage);
		} else {
			ConfigDialog dialog = new ConfigDialog(getActivity(),
					R.style.logindialog, "提示信息", "亲，您没有连网", true);
			dialog.show();
		}
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Stage 0 is the only one in which jieXiJson stores the count, and stage 2 is the one
	 * loadFailed rolls back.
	 */
	private int stage = 0;// 0:第一次进入 1:下拉刷新 2：上拉刷新 3:点击切换

	/**
	 * mode 1 marks a switch: it sets the page and stage 3, so the result replaces the list and
	 * scrolls to the top.
	 */
	public void getMsg(String offset, int mode, int page) {
		if (mode == 1) {
			this.currentPage = page;
			stage = 3;
		}
		// The params map is built on the calling thread, before the worker starts, from the
		// category id and offset.
		final Map<String, String> params = HttpUrls.getTuJi(ID, offset);
		// The network call runs off the calling thread; its result reaches the view only as a
		// message to the handler.
		Thread thread = new Thread() {
			public void run() {
				try {
					String str = HttpUtils.sendPostRequestHttpClient(
							HttpUrls.TUJIAPI, params);
					// A null reply still goes out as 256 and is reported as a failed request by
					// the handler's blank check.
					Message msg = Message.obtain(handler, 256,
							str);
					msg.sendToTarget();
				} catch (Exception e) {
					Message msg = Message.obtain(handler, 257);
					msg.sendToTarget();
					e.printStackTrace();
				}
			}
		};
		thread.start();

	}

	/**
	 * Fetches and parses a feed of "data.blogs" entries from a URL; onPostExecute does not add the
	 * parsed result to the list, it only updates the header, spinner and footer and notifies the
	 * adapter.
	 */
	private class ContentTask extends
			AsyncTask<String, Integer, List<DuitangInfo>> {

		private Context mContext;
		/**
		 * Separate from the fragment's mType: 1 notifies and then stops refresh, 2 stops load-more
		 * and then notifies.
		 */
		private int mType;

		public ContentTask(Context context, int type) {
			super();
			this.mContext = context;
			this.mType = type;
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
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<DuitangInfo> result) {

			headView.setVisibility(View.VISIBLE);
			if (loading.getVisibility() == View.VISIBLE)
				loading.setVisibility(View.GONE);
			mAdapterView.setFooterVISIBLE();
			if (mType == 1) {
				mAdapter.notifyDataSetChanged();
				mAdapterView.stopRefresh();

			} else if (mType == 2) {
				mAdapterView.stopLoadMore();
				mAdapter.notifyDataSetChanged();
			}
		}

		/**
		 * Returns what it has parsed so far on any failure: an empty list if the download throws,
		 * or the entries before the failing one if parsing throws.
		 */
		public List<DuitangInfo> parseNewsJSON(String url) throws IOException {
			List<DuitangInfo> duitangs = new ArrayList<DuitangInfo>();
			String json = "";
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
					JSONArray blogsJson = newsObject.getJSONObject("data")
							.getJSONArray("blogs");
					for (int i = 0; i < blogsJson.length(); i++) {
						JSONObject itemJson = blogsJson
								.getJSONObject(i);
						DuitangInfo info = new DuitangInfo();
						info
								.setAlbid(itemJson.isNull("albid") ? ""
										: itemJson.getString("albid"));
						info.setIsrc(itemJson.isNull("isrc") ? ""
								: itemJson.getString("isrc"));
						info.setMsg(itemJson.isNull("msg") ? ""
								: itemJson.getString("msg"));
						// Unlike the other fields, "iht" has no null check, so an entry without it
						// stops the loop through the JSONException catch.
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

	private int itemWidth = 0;

	/**
	 * Inflates a fresh row for each call and sizes its image from the fragment's itemWidth.
	 */
	public class StaggeredAdapter extends BaseAdapter {
		private Context mContext;
		private List<DuitangInfo> mInfos;
		private ImageLoader imageLoader;
		private DisplayImageOptions options;

		public StaggeredAdapter(Context context, ImageLoader imageLoader,
				DisplayImageOptions option, List<DuitangInfo> infos) {
			mContext = context;
			// Stores the given list itself, not a copy, so changes made through the fragment's
			// duitangs are visible here.
			mInfos = infos;
			this.imageLoader = imageLoader;
			options = option;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final DuitangInfo duitangInfo = mInfos.get(position);
			// convertView is ignored, so every call inflates and binds a new row.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.bijini_list, null);

			ViewHolder holder = new ViewHolder();
			holder.imageView = (SoundImageView) convertView
					.findViewById(R.id.news_pic);
			holder.news_list = (LinearLayout) convertView
					.findViewById(R.id.news_list);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.news_title);
			convertView.setTag(holder);
			holder.contentView.setText(duitangInfo.getMsg());

			holder.imageView.getLayoutParams().width = itemWidth;
			// The height is the first value of the height integer array resource, the same for
			// every row.
			holder.imageView.getLayoutParams().height = getResources()
					.getIntArray(R.array.height)[0];
			imageLoader.displayImage(duitangInfo.getIsrc(), holder.imageView,
					options, animateFirstListener);

			holder.news_list.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// When the application's state is 1, opening an album needs a login; in any
					// other state it opens straight away with the same slide transition and
					// arguments.
					if (myApplication.getState()==1) {
							if(!myApplication.isLogin()){
							TiShiDialog dialog=new TiShiDialog(getActivity(), R.style.logindialog, "提示信息", "您尚未登录,请登录查看更多美图",true);
						dialog.show();
						}else{
							SlideFactory slideFactory = new SlideFactory();
							slideFactory
									.setDuration(500)
									.setALPHA_MAX(1f)
									.setIS_DRAG_LEFT(false)
									.setIS_DRAG_RIGHT(true)
									.setMOVE_MODE(101)
									.setBG_MODE(201)
									.setVELOCITY_COE(1500)
									.setSLIDE_COE(
											DensityUtil.dip2px(getActivity(),
													120));
							Bundle bl = new Bundle();
							// GirdActivity receives the category id, the album title and the album
							// id.
							bl.putString("catid", ID);
							bl.putString("title",
									mInfos.get(position).getMsg());
							bl.putString("id", mInfos.get(position).getAlbid());
							SkipUtils.gotoActivity(getActivity(),
									GirdActivity.class, slideFactory, bl);
						}
					} else {
						SlideFactory slideFactory = new SlideFactory();
						slideFactory.setDuration(500).setALPHA_MAX(1f)
								.setIS_DRAG_LEFT(false).setIS_DRAG_RIGHT(true)
								.setMOVE_MODE(101)
								.setBG_MODE(201)
								.setVELOCITY_COE(1500)
								.setSLIDE_COE(DensityUtil.dip2px(getActivity(), 120));
						Bundle bl = new Bundle();
						bl.putString("catid", ID);
						bl.putString("title", mInfos.get(position).getMsg());
						bl.putString("id", mInfos.get(position).getAlbid());
						
						SkipUtils.gotoActivity(getActivity(),GirdActivity.class, slideFactory, bl);
					}
				}
			});

			return convertView;
		}

		@Override
		public final int getCount() {
			return mInfos.size();
		}

		@Override
		public final Object getItem(int position) {
			return mInfos.get(position);
		}

		@Override
		public final long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		/**
		 * One listener per adapter, though the set of shown addresses it checks is static and
		 * shared.
		 */
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		class ViewHolder {
			LinearLayout news_list;
			SoundImageView imageView;
			TextView contentView;
			TextView timeView;
		}

		/**
		 * Both methods act on the list shared with the fragment, so changes appear after
		 * notifyDataSetChanged.
		 */
		public void clearItem() {
			if (mInfos != null)
				mInfos.clear();
		}

		public void addItemLast(List<DuitangInfo> datas) {
			mInfos.addAll(datas);
		}
	}

	/**
	 * The adapter is created once per view; later replies reuse it and only notify it, since it
	 * already holds the updated duitangs list.
	 */
	private void initAdapter() {
		if (mAdapter == null) {
			mAdapter = new StaggeredAdapter(getActivity(), imageLoader,
					options, duitangs);
			mAdapterView.setAdapter(mAdapter);
		} else {
			// After a switch the list scrolls back to the top, so the new album set is shown from
			// its first item.
			if (stage == 3) {
				mAdapterView.smoothScrollToPosition(0, 0);
			}
			mAdapter.notifyDataSetChanged();
		}

		headView.setVisibility(View.VISIBLE);
		if (loading.getVisibility() == View.VISIBLE)
			loading.setVisibility(View.GONE);
		mAdapterView.setFooterVISIBLE();
		// Uses the fragment's mType: 0 closes the pull-down header and 1 closes the load-more
		// footer.
		if (mType == 0) {
			mAdapterView.stopRefresh();
		} else if (mType == 1) {
			mAdapterView.stopLoadMore();
		}
	}

	@Override
	public void onRefresh() {
		// A pull-down sends no request; it marks stage 1 and closes the refresh header two seconds
		// later through message 261.
		stage = 1;
		handler.sendEmptyMessageDelayed(261, 2000);
	}

	@Override
	public void onLoadMore() {
		stage = 2;
		mType = 1;
		// For example, with count 3 and currentPage 1, a pull makes the page 2 and asks for offset
		// "20"; the next pull makes it 3, the test 3 > 3 fails, and the footer closes after one
		// second.
		currentPage++;

		if (count > currentPage) {
			getMsg(currentPage * 10 + "", 0, currentPage);
		} else {
			Toast.makeText(getActivity(), "没有更多的数据", Toast.LENGTH_SHORT).show();
			handler.sendEmptyMessageDelayed(258, 1000);
		}

	}

	private void setUrls() {
		// Seven remote image addresses feed the header gallery.
		urls = new String[7];
		urls[0] = "http://e.hiphotos.baidu.com/image/pic/item/29381f30e924b8993d7fca4f6c061d950a7bf602.jpg";
		urls[1] = "http://c.hiphotos.baidu.com/image/pic/item/738b4710b912c8fce9a55ecafe039245d6882166.jpg";
		urls[2] = "http://a.hiphotos.baidu.com/image/pic/item/0dd7912397dda1446554fbb5b0b7d0a20cf4865c.jpg";
		urls[3] = "http://a.hiphotos.baidu.com/image/pic/item/9345d688d43f87949450e329d01b0ef41bd53a0d.jpg";
		urls[4] = "http://d.hiphotos.baidu.com/image/pic/item/d0c8a786c9177f3e7c53560a72cf3bc79f3d5655.jpg";
		urls[5] = "http://a.hiphotos.baidu.com/image/pic/item/37d3d539b6003af392375b64372ac65c1038b621.jpg";
		urls[6] = "http://f.hiphotos.baidu.com/image/pic/item/fc1f4134970a304e307e0afdd3c8a786c9175c5c.jpg";
		// Four drawable ids, all the same large default picture, go to the gallery with the
		// addresses.
		imageId = new int[] { R.drawable.default_pic_big,
				R.drawable.default_pic_big, R.drawable.default_pic_big,
				R.drawable.default_pic_big };
	}
}
