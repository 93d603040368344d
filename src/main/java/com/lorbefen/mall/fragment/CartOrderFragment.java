/*
 * Base of the cart order sections: onCreateView inflates the subclass layout, injects its
 * annotated views from contentView, then calls initView, so the views are ready there. The host
 * then feeds settlement responses through update and collects the choices with processMKOrder;
 * discountAmount returns 0 unless overridden.
 */
package com.lorbefen.mall.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.trade.settlement.MKSettlementResponse;
import com.lorbefen.mall.utils.InjectUtils;

public abstract class CartOrderFragment extends BaseFragment {

    /**
     * Context kept from onAttach; subclasses use it to start activities and reach the host.
     */
    protected Context activity;

    protected View contentView;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        contentView = inflater.inflate(provideLayoutId(), null);
        InjectUtils.injectViews(this, contentView);
        initView();
        return contentView;
    }

    protected abstract int provideLayoutId();

    protected abstract void initView();

    public abstract void update(MKSettlementResponse response);

    /**
     * 处理MKOrder
     * @throws AddOrderIllegalArgumentException 错误提示
     */
    public abstract MKOrder processMKOrder(MKOrder mkOrder) throws AddOrderIllegalArgumentException;

    public long discountAmount() {
        return 0;
    }

    /**
     * Reports a problem with the order input; position stays 0 unless the two-argument constructor
     * sets it.
     */
    public static class AddOrderIllegalArgumentException extends Exception{
        private int position;

        public AddOrderIllegalArgumentException(String message){
            super(message);
        }

        public AddOrderIllegalArgumentException(String message, int position){
            this(message);
            this.position = position;
        }

        public int getPosition(){
            return position;
        }
    }
}
