/*
 * Serializable holder of session business settings: crowdfunding support, distribution type, a
 * navigation bar, single- or multi-mall mode, and a higo flag with its details. Several int fields
 * act as flags. The boolean helpers turn them into answers by comparing them to exact values, so
 * they do not treat every nonzero value as true.
 */
package com.brilelia.lib.business.session;

import com.brilelia.lib.business.shared.HigoInfo;

import java.io.Serializable;

public class BizInfo implements Serializable {

    public static final int DISTRIBUTION_THREE_LEVEL = 1;// 供应链三级分销
    public static final int DISTRIBUTION_MINI_SHOP = 2;  // 小店

    private int crowd_funding_support;// 是否开启众筹
    /**
     * This field is read and written through getDistribution_type and setDistribution_type rather
     * than accessors named after it. The constants above give its two labelled values.
     */
    private int distributor_type;   // 分销供应链类型

    private NavigationBar navigation_bar;
    /**
     * There is no getter or setter for this field. isMultiMall checks it for exactly 1 and
     * isSingleMall for exactly 0, so a value such as 2 makes both return false.
     */
    private int is_multi_mall;//1为多拼店支持，0为单供应链支持，不传该值默认为0.
    private int higo_mark;

    private HigoInfo higo_info;


    public int getCrowd_funding_support() {
        return crowd_funding_support;
    }

    public void setCrowd_funding_support(int crowd_funding_support) {
        this.crowd_funding_support = crowd_funding_support;
    }


    public int getDistribution_type() {
        return distributor_type;
    }

    public void setDistribution_type(int distribution_type) {
        this.distributor_type = distribution_type;
    }

    public NavigationBar getNavigation_bar() {
        return navigation_bar;
    }

    public void setNavigation_bar(NavigationBar navigation_bar) {
        this.navigation_bar = navigation_bar;
    }

    /**
     * 是否多拼店
     */
    public boolean isMultiMall() {
        return is_multi_mall == 1;
    }

    /**
     * 是否单拼店
     */
    public boolean isSingleMall() {
        return is_multi_mall == 0;
    }

    public int getHigo_mark() {
        return higo_mark;
    }

    public void setHigo_mark(int higo_mark) {
        this.higo_mark = higo_mark;
    }

    public HigoInfo getHigo_info() {
        return higo_info;
    }

    public void setHigo_info(HigoInfo higo_info) {
        this.higo_info = higo_info;
    }

    /**
     * 是否有higo标识
     * true:有higo标识
     * false:没有higo标识
     */
    public boolean peekIsHigoMark() {
        // Only exactly 1 counts as marked; 0 or any other value returns false.
        return higo_mark == 1;
    }
}
