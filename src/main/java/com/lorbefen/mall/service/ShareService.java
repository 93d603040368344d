/*
 * Shares a link with an optional image to the WE_CHAT, WE_CHAT_TIME_LINE or SINA platform of the
 * share library, and reports the outcome through ShareResult. gotoShare first fetches and saves a
 * remote image when one is given. processUrlAndStartShare then adds a per-platform utm_medium
 * parameter to the URL, and startShare maps the type to a Platform and hands a ShareContent to the
 * library. The outcome arrives asynchronously through the adapted listener.
 */
package com.lorbefen.mall.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.brilelia.lib.foundation.network.MKImage;
import com.brilelia.lib.share.IShare;
import com.brilelia.lib.share.constant.Platform;
import com.brilelia.lib.share.factory.PlatformFactory;
import com.brilelia.lib.share.listener.OnShareListener;
import com.brilelia.lib.share.model.ShareContent;
import com.lorbefen.mall.utils.BitmapUtil;
import com.lorbefen.mall.utils.URLEncodedUtils;

import java.nio.charset.Charset;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareService {
    /**
     * QQ has no share path in this class: both switches skip it, and no callback fires.
     */
    public enum Type {
        QQ,
        WEIXIN,
        SINA,
        WXMOMENT
    }

    public interface ShareResult {
        public void onComplete();

        public void onError();

        public void onCancel();
    }

    /**
     * An image URL is shared only when it matches the http pattern, after the image is saved
     * locally; a non-matching URL shares nothing and reports onError.
     */
    public static void gotoShare(final Context context, final Type type, final String content, final String url,
                                 final String title,final String imageUrl, final ShareResult shareResult) {
        if (!TextUtils.isEmpty(imageUrl)) {
            String regex = "http://(([a-zA-z0-9]|-){1,}\\.){1,}[a-zA-z0-9]{1,}-*";
            Pattern p = Pattern.compile(regex);
            Matcher matcher = p.matcher(imageUrl);
            if (matcher.find()) {
                // The share starts only inside this callback, after the bitmap is written. Every
                // share writes to the same file, so a later image replaces an earlier one.
                MKImage.getInstance().getImage(imageUrl, MKImage.ImageSize.SIZE_560, new MKImage.ImageResultListener() {
                    @Override
                    public void getBitmap(Bitmap bitmap) {
                        BitmapUtil.saveBitmap(bitmap, "/sdcard/vecn/share/", "share.jpg", 100);
                        processUrlAndStartShare(context, type, content, url, title,"/sdcard/vecn/share/share.jpg", shareResult);
                    }
                });
            } else if (shareResult != null) {
                shareResult.onError();
            }
        }
        else{
            // Without an image, the raw imageUrl (null or empty) is passed on as the image path.
            processUrlAndStartShare(context,type,content,url,title,imageUrl,shareResult);
        }
    }

    private static void processUrlAndStartShare(Context context,Type type, String content, String url,
                                                String title,String imagePath,ShareResult shareResult){
        // The URL is split at the first '#' so the new parameter goes into the query, and the
        // fragment is put back at the end. A null url is treated as empty.
        String fragment = "";
        if(url == null) url = "";
        if (url.contains("#")) {
            int idx = url.indexOf("#");
            fragment = url.substring(idx);
            url = url.substring(0,url.indexOf("#"));
        }
        switch (type) {
            case WEIXIN:
                if (url.contains("?")) {
                    url += "&utm_medium=weixin";
                } else {
                    url += "?&utm_medium=weixin";
                }
                url += fragment;
                startShare(context, type, content, url, title,imagePath, shareResult);
                break;
            case WXMOMENT:
                if (url.contains("?")) {
                    url += "&utm_medium=pengyouquan";
                } else {
                    url += "?&utm_medium=pengyouquan";
                }
                url += fragment;
                startShare(context, type, content, url, title,imagePath, shareResult);
                break;
            // Weibo also rebuilds the query. The URL is cut back to end at '?', each distinct key
            // is added again with its first value passed through URLEncodedUtils.urlencode, and
            // the trailing '&' is removed.
            case SINA:
                if (url.contains("?")) {
                    url += "&utm_medium=weibo";
                } else {
                    url += "?utm_medium=weibo";
                }
                Uri uri = Uri.parse(url);
                url = url.substring(0,url.indexOf("?")+1);
                Set<String> keys = uri.getQueryParameterNames();
                for(String key : keys){
                    String value = uri.getQueryParameter(key);
                    url += key+"="+ URLEncodedUtils.urlencode(value, Charset.forName("UTF-8"),URLEncodedUtils.UNRESERVED,false)+"&";
                }
                url = url.substring(0,url.length()-1);
                url += fragment;
                startShare(context, type, content, url, title,imagePath, shareResult);
                break;
        }
    }

    /**
     * Each library callback is forwarded to the matching ShareResult method, guarded against a
     * null shareResult; onFailed maps to onError.
     */
    public static void startShare(Context context, final Type type, String content, String url,
                                  String title, String imagePath,final ShareResult shareResult) {
        OnShareListener platformActionListener = new OnShareListener() {
            @Override
            public void onSuccess() {
                if(shareResult != null){
                    shareResult.onComplete();
                }
            }

            @Override
            public void onCancel() {
                if(shareResult!=null){
                    shareResult.onCancel();
                }
            }

            @Override
            public void onFailed() {
                if(shareResult!=null){
                    shareResult.onError();
                }
            }
        };

        // QQ leaves platform null, so nothing is shared and no result is reported.
        Platform platform = null;
        switch (type) {
            case QQ:
                break;
            case WXMOMENT:
                platform = Platform.WE_CHAT_TIME_LINE;
                break;
            case WEIXIN:
                platform = Platform.WE_CHAT;
                break;
            case SINA:
                platform = Platform.SINA;
                break;
        }
        if(platform != null){
            IShare iShare = PlatformFactory.createShare(context,platform);
            // The local saved-file path is what goes into imageUrl.
            ShareContent shareContent = new ShareContent.Builder()
                    .type(5)
                    .url(url)
                    .imageUrl(imagePath)
                    .title(title)
                    .text(content).build();
            iShare.share(shareContent,platformActionListener);
        }
    }
}
