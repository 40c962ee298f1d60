/*
 * Order model used both as the reply of the create, list and cancel calls and as one order record
 * inside content. getCreateOrder parses content as one order and getOrderList as an array; both
 * return new objects, so the page count must be read on the outer reply, not on the items. Record
 * fields are all strings, amount and business id included, so numeric use needs parsing. Being
 * Serializable through Result, an Order can travel as an intent extra, which is how
 * ConfirmSuccessActivity receives it.
 */
package com.syvelix.client.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * 订单;订单列表的回答在content旁还带有total_page
 */
public class Order extends Result {
	private String order_sn;
	/**
	 * Text form of the business id; useCarTimeCount in BaseActivity takes ids in this form and
	 * parses them with Integer.parseInt.
	 */
	private String business_id;
	private String goods_name;
	/**
	 * Start and end times as text; BaseActivity's duration helpers expect the yyyy-MM-dd HH:mm
	 * form.
	 */
	private String start_at;
	private String end_at;
	private String order_status;
	private String pay_status;
	private String shipping_status;
	private String aboard;
	private String aboard2;
	private String order_amount;
	private String flight;
	private String flight_num;
	private String train;
	private String train_num;
	/**
	 * Number of pages in an order list reply; stays 0 when the reply omits it.
	 */
	private int total_page;

	// 下单返回的订单
	public Order getCreateOrder() {
		return JSON.parseObject(getContent(), Order.class);
	}

	// 当前页的订单
	public List<Order> getOrderList() {
		return JSON.parseArray(getContent(), Order.class);
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getBusiness_id() {
		return business_id;
	}

	public void setBusiness_id(String business_id) {
		this.business_id = business_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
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

	public String getOrder_status() {
		return order_status;
	}

	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}

	public String getPay_status() {
		return pay_status;
	}

	public void setPay_status(String pay_status) {
		this.pay_status = pay_status;
	}

	public String getShipping_status() {
		return shipping_status;
	}

	public void setShipping_status(String shipping_status) {
		this.shipping_status = shipping_status;
	}

	public String getAboard() {
		return aboard;
	}

	public void setAboard(String aboard) {
		this.aboard = aboard;
	}

	public String getAboard2() {
		return aboard2;
	}

	public void setAboard2(String aboard2) {
		this.aboard2 = aboard2;
	}

	public String getOrder_amount() {
		return order_amount;
	}

	public void setOrder_amount(String order_amount) {
		this.order_amount = order_amount;
	}

	public String getFlight() {
		return flight;
	}

	public void setFlight(String flight) {
		this.flight = flight;
	}

	public String getFlight_num() {
		return flight_num;
	}

	public void setFlight_num(String flight_num) {
		this.flight_num = flight_num;
	}

	public String getTrain() {
		return train;
	}

	public void setTrain(String train) {
		this.train = train;
	}

	public String getTrain_num() {
		return train_num;
	}

	public void setTrain_num(String train_num) {
		this.train_num = train_num;
	}

	public int getTotal_page() {
		return total_page;
	}

	public void setTotal_page(int total_page) {
		this.total_page = total_page;
	}
}
