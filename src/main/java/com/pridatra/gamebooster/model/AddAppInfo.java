/*
 * An AppInfo whose name and icon come from add-app resources through the XApp instance, which must
 * exist before construction.
 */
package com.pridatra.gamebooster.model;

import com.pridatra.gamebooster.R;
import com.pridatra.gamebooster.XApp;

public class AddAppInfo extends AppInfo {
    public AddAppInfo() {
        super();
        this.name = XApp.getInstance().getResources().getString(R.string.add_app);
        this.icon = XApp.getInstance().getResources().getDrawable(R.mipmap.bth_add);
    }
}
