/*
 * Turns XML from a stream or string into lists of level, leaderboard, prize, notice and winner
 * beans, or into a single version bean. Every method runs the same pull loop until END_DOCUMENT:
 * an opening record tag creates a bean, child tags fill it from their text through nextText, and
 * the matching closing tag adds it to the list. Some tags write static fields in Const or
 * ScoreListActivity instead of a bean, so parsing changes state that other code reads. A child tag
 * that appears outside its record tag reaches a null bean and throws NullPointerException.
 */
package com.sytevio.llk.util;

import android.util.Xml;

import com.sytevio.hfllk.ScoreListActivity;
import com.sytevio.llk.bean.LevelInfo;
import com.sytevio.llk.bean.ListBean;
import com.sytevio.llk.bean.ListPrizeBean;
import com.sytevio.llk.bean.NoticeBean;
import com.sytevio.llk.bean.PrizedBean;
import com.sytevio.llk.upgrade.VersionBean;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析xml
 */
public class XMLParser {
	/**
	 * 解析关卡列表
	 * @param is 输入流
	 * @return 对象集合
	 * @throws XmlPullParserException
	 * @throws NumberFormatException
	 * @throws IOException
	 */
	public static List<LevelInfo> parseXML(InputStream is) throws XmlPullParserException,
			NumberFormatException, IOException {
		List<LevelInfo> lis = null;
		LevelInfo grid = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(is, "utf-8");// 为Pull解释器设置要解析的XML数据
		int eventType = pullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				// getEventType returns START_DOCUMENT right after setInput, so the list exists
				// before any END_TAG adds to it, and a document with no grid tags returns an empty
				// list.
				lis = new ArrayList<LevelInfo>();
				break;
			case XmlPullParser.START_TAG:
				String name1 = pullParser.getName();
				if ("girl_count".equalsIgnoreCase(name1)) {
					// girl_count goes to the global Const.LEVEL_GIRL_COUNT, not to a LevelInfo,
					// and a later girl_count tag overwrites an earlier one.
					Const.LEVEL_GIRL_COUNT = Integer.parseInt(pullParser.nextText());
				} else if ("grid".equalsIgnoreCase(name1)) {
					grid = new LevelInfo();
				} else if ("r_count".equalsIgnoreCase(name1)) {
					// The setters run in document order, so initArray on rows sees whatever counts
					// have been set when that tag opens.
					grid.setRowsCount(Integer.parseInt(pullParser.nextText()));
				} else if ("c_count".equalsIgnoreCase(name1)) {
					grid.setColsCount(Integer.parseInt(pullParser.nextText()));
				} else if ("rows".equalsIgnoreCase(name1)) {
					grid.initArray();
				} else if ("row".equalsIgnoreCase(name1)) {
					// Each row tag's text is passed to the current grid in document order.
					grid.putString2Array(pullParser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				// A grid is added only on its own closing tag; its child tags close first and do
				// not trigger this.
				if ("grid".equalsIgnoreCase(pullParser.getName())) {
					lis.add(grid);
					grid = null;
				}
				break;
			}
			// After nextText the parser sits on the child's END_TAG, so next() moves past it and
			// the switch never sees that closing tag.
			eventType = pullParser.next();
		}
		return lis;
	}
	/**
	 * 解析所有的关卡
	 * @param is 输入流
	 * @param lis 对象集合
	 * @throws XmlPullParserException
	 * @throws NumberFormatException
	 * @throws IOException
	 */
	public static void parseAllXML(InputStream is, List<LevelInfo> lis) throws XmlPullParserException,
	NumberFormatException, IOException {
		// Unlike parseXML, no list is created here; grids are appended to the caller's list, so
		// calls with several streams collect them all in one list. A null lis throws on the first
		// closing grid tag.
		LevelInfo grid = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(is, "utf-8");// 为Pull解释器设置要解析的XML数据
		int eventType = pullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String name1 = pullParser.getName();
				// girl_count is matched only so that it is skipped; the global count is left as it
				// was.
				if ("girl_count".equalsIgnoreCase(name1)) {
					// girl_count 在此处忽略
				} else if ("grid".equalsIgnoreCase(name1)) {
					grid = new LevelInfo();
				} else if ("r_count".equalsIgnoreCase(name1)) {
					grid.setRowsCount(Integer.parseInt(pullParser.nextText()));
				} else if ("c_count".equalsIgnoreCase(name1)) {
					grid.setColsCount(Integer.parseInt(pullParser.nextText()));
				} else if ("rows".equalsIgnoreCase(name1)) {
					grid.initArray();
				} else if ("row".equalsIgnoreCase(name1)) {
					grid.putString2Array(pullParser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				if ("grid".equalsIgnoreCase(pullParser.getName())) {
					lis.add(grid);
					grid = null;
				}
				break;
			}
			eventType = pullParser.next();
		}
	}
	
	
	/**
	 * 解析排行榜列表
	 * @param str 字符串
	 * @param isJJ 在竞技模式还是休闲模式
	 * @return 对象集合
	 * @throws XmlPullParserException
	 * @throws NumberFormatException
	 * @throws IOException
	 */
	public static List<ListBean> parseListBean(String str, boolean isJJ) throws XmlPullParserException,
	NumberFormatException, IOException {
		List<ListBean> lis = null;
		ListBean bean = null;
		XmlPullParser pullParser = Xml.newPullParser();
		// str.getBytes() encodes with the platform default charset, which is UTF-8 on Android, and
		// so matches the charset passed to the parser.
		pullParser.setInput(new ByteArrayInputStream(str.getBytes()), "utf-8");// 为Pull解释器设置要解析的XML数据
		int eventType = pullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				lis = new ArrayList<ListBean>();
				break;
			case XmlPullParser.START_TAG:
				String name1 = pullParser.getName();
				if ("list".equalsIgnoreCase(name1)) {
					bean = new ListBean();
				} else if ("order".equalsIgnoreCase(name1)) {
					bean.setOrder(Integer.parseInt(pullParser.nextText()));
				} else if ("name".equalsIgnoreCase(name1)) {
					bean.setName(pullParser.nextText());
				} else if ("score".equalsIgnoreCase(name1)) {
					bean.setScore(pullParser.nextText());
				} else if ("user_order".equalsIgnoreCase(name1)) {
					// isJJ picks which global receives the user's rank: true with user_order 12
					// sets USER_CUR_ORDER to 12, and false sets USER_ALL_ORDER to 12.
					if (isJJ) {
						Const.USER_CUR_ORDER = Integer.parseInt(pullParser.nextText());
					} else {
						Const.USER_ALL_ORDER = Integer.parseInt(pullParser.nextText());
					}
				} else if ("user_score".equalsIgnoreCase(name1)) {
					if (isJJ) {
						ScoreListActivity.userCurScore = Integer.parseInt(pullParser.nextText());
					} else {
						ScoreListActivity.userAllScore = Integer.parseInt(pullParser.nextText());
					}
				} else if ("user_prize".equalsIgnoreCase(name1)) {
					// The user_prize tags are written to ScoreListActivity whatever the value of
					// isJJ, so the last list parsed sets them.
					ScoreListActivity.userPrize = pullParser.nextText();
				} else if ("user_prize_type".equalsIgnoreCase(name1)) {
					ScoreListActivity.userPrizeType = Integer.parseInt(pullParser.nextText());
				} else if ("user_prize_size".equalsIgnoreCase(name1)) {
					ScoreListActivity.userPrizeSize = Integer.parseInt(pullParser.nextText());
				} else if ("user_prize_dist".equalsIgnoreCase(name1)) {
					ScoreListActivity.userGetPrized = Integer.parseInt(pullParser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				// Only a closing list tag ends a record; the user_* tags write globals and never
				// add entries.
				if ("list".equalsIgnoreCase(pullParser.getName())) {
					lis.add(bean);
					bean = null;
				}
				break;
			}
			eventType = pullParser.next();
		}
		return lis;
	}
	
	/**
	 * 解析奖励列表
	 * @param str 字符串
	 * @return 对象集合
	 * @throws XmlPullParserException
	 * @throws NumberFormatException
	 * @throws IOException
	 */
	public static List<ListPrizeBean> parseListPrizeBean(String str) throws XmlPullParserException,
	NumberFormatException, IOException {
		List<ListPrizeBean> lis = null;
		ListPrizeBean bean = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(new ByteArrayInputStream(str.getBytes()), "utf-8");// 为Pull解释器设置要解析的XML数据
		int eventType = pullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				lis = new ArrayList<ListPrizeBean>();
				break;
			case XmlPullParser.START_TAG:
				String name1 = pullParser.getName();
				// Same record tag as the leaderboard, but here the order is kept as text and not
				// parsed as a number.
				if ("list".equalsIgnoreCase(name1)) {
					bean = new ListPrizeBean();
				} else if ("prize_name".equalsIgnoreCase(name1)) {
					bean.setName(pullParser.nextText());
				} else if ("prize_order".equalsIgnoreCase(name1)) {
					bean.setOrder(pullParser.nextText());
				} else if ("prize_content".equalsIgnoreCase(name1)) {
					bean.setContent(pullParser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				if ("list".equalsIgnoreCase(pullParser.getName())) {
					// A list record with no child tags is still added, with its fields unset.
					lis.add(bean);
					bean = null;
				}
				break;
			}
			eventType = pullParser.next();
		}
		return lis;
	}
	
	/**
	 * 解析版本信息
	 * @param str 字符串
	 * @return 对象bean
	 * @throws XmlPullParserException
	 * @throws NumberFormatException
	 * @throws IOException
	 */
	public static VersionBean parseVersionBean(String str) throws XmlPullParserException,
	NumberFormatException, IOException {
		// The bean is created on START_DOCUMENT, so a successful parse always returns a non-null
		// bean, with fields left unset for tags that are missing.
		VersionBean bean = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(new ByteArrayInputStream(str.getBytes()), "utf-8");// 为Pull解释器设置要解析的XML数据
		int eventType = pullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				bean = new VersionBean();
				break;
			case XmlPullParser.START_TAG:
				String name1 = pullParser.getName();
				if ("ver_code".equalsIgnoreCase(name1)) {
					// Integer.parseInt throws NumberFormatException on empty or non-numeric
					// ver_code text.
					bean.setVerCode(Integer.parseInt(pullParser.nextText()));
				} else if ("msg_total".equalsIgnoreCase(name1)) {
					// msg_total 不处理
				} else if ("ver_name".equalsIgnoreCase(name1)) {
					// The version name text passes through StringUtil.getUrlString before it is
					// stored.
					bean.setVerName(StringUtil.getUrlString(pullParser.nextText()));
				} else if ("apk_url".equalsIgnoreCase(name1)) {
					bean.setApkUrl(pullParser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				// There is one bean for the whole document, so closing tags mark no record
				// boundary and are ignored.
				break;
			}
			eventType = pullParser.next();
		}
		return bean;
	}
	
	/**
	 * 解析公告信息
	 * @param str 字符串
	 * @return 对象集合
	 * @throws XmlPullParserException
	 * @throws NumberFormatException
	 * @throws IOException
	 */
	public static List<NoticeBean> parseNoticeBean(String str) throws XmlPullParserException,
	NumberFormatException, IOException {
		List<NoticeBean> lis = null;
		NoticeBean bean = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(new ByteArrayInputStream(str.getBytes()), "utf-8");// 为Pull解释器设置要解析的XML数据
		int eventType = pullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				lis = new ArrayList<NoticeBean>();
				break;
			case XmlPullParser.START_TAG:
				String name1 = pullParser.getName();
				// Each notice tag starts a new bean; content and times must come inside it.
				if ("notice".equalsIgnoreCase(name1)) {
					bean = new NoticeBean();
				} else if ("content".equalsIgnoreCase(name1)) {
					bean.setContent(pullParser.nextText());
				} else if ("times".equalsIgnoreCase(name1)) {
					// times is parsed as an integer, so empty or non-numeric text throws
					// NumberFormatException.
					bean.setTimes(Integer.parseInt(pullParser.nextText()));
				}
				break;
			case XmlPullParser.END_TAG:
				if ("notice".equalsIgnoreCase(pullParser.getName())) {
					// A notice is added only when its own tag closes.
					lis.add(bean);
					bean = null;
				}
				break;
			}
			eventType = pullParser.next();
		}
		return lis;
	}
	
	/**
	 * Parses a winner list made of list records with order, name, prize, phone and address text,
	 * all stored as strings. It can also set a global exit notice.
	 */
	public static List<PrizedBean> parsePrizedBean(String str) throws XmlPullParserException,
	NumberFormatException, IOException {
		List<PrizedBean> lis = null;
		PrizedBean bean = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(new ByteArrayInputStream(str.getBytes()), "utf-8");// 为Pull解释器设置要解析的XML数据
		int eventType = pullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				lis = new ArrayList<PrizedBean>();
				break;
			case XmlPullParser.START_TAG:
				String name1 = pullParser.getName();
				if ("list".equalsIgnoreCase(name1)) {
					bean = new PrizedBean();
				} else if ("order".equalsIgnoreCase(name1)) {
					bean.setOrder(pullParser.nextText());
				} else if ("name".equalsIgnoreCase(name1)) {
					bean.setName(pullParser.nextText());
				} else if ("prize".equalsIgnoreCase(name1)) {
					bean.setPrize(pullParser.nextText());
				} else if ("phone".equalsIgnoreCase(name1)) {
					bean.setPhone(pullParser.nextText());
				} else if ("address".equalsIgnoreCase(name1)) {
					bean.setAddress(pullParser.nextText());
				} else if ("exit_notice".equalsIgnoreCase(name1)) {
					// exit_notice is read at any depth and does not need an open list record, so
					// it does not touch the bean.
					String str1 = pullParser.nextText();
					// An empty exit_notice tag keeps the previous Const.exitNotice, and only
					// non-empty text replaces it.
					if (str1 != null && !"".equals(str1)) {
						Const.exitNotice = str1;
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if ("list".equalsIgnoreCase(pullParser.getName())) {
					// Records are added in document order, so the list keeps the order the server
					// sent.
					lis.add(bean);
					bean = null;
				}
				break;
			}
			eventType = pullParser.next();
		}
		return lis;
	}
	
	
	
}
