/*
 * Opens the UMeng share panel for an activity, either with a default invitation built from the app
 * name or with a SocialShareContent. Both public entry points end in share, which sets title,
 * text, target URL and image on the one service and then opens the panel.
 */
package com.altavio.share;

import android.app.Activity;

import com.altavio.R;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 友盟分享: 打开分享面板把内容分享出去
 */
public class SocialShareUMeng {

	/** 友盟分享服务, onActivityResult 里取 SSO 回调用 */
	public UMSocialService shareService = new UMSocialService();
	/**
	 * The same object as shareService, not a second service.
	 */
	public UMSocialService socialService = shareService;

	private Activity activity;
	private SocialShareContent content;

	/** 邀请好友的分享 */
	public SocialShareUMeng(Activity activity) {
		this(activity, null);
	}

	public SocialShareUMeng(Activity activity, SocialShareContent content) {
		this.activity = activity;
		this.content = content;
	}

	/** 分享面板; 这些调用方把链接放在 content, 文字放在 targetUrl */
	public void shareAll() {
		if (content == null) {
			String appName = activity.getString(R.string.app_name);
			// Default invitation: an app name X gives the text "快来和我一起用X" with no link and no
			// image.
			share(appName, "快来和我一起用" + appName, null, null);
		} else {
			share(content.title, content.targetUrl, content.content, content.imageUrl);
		}
	}

	/** 分享面板; 链接在 targetUrl, 文字在 text */
	public void openShare() {
		if (content == null) {
			// With no content, falls back to the same default invitation as shareAll.
			shareAll();
		} else {
			share(content.title, content.text, content.targetUrl, content.imageUrl);
		}
	}

	private void share(String title, String text, String link, String imageUrl) {
		shareService.setTitle(title);
		shareService.setShareContent(text);
		shareService.setTargetUrl(link);
		shareService.setShareImage(imageUrl);
		shareService.openShare(activity, null);
	}
}
