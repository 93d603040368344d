/*
 * Backs a list of the user's lottery entries for one lifecycle tab, switching between a single
 * empty-state row and one row per MKLotteryResult. Callers feed pages through
 * notifyDataSetChanged(list, isRefresh), which either appends or replaces rows, or flips the
 * adapter into error mode. getCount and getItemViewType both read the isError flag, so the two
 * modes never mix. Each row's ViewHolder writes selection toggles straight into its result, so
 * getDeleteItems later collects the selected crowd-funding uids and removeItems drops matching
 * rows. setShowSelect turns the select icons on or off and clears earlier picks.
 */
package com.lorbefen.mall.adapter.lottery;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilelia.lib.business.lottery.MKLottery;
import com.brilelia.lib.business.lottery.MKLotteryResult;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.foundation.network.MKImage;
import com.brilelia.lib.utils.L;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.LotteryDetailAct;
import com.lorbefen.mall.activity.OrderCommentActivity;
import com.lorbefen.mall.adapter.BaseViewHolder;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.application.CompanyConfiguration;
import com.lorbefen.mall.constant.OrderType;
import com.lorbefen.mall.custom.Progress;
import com.lorbefen.mall.fragment.MyLotteryNumDialog;
import com.lorbefen.mall.nav.Nav;
import com.lorbefen.mall.utils.ViewUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class MyLotteryListAdapter extends BaseAdapter {

    /**
     * {0} is filled with the user's attend count, and the count shows in red once Html.fromHtml
     * renders the font tag.
     */
    private static final String FORMAT_MY_COUNT="我已参与：<font color='red'>{0}</font>人次";
    private final Context context;
    private final List<MKLotteryResult> lotteries;

    /**
     * The lifecycle tab this adapter lists, fixed at construction. It is only used to pick the
     * empty-state message, because getView reads each row's lifecycle from its own MKLottery.
     */
    private int lifecycle;

    /**
     * When true, the adapter shows exactly one error row (view type 0), however many results it
     * still holds.
     */
    private boolean isError;

    private int errType;

    /**
     * Controls whether each row's select icon is visible. It is read at bind time, so a change
     * shows only after the rows are bound again.
     */
    private boolean showSelect;

    public MyLotteryListAdapter(Context context, int lifecycle){
        this.context = context;
        lotteries = new ArrayList<>();
        this.lifecycle = lifecycle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // holder stays null for the error row, which has no ViewHolder. Only type 1 rows store one
        // as the view tag, so recycled type 0 views are never cast.
        ViewHolder holder = null;
        int viewType = getItemViewType(position);
        if(convertView==null){
            if(viewType == 0){
                convertView = View.inflate(context, R.layout.item_error_no_lottery_history, null);
            }else{
                convertView = View.inflate(context, R.layout.item_lottery_history, null);
                holder = new ViewHolder(context, convertView);
                convertView.setTag(holder);
            }
        }else{
            if(viewType != 0){
                holder = (ViewHolder) convertView.getTag();
            }
        }
        if(viewType !=0) {
            MKLotteryResult result = getItem(position);
            MKLottery item = result.getCrowd_funding();

            holder.setData(result);
            holder.setPosition(position);

            //期号
            holder.orderSn.setText("期号：" + item.getIssue_number());
            //当前状态
            int lifecycle = item.getLifecycle();
            int status = result.getStatus();
            holder.orderStatus.setText(MKLottery.getLifecycleDesc(lifecycle));

            // Opened rows get a win or lose tag from status, where 1 means won. Other lifecycles
            // clear the tag so that a recycled row does not keep an old image.
            if (lifecycle == MKLottery.LIFECYCLE_OPEN) {//已开奖
                if (status == 1) {//中奖
                    holder.lifecycleImg.setImageResource(R.drawable.lottery_tag_win);
                } else {
                    holder.lifecycleImg.setImageResource(R.drawable.lottery_tag_fail);
                }
            } else if (lifecycle == MKLottery.LIFECYCLE_DISABLE) {//已失效
                // Disabled entries add the refund state to the status text: a refund value of 0
                // reads as in progress, and any other value reads as refunded.
                holder.orderStatus.append(result.getRefund() == 0 ? "退款中" : "已退款");
                holder.lifecycleImg.setImageDrawable(null);
            } else {
                holder.lifecycleImg.setImageDrawable(null);
            }

            // The share button appears only for an opened, won entry whose comment value is not
            // -1. With comment 1 it reads as already shared, and any other shown value invites a
            // share. Hidden buttons still get their text reset for recycling.
            boolean showCommentBtn = false;
            if (lifecycle == MKLottery.LIFECYCLE_OPEN
                    && status == 1 && result.getComment() != -1) {
                showCommentBtn = true;
            }
            ViewUtils.setVisibility(holder.comment, showCommentBtn);
            //评论
            if(showCommentBtn) {
                if(isCommented(result)){
                    holder.comment.setText("已晒单");
                }else{
                    holder.comment.setText("晒单");
                }
            }else{
                holder.comment.setText("晒单");
            }

            //选择按钮
            ViewUtils.setVisibility(holder.select, showSelect);
            // The icon mirrors the selected flag held on the result, which the holder's click
            // handler flips.
            holder.select.setImageResource(result.isSelected()? R.drawable.selected: R.drawable.unselect);

            //左边图片
            MKImage.getInstance().getImage(item.getItem_url(), MKImage.ImageSize.SIZE_250, holder.image);
            holder.name.setText(item.getItem_name());

            //人次
            int totalCount = item.getTotal_count();
            int currentCount = item.getCurrent_count();
            // Max is set before progress, so 37 of 100 draws at 37% and the label reads 37/100.
            holder.progress.setMax(totalCount);
            holder.progress.setProgress(currentCount);
            holder.progressAndMax.setText(currentCount + "/" + totalCount);// 参与的人次/最大参与人次

            holder.count.setText(Html.fromHtml(MessageFormat.format(FORMAT_MY_COUNT, item.getUser_attend_count())));//我参与的人次
        }else{
            TextView errorMsg = (TextView) convertView.findViewById(R.id.errorMsg);
            // Here lifecycle is the adapter field, because the per-item local exists only in the
            // branch above.
            errorMsg.setText(getErrorMsg(lifecycle));

            TextView goLottery = (TextView) convertView.findViewById(R.id.goLottery);
            goLottery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the lottery list page on the configured host through Nav.
                    Nav.from(context).toUri("http://" + CompanyConfiguration.getInstance().getHost()+ context.getString(R.string.url_lottery_list));
                }
            });
        }
        return convertView;
    }

    /**
     * Builds the empty message by placing a lifecycle word between a fixed prefix and suffix. An
     * unmatched lifecycle leaves the word empty.
     */
    private String getErrorMsg(int lifecycle) {
        String tip = "";
        switch (lifecycle){
            case MKLottery.LIFECYCLE_BEGINNING:
                tip = "进行中的";
                break;
            case MKLottery.LIFECYCLE_WAITING_OPEN:
                tip = "待开奖的";
                break;
            case MKLottery.LIFECYCLE_OPEN:
                tip = "已开奖的";
                break;
            case MKLottery.LIFECYCLE_DISABLE:
                tip = "已失效的";
                break;
        }
        return "暂无" + tip +"夺宝活动";
    }

    /**
     * A comment value of 1 counts as already shared. The click handler separately blocks any
     * non-zero value.
     */
    private boolean isCommented(MKLotteryResult lotteryResult) {
        return lotteryResult.getComment() == 1;
    }

    /**
     * Returns the crowd-funding uids of selected results in list order. The list is empty when
     * nothing is selected, and it is meant to be passed to removeItems.
     */
    public List<String> getDeleteItems(){
        List<String> temp = new ArrayList<>();
        for(MKLotteryResult result : lotteries){
            if(result.isSelected()){
                temp.add(result.getCrowd_funding().getCrowd_funding_uid());
            }
        }
        return temp;
    }

    /**
     * Scans the held results for each uid in deleteItems and removes matches, then refreshes the
     * list once after all passes.
     */
    public void removeItems(List<String> deleteItems){
        for(String deleteItemUid: deleteItems){
            for(int i=0; i< lotteries.size(); i++){
                MKLotteryResult result = lotteries.get(i);
                if( result.getCrowd_funding().getCrowd_funding_uid().equals(deleteItemUid)){
                    lotteries.remove(result);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Error mode reports one row even when results are still held, so getItem is not reached
        // for them.
        return isError ? 1 : lotteries.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isError ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Switches to the single error row: errType is stored and the base notify redraws the list.
     */
    public void notifyDataSetError(int errType){
        this.errType = errType;
        setError(true);
        super.notifyDataSetChanged();
    }

    public void setError(boolean isError){
        this.isError = isError;
    }

    /**
     * Non-empty input clears error mode and appends, replacing the held rows first when isRefresh
     * is set. Null or empty input changes nothing unless nothing is held, in which case error mode
     * 1 is entered. Returns the held count: with 10 held, a refresh of 5 gives 5, an append of 5
     * gives 15, and an empty page leaves 10.
     */
    public int notifyDataSetChanged(List<MKLotteryResult> lotteries, boolean isRefresh){
        if(lotteries != null  && lotteries.size() > 0){
            setError(false);
            if(isRefresh){
                this.lotteries.clear();
            }
            this.lotteries.addAll(lotteries);
            super.notifyDataSetChanged();
        }else if(this.lotteries.size() == 0){
            notifyDataSetError(1);
        }
        return this.lotteries.size();
    }

    @Override
    public MKLotteryResult getItem(int position) {
        return lotteries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one result row. data comes from BaseViewHolder and is set through setData in getView,
     * so the listeners read the result last bound to this row.
     */
    class ViewHolder extends BaseViewHolder<MKLotteryResult> {

        @ViewInject(R.id.orderSn) TextView orderSn;
        @ViewInject(R.id.orderStatus) TextView orderStatus;
        @ViewInject(R.id.image) ImageView image;
        @ViewInject(R.id.name) TextView name;
        @ViewInject(R.id.progress) Progress progress;
        @ViewInject(R.id.progressAndMax) TextView progressAndMax;
        @ViewInject(R.id.count) TextView count;
        @ViewInject(R.id.select) ImageView select;
        @ViewInject(R.id.myNumber) TextView myNumber;
        @ViewInject(R.id.comment) TextView comment;
        @ViewInject(R.id.lifecycleImg) ImageView lifecycleImg;

        public ViewHolder(Context context, View view) {
            super(context, view);
        }

        @Override
        protected void initListener() {
            select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag on the result itself and updates only this icon, without a
                    // list refresh. getDeleteItems later reads these flags.
                    data.setSelected( !data.isSelected() );
                    select.setImageResource(data.isSelected()? R.drawable.selected: R.drawable.unselect);
                }
            });
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LotteryDetailAct.open(context, data.getCrowd_funding().getItem_uid());
                }
            });
            myNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requires the adapter's context to be a FragmentActivity, because the dialog
                    // is shown through its support fragment manager.
                    MyLotteryNumDialog.newInstance(data.getCrowd_funding().getCrowd_funding_uid()).show(((FragmentActivity)context).getSupportFragmentManager(), "MyLotteryNum");
                }
            });
            comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int comment = data.getComment();

                    // Only a comment value of 0 may open the share screen; any other value just
                    // logs and stops.
                    if(comment != 0){
                        //已被评论过，不再进行评论
                        L.i("Lottery Comment", "已经评论过" );
                        return;
                    }

                    // Wraps the won lottery as a one-item order of type LOTTERY_WIN so that the
                    // order comment screen can handle it.
                    MKOrder order =new MKOrder();
                    order.setOrder_type(OrderType.LOTTERY_WIN.getTypeValue());
                    order.setOrder_uid(data.getOrder_uid());
                    MKOrder.OrderItem orderItem = order.new OrderItem();
                    MKLottery lottery = data.getCrowd_funding();
                    orderItem.setItem_uid(lottery.getItem_uid());
                    orderItem.setSku_uid(lottery.getSku_uid());
                    orderItem.setIcon_url(lottery.getItem_url());
                    orderItem.setItem_name(lottery.getItem_name());
                    order.setOrder_item_list(new MKOrder.OrderItem[]{ orderItem });
                    Intent i = new Intent(context, OrderCommentActivity.class);
                    i.putExtra("order", order);
                    context.startActivity(i);
                }
            });
        }
    }

    public boolean isShowSelect() {
        return showSelect;
    }

    /**
     * Clears every selection whenever the mode is set, so entering or leaving select mode starts
     * with nothing chosen.
     */
    public void setShowSelect(boolean showSelect) {
        this.showSelect = showSelect;
        for(MKLotteryResult result : lotteries){
            result.setSelected(false);
        }
    }
}
