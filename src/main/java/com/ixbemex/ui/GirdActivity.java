/*
 * Shows a grid of pictures for one album. onCreate reads the album id, category id and title from
 * the launching intent; initView builds image options and views, checks connectivity, and getMsg
 * posts the request on a background thread. The response returns to the main thread through
 * handler, which either shows a failure dialog or hands the text to jieXiJson; that parser fills
 * duitangs and attaches an ImageAdapter that loads each picture with a progress bar. Tapping a
 * cell opens ImagePagerActivity with a slide transition, passing every picture URL and the tapped
 * index, and image caches are cleared on destroy and on low memory.
 */
package com.ixbemex.ui;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ixbemex.R;
import com.ixbemex.config.IConfig;
import com.ixbemex.model.DuitangInfo;
import com.ixbemex.systemstatus.SystemStatusManager;
import com.ixbemex.ui.base.BaseActivity;
import com.ixbemex.utils.AppUtils;
import com.ixbemex.utils.DebugLog;
import com.ixbemex.utils.HttpUrls;
import com.ixbemex.utils.HttpUtils;
import com.ixbemex.utils.StringUtil;
import com.ixbemex.water.widget.ScaleImageView;
import com.ixbemex.widget.ConfigDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viewSpecialEffects.Interface.OnActivityChangeListener;
import viewSpecialEffects.factory.SlideFactory;
import viewSpecialEffects.utils.DensityUtil;
import viewSpecialEffects.utils.SkipUtils;

/**
 * 图集列表的具体列表
 */
public class GirdActivity extends BaseActivity implements OnActivityChangeListener {

    /**
     * Intent extras read in onCreate; albumId and catid become request parameters, while titleText
     * fills the header and is forwarded to the pager.
     */
    private String albumId;
    private String catid;
    private String titleText;
    private Button backBtn;
    private TextView title;
    private GridView gridview;

    private ProgressBar loading;
    /**
     * Parsed pictures in response order; the adapter and getImageUrls both index this list, so
     * grid position, adapter item and URL array slot line up.
     */
    private List<DuitangInfo> duitangs;
    private DisplayImageOptions options;

    /**
     * Pixel width given to every grid image, set in initView to half the screen width; it is 0
     * until then.
     */
    private int itemWidth = 0;

    // 判断滑动是否以水平方向为主
    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float x = e2.getX() - e1.getX();
            float y = e2.getY() - e1.getY();
            DebugLog.i("message", "xy =" + x + "  " + y);
            // Compares truncated displacements: a fling of x = -120.7, y = 30.2 becomes 120 > 30
            // and returns true, while a tie or a purely vertical fling returns false.
            return Math.abs((int) x) > Math.abs((int) y);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before initView, because initView uses titleText and the request in
        // getMsg uses catid and albumId.
        albumId = getIntent().getStringExtra("id");
        catid = getIntent().getStringExtra("catid");
        titleText = getIntent().getStringExtra("title");
        initView();
    }

    @Override
    public int getLayoutID() {
        // Adjusts the window as a side effect of supplying the layout id.
        setTranslucentStatus();
        return R.layout.activity_gird;
    }

    private void setTranslucentStatus() {
        // FLAG_TRANSLUCENT_STATUS exists from KITKAT (API 19); the flag is OR-ed into the current
        // flags so other window flags stay set. The tint manager below runs on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            win.setAttributes(winParams);
        }
        SystemStatusManager tintManager = new SystemStatusManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(0);//通知栏所需颜色
    }

    private void initView() {
        duitangs = new ArrayList<DuitangInfo>();
        // 使用DisplayImageOption.Builder()创建DisplayImageOptions
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.zhanwei) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.zhanwei) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.zhanwei) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        // Half the stored screen width, rounded down by int division: 1080 gives 540, and 1081
        // also gives 540.
        itemWidth = myApplication.getScreenWidth() / 2;
        backBtn = (Button) findViewById(R.id.back_btn);
        title = (TextView) findViewById(R.id.title);
        gridview = (GridView) findViewById(R.id.gridview);
        gridview.setSelector(R.drawable.hide_gild);
        loading = (ProgressBar) findViewById(R.id.loading);
        // The spinner stays visible until handler receives a result.
        loading.setVisibility(View.VISIBLE);

        title.setText(titleText);

        // Without a connection no request is sent; only the dialog appears, and the spinner is not
        // hidden.
        if (netUtils.isConnectInternet()) {

            // The warning toast appears unless the reported type is exactly "wifi"
            // (case-sensitive): a blank type takes this branch, any other value the check below.
            // The request is sent in both cases.
            if (StringUtil.isBlank(AppUtils.getCurrentNetType(this))) {
                Toast.makeText(this, "当前使用2G/3G/4G网络，建议您在WIFI网络浏览图片", Toast.LENGTH_LONG).show();
            } else {
                DebugLog.i("message", "当前网络状态----------->>>" + AppUtils.getCurrentNetType(this));
                //判断当前网络状态
                if (!AppUtils.getCurrentNetType(this).equals("wifi")) {
                    Toast.makeText(this, "当前使用2G/3G/4G网络，建议您在WIFI网络浏览图片", Toast.LENGTH_LONG).show();
                }

            }

            getMsg();
        } else {
            ConfigDialog dialog = new ConfigDialog(GirdActivity.this, R.style.logindialog, "提示信息", "亲，您没有连网", true);
            dialog.show();
        }

        // Registers this activity for slide callbacks; the three callbacks it implements below are
        // empty.
        setOnActivityChangeListener(this);
        initClick();

    }


    private void initClick() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Transition settings: a duration of 500, full opacity, dragging to the right
                // only, and a slide coefficient of 120 dp converted to pixels for this screen's
                // density.
                SlideFactory factory = new SlideFactory();
                factory.setDuration(500)
                        .setALPHA_MAX(1.0f)
                        .setIS_DRAG_LEFT(false)
                        .setIS_DRAG_RIGHT(true)
                        .setMOVE_MODE(101)
                        .setBG_MODE(201)
                        .setVELOCITY_COE(1500)
                        .setSLIDE_COE(DensityUtil.dip2px(GirdActivity.this, 120.0f));
                // The pager gets the tapped index plus the complete URL array, so it can page
                // through every picture starting at the one tapped.
                Bundle bundle = new Bundle();
                bundle.putInt("image_index", position);
                bundle.putString("title", titleText);
                bundle.putStringArray("images", getImageUrls());

                SkipUtils.gotoActivity(GirdActivity.this, ImagePagerActivity.class, factory, bundle);

            }
        });
    }

    /**
     * Required by OnActivityChangeListener; this screen takes no action at slide start, during the
     * slide or at its end.
     */
    @Override
    public void scrollStart() {

    }

    @Override
    public void scrolling(float currX, float finalX) {

    }

    @Override
    public void scrollEnd(boolean isExit) {

    }

    /**
     * Copies each picture's source into an array in list order, so index i holds the URL of grid
     * position i; an empty list gives an empty array.
     */
    private String[] getImageUrls() {

        String[] urls = new String[duitangs.size()];
        for (int i = 0; i < duitangs.size(); i++) {
            urls[i] = duitangs.get(i).getIsrc();
        }
        return urls;
    }


    private void getMsg() {

        // Parameters are built on the calling thread; the worker only sends them and reports back.
        final Map<String, String> params = HttpUrls.getItemTuJi(catid, albumId);
        new Thread() {
            public void run() {
                try {

                    // Blocking POST whose text, possibly blank or the NETEXCEPTION marker, goes to
                    // handler as what 256. Any exception instead sends what 257 with no payload.
                    String str = HttpUtils.sendPostRequestHttpClient(HttpUrls.ITEMAPI, params);
                    Message msg = Message.obtain(handler, 256, str);
                    msg.sendToTarget();
                } catch (final Exception e) {
                    Message msg = Message.obtain(handler, 257);
                    msg.sendToTarget();
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Created on the thread constructing the activity, so handleMessage runs there and may touch
     * views; the isFinishing check drops results that arrive once the screen is closing.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 256:
                    String str = (String) msg.obj;
                    // The spinner is hidden on every outcome before any dialog or grid appears.
                    if (loading.getVisibility() == View.VISIBLE) {
                        loading.setVisibility(View.GONE);
                    }
                    // Three failure paths share one dialog: blank text, text equal to
                    // IConfig.NETEXCEPTION ("IOException"), and what 257. Only other text reaches
                    // the parser.
                    if (StringUtil.isBlank(str)) {
                        ConfigDialog dialog = new ConfigDialog(GirdActivity.this, R.style.logindialog, "提示信息", "获取数据失败，请稍候再试！", true);
                        dialog.show();
                    } else {
                        DebugLog.i("message", "返回的数据--------------->>>>" + str);
                        if (str.equals(IConfig.NETEXCEPTION)) {
                            ConfigDialog dialog = new ConfigDialog(GirdActivity.this, R.style.logindialog, "提示信息", "获取数据失败，请稍候再试！", true);
                            dialog.show();
                        } else {
                            jieXiJson(str);
                        }
                    }

                    break;
                case 257:
                    if (loading.getVisibility() == View.VISIBLE) {
                        loading.setVisibility(View.GONE);
                    }
                    ConfigDialog dialog = new ConfigDialog(GirdActivity.this, R.style.logindialog, "提示信息", "获取数据失败，请稍候再试！", true);
                    dialog.show();
                    break;
                default:
                    break;

            }
        }
    };


    /**
     * 解析json数据
     *
     * @param content 获取到的json内容
     */
    private void jieXiJson(String content) {
        // Expects {"result":{"pictureurls":[{"big_url":...}]}}, and missing keys just yield
        // nothing. Entries without big_url are still added, with no source set. Results are
        // appended to duitangs and never cleared. A JSONException stops parsing, keeping items
        // already added but setting no adapter, and shows the failure dialog.
        if (!StringUtil.isBlank(content)) {
            try {
                JSONObject json = new JSONObject(content);
                if (json.has("result")) {
                    JSONObject resultJson = json.getJSONObject("result");
                    if (resultJson.has("pictureurls")) {
                        JSONArray pictureUrls = resultJson.getJSONArray("pictureurls");
                        if (pictureUrls != null && pictureUrls.length() != 0) {
                            for (int i = 0; i < pictureUrls.length(); i++) {
                                DuitangInfo newsInfo = new DuitangInfo();
                                JSONObject picture = pictureUrls.getJSONObject(i);
                                if (picture.has("big_url")) {
                                    newsInfo.setIsrc(picture.getString("big_url"));
                                }
                                duitangs.add(newsInfo);
                            }
                            // Sets a fresh adapter after each successful parse; the adapter holds
                            // duitangs itself, not a copy.
                            gridview.setAdapter(new ImageAdapter(duitangs));
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                ConfigDialog dialog = new ConfigDialog(GirdActivity.this, R.style.logindialog, "提示信息", "获取数据失败，请稍候再试！", true);
                dialog.show();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both memory and disk caches are emptied whenever this screen is destroyed, so downloaded
        // pictures are not kept between visits.
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();
    }

    @Override
    public void onLowMemory() {

        // Caches are cleared before the superclass handles the low-memory call.
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();
        super.onLowMemory();
    }


    /**
     * Adapter over the list passed in; getItemId is simply the position.
     */
    public class ImageAdapter extends BaseAdapter {

        private List<DuitangInfo> duitangs;


        public ImageAdapter(List<DuitangInfo> duitangs) {
            this.duitangs = duitangs;
        }

        @Override
        public int getCount() {
            return duitangs.size();
        }

        @Override
        public Object getItem(int position) {
            return duitangs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            View view = convertView;
            // A new row is inflated only when no recycled view is offered; its holder is stored in
            // the tag so later reuse skips the findViewById lookups.
            if (view == null) {
                view = GirdActivity.this.getLayoutInflater()
                        .inflate(R.layout.item_grid_image, parent, false);
                holder = new ViewHolder();
                assert view != null;
                holder.imageView = (ScaleImageView) view.findViewById(R.id.image);
                holder.progressBar = (ProgressBar) view.findViewById(R.id.progress);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Size is reapplied on every call because a recycled row keeps its last settings;
            // width is itemWidth and height is the second entry of the height array resource.
            holder.imageView.setImageWidth(itemWidth);
            holder.imageView.setImageHeight(getResources().getIntArray(R.array.height)[1]);

            // Each call binds fresh listeners to this row's holder: loading start resets the bar
            // to 0 and shows it, and failure or completion hides it.
            imageLoader.displayImage(duitangs.get(position).getIsrc(), holder.imageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    holder.progressBar.setProgress(0);
                    holder.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    holder.progressBar.setVisibility(View.GONE);
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current,
                                             int total) {
                    // Percentage from 0 to 100 when total > 0: 30,000 of 120,000 gives 25. With
                    // total 0 the float division gives Infinity, which rounds to
                    // Integer.MAX_VALUE, or NaN when current is also 0, which rounds to 0.
                    holder.progressBar.setProgress(Math.round(100.0f * current / total));
                }
            });
            return view;
        }

        private class ViewHolder {
            ScaleImageView imageView;
            ProgressBar progressBar;
        }
    }


}
