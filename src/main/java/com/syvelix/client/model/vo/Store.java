/*
 * Store of a city with id and name; toString returns the name, which is the text CityStoreAdapter
 * shows for each store row.
 */
package com.syvelix.client.model.vo;

import java.io.Serializable;

/**
 * 门店
 */
public class Store implements Serializable {
	private Integer id;
	private String name;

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

	@Override
	public String toString() {
		return name;
	}
}
