/*
 * Fetches a URL's reply as text by splitting the query string off the URL, sending it as a POST
 * body and reading the answer as UTF-8. getConnection performs the request and downString reads
 * the result, then disconnects.
 */
package com.sytevio.llk.downloader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {

	public static String downString(String urlStr) throws IOException {
		StringBuilder sb = new StringBuilder();
		HttpURLConnection urlConn = getConnection(urlStr);
		try {
			// 将返回的输入流转换成字符串
			BufferedReader br = new BufferedReader(new InputStreamReader(
					urlConn.getInputStream(), "utf-8"));
			// Lines are appended without their separators, so a reply of "a\nb" comes back as
			// "ab".
			for (;;) {
				String line = br.readLine();
				if (line == null) {
					break;
				}
				sb.append(line);
			}
			br.close(); // 关闭缓冲流
		} finally {
			if (urlConn != null) {
				urlConn.disconnect();
			} // 关闭远程连接
		}
		return sb.toString();
	}

	 private static HttpURLConnection getConnection(String urlStr)  
             throws IOException {  
         String url = urlStr.substring(0,urlStr.indexOf('?') + 1);  
           
         byte[] data = urlStr.substring(urlStr.indexOf('?') + 1).getBytes("UTF-8");  
       
        
         HttpURLConnection urlConn = (HttpURLConnection) new URL(url).openConnection();  
         urlConn.setConnectTimeout(1000 * 30); // 设置超时时间为30秒
        	 
         urlConn.setRequestMethod("POST");  
         urlConn.setDoOutput(true);  
         urlConn.setUseCaches(false); 
        
         OutputStream out = urlConn.getOutputStream();  
         out.write(data);  
         out.flush();  
         out.close();
 
         return urlConn;  
     }  
}
