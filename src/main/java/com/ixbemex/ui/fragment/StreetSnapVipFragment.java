/*
 * Shows a list of album thumbnails fetched ten items per page from a remote endpoint, under a
 * header of rotating ad images. onCreateView builds the list, header and image options, then
 * getMsg posts the request on a background thread and hands the reply to the main-thread handler
 * as message 256 or 257. The handler either parses the reply with jieXiJson or calls loadFailed.
 * Parsing fills duitangs, the list the adapter also reads, and initAdapter creates or refreshes
 * the adapter and stops the indicators. The fields stage and mType, set by the pull callbacks and
 * getMsg, decide whether a reply replaces or extends the list.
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
 * 街拍美女
 */
public class StreetSnapVipFragment extends BaseFragment implements
        XListView.IXListViewListener {
    /**
     * Pull-to-refresh list whose refresh and load-more callbacks come back to this fragment
     * through setXListViewListener.
     */
    private XListView mAdapterView = null;
    private StaggeredAdapter mAdapter = null;
    /**
     * The adapter holds this same list object, so rows change only by clearing or adding here and
     * then notifying the adapter; a fresh list is made in each onCreateView.
     */
    private List<DuitangInfo> duitangs;

    /**
     * Page index; the request offset is currentPage * 10. onLoadMore raises it, loadFailed lowers
     * it after a failed load-more, and getMsg in mode 1 sets it directly.
     */
    private int currentPage = 0;
    private DisplayImageOptions options;
    protected ImageLoader imageLoader;
    private LayoutInflater mInflater;
    /**
     * Category id, sent in the request parameters and passed on as "catid" when a row is opened.
     */
    private String ID = "12";
    /**
     * Starts at 0 and is only ever set to 1, by onLoadMore; while 0 every parsed reply first
     * clears the list, and afterwards replies append unless stage is 3.
     */
    private int mType = 0;// 标识刷新类型
    /**
     * Read from "count" only on a stage 0 reply; onLoadMore compares it with currentPage to decide
     * whether another page exists.
     */
    private int count = 0; // 数据总量
    /**
     * Half the screen width, applied to every row image; a 1080 px wide screen gives 540.
     */
    private int itemWidth = 0; // 宽度
    /**
     * Single instance kept by newInstance; it lives in a static field, so it outlasts any one
     * activity.
     */
    public static StreetSnapVipFragment fragment;
    // ##########广告栏################
    private AdGallery adGallery;
    private LinearLayout dotlayout;
    /**
     * Filled by setUrls and handed to the ad gallery in onCreateView.
     */
    private String[] urls;
    private int[] imageId;
    private ProgressBar loading;
    /**
     * Keeps its last value until the next pull or switch; jieXiJson reads 0 to record count and 3
     * to replace and scroll, and loadFailed reads 2.
     */
    private int stage = 0;// 0.第一次进入界面，1.下拉刷新，2.上拉加载更多，3.导航切换
    private View headView;
    private MyApplication myApplication;

    /**
     * Every call after the first returns the same stored instance instead of a new one.
     */
    public static StreetSnapVipFragment newInstance() {
        if (fragment == null)
            fragment = new StreetSnapVipFragment();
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
        View v = inflater.inflate(R.layout.streetvip_fragment, null);
        myApplication = (MyApplication) getActivity().getApplication();
        // Needs getActivity() to be non-null, which holds while the view is being created.
        itemWidth = myApplication.getScreenWidth() / 2;
        duitangs = new ArrayList<DuitangInfo>();
        // A view made again gets a new adapter over the new list.
        mAdapter = null;
        imageLoader = ImageLoader.getInstance();
        mInflater = LayoutInflater.from(getActivity());
        // Loading, empty-URI and failure all show the same placeholder; RGB_565 uses two bytes per
        // pixel instead of four for ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.zhanwei)
                .showImageForEmptyUri(R.drawable.zhanwei)
                .showImageOnFail(R.drawable.zhanwei).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer()).build();
        // Must run before adGallery.start, which reads urls and imageId.
        setUrls();
        loading = (ProgressBar) v.findViewById(R.id.loading);
        // Stays visible until initAdapter or loadFailed hides it.
        loading.setVisibility(View.VISIBLE);
        mAdapterView = (XListView) v.findViewById(R.id.list);
        headView = mInflater.inflate(R.layout.listview_headview, null);
        adGallery = (AdGallery) headView.findViewById(R.id.adgallery);
        dotlayout = (LinearLayout) headView.findViewById(R.id.dotlayout);
        // Hidden until the first successful parse, when initAdapter shows it.
        headView.setVisibility(View.GONE);
        // Added before any setAdapter call, which older Android ListView versions require for
        // header views.
        mAdapterView.addHeaderView(headView);
        mAdapterView.setPullLoadEnable(true);
        mAdapterView.setXListViewListener(this);
        adGallery.start(getActivity(), urls, imageId, 5000, dotlayout,
                R.drawable.dot_focused, R.drawable.dot_normal, myApplication);
        // mAdapter is null at this point; the real adapter is attached in initAdapter once data
        // arrives.
        mAdapterView.setAdapter(mAdapter);
        // Footer comes back through initAdapter after data is shown.
        mAdapterView.setFooterGone();
        if (netUtils.isConnectInternet()) {
            // First page: currentPage is 0, so the offset sent is "0"; mode 0 leaves stage at its
            // current value.
            getMsg(currentPage * 10 + "", 0, currentPage);
        } else {
            // Without a connection only this dialog appears and the spinner stays up.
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
     * offset counts items, not pages; page 2 is sent as "20". mode 1 marks a
     * navigation switch: it stores page as the current page and sets stage 3, so the parse replaces
     * the list and scrolls to the top.
     */
    public void getMsg(final String offset, int mode, int page) {
        // In mode 0 the caller has already set currentPage and stage.
        if (mode == 1) {
            currentPage = page;
            stage = 3;
        }
        // Parameters are built on the calling thread; the worker only reads them.
        final Map<String, String> params = HttpUrls.getTuJi(ID, offset);
        // The network call runs off the main thread; its outcome goes back through handler, whose
        // Handler() constructor binds it to the looper of the thread that built the fragment.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    String response = HttpUtils.sendPostRequestHttpClient(
                            "http://api.photos.example/Home/Charm/index?", params);
                    // 256 carries the raw response string in obj; any exception sends 257 with no
                    // payload instead.
                    Message message = Message.obtain(handler, 256, response);
                    message.sendToTarget();
                } catch (Exception e) {
                    Message message = Message.obtain(handler, 257);
                    message.sendToTarget();
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Receives 256 and 257 from getMsg and the delayed 261 and 258 that onRefresh and onLoadMore
     * post to stop their indicators.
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
            case 256:
                String str = (String) msg.obj;
                // A blank reply is handled like message 257: toast and loadFailed.
                if (StringUtil.isBlank(str)) {
                    Toast.makeText(getActivity(), "请求数据失败", Toast.LENGTH_SHORT)
                            .show();
                    loadFailed();
                    return;
                }
                DebugLog.i("message", "返回的数据--------------->>>>" + str);
                // The literal text "IOException" as a reply is treated as a timeout, not as JSON.
                if (str.equals("IOException")) {
                    Toast.makeText(getActivity(), "网络连接超时，请稍候再试",
                            Toast.LENGTH_SHORT).show();
                    loadFailed();
                } else {
                    jieXiJson(str);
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
            }
        }
    };

    /**
     * Parses {"result": {"count": n, "Pinfo": [{"id", "title", "thumb"}]}} into duitangs; if
     * "result" or "Pinfo" is missing nothing changes and the spinner and indicators stay as they
     * are.
     */
    private void jieXiJson(String str) {
        if (StringUtil.isBlank(str)) {
            return;
        } else {
            try {
                JSONObject json = new JSONObject(str);

                if (json.has("result")) {
                    JSONObject resultJson = json.getJSONObject("result");
                    if (stage == 0) {
                        // 第一次进入界面的时候初始总页码
                        if (resultJson.has("count")) {
                            count = resultJson.getInt("count");
                            TotalPageModel model = new TotalPageModel();
                            // Each stage 0 reply appends one more TotalPageModel to the
                            // application-wide totalPageList.
                            model.setPosition(7);
                            model.setTotalPage(count);
                            myApplication.totalPageList.add(model);
                        }
                    }
                    if (resultJson.has("Pinfo")) {
                        JSONArray albums = resultJson.getJSONArray("Pinfo");
                        // Clears when no load-more has happened yet or on a navigation switch;
                        // after one load-more mType is 1, so later replies append unless stage is
                        // 3.
                        if (mType == 0 || stage == 3)
                            if (duitangs != null && duitangs.size() != 0) {
                                duitangs.clear();
                            }
                        // An empty "Pinfo" array adds nothing, but initAdapter still tells the list
                        // of the clear and stops the spinner and the refresh or load-more indicator.
                        if (albums != null && albums.length() != 0) {
                            for (int i = 0; i < albums.length(); i++) {
                                DuitangInfo info = new DuitangInfo();
                                JSONObject album = albums.getJSONObject(i);

                                // A missing key leaves that field of the item unset rather than
                                // failing.
                                if (album.has("id")) {
                                    info.setAlbid(album.getString("id"));
                                }
                                if (album.has("title")) {
                                    info.setMsg(album.getString("title"));
                                }

                                if (album.has("thumb")) {
                                    info.setIsrc(album.getString("thumb"));
                                }
                                // Items are appended in reply order after any earlier pages.
                                duitangs.add(info);
                            }
                        }
                        // 刷新数据
                        initAdapter();
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON ends like a failed request: toast, then loadFailed undoes a
                // load-more step.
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
            // Example: at page 2 a pull raises it to 3 and sends "30"; on failure it drops back to
            // 2, so the next pull sends "30" again.
            currentPage--;
            mAdapterView.stopLoadMore();
        }
    }

    /**
     * The first call builds the adapter over duitangs and attaches it; later calls only notify,
     * since the adapter already reads the same list.
     */
    private void initAdapter() {
        if (mAdapter == null) {
            mAdapter = new StaggeredAdapter(getActivity(), imageLoader,
                    options, duitangs);
            mAdapterView.setAdapter(mAdapter);
        } else {
            // On a navigation switch the list scrolls to the top before the new rows are shown.
            if (stage == 3)
                mAdapterView.smoothScrollToPosition(0, 0);
            mAdapter.notifyDataSetChanged();
        }
        headView.setVisibility(View.VISIBLE);
        if (loading.getVisibility() == View.VISIBLE) {
            loading.setVisibility(View.GONE);
        }
        mAdapterView.setFooterVISIBLE();
        // Stops the indicator that matches the pull: refresh while mType is 0, load-more once it
        // is 1.
        if (mType == 0) {
            mAdapterView.stopRefresh();
        } else if (mType == 1) {
            mAdapterView.stopLoadMore();
        }
    }

    /**
     * Builds rows from mInfos, the same list object as duitangs; a tap opens the album when the
     * user is logged in.
     */
    public class StaggeredAdapter extends BaseAdapter {
        private Context mContext;
        private List<DuitangInfo> mInfos;
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
        private ImageLoader imageLoader;
        private DisplayImageOptions options;

        public StaggeredAdapter(Context context, ImageLoader imageLoader,
                DisplayImageOptions option, List<DuitangInfo> infos) {
            mContext = context;
            this.mInfos = infos;
            this.imageLoader = imageLoader;
            this.options = option;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Positions here count data rows only; XListView places the header outside this
            // adapter's range.
            DuitangInfo duitangInfo = mInfos.get(position);
            ViewHolder holder;
            // Inflates a row only when no recycled view is given, then caches its child views in a
            // ViewHolder tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.bijini_list, null);
                holder = new ViewHolder();
                holder.imageView = (SoundImageView) convertView
                        .findViewById(R.id.news_pic);
                holder.news_list = (LinearLayout) convertView
                        .findViewById(R.id.news_list);
                holder.contentView = (TextView) convertView
                        .findViewById(R.id.news_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.contentView.setText(duitangInfo.getMsg());
            // Size is reset on every bind because recycled rows may carry earlier values; the
            // height is the first entry of the height array resource.
            holder.imageView.getLayoutParams().width = itemWidth;
            holder.imageView.getLayoutParams().height = getResources()
                    .getIntArray(R.array.height)[0];
            // A recycled view gets a new load request for its new URI; the listener fades in
            // images shown for the first time.
            imageLoader.displayImage(duitangInfo.getIsrc(), holder.imageView,
                    options, animateFirstListener);
            // A new listener is set on each bind so it captures this row's position.
            holder.news_list.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Users who are not logged in get a dialog and no navigation.
                    if (!myApplication.isLogin()) {
                        // 未登录
                        final TiShiDialog tishiDialog = new TiShiDialog(getActivity(),
                                R.style.logindialog, "提示信息", "您尚未登录,请登录查看更多美图",
                                true);
                        tishiDialog.show();
                        return;
                    }
                    // Slide transition settings handed to SkipUtils together with the bundle.
                    SlideFactory factory = new SlideFactory();
                    factory.setDuration(500).setALPHA_MAX(1.0f)
                            .setIS_DRAG_LEFT(false).setIS_DRAG_RIGHT(true)
                            .setMOVE_MODE(101).setBG_MODE(201)
                            .setVELOCITY_COE(1500)
                            .setSLIDE_COE(DensityUtil.dip2px(getActivity(), 120.0f));
                    // Carries the category id plus the tapped album's title and id to
                    // GirdActivity.
                    Bundle bundle = new Bundle();
                    bundle.putString("catid", ID);
                    bundle.putString("title", mInfos.get(position).getMsg());
                    bundle.putString("id", mInfos.get(position).getAlbid());
                    SkipUtils.gotoActivity(getActivity(), GirdActivity.class,
                            factory, bundle);
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView contentView;
            TextView timeView;
            SoundImageView imageView;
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
     * Fades in an image only the first time its URI finishes loading; the URI list is static, so
     * it is shared by every listener in the process and entries are only added.
     */
    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {
        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                Bitmap loadedImage) {
            // A null bitmap is skipped and not recorded, so a later load of that URI can still
            // fade in.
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
     * Fetches a URL through Helper, parses its "data.blogs" array into a new list, then refreshes
     * the view; its own mType (1 refresh, 2 load-more) hides the fragment's field.
     */
    private class ContentTask extends
            AsyncTask<String, Integer, List<DuitangInfo>> {
        private Context mContext;
        private int mType;

        public ContentTask(Context context, int type) {
            mContext = context;
            mType = type;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<DuitangInfo> doInBackground(String... params) {
            // Stays null only if an IOException escapes parseNewsJSON; otherwise a list, possibly
            // empty, is returned.
            List<DuitangInfo> newList = null;
            try {
                newList = parseNewsJSON(params[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return newList;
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
            // With no connection json stays "", so new JSONObject("") throws and the empty list is
            // returned.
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
                    JSONObject itemJson = null;
                    for (int i = 0; i < blogsJson.length(); i++) {
                        itemJson = blogsJson.getJSONObject(i);
                        DuitangInfo info = new DuitangInfo();
                        info
                                .setAlbid(itemJson.isNull("albid") ? ""
                                        : itemJson.getString("albid"));
                        info
                                .setIsrc(itemJson.isNull("isrc") ? ""
                                        : itemJson.getString("isrc"));
                        info.setMsg(itemJson.isNull("msg") ? ""
                                : itemJson.getString("msg"));
                        // "iht" is read with getInt, so a missing value throws JSONException, ends
                        // the loop and keeps the items parsed before it.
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
     * Sets stage 1 and only schedules message 261, which stops the refresh indicator after 2000
     * ms; no request is sent here.
     */
    @Override
    public void onRefresh() {
        stage = 1;
        handler.sendEmptyMessageDelayed(261, 2000);
    }

    /**
     * Example: with count 5 and currentPage 4 the page becomes 5, 5 > 5 is false, so a toast shows
     * and message 258 stops the footer after 1000 ms.
     */
    @Override
    public void onLoadMore() {
        stage = 2;
        mType = 1;
        currentPage++;
        if (count > currentPage) {
            getMsg(currentPage * 10 + "", 0, currentPage);
        } else {
            Toast.makeText(getActivity(), "没有更多的数据", Toast.LENGTH_SHORT)
                    .show();
            handler.sendEmptyMessageDelayed(258, 1000);
        }
    }

    /**
     * 设置图片网址和图片ID
     */
    private void setUrls() {
        // Seven image URLs and four drawable ids, both passed to adGallery.start.
        urls = new String[7];
        urls[0] = "http://e.hiphotos.baidu.com/image/pic/item/29381f30e924b8993d7fca4f6c061d950a7bf602.jpg";
        urls[1] = "http://c.hiphotos.baidu.com/image/pic/item/738b4710b912c8fce9a55ecafe039245d6882166.jpg";
        urls[2] = "http://a.hiphotos.baidu.com/image/pic/item/0dd7912397dda1446554fbb5b0b7d0a20cf4865c.jpg";
        urls[3] = "http://a.hiphotos.baidu.com/image/pic/item/9345d688d43f87949450e329d01b0ef41bd53a0d.jpg";
        urls[4] = "http://d.hiphotos.baidu.com/image/pic/item/d0c8a786c9177f3e7c53560a72cf3bc79f3d5655.jpg";
        urls[5] = "http://a.hiphotos.baidu.com/image/pic/item/37d3d539b6003af392375b64372ac65c1038b621.jpg";
        urls[6] = "http://f.hiphotos.baidu.com/image/pic/item/fc1f4134970a304e307e0afdd3c8a786c9175c5c.jpg";
        imageId = new int[] { R.drawable.default_pic_big,
                R.drawable.default_pic_big, R.drawable.default_pic_big,
                R.drawable.default_pic_big, };
    }
}
