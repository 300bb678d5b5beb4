package com.melsavio.onlineconfiguration;

/**
 * Holds the feature switches and the configuration names used with OnlineConfigManager. getVersion
 * and listener lookup match names exactly, so each name must be spelled the same in addKey,
 * getVersion and addListener.
 */
public class CZOnlineConfigConstants {

    /**
     * OnlineConfigManager copies this into its own debug flag when that class loads.
     */
    static final boolean DEBUG = false;

    /**
     * Whether this feature is enabled.
     * If set to {@code true}, please remember to register the configuration names to
     * {@link OnlineConfigManager.ConfigBuilder} and add listeners using the builder methods.
     *
     * @see OnlineConfigManager
     */
    public static final boolean FEATURE_ENABLED = true;

    /**
     * The name of the online configuration registered to be retrieved from server.
     *
     * <p>Usage:
     * <pre>
     * String cfgName = CZOnlineConfigConstants.CONFIG_HERO_TEMPLATE_KEY;
     *
     * // File path of the configuration's content
     * String cfgPath = ConfigEntry.findLatest(cfgName, true).filePath;
     *
     * // Build the configuration manager
     * OnlineConfigManager.builder().addKey(cfgName).register();
     *
     * // Update the configuration manually
     * OnlineConfigManager.getInstance().update(true);
     *
     * // Query the version of the latest configuration downloaded
     * int version = OnlineConfigManager.getInstance().getVersion(cfgName);
     *
     * // Assign a listener to be notified of configuration update events
     * OnlineConfigManager.getInstance().addListener(cfgName, new UpdateListener() {
     *
     *     public void onConfigUpdated(String name, int version, String filePath) {
     *         // Read the content from the local file asynchronously...
     *     }
     *
     * });
     *
     * // Read the content from the local file at any given time.
     * String content = FileUtils.readFileToString(new File(cfgPath));
     *
     * </pre>
     *
     * @see OnlineConfigManager
     * @see com.melsavio.onlineconfiguration.OnlineConfigManager.UpdateListener
     */
    public static final String CONFIG_HERO_TEMPLATE_KEY = "hero_template";
    /**
     * The numbered variants below are separate configurations, not versions of this one. Each
     * needs its own addKey call and its own listener.
     */
    public static final String CONFIG_NAME_WINDOW_OPEN_MODE = "window_open_mode";
    public static final String CONFIG_NAME_SYSTEM_SWITCH_ENABLED = "system_switch_enabled";
    public static final String CONFIG_NAME_TRANSLATE_LIST = "translate_list";
    public static final String CONFIG_NAME_AUTO_RUN = "auto_run_allowed";
    public static final String CONFIG_NAME_INPUT_METHOD_SWITCH_KEY = "input_method_switch_key";
    public static final String CONFIG_NAME_WINDOW_OPEN_MODE2 = "window_open_mode2";
    public static final String CONFIG_NAME_WINDOW_OPEN_MODE3 = "window_open_mode3";
    //x86使用arm插件配置，需要动态下载
    public static final String CONFIG_NAME_X86_USE_ARM = "x86_use_arm";
    //是否需要开启软键盘提示，配置文件使用
    public static final String CONFIG_NEED_SOFT_INPUT_TIPS = "need_soft_input_tips";
}
