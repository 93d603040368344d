/*
 * A bottom-anchored dialog that offers share targets (WeChat moments, WeChat chat, Weibo when
 * configured, SMS) and a go-home action, each wired to onClick through the shared inflated layout.
 * showWithoutShare hides the share row and shows only the browsing actions. showWithShare stores
 * the share content in fields and then either shares at once to the named app or shows the dialog.
 * onClick later reads those fields, so the share buttons only carry content after showWithShare
 * has run. Share outcomes come back through one ShareResult that toasts per outcome, and every
 * click ends in dismiss().
 */
package com.lorbefen.mall.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import cn.udesk.UdeskSDKManager;

import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.MainActivity;
import com.lorbefen.mall.application.CompanyConfiguration;
import com.lorbefen.mall.service.ShareService;
import com.lorbefen.mall.utils.AndroidUtil;
import com.lorbefen.mall.utils.UIUtil;

/**
 * 分享和无分享PopupWindow的合并版
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
    /**
     * Inflated once in the constructor and reused for every show. Once showWithoutShare hides the
     * share row, it stays hidden for later showWithShare calls on this instance.
     */
    private View mShareLayout;
    private Activity activity;

    private ShareService.ShareResult shareResult;
    /**
     * Set by onClick just before gotoShare so onCancel can tell a Weibo cancel from a WeChat one.
     * It stays null when showWithShare shares directly, so onCancel then checks for the WeChat
     * package.
     */
    private ShareService.Type shareType;

    public ShareDialog(Activity activity) {
        super(activity, R.style.DialogStyleBottom);
        this.activity = activity;
        mShareLayout = LayoutInflater.from(activity).inflate(R.layout.dialog_share,null);
        initPop();
        initListener();
    }

    private void initPop() {
        setContentView(mShareLayout);
        // Animation and bottom gravity together make the dialog slide in as a bottom sheet.
        getWindow().setWindowAnimations(R.style.AnimBottom);//设置窗口弹出动画
        getWindow().setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
    }

    private void initListener() {
        //分享出去相关
        mShareLayout.findViewById(R.id.share_friend_circle).setOnClickListener(this);
        mShareLayout.findViewById(R.id.share_wechat).setOnClickListener(this);
        View weiboBtn = mShareLayout.findViewById(R.id.share_sina);
        // With no Weibo app id configured, the Weibo button and the zhanwei view are both hidden,
        // and the button gets no click listener.
        if(TextUtils.isEmpty(CompanyConfiguration.getInstance().getWbAppId())) {
            weiboBtn.setVisibility(View.GONE);
            mShareLayout.findViewById(R.id.zhanwei).setVisibility(View.GONE);
        } else {
            weiboBtn.setVisibility(View.VISIBLE);
            mShareLayout.findViewById(R.id.zhanwei).setVisibility(View.VISIBLE);
            weiboBtn.setOnClickListener(this);
        }
        mShareLayout.findViewById(R.id.share_message).setOnClickListener(this);
        mShareLayout.findViewById(R.id.btn_cancel).setOnClickListener(this);

        //继续浏览相关
        mShareLayout.findViewById(R.id.goto_home).setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the view's space in the layout, so the neighbouring
        // buttons keep their positions.
        mShareLayout.findViewById(R.id.goto_service).setVisibility(View.INVISIBLE);

        // A tap on the root layout matches no share id, falls to the default case and dismisses,
        // acting as a tap-away area.
        mShareLayout.setOnClickListener(this);

        // One callback instance is shared by both the button shares and the direct share in
        // showWithShare.
        shareResult = new ShareService.ShareResult() {
            @Override
            public void onCancel() {
                // A cancelled WeChat share is reported as a missing WeChat client when the
                // "com.tencent.mm" package is absent.
                if(shareType == ShareService.Type.SINA || AndroidUtil.checkApkExist(activity, "com.tencent.mm")) {
                    UIUtil.toast(activity, "分享取消");
                }else{
                    UIUtil.toast(activity,"您未安装微信客户端");
                }
            }

            @Override
            public void onError() {
                UIUtil.toast(activity, "分享失败");
            }

            @Override
            public void onComplete() {
                UIUtil.toast(activity, "分享成功");
            }
        };
    }

    /**
     * Any exception from show() is swallowed, so a failed show simply leaves the dialog hidden.
     */
    public void showWithoutShare() {
        mShareLayout.findViewById(R.id.share_layout).setVisibility(View.GONE);
        if(!isShowing()) {
            try {
                show();
            }catch (Exception e) {

            }
        }
    }

    private String title, content, url, imageUrl;
    public void showWithShare(String title, String content, String url, String imageUrl, String app) {
        // A null app becomes "", which matches no name below, so the dialog is shown instead of a
        // direct share.
        if(TextUtils.isEmpty(app)) {
            app = "";
        }
        this.title = title;
        this.content = content;
        this.url = url;
        this.imageUrl = imageUrl;

        ShareService.Type t = null;

        // For example, app "weixin" shares straight to WEIXIN and dismisses without ever showing
        // the dialog, while "abc" leaves t null and shows the dialog.
        if("weixin".equals(app)) {
            t = ShareService.Type.WEIXIN;
        } else if("pengyouquan".equals(app)) {
            t = ShareService.Type.WXMOMENT;
        } else if("weibo".equals(app)) {
            t = ShareService.Type.SINA;
        }

        if(t != null) {
            ShareService.gotoShare(activity, t, content, url, title, imageUrl, shareResult);
            dismiss();
        } else {
            if(!isShowing()) {
                try {
                    show();
                }catch (Exception e) {

                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_friend_circle:
                shareType = ShareService.Type.WXMOMENT;
                ShareService.gotoShare(activity, ShareService.Type.WXMOMENT, content, url, title, imageUrl, shareResult);
                break;
            case R.id.share_wechat:
                shareType = ShareService.Type.WEIXIN;
                ShareService.gotoShare(activity, ShareService.Type.WEIXIN, content, url, title, imageUrl, shareResult);
                break;
            case R.id.share_sina:
                shareType = ShareService.Type.SINA;
                ShareService.gotoShare(activity, ShareService.Type.SINA, content, url, title, imageUrl, shareResult);
                break;
            case R.id.share_message:
                // "smsto:" with no recipient opens the SMS composer. The body joins title and url
                // with no separator, so title "Sale" and url "u" give "Saleu".
                Uri smsToUri = Uri.parse("smsto:");
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                sendIntent.putExtra("sms_body", title  + url);
                activity.startActivity(sendIntent);
                break;

            case R.id.goto_home:
                Intent homeIntent = new Intent(activity,MainActivity.class);
                activity.startActivity(homeIntent);
                break;
            case R.id.goto_service:
                openUdesk();
                break;
            // Cancel and the share_layout background fall through with no action and are closed by
            // the dismiss() after the switch.
            case R.id.btn_cancel://分享和无分享PopupWindow有一个共用的取消按钮,和分享和无分享PopupWindow上面空白部分
            case R.id.share_layout://无分享PopupWindow的布局
                break;

            default:

                break;
        }
        // Runs after every case, so each share, SMS or home action also closes the dialog.
        dismiss();
    }

    private void openUdesk() {
        // Identifies the user by the stored session token, or by "" when none is stored.
        UdeskSDKManager.getInstance().setUserInfo(getContext(), MKStorage.getStringValue("session_token", ""), null, null);
        UdeskSDKManager.getInstance().showRobotOrConversation(getContext());
    }
}
