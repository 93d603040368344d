/*
 * Dialog for joining a lottery with a chosen quantity. The caller sets a Listener and calls show
 * with the lottery, which is stored before showing so initView can bound the quantity input from
 * it. initView runs from onCreateView after view injection and connects close, quantity changes
 * and confirm to the listener. Confirm dismisses and reports the chosen number; cancelling reports
 * onCancel once and drops the listener.
 */
package com.lorbefen.mall.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilelia.lib.business.lottery.MKLottery;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.custom.NumberInput;
import com.lorbefen.mall.utils.InjectUtils;

public class JoinLotteryDialog extends PopupDialog {
    @ViewInject(R.id.close)
    private View close;
    @ViewInject(R.id.numInput)
    private NumberInput numInput;
    @ViewInject(R.id.join)
    private View join;

    private Listener mListener;

    private MKLottery lottery ;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view is discarded; the popup layout below is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.popup_join_lottery, container, false);
        // Injection must come before initView, which dereferences the injected fields.
        InjectUtils.injectViews(this, view);
        initView();
        return view;
    }

    public void initView() {
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JoinLotteryDialog.this.dismiss();
            }
        });
        numInput.setListener(new NumberInput.OnInputNumChangedListener() {
            @Override
            public void onInputNumChanged(int num) {
                if (mListener!=null){
                    mListener.onNumChanged(num);
                }
            }
        });
        join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing does not trigger onCancel, so confirming never also reports a cancel.
                JoinLotteryDialog.this.dismiss();
                if (mListener!=null){
                    mListener.onConfirm(numInput.getNum());
                }
            }
        });
        // If show was called without a lottery, the input keeps its own defaults.
        if (lottery!=null){
            // Example: total 100, current 40, least 10 gives max 60 and min 10; total 100, current
            // 95, least 10 gives 5 < 10, so both become 0.
            int maxNum = lottery.getTotal_count()-lottery.getCurrent_count();
            int minNum = lottery.getLeast_sale_number();
            // fewer remaining than the minimum purchase: lock the input at zero
            if (maxNum < minNum){
                minNum = 0;
                maxNum = 0;
            }
            numInput.setMaxNum(maxNum);
            numInput.setMinNum(minNum);
            // The minimum purchase is also passed as the interval for the input.
            numInput.setInterval(minNum);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if(mListener!=null){
            mListener.onCancel();
            // Clearing the listener means it hears about cancel at most once and is not held
            // afterwards.
            mListener = null;
        }
    }

    public void setListener(Listener listener){
        mListener = listener;
    }

    /**
     * The lottery must be stored before showing, because onCreateView reads it later.
     */
    public void show(FragmentManager fragmentManager, String tag ,MKLottery lottery) {
        this.lottery = lottery;
        show(fragmentManager,tag);
    }

    public interface Listener{
        void onCancel();
        void onConfirm(int num);
        void onNumChanged(int num);
    }
}
