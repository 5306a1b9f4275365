/*
 * Holds the version info read from the server: a version code, a version name and the apk download
 * URL, each filled through setters.
 */
package com.sytevio.llk.upgrade;

/**
 * 服务器上的版本信息
 */
public class VersionBean {
	private int verCode;
	private String verName;
	private String apkUrl;

	public void setVerCode(int verCode) {
		this.verCode = verCode;
	}

	public String getVerName() {
		return verName;
	}

	public void setVerName(String verName) {
		this.verName = verName;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}
}
