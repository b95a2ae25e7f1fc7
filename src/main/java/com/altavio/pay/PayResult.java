/*
 * Parses the semicolon-separated result string of a payment call into status, result and memo
 * fields, each written as key={value}. getContentWithoutSign then splits the result field on
 * ampersands to separate the signed content from its sign value. getSign returns that value only
 * after getContentWithoutSign has run.
 */
package com.altavio.pay;

import android.text.TextUtils;

public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;
	private String sign;
	
	public PayResult(String rawResult) {

		// Null or empty input leaves every field null.
		if (TextUtils.isEmpty(rawResult))
			return;

		String[] resultParams = rawResult.split(";");
		for (String resultParam : resultParams) {
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = extractField(resultParam, "resultStatus");
			}
			if (resultParam.startsWith("result")) {
				result = extractField(resultParam, "result");
			}
			if (resultParam.startsWith("memo")) {
				memo = extractField(resultParam, "memo");
			}
		}
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo
				+ "};result={" + result + "}";
	}

	/**
	 * Takes the text between the key={ prefix and the last closing brace, so "memo={ok}" gives
	 * "ok".
	 */
	private String extractField(String resultParam, String field) {
		String prefix = field + "={";
		int start = resultParam.indexOf(prefix);
		return resultParam.substring(start + prefix.length(),
				resultParam.lastIndexOf("}"));
	}

	/**
	 * @return the resultStatus
	 */
	public String getResultStatus() {
		return resultStatus;
	}

	/**
	 * @return the memo
	 */
	public String getMemo() {
		return memo;
	}

	/**
	 * @return the result
	 */
	public String getResult() {
		return result;
	}
	
	public String getContentWithoutSign() {
        try {
            String urlDecode = result;
            String[] split = urlDecode.split("&");
            StringBuilder sb = new StringBuilder();
            for (String s : split) {
                // Every part starting with sign is dropped, so "a=1&sign_type=RSA&sign=xyz" yields
                // "a=1" and records sign as "xyz".
                if (!s.startsWith("sign")) {
                    sb.append("&" + s);
                } else if(s.startsWith("sign=")){ // 记录 sign 的值
                	sign = s.split("=", 2)[1];
                }
            }
            // substring(1) strips the leading ampersand; a null result or no kept parts throws
            // here and the method returns null.
            return sb.substring(1).toString();
        } catch (Exception e) {
            return null;
        }
    }
	/**
	 * 获取支付结果中的 sign，需先调用 getContentWithoutSign
	 */
	public String getSign() { // 外部可用
		return sign;
	}
}
