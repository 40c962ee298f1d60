/*
 * Pick-up point of a city with id, name and type code; toString returns only the name, so
 * CityStoreAdapter rows show the airport or station name.
 */
package com.syvelix.client.model.vo;

import java.io.Serializable;

/**
 * 上车点:type 1 机场, 2 火车站
 */
public class Aboard implements Serializable {
	private Integer id;
	private String name;
	private Integer type;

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

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return name;
	}
}
