// Stands in for the WeChat SDK: WeChat is not installed here, so a payment always comes back cancelled (unpaid).
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    private static final String TYPE = "wx_resp_type", CODE = "wx_resp_errcode", STR = "wx_resp_errstr";

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) { return true; }

            @Override
            public boolean isWXAppInstalled() { return false; }

            @Override
            public boolean sendReq(BaseReq req) {
                return req instanceof PayReq && answer(context, "WXPayEntryActivity", new BaseResp(
                        ConstantsAPI.COMMAND_PAY_BY_WX, BaseResp.ErrCode.ERR_USER_CANCEL, "cancelled"));
            }

            /** An intent carrying no answer counts as a cancelled payment. */
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                handler.onResp(new BaseResp(intent.getIntExtra(TYPE, ConstantsAPI.COMMAND_PAY_BY_WX),
                        intent.getIntExtra(CODE, BaseResp.ErrCode.ERR_USER_CANCEL), intent.getStringExtra(STR)));
                return true;
            }
        };
    }

    /** What WeChat does after a request: opens the app's <package>.wxapi.<entry> activity with the answer. */
    public static boolean answer(Context context, String entry, BaseResp resp) {
        Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi." + entry)
                .putExtra(TYPE, resp.getType()).putExtra(CODE, resp.errCode).putExtra(STR, resp.errStr);
        if (context.getPackageManager().resolveActivity(intent, 0) == null) return false;
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
