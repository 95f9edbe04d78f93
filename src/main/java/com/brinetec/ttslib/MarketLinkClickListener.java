/*
 * Dialog button handler that opens a market: URI, either an app details page or a raw path, and
 * then finishes the GUI.
 */
package com.brinetec.ttslib;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * A OnClickListener for the BrinetecGui.
 */
class MarketLinkClickListener implements DialogInterface.OnClickListener {
    final BrinetecGui gui;
    final String appId;
    final String marketUri;

    MarketLinkClickListener(final BrinetecGui iGui, final String appId, final String marketUri) {
        gui = iGui;
        this.appId = appId;
        this.marketUri = marketUri;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        if (appId != null) {
            marketIntent.setData(Uri.parse("market://details?id=" + appId));
        } else if (marketUri != null) {
            marketIntent.setData(Uri.parse("market://" + marketUri));
        }
        gui.startActivity(marketIntent);
        // finish runs right after startActivity, so the GUI closes while the store view opens.
        gui.finish();
    }
}
