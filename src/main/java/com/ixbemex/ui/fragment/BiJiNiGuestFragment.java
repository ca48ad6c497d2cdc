/*
 * Shows a category's albums as a pull-to-load list under a rotating image gallery header, and
 * opens an album screen when a row is tapped. getMsg sends the album request on a worker thread.
 * The reply comes back to the main thread through handler as message 256, or as 257 on an
 * exception. jieXiJson then parses it into the shared duitangs list before initAdapter creates or
 * refreshes the adapter. The list callbacks set stage, mType and currentPage, and the parser and
 * the failure path read them, so each reply is applied according to the action that asked for it.
 * ContentTask is a separate AsyncTask that parses a different JSON shape, data.blogs, into
 * DuitangInfo items.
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
import android.widget.RelativeLayout;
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

public class BiJiNiGuestFragment extends BaseFragment implements XListView.IXListViewListener {
	
	private AdGallery adGallery;
	
	private LinearLayout dotlayout;
	private View headView;
	/**
	 * Image addresses for the header gallery, filled by setUrls before adGallery.start reads them.
	 */
	private String[] urls;
	private int[] imageId;
	
	private XListView mAdapterView = null;
	private StaggeredAdapter mAdapter = null;
	/**
	 * The one list the adapter reads; jieXiJson clears and appends to it in place, so the adapter
	 * built in initAdapter sees each change after notifyDataSetChanged.
	 */
	private List<DuitangInfo> duitangs;
	/**
	 * Zero-based page index; a request for page n sends the item offset n * 10.
	 */
	private int currentPage = 0;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;
	
	/**
	 * Category id sent with every album request and passed on to the album screen as catid.
	 */
	private String ID = "9";
	/**
	 * Stays 0 until the first load-more, then 1. At 0 each parsed reply replaces the list and ends
	 * a refresh; at 1 it appends and ends a load-more.
	 */
	private int mType = 0;
	private ProgressBar loading;
	private MyApplication myApplication;
	/**
	 * Read from the first reply's count and compared with currentPage in onLoadMore, so it bounds
	 * the page index. With count 3, pages 0, 1 and 2 are fetched, and the pull that would ask for
	 * page 3 shows the no-more-data toast instead.
	 */
	private int count = 0;
	private int itemWidth = 0;
	private RelativeLayout act_main_parent;
	
    /**
     * Which action issued the current request: 0 the first load, 1 pull-to-refresh, 2 load-more, 3
     * a jump to a given page through getMsg with mode 1.
     */
    private int stage = 0;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.bijini_fragment, null);
		
		myApplication = (MyApplication) getActivity().getApplication();
		itemWidth = myApplication.getScreenWidth()/2;
		duitangs = new ArrayList<DuitangInfo>();
		// A view made again gets a new adapter over the new list.
		mAdapter = null;
		mInflater = LayoutInflater.from(getActivity());
		
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.zhanwei)
				.showImageForEmptyUri(R.drawable.zhanwei).showImageOnFail(R.drawable.zhanwei).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();
		
		setUrls();
		loading = (ProgressBar) v.findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		mAdapterView = (XListView) v.findViewById(R.id.list);
		act_main_parent = (RelativeLayout) v.findViewById(R.id.act_main_parent);
		headView = mInflater.inflate(R.layout.listview_headview, null);
		adGallery = (AdGallery) headView.findViewById(R.id.adgallery);
		dotlayout = (LinearLayout) headView.findViewById(R.id.dotlayout);
		// The header stays hidden until initAdapter shows it after the first parsed reply.
		headView.setVisibility(View.GONE);
		mAdapterView.addHeaderView(headView);
		
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setXListViewListener(this);
		
		// Starts the header gallery with the value 5000 and the focused and normal dot drawables
		// in dotlayout; urls and imageId must already be set by setUrls.
		adGallery.start(getActivity(), urls, imageId, 5000, dotlayout, R.drawable.dot_focused, R.drawable.dot_normal, myApplication);
	    
		// mAdapter is null here. The real adapter is set in initAdapter once the first page has
		// been parsed.
		mAdapterView.setAdapter(mAdapter);
		mAdapterView.setFooterGone();
		// Without a connection no request is made, so the spinner shown above stays on and only
		// the dialog appears.
		if (netUtils.isConnectInternet()) {
			getMsg(currentPage * 10 + "", 0,currentPage);
		} else {
			ConfigDialog dialog = new ConfigDialog(getActivity(), R.style.logindialog, "提示信息", "亲，您没有连网", true);
			dialog.show();
		}
		return v;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * offset counts items, not pages: page 3 is sent as "30", at 10 items
	 * per page.
	 */
	public void getMsg(final String offset,final int mode,final int page) {
		// Only mode == 1 switches to jump mode, so the response replaces the list and scrolls back
		// to the top.
		if (mode == 1) {
			currentPage = page;
			stage = 3;
		}
		
		// The parameters are built on the calling thread from ID and the offset; the worker thread
		// only sends them.
		final Map<String, String> params = HttpUrls.getTuJi(ID, offset);
		new Thread() {
			@Override
			public void run() {
				try {
					String str = HttpUtils.sendPostRequestHttpClient("http://api.charm-gallery.example/Home/Charm/index?",params);
					// The response text goes to handler as message 256, so parsing and view
					// updates run on the main thread; a blank body is treated there as a failure.
					Message msg = Message.obtain(handler,256,str);
					msg.sendToTarget();
					
				} catch (Exception e) {
					// Any exception from the request becomes message 257, which shows the failure
					// toast and calls loadFailed.
					Message msg = Message.obtain(handler, 257);
					msg.sendToTarget();
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	private void jieXiJson(String str) {
		
		if (!StringUtil.isBlank(str)) {
			try {
				JSONObject json = new JSONObject(str);
				if (json.has("result")) {
					JSONObject resultJson = json.getJSONObject("result");
					// Only a reply that arrives while stage is still 0 records the total. After a
					// refresh, load-more or jump, count stays as it was and no further
					// TotalPageModel is added to the application's list.
					if(stage == 0){
						if (resultJson.has("count")) {
							count = resultJson.getInt("count");
							TotalPageModel model = new TotalPageModel();
							model.setPosition(4);
							model.setTotalPage(count);
							myApplication.totalPageList.add(model);
						}
					}
					if (resultJson.has("Pinfo")) {
						JSONArray albums = resultJson.getJSONArray("Pinfo");
						// The list is replaced rather than extended on a first load or refresh
						// (mType 0) and on a jump (stage 3); once load-more has set mType to 1,
						// items are appended.
						if ((mType == 0||stage == 3) && duitangs != null && duitangs.size() != 0) {
							duitangs.clear();
						}
						// An empty Pinfo adds nothing, but initAdapter still tells the list of the
						// clear and stops the spinner, refresh and load-more indicators.
						if (albums != null && albums.length() != 0) {
							for (int i = 0; i < albums.length(); i++) {
								DuitangInfo info = new DuitangInfo();
								// A field missing from an item is left unset on its DuitangInfo,
								// and the item is still added.
								JSONObject album = albums.getJSONObject(i);

								if (album.has("id")) {
									info.setAlbid(album.getString("id"));
								}

								if (album.has("title")) {
									info.setMsg(album.getString("title"));
								}
								if (album.has("thumb")) {
									info.setIsrc(album.getString("thumb"));
								}
								duitangs.add(info);
							}
						}
						initAdapter();
					}
					
				}
			} catch (JSONException e) {
				// A malformed reply or a non-object result lands here. Items added before the
				// exception stay in duitangs, but the adapter is not notified.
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
		// Example: a load-more raised currentPage from 2 to 3 and failed, so it goes back to 2 and
		// the next pull requests offset 30 again.
		if (stage == 2) {
			currentPage--;
			mAdapterView.stopLoadMore();
		}
	}
	
	private void initAdapter() {
		// The adapter is created once, over duitangs itself; later replies only notify it, because
		// the list object never changes.
		if (mAdapter == null) {
			
			mAdapter = new StaggeredAdapter(getActivity(),imageLoader, options, duitangs);
			mAdapterView.setAdapter(mAdapter);
		} else {
			// A jump scrolls back to the first row because the list was just replaced.
			if(stage == 3){
				mAdapterView.smoothScrollToPosition(0, 0);
			}
			mAdapter.notifyDataSetChanged();
		}
		headView.setVisibility(View.VISIBLE);
		if (loading.getVisibility() == View.VISIBLE) {
			loading.setVisibility(View.GONE);
		}
		mAdapterView.setFooterVISIBLE();
		// mType tells which indicator is running; after the first load-more it stays 1, so later
		// replies stop the load-more footer.
		if (mType == 0) {
			mAdapterView.stopRefresh();
		} else if (mType == 1) {
			mAdapterView.stopLoadMore();
		}
	}
	
	private void setUrls() {

		urls = new String[7];
		urls[0] = "http://www.pp136.com/pic/2014b/125/p01.jpg";
		urls[1] = "http://www.pp136.com/pic/2014b/74/p06.jpg";
		urls[2] = "http://www.pp136.com/pic/2014a/373/p01.jpg";
		urls[3] = "http://www.pp136.com/pic/2013b/697/p01.jpg";
		urls[4] = "http://www.pp136.com/pic/2014b/95/p01.jpg";
		urls[5] = "http://www.pp136.com/pic/2014b/131/p01.jpg";
		urls[6] = "http://www.pp136.com/pic/2014b/131/p08.jpg";
		imageId = new int[] { R.drawable.default_pic_big, R.drawable.default_pic_big,
				R.drawable.default_pic_big, R.drawable.default_pic_big };
	}
	@Override
	public void onRefresh() {
		// A refresh sends no request. Message 261 only stops the refresh indicator after 2000 ms,
		// and the list keeps its items.
		stage = 1;
		handler.sendEmptyMessageDelayed(261, 2000);
	}
	@Override
	public void onLoadMore() {
		stage = 2;
		mType = 1;
		// The page index moves forward before the check; loadFailed undoes this if the request
		// fails.
		currentPage++;
		if (count > currentPage) {
			getMsg(currentPage * 10+"", 0,currentPage);
		} else {
			Toast.makeText(getActivity(), "没有更多的数据", Toast.LENGTH_SHORT).show();
			// Message 258 stops the load-more footer after 1000 ms while the toast shows.
			handler.sendEmptyMessageDelayed(258, 1000);
		}
	}
	/**
	 * 加载动画
	 * 加载图片监听
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so URIs already faded in are remembered across adapters and fragment instances
		 * in the process; the synchronized wrapper allows calls from any thread.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only an image's first successful display animates; later binds of the same URI
				// show it at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	/**
	 * Binds each DuitangInfo to a row with its title and thumbnail, and opens the album screen
	 * when the row is tapped.
	 */
	public class StaggeredAdapter extends BaseAdapter {
		private Context mContext;
		private List<DuitangInfo> mInfos;
		private ImageLoader imageLoader;
		/**
		 * Each adapter has its own listener object, but they all share displayedImages.
		 */
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private DisplayImageOptions options;

		public StaggeredAdapter(Context context,ImageLoader imageLoader, DisplayImageOptions option,List<DuitangInfo> infos) {
			mContext = context;
			this.mInfos = infos;
			this.imageLoader = imageLoader;
			this.options = option;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// position indexes mInfos directly, so the rows follow the order of duitangs.
			DuitangInfo duitangInfo = mInfos.get(position);
			
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.bijini_list, null);
				holder = new ViewHolder();
				holder.imageView = (SoundImageView) convertView.findViewById(R.id.news_pic);
				holder.news_list = (LinearLayout) convertView.findViewById(R.id.news_list);
				holder.contentView = (TextView) convertView.findViewById(R.id.news_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.contentView.setText(duitangInfo.getMsg());
			// 重置ImageView宽高,用于服用convertView的时候
			holder.imageView.getLayoutParams().width = itemWidth;
			// The height comes from the first entry of the height integer array resource, so every
			// row image is the same size whatever the picture.
			holder.imageView.getLayoutParams().height = getResources().getIntArray(R.array.height)[0];
			imageLoader.displayImage(duitangInfo.getIsrc(), holder.imageView, options, animateFirstListener);
			
			// 点击列表跳转事件
			holder.news_list.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When the application state is 1, a user who is not logged in sees the login
					// dialog and only a logged-in user opens the album; in any other state the
					// album opens directly. The listener is set again on every bind, so a recycled
					// row always uses its current position.
					if(myApplication.getState() == 1 ){
						if (!myApplication.isLogin()) {
							TiShiDialog tishiDialog = new TiShiDialog(getActivity(), R.style.logindialog, "提示信息","您尚未登录,请登录查看更多美图", true);
							tishiDialog.show();
						}else{
							SlideFactory factory = new SlideFactory();
							factory.setDuration(500)
									.setALPHA_MAX(1.0f)
									.setIS_DRAG_LEFT(false)
									.setIS_DRAG_RIGHT(true)
									.setMOVE_MODE(101)
									.setBG_MODE(201)
									.setVELOCITY_COE(1500)
									.setSLIDE_COE(DensityUtil.dip2px(getActivity(), 120));
							// The album screen receives the category id plus the tapped item's
							// title and id, read from mInfos at click time.
							Bundle bundle = new Bundle();
							bundle.putString("catid", ID);
							bundle.putString("title", mInfos.get(position).getMsg());
							bundle.putString("id", mInfos.get(position).getAlbid());
							SkipUtils.gotoActivity(getActivity(), GirdActivity.class, factory, bundle);
						}
					}else{
						SlideFactory factory = new SlideFactory();
						factory.setDuration(500)
								.setALPHA_MAX(1.0f)
								.setIS_DRAG_LEFT(false)
								.setIS_DRAG_RIGHT(true)
								.setMOVE_MODE(101)
								.setBG_MODE(201)
								.setVELOCITY_COE(1500)
								.setSLIDE_COE(DensityUtil.dip2px(getActivity(), 120));
						Bundle bundle = new Bundle();
						bundle.putString("catid", ID);
						bundle.putString("title", mInfos.get(position).getMsg());
						bundle.putString("id", mInfos.get(position).getAlbid());
						SkipUtils.gotoActivity(getActivity(), GirdActivity.class, factory, bundle);
					}
				}
			});
			return convertView;
		}

		/**
		 * Holds a row's views so a recycled convertView skips findViewById.
		 */
		class ViewHolder {
			SoundImageView imageView;
			TextView timeView;
			TextView contentView;
			LinearLayout news_list;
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
			return 0;
		}
	}
	
	/**
	 * 返回加载数据
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that comes after the fragment has left its activity has nothing to show on.
			if (getActivity() == null) {
				return;
			}
			// Message codes: 256 reply text, 257 request exception, 258 end load-more, 261 end
			// refresh.
			switch (msg.what) {
			case 256:
            //联网数据成功
				String response = (String) msg.obj;
				if (StringUtil.isBlank(response)) {
					Toast.makeText(getActivity(), "请求数据失败", Toast.LENGTH_SHORT).show();
					loadFailed();
				} else {
					DebugLog.i("message", "返回的数据--------------->>>>" + response);
					// A body of exactly IOException is reported as a network timeout and handled
					// like a failure.
					if (response.equals("IOException")) {
						Toast.makeText(getActivity(), "网络连接超时，请稍候再试", Toast.LENGTH_SHORT).show();
						loadFailed();
					} else {
						jieXiJson(response);
					}
				}
				break;
			case 257:
				// 联网请求失败
				Toast.makeText(getActivity(), "请求数据失败", Toast.LENGTH_SHORT).show();
				loadFailed();
				break;
				
			case 258:
				mAdapterView.stopLoadMore();
				break;
			case 261:
				mAdapterView.stopRefresh();
				break;
			}
		}
	};
	
	/**
	 * Fetches a URL and parses its data.blogs array off the main thread. onPostExecute does not
	 * add the result to duitangs; it shows the header, hides the spinner and stops the indicator
	 * chosen by the type given at construction.
	 */
	private class ContentTask extends AsyncTask<String, Integer, List<DuitangInfo>> {

		private Context mContext;
		/**
		 * Shadows the fragment's mType; here 1 means refresh and 2 means load-more.
		 */
		private int mType;

		public ContentTask(Context context, int type) {
			super();
			mContext = context;
			this.mType = type;
		}

		@Override
		protected List<DuitangInfo> doInBackground(String... params) {
			try {
				return parseNewsJSON(params[0]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// null is returned only if parseNewsJSON throws; its own fetch errors return an empty
			// list instead.
			return null;
		}

		@Override
		protected void onPostExecute(List<DuitangInfo> result) {
			headView.setVisibility(View.VISIBLE);
			if (loading.getVisibility() == View.VISIBLE) {
				loading.setVisibility(View.GONE);
			}
			mAdapterView.setFooterVISIBLE();
			if (mType == 1) {
				// mAdapter must already exist, because notifyDataSetChanged is called on it
				// directly.
				mAdapter.notifyDataSetChanged();
				mAdapterView.stopRefresh();
			} else if (mType == 2) {
				mAdapterView.stopLoadMore();
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onPreExecute() {}
        

	
		/**
		 * 从服务器获取Json并且解析
		 */
		public List<DuitangInfo> parseNewsJSON(String url) throws IOException {
			List<DuitangInfo> duitangs = new ArrayList<DuitangInfo>();
			String json = "";
			// The fetch is skipped when Helper.checkConnection returns false, and json keeps its
			// initial value.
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
					// The reply must be an object holding data.blogs; a missing level throws
					// JSONException, which is caught and leaves the list as parsed so far.
					JSONArray blogsJson = new JSONObject(json).getJSONObject("data").getJSONArray("blogs");
					for (int i = 0; i < blogsJson.length(); i++) {
						JSONObject itemJson = blogsJson.getJSONObject(i);
						DuitangInfo info = new DuitangInfo();
						// albid, isrc and msg become empty strings when null or absent, but iht is
						// required: a missing iht throws and ends the loop at that item.
						info.setAlbid(itemJson.isNull("albid") ? "" : itemJson.getString("albid"));
						info.setIsrc(itemJson.isNull("isrc") ? "" : itemJson.getString("isrc"));
						info.setMsg(itemJson.isNull("msg") ? "" : itemJson.getString("msg"));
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
}
