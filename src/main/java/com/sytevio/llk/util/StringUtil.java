/*
 * Converts coin and score amounts between int and string, and builds order numbers from the time
 * and a counter. It also assembles the request query string from Const and UpgradeUtils values.
 * getEncryptParams DES-encrypts that string and URL-encodes it as a single p parameter.
 */
package com.sytevio.llk.util;

import com.sytevio.llk.encrypt.DES1;
import com.sytevio.llk.upgrade.UpgradeUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtil {

	/**
	 * Shared by every order within the process; it wraps from 999 back to 0.
	 */
	private static int orderSeq;

	/**
	 * 金币、道具数和分数在内存中保存成字符串：十进制数字本身
	 */
	public static String changeMoneyString(int money) {
		return String.valueOf(money);
	}

	// 未赋值(null)的按0算：GameUI的分数 toScore/curScore 开局不赋值
	public static int getMoneyInt(String money) {
		// Non-numeric text, including an empty string, throws NumberFormatException.
		return money == null ? 0 : Integer.parseInt(money);
	}

	public static String getUrlString(String s) throws UnsupportedEncodingException {
		return URLDecoder.decode(s, "utf-8");
	}

	/**
	 * 订单号：时间加三位序号
	 */
	public static synchronized String getExorderno() {
		// Synchronized, so two calls in the same millisecond get different suffixes, such as the
		// 17 time digits followed by 001 and then 002. Numbers repeat only after 1000 orders in
		// one millisecond.
		orderSeq = (orderSeq + 1) % 1000;
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date())
				+ String.format(Locale.US, "%03d", orderSeq);
	}

	/**
	 * 请求参数(未加密)
	 */
	public static String getParams() {
		// Text values from Const are URL-encoded, with null sent as empty; numeric values are
		// appended as they are.
		return "imei=" + encode(Const.IMEI)
				+ "&imsi=" + encode(Const.IMSI)
				+ "&name=" + encode(Const.username)
				+ "&kk=" + encode(Const.kk)
				+ "&ver=" + UpgradeUtils.localVersion
				+ "&t_model=" + Const.T_MODEL
				+ "&t_big_level=" + Const.T_BIG_LEVEL
				+ "&t_props_type=" + Const.T_PROPS_TYPE
				+ "&t_props_count=" + Const.T_PROPS_COUNT
				+ "&t_spend_money=" + Const.T_spend_money
				+ "&buy_flag=" + encode(Const.BUY_FLAG)
				+ "&props_count=" + encode(Const.PROPS_COUNT);
	}

	public static String getEncryptParams(String params) {
		// The Base64 ciphertext can contain +, / and =, so it is URL-encoded again before being
		// used as a form value.
		return "p=" + encode(DES1.encryptDES(params));
	}

	public static String getEncryptParams() {
		return getEncryptParams(getParams());
	}

	public static String getEncryptParams(int score) {
		// Extra fields are appended before encryption, so they travel inside p along with the
		// common ones.
		return getEncryptParams(getParams() + "&score=" + score);
	}

	public static String getChongzhiEncryptParams(String orderid) {
		return getEncryptParams(getParams() + "&order_id=" + encode(orderid));
	}

	private static String encode(String s) {
		try {
			return s == null ? "" : URLEncoder.encode(s, "utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);// utf-8 总是支持的
		}
	}
}
