/*
 * Shares a link to Weibo: it reads the Sina app key from PlatformConfig and passes the title, text
 * and url to WeiboStandIn.share, whose three callbacks map one-for-one onto the OnShareListener.
 */
package com.brilelia.lib.share.sina;

import com.brilelia.lib.share.IShare;
import com.brilelia.lib.share.PlatformConfig;
import com.brilelia.lib.share.listener.OnShareListener;
import com.brilelia.lib.share.model.ShareContent;
import com.sina.weibo.sdk.WeiboStandIn;

/**
 * Weibo share: hands the web page to the Weibo SDK (here its stand-in) with the app key of
 * PlatformConfig and passes its answer on.
 */
public class SinaShare implements IShare {

    @Override
    public void share(ShareContent content, final OnShareListener listener) {
        PlatformConfig.SinaConfig config = PlatformConfig.getInstance().getSinaConfig();
        // A missing SinaConfig sends a null app key instead of failing here; imageUrl is not
        // passed, so no thumbnail goes with this share.
        WeiboStandIn.share(config == null ? null : config.getAppKey(), content.getTitle(), content.getText(), content.getUrl(),
                new WeiboStandIn.ShareCallback() {
                    @Override
                    public void onShareSuccess() {
                        listener.onSuccess();
                    }

                    @Override
                    public void onShareCancel() {
                        listener.onCancel();
                    }

                    @Override
                    public void onShareFail() {
                        listener.onFailed();
                    }
                });
    }
}
