/*
 * Holds one row of the prize list as three strings: a name, an order and a content text, set and
 * read through plain accessors.
 */
package com.sytevio.llk.bean;

/**
 * 奖品列表的一行
 */
public class ListPrizeBean {
	private String name;
	private String order;
	private String content;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
