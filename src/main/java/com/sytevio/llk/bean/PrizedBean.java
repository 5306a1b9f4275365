/*
 * Holds one row of the winners list as five strings: rank, winner name, prize, phone and address.
 * They are set and read through plain accessors, with no checks.
 */
package com.sytevio.llk.bean;

/**
 * 获奖名单的一行
 */
public class PrizedBean {
	private String order;
	private String name;
	private String prize;
	private String phone;
	private String address;

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrize() {
		return prize;
	}

	public void setPrize(String prize) {
		this.prize = prize;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
