// Stand-in for the WeChat Open SDK (libammsdk, package com.tencent.mm.sdk): WXMediaMessage, the message
// a share sends (title, description, thumbnail bytes, media object).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /**
     * Empty in this stub; the SDK's IMediaObject declares serialize, unserialize, type and
     * checkArgs.
     */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
