/*
 * Holds process-wide state for the app and sets up shared libraries when the process starts.
 * onCreate publishes the instance through myApp, configures FinalBitmap with the CACHE directory
 * and Universal Image Loader, installs fonts, then starts JPush and Umeng in debug mode. The
 * remaining members are plain fields with getters and setters for the login and VIP flags, screen
 * size, the current user and a state value.
 */
package com.ixbemex.app;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.ixbemex.model.TotalPageModel;
import com.ixbemex.model.User;
import com.ixbemex.utils.TypefaceCollection;
import com.ixbemex.utils.TypefaceHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class MyApplication extends Application {

    /**
     * Set at the start of onCreate and null before it; gives static access to the single
     * Application object.
     */
    public static MyApplication myApp;
    public FinalBitmap mFinalBitmap;
    public static final String SDPATH = Environment.getExternalStorageDirectory()
            .getPath();

    /**
     * Fixed once at class load: the external storage path followed by /Ixbemex/Cache/, including
     * the trailing slash.
     */
    public static final String CACHE = SDPATH + "/Ixbemex/Cache/";
    /**屏幕宽度**/
    private int screenWidth;

    /**屏幕高度**/
    private int screenHeight;

    /**是否是VIP**/
    private boolean isVIP;

    /**是否处于已经登录的状态**/
    private boolean isLogin;

    // 用户基本信息
    private User user;

    private int state;

    /**
     * Public mutable list reachable from anywhere that holds the application; it starts empty and
     * nothing here fills it.
     */
    public List<TotalPageModel> totalPageList = new ArrayList<TotalPageModel>();

    private TypefaceCollection mKatongTypeface;
    @TargetApi(9)
    @Override
    public void onCreate() {
        // Assigned before super.onCreate and all library setup, so code reached from here on can
        // already use myApp.
        myApp = this;
        super.onCreate();


        initFinalBitmap();
        initImageLoader(getApplicationContext());
        // Registers one font collection globally and builds a second, separate one from the same
        // asset for getmKatongTypeface; each loads the file anew.
        TypefaceHelper.init(new TypefaceCollection.Builder()
                .set(Typeface.NORMAL, Typeface.createFromAsset(getAssets(), "SIMKAI.TTF"))
                .create());

        mKatongTypeface = new TypefaceCollection.Builder()
                .set(Typeface.NORMAL, Typeface.createFromAsset(getAssets(), "SIMKAI.TTF"))
                .create();

        // Push and analytics setup run last, after images and fonts are ready, with debug mode on
        // for both.
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        MobclickAgent.setDebugMode(true);
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public TypefaceCollection getmKatongTypeface() {
        return mKatongTypeface;
    }

    private void initFinalBitmap() {
        // 初始化FinalBitmap模块
        mFinalBitmap = new FinalBitmap(this);
        mFinalBitmap.configBitmapLoadThreadSize(5);// 线程池最大5
        mFinalBitmap.configDiskCachePath(CACHE);// 缓存地址
        mFinalBitmap.configMemoryCacheSize(1);// 缓存大小
        mFinalBitmap.init();
    }


    /**
     * Static so it can run with any Context: 3 loader threads at priority NORM_PRIORITY - 2 = 3,
     * one cached size per image in memory, MD5-named disk files up to 50 MiB (52,428,800 bytes),
     * and the newest requests handled first.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public boolean isVIP() {
        return isVIP;
    }

    public void setVIP(boolean isVIP) {
        this.isVIP = isVIP;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    /** Not getUser(): Context already has one. */
    public User getCurrentUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

}
