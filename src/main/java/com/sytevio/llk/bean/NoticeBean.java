/*
 * Holds one notice: its text, and a scroll count whose positive values, per the field note, play
 * first.
 */
package com.sytevio.llk.bean;

/**
 * 公告
 */
public class NoticeBean {
	private String content;
	private int times;// 滚动次数，大于0的先播放

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}
}
