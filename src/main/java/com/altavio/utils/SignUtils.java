/*
 * Signs text with an RSA private key and verifies Alipay payment results against the built-in
 * Alipay public key. Both use SHA1withRSA over UTF-8 bytes, with Base64 for keys and signatures.
 * Errors never propagate: sign returns an empty string and verify returns false.
 */
package com.altavio.utils;

import android.util.Base64;

import com.altavio.pay.AliPay;
import com.altavio.pay.PayResult;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * 支付宝结果的 RSA (SHA1withRSA) 签名与验签
 */
public class SignUtils {

	private static final String ALGORITHM = "SHA1WithRSA";

	/** 用 PKCS8 私钥给内容签名; 签不出时返回空串 */
	public static String sign(String content, String privateKey) {
		try {
			PrivateKey key = KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance(ALGORITHM);
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the signature on a single line with no line breaks.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 用支付宝公钥验证支付结果的签名 */
	public static boolean verify(PayResult payResult) {
		String content = payResult.getContentWithoutSign();
		String sign = payResult.getSign();
		// A result missing its content or its signature fails without any verification attempt.
		if (content == null || sign == null) {
			return false;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(AliPay.PUBLIC_KEY, Base64.DEFAULT)));
			Signature signature = Signature.getInstance(ALGORITHM);
			signature.initVerify(key);
			signature.update(content.getBytes("UTF-8"));
			// Double quotes are stripped from the signature text before it is Base64-decoded.
			return signature.verify(Base64.decode(sign.replace("\"", ""), Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
