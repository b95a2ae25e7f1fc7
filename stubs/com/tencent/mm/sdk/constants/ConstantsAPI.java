// Stands in for the WeChat SDK's request types.
package com.tencent.mm.sdk.constants;

public class ConstantsAPI {
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
    public static final int COMMAND_PAY_BY_WX = 5;
}
