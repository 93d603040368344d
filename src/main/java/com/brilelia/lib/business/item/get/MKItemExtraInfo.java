/*
 * Serializable bag of item extras whose many private fields have no accessors in this class. The
 * only way it exposes them is parseModel, which turns the whole object into a JSON string and
 * parses that string into another model type.
 */
package com.brilelia.lib.business.item.get;

import com.brilelia.lib.business.lottery.MKLotteryUserRecord;
import com.brilelia.lib.utils.JSONModel;
import com.brilelia.lib.utils.JSONUtil;

import java.io.Serializable;
import java.util.List;

public class MKItemExtraInfo implements Serializable {
    private String code;
    private List<MKLotteryUserRecord> user_record_list;
    private long end_price;
    private long starting_price;
    private int total_count;
    private int user_attend_count;
    private long next_cut_time;
    private long time_unit;
    private long winning_time;
    private int is_buyer;
    private int auction_number;
    private int auction_type;
    private long market_price;
    private String item_uid;
    private int sales;
    private long price;
    private long price_unit;
    private long my_price;
    private int seller_id;
    private String item_snapshot;
    private String item_name;
    private String issue_number;
    private String item_url;
    private long start_time;
    private long end_time;
    private String seckill_uid;
    private String sku_uid;
    private String group_buy_uid;
    private int lifecycle;
    private int least_sale_number;
    private MkGroupBuy.GrantRule grant_rule;
    private String origin_item_uid;
    private String origin_sku_uid;
    private int rule_mark;
    private long deposit_price;
    private String auction_uid;
    private String crowd_funding_uid;
    // 0:无限量, 否则为指定限量
    private int stock_num;
    private int current_count;
    private MKItemSku deposit;
    
    private List<MKItemSkuProperty> sku_property_list;

    /**
     * Each call serializes the current state anew, so values changed since an earlier call show up
     * in the new result, and each call yields a separate instance.
     */
    public <T> T parseModel(Class<T> tClass) {
        return JSONModel.parseModel(JSONUtil.objectToJson(this), tClass);
    }
}
