/*
 * Hosts one VerifyFragment and relays to it. onCreate reuses the fragment the manager already
 * holds, or adds a new one. It then registers this activity as the fragment's listener and wires
 * the save button to the fragment's upLoad. onStart asks the fragment for the stored record once
 * per activity instance. Of the listener callbacks only onUploadSuccess acts, by closing the
 * screen.
 */
package com.lorbefen.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lorbefen.mall.R;
import com.lorbefen.mall.fragment.VerifyFragment;

/**
 * Real-name verification screen (layout activity_verify: the container fragment_verify that holds
 * a VerifyFragment, and the submit control button_save). The user's stored record is fetched
 * once the fragment view exists; a successful submit closes the screen.
 */
public class VerifyActivity extends BaseFragmentActivity implements VerifyFragment.VerifyListener {

    /**
     * Set in onCreate before any other method runs, and never null afterwards; both onStart and
     * the save button depend on that.
     */
    private VerifyFragment verifyFragment;
    /**
     * Limits fetchAuthInfo to the first onStart of this instance, so returning to the screen does
     * not fetch again. A new instance after recreation starts false again.
     */
    private boolean authInfoFetched;

    public static Intent makeIntent(Context context) {
        return new Intent(context, VerifyActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);

        // Looking the fragment up first avoids adding a second one when the manager has restored
        // the old one into the same container.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_verify);
        if (fragment instanceof VerifyFragment) {
            verifyFragment = (VerifyFragment) fragment;
        } else {
            verifyFragment = new VerifyFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_verify, verifyFragment).commit();
        }
        // Set on both paths, so a restored fragment also reports to this instance.
        verifyFragment.setmVerifyListener(this);

        findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyFragment.upLoad();
            }
        });
    }

    @Override
    protected void onStart() {
        // FragmentActivity.onStart brings the fragment to ACTIVITY_CREATED, so its view (and
        // the dialogs it builds there) exist after super.onStart()
        super.onStart();
        if (!authInfoFetched) {
            authInfoFetched = true;
            verifyFragment.fetchAuthInfo();
        }
    }

    @Override
    public void onAuth() {
    }

    @Override
    public void onUnAuth() {
    }

    @Override
    public void onUploadSuccess() {
        finish();
    }

    @Override
    public void onStateLocked() {
    }

    @Override
    public void onStateUnlocked() {
    }
}
