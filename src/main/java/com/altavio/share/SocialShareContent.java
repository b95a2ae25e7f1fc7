/*
 * Holds the fields of one share as package-private strings, written through setters and read
 * directly by SocialShareUMeng in the same package.
 */
package com.altavio.share;

/**
 * 分享的内容
 */
public class SocialShareContent {

	String title;
	String content;
	String text;
	String targetUrl;
	String imageUrl;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
