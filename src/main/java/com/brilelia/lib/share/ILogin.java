/*
 * Contract for a platform sign-in: login starts the flow and reports to OnLoginListener.
 */
package com.brilelia.lib.share;

import com.brilelia.lib.share.listener.OnLoginListener;

public interface ILogin {

    void login(OnLoginListener listener);
}
