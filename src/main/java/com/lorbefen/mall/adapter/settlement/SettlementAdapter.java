/*
 * A ListView adapter for the settlement page that renders a flat list of SettlementObject rows
 * built by SettlementAdapterData. The setters push the user's choices of consignee, store and
 * coupon into that data object, and notifyNewDataSet rebuilds the rows from it. A helper maps each
 * row to a view type, a layout and a holder. Every notifyDataSetChanged also posts a price-refresh
 * event, and getAddOrderRequest walks the rows in order to build the order request.
 */
package com.lorbefen.mall.adapter.settlement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.shop.MKStore;
import com.brilelia.lib.business.user.coupon.MKCoupon;
import com.brilelia.lib.foundation.event.EventBus;
import com.brilelia.lib.multiple.settlement.MKMultipleSettlementResponse;
import com.lorbefen.mall.activity.SettlementActivity;
import com.lorbefen.mall.adapter.settlement.pojo.MultiAddOrderRequest;
import com.lorbefen.mall.fragment.CartOrderFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 结算页面详情视图适配器
 */
public class SettlementAdapter extends BaseAdapter {
    /**
     * This list instance is fixed for the adapter's lifetime; notifyNewDataSet refills it in place
     * rather than replacing it.
     */
    private final List<SettlementObject> list;

    private final Context context;
    private final LayoutInflater inflater;
    private       SettlementAdapterData data;

    private SettlementAdapterHelper helper;

    public SettlementAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        this.helper = new SettlementAdapterHelper();

        data = new SettlementAdapterData();
        // This must come after data is created, because getList reads from it.
        this.list = getList();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        SettlementHolder holder;
        // A view and holder are created only when ListView has nothing to recycle, and the holder
        // is kept as the view's tag for later reuse.
        if (convertView == null) {
            convertView = inflater.inflate(helper.getItemLayRes(itemViewType), null);
            holder = helper.newSettlementHolder(itemViewType, context, convertView);
            convertView.setTag(holder);
        } else {
            // The cast relies on ListView recycling only views of the same item type, as declared
            // by getViewTypeCount and getItemViewType.
            holder = (SettlementHolder) convertView.getTag();
        }
        // Data and position are set on every call because a reused holder still carries the
        // previous row's values.
        holder.setData(getItem(position));
        holder.setPosition(position);
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // This count must exceed every value getItemViewType can return, since BaseAdapter expects
        // types in the range 0 to count-1.
        return helper.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        int returnValue;
        SettlementObject item = getItem(position);
        returnValue = helper.getItemViewType(item);
        return returnValue;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    private List<SettlementObject> getList() {
        return data.getList();
    }

    @Override
    public SettlementObject getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; BaseAdapter does not declare stable ids by default, so ListView
        // does not rely on these values.
        return 0;
    }

    public SettlementAdapterData getData() {
        return data;
    }

    /**
     * This setter, like setChooseStore and setUsedCoupon, changes only data; the visible rows
     * update after notifyNewDataSet runs.
     */
    public void setConsignee(MKConsignee consignee) {
        data.setConsignee(consignee);
    }

    public int getShopChooseDeliveryType(String sellerId) {
        return data.getShopChooseDeliveryType(sellerId);
    }

    /**
     * Applies a fresh server response to data and rebuilds the rows, which also posts the
     * price-refresh event.
     */
    public void notifyDataSetChanged(MKMultipleSettlementResponse response) {
        data.update(response);
        notifyNewDataSet();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Posted on every refresh, including the ones triggered through notifyNewDataSet, so
        // SettlementActivity is told of each change the list shows.
        EventBus.getDefault().post(new SettlementActivity.SettlementRefreshEvent("UPDATE_PRICE"));
    }

    public void setChooseStore(long sellerId, MKStore selectedStore) {
        data.setChooseStore(sellerId, selectedStore);
    }

    public void setUsedCoupon(String sellerId, MKCoupon selectedCoupon, ArrayList<MKCoupon> sellerCoupons) {
        // Long.parseLong throws NumberFormatException when the seller id is null or not numeric.
        data.setChooseCoupon(Long.parseLong(sellerId), selectedCoupon, sellerCoupons);
    }

    /**
     * 使用最新的{@link #data}的数据进行{@link #list}的更新
     */
    public void notifyNewDataSet() {
        // The list is cleared and refilled in place so that getCount and getItem keep reading the
        // same instance.
        list.clear();
        list.addAll(data.getList());
        notifyDataSetChanged();
    }

    public MultiAddOrderRequest getAddOrderRequest() throws CartOrderFragment.AddOrderIllegalArgumentException {
        MultiAddOrderRequest request = new MultiAddOrderRequest();
        // Each row, in list order, adds its part to one shared request, using the current data.
        for (int i = 0; i < list.size(); i++) {
            SettlementObject object = list.get(i);
            try {
                object.processRequest(data, request);
            } catch (CartOrderFragment.AddOrderIllegalArgumentException e) {
                // The exception is rethrown with the failing row index; a failure on the third
                // row, for example, carries index 2.
                throw new CartOrderFragment.AddOrderIllegalArgumentException(e.getMessage(), i);
            }
        }
        return request;
    }

}
