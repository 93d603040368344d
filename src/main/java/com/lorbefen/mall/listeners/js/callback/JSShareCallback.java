/*
 * Turns a share request from the page into a native share dialog. It parses the raw JSON into
 * JSShareParam, copies each field of its data object into a ShareContent, and shows a
 * ShareFragmentDialog. Empty input or a missing data object does nothing, and no result is ever
 * sent back to the page, so the page's callbacks are not used here.
 */
package com.lorbefen.mall.listeners.js.callback;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.lorbefen.mall.fragment.ShareFragmentDialog;
import com.lorbefen.mall.listeners.js.pojo.JSShareParam;

/**
 * <p>把js传入的分享参数显示为分享弹窗</p>
 * @see com.lorbefen.mall.listeners.js.pojo.JSShareParam.Data
 *
 */
public class JSShareCallback implements JSCallback {
    /**
     * Must be a FragmentActivity, since onJSCallback casts it to reach the support fragment
     * manager.
     */
    private final Context context;

    public JSShareCallback(Context context){
        this.context = context;
    }

    @Override
    public void onJSCallback(String data) {
        if (!TextUtils.isEmpty(data)) {
            JSShareParam param = JSShareParam.parseModel(data, JSShareParam.class);
            JSShareParam.Data dataData = param.getData();
            if(null != dataData){
                // Fields are copied one by one; any field not listed here never reaches the
                // dialog.
                ShareFragmentDialog.ShareContent content = new ShareFragmentDialog.ShareContent();
                content.setApp_copy_text(dataData.getApp_copy_text());
                content.setApp_share_desc(dataData.getApp_share_desc());
                content.setApp_share_image(dataData.getApp_share_image());
                content.setApp_share_title(dataData.getApp_share_title());
                content.setApp_share_url(dataData.getApp_share_url());
                content.setCache_image_url(dataData.getCache_image_url());

                ShareFragmentDialog dialog = ShareFragmentDialog.newInstance(content);
                // "H5Share" is the fragment tag under which the dialog is added.
                dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "H5Share");
            }
        }
    }
}
