// Stands in for Umeng's share service: keeps the content handed to it and reports every share done.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMSocialService {
    public static final int OK = 200;

    public interface SnsPostListener {
        void onStart();
        void onComplete(SHARE_MEDIA platform, int code);
    }

    public static class Config {
        /** The sign-in waiting for this request code; none is ever under way here. */
        public UMSsoHandler getSsoHandler(int requestCode) { return null; }
    }

    private final Config config = new Config();
    private String title, text, targetUrl, imageUrl;

    public void setTitle(String title) { this.title = title; }
    public void setShareContent(String text) { this.text = text; }
    public void setTargetUrl(String targetUrl) { this.targetUrl = targetUrl; }
    public void setShareImage(String imageUrl) { this.imageUrl = imageUrl; }

    public Config getConfig() { return config; }

    /** The share board: the first platform on it (WeChat) is taken. */
    public void openShare(Activity activity, SnsPostListener listener) {
        postShare(activity, SHARE_MEDIA.WEIXIN, listener);
    }

    /** A WeChat share is answered as WeChat does: the app's wxapi.WXEntryActivity gets the OK. */
    public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
        if (listener != null) listener.onStart();
        if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            WXAPIFactory.answer(context, "WXEntryActivity",
                    new BaseResp(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, BaseResp.ErrCode.ERR_OK, null));
        }
        if (listener != null) listener.onComplete(platform, OK);
    }
}
