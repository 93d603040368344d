/*
 * Shows the user's saved goods and shops as two fragments stacked in one container. Tabs show one
 * fragment and hide the other, and a title-bar button toggles an edit mode with a select-all
 * footer and a delete action. onCreate injects the views, builds and adds the fragments, wires the
 * listeners and then forces the initial edit and display state, in that order, since each step
 * uses what the one before set up. mDisplayState decides which fragment gets select-all, delete
 * and checkbox updates, while mEditState is pushed to both fragments at once. Without multi-mall,
 * the shop slot holds a placeholder fragment and the category bar is hidden.
 */
package com.lorbefen.mall.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brilelia.lib.business.session.BizInfo;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.custom.TitleBar;
import com.lorbefen.mall.custom.needinflate.CheckButton;
import com.lorbefen.mall.fragment.CollectionFragment;
import com.lorbefen.mall.fragment.DumyCollectionFragment;
import com.lorbefen.mall.fragment.GoodsCollectionFragment;
import com.lorbefen.mall.fragment.ShopCollectionFragment;
import com.lorbefen.mall.utils.InjectUtils;

public class MyCollectionActivityM extends BaseFragmentActivity
{
    private static final int LAYOUT = R.layout.activity_my_collection_m ;
    /**
     * Display and edit states reuse the values 1 and 2, so the DEFAULT constants are aliases: the
     * default display is goods (1) and the default edit state is normal (2). The switches compare
     * against these ints, so a new state needs a value distinct within its own group.
     */
    private static final int STATE_DIAPLAY_SHOP = 2 ;
    private static final int STATE_DISPLAY_DEFAULT = 1 ;
    private static final int STATE_DISPLAY_GOODS = 1 ;
    private static final int STATE_EDIT_DEFAULT = 2 ;
    private static final int STATE_EDIT_EDIT = 1 ;
    private static final int STATE_EDIT_NORMAL = 2 ;
    /**
     * Read once in init; only isMultiMall is consulted here.
     */
    BizInfo mBizInfo ;
    @ViewInject(R.id.category_bar)
    private ViewGroup mCategoryBar ;
    @ViewInject(R.id.collection_delete)
    private TextView mDeleteButton ;
    private Dialog mDeleteDialog ;
    @ViewInject(R.id.goods)
    private TextView mGoodButton ;
    /**
     * Both fragment fields use the shared CollectionFragment type, so setEdit, deleteSelected,
     * isAllSelected and changeSelectedAllState are called the same way whether mShopsFragment is
     * the shop list or the placeholder.
     */
    CollectionFragment mGoodsFragment ;
    CollectionFragment.Listener mGoodsFragmentListener ;
    @ViewInject(R.id.select_button)
    private CheckButton mSelectButton ;
    @ViewInject(R.id.select_layout)
    private View mSelectFooter ;
    @ViewInject(R.id.select_lay)
    private View mSelectLay ;
    @ViewInject(R.id.shop)
    private TextView mShopButton ;
    CollectionFragment mShopsFragment ;
    CollectionFragment.Listener mShopsFragmentListener ;
    @ViewInject(R.id.title_collection)
    private TitleBar mTitleBar ;
    /**
     * The fields start out equal to the states initState applies, which is why initState passes
     * false to force both switches instead of relying on a change.
     */
    private int mDisplayState = STATE_DISPLAY_DEFAULT ;
    private int mEditState = STATE_EDIT_DEFAULT ;

    /**
     * Deletes the selected entries in whichever fragment is displayed; it is reached only from the
     * confirm button of the delete dialog. A display state other than 1 or 2 matches no case and
     * deletes nothing.
     */
    private void deleteSelected() {
        switch (this.mDisplayState) {
            case STATE_DISPLAY_GOODS:
                this.mGoodsFragment.deleteSelected() ;
                break;
            case STATE_DIAPLAY_SHOP:
                this.mShopsFragment.deleteSelected() ;
                break;
        }
    }

    /**
     * Must run after view injection, since it may hide mCategoryBar, and before initView, which
     * attaches listeners to the two fragments created here.
     */
    private void init() {
        this.mBizInfo = MKStorage.getBizInfo() ;
        this.mGoodsFragment = new GoodsCollectionFragment() ;
        if (this.mBizInfo.isMultiMall()) {
            this.mShopsFragment = new ShopCollectionFragment() ;
        } else {
            this.mShopsFragment = new DumyCollectionFragment() ;
            this.mCategoryBar.setVisibility(View.GONE);
        }
        // Both fragments go into the same container; which one is seen is decided later by
        // switchDisplayState through show/hide. Those restored after a recreation go first.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            getSupportFragmentManager().beginTransaction().remove(restored).commit();
        }
        // Each add is its own transaction and both fragments start out visible;
        // switchDisplayState, called from initState, then hides one of them.
        getSupportFragmentManager().beginTransaction().add(R.id.container, this.mGoodsFragment).commit();
        getSupportFragmentManager().beginTransaction().add(R.id.container, this.mShopsFragment).commit();
    }

    /**
     * Passing false forces both switches even though the fields already hold these states, so the
     * title text, footer visibility, fragment edit flags and tab selection are all set on first
     * show.
     */
    private void initState() {
        switchEditState(this.mEditState, false);
        switchDisplayState(this.mDisplayState, false);
    }

    /**
     * Wires taps to state changes: tabs go through switchDisplayState, the title's right button
     * flips edit/normal, the footer's select area toggles select-all in the visible fragment, and
     * the delete text opens the confirmation dialog.
     */
    private void initView() {
        this.mGoodButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                MyCollectionActivityM.this.switchDisplayState(STATE_DISPLAY_GOODS);
            }
        });
        this.mShopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MyCollectionActivityM.this.switchDisplayState(STATE_DIAPLAY_SHOP);
            }
        });
        this.mTitleBar.setOnRightClickListener(new TitleBar.OnRightClickListener() {
            public void onRightClick() {
                // Each tap moves from one edit state to the other; switchEditState(int) acts only
                // on a real change, and here the target always differs from the current state.
                switch (MyCollectionActivityM.this.mEditState) {
                    case STATE_EDIT_EDIT:
                        MyCollectionActivityM.this.switchEditState(STATE_EDIT_NORMAL);
                        break;
                    case STATE_EDIT_NORMAL:
                        MyCollectionActivityM.this.switchEditState(STATE_EDIT_EDIT);
                }
            }
        });
        this.mSelectLay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switch (MyCollectionActivityM.this.mDisplayState) {
                    case STATE_DISPLAY_GOODS:
                        MyCollectionActivityM.this.mGoodsFragment.changeSelectedAllState();
                        break;
                    case STATE_DIAPLAY_SHOP:
                        MyCollectionActivityM.this.mShopsFragment.changeSelectedAllState();
                        break;
                }
            }
        });
        this.mDeleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MyCollectionActivityM.this.showDeleteDialog();
            }
        });
        // A fragment reports changes to its all-selected state, and only the displayed fragment's
        // listener updates the footer check button, so a hidden fragment cannot overwrite it. On
        // each tab change, switchDisplayState re-reads isAllSelected to catch up.
        this.mGoodsFragmentListener = new CollectionFragment.Listener() {
            public void onAllSelectedStateChange(boolean isSelectedAll) {
                if (MyCollectionActivityM.this.mDisplayState == STATE_DISPLAY_GOODS) {
                    MyCollectionActivityM.this.selectAllButton(isSelectedAll);
                }
            }
        };
        this.mShopsFragmentListener = new CollectionFragment.Listener() {
            public void onAllSelectedStateChange(boolean isSelectedAll) {
                if (MyCollectionActivityM.this.mDisplayState == STATE_DIAPLAY_SHOP) {
                    MyCollectionActivityM.this.selectAllButton(isSelectedAll);
                }
            }
        };
        // The listeners are created in this method, so they are attached here, after init has
        // created both fragments.
        this.mGoodsFragment.setmListener(this.mGoodsFragmentListener);
        this.mShopsFragment.setmListener(this.mShopsFragmentListener);
    }

    private void notifyDataSetChange() {
    }

    private void selectAllButton(boolean isAll) {
        this.mSelectButton.check(isAll);
    }

    /**
     * Builds the confirmation dialog on the first call and reuses it afterwards, so its listeners
     * are attached only once. method_one only dismisses; method_two runs deleteSelected and then
     * dismisses. Touching outside the dialog or pressing back cancels it without deleting.
     */
    private void showDeleteDialog() {
        if (this.mDeleteDialog == null) {
            this.mDeleteDialog = new Dialog(this, R.style.dialog_loaing);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_choose, null);
            TextView tv = (TextView) view.findViewById(R.id.pay_type_label);
            tv.setText("确定删除吗？");
            this.mDeleteDialog.setContentView(view);
            this.mDeleteDialog.setCancelable(true);
            this.mDeleteDialog.setCanceledOnTouchOutside(true);
            Button button1 = (Button) this.mDeleteDialog.findViewById(R.id.method_one);
            Button button2 = (Button) this.mDeleteDialog.findViewById(R.id.method_two);
            button1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    MyCollectionActivityM.this.mDeleteDialog.dismiss();
                }
            });
            button2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    MyCollectionActivityM.this.deleteSelected();
                    MyCollectionActivityM.this.mDeleteDialog.dismiss();
                }
            });
        }
        this.mDeleteDialog.show();
    }

    /**
     * Tab taps pass false, which forces the switch even when the tab is already shown, so
     * re-tapping a tab re-runs show/hide and refreshes the footer check.
     */
    private void switchDisplayState(int newState) {
        switchDisplayState(newState, false);
    }

    /**
     * condition true applies the change only when the state differs; false always applies it.
     * Example: goods (1) is shown and newState is 1. With condition true nothing happens. With
     * false, the goods button is selected, the shop button unselected, goods shown, shops hidden,
     * and the footer check is set from mGoodsFragment.isAllSelected().
     */
    private void switchDisplayState(int newState, boolean condition) {
        if ((!condition) || (this.mDisplayState != newState)) {
            FragmentManager fm = getSupportFragmentManager();
            this.mDisplayState = newState;
            boolean selected = false;
            switch (this.mDisplayState) {
                case STATE_DISPLAY_GOODS:
                    this.mGoodButton.setSelected(true);
                    this.mShopButton.setSelected(false);
                    // Show and hide go in separate commits. Both fragments stay added, so each
                    // keeps its list and selection across tab changes.
                    fm.beginTransaction().show(this.mGoodsFragment).commit();
                    fm.beginTransaction().hide(this.mShopsFragment).commit();
                    if (this.mGoodsFragment.isAllSelected()) {
                        selected = true;
                    }
                    selectAllButton(selected);
                    break;
                case STATE_DIAPLAY_SHOP:
                    this.mGoodButton.setSelected(false);
                    this.mShopButton.setSelected(true);
                    fm.beginTransaction().show(this.mShopsFragment).commit();
                    fm.beginTransaction().hide(this.mGoodsFragment).commit();
                    if (this.mShopsFragment.isAllSelected()) {
                        selected = true;
                    }
                    selectAllButton(selected);
                    break;
            }
        }
    }

    /**
     * Unlike switchDisplayState(int), this passes true, so it acts only when newState differs from
     * mEditState.
     */
    private void switchEditState(int newState) {
        switchEditState(newState, true);
    }

    private void switchEditState(int newState, boolean condition) {
        // Applies on a change or when forced. Both fragments get the same edit flag, so switching
        // tabs while editing keeps the mode. A state other than 1 or 2 leaves editButtonText null,
        // and that null still reaches setRightText.
        if ((this.mEditState != newState) || (!condition)) {
            String editButtonText = null;
            this.mEditState = newState;
            switch (this.mEditState) {
                case STATE_EDIT_EDIT:
                    editButtonText = "完成";
                    this.mGoodsFragment.setEdit(true);
                    this.mShopsFragment.setEdit(true);
                    this.mSelectFooter.setVisibility(View.VISIBLE);
                    break;
                case STATE_EDIT_NORMAL:
                    editButtonText = "编辑";
                    this.mGoodsFragment.setEdit(false);
                    this.mShopsFragment.setEdit(false);
                    this.mSelectFooter.setVisibility(View.GONE);
                    break;
            }
            this.mTitleBar.setRightText(editButtonText);
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Order matters: the layout comes before injection, injection before init (which touches
        // mCategoryBar), init before initView (the fragments must exist for setmListener), and
        // initState last, since its switches touch the views and both fragments.
        super.onCreate(savedInstanceState);
        setContentView(LAYOUT);
        InjectUtils.injectViews(this);
        init();
        initView();
        initState();
    }
}
