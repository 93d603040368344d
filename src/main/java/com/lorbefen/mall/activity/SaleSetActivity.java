/*
 * Shows a list of sale sets, passed in as a serialized list extra, in an expandable list whose
 * adapter reads straight from mSaleSetList. Group rows are rebuilt on every bind: the member
 * pictures are added again and the original price is summed again from the members, so nothing is
 * cached between binds. getMembers is the single path to a set's members, shared by the adapter
 * and the child click handler, and child positions map directly to that list's indices.
 */
package com.lorbefen.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilelia.lib.business.item.get.MKItemDiscountInfo;
import com.brilelia.lib.business.item.get.MKItemMarketItem;
import com.brilelia.lib.foundation.network.MKImage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The sale sets (套装) of an item: one group per set with its member pictures, set price, original
 * price and saving; expanding a set lists its members, and tapping one opens its detail page.
 * A set's original price is the sum of its members' unit_price × number; the set price is that
 * minus the set's discount_amount.
 */
public class SaleSetActivity extends BaseFragmentActivity {
    private static final String KEY_SALE_SET_LIST = "sale_set_list";

    private List<MKItemDiscountInfo> mSaleSetList;

    /**
     * The list goes in as a Serializable extra, which is why an ArrayList is taken; its elements
     * are serialized along with it.
     */
    public static void start(Context context, ArrayList<MKItemDiscountInfo> saleSetList) {
        Intent intent = new Intent(context, SaleSetActivity.class);
        intent.putExtra(KEY_SALE_SET_LIST, saleSetList);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_set);
        // The cast is unchecked; the extra is the ArrayList that start put in.
        mSaleSetList = (List<MKItemDiscountInfo>) getIntent().getSerializableExtra(KEY_SALE_SET_LIST);
        ExpandableListView listView = (ExpandableListView) findViewById(R.id.sale_set_list);
        listView.setAdapter(new SaleSetAdapter());
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The positions index straight into the set's target item list, so the tapped row
                // opens that member's item uid; returning true marks the click as handled.
                DetailActivity.start(SaleSetActivity.this, getMembers(groupPosition).get(childPosition).getItem_uid());
                return true;
            }
        });
    }

    private List<MKItemMarketItem> getMembers(int groupPosition) {
        // Follows the discount info to its market activity's target item list; both getters must
        // return non-null for every set shown.
        return mSaleSetList.get(groupPosition).getMarket_activity().getTarget_item_list();
    }

    private class SaleSetAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return mSaleSetList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return getMembers(groupPosition).size();
        }

        @Override
        public MKItemDiscountInfo getGroup(int groupPosition) {
            return mSaleSetList.get(groupPosition);
        }

        @Override
        public MKItemMarketItem getChild(int groupPosition, int childPosition) {
            return getMembers(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are just positions, and hasStableIds returns false, so the list does not rely on
            // them across data changes.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field below is set again on each bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(SaleSetActivity.this).inflate(R.layout.item_sale_set_group_with_pics, parent, false);
            }
            MKItemDiscountInfo saleSet = getGroup(groupPosition);
            // For example, members at unit price 1500 × 2 and 3000 × 1 sum to 6000; with a
            // discount_amount of 1000 the set shows 5000 and saves 1000, all in the units
            // NumberUtil.getFormatPrice formats.
            long originPrice = 0;
            LinearLayout pics = (LinearLayout) convertView.findViewById(R.id.pics);
            // A recycled row still holds the previous set's pictures, so they are cleared before
            // this set's members are added.
            pics.removeAllViews();
            for (MKItemMarketItem member : getMembers(groupPosition)) {
                originPrice += member.getUnit_price() * member.getNumber();
                // Inflated against pics with attachToRoot false, so its layout params come from
                // the row; it is then added explicitly.
                ImageView imageView = (ImageView) LayoutInflater.from(SaleSetActivity.this).inflate(R.layout.item_sale_set_pic, pics, false);
                MKImage.getInstance().getImage(member.getIcon_url(), MKImage.ImageSize.SIZE_250, imageView);
                pics.addView(imageView);
            }
            ((TextView) convertView.findViewById(R.id.title)).setText("套装" + (groupPosition + 1));
            ((TextView) convertView.findViewById(R.id.saleSetPrice)).setText("￥" + NumberUtil.getFormatPrice(originPrice - saleSet.getDiscount_amount()));
            TextView originPriceView = (TextView) convertView.findViewById(R.id.originPrice);
            originPriceView.setText("￥" + NumberUtil.getFormatPrice(originPrice));
            // setFlags replaces all paint flags, so anti-aliasing is set again alongside the
            // strike-through.
            originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            ((TextView) convertView.findViewById(R.id.saveMoney)).setText("省￥" + NumberUtil.getFormatPrice(saleSet.getDiscount_amount()));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(SaleSetActivity.this).inflate(R.layout.item_sale_set_child_0, parent, false);
            }
            MKItemMarketItem member = getChild(groupPosition, childPosition);
            MKImage.getInstance().getImage(member.getIcon_url(), MKImage.ImageSize.SIZE_250, (ImageView) convertView.findViewById(R.id.img));
            ((TextView) convertView.findViewById(R.id.name)).setText(member.getItem_name());
            ((TextView) convertView.findViewById(R.id.sku)).setText(member.getSku_snapshot());
            ((TextView) convertView.findViewById(R.id.price)).setText("￥" + NumberUtil.getFormatPrice(member.getUnit_price()));
            ((TextView) convertView.findViewById(R.id.saleSetNum)).setText("×" + member.getNumber());
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning true lets child taps reach the listener set in onCreate.
            return true;
        }
    }
}
