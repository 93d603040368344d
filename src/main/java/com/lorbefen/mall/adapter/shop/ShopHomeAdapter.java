/*
 * Turns one MKShopDetail into a flat list of row objects, one class per row kind. Each class maps
 * to a view type and a layout by its index in TYPES and LAYOUTS. For a new row, getView inflates
 * the layout, makes the matching ViewHolder2 subclass through newHolder, inits it against the view
 * and keeps it as the tag; later binds only call setData and setPosition. TYPES, LAYOUTS and the
 * newHolder switch must keep the same order. Taps leave the adapter as EventBus posts of
 * ShopDetailActivity events, as screen starts, or as a coupon request to MKShopCenter.
 */
package com.lorbefen.mall.adapter.shop;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.item.get.MKItem;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.business.user.coupon.MKCoupon;
import com.brilelia.lib.foundation.event.EventBus;
import com.brilelia.lib.foundation.network.MKImage;
import com.brilelia.lib.multiple.shop.MKShopCenter;
import com.brilelia.lib.multiple.shop.detail.MKShopBanner;
import com.brilelia.lib.multiple.shop.detail.MKShopDetail;
import com.brilelia.lib.utils.UIUtil;
import com.brilelia.uikit.component.IndicatorView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.DetailActivity;
import com.lorbefen.mall.activity.LoginActivity;
import com.lorbefen.mall.activity.ShopDetailActivity;
import com.lorbefen.mall.adapter.ViewHolder2;
import com.lorbefen.mall.adapter.shop.pojo.ShopBgIconDTO;
import com.lorbefen.mall.adapter.shop.pojo.ShopBottomAllItemDTO;
import com.lorbefen.mall.adapter.shop.pojo.ShopCouponDTO;
import com.lorbefen.mall.adapter.shop.pojo.ShopErrorDTO;
import com.lorbefen.mall.adapter.shop.pojo.ShopItem2DTO;
import com.lorbefen.mall.adapter.shop.pojo.ShopLoopImgDTO;
import com.lorbefen.mall.adapter.shop.pojo.ShopNav3DTO;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.custom.HomeBanner;
import com.lorbefen.mall.listeners.BusinessListener;
import com.lorbefen.mall.nav.Nav;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Mixed-type list of a shop's home page, built from one MKShopDetail: the header (background,
 * icon, name), the "all goods / groups" bar, the coupons, the banner, the shop's recommended items
 * two to a row, and the "all goods" footer. The rows' buttons talk to ShopDetailActivity through
 * its bus events. An error replaces every row with one error row; tapping it asks for a reload.
 */
public class ShopHomeAdapter extends BaseAdapter {

    /**
     * A row's view type is the index of its class here. RecommendTitle marks the "店长推荐" title.
     */
    private static final Class<?>[] TYPES = {ShopBgIconDTO.class, ShopNav3DTO.class, ShopCouponDTO.class,
            ShopLoopImgDTO.class, RecommendTitle.class, ShopItem2DTO.class, ShopBottomAllItemDTO.class,
            ShopErrorDTO.class};
    /**
     * Parallel to TYPES: LAYOUTS[i] is the layout of view type i. For example, a ShopItem2DTO is
     * type 5 and inflates item_shop_recommend_item.
     */
    private static final int[] LAYOUTS = {R.layout.item_shop_bg_icon_name, R.layout.item_shop_nav_3,
            R.layout.item_shop_coupon, R.layout.item_shop_loop_viewpager, R.layout.item_shop_manager_recommend,
            R.layout.item_shop_recommend_item, R.layout.item_shop_bottom_all_item, R.layout.item_error};

    private final Context context;
    /**
     * Mixed row objects, each an instance of one of the TYPES classes. An object's index here is
     * its ListView position.
     */
    private final List<Object> list;

    public ShopHomeAdapter(Context context) {
        this.context = context;
        this.list = new ArrayList<>();
    }

    /**
     * Rebuilds every row from the shop. The coupon, banner and recommendation rows appear only when
     * the shop has some.
     */
    public void notifyDataSetChanged(MKShopDetail shop) {
        // Cleared first, so a second call replaces every row, including an earlier error row.
        list.clear();
        list.add(new ShopBgIconDTO(shop.getShop_name(), shop.getIcon_url(), shop.getBg_image()));
        // ShopNav3DTO carries no data; the bar's row is always present, as are the header and
        // footer.
        list.add(new ShopNav3DTO());
        if (shop.getCoupon_list() != null && shop.getCoupon_list().size() > 0) {
            list.add(new ShopCouponDTO(shop.getCoupon_list()));
        }
        if (shop.getBanner_list() != null && shop.getBanner_list().size() > 0) {
            list.add(new ShopLoopImgDTO(shop.getBanner_list()));
        }
        List<MKItem> items = shop.getRecommend_item_list();
        if (items != null && items.size() > 0) {
            list.add(new RecommendTitle());
            // Two items a row; an odd last item gets an empty second half.
            for (int i = 0; i < items.size(); i += 2) {
                // Example: five items give rows (0,1), (2,3) and (4,null). i runs 0, 2, 4, and i +
                // 1 < 5 fails only at 4.
                list.add(new ShopItem2DTO(items.get(i), i + 1 < items.size() ? items.get(i + 1) : null));
            }
        }
        list.add(new ShopBottomAllItemDTO());
        // The call without arguments is BaseAdapter's redraw; this method's own name overloads it.
        notifyDataSetChanged();
    }

    /**
     * Replaces every row with one error row: 1 = the server refused, 2 = no network.
     */
    public void notifyDataSetError(int type) {
        list.clear();
        // Any type other than 2 gets the "server refused" message.
        if (type == 2) {
            list.add(new ShopErrorDTO(R.drawable.error_http_img, "网络连接失败，请检查网络设置"));
        } else {
            list.add(new ShopErrorDTO(R.drawable.img_no_lottery_history, "获取店铺信息失败"));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // All eight types are declared even when some rows are absent, because ListView sizes its
        // recycler by this count and expects it to stay the same.
        return TYPES.length;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        // Linear scan by isInstance. Each row object is one of the TYPES classes, so the scan
        // returns its index.
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].isInstance(item)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder2 vh;
        // ListView passes back only a recycled view of the same type, so its tag is a holder of
        // the matching subclass.
        if (view == null) {
            view = View.inflate(context, LAYOUTS[type], null);
            vh = newHolder(type);
            vh.init(context, view);
            view.setTag(vh);
        } else {
            vh = (ViewHolder2) view.getTag();
        }
        // setData runs on every bind, so listeners attached once at init see the current row
        // through getData.
        vh.setData(getItem(position));
        vh.setPosition(position);
        return view;
    }

    private ViewHolder2 newHolder(int type) {
        // The cases must match the TYPES indices; type 7, and anything else, falls to ErrorVH.
        switch (type) {
            case 0:
                return new BgIconVH();
            case 1:
                return new Nav3VH();
            case 2:
                return new CouponVH();
            case 3:
                return new LoopImgVH();
            case 4:
                return new RecommendTitleVH();
            case 5:
                return new Item2VH();
            case 6:
                return new BottomAllItemVH();
            default:
                return new ErrorVH();
        }
    }

    /** Marks the "店长推荐" title row; the layout holds its text. */
    static class RecommendTitle {
    }

    static class BgIconVH extends ViewHolder2<ShopBgIconDTO> {
        @ViewInject(R.id.shopBgImg) ImageView shopBgImg;
        @ViewInject(R.id.shopImg) ImageView shopImg;
        @ViewInject(R.id.shopName) TextView shopName;

        @Override
        protected void onBind(ShopBgIconDTO data) {
            // The background image loads with no size (null), the icon at SIZE_250.
            MKImage.getInstance().getImage(data.getBg_image(), null, shopBgImg);
            MKImage.getInstance().getImage(data.getIcon_url(), MKImage.ImageSize.SIZE_250, shopImg);
            shopName.setText(data.getShop_name());
        }
    }

    static class Nav3VH extends ViewHolder2<ShopNav3DTO> {
        @ViewInject(R.id.shopAllItem) View shopAllItem;
        @ViewInject(R.id.shopItemClassify) View shopItemClassify;

        /**
         * Attached once per holder. The posts carry no payload, so the receiver acts on the event
         * type alone.
         */
        @Override
        protected void initListener() {
            shopAllItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new ShopDetailActivity.ShopDetailAllItemsEvent());
                }
            });
            shopItemClassify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new ShopDetailActivity.ShopDetailClassifyEvent());
                }
            });
        }

        @Override
        protected void onBind(ShopNav3DTO data) {
        }
    }

    /**
     * One line per coupon (item_shop_coupon_list) under the row's root, which is a ViewGroup. A tap
     * on a line receives that coupon (a signed-out user is sent to log in first).
     */
    static class CouponVH extends ViewHolder2<ShopCouponDTO> {

        @Override
        protected void onBind(ShopCouponDTO data) {
            // The lines are rebuilt on every bind. removeAllViews drops the previous coupons'
            // lines, then one inflated line per coupon is added, so a recycled row shows exactly
            // this shop's coupons.
            ViewGroup root = (ViewGroup) getContentView();
            root.removeAllViews();
            for (MKCoupon coupon : data.getCoupons()) {
                View line = View.inflate(getContext(), R.layout.item_shop_coupon_list, null);
                ((TextView) line.findViewById(R.id.couponAmount)).setText("￥" + NumberUtil.getFormatPrice(coupon.getDiscount_amount()));
                ((TextView) line.findViewById(R.id.couponUseScope)).setText(coupon.getName());
                ((TextView) line.findViewById(R.id.couponDate)).setText(coupon.getStart_time() + "-" + coupon.getEnd_time());
                // Copied into a final local so each line's listener keeps its own coupon uid.
                final String uid = coupon.getActivity_coupon_uid();
                line.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        receive(uid);
                    }
                });
                root.addView(line);
            }
        }

        private void receive(String activityCouponUid) {
            // The adapter's context must be an Activity here, since the login start and the
            // BusinessListener both take it.
            final Activity activity = (Activity) getContext();
            if (!MKUserCenter.isLogin()) {
                // A signed-out tap only opens login with the "receive-coupon" tag. Nothing is
                // retried from here, so the user taps again after logging in.
                LoginActivity.start(activity, "receive-coupon");
                return;
            }
            MKShopCenter.receiveCoupon(activityCouponUid, new BusinessListener(activity) {
                @Override
                public void onSuccess(MKBaseObject baseObject) {
                    // Only success is handled here; any other outcome is left to BusinessListener.
                    UIUtil.toast(activity, "领取成功");
                }
            });
        }
    }

    static class LoopImgVH extends ViewHolder2<ShopLoopImgDTO> {
        @ViewInject(R.id.homePager) HomeBanner homePager;
        /**
         * Banner data owned by the holder and shared with its PagerAdapter. onBind refills it in
         * place, so the pager keeps the same adapter object.
         */
        private final List<MKShopBanner> banners = new ArrayList<>();
        private final PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return banners.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, so new
                // banners replace the old images instead of keeping stale pages.
                return PagerAdapter.POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final MKShopBanner banner = banners.get(position);
                // banneritem's root view must be an ImageView for this cast.
                ImageView imageView = (ImageView) View.inflate(getContext(), R.layout.banneritem, null);
                MKImage.getInstance().getImage(banner.getImage_url(), null, imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A banner without a target URL does nothing when tapped.
                        if (!TextUtils.isEmpty(banner.getTarget_url())) {
                            Nav.from(getContext()).toUri(banner.getTarget_url());
                        }
                    }
                });
                container.addView(imageView);
                // The view itself is the page key, which matches the identity check in
                // isViewFromObject.
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        };

        @Override
        protected void initListener() {
            // Set once per holder; later binds change only its data.
            homePager.setAdapter(adapter);
        }

        @Override
        protected void onBind(ShopLoopImgDTO data) {
            banners.clear();
            banners.addAll(data.getBanners());
            adapter.notifyDataSetChanged();
            IndicatorView indicatorView = homePager.getIndicatorView();
            if (indicatorView != null) {
                // The indicator gets the new total; a pager without an indicator skips this.
                indicatorView.setTotal(banners.size());
            }
        }
    }

    static class RecommendTitleVH extends ViewHolder2<RecommendTitle> {
        @Override
        protected void onBind(RecommendTitle data) {
        }
    }

    /**
     * Two recommended items; a tap opens the item's detail page. An absent second item hides its
     * half.
     */
    static class Item2VH extends ViewHolder2<ShopItem2DTO> {
        @ViewInject(R.id.goods1) View goods1;
        @ViewInject(R.id.image1) ImageView image1;
        @ViewInject(R.id.title1) TextView title1;
        @ViewInject(R.id.current_price1) TextView current_price1;
        @ViewInject(R.id.origin_price1) TextView origin_price1;
        @ViewInject(R.id.goods2) View goods2;
        @ViewInject(R.id.image2) ImageView image2;
        @ViewInject(R.id.title2) TextView title2;
        @ViewInject(R.id.current_price2) TextView current_price2;
        @ViewInject(R.id.origin_price2) TextView origin_price2;

        @Override
        protected void initListener() {
            goods1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getData is read at tap time, so each half opens the item currently bound to
                    // it.
                    open(getData().getItem1());
                }
            });
            goods2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(getData().getItem2());
                }
            });
        }

        private void open(MKItem item) {
            // item2 is null on an odd last row, so a tap there does nothing.
            if (item != null) {
                DetailActivity.start((Activity) getContext(), item.getItem_uid());
            }
        }

        @Override
        protected void onBind(ShopItem2DTO data) {
            // The first item is never null, because each row is built from an existing item at
            // index i.
            bind(data.getItem1(), image1, title1, current_price1, origin_price1);
            MKItem item2 = data.getItem2();
            // Hidden for an odd last row, and shown again when a recycled row gets two items.
            ViewUtils.setVisibility(goods2, item2 != null);
            if (item2 != null) {
                bind(item2, image2, title2, current_price2, origin_price2);
            }
        }

        private void bind(MKItem item, ImageView image, TextView title, TextView currentPrice, TextView originPrice) {
            // Placeholder first, so a recycled half does not show the previous item's picture
            // while loading.
            image.setImageResource(R.drawable.loading_default_img);
            MKImage.getInstance().getImage(item.getIcon_url(), MKImage.ImageSize.SIZE_250, image);
            title.setText(item.getItem_name());
            currentPrice.setText(NumberUtil.getFormatPrice(item.getWireless_price()));
            // Example: market 1000 and wireless 800 show both prices, while equal prices hide the
            // original one.
            originPrice.setText("￥" + NumberUtil.getFormatPrice(item.getMarket_price()));
            // The original price shows only when it is above the selling price.
            ViewUtils.setVisibility(originPrice, item.getMarket_price() > item.getWireless_price());
        }
    }

    static class BottomAllItemVH extends ViewHolder2<ShopBottomAllItemDTO> {
        @ViewInject(R.id.bottomAllItem) View bottomAllItem;

        @Override
        protected void initListener() {
            bottomAllItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts the same event as the nav bar's all-goods button, so both entry points
                    // reach one handler.
                    EventBus.getDefault().post(new ShopDetailActivity.ShopDetailAllItemsEvent());
                }
            });
        }

        @Override
        protected void onBind(ShopBottomAllItemDTO data) {
        }
    }

    static class ErrorVH extends ViewHolder2<ShopErrorDTO> {
        @ViewInject(R.id.errorImg) ImageView errorImg;
        @ViewInject(R.id.errorMsg) TextView errorMsg;

        @Override
        protected void initListener() {
            // The whole error row is the tap target. It posts a refresh event built with true, and
            // the row keeps showing until the next rebuild.
            getContentView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new ShopDetailActivity.ShopDetailRefreshEvent(true));
                }
            });
        }

        @Override
        protected void onBind(ShopErrorDTO data) {
            // The image resource and message are the ones notifyDataSetError chose for the failure
            // type.
            errorImg.setImageResource(data.getErrorImg());
            errorMsg.setText(data.getErrorMsg());
        }
    }
}
