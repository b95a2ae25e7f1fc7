// Stands in for Umeng's single-sign-on handler (no platform sign-in runs here).
package com.umeng.socialize.sso;

import android.content.Intent;

public interface UMSsoHandler {
    void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
