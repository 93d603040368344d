/*
 * Bottom navigation bar whose items come from a fixed layout: construction inflates it and
 * collects each NavigationItem child, giving each one a click that selects by its tag. Selecting
 * by tag asks the registered listener first and only moves the highlight when it agrees. Badges
 * are set per tag through notify, and getTabList turns the items into tab links.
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

public class NavigationGroup extends LinearLayout {
    private static final String TAG = "NavigationGroup";
    private String logTag = NavigationGroup.class.getSimpleName();
    private int mSelectedItemId = -1;
    private String mSelectedItemTag;
    private final List<NavigationItem> navigationItems = new ArrayList<>();
    private OnNavigationItemSelectedTagListener tagListener;
    private boolean debug;

    public NavigationGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor preview, so the item list stays empty there.
        if (!isInEditMode()) {
            initView();
        }
    }

    private void initView() {
        View view = inflate(getContext(), R.layout.group_navigation, this);
        LinearLayout navigationItemLayout = (LinearLayout) view.findViewById(R.id.navigationItemLayout);
        int childCount = navigationItemLayout.getChildCount();
        if (childCount <= 0) {
            if (debug) {
                Log.e(logTag, "没有子条目");
            }
            return;
        }

        for (int i = 0; i < childCount; i++) {
            // Each child of navigationItemLayout must be a NavigationItem with a tag set, since
            // the cast and the click handler's getTag().toString() depend on it.
            final NavigationItem item = (NavigationItem) navigationItemLayout.getChildAt(i);

            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(item.getTag().toString());
                }
            });
            navigationItems.add(item);
        }
    }

    /**
     * Returns quietly when the tag is empty, the bar isn't visible, no listener is set or the
     * listener returns false; otherwise items whose tag equals it become selected and all others
     * are cleared, e.g. "/cart.html" highlights the cart item only.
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
        for (NavigationItem item : navigationItems) {
            select(item, tag.equals(item.getTag().toString()));
        }
    }

    /**
     * Unlike select(String), this ignores visibility and the listener and matches on view id; an
     * id that matches no item clears every selection.
     */
    public void select(@IdRes int id) {
        for (NavigationItem item : navigationItems) {
            select(item, id == item.getId());
        }
    }

    /**
     * Updates the badge of each item whose tag matches; while the bar is hidden the count is
     * dropped.
     */
    public void notify(String tag, int count) {
        if (getVisibility() != VISIBLE) {
            L.d(TAG, "当前导航栏未显示，不处理选中事件");
            return;
        }
        for (NavigationItem item : navigationItems) {
            if (TextUtils.equals(item.getTag().toString(), tag)) {
                item.notify(count);
            }
        }
    }

    /**
     * Changes an item only when its state differs; mSelectedItemTag records the last item switched
     * on and is kept when items are cleared.
     */
    private void select(NavigationItem item, boolean state) {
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

    /**
     * Adds a long-press on the last item that opens DebugUrlDialog; setting debug to false later
     * leaves it in place.
     */
    public void setDebug(Boolean debug) {
        this.debug = debug;
        if (debug) {
            NavigationItem item = navigationItems.get(navigationItems.size() - 1);
            item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new DebugUrlDialog(getContext()).show();
                    return true;
                }
            });
        }
    }

    /**
     * One MKTab per item in layout order, each with only the link that NavigationItem.getTab sets.
     */
    public List<MKTab> getTabList() {
        List<MKTab> tabList = new ArrayList<>();
        for (NavigationItem item : navigationItems) {
            tabList.add(item.getTab());
        }
        return tabList;
    }

    public interface OnNavigationItemSelectedTagListener {
        boolean onSelected(String tag);
    }
}
