/*
 * Shows a paged list of albums in category ID "10", with a banner gallery as the list header.
 * Requests run on a background thread and come back to the main thread through the handler, as
 * message 256 with the reply text or 257 when the request threw. onCreateView asks for the first
 * page at offset 0, and onLoadMore asks for the next page at offset currentPage*10 while
 * currentPage is below the count read from the first reply. jieXiJson parses each reply into the
 * duitangs list, which the adapter reads directly; initAdapter then redraws the list and stops the
 * pull indicators. The fields stage and mType are set before each request and decide whether a
 * reply replaces or extends the list, and which indicator stops.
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

/**
 * Implementing IXListViewListener lets the list call onRefresh on a pull-down and onLoadMore on a
 * pull-up.
 */
public class TightBumsVipFragment extends BaseFragment implements XListView.IXListViewListener {

	private XListView mAdapterView = null;
	private StaggeredAdapter mAdapter = null;
	private int currentPage = 0;// 当前加载的页数从0 开始
	private String ID="10";// 图集分类ID
	private List<DuitangInfo> duitangs;
	private View headView;
	private ProgressBar loading;
	private int mType = 0;// 0代表是下拉刷新 1代表上拉加载
	/**
	 * Total page count from the first reply's result.count, and 0 until that reply arrives. While
	 * it is 0, a pull-up only shows the no-more-data toast, because 0 > 1 is false.
	 */
	private int count=0;
	private AdGallery adGallery;
	/**
	 * Half the screen width, set in onCreateView; every row image gets this width.
	 */
	private int itemWidth = 0;
	private int stage = 0;// 0：初次加载 1：下拉刷新 2:上拉加载 3：下滑加载
	private String urls[];
	private int[] imageId;
	private LinearLayout dotlayout;
	protected ImageLoader imageLoader;
	private MyApplication myApplication;
	private LayoutInflater mInflater;
	private  DisplayImageOptions options;

	public static TightBumsVipFragment fragment;

	/**
	 * The first call creates the instance and every later call returns that same object. Fields
	 * such as currentPage, count and stage therefore keep their values when the view is built
	 * again, while onCreateView resets only the list and the adapter.
	 */
	public static TightBumsVipFragment newInstance() {
		if (fragment == null)
			fragment = new TightBumsVipFragment();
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

		View v = inflater.inflate(R.layout.tigvip_fragment, null);
		
		duitangs = new ArrayList<DuitangInfo>();
		// A view made again gets a new adapter over the new list.
		mAdapter = null;
		myApplication = (MyApplication) getActivity().getApplication();
		// For example, on a screen 1080 pixels wide each image is 540 pixels wide.
		itemWidth = myApplication.getScreenWidth() / 2;

		imageLoader=ImageLoader.getInstance();
		mInflater=LayoutInflater.from(getActivity());
		// Every row shares these options: a placeholder while loading and for empty or failed
		// images, memory and disk caching, and RGB_565 bitmaps, which use two bytes per pixel
		// instead of four.
		options = new DisplayImageOptions.Builder() 
		.showImageOnLoading(R.drawable.zhanwei)
		.showImageForEmptyUri(R.drawable.zhanwei)
		.showImageOnFail(R.drawable.zhanwei)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new SimpleBitmapDisplayer())
		.build();

		// Must run before adGallery.start, which takes urls and imageId.
		setUrls();

		loading = (ProgressBar) v.findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);

		mAdapterView = (XListView)v.findViewById(R.id.list);
		headView = mInflater.inflate(R.layout.listview_headview, null);
		adGallery = (AdGallery) headView.findViewById(R.id.adgallery);
		dotlayout = (LinearLayout) headView.findViewById(R.id.dotlayout);
		// The header stays hidden until initAdapter handles the first good reply; the footer is
		// hidden below and shown at that same point.
		headView.setVisibility(View.GONE);
		mAdapterView.addHeaderView(headView);
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setXListViewListener(this);

		adGallery.start(getActivity(), urls, imageId, 5000, dotlayout, R.drawable.dot_focused, R.drawable.dot_normal, myApplication);
		// mAdapter is null here; initAdapter attaches the real adapter once data arrives.
		mAdapterView.setAdapter(mAdapter);
		mAdapterView.setFooterGone();

		// netUtils comes from BaseFragment. With a connection the first page is requested at
		// offset "0" (page 0 times 10); without one only a notice dialog appears and the spinner
		// stays visible.
		if(netUtils.isConnectInternet())
			getMsg(currentPage*10+"", 0, currentPage);
		else{
			ConfigDialog dialog = new ConfigDialog(getActivity(), R.style.logindialog, "提示信息", "亲，您没有连网", true);
			dialog.show();
		}
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}
	@Override
	public void onRefresh() {

		// A pull-down requests no data: it sets stage 1, and message 261 stops the refresh
		// indicator two seconds later.
		stage = 1;
		handler.sendEmptyMessageDelayed(261, 2000);
	}

	//加载更多
	@Override
	public void onLoadMore() {
		// Example: with count 3 and currentPage 0, two pulls ask for offsets "10" and "20". The
		// third pull makes currentPage 3, fails 3 > 3, shows the toast, and message 258 stops the
		// footer one second later.
		stage = 2;
		mType = 1;
		currentPage += 1;
		if(count>currentPage){
			getMsg(currentPage*10+"", 0, currentPage);	
		}else{
			Toast.makeText(getActivity(), "没有更多的数据", Toast.LENGTH_SHORT).show();
			handler.sendEmptyMessageDelayed(258, 1000);
		}

	}

	/**
	 * Only mode == 1 uses page: it jumps to that page and sets stage 3, so the list is replaced and
	 * scrolled to top.
	 */
	public void getMsg(final String offset,int mode,int page){

		if(mode==1){
			currentPage=page;
			stage=3;

		}
		// Built on the calling thread before the thread starts; offset counts items, at ten per
		// page.
		final Map<String, String> params=HttpUrls.getTuJi(ID, offset);
		new Thread() {
			@Override
			public void run() {
				try {
					// The reply text goes to the handler as msg.obj, and the handler checks it for
					// blank text and for the literal "IOException".
					String data = HttpUtils.sendPostRequestHttpClient(HttpUrls.TUJIAPI, params);
					Message msg = Message.obtain(handler, 256, data);
					msg.sendToTarget();
				} catch (Exception e) {
					// Any exception from the request becomes message 257, which is handled the
					// same way as a blank reply.
					Message msg = Message.obtain(handler, 257);
					msg.sendToTarget();
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * The Handler takes the looper of the thread that builds the fragment, so messages from the
	 * request thread are handled there and may update views.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that comes after the fragment has left its activity has nothing to show on.
			if (getActivity() == null) {
				return;
			}

			// Message codes: 256 carries reply text, 257 means the request failed, 258 stops the
			// load-more footer and 261 stops the refresh header.
			switch (msg.what) {
			case 256:
				final String data =(String) msg.obj;
				if(StringUtil.isBlank(data)){
					Toast.makeText(getActivity(), "请求数据失败", Toast.LENGTH_SHORT).show();
					loadFailed();
				}else{
					DebugLog.i("message", "返回的数据--------------->>>>"+data);
					if(data.equals("IOException")){
						Toast.makeText(getActivity(), "网络连接超时，请稍候再试", Toast.LENGTH_SHORT).show();
						loadFailed();
					}else{
						jieXiJson(data);
					}
				}
				break;
			case 257:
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
		};
	};

	private void jieXiJson(String data) {
		if(!StringUtil.isBlank(data)){
			try {
				JSONObject json=new JSONObject(data);
				if(json.has("result")){
					JSONObject resultJson=json.getJSONObject("result");
					// count is read only on the first load (stage 0), and is also recorded in the
					// application's totalPageList with position 5.
					if(stage==0&&resultJson.has("count")){
						count=resultJson.getInt("count");
						TotalPageModel model=new TotalPageModel();
						model.setPosition(5);
						model.setTotalPage(count);
						myApplication.totalPageList.add(model);
					}

					if(resultJson.has("Pinfo")){
						JSONArray albums=resultJson.getJSONArray("Pinfo");
						// The first load (mType 0) or a page jump (stage 3) replaces the list; a
						// load-more reply appends to it. mType is never reset to 0 after the first
						// load-more.
						if(mType==0|| stage==3){
							if(duitangs!=null&&duitangs.size()!=0){
								duitangs.clear();
							}
						}
						// An empty Pinfo adds nothing, but initAdapter still tells the list of the
						// clear and stops the spinner and pull indicators.
						if(albums!=null&&albums.length()!=0){
							for (int i = 0; i < albums.length(); i++) {
								DuitangInfo duitang=new DuitangInfo();
								JSONObject album=albums.getJSONObject(i);
								// Each field is copied only when its key is present; a missing key
								// leaves that property of DuitangInfo unset.
								if(album.has("id")) duitang.setAlbid(album.getString("id"));
								if(album.has("title")) duitang.setMsg(album.getString("title"));
								if(album.has("thumb")) duitang.setIsrc(album.getString("thumb"));
								duitangs.add(duitang);
							}
						}
						initAdapter();
					}
				}
			} catch (JSONException e) {
				// A malformed reply is handled the same way as a failed request.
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
	 * This relies on the adapter holding the same list object as duitangs. The first call creates
	 * the adapter and attaches it, and later calls only tell the list that the shared contents
	 * changed.
	 */
	private void initAdapter() {
		if (mAdapter == null) {
			mAdapter = new StaggeredAdapter(getActivity(), imageLoader, options, duitangs);			
			mAdapterView.setAdapter(mAdapter);
		} else {
			if (stage==3) {
				// 滚动到顶部
				mAdapterView.smoothScrollToPosition(0, 0);
			}
			mAdapter.notifyDataSetChanged();
		}

		headView.setVisibility(View.VISIBLE);
		if(loading.getVisibility() == View.VISIBLE){
			loading.setVisibility(View.GONE);   
		}
		mAdapterView.setFooterVISIBLE();
		// mType 0 stops the pull-down header and mType 1 stops the pull-up footer.
		if(mType==0){
			mAdapterView.stopRefresh();
		}else if(mType==1){
			mAdapterView.stopLoadMore();
		}
	}

	//图片首次显示时淡入
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so the record of URIs already shown is shared by every adapter
		 * and fragment instance and survives view rebuilds; it only ever grows.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// An image fades in over 500 ms only the first time its URI is shown; later binds
				// of the same URI appear at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	//图集列表适配器
	public class StaggeredAdapter extends BaseAdapter {
		private Context mContext;
		/**
		 * This is the list the fragment fills, not a copy, so changes to duitangs appear after
		 * notifyDataSetChanged.
		 */
		private List<DuitangInfo> mInfos;
		private  ImageLoader imageLoader;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private DisplayImageOptions options;

		public StaggeredAdapter(Context context,ImageLoader imageLoader,DisplayImageOptions option, List<DuitangInfo> infos) {
			mContext = context;
			mInfos = infos;
			this.imageLoader=imageLoader;
			this.options=option;
		}

		class ViewHolder {
			TextView contentView;
			SoundImageView imageView;
			LinearLayout news_list;
			TextView timeView;
		}

		public int getCount() {
			return mInfos.size();
		}

		public Object getItem(int position) {
			return mInfos.get(position);
		}

		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			DuitangInfo duitangInfo = mInfos.get(position);
			ViewHolder holder ;
			// Each row is inflated once and then reused by the list, and the holder kept in its
			// tag avoids repeated findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.bijini_list, null);
				holder=new ViewHolder();
				holder.imageView = (SoundImageView) convertView.findViewById(R.id.news_pic);
				holder.news_list = (LinearLayout) convertView.findViewById(R.id.news_list);
				holder.contentView = (TextView) convertView.findViewById(R.id.news_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.contentView.setText(duitangInfo.getMsg());
			// Width is half the screen, and height is the first value of the height integer array
			// resource, so every image has the same size.
			holder.imageView.getLayoutParams().width = itemWidth;
			holder.imageView.getLayoutParams().height =getResources().getIntArray(R.array.height)[0];
			this.imageLoader.displayImage(duitangInfo.getIsrc(), holder.imageView,options, animateFirstListener);
			// A new listener is set on each bind, so a reused row opens the item it shows now; the
			// title and id are read from mInfos when the click happens.
			holder.news_list.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sets up the slide transition for the opened screen, with a slide distance of
					// 120 dp converted to pixels.
					SlideFactory factory = new SlideFactory();
					factory.setDuration(500)
					.setALPHA_MAX(1f)
					.setIS_DRAG_LEFT(false)
					.setIS_DRAG_RIGHT(true)
					.setMOVE_MODE(101)
					.setBG_MODE(201)
					.setVELOCITY_COE(1500)
					.setSLIDE_COE(DensityUtil.dip2px(getActivity(),120f));

					// GirdActivity receives the category ID plus the clicked album's title and id.
					Bundle bundle=new Bundle();
					bundle.putString("catid", ID);
					bundle.putString("title", mInfos.get(position).getMsg());
					bundle.putString("id", mInfos.get(position).getAlbid());
					SkipUtils.gotoActivity(getActivity(), GirdActivity.class, factory, bundle);	

				}
			});
			return convertView;
		}
	}

	//设置ad图片路径
	private void setUrls() {
		// Seven banner image addresses and their placeholder drawables, handed to the header
		// gallery.
		urls = new String[7];
		urls[0] = "http://e.hiphotos.baidu.com/image/pic/item/29381f30e924b8993d7fca4f6c061d950a7bf602.jpg";
		urls[1] = "http://c.hiphotos.baidu.com/image/pic/item/738b4710b912c8fce9a55ecafe039245d6882166.jpg";
		urls[2] = "http://a.hiphotos.baidu.com/image/pic/item/0dd7912397dda1446554fbb5b0b7d0a20cf4865c.jpg";
		urls[3] = "http://a.hiphotos.baidu.com/image/pic/item/9345d688d43f87949450e329d01b0ef41bd53a0d.jpg";
		urls[4] = "http://d.hiphotos.baidu.com/image/pic/item/d0c8a786c9177f3e7c53560a72cf3bc79f3d5655.jpg";
		urls[5] = "http://a.hiphotos.baidu.com/image/pic/item/37d3d539b6003af392375b64372ac65c1038b621.jpg";
		urls[6] = "http://f.hiphotos.baidu.com/image/pic/item/fc1f4134970a304e307e0afdd3c8a786c9175c5c.jpg";

		imageId = new int[] { R.drawable.default_pic_big, R.drawable.default_pic_big,R.drawable.default_pic_big,R.drawable.default_pic_big};
	}
	
	/**
	 * Downloads and parses a blogs JSON list on a background thread. onPostExecute ignores the
	 * parsed result and only updates views and indicators.
	 */
	private class ContentTask extends AsyncTask<String, Integer, List<DuitangInfo>> {

		private Context mContext;
		/**
		 * Shadows the fragment's mType: here 1 means refresh and 2 means load more, and any other
		 * value skips both branches.
		 */
		private int mType = 1;

		public ContentTask(Context context, int type) {
			super();
			mContext = context;
			mType = type;
		}

		@Override
		protected List<DuitangInfo> doInBackground(String... params) {
			try {
				// Returns null only if parseNewsJSON throws; a download failure inside it already
				// returns an empty list.
				return parseNewsJSON(params[0]);

			} catch (IOException e) {
				e.printStackTrace();
			}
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
				// mAdapter must already exist, because this task never creates it.
				mAdapter.notifyDataSetChanged();// update cells of listview
				mAdapterView.stopRefresh();

			} else if (mType == 2) {
				mAdapterView.stopLoadMore();
				mAdapter.notifyDataSetChanged();// update cells of listview

			}
		}
		@Override
		protected void onPreExecute() {
		}

		/**
		 * parse JSON datas for the list
		 * 
		 * @param url
		 * @return
		 * @throws IOException
		 */
		public List<DuitangInfo> parseNewsJSON(String url) throws IOException {
			String jsonStr = "";
			List<DuitangInfo> duitangs = new ArrayList<DuitangInfo>();

			// Without a connection nothing is downloaded. A download IOException returns the
			// still-empty list at once.
			if (Helper.checkConnection(mContext)) {
				try {
					jsonStr = Helper
							.getStringFromUrl(url);
				} catch (IOException e) {
					Log.e("IOException is : ", e.toString());
					e.printStackTrace();
					return duitangs;
				}
			}

			Log.d("MainActiivty", "json:" + jsonStr);

			if (jsonStr != null) {
				try {
					JSONObject json = new JSONObject(jsonStr)
					.getJSONObject("data");
					// Expects data.blogs. A missing key, or an item without iht, ends the loop;
					// the items already added are kept, because the JSONException is caught
					// outside the loop.
					JSONArray blogsJson = json.getJSONArray("blogs");
					for (int i = 0; i < blogsJson.length(); i++) {
						JSONObject itemJson = blogsJson
						.getJSONObject(i);
						DuitangInfo duitang = new DuitangInfo();
						// isNull is true for both a missing key and a JSON null, so either case
						// becomes an empty string.
						duitang.setAlbid(itemJson.isNull("albid") ? ""
								: itemJson.getString("albid"));
						duitang.setIsrc(itemJson.isNull("isrc") ? ""
								: itemJson.getString("isrc"));
						duitang.setMsg(itemJson.isNull("msg") ? ""
								: itemJson.getString("msg"));
						duitang.setHeight(itemJson.getInt("iht"));
						duitangs.add(duitang);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return duitangs;
		}

	}
}
