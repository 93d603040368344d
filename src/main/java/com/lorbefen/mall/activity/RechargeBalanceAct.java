/*
 * Lets the user pick a balance recharge amount from a grid of options and pay for it. `getData`
 * loads the options into `itemList` and selects the first one. Selection is kept as a flag on each
 * `MKWealthRechargeItem`: `MyAdapter.select` marks exactly one item, refreshes the grid and writes
 * the payable amount and discount into the amount text. The pay button looks up the selected item
 * and creates an order for one unit of its sku. When the order is created, it opens the pay center
 * with that item's real amount and finishes this screen.
 */
package com.lorbefen.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.order.MKOrderCenter;
import com.brilelia.lib.business.order.add.MKAddOrderResponse;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.business.user.wealth.MKWealthRechargeItem;
import com.brilelia.lib.business.user.wealth.MKWealthRechargeItemListResp;
import com.brilelia.lib.utils.UIUtil;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.listeners.BusinessListener;
import com.lorbefen.mall.listeners.RechargeBalanceCallback;
import com.lorbefen.mall.utils.InjectUtils;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.ViewUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class RechargeBalanceAct extends BaseFragmentActivity {
    public static void open(Context context) {
        Intent intent = new Intent(context, RechargeBalanceAct.class);
        context.startActivity(intent);
    }

    @ViewInject(R.id.amount)
    private TextView amount;
    @ViewInject(R.id.pay)
    private TextView pay;
    @ViewInject(R.id.historyLay)
    private RelativeLayout rechargeHistory;
    @ViewInject(R.id.gridView)
    private GridView gridView;
    /**
     * Holds no data of its own; it reads `itemList` from the activity and redraws only when
     * `select` notifies it.
     */
    private MyAdapter adapter;
    /**
     * Null until the first successful load; `getCount`, `select` and `getRechargeItem` all check
     * for that.
     */
    private List<MKWealthRechargeItem> itemList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_recharge_balance);
        InjectUtils.injectViews(this);

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();

                // Blocks further taps for 500 ms, because each tap that finds a selected item
                // sends a new order request.
                pay.setClickable(false);
                pay.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pay.setClickable(true);
                    }
                }, 500);
            }
        });

        rechargeHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RechargeBalanceHistoryAct.open(RechargeBalanceAct.this);
            }
        });

        adapter = new MyAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.select(position);
            }
        });

        getData();
    }

    private void getData() {
        showLoading(false);
        MKUserCenter.getRechargeWealthList(0, Long.MAX_VALUE, new BusinessListener(this) {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                hideLoading();
                MKWealthRechargeItemListResp resp = (MKWealthRechargeItemListResp) baseObject;
                itemList = resp.getData().getItem_list();
                // The grid is refreshed only inside `select`, so this call is what first draws the
                // loaded items. On an empty list `select` returns early, and `pay` later reports
                // that no amount is chosen.
                adapter.select(0);
            }
        });
    }

    private void pay() {
        MKWealthRechargeItem item = getRechargeItem();
        if (item == null) {
            UIUtil.toast(this, "请选择充值金额");
        } else {
            addDepositOrder(item);
        }
    }

    private void addDepositOrder(final MKWealthRechargeItem item) {
        MKOrder mkOrder = new MKOrder();
        mkOrder.setIs_invoice(false);
        mkOrder.setSource_type(2);


        // The order always holds a single line: the chosen sku with quantity 1 and the item's own
        // item type.
        ArrayList<MKOrder.OrderItem> orderItems = new ArrayList<MKOrder.OrderItem>();
        MKOrder.OrderItem orderItem = mkOrder.new OrderItem();
        orderItem.setSku_uid(item.getSku_uid());
        orderItem.setNumber(1);
        orderItem.setItem_type(item.getItem_type());
        orderItems.add(orderItem);
        // The setter takes an array, so the one-element list is copied into an array of matching
        // size.
        mkOrder.setOrder_item_list(orderItems.toArray(new MKOrder.OrderItem[orderItems.size()]));
        mkOrder.setPayment_id(1);

        showLoading(false);
        MKOrderCenter.addOrder(mkOrder, new BusinessListener(this) {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                hideLoading();
                MKAddOrderResponse orderResponse = (MKAddOrderResponse) baseObject;
                // The amount passed to the pay center is the item's real, discounted amount, not
                // its face amount.
                MarketingPayCenterActivity.start(RechargeBalanceAct.this, orderResponse.getData().getOrder_uid(),
                        item.getReal_amount(), new RechargeBalanceCallback(), false);
                // Finishing here takes this screen off the back stack before the pay center is
                // reached.
                finish();
            }
        });
    }

    /**
     * Scans every item and keeps the last one flagged as selected. Returns null when the list is
     * missing, empty or has no selection; `select` keeps at most one flag set.
     */
    private MKWealthRechargeItem getRechargeItem() {
        MKWealthRechargeItem rechargeItem = null;
        if (itemList != null) {
            for (MKWealthRechargeItem item : itemList) {
                if (item.isSelected()) {
                    rechargeItem = item;
                }
            }
        }
        return rechargeItem;
    }

    private class MyAdapter extends BaseAdapter {
        private final Context context = RechargeBalanceAct.this;

        @Override
        public int getCount() {
            // Reports zero rows before the load finishes, so the grid can be attached while
            // `itemList` is still null.
            return itemList == null ? 0 : itemList.size();
        }

        @Override
        public MKWealthRechargeItem getItem(int position) {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row gets its `ViewHolder` stored as the tag, and a reused
            // row takes the holder back from that tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_recharge_amount, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MKWealthRechargeItem item = getItem(position);
            boolean selected = item.isSelected();
            ViewUtils.setVisibility(holder.selectedImg, selected);
            // The check image and the background are both driven by the item's own selected flag,
            // so any redraw reflects the state `select` left behind.
            holder.amount.setBackgroundResource(selected ? R.drawable.recharge_item_selector : R.drawable.recharge_item_normal);
            holder.amount.setText(NumberUtil.getFormatPrice(item.getAmount()) + "元");

            return convertView;
        }

        private void select(int position) {
            // Does nothing for an index out of range, a missing list or an item that is already
            // selected. Tapping the current choice therefore neither redraws the grid nor rewrites
            // the amount.
            if (position >= 0 && itemList != null
                    && position < itemList.size()
                    && !itemList.get(position).isSelected()) {
                MKWealthRechargeItem selectedItem = null;
                for (int i = 0; i < itemList.size(); i++) {
                    MKWealthRechargeItem item = itemList.get(i);
                    // Clears every other item's flag while setting the tapped one, so at most one
                    // item stays selected.
                    boolean isSelected = position == i;
                    item.setSelected(isSelected);
                    if (isSelected) {
                        selectedItem = item;
                    }
                }
                adapter.notifyDataSetChanged();

                // `{0}` receives the formatted real amount and `{1}` the discount times ten. For
                // example, a discount of 0.8 becomes 8.0, which `MessageFormat` prints as "8".
                String amountFormat = "支付金额：<font color='#FF6600'>￥</font><font color='#FF6600'><b>{0}</b></font><font color='#FF6600'>享{1}折优惠</font>";
                if (selectedItem != null) {
                    double discount = selectedItem.getDiscount();
                    amount.setText(Html.fromHtml(MessageFormat.format(amountFormat, NumberUtil.getFormatPrice(selectedItem.getReal_amount()), discount * 10)));
                } else {
                    amount.setText(Html.fromHtml(MessageFormat.format(amountFormat, "N/A", "10")));
                }
            }
        }
    }

    private class ViewHolder {
        @ViewInject(R.id.amount)
        private TextView amount;
        @ViewInject(R.id.selectedImg)
        private ImageView selectedImg;

        private ViewHolder(View view) {
            InjectUtils.injectViews(this, view);
        }

    }
}
