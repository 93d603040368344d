// Stand-in for the WeChat Open SDK (libammsdk, package com.tencent.mm.sdk): WXWebpageObject, a web page
// link shared through WXMediaMessage.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
