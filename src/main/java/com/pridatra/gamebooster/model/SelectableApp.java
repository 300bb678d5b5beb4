/*
 * Pairs an AppInfo with the checked flag that ListAppAdapter shows as a switch.
 */
package com.pridatra.gamebooster.model;

public class SelectableApp {
    public AppInfo appInfo;
    public boolean checked;
}
