/*
 * Feeds a list of lottery comments into a ListView and shows one placeholder row when there are
 * none. Rows come from an internal list that notifyDataSetChanged(List, boolean) appends to or
 * replaces. While that list is empty, getCount reports one row of view type 0, and getView binds
 * it to the shared errObj. notifyDataSetError switches errObj between an empty-state variant and a
 * network-error variant. Each comment row's ViewHolder fills the text fields and up to five
 * thumbnails, and tapping any thumbnail opens a dialog that pages through that comment's whole
 * image list.
 */
package com.lorbefen.mall.adapter.lottery;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilelia.lib.business.lottery.MKLotteryComment;
import com.brilelia.lib.foundation.network.MKImage;
import com.brilelia.uikit.component.Banner;
import com.brilelia.uikit.component.IndicatorView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.ViewHolder2;
import com.lorbefen.mall.adapter.lottery.holder.LotteryErrorVH;
import com.lorbefen.mall.adapter.lottery.pojo.LotteryError;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.fragment.DetailBannerFragment;
import com.lorbefen.mall.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class LotteryCommentAdapter extends BaseAdapter {

    /**
     * Only the first getCount call returns the raw list size, so an empty list shows no
     * placeholder on that call; every later call reports one row for an empty list.
     */
    private boolean isFirst = true;
    private final Context context;
    private final List<MKLotteryComment> list;
    /**
     * A single mutable object backs the placeholder row. notifyDataSetError rewrites its image and
     * message in place, and getView rebinds it each time the row is drawn.
     */
    private LotteryError errObj = new LotteryError(R.drawable.img_no_lottery_history, "暂无晒单");

    public LotteryCommentAdapter(Context context) {
        this.context = context;
        list=new ArrayList<MKLotteryComment>();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Views are inflated and recycled per type, so the holder stored in a view's tag always
        // matches its layout: LotteryErrorVH for type 0 and ViewHolder for type 1.
        int type = getItemViewType(i);
        if (view == null) {
            if (type == 0) {
                view = View.inflate(context, R.layout.item_error, null);
                LotteryErrorVH vh = new LotteryErrorVH();
                vh.init(context, view);
                view.setTag(vh);
            } else {
                view = View.inflate(context, R.layout.item_lottery_comment, null);
                ViewHolder viewHolder=new ViewHolder(context,view);
                view.setTag(viewHolder);
            }
        }
        // Type 0 occurs only while the list is empty, so position i is never used as a list index
        // here; getItem(i) would throw for it.
        if (type==0){
            LotteryErrorVH vh = (LotteryErrorVH) view.getTag();
            vh.setData(errObj);
            return view;
        }
        ViewHolder vh = (ViewHolder) view.getTag();
        vh.setData(getItem(i));
        return view;
    }

    /**
     * Appends the given comments, clearing the list first when needClear is true, then refreshes.
     * A null or empty input changes nothing and triggers no refresh, so the returned size stays
     * the same. The return value is the total held afterwards; for example, 20 held plus 10 new
     * without clearing gives 30.
     */
    public int notifyDataSetChanged(List<MKLotteryComment> list, boolean needClear) {
        if (list != null && list.size() != 0) {
            if (needClear)
                this.list.clear();
            this.list.addAll(list);
            super.notifyDataSetChanged();
            return this.list.size();
        }
        return this.list.size();
    }

    /**
     * Only updates the placeholder's content: type 1 selects the empty-state image and text, and
     * any other value selects the network-error ones. It does not refresh, so the change appears
     * only when the row is next drawn.
     */
    public void notifyDataSetError(int type){
            if (type!=1){
                errObj.setErrorMsg("网络连接异常");
                errObj.setErrorImg(R.drawable.error_http_img);
            }else{
                errObj.setErrorMsg("暂无晒单");
                errObj.setErrorImg(R.drawable.img_no_lottery_history);
            }
    }

    @Override
    public int getCount() {
        if (isFirst) {
            isFirst = false;
            return this.list.size();
        } else {
            // With no comments, one row is kept for the placeholder.
            return list.size() == 0 ? 1 : list.size();
        }
    }

    @Override
    public int getItemViewType(int index) {
        // The type depends only on whether the list is empty, not on the index, so all rows share
        // one type at any moment.
        return list.size() == 0 ? 0 : 1;
    }


    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public MKLotteryComment getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Binds one comment row. The ten views are looked up through their ViewInject ids, and getView
     * reuses the holder for whichever comment its row shows next.
     */
    class ViewHolder extends ViewHolder2<MKLotteryComment> {
        @ViewInject(R.id.userName) TextView userName;
        @ViewInject(R.id.winUser) TextView winUser;
        @ViewInject(R.id.issue) TextView issue;
        @ViewInject(R.id.winNum)TextView winNum;
        @ViewInject(R.id.contentComment)TextView contentComment;
        @ViewInject(R.id.img1) ImageView img1;
        @ViewInject(R.id.img2) ImageView img2;
        @ViewInject(R.id.img3) ImageView img3;
        @ViewInject(R.id.img4) ImageView img4;
        @ViewInject(R.id.img5) ImageView img5;
        private Dialog bannerBigPic;
        private MKLotteryComment bannerData;


        public ViewHolder(Context context, View v) {
            super(context, v);
        }

        @Override
        protected void initListener() {
            // One listener serves all five thumbnails, so whichever one is tapped, the dialog
            // opens on the holder's current comment.
            View.OnClickListener listener=new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBannerBigPic();
                }
            };
            img1.setOnClickListener(listener);
            img2.setOnClickListener(listener);
            img3.setOnClickListener(listener);
            img4.setOnClickListener(listener);
            img5.setOnClickListener(listener);
        }

        @Override
        protected void onBind(MKLotteryComment data) {
            String name=data.getMobile();
            userName.setText(name);
            winUser.setText("中奖帐号："+name);
            issue.setText("期号："+data.getIssue_number());
            winNum.setText("中奖号码：" + data.getCode());
            contentComment.setText(data.getContent());
            // Each of the five slots loads the URL at its own index and is shown only if that
            // index exists. Otherwise the slot gets the default image and is hidden; the reset
            // matters because holders are recycled and would keep the previous comment's picture.
            // For three URLs, img1 to img3 load and show while img4 and img5 are reset and hidden;
            // URLs beyond the fifth never appear in the row.
            List<String> urls=data.getImage_url();
            if (urls!=null) {
                if (urls.size() > 0) {
                    MKImage.getInstance().getImage(urls.get(0), MKImage.ImageSize.SIZE_250, img1);
                } else {
                    img1.setImageResource(R.drawable.loading_default_img);
                }
                ViewUtils.setVisibility(img1, urls.size() > 0);
                if (urls.size() > 1) {
                    MKImage.getInstance().getImage(urls.get(1), MKImage.ImageSize.SIZE_250, img2);
                } else {
                    img2.setImageResource(R.drawable.loading_default_img);
                }
                ViewUtils.setVisibility(img2, urls.size() > 1);
                if (urls.size() > 2) {
                    MKImage.getInstance().getImage(urls.get(2), MKImage.ImageSize.SIZE_250, img3);
                } else {
                    img3.setImageResource(R.drawable.loading_default_img);
                }
                ViewUtils.setVisibility(img3, urls.size() > 2);
                if (urls.size() > 3) {
                    MKImage.getInstance().getImage(urls.get(3), MKImage.ImageSize.SIZE_250, img4);
                } else {
                    img4.setImageResource(R.drawable.loading_default_img);
                }
                ViewUtils.setVisibility(img4, urls.size() > 3);
                if (urls.size() > 4) {
                    MKImage.getInstance().getImage(urls.get(4), MKImage.ImageSize.SIZE_250, img5);
                } else {
                    img5.setImageResource(R.drawable.loading_default_img);
                }
                ViewUtils.setVisibility(img5, urls.size() > 4);
            }else{
                img1.setImageResource(R.drawable.loading_default_img);
                img2.setImageResource(R.drawable.loading_default_img);
                img3.setImageResource(R.drawable.loading_default_img);
                img4.setImageResource(R.drawable.loading_default_img);
                img5.setImageResource(R.drawable.loading_default_img);
                ViewUtils.setVisibility(img1, false);
                ViewUtils.setVisibility(img2, false);
                ViewUtils.setVisibility(img3, false);
                ViewUtils.setVisibility(img4, false);
                ViewUtils.setVisibility(img5, false);
            }
        }

        /**
         * The dialog is built once for each bound comment and then reused. Holders are recycled
         * across rows, so it is rebuilt when the holder now shows another comment.
         */
        private void showBannerBigPic() {
            MKLotteryComment data=this.getData();
            final List<String> imgUrls = data.getImage_url();
            // Comments are compared by identity, so a newly fetched object with the same content
            // still causes a rebuild.
            if (bannerBigPic == null || bannerData != data) {
                  bannerBigPic = new Dialog(getContext(), R.style.dialog_banner);
                bannerData = data;
                View viewToLoad = LayoutInflater.from(getContext()).inflate(R.layout.itemviewpager, null);
                bannerBigPic.setContentView(viewToLoad);
                bannerBigPic.setCanceledOnTouchOutside(true);
                bannerBigPic.setCancelable(true);
                // With no URLs the dialog is still built and shown, just without a banner adapter.
                if (imgUrls != null && imgUrls.size() > 0) {
                    DetailBannerFragment.SimpleAdapter adapter = new DetailBannerFragment.SimpleAdapter(getContext(), imgUrls, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping an image inside the pager closes the dialog.
                            if (bannerBigPic != null)
                                bannerBigPic.dismiss();
                        }
                    }) {
                        @Override
                        public int getImageViewLayoutId() {
                            return R.layout.detail_banner_item;
                        }
                    };
                    ((Banner) viewToLoad.findViewById(R.id.bigbanner)).setAdapter(adapter);
                    // The indicator colors are set only if the banner exposes an indicator.
                    IndicatorView indicatorView = ((Banner) viewToLoad.findViewById(R.id.bigbanner)).getIndicatorView();
                    if (indicatorView != null) {
                        indicatorView.setFocusColor(getContext().getResources().getColor(R.color.themeColor));
                        indicatorView.setUnfocusColor(getContext().getResources().getColor(R.color.banner_unfocus_color));
                    }
                }
            }
            bannerBigPic.show();
        }
    }
}
