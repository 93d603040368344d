/*
 * Shows the past issues and winners of one lottery, passed in as a serialized extra, in a
 * pull-to-refresh list that loads pages of 20. Pulling down resets `offset` to 0 and reloads;
 * pulling up loads the next page unless `isLastPage` is set. `getData` fetches the page that
 * starts at `offset`. On success it copies the opened lottery's sku properties and item name onto
 * each result, then hands the results to the adapter. The adapter replaces its rows on the first
 * page and appends otherwise; its return value moves `offset` on, and `isLastPage` is then checked
 * against the server's total count.
 */
package com.lorbefen.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.lottery.MKLottery;
import com.brilelia.lib.business.lottery.MKLotteryCenter;
import com.brilelia.lib.business.lottery.MKLotteryHistoryResp;
import com.brilelia.lib.business.lottery.MKLotteryResult;
import com.brilelia.uikit.component.refresh.PullToRefreshBase;
import com.brilelia.uikit.component.refresh.PullToRefreshListView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.lottery.PastLotteryWinnerAdapter;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.listeners.BusinessListener;
import com.lorbefen.mall.utils.InjectUtils;
import com.lorbefen.mall.utils.UIUtil;

import java.util.List;

public class PastLotteryWinnerAct extends BaseFragmentActivity {
    private static final String KEY_LOTTERY = "KEY_LOTTERY";

    /**
     * Puts the lottery in the intent as a Serializable extra; `onCreate` reads it back, and every
     * `getData` call needs it for the sku uid.
     */
    public static void open(Context context, MKLottery lottery) {
        Intent intent = new Intent(context, PastLotteryWinnerAct.class);
        intent.putExtra(KEY_LOTTERY, lottery);
        context.startActivity(intent);
    }

    @ViewInject(R.id.listView)
    private PullToRefreshListView listView;
    private PastLotteryWinnerAdapter adapter;

    private MKLottery lottery;
    /**
     * Start position of the next request; it grows by what the adapter reports after each success
     * and goes back to 0 on pull-down.
     */
    private int offset;
    /**
     * Recomputed after every successful page; until the first response it is false, so pull-up
     * still requests.
     */
    private boolean isLastPage;
    private final static int count = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_past_lottery_winner_list);
        // Fills the `@ViewInject` fields such as `listView` from the layout, so it must follow
        // `setContentView` and come before `listView` is used.
        InjectUtils.injectViews(this);

        // init data
        lottery = (MKLottery) getIntent().getSerializableExtra(KEY_LOTTERY);

        // init views
        // setup listView
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                offset = 0;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isLastPage) {
                    getData();
                } else {
                    UIUtil.toast(PastLotteryWinnerAct.this, "没有更多数据");

                    // Posted to the view's queue so the refresh state is ended after this callback
                    // returns, not while the list is still inside it.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    });
                }
            }
        });
        adapter = new PastLotteryWinnerAdapter(this);
        listView.setAdapter(adapter);
        // Gives the adapter the lottery before any results exist, with no result list and the same
        // replace flag that a first page uses.
        adapter.notifyDataSetChanged(lottery, null, true);

        getData();
    }

    private void getData() {
        showLoading(false);
        // Pull-up can call this again while a request is in flight, because the only guard is
        // `isLastPage`.
        MKLotteryCenter.getPastLotteryIssueWinnerList(lottery.getOrigin_sku_uid(), offset, count, new BusinessListener(this) {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                hideLoading();
                listView.onRefreshComplete();

                MKLotteryHistoryResp resp = (MKLotteryHistoryResp) baseObject;
                List<MKLotteryResult> lotteries = resp.getData().getCrowd_funding_result_list();

                // 给后来的赋上之前的信息
                for (MKLotteryResult result : lotteries) {
                    result.getCrowd_funding().setSku_property_list(lottery.getSku_property_list());
                    result.getCrowd_funding().setItem_name(lottery.getItem_name());
                }

                // `offset == 0` is evaluated before the addition, so only the first page replaces
                // the rows. For example, returns of 20, 20 and 5 against a `total_count` of 45
                // leave `offset` at 45, and `isLastPage` becomes true.
                offset += adapter.notifyDataSetChanged(lottery, lotteries, offset == 0);
                isLastPage = offset >= resp.getData().getTotal_count();
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                super.onFail(baseObject);
                // Only the refresh state is ended here; `offset` and `isLastPage` keep their
                // values, so the next pull-up asks for the same page again.
                listView.onRefreshComplete();
            }

            @Override
            public void onError() {
                super.onError();
                listView.onRefreshComplete();
            }
        });
    }
}
