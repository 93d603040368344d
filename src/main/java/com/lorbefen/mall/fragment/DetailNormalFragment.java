/*
 * Fills a product detail section from an item's SKU list with the item name, the current price or
 * price range, a struck-through original price range and a discount label. It has no layout of its
 * own: onCreateView inflates a ViewStub found in the host activity, binds the annotated TextViews
 * from it with InjectUtils, then initViews reads the item back from the arguments and hands it to
 * setupView.
 */
package com.lorbefen.mall.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.brilelia.lib.business.item.get.MKItem;
import com.brilelia.lib.business.item.get.MKItemSku;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.utils.InjectUtils;
import com.lorbefen.mall.utils.NumberUtil;

import java.util.ArrayList;

public class DetailNormalFragment extends DetailBaseFragment {

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.price)
    private TextView price;
    @ViewInject(R.id.origin_price)
    private TextView origin_price;
    @ViewInject(R.id.discount)
    private TextView discount;

    @ViewInject(R.id.origin_price_tips)
    private TextView origin_price_tips;


	/**
	 * The item goes into the arguments as a Serializable under "item", the same key initViews
	 * reads back, so the two must stay in step.
	 */
	public static DetailNormalFragment newInstance(MKItem item){
        Bundle args = new Bundle();
        args.putSerializable("item", item);
        DetailNormalFragment fragment = new DetailNormalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The stub belongs to the activity's layout, so that layout must already be set, and a
        // ViewStub can be inflated only once; null is returned because the content lives in the
        // inflated stub rather than in a view of the fragment.
        View remainderView = ((ViewStub)getActivity().findViewById(R.id.normal_detail)).inflate();
        // Injection has to come before initViews, because setupView writes straight into the
        // injected TextViews.
        InjectUtils.injectViews(this,  remainderView);
        initViews();
        return null;
    }
    @Override
    protected void initViews() {
        mkItem = (MKItem) getArguments().getSerializable("item");
        setupView(mkItem);
    }

    @Override
    protected int provideLayoutId() {
        return 0;
    }

    @Override
    public void setupView(MKItem item) {
        this.mkItem = item;
        // The three lists run in parallel, one entry per SKU.
        ArrayList<Long> currents = new ArrayList<Long>();
        ArrayList<Long> origins = new ArrayList<Long>();
        ArrayList<Double> discounts = new ArrayList<Double>();
        long stock_num = 0;
        for(MKItemSku itemSku : item.getItem_sku_list()) {
            currents.add(itemSku.getWireless_price());
            origins.add(itemSku.getMarket_price());
            // Ratio of the wireless price to the market price for each SKU, e.g. 80 over 100 gives
            // 0.8.
            discounts.add((double) (1.0 * itemSku.getWireless_price() / itemSku.getMarket_price()));

            stock_num += itemSku.getStock_num();
        }

        title.setText(item.getItem_name());
        // The values are compared with longValue, not as Long objects. Equal minimum and maximum
        // show one price, e.g. 1990 and 1990; otherwise the text is "min~max".
        if (NumberUtil.getLongMin(currents).longValue() == NumberUtil.getLongMax(currents).longValue()) {
            price.setText(NumberUtil.getFormatPrice(NumberUtil.getLongMin(currents)));
        } else {
            price.setText(NumberUtil.getFormatPrice(NumberUtil.getLongMin(currents)) + "~" + NumberUtil.getFormatPrice(NumberUtil.getLongMax(currents)));
        }
        if (NumberUtil.getLongMin(origins).longValue() == NumberUtil.getLongMax(origins).longValue()) {
            origin_price.setText("￥" + NumberUtil.getFormatPrice(NumberUtil.getLongMin(origins)));
        } else {
            origin_price.setText("￥" + NumberUtil.getFormatPrice(NumberUtil.getLongMin(origins)) + "~" + NumberUtil.getFormatPrice(NumberUtil.getLongMax(origins)));
        }
        // If even the smallest ratio is 1 or more, no SKU is sold below its market price, so the
        // original price and its tip are hidden.
        if (NumberUtil.getDoubleMin(discounts) >= 1) {
            origin_price.setVisibility(View.GONE);
            origin_price_tips.setVisibility(View.GONE);
        }else {
            origin_price.setVisibility(View.VISIBLE);
            origin_price_tips.setVisibility(View.VISIBLE);
        }
        // 为原价打删除线
        origin_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        // This check uses the item-level prices, not the SKU prices, and returning here leaves the
        // discount label untouched.
        if(item.getWireless_price()<=0 || item.getMarket_price()<=0) {
            return;
        }

        // The smallest ratio is scaled to tenths, e.g. 0.75 becomes 7.5 and the label shows it
        // followed by "折". A ratio below 0.01 scales under 0.1 and is raised to 0.1. A ratio of
        // exactly 1 hides the label, and a ratio above 1 leaves it as it was.
        double disc = NumberUtil.getDoubleMin(discounts);
        if(disc < 1.0) {
            disc = disc*10;
            if(disc < 0.1) {
                disc = 0.1;
            }
            discount.setVisibility(View.VISIBLE);
            discount.setText(NumberUtil.getFormatDiscount(disc)+"折");
        }else if (disc == 1) {
            discount.setVisibility(View.GONE);
        }
    }
}
