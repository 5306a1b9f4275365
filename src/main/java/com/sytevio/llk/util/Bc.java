/*
 * Reads the running app's first signing certificate from the package manager and parses its bytes
 * as an X.509 certificate.
 */
package com.sytevio.llk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * 读取程序的签名证书
 */
public class Bc {

	/**
	 * 程序第一个签名的证书；没有签名时抛出异常
	 */
	public static X509Certificate getA(Context context) throws Exception {
		PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
				PackageManager.GET_SIGNATURES);
		// A null or an empty array both mean there is no signer; either case is reported as
		// IllegalStateException rather than a null or index error.
		if (info.signatures == null || info.signatures.length == 0) {
			throw new IllegalStateException("no signature");
		}
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(info.signatures[0].toByteArray()));
	}
}
