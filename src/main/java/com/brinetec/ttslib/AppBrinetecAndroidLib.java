package com.brinetec.ttslib;

import android.app.Application;

import com.brinetec.ttslib.packages.BrinetecPackagesInfo;

/**
 * The application; holds the one voice registry that the screens and the engine share.
 */
public class AppBrinetecAndroidLib extends Application {
    private BrinetecPackagesInfo packagesInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        packagesInfo = new BrinetecPackagesInfo(this);
        packagesInfo.loadPackages();
    }

    public BrinetecPackagesInfo getVoiceRegistry() {
        return packagesInfo;
    }
}
