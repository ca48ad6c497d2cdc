/*
 * Fills the network helper, MyApplication and ImageLoader fields when the fragment attaches to an
 * activity. They are null before onAttach and ready from onCreate onward.
 */
package com.ixbemex.ui.basefragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.ixbemex.app.MyApplication;
import com.ixbemex.utils.NetConnectUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Fragment基类：onAttach时准备好网络判断、Application和图片加载
 */
public class BaseFragment extends Fragment {

	protected NetConnectUtils netUtils;
	protected MyApplication myApp;
	protected ImageLoader imageLoader;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		netUtils = new NetConnectUtils(activity);
		myApp = (MyApplication) activity.getApplication();
		imageLoader = ImageLoader.getInstance();
	}
}
