/*
 * Carries one booking between screens as a single Serializable object, so every field, set or not,
 * goes along with the intent extra. All values are strings, including ids and times, so numeric
 * use needs parsing. Pick-up data sits side by side in several forms: free-text addresses, an
 * airport with its flight number, a station with its train number, and pickup and return store
 * ids. Fields left unset stay null.
 */
package com.syvelix.client.model.vo;

import java.io.Serializable;

/**
 * 预订页填写的订单信息,经intent传给选车页和确认页
 */
public class OrderInfo implements Serializable {
	private String user_id;
	private String city_id;
	private String business_id;
	/**
	 * Start and end in the yyyy-MM-dd HH:mm form that BaseActivity's picker writes and its
	 * duration helpers parse.
	 */
	private String start_at;
	private String end_at;
	private String upCarAdd;
	private String downCarAdd;
	private String airportId;
	private String airportName;
	private String airNum;
	private String stationId;
	private String stationName;
	private String trainNum;
	private String store_id;
	private String back_store_id;
	private String city_name;
	private String store_name;
	private String business_name;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getCity_id() {
		return city_id;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public String getBusiness_id() {
		return business_id;
	}

	public void setBusiness_id(String business_id) {
		this.business_id = business_id;
	}

	public String getStart_at() {
		return start_at;
	}

	public void setStart_at(String start_at) {
		this.start_at = start_at;
	}

	public String getEnd_at() {
		return end_at;
	}

	public void setEnd_at(String end_at) {
		this.end_at = end_at;
	}

	public String getUpCarAdd() {
		return upCarAdd;
	}

	public void setUpCarAdd(String upCarAdd) {
		this.upCarAdd = upCarAdd;
	}

	public String getDownCarAdd() {
		return downCarAdd;
	}

	public void setDownCarAdd(String downCarAdd) {
		this.downCarAdd = downCarAdd;
	}

	public String getAirportId() {
		return airportId;
	}

	public void setAirportId(String airportId) {
		this.airportId = airportId;
	}

	public String getAirportName() {
		return airportName;
	}

	public void setAirportName(String airportName) {
		this.airportName = airportName;
	}

	public String getAirNum() {
		return airNum;
	}

	public void setAirNum(String airNum) {
		this.airNum = airNum;
	}

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getTrainNum() {
		return trainNum;
	}

	public void setTrainNum(String trainNum) {
		this.trainNum = trainNum;
	}

	public String getStore_id() {
		return store_id;
	}

	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}

	public String getBack_store_id() {
		return back_store_id;
	}

	public void setBack_store_id(String back_store_id) {
		this.back_store_id = back_store_id;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}

	public void setBusiness_name(String business_name) {
		this.business_name = business_name;
	}
}
