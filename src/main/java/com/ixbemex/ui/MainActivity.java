/*
 * Runs the app's main screen: a navigation drawer whose rows swap picture-category fragments in
 * and out of one content frame, with some rows gated behind login and a VIP lookup. A drawer tap
 * goes through DrawerItemClickListener to selectItem, which makes the page on first use and hands
 * it to switchFragment. A tap on a VIP page by a user not yet known as VIP instead parks the row
 * in selectPos and runs getVIP on a thread; handler calls selectItem once the reply confirms VIP.
 * currentPos, set only by selectItem, picks the options menu, the page picker's target and what
 * back does. At start a version check runs on another thread, and updateHandler may offer a
 * download.
 */
package com.ixbemex.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixbemex.R;
import com.ixbemex.app.MyApplication;
import com.ixbemex.systemstatus.SystemStatusManager;
import com.ixbemex.ui.fragment.BiJiNiGuestFragment;
import com.ixbemex.ui.fragment.BiJiNiVipFragment;
import com.ixbemex.ui.fragment.FashionGuestFragment;
import com.ixbemex.ui.fragment.FashionVipFragment;
import com.ixbemex.ui.fragment.FengYunFragment;
import com.ixbemex.ui.fragment.JoinUsFragment;
import com.ixbemex.ui.fragment.MyFavoriteFragment;
import com.ixbemex.ui.fragment.SettingFragment;
import com.ixbemex.ui.fragment.StreetSnapGuestFragment;
import com.ixbemex.ui.fragment.StreetSnapVipFragment;
import com.ixbemex.ui.fragment.TightBumsGuestFragment;
import com.ixbemex.ui.fragment.TightBumsVipFragment;
import com.ixbemex.ui.fragment.VipLoginFragment;
import com.ixbemex.utils.AppUtils;
import com.ixbemex.utils.DebugLog;
import com.ixbemex.utils.HttpUrls;
import com.ixbemex.utils.HttpUtils;
import com.ixbemex.utils.NetConnectUtils;
import com.ixbemex.utils.StringUtil;
import com.ixbemex.utils.ToastUtils;
import com.ixbemex.utils.TypefaceHelper;
import com.ixbemex.widget.ConfigDialog;
import com.ixbemex.widget.DownloadDialog;
import com.ixbemex.widget.TiShiDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import viewSpecialEffects.factory.SlideFactory;
import viewSpecialEffects.utils.DensityUtil;
import viewSpecialEffects.utils.SkipUtils;

/**
 * Drawer positions count the header as row 0, so the menu title for a position is always at index
 * position - 1. Positions 10 and 11 are the join and settings pages and get their own menu and
 * back-key rules.
 */
public class MainActivity extends SherlockFragmentActivity {
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private ListView mDrawerList;
	private View headView;
	private LayoutInflater mInflater;
	private List<String> list;
	/**
	 * Drawer position of the page now showing. It stays 0 until the first selectItem call.
	 */
	private int currentPos = 0;
	private ToastUtils toastUtils;
	private NetConnectUtils netUtils;
	private TiShiDialog tishiDialog;
	private Context mContext;
	/**
	 * Position a non-VIP user asked for, kept while getVIP runs so handler can open it once the
	 * reply confirms VIP.
	 */
	private int  selectPos;
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this activity, so an
	 * older activity's teardown does not wipe a newer one's value.
	 */
	public static MainActivity instance;
	private MyApplication myapp;

	protected ImageLoader imageLoader = null;
	private FragmentManager mFragmentManager;
	private FragmentTransaction mFragmentTransaction;

	/**
	 * One lazily made instance per page. JZLBDialog reaches these fields directly and skips any
	 * that are still null.
	 */
	private StreetSnapGuestFragment streetSnapGuestFragment;
	private FashionGuestFragment fashionGuestFragment;
	private TightBumsGuestFragment tightBumsGuestFragment;
	private BiJiNiGuestFragment biJiNiGuestFragment;
	private TightBumsVipFragment tightBumsVIPFragment;
	private FashionVipFragment fashionVipFragment;
	private StreetSnapVipFragment streetSnapVipFragment;
	private BiJiNiVipFragment biJiNiVipFragment;
	private FengYunFragment fengYunFragment;
	private JoinUsFragment joinUsFragment;
	private SettingFragment settingFragment;
	private VipLoginFragment vipLoginFragment;
	private MyFavoriteFragment myFavoriteFragment;

	/**
	 * Fragment manager tags, one per page. switchFragment finds, adds and hides pages by tag, so
	 * each value must stay distinct.
	 */
	public final static String SNAP = "First";
	public final static String FASHION = "xSecond";
	public final static String TIGHT = "Third";
	public final static String BJNI = "Four";
	public final static String FENG = "Five";
	public final static String LOGIN = "Seven";
	public final static String SET = "Nine";
	public final static String JOIN = "Eight";
	public final static String FAVORITE = "Six";
	private final static String TIGHTVIP = "ten";
	private final static String FASHIONVIP = "TenOne";
	private final static String SNAPVIP = "TenTwo";
	private final static String BJNIVIP = "TenThree";
	
	

	private static final long EXIT_INTERVAL_TIME = 2000;
	private long touchTime = 0;
	/**
	 * Page name sent to MobclickAgent at page start in onResume and page end in onPause.
	 */
	private final String mPageName = "MainActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window flags are changed before any layout is set on the activity.
		setTranslucentStatus();
		instance = this;
		mContext = this;
		setContentView(R.layout.activity_main);
		
		myapp = (MyApplication) getApplication();
		imageLoader = ImageLoader.getInstance();
		mInflater = LayoutInflater.from(this);
		// Inflated without a parent; it becomes row 0 of the drawer list, which is why every menu
		// position is offset by one.
		headView = mInflater.inflate(R.layout.leftmenu_headview, null);
		mTitle = mDrawerTitle = getTitle();
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		toastUtils = new ToastUtils(this);

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);
		
		// Must come before setAdapter, because on older platform versions ListView rejects
		// addHeaderView once an adapter is set.
		mDrawerList.addHeaderView(headView);
		// The titles depend on myapp.getState(), which is read once here; LeftAdapter keeps this
		// list for the life of the activity.
		mDrawerList.setAdapter(new LeftAdapter(getMenuTitles()));
		// Prebuilt login prompt, shown when a logged-out user taps a VIP page.
		tishiDialog = new TiShiDialog(MainActivity.this, R.style.logindialog,
				"提示信息", "您尚未登录,请登录查看更多美图", false);
		netUtils = new NetConnectUtils(MainActivity.this);
	

	
		 
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		initActionBar();
		
		// The version check only starts when there is a connection; its result comes back through
		// updateHandler.
		if(netUtils.isConnectInternet()){
			getUpdate();
		}
		
		// A fresh start opens position 1. After recreation the fragment manager restores the pages
		// itself, and only hideTag is brought back, so the next switch hides the page that was
		// left showing.
		if (savedInstanceState == null) {
			selectItem(1);
		} else {
			hideTag = savedInstanceState.getString("hideTag");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Paired with the restore in onCreate. index is not saved, so after recreation the first
		// switch always goes through.
		outState.putString("hideTag", hideTag);
	}
	
	
	/**
	 * 初始化actionbar
	 */
	private void initActionBar() {
		
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.base_actionbar_bg));

		// Looks up the platform's own action bar title view by its system id, then restyles it
		// with size 25, white text and the STXINGKA.TTF asset font.
		int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		TextView title = (TextView) findViewById(titleId);
		title.setTextSize(25.0f);
		title.setTextColor(getResources().getColor(R.color.white));
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "STXINGKA.TTF"); 
		title.setTypeface(typeFace);

		
		// Ties the home icon to the drawer. The toggle is registered as the drawer listener below
		// and is kept in step in onPostCreate and onConfigurationChanged.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.menu_translate, R.string.drawer_open, R.string.drawer_close) {

			@Override
			public void onDrawerClosed(View view) {
				
				// Rebuilds the options menu so onCreateOptionsMenu chooses it again from
				// currentPos, then puts back the page title kept in mTitle.
				invalidateOptionsMenu();
				getSupportActionBar().setTitle(mTitle);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				// While the drawer is open the title is left as it is; only the menu is rebuilt.
				invalidateOptionsMenu();
		
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
	  
		// The join page (10) gets nomain, settings (11) gets loginmain, and every other page gets
		// main. The choice is made again each time the menu is invalidated.
		if(currentPos == 10){
			getSupportMenuInflater().inflate(R.menu.nomain, menu);
		}else if(currentPos == 11){
			getSupportMenuInflater().inflate(R.menu.loginmain, menu);
		}else{
			getSupportMenuInflater().inflate(R.menu.main, menu);
		}
	  
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
	
		// The home icon opens or closes the drawer.
		case android.R.id.home:
			handleNavigationDrawerToggle();
			return true; 
			
		case R.id.menu_login:
			
			
			// While the drawer is open, the menu items only close it and do nothing else.
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.closeDrawer(mDrawerList);
			}else if(myapp.isLogin()){
				
				// Already logged in: only a notice is shown, with no navigation.
				ConfigDialog dialog = new ConfigDialog(MainActivity.this, R.style.logindialog,
						"提示信息", "亲，您已经登录了，赶快去欣赏美图吧！", true);
				
				dialog.show();
			
			}else {
				
				// Not logged in: LoginActivity opens with a slide transition. The builder sets a
				// 500 ms duration, right drag only, and a slide distance of 120 dp converted to
				// pixels, and SkipUtils applies the result.
				SlideFactory factory = new SlideFactory();
				factory.setDuration(500)
					.setALPHA_MAX(1.0f)
					.setIS_DRAG_LEFT(false)
					.setIS_DRAG_RIGHT(true)
					.setMOVE_MODE(101)
					.setBG_MODE(201)
					.setVELOCITY_COE(1500)
					.setSLIDE_COE(DensityUtil.dip2px(this, 120));
					
				SkipUtils.gotoActivity(MainActivity.this, LoginActivity.class, factory);
			}
			
			return true;

		// Opens a page picker for positions 1 to 9. The branches differ only in the position
		// passed to getPageList and JZLBDialog, which later routes the chosen page to that
		// position's fragment. Positions 10 and 11 match no branch and do nothing.
		case R.id.menu_collected:
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
			
				mDrawerLayout.closeDrawer(mDrawerList);
			
			}else if(currentPos == 1){

				List<String> list = getPageList(1);

				// A null list means no page totals are known yet, and an empty list means none
				// match this position; either way a toast is shown instead of the dialog.
				if(list != null && list.size() != 0 ){
                    JZLBDialog dialog = new JZLBDialog(
                            MainActivity.this, R.style.logindialog,
                            "请选择页数" ,1,list);
                    dialog.show();
                }else{
                    Toast.makeText(MainActivity.this, "暂时不可点击", Toast.LENGTH_SHORT).show();
                }
			}else if(currentPos == 2){
				List<String> list = getPageList(2);
				
				if(list != null && list.size() != 0 ){
					JZLBDialog dialog = new JZLBDialog(
							MainActivity.this, R.style.logindialog,
							"请选择页数" ,2,list);
					dialog.show();
				}else{
					Toast.makeText(MainActivity.this, "暂时不可点击", Toast.LENGTH_SHORT).show();
				}
			}else if(currentPos == 3){
				List<String> list = getPageList(3);
				
				if(list != null && list.size() != 0 ){
					JZLBDialog dialog = new JZLBDialog(
							MainActivity.this, R.style.logindialog,
							"请选择页数" ,3,list);
					dialog.show();
				}else{
					Toast.makeText(MainActivity.this, "暂时不可点击", Toast.LENGTH_SHORT).show();
				}
			}else if(currentPos == 4){
				List<String> list = getPageList(4);
				
				if(list != null && list.size() != 0 ){
					JZLBDialog dialog = new JZLBDialog(
							MainActivity.this, R.style.logindialog,
							"请选择页数" ,4,list);
					dialog.show();
				}else{
					Toast.makeText(MainActivity.this, "暂时不可点击", Toast.LENGTH_SHORT).show();
				}
			}else if(currentPos == 5){
				List<String> list = getPageList(5);
				
				if(list != null && list.size() != 0 ){
					JZLBDialog dialog = new JZLBDialog(
							MainActivity.this, R.style.logindialog,
							"请选择页数" ,5,list);
					dialog.show();
				}else{
					Toast.makeText(MainActivity.this, "暂时不可点击", Toast.LENGTH_SHORT).show();
				}
			}else if(currentPos == 6){
				List<String> list = getPageList(6);
				
				if(list != null && list.size() != 0 ){
					JZLBDialog dialog = new JZLBDialog(
							MainActivity.this, R.style.logindialog,
							"请选择页数" ,6,list);
					dialog.show();
				}else{
					Toast.makeText(MainActivity.this, "暂时不可点击", Toast.LENGTH_SHORT).show();
				}
			}else if(currentPos == 7){
				List<String> list = getPageList(7);
				
				if(list != null && list.size() != 0 ){
					JZLBDialog dialog = new JZLBDialog(
							MainActivity.this, R.style.logindialog,
							"请选择页数" ,7,list);
					dialog.show();
				}else{
					Toast.makeText(MainActivity.this, "暂时不可点击", Toast.LENGTH_SHORT).show();
				}
			}else if(currentPos == 8){
				List<String> list = getPageList(8);
				
				if(list != null && list.size() != 0 ){
					JZLBDialog dialog = new JZLBDialog(
							MainActivity.this, R.style.logindialog,
							"请选择页数" ,8,list);
					dialog.show();
				}else{
					Toast.makeText(MainActivity.this, "暂时不可点击", Toast.LENGTH_SHORT).show();
				}
			}else if(currentPos == 9){
				List<String> list = getPageList(9);
				
				if(list != null && list.size() != 0 ){
					JZLBDialog dialog = new JZLBDialog(
							MainActivity.this, R.style.logindialog,
							"请选择页数" ,9,list);
					dialog.show();
				}else{
					Toast.makeText(MainActivity.this, "暂时不可点击", Toast.LENGTH_SHORT).show();
				}
			
			}
			return true;
		

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Builds labels for every page of one category from myapp.totalPageList. The first entry whose
	 * getPosition equals pos gives the count; for example, a total of 3 yields 第1页, 第2页 and 第3页.
	 * Returns null when the shared list is null or empty, and an empty list when no entry matches.
	 */
	private List<String> getPageList(int pos){
		
		if(myapp.totalPageList != null && myapp.totalPageList.size() != 0){
			List<String> list = new ArrayList<String>();
			
			// Stays 0 when no entry matches, so the label loop adds nothing.
			int num = 0;
			for (int i = 0; i < myapp.totalPageList.size(); i++) {
				
				if(pos == myapp.totalPageList.get(i).getPosition()){
					num = myapp.totalPageList.get(i).getTotalPage();
					break;
				}
			}
			
			for (int i = 0; i < num; i++) {
				list.add("第" + (i + 1) + "页");
			}
			
			return list;
		}
		return null;
	}
   
	private void handleNavigationDrawerToggle() {
		if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
			mDrawerLayout.closeDrawer(mDrawerList);
		} else {
			mDrawerLayout.openDrawer(mDrawerList);
		}
	}


	/**
	 * Drawer rows for the menu titles. Its positions exclude the header, so row n here is drawer
	 * position n + 1.
	 */
	private class LeftAdapter extends BaseAdapter {
		private List<String> list;

		public LeftAdapter(List<String> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			// Inflates a new row on every call and ignores convertView, so no visibility state
			// carries over from one row to another.
			View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.left_menu, null);
			RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout);
			ImageView vipMark = (ImageView) view.findViewById(R.id.image2);
			TextView text1 = (TextView) view.findViewById(R.id.text1);
			ImageView arrow = (ImageView) view.findViewById(R.id.image3);

			text1.setText(list.get(position).toString());
			TypefaceHelper.typeface(text1,MyApplication.myApp.getmKatongTypeface());

			// In state 1 the VIP mark shows on rows 4 to 8, which are drawer positions 5 to 9, the
			// same positions DrawerItemClickListener gates behind VIP.
			if(myapp.getState() == 1){
				if(position == 0 || position == 1 || position == 2 || position == 3 || position == 9 || position == 10){
					vipMark.setVisibility(View.GONE);
				}else{
					vipMark.setVisibility(View.VISIBLE);
				}
			}else{
				vipMark.setVisibility(View.GONE);
			}
			
			// The arrow is hidden on these rows and left as the layout sets it elsewhere. Since
			// rows are never reused, no reset is needed.
			if(position == 4 || position == 1 || position == 2 || position == 6 || position == 9 || position == 10){
				arrow.setVisibility(View.GONE);
			}

			return view;
		}

		private class ViewHolder {
			ImageView image1;
			TextView text1;
			RelativeLayout layout;
		}
	}

	/**
	 * Decides whether a tap switches pages at once, needs a login or a connection, or waits for a
	 * VIP lookup.
	 */
	private class DrawerItemClickListener implements
	ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// Position 0 is the header: the check goes back to the current page and nothing
			// switches.
			if(position == 0){
				mDrawerList.setItemChecked(currentPos, true);
			}else if (myapp.getState() == 1) {
                // Positions 5 to 9 need a connection, a login and VIP. Each failed check moves the
                // drawer check back to currentPos, so the highlight matches the page still
                // showing.
                if (position == 5 || position == 6 || position == 7 || position == 8 || position == 9) {
                    if (netUtils.isConnectInternet()) {
                        if (!myapp.isLogin()) {
                            mDrawerList.setItemChecked(currentPos, true);
                            tishiDialog.show();
                        } else if (myapp.isVIP()) {
                            imageLoader.clearMemoryCache();
                            imageLoader.clearDiskCache();
                            selectItem(position);
                        } else {
                            // Not yet known as VIP: the requested position is parked, and the
                            // lookup result decides, through handler, whether
                            // selectItem(selectPos) runs.
                            selectPos = position;
                            getVIP();
                        }
                    } else {
                        mDrawerList.setItemChecked(currentPos, true);
                        ConfigDialog dialog = new ConfigDialog(MainActivity.this, R.style.logindialog,
                                "提示信息", "亲，您没有连网", true);
                        dialog.show();
                    }
                } else {
                    // Free pages in state 1 also empty both caches before switching. In any other
                    // state the switch goes straight through.
                    imageLoader.clearMemoryCache();
                    imageLoader.clearDiskCache();
                    selectItem(position);
                }
            } else {
                selectItem(position);
            }
		
	 }
   }
	
	/**
	 * Position last passed to switchFragment. It starts at -1 so the first switch always runs, and
	 * comparing against it makes repeat taps on the page already showing do nothing.
	 */
	private int index = -1;

	/**
	 * Sets currentPos first, makes the page's fragment on first use, switches to it under its tag,
	 * and titles the bar with the menu title at position - 1. For example, position 10 in state 1
	 * takes 开 通VIP and shows it as 开通VIP. A position with no case only updates the check and
	 * closes the drawer.
	 */
	private void selectItem(int position) {
		currentPos = position;
		switch (position) {
		case 1:
			if (streetSnapGuestFragment == null) {
				streetSnapGuestFragment = new StreetSnapGuestFragment();
			}
			switchFragment(SNAP,streetSnapGuestFragment,
					position);

			setTitle(getMenuTitles().get(position - 1).toString());

			break;
		case 2:
			if (fashionGuestFragment == null) {
				fashionGuestFragment = new FashionGuestFragment();
			}
			switchFragment(
					FASHION,
					fashionGuestFragment,
					position);
			
			setTitle(getMenuTitles().get(position - 1).toString());

			break;
		case 3:
			if (tightBumsGuestFragment == null) {
				tightBumsGuestFragment = new TightBumsGuestFragment();
			}
			switchFragment(
					TIGHT,
					tightBumsGuestFragment,
					position);
			
			setTitle(getMenuTitles().get(position - 1).toString());

			break;
		case 4:
			if (biJiNiGuestFragment == null) {
				biJiNiGuestFragment = new BiJiNiGuestFragment();
			}
			switchFragment(
					BJNI,
					biJiNiGuestFragment,
					position);
			
			setTitle(getMenuTitles().get(position - 1).toString());

			break;

		case 5:
			if (tightBumsVIPFragment == null) {
				tightBumsVIPFragment = new TightBumsVipFragment();
			}
			switchFragment(TIGHTVIP,tightBumsVIPFragment,
					position);

			setTitle(getMenuTitles().get(position - 1).toString());

			break;
		case 6:
			if (fashionVipFragment == null) {
				fashionVipFragment = new FashionVipFragment();
			}
			switchFragment(
					FASHIONVIP,
					fashionVipFragment,
					position);
			setTitle(getMenuTitles().get(position - 1).toString());

			break;
		case 7:
			if (streetSnapVipFragment == null) {
				streetSnapVipFragment = new StreetSnapVipFragment();
			}

			switchFragment(
					SNAPVIP,
					streetSnapVipFragment,
					position);
			
			setTitle(getMenuTitles().get(position - 1).toString());

			break;
		case 8:
			if (biJiNiVipFragment == null) {
				biJiNiVipFragment = new BiJiNiVipFragment();
			}

			switchFragment(
					BJNIVIP,
					biJiNiVipFragment,
					position);
			
			setTitle(getMenuTitles().get(position - 1).toString());

			break;
		case 9:
			if (fengYunFragment == null) {
				fengYunFragment = new FengYunFragment();
			}

			switchFragment(
					FENG,
					fengYunFragment,
					position);
			
			setTitle(getMenuTitles().get(position - 1).toString());

			break;
			
		case 10:
			if (joinUsFragment == null) {
				joinUsFragment = new JoinUsFragment();
			}

			switchFragment(
					JOIN,
					joinUsFragment,
					position);
			
			setTitle(getMenuTitles().get(position - 1).toString());

			break;
		case 11:
			if (settingFragment == null) {
				settingFragment = new SettingFragment();
			}

			switchFragment(
					SET,
					settingFragment,
					position);
			
			setTitle(getMenuTitles().get(position - 1).toString());

			break;

		default:
			break;
		}

		// Runs for every position, including those with no case, so the drawer always ends closed
		// with the requested row checked.
		mDrawerList.setItemChecked(position, true);
		mDrawerLayout.closeDrawer(mDrawerList);

	}
 

	/**
	 * Tag of the page now showing; the next switch hides it. It is saved across recreation.
	 */
	private String hideTag;

	/**
	 * In one transaction, adds the page the first time, shows it on later visits, and hides the
	 * page under hideTag. A call with the position already showing does nothing.
	 */
	public void switchFragment(String tag, Fragment fragment, int position) {
		if (position != index) {
			Fragment tagFragment;
			index = position;
			mFragmentManager = getSupportFragmentManager();
			mFragmentTransaction = mFragmentManager.beginTransaction();

			tagFragment = mFragmentManager.findFragmentByTag(tag);
			// No fragment holds this tag yet, so the page is added to content_frame.
			if (tagFragment == null) {
				mFragmentTransaction.add(R.id.content_frame, fragment,
						tag);
			} else if (tagFragment != fragment) {
				// restored with the activity: the new instance the field holds takes its place
				mFragmentTransaction.remove(tagFragment).add(R.id.content_frame, fragment, tag);
			} else {
				// The same instance was added and hidden earlier, so it is shown again with its
				// state kept.
				mFragmentTransaction.show(tagFragment);
			}

			// The page being left is hidden, not removed, so switching back restores it as it was.
			tagFragment = mFragmentManager.findFragmentByTag(hideTag);

			if (tagFragment != null) {
				mFragmentTransaction.hide(tagFragment);
			}

			// Recorded before the commit, so the next call hides this page.
			hideTag = tag;
			// commit is asynchronous; the transaction is applied later on the main thread.
			mFragmentTransaction.commit();
		}

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Syncs the drawer indicator with the drawer's state once restoration has run.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Passes configuration changes to the toggle so its indicator stays correct.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Strips every space before display, so 更 多 becomes 更多. mTitle keeps the stripped text for
		// onDrawerClosed to restore.
		mTitle = title.toString().replaceAll(" ", "");
		getSupportActionBar().setTitle(mTitle);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back from settings returns to position 1. From the join page it does so only while
		// JoinUsFragment.isZhiFu is false, a flag onActivityResult clears. On any other page the
		// exit dialog asks first.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if(currentPos == 11){
				selectItem(1);
			}else if(currentPos == 10){
				if(!JoinUsFragment.isZhiFu){
					selectItem(1);
				}
			}else{
				ExitDialog dialog = new ExitDialog(MainActivity.this, R.style.logindialog,
						"提示信息", "亲，您真的要离开吗？", true);
				dialog.show();
			}
		}

		// Returns false on every path, including back.
		return false;
	}

	/**
	 * Lets other code show a short toast through this activity's ToastUtils.
	 */
	public void toastMsg(String str) {
		toastUtils.myToast(str, Toast.LENGTH_SHORT);
	}
	
	 /**
	  * Plain string list for the page picker in JZLBDialog. Each label gets its own
	  * fangxing_dialog_item row, inflated fresh on every call.
	  */
	 class FangXingAdapter extends BaseAdapter {

			private LayoutInflater mInflater;
			List<String> list;

			public FangXingAdapter(Context context, List<String> list) {
				this.mInflater = LayoutInflater.from(context);
				this.list = list;

			}

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public Object getItem(int position) {
				return list.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				convertView = mInflater.inflate(R.layout.fangxing_dialog_item, null);

				TextView text = (TextView) convertView
						.findViewById(R.id.fangxingtext);

				text.setText(list.get(position).toString());
				return convertView;
			}

		}

	 /**
	  * Page picker. categoryPos names the drawer position whose fragment receives the choice, and
	  * list holds the page labels from getPageList.
	  */
	 class JZLBDialog extends Dialog {
		 
         private TextView title;

         private String titleStr;

         private ListView listView;

         private FangXingAdapter fangXingAdapter;
		 
		 private int categoryPos;
		 List<String> list;
         
		public JZLBDialog(Context context, int theme, String title, int categoryPos, List<String> list) {
        	 super(context, theme);
        	 this.titleStr = title;
        	 this.categoryPos = categoryPos;
        	 this.list = list;
          }
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.jianzhuleibie_dialog);
			// Tapping outside closes the dialog without picking a page.
			setCanceledOnTouchOutside(true);

			findView();
		}

		private void findView() {
			title = (TextView) findViewById(R.id.title);

            listView = (ListView) findViewById(R.id.fangchanlistview);

            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            title.setText(titleStr);
            fangXingAdapter = new FangXingAdapter(MainActivity.this,
            		list);
            listView.setAdapter(fangXingAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                            
                            view.setSelected(true);

                            // Sends ten times the zero-based row as a string, then 1 and the row;
                            // for example, the third row sends "20", 1, 2. A page whose fragment
                            // has not been made yet is skipped.
                            if(categoryPos == 1){
	                            if(streetSnapGuestFragment != null){
	                            	streetSnapGuestFragment.getMsg((position * 10) + "", 1, position);
	                            }
                            }else if(categoryPos == 2){
                            	if(fashionGuestFragment != null){
                            		fashionGuestFragment.getMsg((position * 10) + "", 1,position);
                            	}
                            }else if(categoryPos == 3){
                            	if(tightBumsGuestFragment != null){
                            		tightBumsGuestFragment.getMsg((position * 10) + "", 1,position);
                            	}
                            }else if(categoryPos == 4){
                            	if(biJiNiGuestFragment != null){
                            		biJiNiGuestFragment.getMsg((position * 10) + "", 1,position);
                            	}
                            }else if(categoryPos == 5){
                            	if(tightBumsVIPFragment != null){
                            		tightBumsVIPFragment.getMsg((position * 10) + "", 1,position);
                            	}
                            }else if(categoryPos == 6){
                            	if(fashionVipFragment != null){
                            		fashionVipFragment.getMsg((position * 10) + "", 1,position);
                            	}
                            }else if(categoryPos == 7){
                            	if(streetSnapVipFragment != null){
                            		streetSnapVipFragment.getMsg((position * 10) + "", 1,position);
                            	}
                            }else if(categoryPos == 8){
                            	if(biJiNiVipFragment != null){
                            		biJiNiVipFragment.getMsg((position * 10) + "", 1,position);
                            	}
                            }else if(categoryPos == 9){
                            	if(fengYunFragment != null){
                            		fengYunFragment.getMsg((position * 10) + "", 1,position);
                            	}
                            }
                            // Closes after any tap, even when no fragment received the choice.
                            dismiss();
                    }
            });
	}
	}
	 
		
	/**
	 * Confirmation before leaving, built on the tishidialog layout with its two buttons
	 * relabelled.
	 */
	private class ExitDialog extends Dialog {

		private boolean isTouch = false;

		private Button denglu_btn;

		private Button quxiao_btn;
		
		private TextView title_textview;
		
		private TextView content_textview;

		private String title;

		private String content;

		private Context context;

		public ExitDialog(Context context, int theme, String title,
				String content, boolean isTouch) {
			super(context, theme);
			this.context = context;
			this.content = content;
			this.title = title;
			this.isTouch = isTouch;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);	
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.tishidialog);
			setCanceledOnTouchOutside(isTouch);
			initView();
		}

		private void initView() {

			title_textview = (TextView) findViewById(R.id.title);	
			content_textview = (TextView) findViewById(R.id.content);	
			denglu_btn = (Button) findViewById(R.id.denglu_btn);
			quxiao_btn = (Button) findViewById(R.id.quxiao_btn);
			
			TypefaceHelper.typeface(title_textview, MyApplication.myApp.getmKatongTypeface());
        	TypefaceHelper.typeface(content_textview, MyApplication.myApp.getmKatongTypeface());
			
			// denglu_btn keeps the activity open (待会儿离开), and quxiao_btn leaves (现在离开).
			denglu_btn.setText("待会儿离开");
			quxiao_btn.setText("现在离开");
			title_textview.setText(title);
			content_textview.setText(content);
            initClick();
		}
		
		private void initClick() {
			
			denglu_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
		        public void onClick(View v) {

					dismiss();

				}
			});
			
			quxiao_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
		        public void onClick(View v) {
                    dismiss();
					// The dialog is closed before the activity finishes, so its window goes away
					// first.
					finish();
				}
			});
		}
	}
	
	/**
	 * Returns a new list on each call: 11 titles in state 1, for drawer positions 1 to 11, and
	 * otherwise 5 titles, for positions 1 to 5. selectItem reads index position - 1, so this order
	 * must match its cases and the VIP rows in LeftAdapter.
	 */
	private List<String> getMenuTitles() {
		List<String> list = new ArrayList<String>();
		if (myapp.getState() == 1) {
			list.add("时尚街拍");
			list.add("丝袜街拍");
			list.add("紧身牛仔");
			list.add("比基尼街拍");
			list.add("紧身牛仔");
			list.add("丝袜街拍");
			list.add("时尚街拍");
			list.add("比基尼街拍");
			list.add("风韵街拍");
			list.add("开 通VIP");
			list.add("更 多");

		} else {
			list.add("纪实摄影");
			list.add("风光花草");
			list.add("人像摄影");
			list.add("地方影像");
			list.add("鸟鱼虫兽");
		}
		return list;
	}
	
	@Override
	protected void onDestroy() {
	  super.onDestroy();
	  if (instance == this) {
	    instance = null;
	  }
	  // Both image caches, memory and disk, are emptied whenever the activity is destroyed.
	  imageLoader.clearMemoryCache();
	  imageLoader.clearDiskCache();
	
	}
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only results that carry data are handled. The pay_result extra is shown as it is, and
	    // JoinUsFragment.isZhiFu is cleared so that back on the join page leaves it again.
	    if (data != null) {
	      String msg = data.getExtras().getString("pay_result");
	      AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);  
		  builder.setTitle("支付结果通知");  
		  builder.setMessage(msg);  
		  builder.setInverseBackgroundForced(true);
		  builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {  
		      public void onClick(DialogInterface dialog, int which) {  
		           
		        dialog.dismiss();  
		      }  
		  });  
		  builder.create().show();
		  JoinUsFragment.isZhiFu = false;
	    }
	}
	
	@Override
	public void onLowMemory() {
	  // Empties both image caches before passing the call on.
	  imageLoader.clearMemoryCache();
      imageLoader.clearDiskCache();
      super.onLowMemory();
	}
    @Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}
	/**
	 * Set by updateHandler and read later by the 是 button, which runs after the handler has
	 * returned.
	 */
	String updateUrl = "";
    
    /**
     * 获取版本更新
     */
	private void getUpdate() {
		// The request runs off the main thread. The reply goes to updateHandler as what 16
		// carrying the body, and any exception as what 17.
		new Thread() {
			
			@Override
			public void run() {
				try {
					
					String result = HttpUtils.sendPostRequestHttpClient(
							"https://api.example/Home/Version/index?", HttpUrls.getUpdate());
					Message msg = Message.obtain(updateHandler,16, result);
					msg.sendToTarget();

				} catch (Exception e) {
					Message msg = Message.obtain(updateHandler, 17);
					msg.sendToTarget();
					e.printStackTrace();
				}
			}

		}.start();
	}
	
	Handler updateHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// A reply that arrives after finish is dropped, so no dialog is attached to a closing
			// activity.
			if (isFinishing()) {
				return;
			}
			// Only 16 is handled, so a failed request (17) shows nothing.
			switch (msg.what) {
			case 16:
				String result = (String) msg.obj;
				if(!StringUtil.isBlank(result)){
					try {
						JSONObject jsonObject = new JSONObject(result);
						if(jsonObject.has("resultcode")){
							// The prompt needs resultcode "0", a result object and a code. Any
							// code not equal to the installed version string prompts, whether it
							// is higher or lower.
							if(jsonObject.getString("resultcode").equals("0")){
								if(jsonObject.has("result")){
									JSONObject resultJson = jsonObject.getJSONObject("result");
									if(resultJson.has("code")){
										String code = resultJson.getString("code");
										String version = AppUtils.getVersion(MainActivity.this);
										if(!code.equals(version)){
											String content = "";
											if(resultJson.has("content")){
												content = resultJson.getString("content");
											}
											if(resultJson.has("url")){
												updateUrl = resultJson.getString("url");
											}
											
											AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
									        builder.setIcon(R.drawable.logo);
									        builder.setTitle("版本更新");
									        builder.setMessage(content);
									        
									        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
									            @Override
									            public void onClick(DialogInterface dialog, int which) {
									              
									            	// The download uses updateUrl, which was stored
									            	// above from the same reply.
									            	DownloadDialog downloadDialog = new DownloadDialog(MainActivity.this,updateUrl);
									            	downloadDialog.show();
									            	downloadDialog.setCanceledOnTouchOutside(true);
									            }
									        });
									        // 否 only closes the dialog.
									        builder.setNegativeButton("否", new DialogInterface.OnClickListener(){
									            @Override
									            public void onClick(DialogInterface dialog, int which){
									            }
									        });
									        builder.create().show();
										}
									}
								}
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
				
			}
		}
	};

	/**
	 * Receives the VIP lookup from getVIP: what 16 carries the body, and 17 signals a failed
	 * request.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 16:
				String result = (String) msg.obj;
				// A blank body is treated the same as no VIP.
				if (!StringUtil.isBlank(result)) {
					DebugLog.i("message", "获取VIP信息---------->>>" + result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.has("result")) {
							JSONObject json = jsonObject.getJSONObject("result");
							if (json.has("vip")) {
								// vip "0" means not VIP. Otherwise, overduedate "0" means expired,
								// and any other overduedate marks the user as VIP and opens the
								// parked selectPos. A VIP reply without overduedate does nothing.
								if (json.getString("vip").equals("0")) {
									// Moves the drawer check back to the page still showing before
									// the prompt appears.
									mDrawerList.setItemChecked(currentPos, true);
									VIPDialog dialog = new VIPDialog(MainActivity.this,R.style.logindialog,
											"提示信息", "请开通VIP查看更多美图", false);
									dialog.show();
								} else {
									if (json.has("overduedate")) {
										if (json.getString("overduedate").equals("0")) {
											mDrawerList.setItemChecked(currentPos, true);
											
											VIPDialog dialog = new VIPDialog(MainActivity.this,R.style.logindialog,
													"提示信息", "您的VIP已过期，为了您能够欣赏到更多美图，请您重新办理VIP！", false);
											dialog.show();
										}else{
											// Cached in myapp, so later taps on VIP pages skip the
											// lookup.
											myapp.setVIP(true);
											selectItem(selectPos);
										}	
									}								
								}
							}
						}

					} catch (JSONException e) {

						e.printStackTrace();
					}
					
				}else{
					VIPDialog dialog = new VIPDialog(MainActivity.this,R.style.logindialog,
							"提示信息", "请开通VIP查看更多美图", false);
					dialog.show();
				}
				break;

			case 17:
				VIPDialog dialogs = new VIPDialog(MainActivity.this,R.style.logindialog,
						"提示信息", "请开通VIP查看更多美图", false);
				dialogs.show();
				
				break;
				
			default:
				break;

			}
		};
	};
	
	private void getVIP(){
		// The user id is read on the main thread before the thread starts. This method is only
		// called after isLogin() is true.
		final Map<String, String> map = HttpUrls.getVIP(myapp.getCurrentUser().getMid());
		new Thread() {
			@Override
			public void run() {
				try {
					String result = HttpUtils.sendPostRequestHttpClient("http://api.example/Home/Charge/getVip?", map);
					Message msg = Message.obtain(handler, 16,result);
					msg.sendToTarget();
				} catch (Exception e) {
					Message msg = Message.obtain(handler, 17);
					msg.sendToTarget();
					e.printStackTrace();
				}

			}
		}.start();
	}
	
	/**
	 * One-button notice whose button closes it and opens the join page, position 10.
	 */
	private class VIPDialog extends Dialog {

		private boolean isTouch = false;

		private Button config_btn;

		private TextView title_textview;
		
		private TextView content_textview;

		private String title;

		private String content;

		private Context context;

		public VIPDialog(Context context, int theme, String title,
				String content, boolean isTouch) {
			super(context, theme);
			this.context = context;
			this.content = content;
			this.title = title;
			this.isTouch = isTouch;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);	
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.configdialog);
			// Every caller here passes false, so tapping outside never closes it.
			setCanceledOnTouchOutside(isTouch);
			initView();
		}

		private void initView() {

			title_textview = (TextView) findViewById(R.id.title);	
			content_textview = (TextView) findViewById(R.id.content);	
			config_btn = (Button) findViewById(R.id.config_btn);
			
			TypefaceHelper.typeface(title_textview, MyApplication.myApp.getmKatongTypeface());
        	TypefaceHelper.typeface(content_textview, MyApplication.myApp.getmKatongTypeface());
			
			title_textview.setText(title);
			content_textview.setText(content);
            initClick();
		}
		
		private void initClick() {
			
			config_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
		        public void onClick(View v) {
					dismiss();
					// Opening position 10 sets currentPos to 10, which switches the menu and the
					// back key to the join-page rules.
					selectItem(10);
				}
			});
		}
	}
	
	 @Override
	public void onResume() {
		super.onResume();
		//友盟统计写在onResume中
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
        // Ends the page and the session started in onResume; the two calls must stay paired.
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(mContext);
	}
	
	// 设置半透明状态栏，在onCreate(Bundle savedInstanceState)中调用
		private void setTranslucentStatus() {
			// The translucent status flag exists only from KitKat on. Older versions skip it but
			// still get the tint manager below.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				Window win = getWindow();
				WindowManager.LayoutParams winParams = win.getAttributes();
				final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
				winParams.flags |= bits;
				win.setAttributes(winParams);
			}

			SystemStatusManager tintManager = new SystemStatusManager(this);
			tintManager.setStatusBarTintEnabled(true);

			tintManager.setStatusBarTintResource(0);
		
		}

	
	/**
	 * Shows one picture chosen by an index argument. It must be created with arguments holding
	 * ARG_PLANET_NUMBER, an index into planets_array.
	 */
	public static class PlanetFragment extends Fragment {
        public static final String ARG_PLANET_NUMBER = "planet_number";

        public PlanetFragment() {
            // Empty constructor required for fragment subclasses
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_planet, container, false);
            int i = getArguments().getInt(ARG_PLANET_NUMBER);
            String planet = getResources().getStringArray(R.array.planets_array)[i];

            // The drawable is found by the entry's lowercase name; for example, an entry Xy looks
            // up drawable xy. getIdentifier returns 0 when no such drawable exists.
            int imageId = getResources().getIdentifier(planet.toLowerCase(Locale.getDefault()),
                            "drawable", getActivity().getPackageName());
            ((ImageView) rootView.findViewById(R.id.image)).setImageResource(imageId);
            // Goes through the activity's setTitle override, which strips spaces.
            getActivity().setTitle(planet);
            return rootView;
        }
    }
}
