/*
 * Holds an order id and an amount, both strings, written only by the constructor. With no setters,
 * an instance keeps its values afterwards.
 */
package com.teltario.sdk.data;

public class OrderInfo {
	private String orderId;
	private String orderAmount;
	
	public OrderInfo(String order_id, String order_amount) {
		this.orderId = order_id;
		this.orderAmount = order_amount;
	}
	
	public String getOrderAmount() {
		return orderAmount;
	}

	public String getOrderId() {
		return orderId;
	}

}
