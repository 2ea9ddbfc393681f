package com.zc.hsxy.entity;

/**
 * One full-discount tier of a shop: spend at least amount, get discountAamount off. Sorted
 * ascending by amount.
 */
public class FullDiscountEntity implements Comparable<FullDiscountEntity> {
	private double amount;
	private double discountAamount;

	public FullDiscountEntity(double amount, double discountAamount) {
		this.amount = amount;
		this.discountAamount = discountAamount;
	}

	public double getAmount() {
		return amount;
	}

	public double getDiscountAamount() {
		return discountAamount;
	}

	@Override
	public int compareTo(FullDiscountEntity another) {
		return Double.compare(amount, another.amount);
	}
}
