/*
 * Shows the price breakdown of a cart order and lets the buyer pick a coupon and spend account
 * balance and points against it. The host pushes each settlement response into update, which
 * stores the amounts, rebuilds the coupon choices, reads the balance and points accounts and
 * refreshes the rows. Text watchers on the balance and points boxes cap what is typed by the
 * account, by the sum still due and by the points share, then call updatePrice, which also has the
 * host activity recompute. When the order is placed, processMKOrder copies the chosen coupon, the
 * typed deductions and the memo into the order. Money is held as longs in hundredths of a yuan, as
 * the balance box's scaling by 100 shows.
 */
package com.lorbefen.mall.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilelia.lib.business.item.get.MKItemDiscountInfo;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.shared.HigoExtraInfo;
import com.brilelia.lib.business.trade.settlement.MKCartOrder;
import com.brilelia.lib.business.trade.settlement.MKSettlementResponse;
import com.brilelia.lib.business.user.coupon.MKCoupon;
import com.brilelia.lib.business.user.wealth.MKWealth;
import com.brilelia.lib.utils.UIUtil;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.CartOrderActivity2;
import com.lorbefen.mall.activity.CouponActivity;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.listeners.BaseTextWatcher;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.ViewUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CartOrderDiscountFragment extends CartOrderFragment{

    @ViewInject(R.id.balanceLay)
    private LinearLayout balanceLay;

    @ViewInject(R.id.pointLay)
    private LinearLayout pointLay;

    @ViewInject(R.id.ship_text_count)
    private TextView ship_text_count;

    @ViewInject(R.id.coupon_value)
    private TextView coupon_value;


    @ViewInject(R.id.layDetailItemTotal)
    private LinearLayout layDetailItemTotal;

    @ViewInject(R.id.layDetailExpress)
    private LinearLayout layDetailExpress;

    @ViewInject(R.id.layDetailManjian)
    private LinearLayout layDetailManjian;

    @ViewInject(R.id.layDetailVip)
    private LinearLayout layDetailVip;

    @ViewInject(R.id.layDetailBalance)
    private LinearLayout layDetailBalance;

    @ViewInject(R.id.layDetailPoint)
    private LinearLayout layDetailPoint;

    @ViewInject(R.id.layDetailCoupon)
    private LinearLayout layDetailCoupon;

    @ViewInject(R.id.totalAmount)
    private TextView totalAmount;

    @ViewInject(R.id.expressAmount)
    private TextView expressAmount;

    @ViewInject(R.id.vipAmount)
    private TextView vipAmount;

    @ViewInject(R.id.balanceAmount)
    private TextView balanceAmount;

    @ViewInject(R.id.pointAmount)
    private TextView pointAmount;

    @ViewInject(R.id.couponAmount)
    private TextView couponAmount;

    @ViewInject(R.id.mjAmount)
    private TextView mjAmount;

    /**
     * Amounts from the last settlement response, in hundredths of a yuan; with l_taxFee they give
     * the sum due before balance and points.
     */
    private long l_totalAmount,
            l_expressAmount,
            l_vip,
            l_couponAmount,
            l_mjAmount;

    private static final String KEY_ORDER_LIST = "ORDER_LIST";

    @ViewInject(R.id.cart_order_note)
    private EditText cart_order_note;

    @ViewInject(R.id.tax_info)
    private View mTaxInfoView;

    @ViewInject(R.id.tax_price)
    private TextView mTextPriceView;

    /**
     * Tax from the last response; it is 0 when the response has none, so it drops out of the sum
     * due.
     */
    private long l_taxFee = 0l;

    private ArrayList<MKCartOrder> orderList = new ArrayList<>();

    @ViewInject(R.id.balance_switch)
    private TextView balance_switch;

    @ViewInject(R.id.use_coupon_content)
    private RelativeLayout use_coupon_content;

    @ViewInject(R.id.point_switch)
    private TextView point_switch;

    @ViewInject(R.id.point_edit)
    private EditText point_edit;

    @ViewInject(R.id.balance_edit)
    private EditText balance_edit;

    @ViewInject(R.id.point_text)
    private TextView point_text;

    @ViewInject(R.id.balance_text)
    private TextView balance_text;

    @ViewInject(R.id.balance_money)
    private TextView balance_money;

    @ViewInject(R.id.point_money)
    private TextView point_money;

    private BigDecimal ratio;// 积分与money的比例
    private double amountRatio;// 订单金额积分可用占比


    /**
     * Coupon applied to the order, or null when none is available or the picker returned an
     * out-of-range position.
     */
    private MKCoupon coupon;

    /**
     * Holds one coupon per discount entry of the last response, or the list sent back by the
     * coupon picker; its order matches the positions the picker returns.
     */
    private ArrayList<MKCoupon> couponList = new ArrayList<>();

    /**
     * Both accounts start empty so the watchers can read amounts before the first response; update
     * replaces them with copies from the response.
     */
    private MKWealth point = new MKWealth();

    private MKWealth wealth = new MKWealth();

    public static CartOrderDiscountFragment newInstance(ArrayList<MKCartOrder> orderList) {
        return newInstance(orderList, false);
    }

    private static final String KEY_IS_LOTTERY = "IS_LOTTERY";

    //是否抽奖页面
    public static CartOrderDiscountFragment newInstance(ArrayList<MKCartOrder> orderList, boolean isLottery) {
        // The orders go in as a Serializable argument, and the lottery flag is read in initView to
        // hide the coupon picker.
        Bundle args = new Bundle();
        args.putSerializable(KEY_ORDER_LIST, orderList);
        args.putBoolean(KEY_IS_LOTTERY, isLottery);
        CartOrderDiscountFragment fragment = new CartOrderDiscountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int provideLayoutId(){
        return R.layout.fragment_cart_order_discount;
    }

    @Override
    protected void initView() {
        // Runs after the views are injected, so every annotated field is set here.
        orderList = (ArrayList<MKCartOrder>) getArguments().get(KEY_ORDER_LIST);
        use_coupon_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the current choices and orders to the picker; the picked position and list
                // come back in onActivityResult.
                Intent intent = new Intent(activity, CouponActivity.class);
                intent.putExtra("coupon_list", couponList);
                intent.putExtra("order_item_list", orderList);
                startActivityForResult(intent, REQUEST_CODE_COUPON_ACTIVITY);
            }
        });
        ViewUtils.setVisibility(use_coupon_content, !getArguments().getBoolean(KEY_IS_LOTTERY));// 抽奖不可用

        // The same drawable marks both states: it sits on the left when a switch is off and on the
        // right when it is on.
        final Drawable checkDraw = getResources().getDrawable(R.drawable.unselect);

        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selected = !v.isSelected();
                v.setSelected(selected);
                ((TextView)v).setCompoundDrawablesWithIntrinsicBounds(selected ? null : checkDraw, null ,
                        selected ? checkDraw : null , null);

                // Clearing the box fires its watcher, which zeroes that deduction and refreshes
                // prices, so a closed section keeps no amount.
                if (v.equals(point_switch)) {
                    pointLay.setVisibility(selected ? View.VISIBLE : View.GONE);
                    point_edit.setText("");
                } else if (v.equals(balance_switch)) {
                    balanceLay.setVisibility(selected ? View.VISIBLE : View.GONE);
                    balance_edit.setText("");
                }
            }
        };

        point_switch.setOnClickListener(l);
        balance_switch.setOnClickListener(l);

        point_edit.addTextChangedListener(new BaseTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                long input_point = NumberUtil.strToLong(s.toString());

                // 可用积分限制
                if (input_point > point.getAmount()) {
                    // Replacing the text re-enters this watcher with the capped value, so all the
                    // checks run again on it.
                    String sPointTotalAmount = String.valueOf(point.getAmount());
                    s.replace(0, s.length(), sPointTotalAmount);
                    toast(pointToast, sPointTotalAmount);
                }

                // 根据可用余额限制积分
                input_point = getRatioPoint2Money();
                // Points may cover only what is due minus the typed balance, floored at 0.
                // Example: due 9000, balance 1000 and ratio 0.01 cap the box at money2Point(8000)
                // = 800000 points.
                long d_value = getAmountToBePaidIgnoreBalanceAndPoint() - getInput(balance_edit);
                if (d_value < 0) d_value = 0;
                if (input_point > d_value) {
                    String sToBePaidAmount = String.valueOf(money2Point(d_value));
                    s.replace(0, s.length(), sToBePaidAmount);
                    toast(pointToast, sToBePaidAmount);
                }

                // 根据订单商品总金额积分可用占比限制积分
                input_point = getRatioPoint2Money();
                // The share cap: with amountRatio 0.30 and 10000 due, points may cover at most
                // 3000; the cast drops any fraction.
                long l_amount_ratio = (long) (getAmountToBePaidIgnoreBalanceAndPoint() * amountRatio);
                if (l_amount_ratio < 0) l_amount_ratio = 0;
                if (input_point > l_amount_ratio) {
                    String sOrderTotalAmountLimit = String.valueOf(money2Point(l_amount_ratio));
                    s.replace(0, s.length(), sOrderTotalAmountLimit);
                    toast(pointToast, sOrderTotalAmountLimit);
                }

                // Reads the box again, since the checks above may have lowered it.
                long ratioPoint2Money = getRatioPoint2Money();

                point_money.setText(NumberUtil.getFormatPrice(ratioPoint2Money));
                pointAmount.setText("-￥" + NumberUtil.getFormatPrice(ratioPoint2Money));
                updatePrice();
            }
        });

        balance_edit.addTextChangedListener(new BaseTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();

                // 过滤非法输入,小数点后不能超过两位
                int pointIndex = str.lastIndexOf(".");
                // decimalCount counts the dot too, so above 3 means more than two decimals.
                // Example: "12.345" has the dot at 2 and length 6, giving 4, so the text from
                // index 5 is cut, leaving "12.34".
                if (pointIndex != -1) {
                    int decimalCount = str.length() - pointIndex;
                    if (decimalCount > 3) {
                        s.delete(pointIndex + 3, s.length());
                    }
                }

                // Text that does not parse, such as an empty box or a lone dot, counts as 0.
                double aDouble = 0;
                try {
                    aDouble = Double.parseDouble(s.toString());
                } catch (NumberFormatException e) { }
                // 可用余额限制
                if (Math.round(aDouble * 100) > wealth.getAmount()) {
                    // Shows the account in yuan: 1234 becomes "12.34".
                    String sBalanceTotalAmount = String.valueOf(wealth.getAmount() / 100.0);
                    s.replace(0, s.length(), sBalanceTotalAmount);
                    toast(balanceToast, sBalanceTotalAmount);
                }

                // Parses again because the cap above may have replaced the text.
                aDouble = 0;
                try {
                    aDouble = Double.parseDouble(s.toString());
                } catch (NumberFormatException e) { }
                // 根据待支付金额限制余额
                long d_value = getAmountToBePaidIgnoreBalanceAndPoint() - getRatioPoint2Money();
                if (d_value < 0) d_value = 0;
                if (Math.round(aDouble * 100) > d_value) {
                    String sToBePaidAmount = String.valueOf(d_value / 100.0);
                    s.replace(0, s.length(), sToBePaidAmount);
                    toast(balanceToast, sToBePaidAmount);
                }

                // 根据有抵扣的待支付金额计算
                balance_money.setText(NumberUtil.getFormatPrice(getInput(balance_edit)));
                balanceAmount.setText("-￥"+NumberUtil.getFormatPrice(getInput(balance_edit)));
                updatePrice();
            }
        });
    }

    private final String pointToast = "最多可用积分%s个";
    private final String balanceToast = "最多可用余额%s元";

    /**
     * Fills the value into one of the two formats above and shows it as a toast.
     */
    private void toast(String format, String value) {
        UIUtil.toast(getActivity(), String.format(format, value));
    }

    /**
     * Converts money to points by dividing by ratio, keeping two decimals rounded half down, then
     * dropping them in longValue. Example: 75 at ratio 0.5 gives 150. Zero or negative money
     * returns 0 without reading ratio.
     */
    long money2Point(long money) {
        if (money <= 0) return 0;
        return new BigDecimal(money).divide(ratio, 2, BigDecimal.ROUND_HALF_DOWN)  // money / ratio
                .setScale(2, BigDecimal.ROUND_HALF_DOWN).longValue();
    }

    /**
     * Money value of the typed points: the count times ratio, with the fraction dropped by
     * longValue. Example: 150 points at ratio 0.5 give 75. An empty box returns 0 before ratio is
     * read, so this works before any points account arrives.
     */
    long getRatioPoint2Money() {
        long input = getInput(point_edit);

        if (input == 0) return 0l;
        return new BigDecimal(input) // 输入的抵扣的积分 * ratio
                .multiply(ratio)
                .setScale(2, BigDecimal.ROUND_HALF_DOWN)
                .longValue();
    }

    /**
     * The host must be CartOrderActivity2, or the cast throws. Each detail row then shows only
     * when its amount is positive.
     */
    void updatePrice() {
        ((CartOrderActivity2) activity).updatePrice();

        layDetailItemTotal.setVisibility(l_totalAmount > 0 ? View.VISIBLE : View.GONE);
        layDetailExpress.setVisibility(l_expressAmount > 0 ? View.VISIBLE : View.GONE);
        layDetailManjian.setVisibility(l_mjAmount > 0 ? View.VISIBLE : View.GONE);
        // 使用余额，积分，优惠券
        layDetailBalance.setVisibility(getUsedBalance() > 0 ? View.VISIBLE : View.GONE);
        layDetailPoint.setVisibility(getRatioPoint2Money() > 0 ? View.VISIBLE : View.GONE);
        layDetailCoupon.setVisibility(l_couponAmount > 0 ? View.VISIBLE : View.GONE);
        layDetailVip.setVisibility(l_vip > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Applies a settlement response: the amounts, coupon choice, accounts and tax are refreshed,
     * and updatePrice runs once at the end so the host sees the new totals.
     */
    @Override
    public void update(MKSettlementResponse response) {
        l_vip = response.getData().getSettlement_info().getMember_discount_amount();
        vipAmount.setText("-￥" + NumberUtil.getFormatPrice(l_vip));

        l_totalAmount = response.getData().getSettlement_info().getTotal_price();
        totalAmount.setText(NumberUtil.getFormatPrice(l_totalAmount));

        l_expressAmount = response.getData().getSettlement_info().getDelivery_fee();
        ship_text_count.setText("+￥" + NumberUtil.getFormatPrice(l_expressAmount));
        expressAmount.setText("+￥" + NumberUtil.getFormatPrice(l_expressAmount));

        // Only discounts whose activity is marked manjian are summed, restarting from 0 for each
        // response. With none, mjAmount keeps its old text but its row is hidden.
        l_mjAmount = 0;
        if(response.getData().getSettlement_info().getDirect_discount_list() != null){
            for(MKItemDiscountInfo info : response.getData().getSettlement_info().getDirect_discount_list()){
                if(info.getMarket_activity() != null && info.getMarket_activity().isManjian()){
                    l_mjAmount += info.getDiscount_amount();
                }
            }
        }
        if(l_mjAmount > 0){
            mjAmount.setText("-￥" + NumberUtil.getFormatPrice(l_mjAmount));
        }

        // Rebuilds the choices from the response, taking the first available coupon of each
        // discount entry. Entries with an empty array are skipped.
        if (couponList.size() > 0) couponList.clear();
        for (MKItemDiscountInfo discount_info : response.getData().getSettlement_info().getDiscount_info_list()) {
            if (discount_info.getAvailable_coupon_list().length == 0) continue;
            MKCoupon coupon = discount_info.getAvailable_coupon_list()[0];
            couponList.add(coupon);
        }

        // The first choice becomes the default and replaces any coupon picked before; with none,
        // the coupon and its amount are cleared.
        if (couponList.size() > 0) {
            coupon = couponList.get(0);
            l_couponAmount = coupon.getDiscount_amount();
            setSelectedCoupon(coupon);
            String s = "-￥" + NumberUtil.getFormatPrice(l_couponAmount);
            coupon_value.setText(s);
            couponAmount.setText(s);
        } else {
            coupon = null;
            l_couponAmount = 0;
            coupon_value.setText("");
            couponAmount.setText("-￥" + NumberUtil.getFormatPrice(l_couponAmount));
        }

        // The code takes type 1 as the balance account and type 2 as points; an account missing
        // from the list keeps its previous copy.
        MKWealth[] list = response.getData().getSettlement_info().getWealth_account_list(); //余额,积分
        if (list != null && list.length>0) {
            for (MKWealth item : list) {
                if (item.getWealth_type() == 1) {
                    wealth = item.clone();
                    balance_text.setText("账户余额：￥" + NumberUtil.getFormatPrice(wealth.getAmount()));
                }
                if (item.getWealth_type() == 2) {
                    point = item.clone();
                    ratio = new BigDecimal(point.getExchange_rate());
                    // upper_limit is a percent: 30 becomes 0.30, rounded half up to two decimals.
                    // ratio and amountRatio are set only here.
                    amountRatio = new BigDecimal(point.getUpper_limit() / 100d)// 支付金额积分可用比例
                            .setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    point_text.setText("账户余额：" + point.getAmount());
                }
            }
        }

        // Runs after the accounts loop so it sees this response's accounts.
        checkBalancePointLayout();

        HigoExtraInfo higoExtraInfo = response.getData().getSettlement_info().getHigo_extra_info();
        if (null != higoExtraInfo && higoExtraInfo.getFinal_tax_fee() > 0) {
            l_taxFee = higoExtraInfo.getFinal_tax_fee();
            mTaxInfoView.setVisibility(View.VISIBLE);
            mTextPriceView.setText("+￥" + NumberUtil.getFormatPrice(l_taxFee));
        } else {
            l_taxFee = 0l;
            mTaxInfoView.setVisibility(View.GONE);
        }

        updatePrice();
    }


    /**
     * Copies the choices into the order: the coupon if any, clones of the accounts whose amount is
     * the typed value, and the memo if not empty. The balance clone carries hundredths of a yuan,
     * the points clone a point count rather than money. Anything not chosen is left as it was on
     * mkOrder.
     */
    @Override
    public MKOrder processMKOrder(MKOrder mkOrder) {
        if (coupon != null) mkOrder.setCoupon_list(new MKCoupon[] { coupon });

        List<MKWealth> wealths = new ArrayList<>();
        if (wealth != null && getInput(balance_edit) > 0) {
            MKWealth clone = wealth.clone();
            clone.setAmount(getInput(balance_edit));
            wealths.add(clone);
        }
        if (point != null && getInput(point_edit) > 0) {
            MKWealth clone = point.clone();
            clone.setAmount(getInput(point_edit));
            wealths.add(clone);
        }
        if (wealths.size() > 0)
            mkOrder.setWealth_account_list(wealths.toArray(new MKWealth[wealths.size()]));

        if (!TextUtils.isEmpty(cart_order_note.getText().toString()))
            mkOrder.setUser_memo(cart_order_note.getText().toString());

        return mkOrder;
    }

    /**
     * Puts in empty accounts with zero labels when either is null, so later reads of their amounts
     * do not fail.
     */
    private void checkBalancePointLayout() {
        if (wealth == null) {
            wealth = new MKWealth();
            balance_text.setText("账户余额：￥0");
        }
        if (point == null) {
            point = new MKWealth();
            point_text.setText("账户余额：0");
        }
        View point_layout = contentView.findViewById(R.id.point_layout);
        // The points section shows only when points may cover a share of the payment.
        ViewUtils.setVisibility(point_layout, point.getUpper_limit() > 0);
    }

    /**
     * 待支付金额
     */
    private long getAmountToBePaidIgnoreBalanceAndPoint() {
        // Example: total 10000 + delivery 800 + tax 0 − member 500 − manjian 1000 − coupon 300
        // gives 9000. The result can go below 0, so callers floor it.
        return l_totalAmount + l_expressAmount + l_taxFee - l_vip - l_mjAmount - l_couponAmount;
    }

    /**
     * Returns what is left to pay after the points' money value and the balance, floored at 0.
     * Example: 9000 − 3000 − 1234 = 4766.
     */
    @Override
    public long discountAmount() {
        long l = getAmountToBePaidIgnoreBalanceAndPoint() - //
                getRatioPoint2Money() - getInput(balance_edit);
        if (l < 0) {
            return 0;
        }
        return l;
    }

    /**
     * Balance in hundredths of a yuan, while getUsedPoint gives the points' money value, not their
     * count.
     */
    public long getUsedBalance() {
        return getInput(balance_edit);
    }

    public long getUsedPoint() {
        return getRatioPoint2Money();
    }

    /**
     * The balance box holds yuan and is scaled by 100, for example "12.34" to 1234. Other boxes
     * are read as plain counts. The result is rounded to whole units, and unparsable text gives 0.
     */
    private long getInput(EditText ed) {
        try {
            String s = ed.getText().toString();
            double l = Double.parseDouble(s);
            if (ed.equals(balance_edit)) l *= 100;
            return Math.round(l);
        } catch (NumberFormatException e) { }
        return 0;
    }

    /**
     * Marks only the coupons whose uid matches the given one; null clears every mark.
     */
    void setSelectedCoupon(MKCoupon coupon) {
        for (MKCoupon c : couponList) c.setSelect(coupon != null && c.getCoupon_uid().equals(coupon.getCoupon_uid()));
    }


    private static final int REQUEST_CODE_COUPON_ACTIVITY = 1;

    /**
     * Handles only an OK result from the coupon picker. The returned list replaces couponList; a
     * position outside it, such as -1, leaves no coupon, and a missing position counts as 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int position_coupon = -1;
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case REQUEST_CODE_COUPON_ACTIVITY:
                        position_coupon = data.getIntExtra("position", 0);
                        couponList = (ArrayList<MKCoupon>) data.getSerializableExtra("coupon_list");
                        coupon = (position_coupon < couponList.size() && position_coupon >= 0) ? couponList.get(position_coupon) : null;
                        setSelectedCoupon(coupon);
                        l_couponAmount = coupon == null ? 0 : coupon.getDiscount_amount();
                        String s = "-￥" + NumberUtil.getFormatPrice(l_couponAmount);
                        // The picker row stays blank at 0 while the detail row still shows the
                        // zero amount.
                        coupon_value.setText(l_couponAmount == 0 ? "" : s);
                        couponAmount.setText(s);
                        updatePrice();
                        break;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Emptying the boxes fires their watchers, which zero both deductions and refresh prices. The
     * null checks let it run before the views are injected.
     */
    public void clearInput() {
        if (point_edit != null && point != null) point_edit.setText("");

        if (balance_edit != null && wealth != null) balance_edit.setText("");

    }
}
