/*
 * Shows a paged, pull-to-refresh list of comments for one item, identified by the itemUid extra
 * passed through show(). Each getData call asks MKLotteryCenter for count entries starting at
 * offset and hands them to LotteryCommentAdapter. Pull-down resets offset to 0 before loading.
 * Pull-up loads the next page unless isLastPage is already set.
 */
package com.lorbefen.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.lottery.MKLotteryCenter;
import com.brilelia.lib.business.lottery.MKLotteryComment;
import com.brilelia.lib.business.lottery.MKLotteryCommentListResp;
import com.brilelia.uikit.component.refresh.PullToRefreshBase;
import com.brilelia.uikit.component.refresh.PullToRefreshListView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.lottery.LotteryCommentAdapter;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.listeners.BusinessListener;
import com.lorbefen.mall.utils.InjectUtils;
import com.lorbefen.mall.utils.UIUtil;

import java.util.List;

/**
 * 有赏评论列表页面
 */
public class LotteryCommentListAct extends BaseFragmentActivity{

    private static final String KEY_ITEM_UID = "itemUid";
    /**
     * Page size requested on each call.
     */
    private static final int count = 20;

    @ViewInject(R.id.listView)
    private PullToRefreshListView listView;
    private LotteryCommentAdapter adapter;
    /**
     * Start index for the next request; after each successful load it is set to the value the
     * adapter returns.
     */
    private int offset;
    private boolean isLastPage;
    private String itemUid;

    public static void show(Context context, String itemUid){
        Intent intent = new Intent(context, LotteryCommentListAct.class);
        intent.putExtra(KEY_ITEM_UID, itemUid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_lottery_comment_list);
        InjectUtils.injectViews(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                offset = 0;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // When there are no more pages, no request is made, but the refresh indicator
                // still has to close. That call is posted so it runs after this callback returns.
                if(isLastPage){
                    UIUtil.toast(LotteryCommentListAct.this, "没有更多数据了");
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    });
                }else {
                    getData();
                }
            }
        });
        adapter = new LotteryCommentAdapter(this);
        listView.setAdapter(adapter);
        itemUid = getIntent().getStringExtra(KEY_ITEM_UID);
        getData();
    }

    private void getData(){
        showLoading(false);
        MKLotteryCenter.getLotteryCommentList(itemUid, offset, count, new BusinessListener(this){
            @Override
            public void onSuccess(MKBaseObject mkBaseObject) {
                hideLoading();
                listView.onRefreshComplete();
                MKLotteryCommentListResp resp = (MKLotteryCommentListResp)mkBaseObject;
                List<MKLotteryComment> list = resp.getData().getCrowd_funding_comment_list();
                // offset == 0 tells the adapter whether this is the first page. Its return value
                // becomes the next offset, and the list counts as complete once that reaches
                // total_count, for example 40 loaded of 40 total.
                offset = adapter.notifyDataSetChanged(list, offset == 0);
                isLastPage = offset >= resp.getData().getTotal_count();
            }

            @Override
            public void onFail(MKBaseObject mkBaseObject) {
                // The base listener's handling runs first; then the refresh indicator closes and
                // the adapter is notified with 1 here, or 2 in onError.
                super.onFail(mkBaseObject);
                listView.onRefreshComplete();
                adapter.notifyDataSetError(1);
            }

            @Override
            public void onError() {
                super.onError();
                listView.onRefreshComplete();
                adapter.notifyDataSetError(2);
            }
        });
    }
}
