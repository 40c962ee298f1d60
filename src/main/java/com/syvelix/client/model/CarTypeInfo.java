/*
 * Reply model for car-type prices: getCarTypeInfo parses the content JSON into a new CarTypeInfo
 * whose cat_type list holds the car types and whose business holds the base time and distance.
 */
package com.syvelix.client.model;

import com.alibaba.fastjson.JSON;
import com.syvelix.client.model.vo.BussinessInfo;
import com.syvelix.client.model.vo.CarType;

import java.util.List;

/**
 * 车型价格列表及业务信息
 */
public class CarTypeInfo extends Result {
	private List<CarType> cat_type;
	private BussinessInfo business;

	public CarTypeInfo getCarTypeInfo() {
		return JSON.parseObject(getContent(), CarTypeInfo.class);
	}

	public List<CarType> getCat_type() {
		return cat_type;
	}

	public void setCat_type(List<CarType> cat_type) {
		this.cat_type = cat_type;
	}

	public BussinessInfo getBusiness() {
		return business;
	}

	public void setBusiness(BussinessInfo business) {
		this.business = business;
	}
}
