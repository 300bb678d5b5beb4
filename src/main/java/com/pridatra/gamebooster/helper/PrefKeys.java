/*
 * Holds shared string constants naming flags and counters for a login guide and for praise and mm
 * guide prompts; code that reads and writes them must use these exact strings.
 */
package com.pridatra.gamebooster.helper;

public class PrefKeys {
    //登陆引导
    public static final String loginGuide = "login_guide";
    public static final String praiseGuideOk = "KEY_PRAISE_GUIDE_OK";
    public static final String praiseCreateCount = "KEY_PRAISE_CREATE_COUNT";
    //点击 不用 按钮的次数
    public static final String praiseGuideCancelCount = "KEY_PRAISE_GUIDE_CANCEL_COUNT";
    //点击 不再提示 ，以后再也不引导mm
    public static final String mmGuideNoMore = "KEY_MM_GUIDE_NOMORE";

}
