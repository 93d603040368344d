/*
 * Shows a lottery's images in a square banner pager and opens a full-screen gallery dialog when an
 * image is tapped. The inner pager adapter keeps one ImageView per URL in list. preData rebuilds
 * that list only when needRefresh sees a URL set different from the last one recorded in banner.
 * onBind drives this through the adapter's notifyDataSetChanged override, which rebuilds first and
 * then lets the pager recreate every page. The page count comes straight from the bound URLs, so
 * it relies on list having been built for those same URLs.
 */
package com.lorbefen.mall.adapter.lottery.holder;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.brilelia.lib.foundation.network.MKImage;
import com.brilelia.uikit.component.Banner;
import com.brilelia.uikit.component.IndicatorView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.ViewHolder2;
import com.lorbefen.mall.adapter.lottery.pojo.LotteryImages;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.custom.HomeBanner;
import com.lorbefen.mall.fragment.DetailBannerFragment;

import java.util.ArrayList;
import java.util.List;

public class LotteryBannerVH extends ViewHolder2<LotteryImages> {

    protected ImageBannerAdapter adapter;
    @ViewInject(R.id.banner)
    protected HomeBanner bannerView;

    @Override
    protected void initListener() {
        adapter = new ImageBannerAdapter();
        bannerView.setAdapter(adapter);
        Context context = getContext();
        //高度等于屏幕的宽度
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, context.getResources().getDisplayMetrics().widthPixels);
        getContentView().setLayoutParams(lp);
    }

    @Override
    protected void onBind(LotteryImages data) {
        adapter.notifyDataSetChanged();
    }

    protected class ImageBannerAdapter extends PagerAdapter {
        /**
         * Prebuilt page views, one per image URL, reused each time a page is instantiated.
         */
        private List<ImageView> list = new ArrayList<>();
        private Dialog bannerBigPic;
        /**
         * The last data whose URLs were built into list; needRefresh compares against it.
         */
        private LotteryImages banner;

        public ImageBannerAdapter() {
            preData();
        }

        private void preData() {
            LotteryImages data = getData();
            Context context = getContext();
            // A rebuild also resets the indicator total to the new image count. When no refresh is
            // needed, the old views and indicator stay.
            if (needRefresh()) {
                list.clear();
                for (String string : data.getImageUrls()) {
                    ImageView imageView = (ImageView)View.inflate(context, R.layout.banneritem, null);
                    MKImage.getInstance().getImage(string, null, imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showBannerBigPic();
                        }
                    }); //图片点击
                    list.add(imageView);
                }
                bannerView.getIndicatorView().setTotal(list.size());
            }
        }

        private void showBannerBigPic() {
            LotteryImages data = getData();
            List<String> imgUrls = data.getImageUrls();
            // The dialog is built once and then reused, so its gallery holds the URLs present at
            // the first tap; later taps only show it again.
            if (bannerBigPic == null) {
                bannerBigPic = new Dialog(getContext(), R.style.dialog_banner);

                View viewToLoad = LayoutInflater.from(getContext()).inflate(R.layout.itemviewpager, null);
                bannerBigPic.setContentView(viewToLoad);
                bannerBigPic.setCanceledOnTouchOutside(true);
                bannerBigPic.setCancelable(true);
                // With no URLs the dialog still opens, but its banner gets no adapter.
                if (imgUrls != null && imgUrls.size() > 0) {
                    DetailBannerFragment.SimpleAdapter adapter = new DetailBannerFragment.SimpleAdapter(getContext(), imgUrls, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping a full-size image closes the dialog.
                            if (bannerBigPic != null) {
                                bannerBigPic.dismiss();
                            }
                        }
                    }) {
                        @Override
                        public int getImageViewLayoutId() {
                            return R.layout.detail_banner_item;
                        }
                    };
                    ((Banner) viewToLoad.findViewById(R.id.bigbanner)).setAdapter(adapter);
                    IndicatorView indicatorView = ((Banner) viewToLoad.findViewById(R.id.bigbanner)).getIndicatorView();
                    if (indicatorView != null) {
                        indicatorView.setFocusColor(getContext().getResources().getColor(R.color.themeColor));
                        indicatorView.setUnfocusColor(getContext().getResources().getColor(R.color.banner_unfocus_color));
                    }
                }
            }
            bannerBigPic.show();
        }

        /**
         * Returns false for null data or no URLs, and also for a URL list of the same size that
         * contains every current URL. Otherwise it records data as banner and returns true. For
         * example, [a,b] followed by [b,a] needs no rebuild, while [a,b] followed by [a,c] does.
         */
        private boolean needRefresh() {
            boolean need = false;
            LotteryImages data = getData();
            if (data != null) {
                List<String> imageUrls = data.getImageUrls();
                if (imageUrls == null || imageUrls.size() == 0) {
                    return false;
                }
                if (banner != null) {
                    List<String> imageUrls1 = banner.getImageUrls();
                    if (imageUrls1 != null && imageUrls1.size() == imageUrls.size()
                            && imageUrls1.containsAll(imageUrls)) {
                        return false;
                    }
                }
                need = true;
                banner = data;
            }
            return need;
        }


        @Override
        public int getCount() {
            LotteryImages data = getData();
            return (data == null || data.getImageUrls() == null) ? 0 : data.getImageUrls().size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate all pages on each notify, so the
            // rebuilt views in list get shown.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = list.get(position);
            // Views are reused across passes, so one still attached to this container is detached
            // before it is added again.
            container.removeView(imageView);
            container.addView(imageView);
            // Loading from the current URL at this position keeps the image right even when list
            // was kept for a reordered URL set.
            MKImage.getInstance().getImage(getData().getImageUrls().get(position), null, imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void notifyDataSetChanged() {
            // preData runs before the base notify so that list is up to date when the pager asks
            // for pages.
            preData();
            super.notifyDataSetChanged();
        }
    }
}
