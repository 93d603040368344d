/*
 * Shows one page-by-page list of the user's orders, either filtered by an order tab type or as the
 * separate "weiquan" list. It reloads from the first page on every resume and appends further
 * pages when the list is pulled from its end. MKOrderCenter results fill mList, which OrderAdapter
 * shares directly, so each load ends with notifyDataSetChanged and a check that switches between
 * the list and the empty view. Each row picks its action buttons either from the fragment's tab
 * type or from the order's own status. The cancel, delete and receive actions confirm first, call
 * MKOrderCenter, then reload from offset 0.
 */
package com.lorbefen.mall.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.order.MKOrderCenter;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.order.list.MKOrderListResponse;
import com.brilelia.uikit.component.ConfirmDialog;
import com.brilelia.uikit.component.refresh.PullToRefreshBase;
import com.brilelia.uikit.component.refresh.PullToRefreshListView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.ExpressActivity;
import com.lorbefen.mall.activity.MyOrderActivity;
import com.lorbefen.mall.activity.OrderCommentActivity;
import com.lorbefen.mall.activity.OrderDetailActivity;
import com.lorbefen.mall.adapter.OrderProductAdapter;
import com.lorbefen.mall.custom.ChildListView;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderListFragment extends BaseFragment {
    /**
     * Tab type read from the "type" argument; it is sent to MKOrderCenter.orderList and chooses
     * the button set in getView when mOrderType is the default.
     */
    private int mType;
    /**
     * The same List instance is handed to OrderAdapter, so adding to or clearing it changes what
     * the adapter shows once notifyDataSetChanged is called.
     */
    public List<MKOrder> mList = new ArrayList<>();
    public OrderAdapter adapter;
    private PullToRefreshListView listView;
    private PullToRefreshBase.OnRefreshListener listener;
    /**
     * Start index of the next page request: reset to 0 for a first load, then set to the number of
     * orders already held.
     */
    private int offset = 0;
    /**
     * Page size sent with every list request.
     */
    private int count = 15;
    private Dialog cancelOrderDialog;
    private Dialog deleteDialog;
    private LinearLayout nullOrderList;
    private View mView;
    /**
     * Set after each successful load when the held orders reach the server's total count; a pull
     * at the end then only ends the refresh instead of requesting more.
     */
    private boolean isLastPage = false;

    /**
     * Chooses which list call getData makes and how row buttons are chosen; read from the
     * arguments in initView.
     */
    private int mOrderType = ORDER_TYPE_DEFAULT;

    private static final String KEY_ORDER_TYPE = "KEY_ORDER_TYPE";
    /**
     * Default mode: the list is filtered by mType and buttons follow the tab type.
     */
    private static final int ORDER_TYPE_DEFAULT = 0;
    /**
     * Weiquan mode: the list comes from weiquanOrderList and buttons always follow each order's
     * status.
     */
    private static final int ORDER_TYPE_FEATURE_WEIQUAN = 1;

    /**
     * Builds a default-mode fragment for one tab type; KEY_ORDER_TYPE is not set, so initView
     * falls back to ORDER_TYPE_DEFAULT.
     */
    public static OrderListFragment getInstance(int type) {
        OrderListFragment orderListFragment = new OrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        orderListFragment.setArguments(bundle);
        return orderListFragment;
    }

    /**
     * Builds a weiquan-mode fragment; no "type" is stored, so Bundle.getInt makes mType 0, and in
     * this mode mType is not used to choose buttons.
     */
    public static OrderListFragment getWeiquanInstance() {
        OrderListFragment orderListFragment = new OrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ORDER_TYPE, ORDER_TYPE_FEATURE_WEIQUAN);
        orderListFragment.setArguments(bundle);
        return orderListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated root is kept in mView because initView looks up its children later, from
        // onActivityCreated.
        mView = inflater.inflate(R.layout.fragment_order_list, null, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the view exists, so the findViewById calls in initView have something to
        // search.
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from the first page, so changes made in other screens (pay, comment,
        // detail) show up when the user returns.
        getData(true);
    }

    private void initView() {
        // Both lookups need setArguments from a factory; a fragment built without arguments has a
        // null bundle here.
        mType = getArguments().getInt("type");
        mOrderType = getArguments().getInt(KEY_ORDER_TYPE, ORDER_TYPE_DEFAULT);
        listView = (PullToRefreshListView) mView.findViewById(R.id.list);
        listener = new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                // Once the last page is reached, a pull does not start another request; NullTask
                // ends the refresh animation after a short pause instead.
                if (isLastPage) {
                    UIUtil.toast(getActivity(), "没有更多数据了");
                    new NullTask().execute();
                } else {
                    getData(false);
                }
            }
        };
        adapter = new OrderAdapter(getActivity(), mList);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(listener);
        // Only pulling at the bottom triggers onRefresh, so this listener acts as "load next
        // page", not "reload".
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        nullOrderList = (LinearLayout) mView.findViewById(R.id.null_order_list);

        // Dialogs are created here once and reused for every row's cancel and delete action.
        initDialog();
    }

    /**
     * With isFirst true the request starts at offset 0 and the reply replaces mList; with false it
     * uses the current offset and the reply is appended.
     */
    public void getData(final boolean isFirst) {


        if (isFirst) {
            offset = 0;
            showLoading(false);
        }
        MKBusinessListener mkBusinessListener = new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                hideLoading();
                // The cast assumes both orderList and weiquanOrderList reply with an
                // MKOrderListResponse.
                MKOrderListResponse mkOrderListResponse = (MKOrderListResponse) baseObject;
                // Clearing only after a reply arrives keeps the old rows visible while a reload is
                // running.
                if (isFirst) {
                    mList.clear();
                }
                for (MKOrder order : mkOrderListResponse.getData().getOrder_list()) {
                    mList.add(order);
                }

                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
                // Example: the first page returns 15 of 40 orders, so the next request asks for
                // offset 15 and count 15.
                offset = mList.size();
                // Continuing the example: after three loads of 15, 15 and 10 orders, mList holds
                // 40, 40 >= 40, and isLastPage becomes true.
                if (mList != null
                        && mList.size() >= mkOrderListResponse.getData().getTotal_count()) {
                    isLastPage = true;
                } else {
                    isLastPage = false;
                }
                // Called on success, failure and error alike, so the empty view also shows after a
                // failed first load.
                reFreshView();
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                // On failure mList is kept as it was; only the loading state and the pull
                // animation are ended.
                hideLoading();
                listView.onRefreshComplete();
                reFreshView();
            }

            @Override
            public void onError() {
                hideLoading();
                listView.onRefreshComplete();
                reFreshView();
            }
        };
        // Any other mOrderType value sends no request, which also leaves the refresh and loading
        // states running.
        if (mOrderType == ORDER_TYPE_DEFAULT) {
            MKOrderCenter.orderList(mType, offset, count, mkBusinessListener);
        } else if (mOrderType == ORDER_TYPE_FEATURE_WEIQUAN) {
            MKOrderCenter.weiquanOrderList(offset, count, mkBusinessListener);
        }

    }

    /**
     * 根据订单列表是否为空，切换显示空视图或列表
     */
    public void reFreshView() {
        // The null check covers a layout without the empty view; listView is assumed present
        // because initView already used it.
        if (mList.isEmpty()) {
            if (nullOrderList != null)
                nullOrderList.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            if (nullOrderList != null)
                nullOrderList.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void initDialog() {
        // The null checks keep these dialogs from being rebuilt if initView runs again for the
        // same fragment instance.
        if (deleteDialog == null) {
            deleteDialog = new Dialog(getActivity(), R.style.dialog_loaing);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_choose, null);
            TextView tv = (TextView) view.findViewById(R.id.pay_type_label);
            tv.setText("确定删除吗？");
            deleteDialog.setContentView(view);
            deleteDialog.setCancelable(true);
            deleteDialog.setCanceledOnTouchOutside(true);

            // The first button only closes the dialog; the confirm button (method_two) is bound
            // later, per order, by OnDeleteListener.
            Button buttonOne = (Button) deleteDialog.findViewById(R.id.method_one);
            buttonOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                }
            });
        }

        // Same layout as the delete dialog with a different prompt; its confirm button is bound
        // per order by OnCancelListener.
        if (cancelOrderDialog == null) {
            cancelOrderDialog = new Dialog(getActivity(), R.style.dialog_loaing);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_choose, null);
            TextView tv = (TextView) view.findViewById(R.id.pay_type_label);
            tv.setText("确定取消吗？");
            cancelOrderDialog.setContentView(view);
            cancelOrderDialog.setCancelable(true);
            cancelOrderDialog.setCanceledOnTouchOutside(true);

            Button buttonOne = (Button) cancelOrderDialog.findViewById(R.id.method_one);
            buttonOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelOrderDialog.dismiss();
                }
            });
        }

    }

    /**
     * 短暂延时后结束刷新状态
     */
    private class NullTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread after the pause, so the pull view is told to
            // finish only after onRefresh has returned.
            listView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

    /**
     * Row adapter over the fragment's mList; inner classes reach the fragment's mType, mOrderType,
     * dialogs and getData.
     */
    public class OrderAdapter extends ArrayAdapter<MKOrder> {

        private List<MKOrder> list;


        public OrderAdapter(Context context, List<MKOrder> list) {
            // Resource id 0 is never inflated by ArrayAdapter because getView is overridden and
            // builds every row itself.
            super(context, 0, list);
            this.list = list;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The order is fetched before the holder setup; its fields are read below and, for its
            // status and item list, outside any null check.
            final MKOrder mOrder = list.get(position);

            ViewHolder holder;

            // New rows look up their child views once and keep them in a ViewHolder tag; recycled
            // rows reuse that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_my_order, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.orderSNView = (TextView) convertView.findViewById(R.id.order_num);
                holder.leftButton = (TextView) convertView.findViewById(R.id.btn_left);
                holder.centerButton = (TextView) convertView.findViewById(R.id.btn_center);
                holder.rightButton = (TextView) convertView.findViewById(R.id.btn_right);
                holder.numView = (TextView) convertView.findViewById(R.id.good_num);
                holder.childListView = (ChildListView) convertView.findViewById(R.id.list);
                holder.totalView = (TextView) convertView.findViewById(R.id.total_money_value);
                holder.payStatus = (TextView) convertView.findViewById(R.id.pay_status);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The ll_line2 divider is hidden only under the last row, so the list ends without a
            // trailing line.
            if (position == (list.size() - 1)) {
                convertView.findViewById(R.id.ll_line2).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.ll_line2).setVisibility(View.VISIBLE);
            }

            if (!list.isEmpty()) {

                // With no order or no items, the product list and count from the row's earlier
                // binding are left as they were.
                if (mOrder == null || mOrder.getOrder_item_list() == null || (mOrder.getOrder_item_list() != null && mOrder.getOrder_item_list().length <= 0)) {
                } else {
                    OrderProductAdapter adapter = new OrderProductAdapter(getActivity(), mOrder.getOrder_item_list(), new OrderProductAdapter.ItemOnClick() {
                        @Override
                        public void onClick(MKOrder.OrderItem orderItem) {
                            OrderDetailActivity.open(getActivity(), mOrder.getOrder_uid());
                        }
                    });
                    adapter.setAllowExpand(true);

                    // A recycled row passes the expand state of its previous product adapter on to
                    // the new one, so the row's expanded or collapsed look stays the same across
                    // rebinding.
                    if (holder.childListView.getAdapter() != null && holder.childListView.getAdapter() instanceof OrderProductAdapter) {
                        adapter.setCurrentExpand(((OrderProductAdapter) holder.childListView.getAdapter()).isCurrentExpand());
                    }
                    holder.childListView.setAdapter(adapter);
                    // The count comes from OrderProductAdapter.getProductCount rather than from
                    // the number of order items.
                    holder.numView.setText("共 " + adapter.getProductCount() + " 件商品");
                }
                if (mOrder.getOrder_sn() != null)
                    holder.orderSNView.setText(mOrder.getOrder_sn());
                // The amount goes through NumberUtil.getFormatPrice and is shown after a yuan
                // sign.
                holder.totalView.setText("￥" + NumberUtil.getFormatPrice(mOrder.getTotal_amount()));
                // Statuses that getOrderStatus does not know show as an empty label.
                holder.payStatus.setText(getOrderStatus(mOrder.getOrder_status()));
            }

            MKOrder.OrderItem[] order_item_list = mOrder.getOrder_item_list();

            // In default mode the tab type decides the buttons, so every order in one tab gets the
            // same set; only the all-orders tab uses each order's status.
            if (mOrderType == ORDER_TYPE_DEFAULT) {
                switch (mType) {
                    // The all-orders tab mixes statuses, so buttons are chosen per order.
                    case MyOrderActivity.ALLORDER:
                        showOrderButton(mOrder, holder);
                        break;
                    case MyOrderActivity.UNPAY:
                        holder.leftButton.setVisibility(View.GONE);
                        holder.centerButton.setVisibility(View.VISIBLE);
                        holder.rightButton.setVisibility(View.VISIBLE);
                        holder.centerButton.setText("取消订单");
                        holder.rightButton.setText("立即支付");
                        holder.centerButton.setOnClickListener(new OnCancelListener(mOrder));
                        holder.rightButton.setOnClickListener(new OnPayListener(mOrder));
                        break;
                    case MyOrderActivity.UNSENED:
                        holder.leftButton.setVisibility(View.GONE);
                        // The logistics button shows only for orders with more than one item: one
                        // item hides it, two items show it.
                        holder.centerButton.setVisibility(order_item_list != null && order_item_list.length > 1 ? View.VISIBLE : View.GONE);
                        holder.rightButton.setVisibility(View.VISIBLE);
                        holder.rightButton.setText("联系客服");
                        holder.centerButton.setText("查看物流");
                        holder.centerButton.setOnClickListener(new OnDeliveryListener(mOrder));
                        holder.rightButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent dialIntent = new Intent(
                                        Intent.ACTION_DIAL,
                                        Uri.parse("tel:" + getString(R.string.custom_service)));
                                // This flag lets the dial screen start as a new task; the number
                                // comes from the custom_service string resource.
                                dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getActivity().startActivity(dialIntent);
                            }
                        });
                        break;
                    case MyOrderActivity.UNRECEIVE:
                        holder.leftButton.setVisibility(View.GONE);
                        holder.centerButton.setVisibility(View.VISIBLE);
                        holder.rightButton.setVisibility(View.VISIBLE);
                        holder.centerButton.setText("查看物流");
                        holder.rightButton.setText("确认收货");
                        holder.centerButton.setOnClickListener(new OnDeliveryListener(mOrder));
                        holder.rightButton.setOnClickListener(new OnReceiveListener(mOrder));
                        break;

                    case MyOrderActivity.UNCOMMENT:
                        holder.leftButton.setVisibility(View.VISIBLE);
                        holder.centerButton.setVisibility(View.VISIBLE);
                        holder.rightButton.setVisibility(View.VISIBLE);
                        holder.leftButton.setText("删除订单");
                        holder.centerButton.setText("查看物流");
                        holder.rightButton.setText("评价订单");
                        holder.leftButton.setOnClickListener(new OnDeleteListener(mOrder));
                        holder.centerButton.setOnClickListener(new OnDeliveryListener(mOrder));
                        holder.rightButton.setOnClickListener(new OnCommentListener(mOrder));
                        break;
                }
            } else if (mOrderType == ORDER_TYPE_FEATURE_WEIQUAN) {
                showOrderButton(mOrder, holder);
            }

            return convertView;
        }

        /**
         * Sets visibility, label and click listener of the three row buttons from the order
         * status, then hides action buttons again if the order is in refund.
         */
        private void showOrderButton(final MKOrder mOrder, ViewHolder holder) {
            switch (mOrder.getOrder_status()) {
                case MyOrderActivity.UNPAY:
                    holder.leftButton.setVisibility(View.GONE);
                    holder.centerButton.setVisibility(View.VISIBLE);
                    holder.rightButton.setVisibility(View.VISIBLE);
                    holder.centerButton.setText("取消订单");
                    holder.rightButton.setText("立即支付");
                    holder.centerButton.setOnClickListener(new OnCancelListener(mOrder));
                    holder.rightButton.setOnClickListener(new OnPayListener(mOrder));
                    break;
                // These four statuses share one branch: seller-cancelled orders get no buttons,
                // and the others get only the delete button.
                case MyOrderActivity.CANCEL:
                case MyOrderActivity.CANCEL_BY_SELLER:
                case MyOrderActivity.REFUNDED:
                case MyOrderActivity.COMMENTED:
                    if (mOrder.getOrder_status() == MyOrderActivity.CANCEL_BY_SELLER) {
                        holder.leftButton.setVisibility(View.GONE);
                        holder.centerButton.setVisibility(View.GONE);
                        holder.rightButton.setVisibility(View.GONE);
                    } else {
                        holder.leftButton.setVisibility(View.VISIBLE);
                        holder.centerButton.setVisibility(View.GONE);
                        holder.rightButton.setVisibility(View.GONE);
                        holder.leftButton.setText("删除订单");
                        holder.leftButton.setOnClickListener(new OnDeleteListener(mOrder));
                    }
                    break;
                // Orders not yet shipped and orders in refund get only the contact-service button.
                case MyOrderActivity.UNSENED:
                case MyOrderActivity.REFUNDING:
                    holder.leftButton.setVisibility(View.GONE);
                    holder.centerButton.setVisibility(View.GONE);
                    holder.rightButton.setVisibility(View.VISIBLE);
                    holder.rightButton.setText("联系客服");
                    holder.rightButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent dialIntent = new Intent(
                                    Intent.ACTION_DIAL,
                                    Uri.parse("tel:" + getString(R.string.custom_service)));
                            dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(dialIntent);
                        }
                    });

                    break;
                case MyOrderActivity.UNRECEIVE:
                    holder.leftButton.setVisibility(View.GONE);
                    holder.centerButton.setVisibility(View.VISIBLE);
                    holder.rightButton.setVisibility(View.VISIBLE);
                    holder.centerButton.setText("查看物流");
                    holder.rightButton.setText("确认收货");
                    holder.centerButton.setOnClickListener(new OnDeliveryListener(mOrder));
                    holder.rightButton.setOnClickListener(new OnReceiveListener(mOrder));
                    break;

                case MyOrderActivity.UNCOMMENT:
                    holder.leftButton.setVisibility(View.VISIBLE);
                    holder.centerButton.setVisibility(View.VISIBLE);
                    holder.rightButton.setVisibility(View.VISIBLE);
                    holder.leftButton.setText("删除订单");
                    holder.centerButton.setText("查看物流");
                    holder.rightButton.setText("评价订单");
                    holder.leftButton.setOnClickListener(new OnDeleteListener(mOrder));
                    holder.centerButton.setOnClickListener(new OnDeliveryListener(mOrder));
                    holder.rightButton.setOnClickListener(new OnCommentListener(mOrder));
                    break;
            }
            // 检查该订单是否在退款中，是的话隐藏某些按钮
            if (mOrder.peekInRefund()) {
                // The filter matches by label text, so it depends on the exact strings set above.
                // Example: an awaiting-receipt order in refund keeps "查看物流" but loses "确认收货".
                TextView[] buttons = new TextView[]{holder.leftButton, holder.centerButton, holder.rightButton};
                for (TextView button : buttons) {
                    String buttonText = button.getText().toString();
                    if (buttonText.equals("删除订单") ||
                            buttonText.equals("评价订单") ||
                            buttonText.equals("确认收货") ||
                            buttonText.equals("取消订单") ||
                            buttonText.equals("立即支付")) {
                        button.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Maps a status code to its display label, returning an empty string for any code not
         * listed.
         */
        private String getOrderStatus(int status_no) {
            String status = "";
            switch (status_no) {
                case MyOrderActivity.UNPAY:
                    status = "待支付";
                    break;
                case MyOrderActivity.CANCEL:
                    status = "无效单";
                    break;
                case MyOrderActivity.CANCEL_BY_SELLER:
                    status = "商家已取消";
                    break;
                case MyOrderActivity.UNSENED:
                    status = "待发货";
                    break;
                case MyOrderActivity.UNRECEIVE:
                    status = "待收货";
                    break;
                case MyOrderActivity.UNCOMMENT:
                    status = "待评价";
                    break;
                case MyOrderActivity.COMMENTED:
                    status = "已评价";
                    break;
                case MyOrderActivity.REFUNDING:
                    status = "退款中";
                    break;
                case MyOrderActivity.REFUNDED:
                    status = "已退款";
                    break;
            }
            return status;
        }

        /**
         * Holds the child views of one inflated row so getView can skip repeated findViewById
         * calls.
         */
        private class ViewHolder {
            private TextView orderSNView, numView, totalView, payStatus;
            private ChildListView childListView;
            private TextView leftButton, centerButton, rightButton;
        }

        /**
         * Each bind creates a new listener holding the row's current order, replacing the one the
         * recycled button had before.
         */
        private class OnCancelListener implements View.OnClickListener {

            private MKOrder order;

            public OnCancelListener(MKOrder order) {
                this.order = order;
            }

            @Override
            public void onClick(View v) {
                // The shared dialog's confirm button is rebound on every tap, so it acts on the
                // order whose button was tapped last.
                Button ok = (Button) cancelOrderDialog.findViewById(R.id.method_two);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading(false);
                        MKOrderCenter.cancelOrder(order.getOrder_uid(), new MKBusinessListener() {
                            @Override
                            public void onSuccess(MKBaseObject baseObject) {
                                hideLoading();
                                cancelOrderDialog.dismiss();
                                // The reply can arrive after the fragment has detached; returning
                                // here avoids the cast and the reload on a null activity.
                                if (getActivity() == null) return;
                                ((MyOrderActivity) getActivity()).setScrollRefresh(true);
                                getData(true);
                            }

                            @Override
                            public void onFail(MKBaseObject baseObject) {
                                hideLoading();
                            }

                            @Override
                            public void onError() {
                                hideLoading();
                            }
                        });
                    }
                });
                cancelOrderDialog.show();
            }
        }

        private class OnPayListener implements View.OnClickListener {

            private MKOrder order;

            public OnPayListener(MKOrder order) {
                this.order = order;
            }

            @Override
            public void onClick(View v) {
                // Assumes the host activity is MyOrderActivity; it shows backLayout and stores the
                // new PayTypeFragment in the activity's payTypeFragment field.
                MyOrderActivity activity = ((MyOrderActivity) getActivity());
                activity.backLayout.setVisibility(View.VISIBLE);
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.push_bottom_in, R.anim.push_bottom_out);
                ((MyOrderActivity)getActivity()).payTypeFragment = PayTypeFragment.getInstance(order.getOrder_uid(), order.getTotal_amount());
                // commitAllowingStateLoss lets the transaction go through even after the activity
                // has saved its state, instead of throwing.
                fragmentTransaction.add(R.id.pay_type_fragment_layout, ((MyOrderActivity)getActivity()).payTypeFragment, "pay_type").commitAllowingStateLoss();
            }
        }

        private class OnDeleteListener implements View.OnClickListener {

            private MKOrder order;

            public OnDeleteListener(MKOrder order) {
                this.order = order;
            }

            @Override
            public void onClick(View v) {
                // Same per-tap rebinding as the cancel flow, so the shared delete dialog deletes
                // the order whose row was tapped.
                Button ok = (Button) deleteDialog.findViewById(R.id.method_two);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading(false);
                        MKOrderCenter.deleteOrder(order.getOrder_uid(), new MKBusinessListener() {
                            @Override
                            public void onSuccess(MKBaseObject baseObject) {
                                hideLoading();
                                deleteDialog.dismiss();
                                if (getActivity() == null) return;
                                ((MyOrderActivity) getActivity()).setScrollRefresh(true);
                                getData(true);
                            }

                            // Here the dialog is closed on failure and error too, while the cancel
                            // flow leaves its dialog open after a failure.
                            @Override
                            public void onFail(MKBaseObject baseObject) {
                                hideLoading();
                                deleteDialog.dismiss();
                            }

                            @Override
                            public void onError() {
                                hideLoading();
                                deleteDialog.dismiss();
                            }
                        });
                    }
                });
                deleteDialog.show();
            }
        }

        private class OnDeliveryListener implements View.OnClickListener {

            private MKOrder order;

            public OnDeliveryListener(MKOrder order) {
                this.order = order;
            }

            @Override
            public void onClick(View v) {
                // ExpressActivity gets only the order uid, under the "order_uid" key.
                Intent intent = new Intent(getActivity(), ExpressActivity.class);
                intent.putExtra("order_uid", order.getOrder_uid());
                getActivity().startActivity(intent);
            }
        }

        private class OnReceiveListener implements View.OnClickListener {

            private MKOrder order;

            public OnReceiveListener(MKOrder order) {
                this.order = order;
            }

            @Override
            public void onClick(View v) {
                // A new ConfirmDialog is made on each tap, with an empty title.
                ConfirmDialog dialog = new ConfirmDialog(getActivity(), "", "确认收货吗？");
                dialog.setListener(new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirmOk() {
                        showLoading(false);
                        // receiptOrder takes an array of uids; this sends a one-element array for
                        // the tapped order.
                        String[] Order_uids = new String[]{order.getOrder_uid()};
                        MKOrderCenter.receiptOrder(Order_uids, new MKBusinessListener() {
                            @Override
                            public void onSuccess(MKBaseObject baseObject) {
                                hideLoading();
                                if (getActivity() == null) return;
                                ((MyOrderActivity) getActivity()).setScrollRefresh(true);
                                getData(true);
                            }

                            @Override
                            public void onFail(MKBaseObject baseObject) {
                                hideLoading();
                            }

                            @Override
                            public void onError() {
                                hideLoading();
                            }
                        });
                    }
                });
                dialog.show();
            }
        }

        private class OnCommentListener implements View.OnClickListener {

            private MKOrder order;

            public OnCommentListener(MKOrder order) {
                this.order = order;
            }

            @Override
            public void onClick(View v) {
                // The whole order object is passed under the "order" key rather than just its uid.
                Intent intent = new Intent(getContext(), OrderCommentActivity.class);
                intent.putExtra("order", order);
                startActivity(intent);
            }
        }

    }

}
