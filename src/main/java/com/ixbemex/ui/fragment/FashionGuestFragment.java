/*
 * Shows a paged list of albums for one category, with a scrolling banner gallery as the list
 * header. onCreateView builds the list, the header and the image options, then getMsg posts the
 * category id and an offset from a worker thread. The reply comes back to handler, which passes a
 * good body to jieXiJson to fill the shared duitangs list, and initAdapter then shows it. The
 * fields stage and mType are set by the list callbacks and by getMsg, and they decide whether a
 * reply replaces or extends the list and which list indicator stops. Tapping a row opens
 * GirdActivity with that album's id and title.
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
 * 时尚
 *
 */
public class FashionGuestFragment extends BaseFragment implements XListView.IXListViewListener {
	
	/**
	 * Holds the one instance that newInstance hands out, so the same fragment object is reused
	 * each time one is asked for.
	 */
	public static FashionGuestFragment fragment;
	/**
	 * list view
	 */
	private XListView mAdapterView = null;
	/**
	 * data adapter
	 */
	private StaggeredAdapter mAdapter = null;
	/**
	 * page number to load
	 */
	private int currentPage = 0;
	/**
	 * 0: refresh; 1: load more
	 * */
	private int mType = 0;
	/**
	 * Shared by the adapter and the parsers: jieXiJson clears and fills this list in place, so an
	 * adapter built over it sees each change once notifyDataSetChanged is called.
	 */
	private List<DuitangInfo> duitangs;
	private View headView;
	private AdGallery adGallery;
	/**
	 * banner's ids
	 */
	private int[] imageId;
	private LinearLayout dotlayout;
	
	private MyApplication myApplication;
	
	/**
	 * Category id sent with every request, and put in the bundle as "catid" when a row is opened.
	 */
	private String ID = "7";
	
	
	/** 总条数 */
	private int count = 0;
	/** 每个图片对应的宽度 */
	private int itemWidth = 0;
	
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * 图片地址
	 * */
	private String[] urls;
	
	/**
	 * 用于LayoutInflater将布局文件实例化为View
	 */
	private LayoutInflater mInflater;
	
	private ProgressBar loading;
	
	/**
	 * 0 默认加载
	 * 1 下拉刷新 
	 * 2 上拉加载更多
	 * 3 改变标签
	 */
	private int stage = 0;
	
	/**
	 * The first call creates the fragment and every later call returns that same object.
	 */
	public static FashionGuestFragment newInstance() {
		if (fragment == null) {
			fragment = new FashionGuestFragment();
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.fashionguest_fragment, null);
		// A fresh list is made each time the view is made, and the adapter reset below is rebuilt
		// over it by initAdapter.
		duitangs = new ArrayList<DuitangInfo>();
		// A view made again gets a new adapter over the new list.
		mAdapter = null;
		myApplication = (MyApplication)getActivity().getApplication();
		imageLoader = ImageLoader.getInstance();
		// Each row image is half the screen width, e.g. 360 px on a 720 px screen.
		itemWidth = myApplication.getScreenWidth() / 2;
		mInflater = LayoutInflater.from(getActivity());
		// The loading, empty-URI and failed cases all show the same placeholder, and RGB_565
		// stores two bytes per pixel.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.zhanwei)
		.showImageForEmptyUri(R.drawable.zhanwei)
		.showImageOnFail(R.drawable.zhanwei)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new SimpleBitmapDisplayer())
		.build();
		setUrls();
		loading = (ProgressBar) v.findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		mAdapterView = (XListView) v.findViewById(R.id.list);
		headView = mInflater.inflate(R.layout.listview_headview, null);
		adGallery = (AdGallery) headView.findViewById(R.id.adgallery);
		dotlayout = (LinearLayout) headView.findViewById(R.id.dotlayout);
		// Hidden until the first reply arrives, when initAdapter or onPostExecute shows it.
		headView.setVisibility(View.GONE);
		mAdapterView.addHeaderView(headView);
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setXListViewListener(this);
		//start 滚动
		adGallery.start(getActivity(), urls, imageId, 5000, dotlayout, R.drawable.dot_focused, 
				R.drawable.dot_normal, myApplication);
		//隐藏"正在加载数据..."
		mAdapterView.setFooterGone();
		if (netUtils.isConnectInternet()) {
			// The first page starts at offset "0", since currentPage is 0 on a new fragment. Mode
			// 0 leaves stage as it is, which is 0 on a new fragment, so jieXiJson also reads the
			// total count from this reply.
			getMsg(currentPage*10+"",0,currentPage);
		} else {
			ConfigDialog dialog = new ConfigDialog(getActivity(),R.style.logindialog,"提示信息","亲，您没有连网",true);
			dialog.show();
		}
		return v;
	}
	
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
	}



	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading. The static list
	 * is shared by all adapters and threads, so a URI already seen is drawn later without the
	 * fade.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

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
	 * Reads a "data.blogs" JSON feed off the main thread, then updates the list by its own type: 1
	 * stops the refresh header, 2 stops the load-more footer, and any other value only shows the
	 * views.
	 */
	private class ContentTask extends AsyncTask<String, Integer, List<DuitangInfo>> {


		private Context mContext;
		private int mType = 0;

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
				String url = params[0];
				return parseNewsJSON(url);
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
			
			//显示"正在加载数据..."
			mAdapterView.setFooterVISIBLE();
			if (mType == 1) {
				mAdapter.notifyDataSetChanged();
				mAdapterView.stopRefresh();
			} else if (mType == 2) {
				//异步完成后，前台停止“正在加载数据...”
				mAdapterView.stopLoadMore();
				mAdapter.notifyDataSetChanged();
			}
		}
		
		/**
		 * Fetches only when Helper reports a connection; otherwise the empty string is parsed,
		 * which fails as JSON and yields an empty list. A failed read also returns an empty list.
		 * Missing or null albid, isrc and msg become "", while a missing "iht" throws
		 * JSONException, which ends the loop and returns the items parsed so far.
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
					// 获取最外层JSON对象
					JSONObject newsObject = new JSONObject(json);
					JSONObject dataObject = newsObject.getJSONObject("data");
					JSONArray blogsJson = dataObject.getJSONArray("blogs");
					JSONObject itemJson = null;
					for (int i = 0; i < blogsJson.length(); i++) {
						itemJson = blogsJson.getJSONObject(i);
						DuitangInfo info = new DuitangInfo();
						info.setAlbid(itemJson.isNull("albid")?"":itemJson.getString("albid"));
						info.setIsrc(itemJson.isNull("isrc")?"":itemJson.getString("isrc"));
						info.setMsg(itemJson.isNull("msg")?"":itemJson.getString("msg"));
						info.setHeight(itemJson.getInt("iht"));
						duitangs.add(info);
					}
					return duitangs;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return duitangs;
		}
	}

	
	/**
	 * mode == 1 marks a label change: currentPage jumps to page and stage 3 makes jieXiJson
	 * replace the list and scroll to the top. The reply is
	 * posted to the handler as 256 with the body, or 257 when the request throws.
	 */
	public void getMsg(String offset,int mode,int page){
		if (mode == 1) {
			currentPage = page;
			stage = 3;
		}
		// The params carry the category id and the caller's offset, which callers form as page*10;
		// for example, page 2 gives "20".
		Map<String, String> params =HttpUrls.getTuJi(ID, offset); 
		// Keeps the blocking post off the main thread, and hands the result back through handler
		// so that views are touched only on the handler's thread.
		Thread requestThread = new Thread(){
			public void run() {
				try {
					String str = HttpUtils.sendPostRequestHttpClient(HttpUrls.TUJIAPI, params);
					Message msg = Message.obtain(handler, 256,str);
					msg.sendToTarget();
				} catch (Exception e) {
					Message msg = Message.obtain(handler, 257);
					msg.sendToTarget();
					e.printStackTrace();
				}

			}
		};
		requestThread.start();
	}

	/**
	 * Bound to the looper of the thread that builds the fragment. Codes: 256 is a reply body, 257
	 * a request that threw, 258 stops the load-more footer and 261 stops the refresh header.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that comes after the fragment has left its activity has nothing to show on.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			/**
			 * 请求成功
			 */
			case 256:
				String str=(String) msg.obj;
				if (StringUtil.isBlank(str)) {
					Toast.makeText(getActivity(), "请求数据失败", Toast.LENGTH_SHORT).show();
					loadFailed();
					return;
				}
				DebugLog.i("message", "返回的数据--------------->>>>"+str);
				// A body equal to the text "IOException" is treated as a timeout rather than
				// parsed as data.
				if (str.equals("IOException")) {
					Toast.makeText(getActivity(), "网络链接超时，请稍候再试", Toast.LENGTH_SHORT).show();
					loadFailed();
					return;
				}
				jieXiJson(str);
				break;
			case 257:
				Toast.makeText(getActivity(), "请求数据失败", Toast.LENGTH_SHORT).show();
				loadFailed();
				break;
            /**
             * 刷新完成后，前台停止“刷新...”
             */
            case 261:
            	mAdapterView.stopRefresh();
                break;
			/**
			 * 异步完成后，前台停止“正在加载数据...”
			 */
			case 258:
				mAdapterView.stopLoadMore();
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Refresh sends no request: after two seconds, message 261 only closes the pull-down
		// header.
		stage = 1;
		handler.sendEmptyMessageDelayed(261, 2000);
	}

	
	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		// The next page is requested only while count, the total read at stage 0, is above it.
		// With count 3, pages 1 and 2 are fetched at offsets "10" and "20". The step to 3 shows
		// the toast instead, and message 258 stops the footer one second later.
		stage = 2;
		mType = 1;
		currentPage++;
		if (count > currentPage) {
			getMsg(currentPage*10+"",0,currentPage);
		} else {
			Toast.makeText(getActivity(), "没有更多的数据", Toast.LENGTH_SHORT).show();
			handler.sendEmptyMessageDelayed(258, 1000);
		}
		
	}
	
	/**
	 * Reads "result": at stage 0 its "count" is stored and also recorded in the application's
	 * totalPageList at position 2. Each "Pinfo" entry maps id, title and thumb to albid, msg and
	 * isrc, and a missing key leaves that field unset.
	 */
	private void jieXiJson(String str) {
		if (StringUtil.isBlank(str)) return;
		try {
			JSONObject json = new JSONObject(str);
			if (json.has("result")) {
				JSONObject resultJson = json.getJSONObject("result");
				if (stage == 0) {
					if (resultJson.has("count")) {
						count = resultJson.getInt("count");
						TotalPageModel model = new TotalPageModel();
						model.setPosition(2);
						model.setTotalPage(count);
						myApplication.totalPageList.add(model);
					}
				}
				if (resultJson.has("Pinfo")) {
					JSONArray albums = resultJson.getJSONArray("Pinfo");
					// Replaces the list rather than extending it when mType is 0 or on a label
					// change. After a load-more, mType stays 1, so later replies append unless
					// stage is 3.
					if (mType == 0 || stage == 3) {
						if (duitangs != null && duitangs.size() != 0) {
							duitangs.clear();
						}
					}
					// An empty page adds nothing, but the list still learns of the clear and the
					// loading and footer views stop.
					if (albums == null || albums.length() == 0) {
						initAdapter();
						return;
					}
					for (int i = 0; i < albums.length(); i++) {
						DuitangInfo info = new DuitangInfo();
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
					initAdapter();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Bad JSON is reported to the user the same way as a failed request.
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
			// For example, a failed request for page 2 puts currentPage back to 1, so the next
			// pull increments it to 2 again.
			currentPage--;
			mAdapterView.stopLoadMore();
		}
	}
	
	/**
	 * Builds the adapter once over duitangs and afterwards only notifies it. It then shows the
	 * header and footer, hides the spinner, and stops whichever indicator mType names.
	 */
	private void initAdapter() {
		if (mAdapter == null) {
			mAdapter = new StaggeredAdapter(getActivity(),imageLoader,options,duitangs);
			mAdapterView.setAdapter(mAdapter);
		} else {
			if (stage == 3) {
				// On a label change the list scrolls to the top, so the new first page is seen
				// from its start.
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
	 * Banner image addresses, passed together with imageId to the gallery in onCreateView.
	 */
	private void setUrls() {
		//美女图片
		urls = new String[7];
		urls[0] = "http://www.pp136.com/pic/2014b/125/p01.jpg";
		urls[1] = "http://www.pp136.com/pic/2014b/74/p06.jpg";
		urls[2] = "http://www.pp136.com/pic/2014a/373/p01.jpg";
		urls[3] = "http://www.pp136.com/pic/2013b/697/p01.jpg";
		urls[4] = "http://www.pp136.com/pic/2014b/95/p01.jpg";
		urls[5] = "http://www.pp136.com/pic/2014b/131/p01.jpg";
		urls[6] = "http://www.pp136.com/pic/2014b/131/p08.jpg";
		//设置图片
				imageId = new int[]{
						    R.drawable.default_pic_big,
							R.drawable.default_pic_big,
							R.drawable.default_pic_big,
							R.drawable.default_pic_big
				};
	}
	
	/**
	 * Reads the list it was given directly, so it reflects every change jieXiJson makes once it is
	 * notified.
	 */
	public class StaggeredAdapter extends BaseAdapter {

		private List<DuitangInfo> mInfos;
		private Context mContext;
		private DisplayImageOptions options;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private ImageLoader imageLoader;
		
		public StaggeredAdapter(Context context, ImageLoader imageLoader, DisplayImageOptions option, List<DuitangInfo> infos) {
			mContext = context;
			this.mInfos = infos;
			this.imageLoader = imageLoader;
			options = option;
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			// Rows are recycled: the holder stored as the view's tag saves looking up the child
			// views again on each bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.bijini_list, null);
				holder = new ViewHolder();
				holder.imageView = (SoundImageView) convertView
						.findViewById(R.id.news_pic);
				holder.news_list = (LinearLayout) convertView.findViewById(R.id.news_list);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.news_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DuitangInfo duitangInfo = mInfos.get(position);
			holder.contentView.setText(duitangInfo.getMsg());

			// Every image gets the same size, half the screen wide and as tall as the first value
			// of R.array.height, whatever height the item holds.
			holder.imageView.getLayoutParams().width = itemWidth;
			holder.imageView.getLayoutParams().height = getResources()
					.getIntArray(R.array.height)[0];
			imageLoader.displayImage(duitangInfo.getIsrc(), holder.imageView, options, animateFirstListener);
			// A new listener is made on each bind and captures this row's position, so a recycled
			// view opens the item it now shows.
			holder.news_list.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// In state 1, only a logged-in user can open the album and anyone else gets a
					// dialog. Any other state opens it directly, with the same slide animation and
					// bundle.
					if(myApplication.getState() == 1){
						//已登录，加载更多
						if(myApplication.isLogin()){
							//跳转到新的Activity
							SlideFactory factory = new SlideFactory();
							factory.setDuration(500).setALPHA_MAX(1.0f).setIS_DRAG_LEFT(false).setIS_DRAG_RIGHT(true).setMOVE_MODE(101).
							setBG_MODE(201).setVELOCITY_COE(1500).setSLIDE_COE(DensityUtil.dip2px(getActivity(), 120.0f));
							Bundle bundle = new Bundle();
							bundle.putString("catid", ID);
							bundle.putString("title", mInfos.get(position).getMsg());
							bundle.putString("id", mInfos.get(position).getAlbid());
							SkipUtils.gotoActivity(getActivity(), GirdActivity.class, factory, bundle);
						}else{
							TiShiDialog tishiDialog = new TiShiDialog(getActivity(),R.style.logindialog,"提示信息","您尚未登录,请登录查看更多美图",true);
							tishiDialog.show();
						}
					
					}else{
						//进入普通加载
						SlideFactory factory = new SlideFactory();
						factory.setDuration(500).setALPHA_MAX(1.0f).setIS_DRAG_LEFT(false).setIS_DRAG_RIGHT(true).setMOVE_MODE(101).
						setBG_MODE(201).setVELOCITY_COE(1500).setSLIDE_COE(DensityUtil.dip2px(getActivity(), 120.0f));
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

		class ViewHolder {
			SoundImageView imageView;
			TextView contentView;
			TextView timeView;
			LinearLayout news_list;
		}

	}
}
