/*
 * Shows a list of image albums, fetched from a server page by page, under a rotating banner, with
 * each picture half the screen wide. onCreateView builds the list and banner and starts the first
 * request. getMsg posts each request on a background thread and hands the reply to handler as a
 * message. jieXiJson turns the reply into DuitangInfo items in the shared duitangs list, and
 * initAdapter binds or refreshes StaggeredAdapter over that list. The fields stage, mType and
 * currentPage are shared by these steps and decide whether a reply replaces or extends the list
 * and which list indicator is stopped.
 */
package com.ixbemex.ui.fragment;

import android.content.Context;
import android.content.Intent;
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

public class FengYunFragment extends BaseFragment implements  XListView.IXListViewListener{
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;
	private LayoutInflater mInflater;
	private XListView mAdapterView = null;
	private StaggeredAdapter mAdapter = null;
	/**
	 * Zero-based page index; every request sends currentPage*10 as its item offset.
	 */
	private int currentPage = 0;
	private String ID = "14";
	/**
	 * 0 until the first load-more, then 1 for the rest of this fragment's life; jieXiJson clears
	 * the list only while it is 0 (or stage is 3), and initAdapter uses it to pick which indicator
	 * to stop.
	 */
	private int mType = 0;
	private int count=0;//分页数
	private int itemWidth=0;//图片的宽
	/**
	 * One list shared by the parser and the adapter: jieXiJson fills it in place and the adapter
	 * reads it directly, so a notifyDataSetChanged is enough to show new items.
	 */
	private List<DuitangInfo> duitangs;
	private View headView;
	private AdGallery adGallery;
	private int[] imageId;
	private String[] urls;
	private ProgressBar loading;
	private MyApplication myApplication;
	private LinearLayout dotlayout;
	private int stage=0;//0 第一次加载数据； 1下拉加载数据；2 上拉加载更多数 3点击更好的图片加载 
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
		View v=inflater.inflate(R.layout.fengyun_fragment, null);
		myApplication=(MyApplication) getActivity().getApplication();
		// For example, a 1080-pixel-wide screen gives items 540 pixels wide, applied in getView.
		itemWidth=myApplication.getScreenWidth()/2; //屏幕宽度的一半作为图片的宽度
		duitangs = new ArrayList<DuitangInfo>();
		// A view made again gets a new adapter over the new list.
		mAdapter = null;
		imageLoader = ImageLoader.getInstance();
		mInflater = LayoutInflater.from(getActivity());
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.zhanwei).showImageForEmptyUri(R.drawable.zhanwei)
				.showImageOnFail(R.drawable.zhanwei).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new SimpleBitmapDisplayer()).build();
		setUrls();  //获得轮播广告
		loading = (ProgressBar) v.findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		mAdapterView = (XListView) v.findViewById(R.id.list);
		headView=mInflater.inflate(R.layout.listview_headview, null);	
		adGallery=(AdGallery)headView.findViewById(R.id.adgallery);
		dotlayout=(LinearLayout)headView.findViewById(R.id.dotlayout);
		headView.setVisibility(View.GONE);
		mAdapterView.addHeaderView(headView);
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setXListViewListener(this);
		//启动广告轮播
		 adGallery.start(getActivity(), urls,imageId, 5000,dotlayout, R.drawable.dot_focused, R.drawable.dot_normal,myApplication);
		 // mAdapter is null here. initAdapter sets the real adapter once data arrives.
		 mAdapterView.setAdapter(mAdapter);
		 mAdapterView.setFooterGone();
		// The first request asks for page 0, offset "0", with mode 0, so stage stays 0 and the
		// reply records the page count.
		if(netUtils.isConnectInternet()){//网络是否连接
				getMsg(currentPage*10+"", 0,currentPage);	
			}else{
			ConfigDialog dialog=new ConfigDialog(getActivity(), R.style.logindialog, "提示信息", "亲，您没有连网", true);	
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
	 * 获取信息
	 */
	
	public void getMsg(String offset,int mode,int page) {
		// mode == 1 means a picked image started the load. It moves to that page and sets stage 3,
		// so the list is replaced and scrolled to the top instead of appended to.
		if(mode==1){
		 currentPage=page;
		 stage=3;
		}
			 // offset counts items, not pages. Callers pass currentPage*10, so page
			 // 2 sends "20".
			 Map<String,String>params=HttpUrls.getTuJi(ID, offset);
			 // The network call must stay off the main thread; only the handler, which runs on the
			 // thread that created it, touches views.
			 new Thread(){
					@Override
					public void run() {
						try {
								// Success and failure both come back as messages: 256 carries the
								// reply string and 257 marks an exception.
								String str=HttpUtils.sendPostRequestHttpClient("http://api.backend.example/Home/Charm/index?", params);	
								Message msg=Message.obtain(handler, 256, str);
								msg.sendToTarget();
						} catch (Exception e) {
							Message msg=Message.obtain(handler, 257);
							msg.sendToTarget();
							e.printStackTrace();
						}
					}
				}.start();	
	}
	
	
	/**
	 * Message codes: 256 reply, 257 request failure, 261 end of the pull-down refresh, 258 end of
	 * a load-more that found no further page.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// A reply that comes after the fragment has left its activity has nothing to show on.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 256:
				String str=(String) msg.obj;
				if(StringUtil.isBlank(str)){//返回数据为空
					Toast.makeText(getActivity(), "请求数据失败", Toast.LENGTH_SHORT).show();
					loadFailed();
				}else{
					DebugLog.i("message", "返回的数据--------------->>>>"+str);
					  // The literal text "IOException" is treated as a timeout reply and shown as
					  // such instead of being parsed.
					  if(str.equals("IOException")){//系统出现错误
						  Toast.makeText(getActivity(), "网络连接超时，请稍候再试", Toast.LENGTH_SHORT).show();
						  loadFailed();
					  }else{
						  jieXiJson(str);
					  }
					
				}
				break;
			case 257:
				Toast.makeText(getActivity(), "请求数据失败", Toast.LENGTH_SHORT).show();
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
     * 解析返回的数据
     */

   private	void jieXiJson(String str){
		if(!StringUtil.isBlank(str)){
			try {
				JSONObject json = new JSONObject(str);
				if(json.has("result")){
				JSONObject resultJson=json.getJSONObject("result");
				 // Only the first load stores the total page count; onLoadMore compares
				 // currentPage against count to decide whether to fetch again.
				 if(stage==0){//第一次加载时候
					 if(resultJson.has("count")){
						 count=resultJson.getInt("count");
						 // The count is also appended to the application's shared totalPageList
						 // with position 9.
						 TotalPageModel model=new TotalPageModel();
						 model.setPosition(9);
						 model.setTotalPage(count);
					myApplication.totalPageList.add(model);
				 }
				 }
				if(resultJson.has("Pinfo")){
				 JSONArray albums=resultJson.getJSONArray("Pinfo");
				 
				  // Stage 3 and the first-load mode replace the list; a load-more (mType 1)
				  // appends to it.
				  if((mType==0||stage==3)&&duitangs!=null){
					 if(duitangs.size()!=0){
					 duitangs.clear();
				 }
				 }
				 // An empty Pinfo array adds nothing, but initAdapter still tells the list of
				 // the clear and stops the indicators.
				 if(albums!=null&&albums.length()!=0){
					 for (int i = 0; i < albums.length(); i++) {
							DuitangInfo duitangInfo = new DuitangInfo();
							JSONObject album=albums.getJSONObject(i);
							
							// Missing id, title or thumb keys leave that field of the item unset
							// rather than failing the parse.
							if(album.has("id")){
							 duitangInfo.setAlbid(album.getString("id"));
							}
							if(album.has("title")){
							 duitangInfo.setMsg(album.getString("title"));
							}
							if(album.has("thumb")){
							 duitangInfo.setIsrc(album.getString("thumb"));
							}
							duitangs.add(duitangInfo); 	
							}
				 }
				 // Runs only when both result and Pinfo are present.
				 initAdapter();
			}}} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "请求数据失败", Toast.LENGTH_SHORT).show();
				loadFailed();
			}	
		}
	}	
		


	/**
	 * Loads items from a URL whose reply holds data.blogs, and on completion updates the list; its
	 * own mType shadows the fragment's field.
	 */
	private class ContentTask extends AsyncTask<String, Integer, List<DuitangInfo>> {
		private Context mContext;
		private int mType;

		public ContentTask(Context context, int type) {
			mContext = context;
			mType = type;
		}

		@Override
		protected List<DuitangInfo> doInBackground(String... params) {
			List<DuitangInfo> list;
			try {
				// parseNewsJSON turns I/O failures into an empty list, so the catch here yields
				// null only for other IOExceptions it might throw.
				list = parseNewsJSON(params[0]);
			} catch (IOException e) {
				e.printStackTrace();
				list = null;
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<DuitangInfo> result) {
			headView.setVisibility(View.VISIBLE);
			if(loading.getVisibility()==View.VISIBLE){
				loading.setVisibility(View.GONE);
			}
			mAdapterView.setFooterVISIBLE();
			// Type 1 refreshes then stops the pull-down header; type 2 stops the footer then
			// refreshes.
			if(mType == 1){
				mAdapter.notifyDataSetChanged();
				mAdapterView.stopRefresh();
			}else if(mType == 2){
				mAdapterView.stopLoadMore();
				mAdapter.notifyDataSetChanged();
				}
		}

		@Override
		protected void onPreExecute() {

		}

		public List<DuitangInfo> parseNewsJSON(String url) throws IOException {
			List<DuitangInfo> duitangInfo = new ArrayList<DuitangInfo>();
			String json = "";
			// Without a connection no fetch is made and json keeps its initial value.
			if (Helper.checkConnection(mContext)) {
				try {
					json = Helper.getStringFromUrl(url);
				} catch (IOException e) {
					Log.e("IOException is : ", e.toString());
					e.printStackTrace();
					return duitangInfo;
				}
			}
			Log.d("MainActiivty", "json:" + json);
			if (json != null) {
				try {
					JSONObject newsObject = new JSONObject(json);
					JSONObject dataObject = newsObject.getJSONObject("data");
					// A missing data or blogs key throws JSONException, which is caught below and
					// leaves the list empty.
					JSONArray jsonArray = dataObject.getJSONArray("blogs");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject itemJson = jsonArray
								.getJSONObject(i);
						DuitangInfo newsInfo = new DuitangInfo();
						newsInfo.setAlbid(itemJson.isNull("albid") ? ""
								: itemJson.getString("albid"));
						newsInfo.setIsrc(itemJson.isNull("isrc") ? ""
								: itemJson.getString("isrc"));
						newsInfo.setMsg(itemJson.isNull("msg") ? ""
								: itemJson.getString("msg"));
						// iht is read with getInt, which throws when the key is absent; the catch
						// then keeps only the items parsed before it.
						newsInfo.setHeight(itemJson.getInt("iht"));
						duitangInfo.add(newsInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return duitangInfo;
		}
	}

	/**
	 * Binds each DuitangInfo to a row showing its title and thumbnail; tapping the row opens the
	 * album.
	 */
	public class StaggeredAdapter extends BaseAdapter {

		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private Context mContext;
		private List<DuitangInfo> mInfos;
		private ImageLoader imageLoader;
		private DisplayImageOptions options;

		public StaggeredAdapter(Context context,ImageLoader imageLoader,DisplayImageOptions option, List<DuitangInfo> infos) {
			mContext=context;
			// Holds the list it is given rather than a copy, so later additions to that list show
			// after a notifyDataSetChanged.
			mInfos = infos;		
			this.imageLoader=imageLoader;
			this.options=option;
		}

	
		@Override
		public View getView(final  int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
	  		final DuitangInfo duitangInfo = mInfos.get(position);		
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.bijini_list, null);
				holder = new ViewHolder();
				holder.imageView = (SoundImageView) convertView.findViewById(R.id.news_pic);			
				holder.news_list=(LinearLayout)convertView.findViewById(R.id.news_list);
				holder.contentView=(TextView)convertView.findViewById(R.id.news_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.contentView.setText(duitangInfo.getMsg());
			// Layout params are set on every bind because recycled rows keep whatever size they
			// last had.
			holder.imageView.getLayoutParams().width = itemWidth;
			// Every row uses the first entry of the height array, whatever the image's own height.
			holder.imageView.getLayoutParams().height=getResources().getIntArray(R.array.height)[0];
			imageLoader.displayImage(duitangInfo.getIsrc(), holder.imageView,options,animateFirstListener);
			// The listener is set again on each bind so a recycled row opens the item now at this
			// position.
			holder.news_list.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),GirdActivity.class);
					intent.putExtra("catid", ID);
					// The album is passed by its category ID, its title and its id taken from the
					// item's albid.
					intent.putExtra("title", mInfos.get(position).getMsg());
					intent.putExtra("id",mInfos.get(position).getAlbid());
					startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			SoundImageView imageView;			
			LinearLayout news_list;
			TextView contentView;
			TextView timeView;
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
	 * The first reply creates the adapter; later replies only notify it, since it already reads
	 * duitangs.
	 */
	private void initAdapter() {
		if (mAdapter == null) {
			mAdapter = new StaggeredAdapter(getActivity(),imageLoader,options,duitangs);
			mAdapterView.setAdapter(mAdapter);
		} else {
			// A picked image (stage 3) has replaced the list, so the view returns to the top.
			if(stage==3){
				mAdapterView.smoothScrollToPosition(0, 0);
			}
			mAdapter.notifyDataSetChanged();
		}
		headView.setVisibility(View.VISIBLE);
		if(loading.getVisibility()==View.VISIBLE){
			loading.setVisibility(View.GONE);
		};
		mAdapterView.setFooterVISIBLE();
		// mType 0 stops the pull-down header and 1 stops the load-more footer.
		if(mType == 0){
			mAdapterView.stopRefresh();
		}else if(mType == 1){
			mAdapterView.stopLoadMore();
		}
	}


	/**
	 * Fades an image in only the first time its URI is shown.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so it is shared by all adapters and may be reached from
		 * image-loading threads; in the code shown, entries are only ever added.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// For example, scrolling back to an image already shown finds its URI in the list
				// and skips the 500 ms fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	/**
	 * Fills the banner's seven image URLs and its placeholder drawables; both arrays are passed to
	 * adGallery.start.
	 */
	private void setUrls(){
		urls = new String[7];
		urls[0] = "http://www.pp136.com/pic/2014b/125/p01.jpg";
		urls[1] = "http://www.pp136.com/pic/2014b/74/p06.jpg";
		urls[2] = "http://www.pp136.com/pic/2014a/373/p01.jpg";
		urls[3] = "http://www.pp136.com/pic/2013b/697/p01.jpg";
		urls[4] = "http://www.pp136.com/pic/2014b/95/p01.jpg";
		urls[5] = "http://www.pp136.com/pic/2014b/131/p01.jpg";
		urls[6] = "http://www.pp136.com/pic/2014b/131/p08.jpg";

		imageId = new int[] { R.drawable.default_pic_big,
				R.drawable.default_pic_big, 
				R.drawable.default_pic_big,
				R.drawable.default_pic_big 
		};

	}

	@Override
	public void onRefresh(){
		// 下拉刷新
		stage=1;
		// Sends no request; after two seconds the 261 message only closes the pull-down header,
		// leaving the list as it was.
		handler.sendEmptyMessageDelayed(261, 2*1000);
}

	@Override
	public void onLoadMore(){
		// 上拉加载更多
		stage=2;
		mType = 1;
		// The page is advanced before the check; a failed request steps it back in loadFailed.
		currentPage++;
		// With count 3, pulls fetch page 1 (offset "10") and page 2 (offset "20"); the next pull
		// makes currentPage 3, which is not below count, so no request is sent.
		if(count>currentPage){
			getMsg(currentPage*10+"", 0, currentPage);
		}else {
			Toast.makeText(getActivity(), "没有更多的数据", Toast.LENGTH_SHORT).show();
			// The footer is stopped after one second through message 258, since no reply will
			// arrive to stop it.
			handler.sendEmptyMessageDelayed(258, 1000);
		}
	}



}
