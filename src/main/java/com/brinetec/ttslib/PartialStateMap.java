package com.brinetec.ttslib;

class PartialStateMap {
    static final int[] $SwitchMap$com$brinetec$ttslib$packages$InstallState = new int[com.brinetec.ttslib.packages.InstallState.values().length];

    static {
        try {
            $SwitchMap$com$brinetec$ttslib$packages$InstallState[com.brinetec.ttslib.packages.InstallState.APK_INSTALLED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$brinetec$ttslib$packages$InstallState[com.brinetec.ttslib.packages.InstallState.FULL_INSTALLED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
