/*
 * An empty BaseFragment subclass whose helper fields come from onAttach.
 */
package com.ixbemex.ui.fragment;

import com.ixbemex.ui.basefragment.BaseFragment;

public class VipLoginFragment extends BaseFragment {
}
