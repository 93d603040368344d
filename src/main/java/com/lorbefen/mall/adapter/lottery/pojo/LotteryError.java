/*
 * A lottery-specific error item that passes its image value and message unchanged to ShopErrorDTO.
 */
package com.lorbefen.mall.adapter.lottery.pojo;

import com.lorbefen.mall.adapter.shop.pojo.ShopErrorDTO;

/**
 * 众筹的错误信息
 * <p>
 */
public class LotteryError extends ShopErrorDTO {

    public LotteryError(int errorImg, String errorMsg) {
        super(errorImg, errorMsg);
    }

}
