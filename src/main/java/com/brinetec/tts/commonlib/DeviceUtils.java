/*
 * Static helpers for Android version and model checks, package lookups, guarded activity starts
 * and salted SHA-256 hashing. Every version check compares Build.VERSION.SDK_INT through
 * getSdkVersion. getBrinetecPackageInfo reuses getPackageInfo2 for the caller's own package.
 * getDeviceFingerprint feeds device identifiers through hashWithSalt, so all hashes share one salt
 * and hex format.
 */
package com.brinetec.tts.commonlib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;

public final class DeviceUtils {
    private static final String SALT = "brinetec";

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isBeforeFroyo() {
        return getSdkVersion() < Build.VERSION_CODES.FROYO;
    }

    public static boolean isHoneycomb() {
        // True for API levels 11 through 13 inclusive, the three Honeycomb releases.
        return getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB && getSdkVersion() <= Build.VERSION_CODES.HONEYCOMB_MR2;
    }

    public static boolean isIceCreamSandwich() {
        return getSdkVersion() == Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isIceCreamSandwichOrLater() {
        return getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isIceCreamSandwichMr1OrLater() {
        return getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }

    public static boolean isHtcOneX() {
        return "HTC One X".equalsIgnoreCase(Build.MODEL);
    }

    public static PackageInfo getPackageInfo2(Context context, String packageName) {
        try {
            // Flags 0 asks for no optional fields; a package that is not installed yields null
            // instead of the checked exception.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static PackageInfo getBrinetecPackageInfo(Context context) {
        return getPackageInfo2(context, context.getPackageName());
    }

    public static boolean startActivityIfResolvable(Context context, Intent intent) {
        // Resolving first means an intent with no matching activity returns false without calling
        // startActivity, so no ActivityNotFoundException can escape from here.
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    public static String hashWithSalt(String text) {
        try {
            // The salt is prepended to the text before UTF-8 encoding; SHA-256 yields 32 bytes, so
            // the result is always 64 lowercase hex characters.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((SALT + text).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // A Byte formatted with %02x prints as unsigned, so -1 becomes ff and 10 becomes
                // 0a.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getDeviceFingerprint(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // String concatenation turns a null ANDROID_ID into the text null rather than failing.
        return hashWithSalt(androidId + Build.MANUFACTURER + Build.MODEL + Build.SERIAL);
    }
}
