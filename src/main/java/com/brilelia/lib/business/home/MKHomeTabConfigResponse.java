/*
 * Here data is not a nested Data class but the NavigationBar model from the session package,
 * returned through the covariant getData.
 */
package com.brilelia.lib.business.home;

import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.session.NavigationBar;

/**
 * Reply of HOME_TAB_CONFIG; its data is the navigation bar settings.
 */
public class MKHomeTabConfigResponse extends MKBaseResponse {

    private NavigationBar data;

    @Override
    public NavigationBar getData() {
        return data;
    }
}
