/*
 * Downloads an encoded reply and turns it into a list of beans, and all four methods follow the
 * same steps. Each one downloads, checks the reply with BB.isRight, decrypts it with DES1,
 * rebuilds UTF-8 text from comma-separated byte values, then passes it to the matching XMLParser
 * method. A rejected reply goes to BB.handleSign and yields null.
 */
package com.sytevio.llk.serice;

import android.app.Activity;

import com.sytevio.llk.bean.ListBean;
import com.sytevio.llk.bean.ListPrizeBean;
import com.sytevio.llk.bean.NoticeBean;
import com.sytevio.llk.bean.PrizedBean;
import com.sytevio.llk.downloader.HttpDownloader;
import com.sytevio.llk.encrypt.DES1;
import com.sytevio.llk.util.BB;
import com.sytevio.llk.util.XMLParser;

import java.util.List;

public class ListService {

	public static List<ListBean> getListBean(String urlPath,boolean isInJJPage, Activity context) throws Exception {
		String xmlStr = HttpDownloader.downString(urlPath);
		if (BB.isRight(xmlStr)) {
			// The decrypted text is a list of signed decimal bytes, so "60,47" gives bytes 60 and
			// 47. Multi-byte UTF-8 characters appear as negative numbers, and a value above 127
			// makes Byte.parseByte throw.
			String[] array = DES1.decryptDES(xmlStr).split(",");
			byte[] b = new byte[array.length];
			for (int i = 0; i < array.length; i++) {
				b[i] = Byte.parseByte(array[i]);
			}
			xmlStr = new String(b, "utf-8");
			List<ListBean> list = null;
			// A payload of "-1" means no list, and null is returned rather than an empty list, so
			// callers must check for null.
			if (!"-1".equals(xmlStr)) {
				list = XMLParser.parseListBean(xmlStr,isInJJPage);
			}
			return list;
		} else {
			BB.handleSign(xmlStr, context);
			return null;
		}
	}

	public static List<ListPrizeBean> getListPrizeBean(String urlPath, Activity context) throws Exception {
		String xmlStr = HttpDownloader.downString(urlPath);
		if (BB.isRight(xmlStr)) {
			String[] array = DES1.decryptDES(xmlStr).split(",");
			byte[] b = new byte[array.length];
			for (int i = 0; i < array.length; i++) {
				b[i] = Byte.parseByte(array[i]);
			}
			xmlStr = new String(b, "utf-8");
			List<ListPrizeBean> list = null;
			if (!"-1".equals(xmlStr)) {
				list = XMLParser.parseListPrizeBean(xmlStr);
			}
			return list;
		}else{
			BB.handleSign(xmlStr, context);
			return null;
		}
	}

	public static List<NoticeBean> getListNoticeBean(String urlPath, Activity context)throws Exception  {
		String xmlStr = HttpDownloader.downString(urlPath);
		if (BB.isRight(xmlStr)) {
			String[] array = DES1.decryptDES(xmlStr).split(",");
			byte[] b = new byte[array.length];
			for (int i = 0; i < array.length; i++) {
				b[i] = Byte.parseByte(array[i]);
			}
			xmlStr = new String(b, "utf-8");
			List<NoticeBean> list = null;
			// Unlike the two methods above, an empty payload also yields null here instead of
			// reaching the parser.
			if (xmlStr != null && !"".equals(xmlStr) && !"-1".equals(xmlStr)) {
				list = XMLParser.parseNoticeBean(xmlStr);
			}
			return list;
		}else {
			BB.handleSign(xmlStr, context);
			return null;
		}
	}

	public static List<PrizedBean> getPrizedBeanLists(String urlPath,Activity context) throws Exception {
		String xmlStr = HttpDownloader.downString(urlPath);
		if (BB.isRight(xmlStr)) {
			String[] array = DES1.decryptDES(xmlStr).split(",");
			byte[] b = new byte[array.length];
			for (int i = 0; i < array.length; i++) {
				b[i] = Byte.parseByte(array[i]);
			}
			xmlStr = new String(b, "utf-8");
			List<PrizedBean> list = null;
			if (xmlStr != null && !"".equals(xmlStr) && !"-1".equals(xmlStr)) {
				list = XMLParser.parsePrizedBean(xmlStr);
			}
			return list;
		}else{
			BB.handleSign(xmlStr, context);
			return null;
		}
	}
}
