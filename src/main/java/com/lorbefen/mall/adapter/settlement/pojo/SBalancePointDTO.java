/*
 * Models a row that lets the user spend account balance or points, chosen by a tag. The row reads
 * and writes the used amount in the shared SettlementAdapterData, so other rows see the change at
 * once. It remembers the value before the last change in preValue, and at submit time it copies
 * its own positive amount into the order request.
 */
package com.lorbefen.mall.adapter.settlement.pojo;

import com.brilelia.lib.business.user.wealth.MKWealth;
import com.lorbefen.mall.adapter.settlement.SettlementAdapterData;
import com.lorbefen.mall.adapter.settlement.SettlementObject;
import com.lorbefen.mall.fragment.CartOrderFragment;

public class SBalancePointDTO extends SettlementObject {

    /**
     * Distinct tag values that pick which shared field an instance reads and writes.
     */
    public static final int BALANCE = 861;
    public static final int POINT = 381;

    private final int tag;
    /**
     * The used amount before the latest setUsed call.
     */
    private long preValue;
    private SettlementAdapterData data;
    private boolean showDivider;
    private boolean showContent;

    public SBalancePointDTO(SettlementAdapterData data, int tag) {
        this(data, tag, true);
    }

    public SBalancePointDTO(SettlementAdapterData data, int tag, boolean showDivider) {
        this.data = data;
        this.tag = tag;
        this.showDivider = showDivider;
        // At construction the previous value equals the current one, so no change is recorded yet.
        preValue = getUsed();
    }

    /**
     * Any tag other than BALANCE or POINT reads as 0.
     */
    public long getUsed() {
        if (tag == BALANCE) {
            return data.getUsedBalance();
        } else if (tag == POINT) {
            return data.getUsedPoint();
        }
        return 0;
    }

    public long getPreValue() {
        return preValue;
    }

    /**
     * Records the old value before overwriting it. For example, with 500 used, setUsed(300) leaves
     * preValue at 500 and the shared value at 300. An unlisted tag changes nothing.
     */
    public void setUsed(long used) {
        if (tag == BALANCE) {
            preValue = data.getUsedBalance();
            data.setUsedBalance(used);
        }
        if (tag == POINT) {
            preValue = data.getUsedPoint();
            data.setUsedPoint(used);
        }
    }

    public long getBalanceAmount() {
        MKWealth wealth = null;
        if (tag == BALANCE) {
            wealth = data.getBalance();
        } else if (tag == POINT) {
            wealth = data.getPoint();
        }
        // A missing wealth record counts as 0 available.
        return wealth == null?0:wealth.getAmount();
    }

    public SettlementAdapterData getData() {
        return data;
    }

    public boolean isShowDivider() {
        return showDivider;
    }

    public int getTag() {
        return tag;
    }

    public boolean isShowContent() {
        return showContent;
    }

    public void setShowContent(boolean showContent) {
        this.showContent = showContent;
    }

    /**
     * Reads the data passed in, not the field. Only a positive amount is written, so 0 leaves the
     * request at its default. Each instance writes only its own tag's field.
     */
    @Override
    public void processRequest(SettlementAdapterData data, MultiAddOrderRequest request) throws CartOrderFragment.AddOrderIllegalArgumentException {
        long balance = data.getUsedBalance();
        if (tag == BALANCE && balance > 0) {
            request.setUseBalanceAmount(balance);
        }
        long point = data.getUsedPoint();
        if (tag == POINT && point > 0) {
            request.setUsePointAmount(point);
        }
    }

}
