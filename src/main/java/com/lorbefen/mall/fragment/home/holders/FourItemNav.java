/*
 * Binds a grid of navigation entries, each an image with a caption that opens its target URL when
 * tapped. The holder's data array is shared with the inner adapter. setData swaps the item and
 * notifies the adapter, and the grid then calls getCount and getView, which read data directly.
 */
package com.lorbefen.mall.fragment.home.holders;

import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilelia.lib.foundation.network.MKImage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.fragment.home.annotate.HomeDef;
import com.lorbefen.mall.fragment.home.annotate.StyleDef;
import com.lorbefen.mall.fragment.home.model.ComponentItem;
import com.lorbefen.mall.fragment.home.model.ComponentItemData;
import com.lorbefen.mall.fragment.home.model.HomeItemDTO;
import com.lorbefen.mall.nav.Nav;

@HomeDef(layoutId = R.layout.component_fouritemnav_2, styleDef = @StyleDef(style = "fourItemNav"))
public class FourItemNav extends HomeHolder<ComponentItem> {
    @ViewInject(R.id.gridView)
    GridView gridView;
    MyAdapter adapter;

    @Override
    protected void initListener() {
        // The adapter is created here, during init, so setData must not run before init, or
        // adapter is still null.
        adapter = new MyAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is checked against the current array, so a stale tap after
                // rebinding to a shorter list is ignored.
                if (data != null && data.getValue() != null && position >= 0 && position < data.getValue().length) {
                    ComponentItemData componentItemData = data.getValue()[position];
                    Nav.from(mContext).toUri(componentItemData.getTargetUrl());
                }
            }
        });
    }

    @Override
    public void setData(HomeItemDTO jsonObject) {
        super.setData(jsonObject);
        adapter.notifyDataSetChanged();
    }

    class MyAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // Null data or a null value gives an empty grid instead of reaching getView.
            return data == null || data.getValue() == null ? 0 : data.getValue().length;
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return fixed values and are not used for lookup; the click
            // handler indexes data by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The grid calls this only for positions below getCount, so the index is in range for
            // the current data.
            ComponentItemData itemData = data.getValue()[position];
            // Recycled cells are reused, so the image and the text are both reset below; otherwise
            // a cell could keep a previous entry's picture or caption.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.component_fouritemnav_2_item, null);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.image);
            if (!TextUtils.isEmpty(itemData.getImageUrl())) {
                MKImage.getInstance().getImage(itemData.getImageUrl(), null, image);
            } else {
                image.setImageDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.transparent)));
            }
            TextView text = (TextView) convertView.findViewById(R.id.text);
            if (!TextUtils.isEmpty(itemData.getText())) {
                text.setText(itemData.getText());
            } else {
                text.setText("");
            }
            return convertView;
        }
    }
}
