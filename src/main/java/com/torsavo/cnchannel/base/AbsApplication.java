/*
 * Application startup hook: onCreate loads the asset config data, then opens the preference store
 * that every SharePreferenceHelper getter and setter needs.
 */
package com.torsavo.cnchannel.base;

import android.app.Application;

import com.torsavo.cnchannel.base.net.SharePreferenceHelper;
import com.torsavo.cnchannel.base.util.DataConfigUtil;

public class AbsApplication {

    public void onCreate(Application application) {
        DataConfigUtil.initAssetsConfigDataUtil(application);
        SharePreferenceHelper.init(application);
    }
}
