package com.brinetec.tts.commonlib;

/**
 * Log switches read at run time; all off by default.
 */
public final class LogLevels {
    public static boolean isLevelTwoEnabled = false;
    public static boolean isLevelThreeEnabled = false;
    public static boolean DEBUG = false;
}
