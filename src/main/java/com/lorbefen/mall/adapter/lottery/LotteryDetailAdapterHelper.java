/*
 * Turns lottery data into flat row lists for the lottery list adapters and maps each row to a view
 * type, a layout and a holder. Everything rests on the styles table. A row's view type is the
 * index of the first style whose data class matches that row. getItemLayRes and newShopHomeHolder
 * read the layout and holder class at that index, and getViewTypeCount is the table's size.
 */
package com.lorbefen.mall.adapter.lottery;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.View;

import com.brilelia.lib.business.item.get.MKItemImage;
import com.brilelia.lib.business.item.get.MKItemSkuProperty;
import com.brilelia.lib.business.lottery.MKLottery;
import com.brilelia.lib.business.lottery.MKLotteryResult;
import com.brilelia.lib.business.lottery.MKLotteryUserRecord;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.ViewHolder2;
import com.lorbefen.mall.adapter.lottery.holder.LotteryBannerVH;
import com.lorbefen.mall.adapter.lottery.holder.LotteryDividerVH;
import com.lorbefen.mall.adapter.lottery.holder.LotteryErrorVH;
import com.lorbefen.mall.adapter.lottery.holder.LotteryNameVH;
import com.lorbefen.mall.adapter.lottery.holder.LotteryPastWinnerVH;
import com.lorbefen.mall.adapter.lottery.holder.LotteryProgressVH;
import com.lorbefen.mall.adapter.lottery.holder.LotterySkuVH;
import com.lorbefen.mall.adapter.lottery.holder.LotteryStatusVH;
import com.lorbefen.mall.adapter.lottery.holder.LotteryTitleSkipVH;
import com.lorbefen.mall.adapter.lottery.holder.LotteryTitleVH;
import com.lorbefen.mall.adapter.lottery.holder.LotteryUserRecordVH;
import com.lorbefen.mall.adapter.lottery.pojo.LotteryDivider;
import com.lorbefen.mall.adapter.lottery.pojo.LotteryError;
import com.lorbefen.mall.adapter.lottery.pojo.LotteryImages;
import com.lorbefen.mall.adapter.lottery.pojo.LotteryName;
import com.lorbefen.mall.adapter.lottery.pojo.LotteryProgress;
import com.lorbefen.mall.adapter.lottery.pojo.LotteryStatus;
import com.lorbefen.mall.adapter.lottery.pojo.LotteryTitle;
import com.lorbefen.mall.adapter.lottery.pojo.LotteryTitleSkip;
import com.lorbefen.mall.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

public class LotteryDetailAdapterHelper {

    /**
     * The index into this list is the view type, so adding, removing or reordering entries
     * renumbers the types.
     */
    private final List<ShopStyle> styles;

    public LotteryDetailAdapterHelper() {

        styles = new ArrayList<ShopStyle>() {{
            add(new ShopStyle(LotteryBannerVH.class, LotteryImages.class, R.layout.item_home_imagebanner)); // 0
            add(new ShopStyle(LotteryNameVH.class, LotteryName.class, R.layout.item_lottery_name)); //1
            add(new ShopStyle(LotteryProgressVH.class, LotteryProgress.class, R.layout.item_lottery_progress)); // 2
            add(new ShopStyle(LotteryStatusVH.class, LotteryStatus.class, R.layout.item_lottery_lifecycle_desc)); // 3
            add(new ShopStyle(LotteryTitleSkipVH.class, LotteryTitleSkip.class, R.layout.item_lottery_common_skip_title)); // 4
            add(new ShopStyle(LotteryTitleVH.class, LotteryTitle.class, R.layout.item_lottery_common_title)); // 5
            add(new ShopStyle(LotteryUserRecordVH.class, MKLotteryUserRecord.class, R.layout.item_lottery_user_join)); // 6
            add(new ShopStyle(LotteryDividerVH.class, LotteryDivider.class, R.layout.item_divider)); //7
            add(new ShopStyle(LotteryErrorVH.class, LotteryError.class, R.layout.item_error_no_lottery_history)); // 8
            add(new ShopStyle(LotteryPastWinnerVH.class, MKLotteryResult.class, R.layout.item_past_lottery_winner)); // 9
            add(new ShopStyle(LotterySkuVH.class, MKItemSkuProperty.class, R.layout.item_past_lottery_winner_sku)); // 10
        }};
    }

    public int getViewTypeCount() {
        return styles.size();
    }

    /**
     * A linear scan using isInstance, so a subclass row matches its parent's entry and the earlier
     * entry wins. For example, an MKLotteryUserRecord row returns 6, and an object of no listed
     * class returns -1.
     */
    public int getItemViewType(Object item) {
        for (int i = 0; i < styles.size(); i++) {
            ShopStyle shopStyle = styles.get(i);
            if (shopStyle.dto.isInstance(item)) {
                return i;
            }
        }
        return -1;
    }

    public int getItemLayRes(int type) {
        return styles.get(type).layoutRes;
    }

    /**
     * Creates the holder by reflection, so each holder class needs an accessible no-argument
     * constructor; init then wires the holder to the inflated view. If reflection fails, the stack
     * trace is printed and null is returned.
     */
    @TargetApi(19)
    public ViewHolder2 newShopHomeHolder(int viewType, Context context, View view) {
        ViewHolder2 vh = null;
        try {
            vh = styles.get(viewType).holder.newInstance();
            vh.init(context, view);
            return vh;
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return vh;
    }

    public List<Object> processLotteryDetailList(MKLottery data, Context context) {
        List<Object> rows = new ArrayList<>();
        LotteryImages items = new LotteryImages();
        List<String> results = new ArrayList<>();
        // Images with image_type 1 are preferred, and every image is used only if none have that
        // type. For types [2, 1, 1] the banner gets the two type-1 URLs; for [2, 2] it gets both.
        for (MKItemImage i : data.getImageUrls()) {
            if (i.getImage_type() == 1)
                results.add(i.getImage_url());
        }
        if (results.size() == 0) {
            for (MKItemImage i : data.getImageUrls()) {
                results.add(i.getImage_url());
            }
        }
        items.setImageUrls(results);
        rows.add(items); //轮播图片 0

        LotteryName name = new LotteryName();
        name.setName(data.getItem_name());
        rows.add(name); // 名字 1

        LotteryProgress progress = new LotteryProgress();
        progress.setIssue(data.getIssue_number());
        progress.setTotalCount(data.getTotal_count());
        // Remaining slots are total minus current; for example, 100 total with 37 taken gives 63.
        progress.setSurplusCount(data.getTotal_count() - data.getCurrent_count());
        rows.add(progress); // 进度 2

        LotteryStatus status = new LotteryStatus(data);
        rows.add(status); // 生命周期 3

        // The three titles share one row class and differ only in their text; each one carries the
        // lottery itself.
        rows.add(new LotteryTitleSkip(data, "图文详情")); // 4 图文详情
        rows.add(new LotteryTitleSkip(data, "往期中奖")); // 5 往期中奖
        rows.add(new LotteryTitleSkip(data, "晒单")); // 6 晒单

        rows.add(new LotteryDivider(10, context.getResources().getColor(R.color.default_separate_gray))); // 7
        rows.add(new LotteryTitle("已参与记录")); // 8
        // Records come last, so rows appended later by LotteryDetailAdapter.updateUserRecordList
        // continue this run.
        if (data.getUser_record_list() != null) {
            for (MKLotteryUserRecord record : data.getUser_record_list()) {
                rows.add(record); // 9~
            }
        }
        return rows;
    }

    /**
     * Builds the past-winners list in this order: an optional banner, a separator, the item name,
     * the SKU properties plus a synthesized original-price property, and then either each past
     * result with spacing or a single empty-state error row.
     */
    public List<Object> processPastLotteryWinnerList(Context context, MKLottery data, List<MKLotteryResult> list) {
        List<Object> rows = new ArrayList<>();
        ArrayList<String> imageUrlStrs = data.getImageUrlStrs();
        // The banner row is left out entirely when the lottery has no image URL strings.
        if (imageUrlStrs != null) {
            LotteryImages image = new LotteryImages();
            image.setImageUrls(imageUrlStrs);
            rows.add(image); // 轮播图片
        }
        rows.add(new LotteryDivider(1, context.getResources().getColor(R.color.default_separate_gray))); // 分割线
        LotteryName name = new LotteryName();
        name.setName(data.getItem_name());
        rows.add(name); // 宝贝名称
        rows.addAll(data.getSku_property_list()); // 商品sku属性
        // The original price is added as an MKItemSkuProperty after the real properties, so it
        // renders through the same SKU row type.
        MKItemSkuProperty property = new MKItemSkuProperty();
        property.setName("原价");
        property.setValue("￥" + NumberUtil.getFormatPrice(data.getMarket_price()));
        rows.add(property); // 原价
        if (list != null && list.size() > 0) {
            rows.add(new LotteryDivider(1, context.getResources().getColor(R.color.default_separate_gray))); // 分割线
            // Each result is preceded by a transparent divider; for example, two results add one
            // gray divider followed by four rows.
            for (MKLotteryResult item : list) {
                rows.add(new LotteryDivider(10, context.getResources().getColor(R.color.transparent)));
                rows.add(item); // 往期中奖结果
            }
        } else {
            rows.add(new LotteryError(R.drawable.img_no_lottery_history, "暂无往期中奖信息")); // 无往期中奖提示
        }
        return rows;
    }


    /**
     * One entry of the type table: the holder class to instantiate, the row class it displays and
     * the layout to inflate.
     */
    class ShopStyle {
        Class<? extends ViewHolder2> holder;
        Class<?> dto;
        int layoutRes;

        public ShopStyle(Class<? extends ViewHolder2> holder, Class<?> dto, int layoutRes) {
            this.holder = holder;
            this.dto = dto;
            this.layoutRes = layoutRes;
        }
    }


}
