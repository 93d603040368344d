/*
 * Narrows the base response's data to MKItemData, so callers read the item detail without a cast.
 */
package com.brilelia.lib.business.item.get;

import com.brilelia.lib.business.base.MKBaseResponse;

/**
 * Reply of ITEM_GET.
 */
public class MKItemResponse extends MKBaseResponse {
    private MKItemData data;

    @Override
    public MKItemData getData() {
        return data;
    }
}
