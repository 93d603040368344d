// Stand-in for the Udesk customer-service SDK (cn.udesk.UdeskSDKManager). No Udesk service is contacted;
// showRobotOrConversation only logs, no chat screen opens.
package cn.udesk;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class UdeskSDKManager {

    private static final String TAG = "UdeskSDKManager";

    private static final UdeskSDKManager instance = new UdeskSDKManager();

    public static UdeskSDKManager getInstance() {
        return instance;
    }

    public void initApiKey(Context context, String subDomain, String secretKey) {
    }

    public void setUserInfo(Context context, String sdkToken, Map<String, String> info, Map<String, String> textField) {
    }

    public void showRobotOrConversation(Context context) {
        Log.i(TAG, "showRobotOrConversation (stand-in, no customer-service chat)");
    }
}
