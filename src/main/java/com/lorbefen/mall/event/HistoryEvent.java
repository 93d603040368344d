/*
 * Carries a single public flag, which receivers read directly.
 */
package com.lorbefen.mall.event;

/**
 * Posted when one browsing-history row is ticked (isSelect true) or unticked.
 */
public class HistoryEvent {
    public boolean isSelect;

    public HistoryEvent(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
