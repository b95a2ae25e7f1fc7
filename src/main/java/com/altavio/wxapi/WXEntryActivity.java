/*
 * Handles the callbacks that WeChat sends back to the app through Umeng's WXCallbackActivity, and
 * closes itself after each response. Each response's error code picks a Chinese toast text: sent,
 * cancelled, rejected, or a generic "returned". A successful send also fires a Volley request that
 * reports the share to the points service.
 */
package com.altavio.wxapi;

import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.L;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.T;
import com.altavio.components.CustomApplication;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        L.info("ym", "WXEntryActivity onCreate");
    }

    @Override
    public void onReq(BaseReq req) {
        L.info("ym", "WXEntryActivity onReq");
    }

    private IWXAPI api;

    /**
     * Every branch ends the same way: show the toast, log the code and text, then finish().
     */
    @Override
    public void onResp(BaseResp resp) {
        L.info("ym", "WXEntryActivity onResp " + resp.toString());

        String result;

        switch (resp.errCode)
        {
            // Only success contacts the points service. The user key comes from the application's
            // user model, so getApplication() must be a CustomApplication with a non-null user
            // model, or this line throws.
            case BaseResp.ErrCode.ERR_OK:
                result = "发送成功";

                // Report the successful share to the points service
                HttpManage.request(this, "http://app.example:8082/point/pointService.jws?shareSuccess&l_key=" +
                        ((CustomApplication)getApplication()).getUserModel().getKey(),
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String res) {
                                handleResult(res);
                            }

                            public void handleResult(String res)
                            {
                            }
                        },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });

                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "发送取消";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "发送被拒绝";
                break;
            // Any code not listed above, such as a send failure, falls through to the generic
            // text.
            default:
                result = "发送返回";
                break;
        }

        T.show(this, result);
        LogUtil.debug("ym", "---entry---onResp()" + "-errStr:"
                + resp.errStr+",errCode:"+resp.errCode);
        finish();
    }

}
