/*
 * Holds one crowd-funding lottery entry as a serializable bean, with item and SKU ids, prices,
 * sold and total shares, a lifecycle code, times, user records, SKU properties and images. Most
 * members are plain getters and setters. getImageUrlStrs derives a list of display URLs from
 * imageUrls. getLifecycleDesc turns a lifecycle code into a Chinese label by switching on the
 * LIFECYCLE_ constants declared below it. Those constants can serve as case labels before their
 * declaration because they are compile-time constants.
 */
package com.brilelia.lib.business.lottery;

import com.brilelia.lib.business.item.get.MKItemImage;
import com.brilelia.lib.business.item.get.MKItemSkuProperty;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class MKLottery implements Serializable {
	private String crowd_funding_uid;
	private String item_uid;//商品id
	private String sku_uid;//商品sku值
	private String item_url;//图片url
	private long price;//促销价
	private int current_count;//已投份数
	private int total_count;//总份数
	private long market_price;//原价
	private String item_name;
	/**
	 * getLifecycleDesc has a label only for codes 1 to 5, so a stored 0 has no description.
	 */
	private int lifecycle;// 状态(0-全部、1-未开始、2-进行中、3-待开奖、4-已开奖、5-已失效)
	private long winning_time;
	private int user_attend_count;
	private String code;
	private String end_time;
	private String start_time;
	private String issue_number;
	private List<MKLotteryUserRecord> user_record_list;
	private List<MKItemSkuProperty> sku_property_list;
	private int least_sale_number;
	private String origin_item_uid;
	private String origin_sku_uid;

	/**
	 * May be null; getImageUrlStrs then returns an empty list instead of failing.
	 */
	private List<MKItemImage> imageUrls;
	
	public List<MKItemImage> getImageUrls() {
		return imageUrls;
	}
	
	/**
	 * Builds a new list on every call, so editing the result never changes imageUrls. For example,
	 * images typed 2, 1, 1 give the two type-1 URLs in list order, while images typed 2, 2 have no
	 * type-1 entry, so both URLs are returned.
	 */
	public ArrayList<String> getImageUrlStrs() {
		ArrayList<String> temp = new ArrayList<String>();
		if (imageUrls != null) {
			for (MKItemImage image : imageUrls) {
				if (image.getImage_type() == 1) {
					temp.add(image.getImage_url());
				}
			}
			// The fallback runs only when no image has type 1, so a non-empty imageUrls always
			// yields at least one URL.
			if (temp.size() == 0) {
				for (MKItemImage image : imageUrls) {
					temp.add(image.getImage_url());
				}
			}
		}
		return temp;
	}

	public String getOrigin_item_uid() {
		return origin_item_uid;
	}

	public void setOrigin_item_uid(String origin_item_uid) {
		this.origin_item_uid = origin_item_uid;
	}

	public long getWinning_time() {
		return winning_time;
	}

	public void setWinning_time(long winning_time) {
		this.winning_time = winning_time;
	}

	public String getOrigin_sku_uid() {
		return origin_sku_uid;
	}

	public void setOrigin_sku_uid(String origin_sku_uid) {
		this.origin_sku_uid = origin_sku_uid;
	}

	public void setImageUrls(List<MKItemImage> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public List<MKLotteryUserRecord> getUser_record_list() {
		return user_record_list;
	}

	public void setUser_record_list(List<MKLotteryUserRecord> user_record_list) {
		this.user_record_list = user_record_list;
	}

	public List<MKItemSkuProperty> getSku_property_list() {
		return sku_property_list;
	}


	public void setSku_property_list(List<MKItemSkuProperty> sku_property_list) {
		this.sku_property_list = sku_property_list;
	}


	public String getIssue_number() {
		return issue_number;
	}


	public void setIssue_number(String issue_number) {
		this.issue_number = issue_number;
	}


	public String getStart_time() {
		return start_time;
	}


	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}


	public String getEnd_time() {
		return end_time;
	}


	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}


	public String getCode() {
		return code;
	}


	public void setCode(String code) {
		this.code = code;
	}


	public int getUser_attend_count() {
		return user_attend_count;
	}


	public void setUser_attend_count(int user_attend_count) {
		this.user_attend_count = user_attend_count;
	}


	public int getLeast_sale_number() {
		return least_sale_number;
	}


	public void setLeast_sale_number(int least_sale_number) {
		this.least_sale_number = least_sale_number;
	}


	public long getPrice() {
		return price;
	}


	public void setPrice(long price) {
		this.price = price;
	}


	public long getMarket_price() {
		return market_price;
	}


	public void setMarket_price(long market_price) {
		this.market_price = market_price;
	}


	public String getItem_name() {
		return item_name;
	}


	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}


	public String getItem_url() {
		return item_url;
	}


	public void setItem_url(String item_url) {
		this.item_url = item_url;
	}


	public int getCurrent_count() {
		return current_count;
	}


	public void setCurrent_count(int current_count) {
		this.current_count = current_count;
	}


	public int getTotal_count() {
		return total_count;
	}


	public void setTotal_count(int total_count) {
		this.total_count = total_count;
	}


	public int getLifecycle() {
		return lifecycle;
	}


	public void setLifecycle(int lifecycle) {
		this.lifecycle = lifecycle;
	}
	
	public String getCrowd_funding_uid() {
		return crowd_funding_uid;
	}


	public void setCrowd_funding_uid(String crowd_funding_uid) {
		this.crowd_funding_uid = crowd_funding_uid;
	}


	public String getItem_uid() {
		return item_uid;
	}


	public void setItem_uid(String item_uid) {
		this.item_uid = item_uid;
	}


	public String getSku_uid() {
		return sku_uid;
	}


	public void setSku_uid(String sku_uid) {
		this.sku_uid = sku_uid;
	}


	/**
	 * Codes 1 to 5 each map to their label, for example 3 gives 待开奖. Any other value, including
	 * LIFECYCLE_ALL (0), keeps the default "unkown" text.
	 */
	public static String getLifecycleDesc(@LifeCycleDef int lifecycle){
		String desc = "unkown";
		switch (lifecycle) {
			case LIFECYCLE_UNBEGINNING:
				desc = "未开始";
				break;
			case LIFECYCLE_BEGINNING:
				desc = "进行中";
				break;
			case LIFECYCLE_WAITING_OPEN:
				desc = "待开奖";
				break;
			case LIFECYCLE_OPEN:
				desc = "已开奖";
				break;
			case LIFECYCLE_DISABLE:
				desc = "已失效";
				break;
			default:
				break;
		}
		return desc;
	}
	
	/**
	 * The switch in getLifecycleDesc relies on these values, so renumbering them changes which
	 * label each stored code gets.
	 */
	public static final int LIFECYCLE_ALL = 0;// 全部
	public static final int LIFECYCLE_UNBEGINNING = 1;// 未开始
	public static final int LIFECYCLE_BEGINNING = 2;// 进行中
	public static final int LIFECYCLE_WAITING_OPEN = 3;// 待开奖
	public static final int LIFECYCLE_OPEN = 4;// 已开奖
	public static final int LIFECYCLE_DISABLE = 5;// 已失效
	
	public static final int STATUS_FAIL = 0;
	public static final int STATUS_SUCCESS = 1;
	
	/**
	 * With SOURCE retention the annotation is dropped at compile time and has no runtime effect.
	 * It carries no list of allowed values, so any int can still be passed where it appears, as in
	 * getLifecycleDesc and getLotteryHistory.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface LifeCycleDef {}
	
	
}
