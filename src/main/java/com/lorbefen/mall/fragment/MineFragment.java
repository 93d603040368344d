/*
 * Shows a user account page: order-count badges, balance and points, coupon count, a message dot,
 * name and level, and rows that open other screens. onCreateView inflates the layout once, and
 * onActivityCreated binds the views and click listeners. initData runs whenever the fragment
 * becomes visible, through onResume or onHiddenChanged, and fires several user-center requests
 * whose callbacks fill those views. Each load creates a VerifyJudge that gathers two answers,
 * pending undelivered orders and missing auth info. checkShouldAuth shows the real-name
 * verification dialog only when both hold for the latest load. onClick sends each tap, chosen by
 * view id, to an activity or a configured URL.
 */
package com.lorbefen.mall.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.order.statistic.MKOrderStatistic;
import com.brilelia.lib.business.order.statistic.MKOrderStatisticResponse;
import com.brilelia.lib.business.session.BizInfo;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.business.user.authInfo.MKAuthInfo;
import com.brilelia.lib.business.user.authInfo.MKAuthInfoResponse;
import com.brilelia.lib.business.user.coupon.MKCouponResponse;
import com.brilelia.lib.business.user.distributor.MKDistributorResponse;
import com.brilelia.lib.business.user.message.MKMessageResp;
import com.brilelia.lib.business.user.userInfo.MKUserInfoResponse;
import com.brilelia.lib.business.user.wealth.MKWealth;
import com.brilelia.lib.business.user.wealth.MKWealthResponse;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.AddressManageActivity;
import com.lorbefen.mall.activity.CouponManageActivity;
import com.lorbefen.mall.activity.MyCollectionActivityM;
import com.lorbefen.mall.activity.MyHistoryActivity;
import com.lorbefen.mall.activity.MyLotteryAct;
import com.lorbefen.mall.activity.MyOrderActivity;
import com.lorbefen.mall.activity.RechargeBalanceAct;
import com.lorbefen.mall.activity.SettingActivity;
import com.lorbefen.mall.activity.VerifyActivity;
import com.lorbefen.mall.application.CompanyConfiguration;
import com.lorbefen.mall.custom.MarketingRuleDialog;
import com.lorbefen.mall.jpush.JPushUtil;
import com.lorbefen.mall.listeners.BusinessListener;
import com.lorbefen.mall.nav.Nav;
import com.lorbefen.mall.utils.AndroidUtil;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.UIUtil;
import com.lorbefen.mall.utils.ViewUtils;

public class MineFragment extends BaseFragment implements View.OnClickListener{
    public static String TAG = MineFragment.class.getSimpleName();

    /**
     * 财富查询类型
     */
    private int wealth_type = 0;
    /**
     * Passed with couponCount and 0L to getCouponList; the response is read only for its
     * total_count.
     */
    private int coupon_type = 30;//优惠券
    private int couponCount = 65535;//优惠券个数

    /**
     * Cached root view: onCreateView returns this same instance on later calls, so the views and
     * fields bound by initView stay valid after the view is recreated.
     */
    private View mView;
    /**
     * The five order badges are looked up through the host activity, not through mView, so they
     * need getActivity() to be attached when initView runs.
     */
    private TextView unpayNum;
    private TextView unsendNum;
    private TextView unreceiveNum;
    private TextView uncommentNum;
    private TextView weiquanNum;
    private TextView couponNum;
    private TextView userLevel;

    private TextView user_balance;
    private TextView user_point;

    private RelativeLayout settingLayout;
    //订单
    private FrameLayout unpayLayout;
    private FrameLayout unsendLayout;
    private FrameLayout unreceiveLayout;
    private FrameLayout uncommentLayout;
    private FrameLayout weiquanLayout;
    private RelativeLayout addressLayout;
    private RelativeLayout allOrderLayout;
    private RelativeLayout collectionLayout;
    private RelativeLayout historyLayout;
    private RelativeLayout messageLayout;
    private TextView name;
    private View mVerifyLayout;
    /**
     * Snapshot read at the start of each initData; it decides whether the verify row, mini shop,
     * distribution and lottery entries are shown.
     */
    private BizInfo mBizInfo;
    /**
     * Built on the first showVerifyDialog call and reused afterwards, so repeated prompts do not
     * inflate a new dialog each time.
     */
    private MarketingRuleDialog mVerifyDialog;
    /**
     * Set when the user confirms the verify dialog; the next check that would show the dialog is
     * swallowed once and the flag is reset, so returning from VerifyActivity does not re-prompt
     * right away.
     */
    private boolean skipCheckVerify = false;
    /**
     * Judge of the most recent initData; callbacks still holding an older judge are ignored by
     * checkShouldAuth because their instance no longer matches.
     */
    private VerifyJudge mVerifyJudge;
    /**
     * True only if the last wealth response held a type-2 account; it gates the mine_point tap in
     * onClick.
     */
    private boolean isHavePoint = false;

    private ImageView photoView;

    /**
     * Returns a fragment with an empty arguments bundle; nothing reads arguments here.
     */
    public static MineFragment newInstance(){
        Bundle args = new Bundle();
        MineFragment fragment = new MineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflate only on the first call; later calls hand back the cached mView, which may still
        // be attached to an earlier container.
        if(mView == null){
            mView = inflater.inflate(R.layout.fragment_mine, container, false);
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        initView();
        initListener();
    }

    @Override
    public void onResume(){
        super.onResume();
        // A hidden fragment skips loading here; onHiddenChanged(false) loads it when it is later
        // shown.
        if(!isHidden()){
            initData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
        if(!hidden) {
            // name is null until initView has run, and onHiddenChanged can come before that; then
            // onResume loads the data. The cached name is shown first so the header is filled
            // while the user info request is still pending.
            if(name != null){
                name.setText(MKStorage.getStringValue("user_name", ""));
                initData();
            }
        }
    }

    private void initView() {
        //设置
        settingLayout = (RelativeLayout) mView.findViewById(R.id.mine_setting);
        //实名制认证
        mVerifyLayout = mView.findViewById(R.id.verify);
        //订单
        unpayLayout = (FrameLayout) mView.findViewById(R.id.unpay_layout);
        unsendLayout = (FrameLayout) mView.findViewById(R.id.unsend_layout);
        unreceiveLayout = (FrameLayout) mView.findViewById(R.id.unreceive_layout);
        uncommentLayout = (FrameLayout) mView.findViewById(R.id.uncomment_layout);
        weiquanLayout = (FrameLayout) mView.findViewById(R.id.weiquan_layout);
        allOrderLayout = (RelativeLayout) mView.findViewById(R.id.all_order_layout);
        addressLayout = (RelativeLayout) mView.findViewById(R.id.mine_address);
        collectionLayout = (RelativeLayout) mView.findViewById(R.id.mine_collection);
        historyLayout = (RelativeLayout) mView.findViewById(R.id.mine_history);
        messageLayout = (RelativeLayout) mView.findViewById(R.id.mine_message);
        name = (TextView) mView.findViewById(R.id.user_name);
        user_balance = (TextView) mView.findViewById(R.id.user_balance);
        user_point = (TextView) mView.findViewById(R.id.userPoint);
        //头像
        photoView = (ImageView) mView.findViewById(R.id.photo_image);
        // The default avatar drawable is cropped into a circle sized 60dp, converted to pixels for
        // this activity's density.
        Bitmap photo = BitmapFactory.decodeResource(getResources(), R.drawable.photo);
        photoView.setImageBitmap(UIUtil.createCircleImage(photo, AndroidUtil.dpToPx(60, getActivity())));
        //订单数量
        unpayNum = (TextView) getActivity().findViewById(R.id.unpay_num);
        unsendNum = (TextView) getActivity().findViewById(R.id.unsend_num);
        unreceiveNum = (TextView) getActivity().findViewById(R.id.unreceive_num);
        uncommentNum = (TextView) getActivity().findViewById(R.id.uncomment_num);
        weiquanNum = (TextView) getActivity().findViewById(R.id.weiquan_num);

        couponNum = (TextView) mView.findViewById(R.id.couponNum);
        userLevel = (TextView) mView.findViewById(R.id.userLevel);

        // mine_distribution also routes to onClick, which opens the distributor URL; initData
        // decides whether the row is visible.
        mView.findViewById(R.id.mine_distribution).setOnClickListener(this);

        // Shows the name cached by an earlier getUserInfo success, or an empty string before any
        // success.
        name.setText(MKStorage.getStringValue("user_name", ""));

        // 我的小店
        View miniShop = mView.findViewById(R.id.miniShop);
        miniShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the configured mini-shop URL through Nav; the row's visibility is set in
                // initData from distribution_type.
                Nav.from(getActivity()).toUri(CompanyConfiguration.getInstance().getUrlMiniShop());
            }
        });
        // 小店申请说明
        View miniShopInstruction = mView.findViewById(R.id.miniShopInstruction);
        miniShopInstruction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav.from(getActivity()).toUri(CompanyConfiguration.getInstance().getUrlMiniShopInstruction());
            }
        });
    }

    /**
     * 重置
     */
    private void clearStatus() {
        // Hides all five order badges so counts from a previous load are not shown while a new
        // order request is pending or after it fails.
        unpayNum.setVisibility(View.GONE);
        unsendNum.setVisibility(View.GONE);
        unreceiveNum.setVisibility(View.GONE);
        uncommentNum.setVisibility(View.GONE);
        weiquanNum.setVisibility(View.GONE);
    }

    private void initListener() {
        settingLayout.setOnClickListener(this);
        mVerifyLayout.setOnClickListener(this);
        unpayLayout.setOnClickListener(this);
        unsendLayout.setOnClickListener(this);
        unreceiveLayout.setOnClickListener(this);
        uncommentLayout.setOnClickListener(this);
        weiquanLayout.setOnClickListener(this);
        allOrderLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        mView.findViewById(R.id.mine_coupon).setOnClickListener(this);
        mView.findViewById(R.id.mine_point).setOnClickListener(this);
        mView.findViewById(R.id.mine_lottery).setOnClickListener(this);
        mView.findViewById(R.id.voucher_layout).setOnClickListener(this);
    }

    /**
     * Resets the badges, then starts the order-count, auth-info, user-info, wealth, coupon,
     * message and distributor requests, each filling its own views in its own callbacks. The
     * verify dialog check is the one place where two requests feed a shared result.
     */
    public void initData(){
        clearStatus();
        // Only the order-count callbacks call hideLoading, so the loading state follows that
        // request alone.
        showLoading(false);
        mBizInfo = MKStorage.getBizInfo();
        // The verify row is shown only when the business info exists and peekIsHigoMark() is true;
        // the same condition later decides whether auth info is requested.
        if (mBizInfo != null && mBizInfo.peekIsHigoMark()) {
            mVerifyLayout.setVisibility(View.VISIBLE);
        } else {
            mVerifyLayout.setVisibility(View.GONE);
        }
        // A fresh judge per load, captured by the order and auth callbacks and also stored in
        // mVerifyJudge so that results from stale loads can be told apart.
        final VerifyJudge verifyJudge = new VerifyJudge();
        mVerifyJudge= verifyJudge;

        //订单信息统计
        MKUserCenter.getOrderNumber(new MKBusinessListener(){
            @Override
            public void onSuccess(MKBaseObject response){
                hideLoading();
                MKOrderStatisticResponse orderStatisticResponse = (MKOrderStatisticResponse) response;
                MKOrderStatistic orderNum = orderStatisticResponse.getData();
                // A badge shows only for a positive count: initial_order_num 3 shows "3" on the
                // unpay badge, while 0 hides it.
                if(orderNum.getInitial_order_num() > 0){
                    unpayNum.setText(String.valueOf(orderNum.getInitial_order_num()));
                    unpayNum.setVisibility(View.VISIBLE);
                }else{
                    unpayNum.setVisibility(View.GONE);
                }

                if(orderNum.getPayed_order_num() > 0){
                    // A positive paid-but-unsent count marks the undelivered-order half of the
                    // judge; checkShouldAuth is called right away, so the dialog appears if the
                    // auth answer arrived first.
                    verifyJudge.setHasUndeliveryOrder(true);
                    checkShouldAuth(verifyJudge);

                    unsendNum.setText(String.valueOf(orderNum.getPayed_order_num()));
                    unsendNum.setVisibility(View.VISIBLE);
                }else{
                    unsendNum.setVisibility(View.GONE);
                }

                if(orderNum.getDelivered_order_num() > 0){
                    unreceiveNum.setText(String.valueOf(orderNum.getDelivered_order_num()));
                    unreceiveNum.setVisibility(View.VISIBLE);
                }else{
                    unreceiveNum.setVisibility(View.GONE);
                }

                if(orderNum.getReceipted_order_num() > 0){
                    uncommentNum.setText(String.valueOf(orderNum.getReceipted_order_num()));
                    uncommentNum.setVisibility(View.VISIBLE);
                }else{
                    uncommentNum.setVisibility(View.GONE);
                }

                if(orderNum.getRefunding_order_num() > 0){
                    weiquanNum.setText(String.valueOf(orderNum.getRefunding_order_num()));
                    weiquanNum.setVisibility(View.VISIBLE);
                }else{
                    weiquanNum.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(MKBaseObject response){
                hideLoading();
            }

            @Override
            public void onError(){
                hideLoading();
            }

        });

        // Auth info is only requested under the peekIsHigoMark flag; otherwise shouldAuth stays
        // false and needVerify can never be true for this load.
        BizInfo bizInfo = MKStorage.getBizInfo();
        if (bizInfo != null && bizInfo.peekIsHigoMark()){
            getAuthInfo(verifyJudge);
        }

        //获取个人信息
        MKUserCenter.getUserInfo(new MKBusinessListener(){
            @Override
            public void onSuccess(MKBaseObject response){
                MKUserInfoResponse userInfoResponse = (MKUserInfoResponse) response;
                // The name and invitation code are written to storage first and the header reads
                // the name back, so the cached value that initView and onHiddenChanged show
                // matches the last success.
                MKStorage.setStringValue("user_name", userInfoResponse.getData().getUser().getUser_name());
                MKStorage.setStringValue("selfCode", userInfoResponse.getData().getUser().getInvitation_code());
                name.setText(MKStorage.getStringValue("user_name", ""));
                userLevel.setText(userInfoResponse.getData().getUser().getLevel_name());
                /**
                 * 以用户ID名设置推送别名
                 */
                JPushUtil.setAlias(getActivity(), String.valueOf(userInfoResponse.getData().getUser().getId()));
            }

            @Override
            public void onFail(MKBaseObject response){
            }

            @Override
            public void onError(){
            }
        });
        //获取钱包余额
        MKUserCenter.getMyWealth(wealth_type, new MKBusinessListener(){
            @Override
            public void onSuccess(MKBaseObject response){
                // Reset before the scan so that a response without a type-2 account disables the
                // points link.
                isHavePoint = false;
                MKWealthResponse mKWealthResponse = (MKWealthResponse) response;
                if(mKWealthResponse.getData() != null){
                    MKWealth[] mKWealths = mKWealthResponse.getData().getWealth_account_list();
                    // Type 1 fills the balance as a formatted price plus " 元", and type 2 fills
                    // the raw point amount; for example, a list holding type 2 with amount 120
                    // shows "120" and sets isHavePoint. If getData() is null, both texts keep
                    // their previous values.
                    for(MKWealth item : mKWealths){
                        if(item.getWealth_type() == 1){
                            user_balance.setText(NumberUtil.getFormatPrice(item.getAmount()) + " 元");
                        }
                        if(item.getWealth_type() == 2){
                            user_point.setText(String.valueOf(item.getAmount()));
                            isHavePoint  = true;
                        }
                    }
                }
            }

            @Override
            public void onFail(MKBaseObject response){
                // A failure or error shows zero balance and points and disables the points link.
                user_balance.setText("0元");
                user_point.setText("0");
                isHavePoint = false;
            }

            @Override
            public void onError(){
                user_balance.setText("0元");
                user_point.setText("0");
                isHavePoint = false;
            }
        });
        MKUserCenter.getCouponList(coupon_type, 0L, couponCount, new MKBusinessListener() {

            @Override
            public void onSuccess(MKBaseObject response) {
                MKCouponResponse mkCouponResponse = (MKCouponResponse) response;
                // Shows the total_count reported by the coupon response; failures show "0".
                couponNum.setText(String.valueOf(mkCouponResponse.getData().getTotal_count()));
            }

            @Override
            public void onFail(MKBaseObject response) {
                couponNum.setText("0");
            }

            @Override
            public void onError() {
                couponNum.setText("0");
            }
        });

        // Only success is overridden here; the message dot is shown when total_count is above zero
        // and hidden otherwise.
        MKUserCenter.getMessageList(0, 0L, 1, new BusinessListener(getActivity()) {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                MKMessageResp resp = (MKMessageResp) baseObject;
                ViewUtils.setVisibility(mView.findViewById(R.id.message_notify), resp.getData().getTotal_count() > 0);
            }
        });
        // 分销和小店
        final View distribution = mView.findViewById(R.id.mine_distribution);
        View miniShop = mView.findViewById(R.id.miniShop);
        boolean miniShopVisible = false;
        boolean distributionVisible = false;
        boolean lotterySupport = false;
        // distribution_type 2 shows the mini shop and 1 shows the distribution row, so at most one
        // of them is visible; crowd_funding_support 1 shows lottery. Without business info, all
        // three stay hidden.
        if (mBizInfo != null) {
            int distributionType = mBizInfo.getDistribution_type();
            miniShopVisible = distributionType == 2;
            distributionVisible = distributionType == 1;
            lotterySupport = mBizInfo.getCrowd_funding_support() == 1;
        }
        ViewUtils.setVisibility(miniShop, miniShopVisible);
        ViewUtils.setVisibility(distribution, distributionVisible);
        ViewUtils.setVisibility(mView.findViewById(R.id.mine_lottery), lotterySupport);
        // Final copy of the local flag for use in the anonymous callback.
        final boolean finalDistribution = distributionVisible;
        MKUserCenter.getDistributorDetail("", new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                MKDistributorResponse response = (MKDistributorResponse) baseObject;
                boolean isDistributor = response.getData().is_distributor();
                // The row stays visible only when the type allows distribution and the server
                // reports the user as a distributor; for example, type 1 with is_distributor false
                // hides it. Fail or error also hides it.
                distribution.setVisibility(finalDistribution && isDistributor ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                distribution.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                distribution.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Asks for the user's auth info and records in the given judge whether verification is still
     * needed; fail and error leave the judge as it was, so no dialog results from this load.
     */
    public void getAuthInfo(final VerifyJudge verifyJudge) {
        MKUserCenter.getUserAuthInfo(new MKBusinessListener() {

            @Override
            public void onSuccess(MKBaseObject response) {
                MKAuthInfoResponse authInfoResponse = (MKAuthInfoResponse) response;

                MKAuthInfoResponse.AuthInfoClass authInfoClass = authInfoResponse.getData();
                // Verification counts as needed unless both the data and its auth_info are
                // present; a null at either level means it is needed.
                boolean shouldAuth = true;
                if (authInfoClass != null) {
                    MKAuthInfo mAuthInfo = authInfoClass.getAuth_info();
                    if (mAuthInfo != null) {
                        shouldAuth = false;
                    }
                }

                // Set the flag, then check: whichever of this callback or the order callback
                // arrives second sees both halves and can trigger the dialog.
                verifyJudge.setShouldAuth(shouldAuth);
                checkShouldAuth(verifyJudge);
            }

            @Override
            public void onFail(MKBaseObject response) {
            }

            @Override
            public void onError() {
            }

        });
    }

    /**
     * Shows the verify dialog only for the current load's judge, while the fragment is visible,
     * and when both conditions of needVerify hold.
     */
    public void checkShouldAuth(VerifyJudge verifyJudge) {
        // 只处理最近一次加载的判断结果
        if (mVerifyJudge == verifyJudge && this.isVisible() && verifyJudge.needVerify()) {
            // Consumes the one-time skip set by the dialog's confirm button instead of showing the
            // dialog again.
            if (skipCheckVerify) {
                skipCheckVerify = false;
            } else {
                showVerifyDialog();
            }
        }
    }

    public void showVerifyDialog() {
        // Lazily builds the dialog with an empty title, the inflated alarm content and a round
        // alarm icon.
        if (mVerifyDialog == null) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.content_verify_alarm, null);
            mVerifyDialog = new MarketingRuleDialog(getActivity(), "", view, R.drawable.alarm_round_icon);
            // Touching outside does not dismiss it; the confirm button leads to VerifyActivity.
            mVerifyDialog.setCanceledOnTouchOutside(false);
            mVerifyDialog.setConfirmText("马上进行实名认证");
            mVerifyDialog.setListener(new MarketingRuleDialog.OnConfirmListener() {
                @Override
                public void onConfirmOk() {
                    // Setting this before leaving means the reload on return swallows one matching
                    // check rather than prompting again immediately.
                    skipCheckVerify = true;
                    Intent intent = VerifyActivity.makeIntent(getActivity());
                    MineFragment.this.startActivity(intent);
                }
            });
        }

        mVerifyDialog.show();
    }

    @Override
    public void onClick(View v){
        Intent intent;
        // The order rows all open MyOrderActivity with an "order_type" string extra: all is "0",
        // unpay "1", unsend "2", unreceive "3", uncomment "4", weiquan "5".
        switch (v.getId()){
            case R.id.all_order_layout:
                intent = new Intent(getActivity(), MyOrderActivity.class);
                intent.putExtra("order_type", String.valueOf(0));
                startActivity(intent);
                break;

            case R.id.unpay_layout:
                intent = new Intent(getActivity(), MyOrderActivity.class);
                intent.putExtra("order_type", String.valueOf(1));
                startActivity(intent);
                break;

            case R.id.unsend_layout:
                intent = new Intent(getActivity(), MyOrderActivity.class);
                intent.putExtra("order_type", String.valueOf(2));
                startActivity(intent);
                break;

            case R.id.unreceive_layout:
                intent = new Intent(getActivity(), MyOrderActivity.class);
                intent.putExtra("order_type", String.valueOf(3));
                startActivity(intent);
                break;

            case R.id.uncomment_layout:
                intent = new Intent(getActivity(), MyOrderActivity.class);
                intent.putExtra("order_type", String.valueOf(4));
                startActivity(intent);
                break;

            case R.id.weiquan_layout:
                intent = new Intent(getActivity(), MyOrderActivity.class);
                intent.putExtra("order_type", String.valueOf(5));
                startActivity(intent);
                break;

            case R.id.mine_coupon:
                intent = new Intent(getActivity(), CouponManageActivity.class);
                startActivity(intent);
                break;

            case R.id.mine_point:
                // The points row opens the point-rule URL only after a wealth response that
                // contained a type-2 account; otherwise the tap does nothing.
                if (isHavePoint) {
                    Nav.from(getActivity()).toUri(CompanyConfiguration.getInstance().getUrlPointRule());
                }
                break;
            case R.id.voucher_layout:
                RechargeBalanceAct.open(getActivity());
                break;
            case R.id.mine_address:
                intent = new Intent(getActivity(), AddressManageActivity.class);
                startActivity(intent);
                break;

            case R.id.mine_lottery:
                MyLotteryAct.open(getActivity());

                break;

            case R.id.mine_collection:
                intent = new Intent(getActivity(), MyCollectionActivityM.class);
                startActivity(intent);
                break;

            case R.id.mine_history:
                intent = new Intent(getActivity(), MyHistoryActivity.class);
                startActivity(intent);
                break;

            case R.id.mine_message:
                Nav.from(getActivity()).toUri(CompanyConfiguration.getInstance().getUrlMessage());
                break;

            case R.id.verify:
                // The verify row opens the same screen that the dialog's confirm button does, but
                // does not set skipCheckVerify.
                intent = VerifyActivity.makeIntent(getActivity());
                startActivity(intent);
                break;

            case R.id.mine_distribution:
                Nav.from(getActivity()).toUri(CompanyConfiguration.getInstance().getUrlDistributor());
                break;

            case R.id.mine_setting:
                intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * 判断是否需要展现认证提醒
     */
    private static class VerifyJudge {

        /**
         * Both flags start false; the order callback may set hasUndeliveryOrder and the auth
         * callback may set shouldAuth, each at most once per load.
         */
        private boolean hasUndeliveryOrder = false;
        private boolean shouldAuth = false;

        public boolean isShouldAuth() {
            return shouldAuth;
        }

        public void setShouldAuth(boolean shouldAuth) {
            this.shouldAuth = shouldAuth;
        }

        public boolean isHasUndeliveryOrder() {
            return hasUndeliveryOrder;
        }

        public void setHasUndeliveryOrder(boolean hasUndeliveryOrder) {
            this.hasUndeliveryOrder = hasUndeliveryOrder;
        }

        /**
         * True only when there are undelivered paid orders and no auth info was found; either
         * answer missing or false means no dialog.
         */
        public boolean needVerify() {
            return hasUndeliveryOrder && shouldAuth;
        }
    }
}
