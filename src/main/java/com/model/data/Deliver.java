/*
 * Holds a store order's consignee details as plain mutable fields. The no-argument constructor
 * leaves every field null until the setters fill them, while the four-argument one sets all of
 * them at once.
 */
package com.model.data;

/** The consignee of a store order: address, name, phone and building. */
public class Deliver {
	private String address;
	private String name;
	private String phone;
	private String building;

	public Deliver() {
	}

	public Deliver(String address, String name, String phone, String building) {
		this.address = address;
		this.name = name;
		this.phone = phone;
		this.building = building;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setBuilding(String building) {
		this.building = building;
	}
}
