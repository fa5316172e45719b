/*
 * Holds orders in insertion order, each with string fields and a state computed once from
 * Utils.checkState in orders mode. Order is an inner, non-static class, so each instance needs an
 * enclosing Orders; addOrder supplies it by constructing through this list's owner.
 */
package com.RendaRia.main;

import android.content.Context;

import java.util.LinkedList;

public class Orders {
	/**
	 * Not static, so it can only be created through an Orders instance, as addOrder does.
	 */
	public class Order {

		public String id;
		public String time;
		public String label;
		public String summ;
		public String organ;
		public String reason;
		public String text;
		public String status;
		public String url;
		public String commentsCnt;
		/**
		 * Computed once at construction and not updated when other fields change.
		 */
		public int state;
		
		public Order(Context cont, String nId, String nTime, String nLabel, 
				String nSumm, String nOrgan, String nReason, 
				String nText, String nStatus, String nUrl, String nComments) {
			id = nId;
			time = nTime;
			label = nLabel;
			summ = nSumm;
			organ = nOrgan;
			reason = nReason;
			text = nText;
			status = nStatus;
			url = nUrl;
			commentsCnt = nComments;
			// state comes from Utils.checkState, judged against the orders timestamp.
			state = Utils.checkState(cont, Utils.MODE_ORDERS, nTime);
		}
	}
	
	public Orders(){

	}

	/**
	 * Public and mutable; entries are read and removed by index, and an index outside 0..size-1
	 * throws.
	 */
	public LinkedList<Order> orders = new LinkedList<Order>();
	
	public void clearOrders() {
		orders.clear();
	}
	public void addOrder(Context cont, String nId, String nTime, String nLabel, String nSum,
						String nOrgan, String nReason, String nText, String nStatus, String nUrl, String nComments) {
		orders.add(new Order(cont, nId, nTime, nLabel, nSum, nOrgan, nReason, nText, nStatus, 
															nUrl, nComments));
	}
	public void removeOrder(int ind) {
		orders.remove(ind);
	}
	public Order getOrder(int ind) {
		return orders.get(ind);
	}
}
