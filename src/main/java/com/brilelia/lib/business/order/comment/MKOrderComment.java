/*
 * Holds one item comment while the user writes it. Setters fill the fields that are sent and the
 * display fields, and both photo lists grow through add. MKOrderCenter.addOrderComment copies only
 * the sent fields into its request map, so the rest stays on this object.
 */
package com.brilelia.lib.business.order.comment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A comment on one item of an order. order_uid, item_uid, sku_uid, score, content and photo_url
 * (the uploaded photos' URLs) are what the comment call sends; the photo paths and the item's
 * image, name and price are kept on the device only. Serializable, as the photo helper that holds
 * it is kept in an activity's saved state.
 */
public class MKOrderComment implements Serializable {

	/**
	 * Values meant for score; setScore accepts any int, so callers keep to these three.
	 */
	public static final int SCORE_GOOD = 1;
	public static final int SCORE_ORDINARY = 2;
	public static final int SCORE_BAD = 3;

	private String order_uid;
	private String item_uid;
	private String sku_uid;
	private int score;
	private String content;
	/**
	 * Both lists start empty and no setter replaces them, so the getters hand out the live lists
	 * and what callers add to them stays on this object.
	 */
	private List<String> photo_url = new ArrayList<>();

	private List<String> photoPath = new ArrayList<>();
	private String goodsImg;
	private String goodName;
	private long goodsPrice;

	public String getOrder_uid() {
		return order_uid;
	}

	public void setOrder_uid(String order_uid) {
		this.order_uid = order_uid;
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

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<String> getPhotoUrl() {
		return photo_url;
	}

	/**
	 * Appends without checking; the same URL added twice is stored twice and sent twice.
	 */
	public void addPhotoUrl(String url) {
		photo_url.add(url);
	}

	/** Local files of the photos taken for this comment. */
	public List<String> getPhotoPath() {
		return photoPath;
	}

	public String getGoodsImg() {
		return goodsImg;
	}

	public void setGoodsImg(String goodsImg) {
		this.goodsImg = goodsImg;
	}

	public String getGoodName() {
		return goodName;
	}

	public void setGoodName(String goodName) {
		this.goodName = goodName;
	}

	public long getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(long goodsPrice) {
		this.goodsPrice = goodsPrice;
	}
}
