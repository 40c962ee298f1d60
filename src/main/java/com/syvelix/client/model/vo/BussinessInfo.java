/*
 * Base time and base distance of a business as text, filled by fastjson from the business object
 * of a car-type price reply.
 */
package com.syvelix.client.model.vo;

import java.io.Serializable;

/**
 * 业务的基本时长和里程
 */
public class BussinessInfo implements Serializable {
	private String base_time;
	private String base_distance;

	public String getBase_time() {
		return base_time;
	}

	public void setBase_time(String base_time) {
		this.base_time = base_time;
	}

	public String getBase_distance() {
		return base_distance;
	}

	public void setBase_distance(String base_distance) {
		this.base_distance = base_distance;
	}
}
