package com.renrelin.frame.models;

import java.io.Serializable;

/**
 * Answer of a synchronous HttpUtil request: url, HTTP status and body bytes.
 */
public class HttpResponseModel implements Serializable {

	private String url;
	private int stateCode;
	private byte[] content;

	public void setUrl(String url) {
		this.url = url;
	}

	public void setStateCode(int stateCode) {
		this.stateCode = stateCode;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}
}
