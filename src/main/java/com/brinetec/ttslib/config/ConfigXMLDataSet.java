package com.brinetec.ttslib.config;

import android.util.Log;

import com.brinetec.tts.commonlib.LogLevels;

/**
 * Loads the settings and packages configuration from the native library
 * when the class is initialized.
 */

public class ConfigXMLDataSet {
    private static String[] settingsCfg;
    private static String[] packagesCfg;

    static {
        if (LogLevels.isLevelTwoEnabled)
            Log.d("ConfigXMLDataSet", "loading XML config");
        System.loadLibrary("ttsivona");
        settingsCfg = getSettingsCfg();
        packagesCfg = getPackagesCfg();
        if (LogLevels.isLevelTwoEnabled)
            Log.d("ConfigXMLDataSet", (settingsCfg != null ? "XML config loaded - settingsCfg:" + settingsCfg.length : "XML config loaded - settingsCfg:" + "0 ") + " packageCfg:" + (packagesCfg != null ? packagesCfg.length : "0"));
    }

    /**
     * Get packages config.
     *
     * @return packages config
     */
    private static native String[] getPackagesCfg();

    /**
     * Get engine settings config.
     *
     * @return settings config
     */
    private static native String[] getSettingsCfg();

    /**
     * Get packages configuration.
     *
     * @return package config
     */
    public final String[] getPackagesConfig() {
        return packagesCfg;
    }
}
