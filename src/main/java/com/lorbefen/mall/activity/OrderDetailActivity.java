/*
 * Shows one shop order, fetched by its uid, and offers the actions its status allows. Each
 * onResume reads the uid from the launching intent, fetches the order, then fills the header
 * fields, price rows, product list, delivery panel and the three action buttons. Button handlers
 * open the confirm dialogs, the payment sheet or other screens. Server actions that change the
 * order either refetch it or finish the activity. Payment results come back through
 * onActivityResult and are reported with the loaded order's total; if no order is loaded yet, the
 * pay type waits in pendingPayType for the next successful fetch.
 */
package com.lorbefen.mall.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sumpay.sumpay.plugin.util.Log;

import com.brilelia.lib.business.item.get.MKItem;
import com.brilelia.lib.business.order.pay.MKPay;
import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.order.MKOrderCenter;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.order.get.MKOrderResponse;
import com.brilelia.lib.business.shared.HigoExtraInfo;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.OrderDetailProductAdapter;
import com.lorbefen.mall.custom.ChildListView;
import com.lorbefen.mall.custom.ShareDialog;
import com.lorbefen.mall.custom.TitleBar;
import com.lorbefen.mall.fragment.DistributionExpressByStoreFragment;
import com.lorbefen.mall.fragment.DistributionExpressFragment;
import com.lorbefen.mall.fragment.DistributionSelfPickupFragment;
import com.lorbefen.mall.fragment.PayTypeFragment;
import com.lorbefen.mall.listeners.PayInfo;
import com.lorbefen.mall.utils.ActivityUtils;
import com.lorbefen.mall.utils.AndroidUtil;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.UIUtil;

public class OrderDetailActivity extends BaseFragmentActivity{


    /**
     * Bound to the thread that constructs the activity, which is the main thread, so runnables
     * posted to it may touch views.
     */
    private final Handler mHandler = new Handler();
    private TextView statusView, numView, daTextView, expressView, totalView;

    private TextView leftButton, centerButton, rightButton;
    private ChildListView listView;
    private OrderDetailProductAdapter adapter;
    private ScrollView scrollView;

    private Dialog cancelOrderDialog, deleteOrderDialog;
    private ImageView stripeImage;
    private FrameLayout backLayout;

    private LinearLayout disCountLay;

    /**
     * Last order loaded by getOrderDetail, null until the first successful fetch; the buttons read
     * it in their click handlers, and they are only wired by initButton after it is set.
     */
    private MKOrder order;

    /**
     * Resolved again from the intent on every fetch; the cancel and delete requests and the
     * payment reports use this field rather than the loaded order's uid.
     */
    private String order_uid;

    /**
     * Pay type of a payment that succeeded before any order was loaded; 0 means none pending, and
     * the next successful fetch reports it and resets it to 0.
     */
    private int pendingPayType;

    /**
     * Payment sheet added by OnPayListener; both the backdrop click and the back key check it to
     * close the sheet.
     */
    private PayTypeFragment payTypeFragment;

    public static final String KEY_JUST_SHOW = "JUST_SHOW";

    /**
     * Tab code chosen by the caller; the back key opens MyOrderActivity with it as order_type only
     * when it is above 0.
     */
    private int fragmentTag = -1;

    /**
     * Passes tag -1, so pressing back just finishes instead of opening the order list.
     */
    public static void open(Context context, String order_uid){
        open(context, order_uid, -1);
    }

    public static void open(Context context, String order_uid, int fragmentTag){
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("fragmentTag", fragmentTag);
        intent.putExtra("order_uid", order_uid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // getInt yields 0 when the key is missing, which the back key also treats as no tab.
        if(getIntent() != null && getIntent().getExtras() != null){
            fragmentTag = getIntent().getExtras().getInt("fragmentTag");
        }
        // Views must be looked up before the dialogs and listeners bind to them; the order itself
        // is loaded in onResume, not here.
        initView();
        initDialog();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate refreshes the order every time the screen comes
        // back, for example after paying, commenting or tracking delivery. Because
        // onActivityResult runs before onResume, a pending pay type set there is reported by this
        // fetch.
        getOrderDetail();
    }

    private void initView() {
        statusView = (TextView) findViewById(R.id.status);
        numView = (TextView) findViewById(R.id.num);
        daTextView = (TextView) findViewById(R.id.date);
        expressView = (TextView) findViewById(R.id.express);
        totalView = (TextView) findViewById(R.id.total);

        listView = (ChildListView) findViewById(R.id.list);
        scrollView = (ScrollView) findViewById(R.id.scrollView1);

        leftButton = (Button) findViewById(R.id.btn_left_detail);
        centerButton = (Button) findViewById(R.id.btn_center_detail);
        rightButton = (Button) findViewById(R.id.btn_right_detail);
        stripeImage = (ImageView) findViewById(R.id.top_stripe);
        backLayout = (FrameLayout) findViewById(R.id.black_background);
        disCountLay = (LinearLayout) findViewById(R.id.disCountLay);

        // The stripe bitmap is repeated across the full screen width to build the top band.
        Bitmap	stripe	=	BitmapFactory.decodeResource(this.getResources(),  R.drawable.stripe);
        stripeImage.setImageBitmap(UIUtil.createRepeater(AndroidUtil.getScreenWidth(this), stripe));
        ((TitleBar)findViewById(R.id.title_bar)).setOnRightClickListener(new TitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                new ShareDialog(OrderDetailActivity.this).showWithoutShare();
            }
        });
    }

    /**
     * Both confirm dialogs reuse the dialog_choose layout with a different question label. Button
     * method_one dismisses, and method_two runs the cancel or delete request. The null checks make
     * sure each dialog is built only once.
     */
    private void initDialog() {
        if (cancelOrderDialog == null) {
            cancelOrderDialog = new Dialog(this, R.style.dialog_loaing);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_choose, null);
            ((TextView)view.findViewById(R.id.pay_type_label)).setText("确定要取消吗？");
            cancelOrderDialog.setContentView(view);
            cancelOrderDialog.setCancelable(true);
            cancelOrderDialog.setCanceledOnTouchOutside(true);

            Button buttonOne = (Button) cancelOrderDialog.findViewById(R.id.method_one);
            Button buttonTwo = (Button) cancelOrderDialog.findViewById(R.id.method_two);

            buttonOne.setOnClickListener(new OnDialogCancelListener());
            buttonTwo.setOnClickListener(new OnDialogCancelOrderListener());
        }

        if (deleteOrderDialog == null) {
            deleteOrderDialog = new Dialog(this, R.style.dialog_loaing);
            View viewToLoad = LayoutInflater.from(this).inflate(R.layout.dialog_choose, null);
            ((TextView)viewToLoad.findViewById(R.id.pay_type_label)).setText("确定要删除吗？");
            deleteOrderDialog.setContentView(viewToLoad);
            deleteOrderDialog.setCancelable(true);
            deleteOrderDialog.setCanceledOnTouchOutside(true);

            Button buttonOne = (Button) deleteOrderDialog.findViewById(R.id.method_one);
            Button buttonTwo = (Button) deleteOrderDialog.findViewById(R.id.method_two);

            buttonOne.setOnClickListener(new OnDialogCancelListener());
            buttonTwo.setOnClickListener(new OnDialogDeleteListener());
        }
    }

    private void initListener() {
        // Tapping the dim backdrop closes the payment sheet with the same slide-out animation the
        // back key uses, then hides the backdrop; with no sheet showing, a tap does nothing.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(payTypeFragment != null && payTypeFragment.isVisible()){
                    android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.push_bottom_in, R.anim.push_bottom_out);
                    fragmentTransaction.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).remove(payTypeFragment).commitAllowingStateLoss();
                    backLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Loads the order and, on success, rebuilds the whole screen from it; it runs on every resume
     * and after confirming receipt.
     */
    private void getOrderDetail(){

        // A launch with ACTION_VIEW carries the uid as the order_uid query parameter of its URI.
        // Any other launch carries it as the extra set by open. A view intent without data leaves
        // order_uid at its earlier value.
        if(getIntent() != null){
            if(Intent.ACTION_VIEW.equals(getIntent().getAction())){
                Uri uri = getIntent().getData();
                if(uri != null)
                    order_uid = uri.getQueryParameter("order_uid");
            }else{
                order_uid = getIntent().getStringExtra("order_uid");
            }
        }

        // The loader is hidden in all three callbacks, so a failed or errored fetch leaves the
        // previous content on screen unchanged.
        showLoading(false);
        MKOrderCenter.getOrder(order_uid, new MKBusinessListener() {

            @Override
            public void onSuccess(MKBaseObject baseObject) {

                hideLoading();
                MKOrderResponse mkOrderResponse = (MKOrderResponse) baseObject;
                order = mkOrderResponse.getData().getOrder();

                // A response with no order leaves the screen as it was.
                if(order != null){

                    adapter = new OrderDetailProductAdapter(OrderDetailActivity.this, order.getOrder_item_list(), new OrderDetailProductAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(MKOrder.OrderItem orderItem) {
                            // Lottery items open the lottery detail page; every other item type
                            // opens the regular product page.
                            if(orderItem.getItem_type() == MKItem.ITEM_TYPE_LOTTERY){
                                LotteryDetailAct.open(OrderDetailActivity.this, orderItem.getItem_uid());
                            }else {
                                DetailActivity.start(OrderDetailActivity.this, orderItem.getItem_uid());
                            }
                        }
                    });
                    adapter.setOrder(order);
                    adapter.setIsDetailActivity(true);

                    listView.setAdapter(adapter);
                    showOrderInfo();

                    // Reports a payment that finished while order was still null, now that its
                    // total amount is known, then clears the flag so it is reported once.
                    if (pendingPayType != 0) {
                        ActivityUtils.paySuccess(OrderDetailActivity.this, PayInfo.success().orderUid(order_uid).payType(pendingPayType).amount(order.getTotal_amount()).build());
                        pendingPayType = 0;
                    }

                    // Posted so it runs after this callback returns, once the new adapter and
                    // fields have been applied.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The offset is the scroll view's height minus the measured height of
                            // the list's grandparent container; for example, heights 1200 and 800
                            // give a scroll to y 400.
                            int off = scrollView.getHeight()
                                    - ((View) listView.getParent().getParent())
                                    .getMeasuredHeight();

                            scrollView.scrollTo(0, off);
                        }
                    });
                }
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

    /** control order fields */
    @SuppressWarnings("deprecation")
    private void showOrderInfo() {


        // Skips all view and fragment work once the fragment manager is destroyed, because a
        // network callback can arrive after the activity is torn down.
        if (!getSupportFragmentManager().isDestroyed()) {
            numView.setText(order.getOrder_sn());
            daTextView.setText(order.getOrder_time());
            statusView.setText(getOrderStatus(order.getOrder_status()));
            // A delivery fee of exactly 0 shows the free-shipping label; any other fee is shown
            // formatted with the currency sign.
            if (0 == order.getDelivery_fee()) {
                expressView.setText("包邮");
            } else
                expressView.setText("￥" + NumberUtil.getFormatPrice(order.getDelivery_fee()));
            // Rows are cleared first because this method runs on every fetch; without the clear,
            // each resume would append duplicate tax and discount rows.
            disCountLay.removeAllViews();
            HigoExtraInfo higoExtraInfo = order.getHigo_extra_info();
            // The tax row appears only for a positive final tax fee. Each discount then gets its
            // own row, shown as a negative amount.
            if (higoExtraInfo != null && higoExtraInfo.getFinal_tax_fee() > 0) {
                View view = View.inflate(this, R.layout.item_discount, null);
                ((TextView) view.findViewById(R.id.discount_desc)).setText("税费：");
                ((TextView) view.findViewById(R.id.discount_value)).setText("￥" + NumberUtil.getFormatPrice(higoExtraInfo.getFinal_tax_fee()));
                disCountLay.addView(view);
            }
            MKOrder.Order_discount[] discountList = order.getOrder_discount_list();
            if (discountList != null && discountList.length > 0) {
                for (MKOrder.Order_discount discount : discountList) {
                    View view = View.inflate(this, R.layout.item_discount, null);
                    ((TextView) view.findViewById(R.id.discount_desc)).setText(getDiscountDesc(discount) + "：");
                    ((TextView) view.findViewById(R.id.discount_value)).setText("-￥" + NumberUtil.getFormatPrice(discount.getDiscount_amount()));
                    disCountLay.addView(view);
                }
            }
            totalView.setText("￥" + NumberUtil.getFormatPrice(order.getTotal_amount()));
            int delivery_id = order.getDelivery_id();
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction t = manager.beginTransaction();
            Fragment fragment;
            // delivery_id 2 shows the self-pickup panel and 3 shows the store-delivered panel. Any
            // other value shows the plain express panel. The replace call swaps out the panel left
            // by the previous fetch.
            switch (delivery_id) {
                case 2:
                    fragment = DistributionSelfPickupFragment.newInstance(order.getConsignee(), 0, order.getOrder_store(), true);
                    break;
                case 3:
                    fragment = DistributionExpressByStoreFragment.newInstance(order.getConsignee(), order.getOrder_store(), true);
                    break;
                default:
                    fragment = DistributionExpressFragment.newInstance(order.getConsignee(), true, false);
                    break;
            }
            // Allowing state loss lets the commit go through even if the response arrives after
            // the activity has saved its state.
            t.replace(R.id.fragmentContainer, fragment).commitAllowingStateLoss();
            // The buttons depend on the status already set above, so they are configured last.
            initButton();
        }
    }

    /**
     * Codes "1" and "2" map to fixed labels for balance and points; any other code falls back to
     * the description sent with the discount.
     */
    String getDiscountDesc(MKOrder.Order_discount discount) {
        String desc;
        switch (discount.getDiscount_code()) {
            case "1":
                desc = "余额";
                break;
            case "2":
                desc = "积分";
                break;
            default:
                desc = discount.getDiscount_desc();
                break;
        }
        return desc;
    }

    /**
     * Sets the label, visibility and click handler of the three buttons for each order status; a
     * status not listed in the switch leaves the buttons as they were.
     */
    private void initButton() {

        switch (order.getOrder_status()) {
            case MyOrderActivity.UNPAY:

                leftButton.setVisibility(View.GONE);
                centerButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);

                centerButton.setText("取消订单");
                rightButton.setText("立即支付");


                centerButton.setOnClickListener(new OnCancelOrderListener());
                rightButton.setOnClickListener(new OnPayListener());
                break;
            case MyOrderActivity.CANCEL:
            case MyOrderActivity.COMMENTED:
            case MyOrderActivity.REFUNDED:
                leftButton.setVisibility(View.VISIBLE);
                centerButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                leftButton.setText("删除订单");
                leftButton.setOnClickListener(new OnDeleteListener());
                break;
            case MyOrderActivity.UNSENED:
            case MyOrderActivity.REFUNDING:
                leftButton.setVisibility(View.GONE);
                MKOrder.OrderItem[] order_item_list = order.getOrder_item_list();
                // The logistics button shows only when the order has more than one item: a list of
                // 2 items shows it, while 1 item or a null list hides it.
                centerButton.setVisibility(order_item_list != null && order_item_list.length > 1 ? View.VISIBLE : View.GONE);
                rightButton.setVisibility(View.VISIBLE);
                centerButton.setText("查看物流");
                centerButton.setOnClickListener(new OnDeliveryListener());
                rightButton.setText("联系客服");
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dials the customer service number taken from string resources, starting
                        // the dialer in a new task.
                        Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + getString(R.string.custom_service)));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });


                break;
            case MyOrderActivity.UNRECEIVE:
                leftButton.setVisibility(View.GONE);
                centerButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                centerButton.setText("查看物流");
                rightButton.setText("确认收货");
                centerButton.setOnClickListener(new OnDeliveryListener());
                rightButton.setOnClickListener(new OnReceiveListener());
                break;
            case MyOrderActivity.UNCOMMENT:
                leftButton.setVisibility(View.VISIBLE);
                centerButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);

                leftButton.setText("删除订单");
                centerButton.setText("查看物流");
                rightButton.setText("评价订单");

                leftButton.setOnClickListener(new OnDeleteListener());
                centerButton.setOnClickListener(new OnDeliveryListener());
                rightButton.setOnClickListener(new OnCommentListener());
                break;
            default:
                break;
        }
        // While a refund is in progress, any button whose label is one of the five order actions
        // (delete, comment, confirm receipt, cancel, pay) is hidden, leaving logistics and
        // customer service. The check reads the labels the switch just set, so it must stay after
        // it.
        if(order.peekInRefund()){
            TextView[] hiddenTexts = {leftButton, centerButton, rightButton};
            for (TextView hiddenText : hiddenTexts){
                String text = hiddenText.getText().toString();
                if(text.equals("删除订单") || text.equals("评价订单") || text.equals("确认收货") || text.equals("取消订单") || text.equals("立即支付")){
                    hiddenText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Opens the comment screen for the whole loaded order.
     */
    private class OnCommentListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            Intent intent = new Intent(OrderDetailActivity.this, OrderCommentActivity.class);
            // The order travels as an intent extra, so MKOrder must be Serializable or Parcelable
            // for this call to compile.
            intent.putExtra("order", order);
            startActivity(intent);
        }
    }

    private class OnReceiveListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            showLoading(false);
            // receiptOrder takes an array of uids; this screen sends only its one order.
            String[] Order_uids = new String[1];
            Order_uids[0] = (order.getOrder_uid());
            MKOrderCenter.receiptOrder(Order_uids, new MKBusinessListener() {

                @Override
                public void onSuccess(MKBaseObject baseObject) {

                    hideLoading();
                    // The refetch moves the screen to the new status and its matching buttons.
                    getOrderDetail();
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
    }

    private class OnDeliveryListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(OrderDetailActivity.this,  ExpressActivity.class);
            // Sends the uid of the loaded order rather than the intent field.
            intent.putExtra("order_uid", order.getOrder_uid());
            startActivity(intent);
        }
    }

    private class OnDeleteListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            deleteOrderDialog.show();
        }
    }

    /**
     * Slides in the payment sheet over a dim backdrop.
     */
    @SuppressWarnings("deprecation")
    private class OnPayListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The backdrop is shown first so the sheet appears over it. Each click builds a new
            // PayTypeFragment from the current uid and total.
            backLayout.setVisibility(View.VISIBLE);
            android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.push_bottom_in, R.anim.push_bottom_out);
            payTypeFragment = PayTypeFragment.getInstance(order.getOrder_uid(), order.getTotal_amount());
            fragmentTransaction.add(R.id.pay_type_fragment_layout, payTypeFragment, "pay_type").commitAllowingStateLoss();
        }
    }

    private class OnCancelOrderListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Only asks for confirmation; the request itself runs from the dialog's second button.
            cancelOrderDialog.show();
        }
    }

    private class OnDialogCancelOrderListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The dialog closes before the request starts, and a successful cancel finishes the
            // activity rather than refetching.
            cancelOrderDialog.dismiss();
            showLoading(false);
            MKOrderCenter.cancelOrder(order_uid, new MKBusinessListener() {

                @Override
                public void onSuccess(MKBaseObject baseObject) {

                    finish();
                    hideLoading();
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
    }

    /**
     * This is shared by the first button of both dialogs, so it dismisses both; dismissing a
     * dialog that is not showing has no effect.
     */
    private class OnDialogCancelListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            cancelOrderDialog.dismiss();
            deleteOrderDialog.dismiss();
        }
    }

    private class OnDialogDeleteListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            deleteOrderDialog.dismiss();
            showLoading(false);
            // A successful delete means the order no longer exists, so the screen shows a toast
            // and closes; failures only hide the loader.
            MKOrderCenter.deleteOrder(order_uid, new MKBusinessListener() {

                @Override
                public void onSuccess(MKBaseObject baseObject) {

                    hideLoading();
                    UIUtil.toast(OrderDetailActivity.this,  "删除成功");
                    finish();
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
    }

    /**
     * Maps a status code to its label; an unknown code gives an empty string, so the status line
     * shows blank.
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
            default:
                break;
        }
        return status;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 reads a pay_result string, compared ignoring case. A fail or cancel
        // result refetches to show the order's current state, and an empty result does nothing.
        if(data != null) {
            if (requestCode == 10) {
                String union_result = data.getExtras().getString("pay_result");
                if (!TextUtils.isEmpty(union_result)) {
                    if (union_result.equalsIgnoreCase("success")) {
                        // The amount comes from the order loaded by the last successful fetch; if
                        // no fetch has succeeded yet, the payment is recorded once the next fetch
                        // loads the order.
                        if (order != null) {
                            ActivityUtils.paySuccess(this,PayInfo.success().orderUid(order_uid).payType(MKPay.PAY_TYPE_UNIONPAY).amount(order.getTotal_amount()).build());
                        } else {
                            pendingPayType = MKPay.PAY_TYPE_UNIONPAY;
                        }
                    } else if(union_result.equalsIgnoreCase("fail")){
                        getOrderDetail();
                    } else if(union_result.equalsIgnoreCase("cancel")){
                        getOrderDetail();
                    }
                }
            }
        }

        // This result is judged by resultCode alone, so it is checked even when data is null.
        if ( requestCode == 37753 ) {
            //  0x8888  成功码  其他为失败码
            if ( 34952 == resultCode) {
                Log.LogI("支付成功！");
                if (order != null) {
                    ActivityUtils.paySuccess(this, PayInfo.success().orderUid(order_uid).payType(MKPay.PAY_TYPE_SUMPAY).amount(order.getTotal_amount()).build());
                } else {
                    pendingPayType = MKPay.PAY_TYPE_SUMPAY;
                }

            } else {
                // Any other result code reopens this screen for the same order with tag 1, so its
                // back key then leads to the order list with order_type "1".
                OrderDetailActivity.open(OrderDetailActivity.this, order_uid, 1);
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the payment sheet is visible, back closes it and consumes the event. Otherwise the
        // screen finishes, first opening the order list when fragmentTag is positive.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(payTypeFragment != null && payTypeFragment.isVisible()){
                android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.push_bottom_in, R.anim.push_bottom_out);
                fragmentTransaction.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).remove(payTypeFragment).commitAllowingStateLoss();
                backLayout.setVisibility(View.GONE);
                return true;
            }else {
                if(fragmentTag > 0){
                    Intent intent = new Intent(this, MyOrderActivity.class);
                    intent.putExtra("order_type", String.valueOf(fragmentTag));
                    startActivity(intent);
                }
                finish();
            }
        }
        // Also reached after finish and for every other key, so the default handling still runs.
        return super.onKeyDown(keyCode, event);
    }
}
