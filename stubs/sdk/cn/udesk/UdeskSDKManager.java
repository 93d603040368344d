// Stand-in for the Udesk customer-service SDK (cn.udesk.UdeskSDKManager). No Udesk service is contacted;
// showRobotOrConversation opens the stand-in's own plain conversation screen (UdeskConversationActivity),
// which shows what the app handed over: the sub-domain, the user's token and info.
package cn.udesk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

public class UdeskSDKManager {

    private static final UdeskSDKManager instance = new UdeskSDKManager();

    private String subDomain;
    private String sdkToken;
    private Map<String, String> info;

    public static UdeskSDKManager getInstance() {
        return instance;
    }

    /**
     * secretKey is ignored in this stub; the real SDK uses it to authenticate with its service.
     */
    public void initApiKey(Context context, String subDomain, String secretKey) {
        this.subDomain = subDomain;
    }

    public void setUserInfo(Context context, String sdkToken, Map<String, String> info, Map<String, String> textField) {
        this.sdkToken = sdkToken;
        this.info = info;
    }

    public void showRobotOrConversation(Context context) {
        Intent intent = new Intent(context, UdeskConversationActivity.class)
                .putExtra(UdeskConversationActivity.EXTRA_SUB_DOMAIN, subDomain)
                .putExtra(UdeskConversationActivity.EXTRA_TOKEN, sdkToken)
                .putExtra(UdeskConversationActivity.EXTRA_INFO, info == null ? "" : info.toString());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
