/*
 * Dialog that lists the user's codes for the lottery whose uid was passed to newInstance, loading
 * them 50 at a time. The codes list is the adapter's backing store and is only appended to, so its
 * size doubles as the offset of the next request. onCreateView sizes the list, wires pull-from-end
 * loading and fetches the first page. Each later pull calls initView again until the server total
 * is reached. onCreateDialog supplies the styled, centered window that DialogFragment places this
 * view into.
 */
package com.lorbefen.mall.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.lottery.MKLotteryCenter;
import com.brilelia.lib.business.lottery.MKLotteryCode;
import com.brilelia.lib.business.lottery.MKLotteryUserCodeListResp;
import com.brilelia.lib.utils.UIUtil;
import com.brilelia.uikit.component.refresh.PullToRefreshBase;
import com.brilelia.uikit.component.refresh.PullToRefreshListView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.listeners.BusinessListener;
import com.lorbefen.mall.utils.AndroidUtil;
import com.lorbefen.mall.utils.InjectUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * des:夺宝码
 */
public class MyLotteryNumDialog extends DialogFragment {
    /**
     * Argument key for the lottery uid; onCreateView reads it back, so the uid survives recreation
     * of the dialog.
     */
    private static final String KEY_LOTTERY_UID = "LOTTERY_UID";
    private static final int COUNT = 50;
    /**
     * Every loaded code accumulates here in the order the pages arrive; the adapter reads this
     * list directly.
     */
    private List<MKLotteryCode> codes = new ArrayList<>();
    private UserCodeAdapter adapter;
    /**
     * Equals codes.size() after each successful load and is sent as the start of the next page.
     */
    private int offset;
    private boolean isLastPage;
    private String lotteryUid;
    @ViewInject(R.id.listView)
    private PullToRefreshListView listView;

    public static MyLotteryNumDialog newInstance(String lotteryUid) {
        Bundle args = new Bundle();
        args.putString(KEY_LOTTERY_UID, lotteryUid);
        MyLotteryNumDialog dialog = new MyLotteryNumDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_my_lottery_number, container, false);
        InjectUtils.injectViews(this, view);
        lotteryUid = getArguments().getString(KEY_LOTTERY_UID);
        // The list height is half the screen minus 40dp: on a 1920px screen at density 3 that is
        // 960 - 120 = 840px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, (int) (AndroidUtil.getScreenHeight(getActivity()) / 2 - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, getResources().getDisplayMetrics())));
        listView.setLayoutParams(params);
        // Only pulling from the end is enabled, so the list can load more but cannot reload from
        // the top.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Past the last page the request is skipped, and onRefreshComplete is posted so it
                // runs after this listener call returns.
                if (isLastPage) {
                    UIUtil.toast(getActivity(), "没有更多数据");
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    });
                } else {
                    initView();
                }

            }
        });
        adapter = new UserCodeAdapter();
        listView.setAdapter(adapter);
        initView();
        return view;
    }

    /**
     * Fetches the next page: it requests COUNT codes starting at offset, and the success path
     * appends them.
     */
    public void initView() {
        MKLotteryCenter.getUserCodeList(lotteryUid, offset, COUNT, new BusinessListener(getActivity()) {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                listView.onRefreshComplete();
                MKLotteryUserCodeListResp response = (MKLotteryUserCodeListResp) baseObject;
                List<MKLotteryCode> lotteryCodes = response.getData().getCrowd_funding_code_list();
                // The returned size becomes the new offset; a null list appends nothing and leaves
                // the offset as it was.
                offset = adapter.notifyDataSetChanged(lotteryCodes);
                int totalCount = response.getData().getTotal_count();
                // With a total of 120, three loads give offsets 50, 100 and 120, and only the
                // third marks the last page.
                isLastPage = offset >= totalCount;
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                // Failures end the pull indicator before the base listener handles them; offset
                // and codes are unchanged, so the next pull retries the same page.
                listView.onRefreshComplete();
                super.onFail(baseObject);
            }

            @Override
            public void onError() {
                listView.onRefreshComplete();
                super.onError();
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The window uses the PopupDialog style, is centered and spans the full width while
        // wrapping its height, which the list's fixed height then bounds.
        Dialog localDialog = new Dialog(getActivity(), R.style.PopupDialog);
        localDialog.getWindow().setGravity(Gravity.CENTER);
        localDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return localDialog;
    }

    private class UserCodeAdapter extends BaseAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a row is inflated only when none is offered, and its holder is
            // kept in the view tag so the lookup runs once per row.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_lottery_user_code, null);
                holder = new ViewHolder();
                holder.code = (TextView) convertView.findViewById(R.id.code);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.code.setText(getItem(position).getCode());
            return convertView;
        }

        @Override
        public int getCount() {
            return codes.size();
        }

        @Override
        public MKLotteryCode getItem(int position) {
            return codes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every position reports id 0.
            return 0;
        }

        /**
         * Appends a page and returns the total number of codes held, which the caller uses as the
         * next offset.
         */
        public int notifyDataSetChanged(List<MKLotteryCode> lotteryCodes) {
            if (lotteryCodes != null) {
                codes.addAll(lotteryCodes);
                notifyDataSetChanged();
            }
            return codes.size();
        }
    }

    private class ViewHolder {
        TextView code;
    }
}
