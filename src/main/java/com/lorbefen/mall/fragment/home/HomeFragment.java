/*
 * A fragment that takes click events but does nothing with them and holds only a tag.
 */
package com.lorbefen.mall.fragment.home;

import android.view.View;

import com.lorbefen.mall.fragment.BaseFragment;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = HomeFragment.class.getSimpleName();


    @Override
    public void onClick(View v) {
    }
}
