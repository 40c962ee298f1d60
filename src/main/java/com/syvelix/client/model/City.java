/*
 * Reply model for the city list. allCities parses the content JSON array into City items, each
 * holding its id, name, its airports and stations as Aboard entries and its stores. fastjson fills
 * the nested lists from the same array, so no further parsing is needed.
 */
package com.syvelix.client.model;

import com.alibaba.fastjson.JSON;
import com.syvelix.client.model.vo.Aboard;
import com.syvelix.client.model.vo.Store;

import java.util.List;

/**
 * 城市及其机场/车站和门店
 */
public class City extends Result {
	private Integer id;
	private String name;
	private List<Aboard> aboards;
	private List<Store> stores;

	public List<City> allCities() {
		return JSON.parseArray(getContent(), City.class);
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Aboard> getAboards() {
		return aboards;
	}

	public void setAboards(List<Aboard> aboards) {
		this.aboards = aboards;
	}

	public List<Store> getStores() {
		return stores;
	}

	public void setStores(List<Store> stores) {
		this.stores = stores;
	}

	// 下拉框和提示中显示城市名
	@Override
	public String toString() {
		return name;
	}
}
