/*
 * Shows a list of album thumbnails for one fixed category under a rotating banner header, loaded
 * page by page over HTTP. onCreateView builds the views and asks getMsg for the current page.
 * getMsg's worker thread hands the reply to handler on the main thread, which passes it to
 * jieXiJson; that fills duitangs and calls initAdapter to show it. The fields stage, mType,
 * currentPage and count are shared by these steps and by the pull callbacks onRefresh and
 * onLoadMore, and they decide whether a reply replaces or extends the list. StaggeredAdapter reads
 * the same list object, so changes to it appear after notifyDataSetChanged.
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

public class FashionVipFragment extends BaseFragment implements XListView.IXListViewListener {
	/**
	 * Holds the one instance that newInstance hands out; being static, it keeps the fragment and
	 * its paging fields after its activity is gone.
	 */
	public static FashionVipFragment fragment;
	private XListView mAdapterView = null;
	private StaggeredAdapter mAdapter = null;
	/**
	 * Zero-based page last asked for; the request offset is this times ten, so page 2 sends offset
	 * "20".
	 */
	private int currentPage = 0;
	/**
	 * Category id sent with each request and passed on as catid when an item is opened.
	 */
	private String ID = "11";
	/**
	 * Starts at 0 and becomes 1 at the first load-more, never returning to 0; while 0 each reply
	 * replaces the list, and initAdapter stops the refresh indicator instead of the footer.
	 */
	private int mType = 0;
	/**
	 * Half the screen width, used as every thumbnail's width.
	 */
	private int itemWidth = 0;
	/**
	 * The same list object the adapter shows, so jieXiJson edits it in place rather than replacing
	 * it.
	 */
	private List<DuitangInfo> duitangs;
	/**
	 * Creates the fragment on the first call only; every later call returns that same instance.
	 */
	public static FashionVipFragment newInstance() {
		if (fragment == null) {
			fragment = new FashionVipFragment();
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
		View v = inflater.inflate(R.layout.fashionvip_fragment, null);
		
		// currentPage, stage, mType and count are not reset here, so a view made again on the kept
		// instance asks for the page last reached.
		myApplication = (MyApplication)getActivity().getApplication();
		itemWidth = myApplication.getScreenWidth()/2;
		imageLoader = ImageLoader.getInstance();
		duitangs = new ArrayList<DuitangInfo>();
		// A view made again gets a new adapter over the new list.
		mAdapter = null;
		
		mInflater = LayoutInflater.from(getActivity());
		
	// Loading, empty-address and failed images all show the placeholder drawable; RGB_565 uses two
	// bytes per pixel instead of the four of ARGB_8888.
	options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.zhanwei)
				.showImageForEmptyUri(R.drawable.zhanwei)
				.showImageOnFail(R.drawable.zhanwei)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer())
				.build();
		// Must come before adGallery.start, which takes the urls and imageId arrays filled here.
		setUrls();
		
		/* 初始化ProgressBar */
		loading = (ProgressBar) v.findViewById(R.id.loading);
		// Stays visible until initAdapter or loadFailed hides it.
		loading.setVisibility(View.VISIBLE);
		/* 初始化ListView */
		mAdapterView = (XListView) v.findViewById(R.id.list);
		/* 初始化HeadView */
		headView = mInflater.inflate(R.layout.listview_headview, null);
		adGallery = (AdGallery) headView.findViewById(R.id.adgallery);
		dotlayout = (LinearLayout) headView.findViewById(R.id.dotlayout);
		// The banner stays hidden until the first parsed reply reaches initAdapter.
		headView.setVisibility(View.GONE);
		mAdapterView.addHeaderView(headView);
		/* 设置是否支持上拉加载更多 */
		mAdapterView.setPullLoadEnable(true);
		/* 设置XlistviewLisener监听器 */
		mAdapterView.setXListViewListener(this);
		/* 开始轮播图片 */
		adGallery.start(getActivity(), urls, imageId, 5000,
				dotlayout, R.drawable.dot_focused, R.drawable.dot_normal, myApplication);
		/* 设置Adapter */
		mAdapterView.setAdapter(mAdapter);
		/* 初始化时隐藏Footer */
		mAdapterView.setFooterGone();
		/* 网络链接判断 */
		if (netUtils.isConnectInternet()) {
			/* 获取数据，解析json */
			getMsg((currentPage * 10) + "", 0,currentPage);
		} else {
			// With no connection nothing is requested here, so the spinner keeps showing.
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
	 * Starts one background POST for the given offset and returns at once; the reply only ever
	 * arrives through handler.
	 */
	public void getMsg(final String offset,int mode,int page)
	{
		// mode 1 jumps to that page and sets stage 3. jieXiJson then clears the list, and
		// initAdapter scrolls back to the top.
		if(mode ==1)
		{
			currentPage = page;
			stage = 3;
		}
		// Both the category id and the offset string go into the request parameters.
		final Map<String,String> params = HttpUrls.getTuJi(ID, offset);
		
		new Thread(){
			public void run() {
				try {
					// Runs off the main thread; views are only touched later, when handler gets
					// the message.
					String str = HttpUtils.sendPostRequestHttpClient("http://api.sample-host.example/Home/Charm/index?", params);
					Message msg = Message.obtain(handler,HANDLER_GET_MESSAGE_SUCCESSFUL,str);
					msg.sendToTarget();
				} catch (Exception e) {
					// Any exception, not only a network one, is reported as the same plain
					// failure.
					Message msg = Message.obtain(handler,HANDLER_GET_MESSAGE_FAILED);
					msg.sendToTarget();
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	/**
	 * Bound to the looper of the thread that builds the fragment; replies from getMsg and the
	 * delayed stop messages from onRefresh and onLoadMore all end here.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// A reply that comes after the fragment has left its activity has nothing to show on.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case HANDLER_STOP_REFRESH:
				mAdapterView.stopRefresh();
				break;
			case HANDLER_STOP_LOAD:
				mAdapterView.stopLoadMore();
				break;
			case HANDLER_GET_MESSAGE_SUCCESSFUL:
				String result = (String)msg.obj;
				if(StringUtil.isBlank(result))
				{
					Toast.makeText(getActivity(), "请求数据失败", Toast.LENGTH_SHORT).show();
					loadFailed();
				}
				else
				{
					DebugLog.i("message", "返回的数据--------------->>>>"+result);
					// A reply equal to the text IOException is shown as a timeout instead of being
					// parsed.
					if(result.equals("IOException"))
					{
						Toast.makeText(getActivity(), "网络链接超时，请稍候再试", Toast.LENGTH_SHORT).show();
						loadFailed();
					}
					else
					{
						jieXiJson(result);
					}
				}
				break;
			case HANDLER_GET_MESSAGE_FAILED:
				Toast.makeText(getActivity(), "请求数据失败", Toast.LENGTH_SHORT).show();
				loadFailed();
				break;
			}
		};
	};
	
	/**
	 * A reply without result, or without Pinfo inside it, changes nothing: the list, spinner and
	 * indicators stay as they are.
	 */
	private void jieXiJson(String str) {
		if (!StringUtil.isBlank(str)) {
			try {
				JSONObject json = new JSONObject(str);
				if(json.has("result"))
				{
					JSONObject resultJson = json.getJSONObject("result");
					
					// count is read only while stage is still 0, before any pull or jump, and is
					// recorded in the application-wide page list under position 6.
					if(stage==0)
					{
						if(resultJson.has("count"))
						{
							count = resultJson.getInt("count");
							TotalPageModel model = new TotalPageModel();
							model.setPosition(6);
							model.setTotalPage(count);
							myApplication.totalPageList.add(model);
						}
					}
					
					if(resultJson.has("Pinfo"))
					{
						JSONArray albums = resultJson.getJSONArray("Pinfo");
						// The list is replaced while no load-more has happened yet or on a page
						// jump; after a load-more the new entries are appended.
						if(mType == 0 || stage==3)
						{
							if(duitangs!=null && duitangs.size()!=0)
							{
								duitangs.clear();
							}
						}
						// An empty array adds nothing, but initAdapter still tells the list of the
						// clear and stops the spinner, footer and refresh indicators.
						if(albums!=null && albums.length()!=0)
						{
							// Each entry becomes one DuitangInfo; a missing id, title or thumb
							// leaves that field unset, and an entry that is not an object throws
							// into the catch below.
							for(int i=0;i<albums.length();i++)
							{
								DuitangInfo info = new DuitangInfo();
								JSONObject album = albums.getJSONObject(i);
								if(album.has("id"))
								{
									info.setAlbid(album.getString("id"));
								}
								if(album.has("title"))
								{
									info.setMsg(album.getString("title"));
								}
								if(album.has("thumb"))
								{
									info.setIsrc(album.getString("thumb"));
								}
								duitangs.add(info);
							}
						}
						initAdapter();
					}
					
				}
			} catch (JSONException e) {
				// Entries added before the bad one stay in the list, but initAdapter is not
				// reached, so they are not shown until the next notify.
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
		// Only a failed load-more steps back; a failed first load or jump leaves currentPage as it
		// is.
		if (stage == 2) {
			currentPage--;
			mAdapterView.stopLoadMore();
		}
	}

	private void initAdapter() {
		// The first reply makes the adapter over duitangs itself, so later clears and adds only
		// need notifyDataSetChanged.
		if (mAdapter == null) {
			mAdapter = new StaggeredAdapter(getActivity(), imageLoader, options,duitangs);
			mAdapterView.setAdapter(mAdapter);
		} else {
			// After a page jump the list has been replaced, so it scrolls back to the first row.
			if (stage==3) {
				mAdapterView.smoothScrollToPosition(0, 0);
			}
			mAdapter.notifyDataSetChanged();
		}
		headView.setVisibility(View.VISIBLE);
		if (loading.getVisibility() == View.VISIBLE) {
			loading.setVisibility(View.GONE);
		}
		mAdapterView.setFooterVISIBLE();
		// Picks which indicator to close by mType, not by stage.
		if (mType == 0) {
			mAdapterView.stopRefresh();
		} else if (mType == 1) {
			mAdapterView.stopLoadMore();
		}
	}
	
	/** 设置标志stage 0：初始 1：正在刷新 2：正在加载更多 3：跳转到指定页 */
	private int stage = 0;
	@Override
	public void onRefresh() {
		// A pull-down only marks stage 1 and closes the header two seconds later; it requests
		// nothing, so the list is not reloaded.
		stage = 1;
		/* 发送延时命令，时长2000ms */
		handler.sendEmptyMessageDelayed(HANDLER_STOP_REFRESH, 2000);
	}

	@Override
	public void onLoadMore() {
		stage = 2;
		mType = 1;
		// With count 3: the first pull makes page 1 and sends offset "10", the second page 2 and
		// "20", and the third page 3, where 3 > 3 fails and the toast shows; if the page-2 request
		// fails, loadFailed returns to 1 so the next pull sends "20" again.
		currentPage++;
		if(count > currentPage)
		{
			getMsg((currentPage * 10) + "", 0,currentPage);
		}
		else
		{
			Toast.makeText(getActivity(), "没有更多的数据", Toast.LENGTH_SHORT).show();
			// With no request made, the footer is closed by a delayed message to handler.
			handler.sendEmptyMessageDelayed(HANDLER_STOP_LOAD, 1000);
		}
	}

	
	private MyApplication myApplication;
	private DisplayImageOptions options;
	/** The layout inflater. */
	private LayoutInflater mInflater;
	/** The image urls. */
	private String[] urls;
	/**
	 * Total pages from the first reply; if that reply had no count it stays 0 and no load-more
	 * ever sends a request.
	 */
	private int count =0;
	/** The ad gallery. */
	private AdGallery adGallery;
	/** 广告条指示点的布局 */
	private LinearLayout dotlayout;
	/**
	 * Default pictures handed to the banner with urls; it holds four ids against ten addresses.
	 */
	private int[] imageId;
	/** The progress bar. */
	private ProgressBar loading;
	/** The top view. 图片轮播条*/
	private View headView;
	/* handler中相关变量定义 */
	final int HANDLER_STOP_REFRESH = 261;
	final int HANDLER_STOP_LOAD = 258;
	private final int HANDLER_GET_MESSAGE_FAILED = 257;
	private final int HANDLER_GET_MESSAGE_SUCCESSFUL = 256;
	/** The imageLoader. 图片加载定义 */
	protected ImageLoader imageLoader ;
	/**
	 * Fades an image in over 500 ms the first time its address is shown, and shows it plainly
	 * afterwards.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so the record of shown addresses is shared by every adapter for
		 * the life of the process and tolerates the loader's callbacks.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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
	 * 在后台加载数据
	 * 
	 */
	private class ContentTask extends AsyncTask<String, Integer, List<DuitangInfo>> {

		private Context mContext;

		/* 1 刷新 0 first 2 下拉 */
		private int mType;

		/**
		 * type selects the ending in onPostExecute: 1 notifies then stops the refresh, 2 stops the
		 * load-more then notifies, and any other value only updates the header, spinner and
		 * footer.
		 */
		public ContentTask(Context context, int type) {
			mContext = context;
			mType = type;
		}

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected List<DuitangInfo> doInBackground(String... params) {
			List<DuitangInfo> newsInfos = null;
			try {
				// 获取json并解析
				newsInfos = parseNewsJSON(params[0]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return newsInfos;
		}

		@Override
		protected void onPostExecute(List<DuitangInfo> newsInfos) {
			headView.setVisibility(View.VISIBLE);
			if (loading.getVisibility() == View.VISIBLE) {
				loading.setVisibility(View.GONE);
			}
			mAdapterView.setFooterVISIBLE();
			if (mType == 1) {
				// 更新数据
				mAdapter.notifyDataSetChanged();
				// 通知 mAdapterView 刷新数据完毕；
				mAdapterView.stopRefresh();
			} else if (mType == 2) {
				mAdapterView.stopLoadMore();
				// 更新数据
				mAdapter.notifyDataSetChanged();
			}
		}

		/**
		 * Reads data.blogs from the reply at url; a failed fetch returns an empty list, and
		 * without a connection json stays empty, so the JSONObject constructor throws and the list
		 * also comes back empty.
		 */
		public List<DuitangInfo> parseNewsJSON(String url) throws IOException {
			List<DuitangInfo> duitangs = new ArrayList<DuitangInfo>();
			String json = "";
			if (Helper.checkConnection(mContext)) {
				try {
					json = Helper.getStringFromUrl(url);
				} catch (IOException e) {
					Log.e("IOException is : " ,e.toString());
					e.printStackTrace();
					return duitangs;
				}
			} 
			Log.d("MainActiivty", "json:" + json);
			if (json != null) {
				try {
					// 获取根节点
					JSONArray blogsJson = new JSONObject(json)
							.getJSONObject("data").getJSONArray("blogs");
					for (int i = 0; i < blogsJson.length(); i++) {
						// 获取每个blog
						JSONObject itemJson = blogsJson
								.getJSONObject(i);
						DuitangInfo info = new DuitangInfo();
						info
								.setAlbid(itemJson.isNull("albid") ? ""
										: itemJson
												.getString("albid"));
						info
								.setIsrc(itemJson.isNull("isrc") ? ""
										: itemJson.getString("isrc"));
						info.setMsg(itemJson.isNull("msg") ? ""
								: itemJson.getString("msg"));
						// A missing iht throws, which ends the loop but keeps the entries read
						// before it.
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
	 * 瀑布流主逻辑（自定义适配器）.
	 * 
	 */
	public class StaggeredAdapter extends BaseAdapter {
		private Context mContext;
		private List<DuitangInfo> mInfos;

		/**
		 * Each adapter has its own listener, but the record of shown images is the static list
		 * they all share.
		 */
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private ImageLoader imageLoader ;
		private DisplayImageOptions options;
		
		public StaggeredAdapter(Context context,ImageLoader imageLoader,DisplayImageOptions option,
				List<DuitangInfo> infos) {
			mContext = context;
			mInfos = infos;
			this.imageLoader = imageLoader;
			this.options = option;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Indexes the shared list directly, so position must be below its current size.
			DuitangInfo duitangInfo = mInfos.get(position);

			// Rows are inflated only when there is nothing to reuse; a reused row brings its
			// holder in its tag.
			if (convertView == null) {
				LayoutInflater layoutInflator = LayoutInflater.from(parent
						.getContext());
				convertView = layoutInflator.inflate(R.layout.bijini_list,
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
			// Every row gets the same size: half the screen wide and as tall as the first value of
			// the height array resource.
			holder.imageView.getLayoutParams().width = itemWidth;
			holder.imageView.getLayoutParams().height = getResources().getIntArray(R.array.height)[0];
			imageLoader.displayImage(duitangInfo.getIsrc(), holder.imageView, options,animateFirstListener);
			// A new listener on each bind captures this row's position, so a reused row opens the
			// item now shown in it.
			holder.news_list.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SlideFactory slideFactory = new SlideFactory();
					slideFactory.setDuration(500).
					setALPHA_MAX(1.0f)
					.setIS_DRAG_LEFT(false)
					.setIS_DRAG_RIGHT(true)
					.setMOVE_MODE(101)
					.setBG_MODE(201)
					.setVELOCITY_COE(1500)
					.setSLIDE_COE(DensityUtil.dip2px(getActivity(), 120));
					
					// GirdActivity receives the category id, the title and the album id of the
					// tapped row.
					Bundle b = new Bundle();
					b.putString("catid", ID);
					b.putString("title", mInfos.get(position).getMsg());
					b.putString("id", mInfos.get(position).getAlbid());
					SkipUtils.gotoActivity(getActivity(), GirdActivity.class, slideFactory,b);
				}
			});
			return convertView;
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
			// Every item reports id 0.
			return 0;
		}

		/**
		 * Caches the row's views so findViewById runs only once per inflated row.
		 */
		class ViewHolder {
			SoundImageView imageView;
			TextView contentView;
			TextView timeView;
			LinearLayout news_list;
		}
	}

	/**
	 * Fills the ten fixed banner addresses and the placeholder ids that onCreateView hands to
	 * adGallery.start.
	 */
	private void setUrls() {
		// 初始化URL、广告条imageID
		urls = new String[10];
		urls[0] = "http://img.taopic.com/uploads/allimg/111008/17529-11100Q02G516.jpg";

		urls[1] = "http://pic10.nipic.com/20100928/3357964_121349035594_2.jpg";

		urls[2] = "http://pic9.nipic.com/20100831/5255141_233351207912_2.jpg";

		urls[3] = "http://pic13.nipic.com/20110317/6901455_132737346198_2.jpg";

		urls[4] = "http://img3.redocn.com/20110325/Redocn_2011032520212739.jpg";

		urls[5] = "http://img.taopic.com/uploads/allimg/120208/44724-12020Q0445520.jpg";

		urls[6] = "http://pic12.nipic.com/20110225/6810993_214255287188_2.jpg";

		urls[7] = "http://img.taopic.com/uploads/allimg/120304/44718-12030415324461.jpg";

		urls[8] = "http://www.taopic.com/uploads/allimg/110616/2026-11061616130657.jpg";

		urls[9] = "http://www.taopic.com/uploads/allimg/120502/128200-12050214133054.jpg";

		imageId = new int[] { R.drawable.default_pic_big, R.drawable.default_pic_big, R.drawable.default_pic_big,
				R.drawable.default_pic_big };
		
	}

	
}
