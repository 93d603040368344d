/*
 * Holds the site's main page URLs built from one host: each field starts as a MessageFormat
 * pattern with {0}, and init replaces it with the host filled in. Before init the getters return
 * the raw patterns; CompanyConfiguration.config calls init with its host.
 */
package com.lorbefen.mall.application;

import java.text.MessageFormat;

public final class FilterUrl {

    private static final String PREFIX = "http://{0}";
    private String HOST = PREFIX;

    private String HOME = PREFIX + "/index.html";
    private String CATEGORIES = PREFIX + "/categories.html";
    private String CART = PREFIX + "/cart.html";
    private String MINE = PREFIX + "/mine.html";
    private String DETAIL = PREFIX + "/detail.html";
    private String LIST = PREFIX + "/list.html";

    private static FilterUrl instance;
    private FilterUrl(){
    }

    public static FilterUrl getInstance(){
        if (instance == null){
            synchronized(CompanyConfiguration.class){
                if (instance == null){
                    instance = new FilterUrl();
                }
            }
        }
        return instance;
    }

    public void init(String host){
        HOST = MessageFormat.format(HOST, host);

        HOME = MessageFormat.format(HOME, host);
        CATEGORIES = MessageFormat.format(CATEGORIES, host);
        CART = MessageFormat.format(CART, host);
        MINE = MessageFormat.format(MINE, host);
        DETAIL = MessageFormat.format(DETAIL, host);
        LIST = MessageFormat.format(LIST, host);
    }

    public String getHOST() {
        return HOST;
    }

    public String getHOME() {
        return HOME;
    }

    public String getCATEGORIES() {
        return CATEGORIES;
    }

    public String getCART() {
        return CART;
    }

    public String getMINE() {
        return MINE;
    }

    public String getDETAIL() {
        return DETAIL;
    }

    public String getLIST() {
        return LIST;
    }
}
