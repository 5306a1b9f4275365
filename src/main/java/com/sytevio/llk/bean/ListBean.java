/*
 * Holds one leaderboard row: the rank as an int, plus the player's name and the score as text, set
 * and read through plain accessors.
 */
package com.sytevio.llk.bean;

/**
 * 积分榜的一行
 */
public class ListBean {
	private int order;
	private String name;
	private String score;

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
