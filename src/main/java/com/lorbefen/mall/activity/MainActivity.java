/*
 * Runs the mall's main screen as a tab bar above one fragment container. On creation it reads the
 * stored business info and picks either the server-configured image tab bar or the built-in normal
 * bar. It hands the tab list to RuntimeConfiguration, then passes the launching intent's tag, or
 * else a default tag, to setNavigationItem. Each bar's selection listener either opens
 * LoginActivity, when SkipHelper says the tag needs login and no user is logged in, or calls
 * checkFragment to hide the current fragment and show or add the tab's fragment. EventBus events
 * reselect a tab after login and forward cart badge counts to both bars.
 */
package com.lorbefen.mall.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.brilelia.lib.business.home.MKTab;
import com.brilelia.lib.business.session.BizInfo;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.application.RuntimeConfiguration;
import com.lorbefen.mall.custom.NavigationGroup;
import com.lorbefen.mall.custom.NavigationGroupWithImage;
import com.lorbefen.mall.event.LoginEvent;
import com.lorbefen.mall.event.ShopCartNotifyEvent;
import com.lorbefen.mall.fragment.BaseFragment;
import com.lorbefen.mall.model.Version;
import com.lorbefen.mall.policy.navskip.SkipHelper;
import com.lorbefen.mall.policy.navskip.SkipMap;
import com.lorbefen.mall.service.UpdateService;
import com.lorbefen.mall.utils.InjectUtils;
import com.lorbefen.mall.utils.L;
import com.lorbefen.mall.utils.UpdateVersion;
import com.lorbefen.mall.utils.ViewUtils;

import java.util.List;

public class MainActivity extends BaseFragmentActivity {

    private static final String TAG="MainActivity";
    @ViewInject(R.id.navigation)
    private NavigationGroupWithImage navigationConfig;
    @ViewInject(R.id.navigationNormal)
    private NavigationGroup navigationNormal;
    /**
     * The fragment now shown. checkFragment hides it before showing another one and compares
     * against it to skip switching to the same tab.
     */
    private BaseFragment currentFragment;
    //后台配置的导航栏
    private List<MKTab> tabs;

    /**
     * Holds the most recent launch intent, which onNewIntent replaces. checkFragment also writes
     * each new tab's link into its data to build the fragment's "url" argument.
     */
    private Intent exIntent;

    /**
     * Guards initUpdate. Because a new activity instance starts with true, the version check runs
     * once per instance.
     */
    private Boolean isFirst = true;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long exitTime = 0;

    /**
     * Path of the tab to open when the intent carries no tag. It comes from the tab flagged
     * default, or from the first tab of the built-in bar.
     */
    private String defaultTag;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_main_config );
        // Registers this activity for the onEventMainThread handlers below; onDestroy unregisters
        // it.
        initEventBus(MainActivity.this);
        // initView must run first: it injects both bars and fills tabs and defaultTag, which
        // initListener and initData then read.
        initView();
        initListener();
        initData();
        initUpdate();
        // Stores false under StartActivity.IS_NEED_WELCOME once the main screen has been built.
        MKStorage.setBooleanValue(StartActivity.IS_NEED_WELCOME, false);

    }

    private void initView() {
        InjectUtils.injectViews( this );
        exIntent = getIntent();
        getTabConfig();
        navigationConfig.setDebug( false );
        navigationNormal.setDebug( false );
    }

    //读取本地保存的配置更新导航栏
    private void getTabConfig() {
        BizInfo bizI=MKStorage.getBizInfo();
        controlNavigationBar(bizI);
    }

    /**
     * 控制导航栏更新
     */
    private void controlNavigationBar(BizInfo biz_info){

        // Any one of these falls back to the built-in bar: no stored info, a multi-mall setup, no
        // navigation bar, or a bar whose valid flag is 0.
        if (biz_info==null || biz_info.isMultiMall() || biz_info.getNavigation_bar()==null || biz_info.getNavigation_bar().getValid()==0){
            ViewUtils.setVisibility( navigationConfig, false );
            ViewUtils.setVisibility( navigationNormal, true );
            tabs=navigationNormal.getTabList();
            // Assumes the built-in bar has at least one tab. Only the link's path becomes the tag,
            // so a link ending in "/index.html?a=1" gives "/index.html".
            defaultTag=Uri.parse(tabs.get(0).getLink()).getPath();
            RuntimeConfiguration.getInstance().config(tabs);
        }else {
            tabs=biz_info.getNavigation_bar().getTab_list();
            // If several tabs are flagged default, the last one wins. If none is flagged,
            // defaultTag keeps its earlier value, and initData may fall back to the first tab.
            for(MKTab tab:tabs){
                if(tab.is_default()){
                    defaultTag=Uri.parse(tab.getLink()).getPath();
                }
            }

            ViewUtils.setVisibility( navigationConfig, true);

            int color;

            try {
                // Color.parseColor throws on a null or unrecognised string, so a fixed fallback
                // color is used instead.
                color=Color.parseColor(biz_info.getNavigation_bar().getColor());
            }catch (Exception e){
                L.e(TAG,"解析导航栏背景出错："+e.getMessage());
                color=Color.parseColor("#fff5f5f5");
            }
            navigationConfig.setBackgroundColor(color);
            ViewUtils.setVisibility( navigationNormal, false);
            // The tabs are registered before the bar is built, so that checkFragment can later
            // look up each tag's link through getTabLink.
            RuntimeConfiguration.getInstance().config(tabs);
            navigationConfig.initView(tabs);
        }
    }

    /**
     * Picks the tag in this order: the intent's "tag" extra, then defaultTag, then the first tab's
     * path. Runs from onCreate and again from onNewIntent.
     */
    private void initData() {

        if(exIntent!=null) {
            String tag=exIntent.getStringExtra("tag");
            if (TextUtils.isEmpty(tag)){
                if(!TextUtils.isEmpty(defaultTag)){
                    tag=defaultTag;
                }else{
                    tag=Uri.parse(tabs.get(0).getLink()).getPath();
                }
            }
            setNavigationItem(tag);
        }

    }


    private void initUpdate() {
        //检测更新
        if(isFirst){
            final UpdateVersion updateVersion = new UpdateVersion(MainActivity.this);
            try {
                // Sends the installed version name to the update service; a returned Version is
                // passed to UpdateVersion.update, and errors are ignored.
                UpdateService.updateVersion(MainActivity.this, updateVersion.getVersionName(), new UpdateService.VersionListener() {
                    @Override
                    public void getVersion(Version version) {
                        updateVersion.update(version);
                    }

                    @Override
                    public void onError(String error) {

                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
            isFirst = false;
        }
    }

    @Override
    protected void onNewIntent( Intent intent ) {
        super.onNewIntent( intent );
        exIntent = intent;
        initData();
    }

    /**
     * Reselects the tab named in the login event, but only when SkipMap recognises that tag.
     */
    public void onEventMainThread( LoginEvent event ) {
        SkipMap s=new SkipMap();
        if (s.contains(event.loginCotext)){
            setNavigationItem( event.loginCotext );
        }
    }

    @Override
    protected void onDestroy() {
        destroyEventBus( this );
        // Removes every added fragment when the activity is destroyed. commitAllowingStateLoss is
        // used because the state may already have been saved at this point.
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> list = fm.getFragments();
        FragmentTransaction ft = fm.beginTransaction();
        for ( Fragment fragment : list ) {
            if ( fragment != null && fragment.isAdded() ) {
                ft.remove( fragment );
            }
        }
        ft.commitAllowingStateLoss();
        // Clears the stored "preCode" value when the main screen closes.
        MKStorage.setStringValue("preCode", "");
        super.onDestroy();
    }

    private void initListener() {
        // Both listeners share the same rule: a login-gated tag with no logged-in user starts
        // LoginActivity with the tag as "loginContext" and returns false; any other tag switches
        // fragments and returns true.
        navigationConfig.setOnNavigationItemSelectedTagListener(new NavigationGroupWithImage.OnNavigationItemSelectedTagListener() {
            @Override
            public boolean onSelected(String tag) {
                if (new SkipHelper().tagNeedLogin(tag)&&!MKUserCenter.isLogin()) {
                    Intent intent = new Intent( MainActivity.this, LoginActivity.class );
                    intent.putExtra("loginContext",tag);
                    MainActivity.this.startActivity( intent );
                    return false;
                } else {
                    checkFragment( tag );
                    return true;
                }
            }
        });

        navigationNormal.setOnNavigationItemSelectedTagListener(new NavigationGroup.OnNavigationItemSelectedTagListener() {
            @Override
            public boolean onSelected(String tag) {
                if ( new SkipHelper().tagNeedLogin(tag)&& !MKUserCenter.isLogin() ) {
                    Intent intent = new Intent( MainActivity.this, LoginActivity.class );
                    intent.putExtra("loginContext",tag);
                    MainActivity.this.startActivity( intent );
                    return false;
                } else {
                    checkFragment( tag );
                    return true;
                }
            }
        });
    }

    public void onEventMainThread( ShopCartNotifyEvent event ) {
        if ( event != null ) {
            navigationConfig.notify(event.tag, event.num);
            navigationNormal.notify(event.tag, event.num);
        }
    }

    /**
     * Reuses a fragment already registered under the tag. Otherwise SkipMap builds a new one,
     * given a "url" argument taken from the tab link that RuntimeConfiguration holds for that tag.
     */
    private void checkFragment( String tag ) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment newFragment = fm.findFragmentByTag( tag );
        if ( newFragment == null ) {
            SkipMap s=new SkipMap();
            newFragment = s.findFragmentByTag(tag);
            Bundle bundle=new Bundle();
            Uri uri=Uri.parse(RuntimeConfiguration.getInstance().getTabLink(tag));
            exIntent.setData(uri);
            bundle.putString("url", exIntent.getData().toString());
            newFragment.setArguments(bundle);
        }
        // Selecting the current tab again does nothing. Otherwise one transaction hides the old
        // fragment and shows or adds the new one under its tag.
        if ( newFragment != currentFragment ) {
            FragmentTransaction ft = fm.beginTransaction();
            if ( currentFragment != null ) {
                ft.hide( currentFragment );
            }

            if ( newFragment.isAdded() ) {
                ft.show( newFragment );
            } else {
                ft.add( R.id.fragment, newFragment, tag );
            }
            ft.commitAllowingStateLoss();
            // Every fragment reached here must extend BaseFragment, or this cast throws.
            currentFragment = (BaseFragment) newFragment;
        }
    }

    /**
     * Selects the tag on both bars, including the hidden one, so they stay in step.
     */
    public void setNavigationItem(String tag) {
        navigationConfig.select(tag);
        navigationNormal.select(tag);
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        if ( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN ) {
            FragmentManager fm = getSupportFragmentManager();
            // The visible fragment gets the first chance to handle the back press.
            if ( currentFragment != null && currentFragment.onKeyDown( keyCode, event ) ) {
                return true;
            } else {
               //判断回退的页面是否为第一个Tab
                String tag= Uri.parse(tabs.get(0).getLink()).getPath();
                // If the first tab's fragment exists but is hidden, back returns to that tab
                // instead of starting the exit.
                if ( fm.findFragmentByTag( tag) !=null&&!fm.findFragmentByTag( tag ).isVisible() ) {
                    navigationConfig.select( tag );
                    navigationNormal.select(tag);
                    return true;
                } else {
                    // Two presses within 2000 ms exit. For example, a press at 10000 shows the
                    // toast, and a press at 11500 gives a gap of 1500, so finish runs.
                    if ( System.currentTimeMillis() - exitTime > 2000 ) {
                        Toast.makeText( getApplicationContext(), "再按一次返回键退出", Toast.LENGTH_SHORT ).show();
                        exitTime = System.currentTimeMillis();
                    } else {
                        finish();
                        return true;
                    }
                }
            }
        } else {
            return super.onKeyDown( keyCode, event );
        }
        return false;
    }
}
