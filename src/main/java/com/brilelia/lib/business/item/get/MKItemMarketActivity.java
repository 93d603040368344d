/*
 * Describes one marketing activity as parsed from JSON, with read-only getters for its uid, rule
 * properties and item lists. The three is-methods classify it by comparing tool_code with fixed
 * codes, so callers branch on the kind without handling the raw string.
 */
package com.brilelia.lib.business.item.get;

import com.brilelia.lib.business.user.coupon.MKProperty;

import java.io.Serializable;
import java.util.List;

/**
 * The marketing activity behind a discount. tool_code tells the kind: "BarterTool" (换购),
 * "SuitTool" (套装) or "FullReductionTool" (满减送). property_list carries the rule values
 * ("consume", "extra"), target_item_list the barter targets or sale-set members, item_list the
 * items the activity applies to.
 */
public class MKItemMarketActivity implements Serializable {
    /**
     * Matched by exact, case-sensitive equals; any other tool_code, or a null one, makes all three
     * is-methods return false.
     */
    private static final String TOOL_BARTER = "BarterTool";
    private static final String TOOL_SUIT = "SuitTool";
    private static final String TOOL_FULL_REDUCTION = "FullReductionTool";

    private String activity_uid;
    private String tool_code;
    private MKProperty[] property_list;
    private List<MKItemMarketItem> target_item_list;
    private List<MKItemMarketItem> item_list;

    public String getActivity_uid() {
        return activity_uid;
    }

    public String getTool_code() {
        return tool_code;
    }

    public MKProperty[] getProperty_list() {
        return property_list;
    }

    public List<MKItemMarketItem> getTarget_item_list() {
        return target_item_list;
    }

    public List<MKItemMarketItem> getItem_list() {
        return item_list;
    }

    /**
     * Constant-first equals keeps a null tool_code from throwing; it simply yields false.
     */
    public boolean isHuangou() {
        return TOOL_BARTER.equals(tool_code);
    }

    public boolean isSaleSet() {
        return TOOL_SUIT.equals(tool_code);
    }

    public boolean isManjian() {
        return TOOL_FULL_REDUCTION.equals(tool_code);
    }
}
