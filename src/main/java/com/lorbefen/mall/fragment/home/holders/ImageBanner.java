/*
 * Shows a home-page image carousel: a HomeBanner pager backed by an inner PagerAdapter whose pool
 * holds one ImageView per entry of the holder's data. initListener builds the adapter and sizes
 * the row, and each later setData calls the adapter's notifyDataSetChanged, which rebuilds the
 * pool through preData before the pager asks for pages again. Tapping a page opens that entry's
 * target URL through Nav when the URL is non-empty.
 */
package com.lorbefen.mall.fragment.home.holders;

import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.brilelia.lib.foundation.device.MKDevice;
import com.brilelia.lib.foundation.network.MKImage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.custom.HomeBanner;
import com.lorbefen.mall.fragment.home.annotate.HomeDef;
import com.lorbefen.mall.fragment.home.annotate.StyleDef;
import com.lorbefen.mall.fragment.home.model.ComponentItem;
import com.lorbefen.mall.fragment.home.model.ComponentItemData;
import com.lorbefen.mall.fragment.home.model.HomeItemDTO;
import com.lorbefen.mall.nav.Nav;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播控件,支持左右轮播.
 */
@HomeDef(styleDef = @StyleDef(style = "imageBanner"),
        layoutId = R.layout.item_home_imagebanner)
public class ImageBanner extends HomeHolder<ComponentItem> {

    @ViewInject(R.id.banner)
    private HomeBanner bannerView;

    private ImageBannerAdapter adapter;

    @Override
    protected void initListener() {
        adapter = new ImageBannerAdapter();
        bannerView.setAdapter(adapter);
        // Keeps a 640:368 ratio against the screen width, e.g. a 720 px wide screen gives 368 *
        // 720 / 640 = 414 px; multiplying first keeps integer division from losing precision. With
        // COMPLEX_UNIT_PX, applyDimension returns the value unchanged.
        int height = 368 * MKDevice.getScreenWidth() / 640;
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,height,
                        mContext.getResources().getDisplayMetrics()));
        mView.setLayoutParams(lp);
    }

    @Override
    public void setData(HomeItemDTO jsonObject) {
        super.setData(jsonObject);
        adapter.notifyDataSetChanged();
    }

    class ImageBannerAdapter extends PagerAdapter {
        /**
         * Page views rebuilt only by preData; instantiateItem indexes this list by page position.
         */
        private List<ImageView> list;
        /**
         * Data seen on the last needRefresh call, kept as the reference for comparing the next
         * data.
         */
        private ComponentItem banner;

        public ImageBannerAdapter(){
            list = new ArrayList<>();
            // When the adapter is built in initListener, data may still be null; needRefresh then
            // returns false and the pool stays empty.
            preData();
        }


        private void preData(){
            if (needRefresh()){
                list.clear();
                for (final ComponentItemData item : data.getValue()){
                    ImageView imageView = (ImageView)View.inflate(mContext,R.layout.banneritem,null);
                    //设置内容
                    MKImage.getInstance().getImage(item.getImageUrl(),null,imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = item.getTargetUrl();
                            // A null or empty target URL makes the tap do nothing.
                            if (!TextUtils.isEmpty(url)) {
                                Nav.from(mContext).toUri(url);
                            }
                        }
                    });
                    //加入对象池
                    list.add(imageView);
                }
                //刷新指示器页数
                bannerView.getIndicatorView().setTotal(list.size());
            }
        }

        private boolean needRefresh(){
            // Returns false only when there is no data or its item array is null or empty; every
            // other path stores the current data in banner and returns true, so any non-empty data
            // rebuilds the pool.
            if (data == null) return false;
            ComponentItemData[] items = data.getValue();
            //没数据就不刷新.
            if (items == null || items.length == 0) return false;

            if (banner == null || banner.getValue() == null || banner.getValue().length
                    != items.length){
                banner = data;
                return true;
            }

            //数据量一致,逐项比较
            for (int i=0;i<items.length;i++){
                if (!banner.getValue()[i].equals(items[i])){
                    banner = data;
                    return true;
                }
            }

            banner = data;
            return true;
        }

        @Override
        public int getCount() {
            if (data == null || data.getValue() == null) return 0;
            return data.getValue().length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and re-instantiate every page on each
            // notifyDataSetChanged, so the rebuilt pool views are picked up.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ImageView imageView = list.get(position);
            // A pooled view may still be attached from an earlier page, and adding a view that
            // already has a parent throws IllegalStateException, so it is detached first.
            container.removeView(imageView);
            container.addView(imageView);

            MKImage.getInstance().getImage(data.getValue()[position].getImageUrl(),null,imageView);

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void notifyDataSetChanged() {
            // The pool is rebuilt before super notifies the pager, so pages recreated after this
            // call read the new views.
            preData();
            super.notifyDataSetChanged();
        }
    }
}
