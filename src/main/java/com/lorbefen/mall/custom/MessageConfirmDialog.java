/*
 * Centered confirm dialog built from a layout: the constructor inflates it, fills the title and
 * message, sizes the window, then wires the buttons. Ok runs the optional listener and then
 * closes; cancel or a touch outside only closes.
 */
package com.lorbefen.mall.custom;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorbefen.mall.R;

public class MessageConfirmDialog extends Dialog {


    private Context context;
    private View mShareLayout;

    private TextView ok, cancel;

    /**
     * Optional; set through setListener at any time before ok is tapped, and read on each click.
     */
    private OnConfirmListener listener;

    public MessageConfirmDialog(Context context, String title, String msg) {
        super(context, R.style.DialogConfirm);
        this.context = context;
        //获取布局文件工厂
        LayoutInflater inflater = LayoutInflater.from(context);
        //把布局文件补丁出View的实例
        mShareLayout = inflater.inflate(R.layout.dialog_message_confirm, null);
        // initView must run before initListener, since it looks up the ok and cancel views that
        // the listeners attach to.
        initView(title, msg);
        initPop();
        initListener();
    }

    private void initListener() {
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it is called while the dialog is still
                // showing.
                if (null != listener) {
                    listener.onConfirmOk();
                }
                dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    private void initView(String confirm, String msg) {
        ok = ((TextView) mShareLayout.findViewById(R.id.ok));
        cancel = ((TextView) mShareLayout.findViewById(R.id.cancel));

        TextView title = (TextView) mShareLayout.findViewById(R.id.title);
        // A null or empty string leaves whatever text the layout itself defines.
        if (!TextUtils.isEmpty(confirm)) {
            title.setText(confirm);
        }
        TextView msgTv = (TextView) mShareLayout.findViewById(R.id.msg);
        if (!TextUtils.isEmpty(msg)) {
            msgTv.setText(msg);
        }
    }

    private void initPop() {
        //设置dialog的视图
        setContentView(mShareLayout);
        //设置居中显示dialog
        getWindow().setGravity(Gravity.CENTER);
        //获取window属性设置宽高
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 300 dp converted to pixels for this screen, e.g. 600 px at a density of 2, while the
        // height follows the content.
        lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, context.getResources().getDisplayMetrics());
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        //设置点击取消dialog
        setCanceledOnTouchOutside(true);
    }

    public OnConfirmListener getListener() {
        return listener;
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public interface OnConfirmListener {
        void onConfirmOk();
    }
}
