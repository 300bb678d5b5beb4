/*
 * Sends fixed-name analytics events through MobclickAgent from no-argument static methods that
 * take their context from the XApp singleton, so callers need no Context of their own.
 */
package com.pridatra.gamebooster.helper;

import com.pridatra.gamebooster.XApp;
import com.umeng.analytics.MobclickAgent;

public class AnalyticsEvents {

    /**
     * Public so other code can refer to the same keys the praise-dialog reports send.
     */
    public final static String praiseOkEvent = "PRAISE_DIALOG_OK";
    public final static String praiseCancelEvent = "PRAISE_DIALOG_CANCEL";
    public final static String showPraiseEvent = "SHOW_PRAISE_DIALOG";

    public static void reportPraiseOk() {
        MobclickAgent.onEvent(XApp.getInstance().getApplicationContext(), praiseOkEvent);
    }

    public static void reportPraiseCancel() {
        MobclickAgent.onEvent(XApp.getInstance().getApplicationContext(), praiseCancelEvent);
    }

    public static void reportShowPraise() {
        MobclickAgent.onEvent(XApp.getInstance().getApplicationContext(), showPraiseEvent);
    }

    /**
     * Passes the XApp instance itself as the context, with a literal key that has no matching
     * constant.
     */
    public static void reportLicenseOk() {
        MobclickAgent.onEvent(XApp.getInstance(), "LICENSE_OK");
    }
}
