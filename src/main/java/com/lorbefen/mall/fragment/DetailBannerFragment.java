/*
 * Shows an item's images in a banner pager and, when a page is tapped, a dialog with a second
 * pager of the same images. setupView picks URLs of image type 1, falls back to type 2 when there
 * are none, and builds a SimpleAdapter whose click handler opens showBannerBigPic. The dialog is
 * built on the first tap and reused afterwards, and tapping one of its pages dismisses it.
 * SimpleAdapter inflates one ImageView per URL up front and loads each image when its page is
 * instantiated.
 */
package com.lorbefen.mall.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilelia.lib.business.item.get.MKItem;
import com.brilelia.lib.business.item.get.MKItemImage;
import com.brilelia.lib.foundation.network.MKImage;
import com.brilelia.uikit.component.Banner;
import com.brilelia.uikit.component.IndicatorView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class DetailBannerFragment extends DetailBaseFragment {
    @ViewInject(R.id.banner)
    Banner banner;
    private Dialog bannerBigPic;

    public static DetailBannerFragment newInstance(MKItem mkItem) {
        Bundle args = new Bundle();
        args.putSerializable("item", mkItem);
        DetailBannerFragment fragment = new DetailBannerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.fragment_detail_banner;
    }

    @Override
    protected void initViews() {

    }



    @Override
    public void setupView(MKItem mkItem) {
        this.mkItem = mkItem;

        // bind banner
        MKItemImage[] banners = mkItem.getItem_image_list();
        // With no images at all, no adapter is set and the banner keeps whatever it showed before.
        if (banners != null && banners.length > 0) {
            final List<String> imgUrls = new ArrayList<String>();

            for (MKItemImage image : banners) {
                if (image.getImage_type() == 1) {
                    imgUrls.add(image.getImage_url());
                }
            }
            // The type-2 images are used only when no type-1 image exists. For types [2, 1, 2]
            // only the single type-1 URL is shown; for [2, 2] both type-2 URLs are shown. If
            // neither type occurs, the adapter has zero pages.
            if(imgUrls.size() == 0){
                for (MKItemImage image : banners) {
                    if (image.getImage_type() == 2) {
                        imgUrls.add(image.getImage_url());
                    }
                }
            }

            SimpleAdapter adapter = new SimpleAdapter(getActivity(), imgUrls, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBannerBigPic(imgUrls);
                }
            });
            banner.setAdapter(adapter);
        }
    }

    private void showBannerBigPic(List<String> imgUrls) {
        // The dialog and its adapter are created only once, so later taps show the URLs captured
        // on the first tap, even if setupView has run again since then.
        if (bannerBigPic == null) {
            bannerBigPic = new Dialog(getActivity(), R.style.dialog_banner);
            View viewToLoad = LayoutInflater.from(getActivity()).inflate(R.layout.itemviewpager, null);
            bannerBigPic.setContentView(viewToLoad);
            bannerBigPic.setCanceledOnTouchOutside(true);
            bannerBigPic.setCancelable(true);

            // With an empty URL list the dialog still opens, but its pager has no adapter.
            if(imgUrls != null && imgUrls.size() > 0) {
                DetailBannerFragment.SimpleAdapter adapter = new DetailBannerFragment.SimpleAdapter(getActivity(), imgUrls, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bannerBigPic != null) {
                            bannerBigPic.dismiss();
                        }
                    }
                }) {
                    // The super constructor calls getImageViewLayoutId, so this override already
                    // takes effect while the views are being inflated. That works because it
                    // returns a constant and reads no field of the subclass.
                    @Override
                    public int getImageViewLayoutId() {
                        return R.layout.detail_banner_item;
                    }
                };
                ((Banner) viewToLoad.findViewById(R.id.bigbanner)).setAdapter(adapter);
                IndicatorView indicatorView = ((Banner) viewToLoad.findViewById(R.id.bigbanner)).getIndicatorView();
                if(indicatorView != null) {
                    indicatorView.setFocusColor(getResources().getColor(R.color.themeColor));
                    indicatorView.setUnfocusColor(getResources().getColor(R.color.banner_unfocus_color));
                }
            }
        }
        bannerBigPic.show();
    }

    /**
     * Pager adapter over a fixed list of ImageViews, one per URL, built in the constructor; each
     * view gets the same click listener.
     */
    public static class SimpleAdapter extends PagerAdapter {
        private Context context;
        private ArrayList<ImageView> mViewList;
        private static final int ITEM_LAYOUT = R.layout.banneritem;
        private List<String> imgUrls;

        public SimpleAdapter(Context context, List<String> imgUrls, View.OnClickListener listener) {
            this.context = context;
            this.imgUrls = imgUrls;
            mViewList = new ArrayList<ImageView>();
            for (String imgUrl : imgUrls) {
                // getImageViewLayoutId runs during construction, so an override must not rely on
                // its own subclass's fields, which are not yet set at this point.
                ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(getImageViewLayoutId(), null);
                mViewList.add(imageView);
                imageView.setOnClickListener(listener);
            }
        }


        public int getImageViewLayoutId() {
            return ITEM_LAYOUT;
        }


        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            // 使页面在notifyDataSetChanged时重新加载
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = mViewList.get(position);
            // The same ImageView instance is reused for its position, so it is detached first.
            // Adding a view that still has a parent throws an IllegalStateException.
            container.removeView(view);
            container.addView(view);
            // The image is requested at SIZE_560 again each time the page is instantiated.
            MKImage.getInstance().getImage(imgUrls.get(position), MKImage.ImageSize.SIZE_560, view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only detached. It stays in mViewList and is added again when its
            // position comes back.
            container.removeView((View) object);
        }
    }
}
