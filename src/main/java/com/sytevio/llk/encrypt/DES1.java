/*
 * Encrypts text to Base64 and decrypts Base64 back to text using one fixed DES key in ECB mode
 * with PKCS5 padding. Both directions encode text as UTF-8, so decryptDES exactly inverts
 * encryptDES.
 */
package com.sytevio.llk.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 与服务器通信用的DES加解密(DES/ECB/PKCS5Padding，密文为Base64文本)
 */
public class DES1 {
	/**
	 * DES takes an eight-byte key, and SecretKeySpec uses these bytes as the raw key.
	 */
	private static final byte[] KEY = { 'l', 'l', 'k', 'd', 'e', 's', '0', '1' };
	private static final String ALGORITHM = "DES/ECB/PKCS5Padding";

	public static String encryptDES(String s) {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "DES"));
			// Base64 output is plain ASCII, so callers can URL-encode it and send it as a form
			// value.
			return Base64.getEncoder().encodeToString(cipher.doFinal(s.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);// 固定的密钥，不会发生
		}
	}

	/**
	 * 不是本密钥加密的Base64文本会抛出异常
	 */
	public static String decryptDES(String s) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "DES"));
		return new String(cipher.doFinal(Base64.getDecoder().decode(s)), StandardCharsets.UTF_8);
	}
}
