/*
 * Holds a saved order for the pay screen. Both classes are Serializable so the whole object can be
 * put into an Intent extra, and the money is kept as a double.
 */
package com.zc.hsxy.entity;

import java.io.Serializable;

/**
 * 支付订单: the saved order handed to the pay screen as "tyfw_entity".
 */
public class PayResultEntity implements Serializable {
	private PayEntity item;

	public PayEntity getItem() {
		return item;
	}

	public static class PayEntity implements Serializable {
		private String orderNum;
		private String description;
		private double money;
		private String type;

		public String getOrderNum() {
			return orderNum;
		}

		public String getDescription() {
			return description;
		}

		public double getMoney() {
			return money;
		}

		public String getType() {
			return type;
		}
	}
}
