/*
 * Builds and runs the share sheet. newInstance stores the share content as JSON in the arguments,
 * and onCreate parses it back and builds the list of share entries. The grid shows one cell per
 * entry, and a tap runs that entry's action and dismisses. The WeChat, moments and Weibo entries
 * go through ShareService with a callback that toasts the outcome. Copy, save and SMS use the
 * clipboard, the media store and an SMS intent directly.
 */
package com.lorbefen.mall.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilelia.lib.foundation.network.MKImage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.ListRowAdapter;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.application.CompanyConfiguration;
import com.lorbefen.mall.listeners.js.pojo.JSShareParam;
import com.lorbefen.mall.service.ShareService;
import com.lorbefen.mall.utils.AndroidUtil;
import com.lorbefen.mall.utils.JSONUtil;
import com.lorbefen.mall.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Share sheet for an H5 page's share request: WeChat friends, moments, Weibo (when configured),
 * copy the text or link, save the given image, and send by SMS. Any choice dismisses the sheet.
 */
public class ShareFragmentDialog extends PopupDialog {
    private static final String KEY_CONTENT = "share_content";

    /**
     * Action codes identify entries and are not grid positions, since optional entries may be
     * missing.
     */
    private static final int ACTION_WECHAT = 0;
    private static final int ACTION_MOMENT = 1;
    private static final int ACTION_WEIBO = 2;
    private static final int ACTION_COPY_TEXT = 3;
    private static final int ACTION_SAVE_IMAGE = 4;
    private static final int ACTION_SMS = 5;

    private JSShareParam.Data content;
    /**
     * Entries in display order; the grid's positions index this list.
     */
    private final List<ShareItem> items = new ArrayList<ShareItem>();

    public ShareFragmentDialog() {
        super(R.style.DialogStyleBottom);
    }

    public static ShareFragmentDialog newInstance(ShareContent content) {
        ShareFragmentDialog dialog = new ShareFragmentDialog();
        Bundle args = new Bundle();
        // Wrapped in a data object so onCreate can read it back with JSShareParam.parseModel and
        // getData().
        args.putString(KEY_CONTENT, "{\"data\":" + JSONUtil.objectToJson(content) + "}");
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation and rebuilds items from the arguments, so a recreated sheet shows
        // the same entries.
        content = JSShareParam.parseModel(getArguments().getString(KEY_CONTENT), JSShareParam.class).getData();
        items.add(new ShareItem(ACTION_WECHAT, R.drawable.icon_wechat_with_text, "微信好友"));
        items.add(new ShareItem(ACTION_MOMENT, R.drawable.icon_wechat_friend_with_text, "朋友圈"));
        // Weibo is offered only with a configured Weibo app id, and saving only with a cache image
        // url; e.g. without the app id, grid position 2 is copy with action 3.
        if (!TextUtils.isEmpty(CompanyConfiguration.getInstance().getWbAppId())) {
            items.add(new ShareItem(ACTION_WEIBO, R.drawable.icon_weibo_with_text, "微博"));
        }
        items.add(new ShareItem(ACTION_COPY_TEXT, R.drawable.icon_copy_url_with_text, "复制链接"));
        if (!TextUtils.isEmpty(content.getCache_image_url())) {
            items.add(new ShareItem(ACTION_SAVE_IMAGE, R.drawable.icon_copy_img_with_text, "保存图片"));
        }
        items.add(new ShareItem(ACTION_SMS, R.drawable.icon_contacts_with_text, "短信"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_share, container, false);
        GridView gridView = (GridView) view.findViewById(R.id.gridView);
        gridView.setAdapter(new ShareAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The action is looked up by position in items, the same list the adapter shows.
                doAction(items.get(position).action);
                dismiss();
            }
        });
        dismissOnClick(view.findViewById(R.id.cancel));
        return view;
    }

    private void doAction(int action) {
        // Captured once, so the async image callback and the share callbacks use this activity
        // even after the sheet is gone.
        final Activity activity = getActivity();
        switch (action) {
            case ACTION_WECHAT:
                share(activity, ShareService.Type.WEIXIN);
                break;
            case ACTION_MOMENT:
                share(activity, ShareService.Type.WXMOMENT);
                break;
            case ACTION_WEIBO:
                share(activity, ShareService.Type.SINA);
                break;
            case ACTION_COPY_TEXT:
                // The page's own copy text wins; without it the share link is copied.
                String text = TextUtils.isEmpty(content.getApp_copy_text()) ? content.getApp_share_url() : content.getApp_copy_text();
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The share title becomes the clip's label.
                clipboard.setPrimaryClip(ClipData.newPlainText(content.getApp_share_title(), text));
                UIUtil.toast(activity, "复制成功");
                break;
            case ACTION_SAVE_IMAGE:
                // Loads the image asynchronously and inserts the bitmap into the media store with
                // the title and description; a null uri from insertImage means the save failed.
                MKImage.getInstance().getImage(content.getCache_image_url(), null, new MKImage.ImageResultListener() {
                    @Override
                    public void getBitmap(Bitmap bitmap) {
                        String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap,
                                content.getApp_share_title(), content.getApp_share_desc());
                        UIUtil.toast(activity, uri != null ? "图片已保存到相册" : "图片保存失败");
                    }
                });
                break;
            case ACTION_SMS:
                // smsto: without a number lets the user pick a recipient; the body is the title
                // followed directly by the link.
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                sendIntent.putExtra("sms_body", content.getApp_share_title() + content.getApp_share_url());
                activity.startActivity(sendIntent);
                break;
        }
    }

    private void share(final Activity activity, final ShareService.Type type) {
        // Passes description, link, title and image in that order.
        ShareService.gotoShare(activity, type, content.getApp_share_desc(), content.getApp_share_url(),
                content.getApp_share_title(), content.getApp_share_image(), new ShareService.ShareResult() {
                    @Override
                    public void onComplete() {
                        UIUtil.toast(activity, "分享成功");
                    }

                    @Override
                    public void onError() {
                        UIUtil.toast(activity, "分享失败");
                    }

                    @Override
                    public void onCancel() {
                        // A cancel on a WeChat type is reported as a missing WeChat app when that
                        // package is not installed; a Weibo cancel always reads as cancelled.
                        if (type == ShareService.Type.SINA || AndroidUtil.checkApkExist(activity, "com.tencent.mm")) {
                            UIUtil.toast(activity, "分享取消");
                        } else {
                            UIUtil.toast(activity, "您未安装微信客户端");
                        }
                    }
                });
    }

    /**
     * One cell of the grid: action code, icon resource and label.
     */
    private static class ShareItem {
        final int action;
        final int icon;
        final String text;

        ShareItem(int action, int icon, String text) {
            this.action = action;
            this.icon = icon;
            this.text = text;
        }
    }

    private class ShareAdapter extends ListRowAdapter<ShareItem, ShareHolder> {

        ShareAdapter() {
            // Passes the items list itself, so the adapter and onItemClick see the same order.
            super(getActivity(), items, R.layout.item_share_with_text);
        }

        @Override
        protected ShareHolder newHolder() {
            return new ShareHolder();
        }

        @Override
        protected void bind(ShareHolder holder, ShareItem item) {
            holder.icon.setImageResource(item.icon);
            holder.text.setText(item.text);
        }
    }

    /**
     * Views of one cell, matched to ids in item_share_with_text by ViewInject.
     */
    static class ShareHolder {
        @ViewInject(R.id.icon) ImageView icon;
        @ViewInject(R.id.text) TextView text;
    }

    /**
     * What the page asked to share (the data of its JSShareParam): title, description, link and
     * image, the text to copy and an image to save. The sheet keeps it as JSON in its arguments.
     */
    public static class ShareContent extends JSShareParam.Data {
        public ShareContent() {
            // Data is an inner class of JSShareParam, so its constructor needs an enclosing
            // instance; a throwaway JSShareParam supplies it.
            new JSShareParam().super();
        }
    }
}
