/*
 * Provides a fixed four-tab main screen with a single NavigationGroup. A VIEW intent picks the tab
 * from the page name in its URI path, and any other intent uses its "tag" extra. The cart and mine
 * tabs open LoginActivity when no user is logged in; other selections switch fragments through
 * checkFragment, which creates missing fragments with getFragmentByTag. EventBus events reselect a
 * tab after login and update the cart badge. Back first returns to the home tab, then asks for a
 * second press within two seconds to exit.
 */
package com.lorbefen.mall.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.custom.NavigationGroup;
import com.lorbefen.mall.event.LoginEvent;
import com.lorbefen.mall.event.ShopCartNotifyEvent;
import com.lorbefen.mall.fragment.ClassifyFragment;
import com.lorbefen.mall.fragment.MineFragment;
import com.lorbefen.mall.fragment.ShopCartFragment;
import com.lorbefen.mall.fragment.home.HomeFragment;
import com.lorbefen.mall.fragment.home.HomeFragment2;
import com.lorbefen.mall.model.Version;
import com.lorbefen.mall.service.UpdateService;
import com.lorbefen.mall.utils.InjectUtils;
import com.lorbefen.mall.utils.UpdateVersion;

import java.util.List;

public class MainActivityN extends BaseFragmentActivity {

    @ViewInject(R.id.navigation)
    private NavigationGroup navigationGroup;
    /**
     * The fragment now shown, which checkFragment hides when it switches tabs.
     */
    private Fragment currentFragment;

    private Intent exIntent;

    /**
     * Lets the update check in initUpdate run once per activity instance.
     */
    private Boolean isFirst = true;
    private long exitTime = 0;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Uses a different layout than MainActivity; R.id.navigation here is bound as a plain
        // NavigationGroup.
        setContentView( R.layout.activity_main );
        initEventBus(MainActivityN.this);
        initView();
        initListener();
        initData();
        initUpdate();
        MKStorage.setBooleanValue(StartActivity.IS_NEED_WELCOME, false);
    }

    private void initView() {
        InjectUtils.injectViews( this );
        navigationGroup.setDebug( false );
        exIntent = getIntent();
    }

    private void initData(  ) {
        if(exIntent!=null) {
            // A VIEW intent is routed by its URI; any other intent uses the "tag" extra, and an
            // empty extra selects nothing.
            String action = exIntent.getAction();
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri uri = exIntent.getData();
                if ( uri != null ) {
                    String path = uri.getPath();
                    // Checks run in order and the first match wins, so a path such as
                    // "/m/cart.html" selects the cart tab. A path matching none of the four page
                    // names selects nothing.
                    if(path.contains("index.html")) {
                        setNavigationItem(HomeFragment.TAG);
                    } else if(path.contains("categories.html")) {
                        setNavigationItem(ClassifyFragment.TAG);
                    }else if(path.contains("cart.html")){
                        setNavigationItem(ShopCartFragment.TAG);
                    }else if(path.contains("mine.html")) {
                        setNavigationItem(MineFragment.TAG);
                    }
                }
            } else {
                String tag=exIntent.getStringExtra("tag");
                if (!TextUtils.isEmpty(tag)){
                    setNavigationItem(tag);
                }
            }
        }
    }

    private void initUpdate() {
        //检测更新
        if(isFirst){
            final UpdateVersion updateVersion = new UpdateVersion(MainActivityN.this);
            try {
                // Sends the installed version name to the update service; a returned Version goes
                // to UpdateVersion.update, and errors are ignored.
                UpdateService.updateVersion(MainActivityN.this, updateVersion.getVersionName(), new UpdateService.VersionListener() {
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
        // Stores the new intent so that initData routes by it.
        exIntent = intent;
        initData();
    }

    public void onEventMainThread( LoginEvent event ) {
        // Only the four known tab tags are reselected after a login event; any other context is
        // ignored.
        if(HomeFragment.TAG.equals(event.loginCotext)
                ||ShopCartFragment.TAG.equals(event.loginCotext)
                ||ClassifyFragment.TAG.equals(event.loginCotext)
                ||MineFragment.TAG.equals(event.loginCotext)){
            setNavigationItem( event.loginCotext );
        }
    }

    @Override
    protected void onDestroy() {
        destroyEventBus( this );
        // Removes every added fragment, committing with state loss allowed because the state may
        // already have been saved.
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> list = fm.getFragments();
        FragmentTransaction ft = fm.beginTransaction();
        for ( Fragment fragment : list ) {
            if ( fragment != null && fragment.isAdded() ) {
                ft.remove( fragment );
            }
        }
        ft.commitAllowingStateLoss();
        // Clears the stored "preCode" value when the screen closes.
        MKStorage.setStringValue("preCode", "");
        super.onDestroy();
    }

    private void initListener() {
        navigationGroup.setOnNavigationItemSelectedTagListener(new NavigationGroup.OnNavigationItemSelectedTagListener() {
            @Override
            public boolean onSelected(String tag) {
                // Only the cart and mine tabs are gated by login. When no user is logged in, the
                // tag goes to LoginActivity as "loginContext", false is returned and the fragment
                // is not switched.
                if ( (TextUtils.equals(tag, ShopCartFragment.TAG)|| TextUtils.equals(tag, MineFragment.TAG)) && !MKUserCenter.isLogin() ) {
                    Intent intent = new Intent( MainActivityN.this, LoginActivity.class );
                    intent.putExtra("loginContext",tag);
                    MainActivityN.this.startActivity( intent );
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
            navigationGroup.notify(event.tag, event.num);
        }
    }

    /**
     * Finds the fragment by tag or creates one. Unlike MainActivity, there is no check that it
     * differs from currentFragment, so reselecting the shown tab hides and shows the same fragment
     * in one transaction.
     */
    private void checkFragment( String tag ) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment newFragment = fm.findFragmentByTag( tag );
        if ( newFragment == null ) {
            newFragment = getFragmentByTag( tag );
        }
        FragmentTransaction ft = fm.beginTransaction();
        if ( currentFragment != null ) {
            ft.hide( currentFragment );
        }
        if ( newFragment.isAdded() ) {
            ft.show( newFragment );
        } else {
            // Adding under the requested tag lets the next findFragmentByTag reuse this instance.
            ft.add( R.id.fragment, newFragment, tag );
        }
        ft.commitAllowingStateLoss();
        currentFragment = newFragment;
    }

    private Fragment getFragmentByTag( String tag ) {
        // Any tag other than classify, cart or mine, including HomeFragment.TAG, gets a new
        // HomeFragment2.
        return TextUtils.equals(tag, ClassifyFragment.TAG) ? ClassifyFragment.newInstance()
                : TextUtils.equals(tag, ShopCartFragment.TAG) ? ShopCartFragment.newInstance()
                : TextUtils.equals(tag, MineFragment.TAG) ? MineFragment.newInstance()
                : HomeFragment2.newInstance();
    }

    public void setNavigationItem(String tag) {
        navigationGroup.select(tag);
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        if ( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN ) {
            FragmentManager fm = getSupportFragmentManager();

            //判断回退的页面是否为首页
            if ( fm.findFragmentByTag( HomeFragment.TAG ) != null && !fm.findFragmentByTag( HomeFragment.TAG ).isVisible() ) {
                navigationGroup.select(HomeFragment.TAG);
                return true;
            } else {
                // A first press shows the toast and records the time; another press within 2000 ms
                // finishes the activity. exitTime starts at 0, so the first press always shows the
                // toast.
                if ( System.currentTimeMillis() - exitTime > 2000 ) {
                    Toast.makeText( getApplicationContext(), "再按一次返回键退出", Toast.LENGTH_SHORT ).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    finish();
                    return true;
                }
            }


        } else {
            return super.onKeyDown( keyCode, event );
        }
        return false;
    }


}
