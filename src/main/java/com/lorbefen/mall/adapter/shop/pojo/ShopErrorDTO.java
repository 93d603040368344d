/*
 * Plain holder pairing a drawable resource id with a message for an error row; the constructor
 * sets both, and the setters can replace either.
 */
package com.lorbefen.mall.adapter.shop.pojo;

/**
 * An error row: the picture (drawable id) and the message shown in place of the list.
 */
public class ShopErrorDTO {
    private int errorImg;
    private String errorMsg;

    public ShopErrorDTO(int errorImg, String errorMsg) {
        this.errorImg = errorImg;
        this.errorMsg = errorMsg;
    }

    public int getErrorImg() {
        return errorImg;
    }

    public void setErrorImg(int errorImg) {
        this.errorImg = errorImg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
