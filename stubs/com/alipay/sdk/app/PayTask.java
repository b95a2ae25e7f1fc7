// Stands in for the Alipay SDK's pay task: no Alipay here, so every payment ends cancelled by the user (unpaid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={user cancelled};result={}";
    }
}
