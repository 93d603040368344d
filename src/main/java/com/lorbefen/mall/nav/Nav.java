/*
 * Routes a link string to an activity. toUri parses it, isMallHost decides whether it belongs to
 * the mall, and findScreen maps the path. DefaultSkipPolicy may then rewrite the intent, and
 * anything still unmatched falls back to the browser screen. A Nav holds only its context and is
 * built fresh by from for each use.
 */
package com.lorbefen.mall.nav;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.BrowserActivity;
import com.lorbefen.mall.activity.CouponManageActivity;
import com.lorbefen.mall.activity.DetailActivity;
import com.lorbefen.mall.activity.ExpressActivity;
import com.lorbefen.mall.activity.GoodsListActivity;
import com.lorbefen.mall.activity.LoginActivity;
import com.lorbefen.mall.activity.LotteryDetailAct;
import com.lorbefen.mall.activity.MainActivity;
import com.lorbefen.mall.activity.MyLotteryAct;
import com.lorbefen.mall.activity.MyOrderActivity;
import com.lorbefen.mall.activity.OrderDetailActivity;
import com.lorbefen.mall.activity.RegisterActivity;
import com.lorbefen.mall.activity.ShopDetailActivity;
import com.lorbefen.mall.activity.ShopItemGroupActivity;
import com.lorbefen.mall.application.CompanyConfiguration;
import com.lorbefen.mall.constant.FilterPath;
import com.lorbefen.mall.policy.navskip.DefaultSkipPolicy;

/**
 * Opens a link in the screen that serves it.
 *
 * A link on the mall host ({@link CompanyConfiguration#getHost()}) whose path is a configured tab
 * goes to MainActivity with extra "tag" = the path (through {@link DefaultSkipPolicy}). Other
 * host paths with a native screen open that screen with an ACTION_VIEW intent carrying the link
 * as data; the screen reads its parameters from the link's query. Every other link is a web page
 * and opens in BrowserActivity, unless the caller is a web page itself.
 */
public class Nav {

    private final Context context;

    private Nav(Context context) {
        this.context = context;
    }

    public static Nav from(Context context) {
        return new Nav(context);
    }

    /**
     * Same as toUri(url, false).
     */
    public boolean toUri(String url) {
        return toUri(url, false);
    }

    /**
     * @param inBrowser true when the caller is a web page that can load plain pages in place:
     *                  such a page is then left to the caller instead of opening BrowserActivity
     * @return true when a screen was started; false for an empty url, or for a plain web page
     *         when inBrowser is set
     */
    public boolean toUri(String url, boolean inBrowser) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Uri.parse does not validate its input. A malformed string still yields a Uri, and its
        // host may be null, which leads to the web-page path.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Stays null for every link that has no native screen. That null is what later sends the
        // link to BrowserActivity or back to a web caller.
        Class<? extends Activity> screen = null;
        if (isMallHost(uri)) {
            screen = findScreen(uri.getPath());
            // The policy needs an explicit intent with data; for a tab link it swaps the class
            // for MainActivity and adds "tag".
            intent.setClass(context, screen != null ? screen : BrowserActivity.class);
            intent = new DefaultSkipPolicy().jumpTo(intent);
            // The policy may replace the component, so the result is read back. Only a switch to
            // MainActivity marks a tab link as native. If BrowserActivity is left in place, screen
            // stays null.
            if (MainActivity.class.getName().equals(intent.getComponent().getClassName())) {
                screen = MainActivity.class;
            }
        }
        // A mall-host path with no screen and no tab mapping ends up here too, just like an
        // outside link.
        if (screen == null) {
            if (inBrowser) {
                return false;
            }
            // This replaces whatever class the mall-host branch set, including the BrowserActivity
            // fallback.
            intent.setClass(context, BrowserActivity.class);
        }
        // An activity started from a non-activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    private boolean isMallHost(Uri uri) {
        // The host is compared ignoring case. A link with no host, such as a relative path, is
        // never a mall link.
        return uri.getHost() != null && uri.getHost().equalsIgnoreCase(CompanyConfiguration.getInstance().getHost());
    }

    /**
     * The native screen for a host path, or null for a web page.
     */
    private Class<? extends Activity> findScreen(String path) {
        // Uri.getPath gives null for an opaque link such as mailto:, which is then treated as a
        // web page.
        if (path == null) {
            return null;
        }
        // The FilterPath constants must be compile-time constants to serve as cases. The match is
        // case-sensitive, so a path that differs only in case is not found.
        switch (path) {
            case FilterPath.DETAIL:
                return DetailActivity.class;
            case FilterPath.LIST:
                return GoodsListActivity.class;
            case FilterPath.LOGISTICS:
                return ExpressActivity.class;
            case FilterPath.LOGIN:
                return LoginActivity.class;
            case FilterPath.REGISTER:
                return RegisterActivity.class;
            case FilterPath.MY_COUPON:
                return CouponManageActivity.class;
            case FilterPath.MY_ORDER:
                return MyOrderActivity.class;
            case FilterPath.ORDER_DETAIL:
                return OrderDetailActivity.class;
            default:
                break;
        }
        // These paths come from string resources, so they cannot be switch cases. They are
        // compared one by one, in order, after the fixed paths.
        Resources res = context.getResources();
        if (path.equals(res.getString(R.string.url_shop))) {
            return ShopDetailActivity.class;
        } else if (path.equals(res.getString(R.string.url_shop_classify))) {
            return ShopItemGroupActivity.class;
        } else if (path.equals(res.getString(R.string.url_lottery_detail))) {
            return LotteryDetailAct.class;
        } else if (path.equals(res.getString(R.string.url_my_lottery))) {
            return MyLotteryAct.class;
        }
        return null;
    }
}
