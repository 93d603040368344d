// Stand-in for the Udesk SDK's conversation screen: a plain screen of the stand-in's own that shows what
// the app handed to UdeskSDKManager. No agent answers.
package cn.udesk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

public class UdeskConversationActivity extends Activity {

    static final String EXTRA_SUB_DOMAIN = "udesk_sub_domain";
    static final String EXTRA_TOKEN = "udesk_sdk_token";
    static final String EXTRA_INFO = "udesk_user_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setBackgroundColor(Color.WHITE);
        text.setTextColor(Color.DKGRAY);
        text.setPadding(32, 32, 32, 32);
        text.setText("客服会话\n客服域名：" + getIntent().getStringExtra(EXTRA_SUB_DOMAIN)
                + "\n用户标识：" + getIntent().getStringExtra(EXTRA_TOKEN)
                + "\n用户信息：" + getIntent().getStringExtra(EXTRA_INFO));
        setContentView(text);
    }
}
