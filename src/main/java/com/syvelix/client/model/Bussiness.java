/*
 * Reply model for the business-type list; allBussiness parses the content JSON array into
 * Bussiness items holding id and name.
 */
package com.syvelix.client.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * 业务类型(接机、日租、自驾...)
 */
public class Bussiness extends Result {
	private Integer id;
	private String name;

	public List<Bussiness> allBussiness() {
		return JSON.parseArray(getContent(), Bussiness.class);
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
}
