/*
 * Maps InstallState ordinals to case numbers: FULL_INSTALLED to 1, APK_INSTALLED to 2, UNKNOWN to
 * 3, and other states to 0. Each catch lets loading go on if a constant is missing at run time.
 */
package com.brinetec.ttslib;

import com.brinetec.ttslib.packages.InstallState;

class VoicePackageStateMap {
    static final int[] caseByState = new int[InstallState.values().length];

    static {
        try {
            caseByState[InstallState.FULL_INSTALLED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            caseByState[InstallState.APK_INSTALLED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            caseByState[InstallState.UNKNOWN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
