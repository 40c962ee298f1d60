/*
 * One car type in a price list, filled by fastjson from the cat_type array of a CarTypeInfo reply
 * and passed whole to each SelfCarTypeSelectView row. Every field stays as the backend's text,
 * prices and fees included, so arithmetic needs parsing first. Field names must match the reply
 * keys exactly, mixed case styles included, since fastjson maps by name.
 */
package com.syvelix.client.model.vo;

import java.io.Serializable;

/**
 * 车型及价格
 */
public class CarType implements Serializable {
	private String goods_id;
	private String goods_name;
	private String shop_price;
	private String extHourFee;
	private String extKmFee;
	private String original_img;
	private String sameLevelCar;
	private String preAuthorization;

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getShop_price() {
		return shop_price;
	}

	public void setShop_price(String shop_price) {
		this.shop_price = shop_price;
	}

	public String getExtHourFee() {
		return extHourFee;
	}

	public void setExtHourFee(String extHourFee) {
		this.extHourFee = extHourFee;
	}

	public String getExtKmFee() {
		return extKmFee;
	}

	public void setExtKmFee(String extKmFee) {
		this.extKmFee = extKmFee;
	}

	public String getOriginal_img() {
		return original_img;
	}

	public void setOriginal_img(String original_img) {
		this.original_img = original_img;
	}

	public String getSameLevelCar() {
		return sameLevelCar;
	}

	public void setSameLevelCar(String sameLevelCar) {
		this.sameLevelCar = sameLevelCar;
	}

	public String getPreAuthorization() {
		return preAuthorization;
	}

	public void setPreAuthorization(String preAuthorization) {
		this.preAuthorization = preAuthorization;
	}
}
