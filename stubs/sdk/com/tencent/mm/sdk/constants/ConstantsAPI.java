// Stand-in for the WeChat Open SDK (libammsdk, package com.tencent.mm.sdk): ConstantsAPI, the command
// types a request/response carries. Values as in the SDK's documentation.
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {

    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
