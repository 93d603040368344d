/*
 * Describes one payment-method row: icon, name and description come from a numeric tag, and the
 * row is selected when the shared payment id equals that tag. Choosing the row writes its tag into
 * the shared data. At submit time the shared payment id is copied into the order request.
 */
package com.lorbefen.mall.adapter.settlement.pojo;

import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.settlement.SettlementAdapterData;
import com.lorbefen.mall.adapter.settlement.SettlementObject;
import com.lorbefen.mall.fragment.CartOrderFragment;

public class SPayTypeDTO extends SettlementObject {

    private SettlementAdapterData data;

    //1：支付宝
    // 2：微信
    // 3: 网银（银联）
    private int tag;
    private int iconRes;
    private String name;
    private String desc;

    /**
     * Icon, name and description are computed once here. A later tag change would not refresh
     * them.
     */
    public SPayTypeDTO(SettlementAdapterData data, int tag) {
        this.data = data;
        this.tag = tag;
        iconRes = initIconRes();
        name = initName();
        desc = initDesc();
    }

    private String initDesc() {
        String desc = "";
        switch (tag) {
            case 1:
                desc = "推荐支付宝用户使用";
                break;
            case 2:
                desc = "推荐微信用户使用";
                break;
            case 3:
                desc = "支持信用卡/储蓄卡，无需开通网银";
                break;
        }
        return desc;
    }

    private String initName() {
        String name = "";
        switch (tag) {
            case 1:
                name = "支付宝支付";
                break;
            case 2:
                name = "微信支付";
                break;
            case 3:
                name = "银联支付";
                break;
        }
        return name;
    }

    private int initIconRes() {
        // An unlisted tag falls back to the launcher icon, with an empty name and description.
        int iconRes = R.drawable.ic_launcher;
        switch (tag) {
            case 1:
                iconRes = R.drawable.icon_alipay;
                break;
            case 2:
                iconRes = R.drawable.icon_weixin;
                break;
            case 3:
                iconRes = R.drawable.icon_unionpay;
                break;
        }
        return iconRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Rows with distinct tags make at most one row selected for a given payment id.
     */
    public boolean isSelected() {
        return data.getPaymentId() == tag;
    }

    /**
     * Selecting this row overwrites the shared id, which deselects the others.
     */
    public void setPaymentId() {
        data.setPaymentId(tag);
    }

    /**
     * Copies the shared id, not this row's tag. Every pay row writes the same value; for example,
     * with id 2, each row sets 2.
     */
    @Override
    public void processRequest(SettlementAdapterData data, MultiAddOrderRequest request) throws CartOrderFragment.AddOrderIllegalArgumentException {
        request.setPaymentId(data.getPaymentId());
    }

}
