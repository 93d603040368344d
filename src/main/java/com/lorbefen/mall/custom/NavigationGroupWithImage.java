/*
 * Bottom navigation bar built at run time from a list of MKTab entries rather than a fixed layout.
 * initView must be called before the other methods have any items to act on; it rebuilds the row
 * from scratch, with one equally wide NavigationItemWithImage per tab, each tagged with the path
 * of its link. Selection, badges and the listener's veto then work as in NavigationGroup, keyed on
 * those tags.
 */
package com.lorbefen.mall.custom;

import android.content.Context;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.brilelia.lib.business.home.MKTab;
import com.brilelia.lib.utils.L;
import com.lorbefen.mall.R;
import com.lorbefen.mall.utils.DebugUrlDialog;

import java.util.ArrayList;
import java.util.List;

public class NavigationGroupWithImage extends LinearLayout {
    private static final String TAG = "NavigationGroupWithImage";
    private String logTag = NavigationGroupWithImage.class.getSimpleName();
    private int mSelectedItemId = -1;
    private String mSelectedItemTag;
    private final List<NavigationItemWithImage> navigationItems = new ArrayList<>();
    private OnNavigationItemSelectedTagListener tagListener;
    private boolean debug;

    /**
     * Inflates nothing; the bar stays empty until initView is called.
     */
    public NavigationGroupWithImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initView(List<MKTab> tabList) {
        View view = inflate(getContext(), R.layout.group_navigation_image, this);
        LinearLayout navigationItemLayout = (LinearLayout) view.findViewById(R.id.navigationItemLayout);
        int tabCount = tabList.size();
        // An empty list hides the whole bar, which also turns select(String) and notify into
        // no-ops, and returns before any earlier items are removed.
        if (tabCount <= 0) {
            if (debug) {
                Log.e(logTag, "没有子条目");
            }
            setVisibility(View.GONE);
            return;
        }
        //以下是重绘操作
        navigationItemLayout.removeAllViews();
        navigationItems.clear();
        // Width 0 with weight 1 splits the row evenly, e.g. four tabs each take a quarter.
        LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        for (int i = 0; i < tabCount; i++) {
            final NavigationItemWithImage item = new NavigationItemWithImage(getContext());
            // setMkTab sets the tag from the link path and starts loading both icons.
            item.setMkTab(tabList.get(i));

            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(item.getTag().toString());
                }
            });
            navigationItems.add(item);
            navigationItemLayout.addView(item, lp);
        }
    }

    /**
     * Empty tag, hidden bar, missing listener or a false answer from the listener all stop the
     * selection; otherwise only items with an equal tag stay selected.
     */
    public void select(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        if (getVisibility() != VISIBLE) {
            L.d(TAG, "当前导航栏未显示，不处理选中事件");
            return;
        }
        if (null == tagListener || !tagListener.onSelected(tag)) {
            return;
        }
        for (NavigationItemWithImage item : navigationItems) {
            select(item, tag.equals(item.getTag().toString()));
        }
    }

    /**
     * Bypasses the visibility and listener checks and matches on view id.
     */
    public void select(@IdRes int id) {
        for (NavigationItemWithImage item : navigationItems) {
            select(item, id == item.getId());
        }
    }

    /**
     * Sets the badge count on items with a matching tag, only while the bar is visible.
     */
    public void notify(String tag, int count) {
        if (getVisibility() != VISIBLE) {
            L.d(TAG, "当前导航栏未显示，不处理选中事件");
            return;
        }
        for (NavigationItemWithImage item : navigationItems) {
            if (TextUtils.equals(item.getTag().toString(), tag)) {
                item.notify(count);
            }
        }
    }

    private void select(NavigationItemWithImage item, boolean state) {
        if (state) {
            if (!item.isSelected()) {
                item.setSelected(true);
                mSelectedItemTag = item.getTag().toString();
            }
        } else if (item.isSelected()) {
            item.setSelected(false);
        }
    }

    public int getSelectedItemId() {
        return this.mSelectedItemId;
    }

    public String getSelectedItemTag() {
        return this.mSelectedItemTag;
    }

    public OnNavigationItemSelectedTagListener getOnNavigationItemSelectedTagListener() {
        return tagListener;
    }

    public void setOnNavigationItemSelectedTagListener(OnNavigationItemSelectedTagListener tagListener) {
        this.tagListener = tagListener;
    }

    public Boolean getDebug() {
        return debug;
    }

    public void setDebug(Boolean debug) {
        this.debug = debug;

        // With no items yet there is nothing to attach the long-press to, so setDebug has effect
        // only after initView.
        if (navigationItems.size() == 0) {
            return;
        }

        if (debug) {
            NavigationItemWithImage item = navigationItems.get(navigationItems.size() - 1);
            item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new DebugUrlDialog(getContext()).show();
                    return true;
                }
            });
        }
    }

    public interface OnNavigationItemSelectedTagListener {
        boolean onSelected(String tag);
    }
}
