/*
 * Process-wide settings read once from Android resources: config pulls the app key, password and
 * host, fills the {host} placeholder in the page URL templates, reads the update and home URLs and
 * the payment switches, and hands the host to FilterUrl. An empty required value makes config
 * throw IllegalArgumentException and leaves init false. Before config runs, getters return the raw
 * {host} templates, null, or the constructor's payment defaults; after a successful run, further
 * calls return at once.
 */
package com.lorbefen.mall.application;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.lorbefen.mall.R;

/**
 * 公司管理配置参数
 */
public final class CompanyConfiguration {

    private static CompanyConfiguration instance;

    //-----------------------配置参数-------------------------------//
    private String mkAppKey;
    private String mkAppPwd;
    private String host;
    /**
     * Templates in which config swaps each literal {host} for the host resource, leaving path and
     * query as written.
     */
    private String urlFeedBack = "http://{host}/feedback.html";
    private String urlMessage = "http://{host}/message.html";
    private String urlVoucherList = "http://{host}/voucher-list.html";
    private String urlPicDetail = "http://{host}/detail.html?type=content";//商品图片详情
    /**
     * Ends with an empty order_uid parameter, so appending an order id completes the query.
     */
    private String urlAddComment = "http://{host}/comment-add.html?order_uid=";
    private String urlCommentList = "http://{host}/detail.html?type=comment";
    /**
     * config replaces this template wholesale with the url_about resource, so no {host}
     * substitution applies and that resource is not checked for emptiness.
     */
    private String urlAbout = "http://{host}/about.html";
    private String urlCategories = "http://{host}/categories.html";
    private String urlPointRule = "http://{host}/point-rule.html";
    private String urlDistributor = "http://{host}/distributor.html";
    private String urlMiniShopInstruction = "http://{host}/instruction.html";
    private String urlMiniShop = "http://{host}/shop-mini.html";
    private String urlUpdate;
    /**
     * Holds a colour resource id, not a colour value; resolve it through Resources before use.
     */
    private int themeColorResId;
    /**
     * These false defaults are overwritten to true by the constructor and then by the integer
     * resources in config.
     */
    private boolean alipaySupport = false;
    private boolean wxpaySupport = false;
    private boolean unionpaySupport = false;
    private String wxAppId;
    private String homeUrl;
    private String wbAppId;

    //---------------------其他辅助参数----------------------------//
    private boolean init = false; //用来标识是否已配置过，如果配置过，禁止二次配置


    /**
     * All three payment methods count as supported until config reads the real switches.
     */
    private CompanyConfiguration() {
        alipaySupport = true;
        wxpaySupport = true;
        unionpaySupport = true;
    }

    /**
     * Lazily creates the single instance under the class lock.
     */
    public static CompanyConfiguration getInstance() {
        if (instance == null) {
            synchronized (CompanyConfiguration.class) {
                if (instance == null) {
                    instance = new CompanyConfiguration();
                }
            }
        }
        return instance;
    }


    /**
     * Reads and checks in a fixed order, stopping at the first empty value; for example, an empty
     * host throws after the key and password are stored but before any URL template is rewritten.
     */
    public void config(Context context) {
        if (init) {
            return;
        }

        Resources resources = context.getResources();
        mkAppKey = resources.getString(R.string.mk_app_key);
        assertParam(mkAppKey, "mk_app_key");

        mkAppPwd = resources.getString(R.string.mk_app_pwd);
        assertParam(mkAppPwd, "mk_app_pwd");

        host = resources.getString(R.string.host);
        assertParam(host, "host");

        urlFeedBack = urlFeedBack.replace("{host}", host);
        urlMessage = urlMessage.replace("{host}", host);
        urlVoucherList = urlVoucherList.replace("{host}", host);
        urlPicDetail = urlPicDetail.replace("{host}", host);
        urlAddComment = urlAddComment.replace("{host}", host);
        urlCommentList = urlCommentList.replace("{host}", host);
        urlAbout = resources.getString(R.string.url_about);
        urlCategories = urlCategories.replace("{host}", host);
        urlPointRule = urlPointRule.replace("{host}", host);
        urlDistributor = urlDistributor.replace("{host}", host);
        urlMiniShopInstruction = urlMiniShopInstruction.replace("{host}", host);
        urlMiniShop = urlMiniShop.replace("{host}", host);
        urlUpdate = resources.getString(R.string.url_update);
        assertParam(urlUpdate, "urlUpdate");

        homeUrl = resources.getString(R.string.home_url);
        assertParam(homeUrl, "homeUrl");

        themeColorResId = R.color.themeColor;

        // Any nonzero integer counts as supported: 0 gives false, 1 or 2 give true. If all three
        // are 0, config fails even though each switch alone is valid.
        alipaySupport = resources.getInteger(R.integer.aipay_support) == 0 ? false : true;
        wxpaySupport = resources.getInteger(R.integer.wxpay_support) == 0 ? false : true;
        unionpaySupport = resources.getInteger(R.integer.unionpay_support) == 0 ? false : true;
        if (!alipaySupport && !wxpaySupport && !unionpaySupport) {
            assertParam("无支付方式支持");
        }

        wxAppId = resources.getString(R.string.wx_app_id);
        // The WeChat id is required only when WeChat Pay is on; wbAppId below is read with no
        // check and may be empty.
        if (wxpaySupport) {
            assertParam(wxAppId, "微信支付key缺失");
        }

        wbAppId = resources.getString(R.string.wb_app_id);

        // FilterUrl receives the same host, so its page URLs share the host used for the URLs
        // built here.
        FilterUrl.getInstance().init(host);

        // Set only after every check passes; an exception earlier leaves it false so config can
        // run again, though templates already filled no longer contain {host} and keep the first
        // host.
        init = true;
    }

    /**
     * Throws IllegalArgumentException when input is null or empty, as TextUtils.isEmpty covers
     * both; msg names the missing setting.
     */
    private void assertParam(String input, String msg) {
        if (TextUtils.isEmpty(input)) {
            throw new IllegalArgumentException("配置信息出错--->" + msg);
        }
    }

    /**
     * Unconditional variant, used when a combination of settings is invalid rather than a single
     * value.
     */
    private void assertParam(String msg) {
        throw new IllegalArgumentException("配置信息出错--->" + msg);
    }


    public String getUrlMiniShopInstruction() {
        return urlMiniShopInstruction;
    }

    public String getUrlMiniShop() {
        return urlMiniShop;
    }

    public String getMkAppKey() {
        return mkAppKey;
    }

    public String getMkAppPwd() {
        return mkAppPwd;
    }

    public String getHost() {
        return host;
    }

    public String getUrlFeedBack() {
        return urlFeedBack;
    }

    public String getUrlMessage() {
        return urlMessage;
    }

    public String getUrlVoucherList() {
        return urlVoucherList;
    }

    public String getUrlPicDetail() {
        return urlPicDetail;
    }

    public String getUrlAddComment() {
        return urlAddComment;
    }

    public String getUrlCommentList() {
        return urlCommentList;
    }

    public String getUrlAbout() {
        return urlAbout;
    }

    public String getUrlCategories() {
        return urlCategories;
    }

    public String getUrlUpdate() {
        return urlUpdate;
    }

    public int getThemeColorResId() {
        return themeColorResId;
    }

    public boolean isAlipaySupport() {
        return alipaySupport;
    }

    public boolean isWxpaySupport() {
        return wxpaySupport;
    }

    public boolean isUnionpaySupport() {
        return unionpaySupport;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public String getHomeUrl() {
        return homeUrl;
    }

    public String getWbAppId() {
        return wbAppId;
    }

    public String getUrlPointRule() {
        return urlPointRule;
    }

    public String getUrlDistributor() {
        return urlDistributor;
    }
}
