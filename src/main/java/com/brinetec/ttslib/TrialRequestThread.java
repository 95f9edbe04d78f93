/*
 * Background thread that posts a trial request to a remote endpoint and retries until a response
 * body arrives. Each pass gathers a device fingerprint, salted hashes of the device's Google
 * accounts, the other packages that share this app's user id (reduced to short keys), an allowed
 * flag and the package version code. From samples of these values it derives an authentication
 * code, then sends everything as a form. A null response makes the thread sleep five minutes and
 * rebuild every value before trying again. The content of the response is never examined.
 */
package com.brinetec.ttslib;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import com.brinetec.tts.commonlib.DeviceUtils;
import com.brinetec.tts.commonlib.LogLevels;

public class TrialRequestThread extends Thread {

    /**
     * The same context serves account, package manager and fingerprint lookups on every pass.
     */
    private final Context context;

    public TrialRequestThread(Context context) {
        this.context = context;
    }

    private String getAccountNames() {

        String accountNames = "";

        // AccountManager first appears in API level 5, so older devices send an empty account
        // list.
        if (DeviceUtils.getSdkVersion() < 5) {
            return accountNames;
        }

        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");

        for (Account account : accounts) {
            // Each name is hashed with the salt and followed by ";", giving for example "h1;h2;".
            accountNames += DeviceUtils.hashWithSalt(account.name) + ";";
        }

        int accNamesLength = accountNames.length();

        // With no accounts the length is raised to 1, so substring(0, 0) returns "" instead of
        // failing on a negative end. Otherwise the trailing ";" is dropped: "h1;h2;" becomes
        // "h1;h2".
        if (accNamesLength == 0) {
            accNamesLength = 1;
        }

        accountNames = accountNames.substring(0, accNamesLength - 1);

        return accountNames;
    }

    /**
     * Lists the packages that run under this app's user id, excluding this package itself; returns
     * null if this package's own info cannot be found.
     */
    private ArrayList<String> getOtherPackages() {
        final PackageManager packageManager = context.getPackageManager();
        ApplicationInfo info = null;
        ArrayList<String> serviceLessPackages = null;

        try {
            info = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return serviceLessPackages;
        }

        final String[] packages = packageManager.getPackagesForUid(info.uid);

        serviceLessPackages = new ArrayList<String>();
        final String currentPackage = context.getPackageName();
        // This package is filtered out, so only the other packages sharing the user id are
        // reported.
        for (final String p : packages) {
            if (!p.equals(currentPackage)) {
                serviceLessPackages.add(p);
            }
        }

        return serviceLessPackages;
    }

    private boolean isAllowed(ArrayList<String> otherPackages) {
        return true;
    }

    /**
     * Reduces each package name with exactly seven dot-separated segments to its last three
     * segments joined by "_", separating entries with ";"; names with any other segment count are
     * dropped.
     */
    private String formatPackageKeys(ArrayList<String> packageNames) {

        String formattedPackages = "";

        if (packageNames.isEmpty()) {
            return formattedPackages;
        }

        for (String packageName : packageNames) {
            String[] chunks = packageName.split("\\.");
            // For example, "a.b.c.d.e.f.g" becomes "e_f_g".
            if (chunks.length == 7) {
                formattedPackages += chunks[4] + "_" + chunks[5] + "_" + chunks[6] + ";";
            }
        }

        int packageLength = formattedPackages.length();

        // Uses the same length floor of 1 as the account list: an empty result stays "", otherwise
        // the trailing ";" is removed.
        if (packageLength == 0) {
            packageLength = 1;
        }

        formattedPackages = formattedPackages.substring(0, packageLength - 1);

        return formattedPackages;
    }

    /**
     * Builds a string from eight fixed positions of the fingerprint, every sixth character of the
     * account list, a marker for the allowed flag, the decimal version code and every third
     * character of the package keys, then returns its salted hash.
     */
    private String buildAuthCode(String deviceFP, String accountNames, String packageKeys, boolean allowed, int versionCode) {
        StringBuilder authCodeBuilder = new StringBuilder();

        char[] dchars = deviceFP.toCharArray();
        // The largest index is 62, so deviceFP must hold at least 63 characters or
        // ArrayIndexOutOfBoundsException is thrown.
        int[] take = {2, 13, 23, 24, 34, 46, 51, 62};
        for (int t : take) {
            authCodeBuilder.append(dchars[t]);
        }

        char[] uchars = accountNames.toCharArray();
        // For example, accounts "abcdefgh" contribute a and g (indices 0 and 6); an empty list
        // contributes nothing.
        for (int c = 0; c < uchars.length; c += 6) {
            authCodeBuilder.append(uchars[c]);
        }

        authCodeBuilder.append(allowed ? "y3s" : "n0");

        authCodeBuilder.append(versionCode);

        char[] vchars = packageKeys.toCharArray();
        // For example, keys "e_f_g" contribute the characters at indices 0 and 3, that is "e_".
        for (int c1 = 0; c1 < vchars.length; c1 += 3) {
            authCodeBuilder.append(vchars[c1]);
        }

        String authCode = authCodeBuilder.toString();

        // Only this hash is sent, as field c; the sampled string is never sent.
        authCode = DeviceUtils.hashWithSalt(authCode);

        return authCode;
    }

    /**
     * Posts the six fields as a URL-encoded form and returns the whole body, or null if building,
     * sending or reading the request throws.
     */
    private String sendTrialRequest(String deviceFP, String accountNames, String packageKeys, boolean allowed, int versionCode) {
        String responseText = null;
        String authCode = buildAuthCode(deviceFP, accountNames, packageKeys, allowed, versionCode);

        if (LogLevels.DEBUG) {
            Log.d("BrinetecBackendThread", "c: " + authCode);
        }

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost("http://gw.ttsvendor.example/android/trial");

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("d", deviceFP));
        nameValuePairs.add(new BasicNameValuePair("u", accountNames));
        nameValuePairs.add(new BasicNameValuePair("b", Integer.toString(allowed ? 1 : 0)));
        nameValuePairs.add(new BasicNameValuePair("v", packageKeys));
        nameValuePairs.add(new BasicNameValuePair("vc", Integer.toString(versionCode)));
        nameValuePairs.add(new BasicNameValuePair("c", authCode));

        try {
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpClient.execute(httpPost);
            // readLine strips line terminators, so a body with several lines comes back joined
            // into one line.
            BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuilder resultString = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                resultString.append(line);
            }

            responseText = resultString.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return responseText;
    }

    @Override
    public void run() {
        boolean sent = false;
        // All inputs are gathered again on each pass, so accounts or packages that change between
        // retries are picked up.
        while (!sent) {
            String deviceFP = DeviceUtils.getDeviceFingerprint(context);

            String accountNames = getAccountNames();

            ArrayList<String> otherPackages = getOtherPackages();
            String packageKeys = formatPackageKeys(otherPackages);

            boolean allowed = isAllowed(otherPackages);

            PackageInfo ppi = DeviceUtils.getBrinetecPackageInfo(context);

            int versionCode = ppi.versionCode;

            if (LogLevels.DEBUG) {
                Log.d("BrinetecBackendThread", "d: " + deviceFP);
            }

            if (LogLevels.DEBUG) {
                Log.d("BrinetecBackendThread", "u: " + accountNames);
            }

            if (LogLevels.DEBUG) {
                Log.d("BrinetecBackendThread", "b: " + allowed);
            }

            if (LogLevels.DEBUG) {
                Log.d("BrinetecBackendThread", "v[]: " + otherPackages);
            }

            if (LogLevels.DEBUG) {
                Log.d("BrinetecBackendThread", "v: " + packageKeys);
            }

            String response = sendTrialRequest(deviceFP, accountNames, packageKeys, allowed, versionCode);
            // Any non-null body ends the loop, including an empty one or error text from the
            // server.
            if (response != null) {
                sent = true;
            } else {
                // retry after five minutes
                try {
                    // 5 * 60 * 1000 is 300000 ms. Interruption is ignored, so it only cuts the
                    // current wait short and the loop keeps retrying.
                    sleep(5 * 60 * 1000);
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
