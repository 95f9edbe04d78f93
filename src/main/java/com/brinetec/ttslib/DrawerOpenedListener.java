/*
 * Sets the GUI's flag view to the opened-drawer background each time the sliding drawer finishes
 * opening; the closed listener restores the other drawable.
 */
package com.brinetec.ttslib;

import android.widget.SlidingDrawer;

/**
 * A OnDrawOpenListener for the BrinetecGui.
 */
class DrawerOpenedListener implements SlidingDrawer.OnDrawerOpenListener {
    final BrinetecGui gui;

    DrawerOpenedListener(final BrinetecGui iGui) {
        gui = iGui;
    }

    @Override
    public void onDrawerOpened() {
        gui.flagView.setBackgroundResource(DrawableIds.drawerOpenedBackground);
    }
}
