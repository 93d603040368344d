/*
 * Backs the lottery detail list with a mixed list of row objects. It leaves layout and holder
 * choice to LotteryDetailAdapterHelper, which maps each row's class to a view type.
 * notifyDataSetChanged(MKLottery) rebuilds the rows from a lottery, updateUserRecordList appends
 * participation records at the end, and notifyDataSetError swaps in an error row.
 */
package com.lorbefen.mall.adapter.lottery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brilelia.lib.business.lottery.MKLottery;
import com.brilelia.lib.business.lottery.MKLotteryUserRecord;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.ViewHolder2;
import com.lorbefen.mall.adapter.lottery.pojo.LotteryError;

import java.util.ArrayList;
import java.util.List;

public class LotteryDetailAdapter extends BaseAdapter {
    private final List<Object> list;
    private final LotteryDetailAdapterHelper helper;
    private final Context context;

    public LotteryDetailAdapter(Context context) {
        this.context = context;
        this.helper = new LotteryDetailAdapterHelper();
        this.list = new ArrayList<>();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // The type is derived from the item's class, so a recycled view always carries a holder of
        // the matching class, and setData can reuse it.
        int itemViewType = getItemViewType(position);
        ViewHolder2 vh;
        if (view == null) {
            view = View.inflate(context, this.helper.getItemLayRes(itemViewType), null);
            vh = this.helper.newShopHomeHolder(itemViewType, context, view);
            view.setTag(vh);
        } else {
            vh = (ViewHolder2) view.getTag();
        }
        vh.setData(getItem(position));
        vh.setPosition(position);
        return view;
    }

    public void notifyDataSetChanged(MKLottery data) {
        // A null lottery leaves the current rows untouched.
        if (data != null) {
            this.list.clear();
            this.list.addAll(helper.processLotteryDetailList(data, context));
            this.notifyDataSetChanged();
        }
    }

    /**
     * Replaces all rows with a single error row for type 1 or 2; any other type leaves the list
     * empty.
     */
    public void notifyDataSetError(int type) { //有错误发生
        List<Object> l = new ArrayList<>();
        if (type == 1) {
            l.add(new LotteryError(R.drawable.img_no_lottery_history, "获取抽奖信息失败"));
        } else if (type == 2) {
            l.add(new LotteryError(R.drawable.error_http_img, "网络连接失败，请检查网络设置"));
        }
        this.list.clear();
        this.list.addAll(l);
        this.notifyDataSetChanged();
    }

    public LotteryDetailAdapterHelper getHelper() {
        return helper;
    }

    /**
     * Returns the live list, so changes made through it bypass notifyDataSetChanged.
     */
    public List<Object> getList() {
        return list;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public int getItemViewType(int index) {
        return helper.getItemViewType(getItem(index));
    }

    @Override
    public int getViewTypeCount() {
        return helper.getViewTypeCount();
    }

    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * @param userRecordList 参与记录
     * @return 新增记录数，无数据时为 0
     */
    public int updateUserRecordList(List<MKLotteryUserRecord> userRecordList) {
        // Records are appended after whatever rows already exist, so after a detail build they
        // continue below the participation-record title.
        if (userRecordList == null || userRecordList.size() == 0)
            return 0;
        this.list.addAll(userRecordList);
        this.notifyDataSetChanged();
        return userRecordList.size();
    }

}
