/*
 * One navigation tab built in code from an MKTab: its tag is the path of the link, its label is
 * the tab text, and its two icon images load asynchronously through MKImage. setSelected shows
 * whichever bitmap matches the state, and each load callback only updates the image when the state
 * still matches, so a late load doesn't replace the icon for the other state.
 */
package com.lorbefen.mall.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilelia.lib.business.home.MKTab;
import com.brilelia.lib.foundation.network.MKImage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.utils.ViewUtils;

public class NavigationItemWithImage extends RelativeLayout {
    private ImageView iconFont;
    private TextView notify;
    private MKTab mkTab;
    private Bitmap selectBitmap;
    private Bitmap normalBitmap;
    private TextView bottomTv;

    public NavigationItemWithImage(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        View view = inflate(getContext(), R.layout.item_navigation_img, this);
        iconFont = (ImageView) view.findViewById(R.id.iconFont);
        // iconFont must be found before this call, since the overridden setSelected sets its
        // image; both bitmaps are still null here, so the icon starts empty.
        setSelected(false);
        bottomTv = (TextView) view.findViewById(R.id.text);
        notify = (TextView) view.findViewById(R.id.notify);
        notify(0);
    }

    public MKTab getMkTab() {
        return mkTab;
    }

    public void setMkTab(MKTab mkTab) {
        this.mkTab = mkTab;
        // Only the path is kept, e.g. a link ending in /cart.html gives the tag /cart.html, which
        // is what the group's select and notify compare against.
        setTag(Uri.parse(mkTab.getLink()).getPath());
        setNormalImageUrl(mkTab.getIcon_unselected());
        setSelectedImageUrl(mkTab.getIcon_selected());
        setBottomText(mkTab.getText());
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Until the bitmap for this state has loaded, the icon shows nothing.
        iconFont.setImageBitmap(selected ? selectBitmap : normalBitmap);
    }

    public void showNotify() {
        notify.setVisibility(VISIBLE);
    }

    public void hideNotify() {
        notify.setVisibility(GONE);
    }

    public void notify(int count) {
        if (count > 0) {
            showNotify();
            notify.setText(String.valueOf(count));
        } else {
            hideNotify();
            notify.setText(String.valueOf(0));
        }
    }

    /**
     * Loads at SIZE_250; the bitmap is kept for later state changes even when it isn't shown right
     * away.
     */
    public void setNormalImageUrl(String url) {
        MKImage.getInstance().getImage(url, MKImage.ImageSize.SIZE_250, new MKImage.ImageResultListener() {
            @Override
            public void getBitmap(Bitmap bitmap) {
                normalBitmap = bitmap;
                if (!isSelected()) {
                    iconFont.setImageBitmap(normalBitmap);
                }
            }
        });
    }

    public void setSelectedImageUrl(String url) {
        MKImage.getInstance().getImage(url, MKImage.ImageSize.SIZE_250, new MKImage.ImageResultListener() {
            @Override
            public void getBitmap(Bitmap bitmap) {
                selectBitmap = bitmap;
                if (isSelected()) {
                    iconFont.setImageBitmap(selectBitmap);
                }
            }
        });
    }

    public void setBottomText(String bottomText) {
        // A null or empty text hides the label instead of showing a blank.
        if (TextUtils.isEmpty(bottomText)) {
            ViewUtils.setVisibility(bottomTv, false);
        } else {
            ViewUtils.setVisibility(bottomTv, true);
            bottomTv.setText(bottomText);
        }
    }
}
