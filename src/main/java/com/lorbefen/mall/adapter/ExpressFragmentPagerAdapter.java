/*
 * Each page is an ExpressFragment built from one Delivery_info, passed as a Serializable in its
 * arguments bundle. The fragment manager can therefore recreate a page without this adapter. The
 * page inflates a ListView with a non-selectable header for carrier and code, and a TraceAdapter
 * that renders each Delivery_trace as description and time.
 */
package com.lorbefen.mall.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelia.lib.business.order.get.MKOrder;
import com.lorbefen.mall.R;

/**
 * One page per shipment of an order ("包裹1", "包裹2", ...): the carrier and tracking number, then
 * the tracking lines.
 */
public class ExpressFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Indexed by page position, and its length is the page count. The array has to stay the same
     * while the pager shows it.
     */
    private final MKOrder.Delivery_info[] deliveryInfoList;

    public ExpressFragmentPagerAdapter(FragmentActivity activity, MKOrder.Delivery_info[] deliveryInfoList) {
        // Uses the activity's fragment manager, so the pages belong to the activity rather than to
        // a parent fragment.
        super(activity.getSupportFragmentManager());
        this.deliveryInfoList = deliveryInfoList;
    }

    @Override
    public Fragment getItem(int position) {
        return ExpressFragment.newInstance(deliveryInfoList[position]);
    }

    @Override
    public int getCount() {
        return deliveryInfoList.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles count from 1, so position 0 is "包裹1".
        return "包裹" + (position + 1);
    }

    /**
     * The page of one shipment.
     */
    public static class ExpressFragment extends Fragment {

        private static final String KEY_DELIVERY_INFO = "delivery_info";

        public static ExpressFragment newInstance(MKOrder.Delivery_info deliveryInfo) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_DELIVERY_INFO, deliveryInfo);
            ExpressFragment fragment = new ExpressFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Read back from the arguments, not from a field, because a fragment the system
            // restores keeps only its arguments bundle.
            MKOrder.Delivery_info deliveryInfo = (MKOrder.Delivery_info) getArguments().getSerializable(KEY_DELIVERY_INFO);
            View view = inflater.inflate(R.layout.fragment_express, container, false);
            ListView listView = (ListView) view.findViewById(R.id.listView);

            View header = inflater.inflate(R.layout.delivery_header, listView, false);
            ((TextView) header.findViewById(R.id.deliveryCompany)).setText(deliveryInfo.getDelivery_company());
            ((TextView) header.findViewById(R.id.deliveryCode)).setText(deliveryInfo.getDelivery_code());
            MKOrder.Delivery_trace[] traces = deliveryInfo.getTrace_list();
            // A shipment with no trace list is shown as zero traces: the adapter gets an empty
            // array and the header's no-express note becomes visible.
            if (traces == null) {
                traces = new MKOrder.Delivery_trace[0];
            }
            header.findViewById(R.id.header_no_express).setVisibility(traces.length == 0 ? View.VISIBLE : View.GONE);
            // Added before setAdapter and marked not selectable (false), so tapping the header
            // does nothing. It also shifts every trace row one position down in the ListView.
            listView.addHeaderView(header, null, false);
            listView.setAdapter(new TraceAdapter(inflater, traces));
            return view;
        }
    }

    private static class TraceAdapter extends ArrayAdapter<MKOrder.Delivery_trace> {

        private final LayoutInflater inflater;

        TraceAdapter(LayoutInflater inflater, MKOrder.Delivery_trace[] traces) {
            // Resource id 0 is passed because getView inflates item_express itself and never uses
            // ArrayAdapter's default row.
            super(inflater.getContext(), 0, traces);
            this.inflater = inflater;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_express, parent, false);
            }
            MKOrder.Delivery_trace trace = getItem(position);
            ((TextView) convertView.findViewById(R.id.desc)).setText(trace.getDesc());
            ((TextView) convertView.findViewById(R.id.time)).setText(trace.getTime());
            return convertView;
        }
    }
}
