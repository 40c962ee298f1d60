/*
 * Reply model for per-day prices: getEverydayPrice parses the content JSON into a new
 * EverydayPrice whose day_prices list holds one DayPrice per entry.
 */
package com.syvelix.client.model;

import com.alibaba.fastjson.JSON;
import com.syvelix.client.model.vo.DayPrice;

import java.util.List;

/**
 * 自驾车型每日价格
 */
public class EverydayPrice extends Result {
	private List<DayPrice> day_prices;

	public EverydayPrice getEverydayPrice() {
		return JSON.parseObject(getContent(), EverydayPrice.class);
	}

	public List<DayPrice> getDay_prices() {
		return day_prices;
	}

	public void setDay_prices(List<DayPrice> day_prices) {
		this.day_prices = day_prices;
	}
}
