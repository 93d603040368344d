/*
 * WeChat callback entry activity; all behaviour comes from WeChatHandleActivity.
 */
package com.lorbefen.mall.wxapi;

import com.brilelia.lib.share.wechat.WeChatHandleActivity;

public class WXEntryActivity extends WeChatHandleActivity {
}
