/*
 * Holds one goods item: its source type, coin amounts, discount rate, price, coupon price, image
 * and link URLs, sku id and name, and the money value of coins. Accessors only store and return
 * values; nothing is derived or validated, so any rules between fields must be kept by the code
 * that fills them.
 */
package com.kk.bridetra.model;

public class JdGoodsVOModel {

	private int sourceType; // 来源
	private int coin; // 可得了福币
	/**
	 * Not compared with coin here; a coin above coinMax is stored as given.
	 */
	private int coinMax; // 最多可得金币
	/**
	 * Kept as a double, as are price, lowestCouponPrice and coinMoney, so sums of these values
	 * carry binary floating-point rounding.
	 */
	private double discountRate; // 优惠劵的折扣
	private double price; // 京东商品价格
	private String imgUrl; // 商品图片地址
	private double lowestCouponPrice; // 优惠券价格
	private String materialUrl; // 点击商标URL广告进入地址
	private String skuId; // 京东skuid
	private String skuName; // 商品的名称
	/**
	 * Set separately rather than computed from coin, so it only matches the coin count if the
	 * caller keeps the two in step.
	 */
	private double coinMoney; // 金币能兑换的金额

	public int getCoin() {
		return coin;
	}

	public int getCoinMax() {
		return coinMax;
	}
	
	public void setCoinMax(int coinMax) {
		this.coinMax = coinMax;
	}
	
	public void setCoin(int coin) {
		this.coin = coin;
	}

	public double getDiscountRate() {
		return discountRate;
	}

	public void setDiscountRate(double discountRate) {
		this.discountRate = discountRate;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public double getLowestCouponPrice() {
		return lowestCouponPrice;
	}

	public void setLowestCouponPrice(double lowestCouponPrice) {
		this.lowestCouponPrice = lowestCouponPrice;
	}

	public String getMaterialUrl() {
		return materialUrl;
	}

	public void setMaterialUrl(String materialUrl) {
		this.materialUrl = materialUrl;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getSkuId() {
		return skuId;
	}

	public void setSkuId(String skuId) {
		this.skuId = skuId;
	}

	public String getSkuName() {
		return skuName;
	}

	public void setSkuName(String skuName) {
		this.skuName = skuName;
	}

	public double getCoinMoney() {
		return coinMoney;
	}

	public void setCoinMoney(double coinMoney) {
		this.coinMoney = coinMoney;
	}

	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

}
