/*
 * Shows a paged, pull-to-load list of albums, with an auto-scrolling image gallery as the list
 * header. onCreateView builds the list and the gallery and asks for the first page. getMsg posts
 * the form request on a worker thread and hands the reply to the handler. jieXiJson parses that
 * reply into the shared duitangs list, and initAdapter then creates or refreshes the
 * StaggeredAdapter. The fields stage, mType, currentPage and count carry the paging state between
 * onLoadMore, the parser and loadFailed, and tapping a row opens GirdActivity for that album.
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

public class BiJiNiVipFragment extends BaseFragment implements XListView.IXListViewListener {

	private	XListView mAdapterView = null;
	private StaggeredAdapter mAdapter = null;
	/**
	 * Backing list shared with the adapter by reference, so it is cleared and appended in place
	 * rather than replaced.
	 */
	private List<DuitangInfo> duitangs ;
	private ProgressBar loading;
	/**
	 * Page index; the request offset is this times 10.
	 */
	private int currentPage=0;
	private View headView;
	/**
	 * Category id sent with every request and passed on to GirdActivity when a row is tapped.
	 */
	private	String ID="13";
	private AdGallery adGallery;
	private String[] urls;
	private int[] imageId;
	private LinearLayout dotlayout;
	/**
	 * 0 until the first load-more, then 1; while it is 0, each parsed reply replaces the list
	 * instead of appending to it.
	 */
	private int mType=0;
	/**
	 * Total the server reports on the first reply; onLoadMore compares it against currentPage.
	 */
	private int count=0;
	/**
	 * Half the screen width, applied to every row image.
	 */
	private int itemWidth=0;
	/**
	 * 0 is the first load, 1 a pull-to-refresh, 2 a load-more and 3 a reload from getMsg with mode
	 * 1.
	 */
	private int stage=0;
	private MyApplication myApplication;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;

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
		// Creates a new list for each view, so a view that is built again never shows rows from an
		// earlier one.
		View v =  inflater.inflate(R.layout.bijini_fragment, null);
		myApplication=(MyApplication)getActivity().getApplication();
		itemWidth=myApplication.getScreenWidth()/2;
		duitangs = new ArrayList<DuitangInfo>();
		// A view made again gets a new adapter over the new list.
		mAdapter = null;
		mInflater = LayoutInflater.from(getActivity());
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.zhanwei) //设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.zhanwei)//设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.zhanwei)  //设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)//设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new SimpleBitmapDisplayer())//图片加载好后直接显示
		.build();
		// Must run before adGallery.start below, which reads urls and imageId.
		setUrls();
		loading=(ProgressBar)v.findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		mAdapterView=(XListView)v.findViewById(R.id.list);
		headView = mInflater.inflate(R.layout.listview_headview, null);
		adGallery=(AdGallery)headView.findViewById(R.id.adgallery);
		dotlayout=(LinearLayout)headView.findViewById(R.id.dotlayout);
		headView.setVisibility(View.GONE);
		// The header is added before any adapter is set; it stays hidden until the first reply has
		// been shown.
		mAdapterView.addHeaderView(headView);
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setXListViewListener(this);
		adGallery.start(getActivity(), this.urls, imageId, 5000, dotlayout, R.drawable.dot_focused, R.drawable.dot_normal,myApplication);
		// mAdapter is still null here; initAdapter sets the real adapter once data arrives.
		mAdapterView.setAdapter(mAdapter);
		mAdapterView.setFooterGone();
		// The first request uses page 0, so the offset is "0".
		getMsg(currentPage*10+"",0,currentPage);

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
	 * Bound to the looper of the thread that constructs the fragment; the worker thread in getMsg
	 * only posts messages to it, so the parsing and view updates happen here.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that comes after the fragment has left its activity has nothing to show on.
			if (getActivity() == null) {
				return;
			}
			// 256 carries the reply body, 257 a thrown request, 258 ends a load-more with no data
			// left and 261 ends a refresh.
			switch (msg.what) {
			case 256:
				String str =(String) msg.obj;
				if(StringUtil.isBlank(str)){
					Toast.makeText(getActivity(), "请求数据失败", Toast.LENGTH_SHORT).show();
					loadFailed();
					return;
				}
				DebugLog.i("message", "返回的数据--------------->>>>"+str);
				// The literal reply "IOException" is treated as a timeout rather than parsed.
				if(str.equals("IOException")){
					Toast.makeText(getActivity(), "网络连接超时，请稍候再试", Toast.LENGTH_SHORT).show();
					loadFailed();
					return;
				}
				jieXiJson(str);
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
			default:
				break;
			}
		}
	};

	/*
	 * ##########################################
	 * 网络请求,解析数据
	 * ##########################################
	 */

	public void getMsg(final String offset,int mode,int page){
		// Mode 1 jumps to the given page and marks the next reply as a full reload (stage 3),
		// which clears the list and scrolls to the top.
		if(mode==1){
			currentPage=page;
			stage=3;
		}
		// offset counts items, not pages; callers pass currentPage*10, so page 2
		// sends "20".
		final Map<String,String> params =HttpUrls.getTuJi(ID, offset);
		new Thread(){
			@Override
			public void run() {
				try {
					// Any exception here becomes message 257, so the handler reports a failure
					// instead of the thread dying without notice.
					String str = HttpUtils.sendPostRequestHttpClient("http://api.photoapp.example/Home/Charm/index?", params);
					Message msg=Message.obtain(handler,256, str);
					msg.sendToTarget();
				} catch (Exception e) {
					Message msg=Message.obtain(handler,257);
					msg.sendToTarget();
					e.printStackTrace();
				}
			}
		}.start(); 
	}

	private void jieXiJson(String str){
		if(!StringUtil.isBlank(str)){
			try {
				JSONObject json=new JSONObject(str);
				if(json.has("result")){
					JSONObject resultJson=json.getJSONObject("result");
					// Only the first load records the total, so count and the totalPageList entry
					// at position 8 are set once per view.
					if(stage==0){
						if(resultJson.has("count")){
							count=resultJson.getInt("count");
							TotalPageModel pageModel=new TotalPageModel();
							pageModel.setPosition(8);
							pageModel.setTotalPage(count);
							myApplication.totalPageList.add(pageModel);
						}
					}
					if(resultJson.has("Pinfo")){
						JSONArray albums=resultJson.getJSONArray("Pinfo");
						// A load-more (mType 1, stage 2) skips this, so its rows are appended
						// after the existing ones.
						if(mType==0||stage==3){
							if(duitangs!=null&&duitangs.size()!=0){
								duitangs.clear();
							}
						}
						// An empty Pinfo array adds nothing, but initAdapter still tells the list
						// of the clear and stops the spinner and the indicators.
						if(albums!=null&&albums.length()!=0){
							for (int i=0;i<albums.length();i++) {
								DuitangInfo info = new DuitangInfo();
								JSONObject album=albums.getJSONObject(i);
								// Missing keys leave that field unset on the item instead of
								// failing the whole page.
								if(album.has("id")){
									info.setAlbid(album.getString("id"));
								}
								if(album.has("title")){
									info.setMsg(album.getString("title"));
								}
								if(album.has("thumb")){
									info.setIsrc(album.getString("thumb"));
								}
								duitangs.add(info);
							}
						}
						initAdapter();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Parse errors take the same path as request failures, so a failed load-more also
				// steps currentPage back.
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
	 * The first call binds a new adapter to duitangs; later calls only notify it, since the
	 * adapter holds the same list object.
	 */
	private void initAdapter(){
		if (mAdapter==null){
			mAdapter =new StaggeredAdapter(getActivity(), imageLoader,options
					,duitangs);
			mAdapterView.setAdapter(mAdapter);
		}else{
			if(stage==3){
				mAdapterView.smoothScrollToPosition(0,0);
			}
			mAdapter.notifyDataSetChanged();
		}
		headView.setVisibility(View.VISIBLE);
		if(loading.getVisibility()==View.VISIBLE){
			loading.setVisibility(View.GONE);
		}
		mAdapterView.setFooterVISIBLE();
		// mType selects which indicator is stopped: the refresh header while still 0, the
		// load-more footer once it is 1.
		if(mType==0){
			mAdapterView.stopRefresh();
		}else if(mType==1){
			mAdapterView.stopLoadMore();
		}
	}

	private void setUrls() {
			// Gallery image addresses; imageId holds the placeholder drawables given to the
			// gallery with them.
			urls=new String[7];
			urls[0]    = "http://www.pp136.com/pic/2014b/125/p01.jpg";
			urls[1]    = "http://www.pp136.com/pic/2014b/74/p06.jpg";
			urls[2]    = "http://www.pp136.com/pic/2014a/373/p01.jpg";
			urls[3]    = "http://www.pp136.com/pic/2013b/697/p01.jpg";
			urls[4]    = "http://www.pp136.com/pic/2014b/95/p01.jpg";
			urls[5]    = "http://www.pp136.com/pic/2014b/131/p01.jpg";
			urls[6]    = "http://www.pp136.com/pic/2014b/131/p08.jpg";
			imageId=new int[]{
					R.drawable.default_pic_big,
					R.drawable.default_pic_big,
					R.drawable.default_pic_big,
					R.drawable.default_pic_big
			};

	}

	@Override
	public void onRefresh() {
		// No request is sent here; the refresh indicator is stopped through message 261 after 2
		// seconds.
		stage=1;
		handler.sendEmptyMessageDelayed(261, 2000);
	}
	@Override
	public void onLoadMore() {
		stage=2;
		mType=1;
		// The page advances before the check. For example, with count 5 and currentPage 0 it
		// becomes 1, and since 5 > 1 the offset "10" is requested; once currentPage reaches 5 the
		// toast is shown and the footer stops after 1 second.
		currentPage++;
		if(count>currentPage){
			getMsg(currentPage*10+"",0,currentPage);
		}else{
			Toast.makeText(getActivity(), "没有更多的数据", Toast.LENGTH_SHORT).show();
			handler.sendEmptyMessageDelayed(258, 1000);
		}
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so one record is shared by every adapter; each URI fades in
		 * only the first time it is loaded while the process lives.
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

	public class StaggeredAdapter extends BaseAdapter {

		private Context mContext;
		private List<DuitangInfo> mInfos;
		private ImageLoader imageLoader;
		private DisplayImageOptions options;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		class ViewHolder {
			SoundImageView imageView;

			TextView contentView;
			TextView timeView;
			LinearLayout news_list;
		}

		public StaggeredAdapter(Context context, ImageLoader imageLoader,DisplayImageOptions option,List<DuitangInfo> infos) {
			this.mContext = context;
			this.mInfos = infos;
			this.imageLoader=imageLoader;
			this.options=option;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			DuitangInfo duitangInfo = mInfos.get(position);
			ViewHolder holder;
			// New rows are inflated once and keep their views in a ViewHolder tag; recycled rows
			// reuse that holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity())
						.inflate(R.layout.bijini_list, null);
				holder = new ViewHolder();
				holder.imageView = (SoundImageView) convertView
						.findViewById(R.id.news_pic);
				holder.news_list=(LinearLayout)convertView.findViewById(R.id.news_list);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.news_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.contentView.setText(duitangInfo.getMsg());

			holder.imageView.getLayoutParams().width =itemWidth;
			// Every row gets the same height, the first entry of the height array resource, so all
			// row images have one fixed size.
			holder.imageView.getLayoutParams().height =getResources().getIntArray(R.array.height)[0];
			imageLoader.displayImage(duitangInfo.getIsrc(), holder.imageView,options, animateFirstListener);
			// The listener is set again on each bind so that a recycled row opens the item at its
			// current position.
			holder.news_list.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					SlideFactory factory = new SlideFactory();
					// Configures the slide transition used to open the album screen.
					factory.setDuration(500).setALPHA_MAX(1.0f).setIS_DRAG_LEFT(false).setIS_DRAG_RIGHT(true).setMOVE_MODE(101).setBG_MODE(201).setVELOCITY_COE(1500).setSLIDE_COE(DensityUtil.dip2px(getActivity(), 120.0f));
					Bundle bundle=new Bundle();
					bundle.putString("catid", ID);
					bundle.putString("title", mInfos.get(position).getMsg());
					bundle.putString("id", mInfos.get(position).getAlbid());
					SkipUtils.gotoActivity(getActivity(), GirdActivity.class, factory, bundle);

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
			return 0;
		}
	}

	/**
	 *新闻列表网络请求
	 */
	private class ContentTask extends
	AsyncTask<String, Integer, List<DuitangInfo>> {
		private Context mContext;
		/**
		 * 1 ends a refresh and 2 ends a load-more in onPostExecute.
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
				return parseNewsJSON(params[0]);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		@Override
		protected void onPostExecute(List<DuitangInfo> result) {
			// The loading UI is reset and the adapter is notified; the list passed to this method
			// is not added to duitangs.
			headView.setVisibility(View.VISIBLE);
			if(loading.getVisibility()==View.VISIBLE){
				loading.setVisibility(View.GONE);
			}
			mAdapterView.setFooterVISIBLE();
			if(mType==1){
				mAdapter.notifyDataSetChanged();
				mAdapterView.stopRefresh();
			}else if(mType==2){
				mAdapterView.stopLoadMore();
				mAdapter.notifyDataSetChanged();
			}
		}
		@Override
		protected void onPreExecute() {

		}
		/**
		 * 解析网络数据
		 */
		public List<DuitangInfo> parseNewsJSON(String url) throws IOException {
			List<DuitangInfo> duitangs = new ArrayList<DuitangInfo>();
			String json = "";
			// Without a connection json stays "", which new JSONObject rejects, so an empty list
			// is returned.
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
			// 解析JSON数据
			if (json != null) {
				try {
					JSONObject newsObject = new JSONObject(json);
					// Expects the items under data.blogs; a missing key throws JSONException, and
					// the items parsed before it are still returned.
					JSONArray newsArray = newsObject.getJSONObject("data").getJSONArray("blogs");
					for (int i = 0; i < newsArray.length(); i++) {
						JSONObject itemJson = newsArray.getJSONObject(i);
						DuitangInfo info = new DuitangInfo();
						info.setAlbid(itemJson.isNull("albid")?"":itemJson.getString("albid"));
						info.setIsrc(itemJson.isNull("isrc")?"":itemJson.getString("isrc"));
						info.setMsg(itemJson.isNull("msg")?"":itemJson.getString("msg"));
						// Unlike the other fields, iht has no null default, so a missing or null
						// value throws and ends the loop.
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
