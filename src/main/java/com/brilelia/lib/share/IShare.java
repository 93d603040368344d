/*
 * Contract for a platform share: share sends a ShareContent and reports to OnShareListener.
 */
package com.brilelia.lib.share;

import com.brilelia.lib.share.listener.OnShareListener;
import com.brilelia.lib.share.model.ShareContent;

public interface IShare {

    void share(ShareContent content, OnShareListener listener);
}
