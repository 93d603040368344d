/*
 * Shows a paged list of the user's lottery history for one lifecycle value. Pull-down reloads it
 * from the start, and pull-up appends the next page of 20. The offset field is shared by the load,
 * delete and refresh paths: getData requests from it, the adapter's return value replaces it, and
 * a successful delete shrinks it. A host can switch the list into select mode with modify, after
 * which the delete bar removes the chosen entries on the server and then locally. Nothing in this
 * class calls getData at creation, so the first load waits for a caller.
 */
package com.lorbefen.mall.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilelia.lib.business.lottery.MKLottery;
import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.lottery.MKLotteryCenter;
import com.brilelia.lib.business.lottery.MKLotteryHistoryResp;
import com.brilelia.lib.business.lottery.MKLotteryResult;
import com.brilelia.lib.utils.UIUtil;
import com.brilelia.uikit.component.refresh.PullToRefreshBase;
import com.brilelia.uikit.component.refresh.PullToRefreshListView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.lottery.MyLotteryListAdapter;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.listeners.BusinessListener;
import com.lorbefen.mall.utils.InjectUtils;
import com.lorbefen.mall.utils.L;
import com.lorbefen.mall.utils.ViewUtils;

import java.util.List;

public class MyLotteryFrag extends BaseFragment {

    /**
     * Argument key for the lifecycle value; onCreateView reads the argument copy, so the value
     * survives the framework recreating the fragment through its empty constructor.
     */
    private static final String KEY_LIFECYCLE = "LIFECYCLE";
    private final static int count = 20;
    private int lifecycle = 0;
    /**
     * Number of entries already loaded, sent as the start position of the next request; pull-down
     * resets it to 0.
     */
    private int offset = 0;
    /**
     * Set after each successful load once offset has reached the server's total count; pull-up
     * then stops sending requests.
     */
    private boolean isLastPage;
    @ViewInject(R.id.listView)
    private PullToRefreshListView listView;

    private MyLotteryListAdapter adapter;
    @ViewInject(R.id.delete)
    private TextView delete;
    @ViewInject(R.id.deleteLay)
    private RelativeLayout deleteLay;
    @ViewInject(R.id.warnLay)
    private TextView warnLay;
    /**
     * Stays true until the first history response of any outcome arrives; read through isFirst().
     */
    private boolean isFirst = true;

    public static MyLotteryFrag newInstance(int lifecycle) {
        Bundle args = new Bundle();
        args.putInt(KEY_LIFECYCLE, lifecycle);
        MyLotteryFrag f = new MyLotteryFrag();
        f.setArguments(args);
        // Also set directly so that getLotteryLifecycle answers before the view exists.
        f.setLifecycle(lifecycle);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        L.d(lifecycle + "---", "onCreateView");
        View view = inflater.inflate(R.layout.frag_my_lottery, container, false);
        InjectUtils.injectViews(this, view);
        // Overwrites the field with the argument value before the adapter and the warning
        // visibility below read it.
        lifecycle = getArguments().getInt(KEY_LIFECYCLE);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Restarting from 0 makes getData pass true as the adapter's first-page flag.
                offset = 0;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // On the last page no request is made; onRefreshComplete is posted rather than
                // called so it runs after this listener call returns, ending the pull-up indicator
                // the list has just started.
                if (isLastPage) {
                    UIUtil.toast(getActivity(), "暂时没有更多记录了");
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    });
                } else {
                    getData();
                }
            }
        });
        adapter = new MyLotteryListAdapter(getActivity(), lifecycle);
        listView.setAdapter(adapter);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<String> deleteItems = adapter.getDeleteItems();
                // An empty selection only shows a toast asking to select an order first; no
                // request is sent.
                if (deleteItems.size() == 0) {
                    UIUtil.toast(getActivity(), "请先选择一个订单哦");
                    return;
                }
                deleteItems(deleteItems);

            }
        });
        // The warning view is shown only for the MKLottery.LIFECYCLE_BEGINNING list.
        ViewUtils.setVisibility(warnLay, lifecycle == MKLottery.LIFECYCLE_BEGINNING);
        return view;
    }

    /**
     * Sends all selected ids in one delete request and changes the list only when it succeeds.
     */
    private void deleteItems(final List<String> deleteItems) {
        showLoading(false);
        MKLotteryCenter.deleteLotteryHistories(deleteItems, new BusinessListener(getActivity()) {

            @Override
            public void onSuccess(MKBaseObject baseObject) {
                hideLoading();
                adapter.removeItems(deleteItems);
                // Later server entries shift back by the number deleted, so the offset drops by
                // the same amount: with 40 loaded and 3 deleted, the next page starts at 37 and
                // nothing is skipped.
                offset -= deleteItems.size();
            }
        });
    }

    public void getData() {
        showLoading(false);
        MKLotteryCenter.getLotteryHistory(lifecycle, offset, count, new BusinessListener(getActivity()) {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                isFirst = false;
                hideLoading();
                listView.onRefreshComplete();
                MKLotteryHistoryResp response = (MKLotteryHistoryResp) baseObject;
                List<MKLotteryResult> lotteries = response.getData().getCrowd_funding_result_list();
                // The second argument is true only when offset was 0, i.e. a first-page load; the
                // adapter's return value becomes the next offset.
                offset = adapter.notifyDataSetChanged(lotteries, offset == 0);
                // With a total of 45, successive loads give offsets 20, 40 and 45, and only at 45
                // is the last page flagged.
                isLastPage = offset >= response.getData().getTotal_count();
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                isFirst = false;
                super.onFail(baseObject);
                listView.onRefreshComplete();
                // Failure and error pass the distinct codes 1 and 2 to the adapter; offset is left
                // unchanged, so a retry asks for the same page.
                adapter.notifyDataSetError(1);
            }

            @Override
            public void onError() {
                isFirst = false;
                super.onError();
                listView.onRefreshComplete();
                adapter.notifyDataSetError(2);
            }
        });
    }

    public MyLotteryListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Text equal to "完成" turns on the adapter's selection mode and shows the delete bar; any other
     * text turns both off.
     */
    public void modify(String rightText) {
        adapter.setShowSelect(rightText.equals("完成"));
        adapter.notifyDataSetChanged();
        ViewUtils.setVisibility(deleteLay, rightText.equals("完成"));
    }

    public boolean isFirst() {
        return isFirst;
    }

    public int getLotteryLifecycle() {
        return lifecycle;
    }

    public void setLifecycle(int lifecycle) {
        this.lifecycle = lifecycle;
    }
}
