/*
 * Sets the GUI's flag view to the closed-drawer background each time the sliding drawer finishes
 * closing; the opened listener sets the other drawable.
 */
package com.brinetec.ttslib;

import android.widget.SlidingDrawer;

/**
 * A OnDrawerCloseListener for the BrinetecGui.
 */
class DrawerClosedListener implements SlidingDrawer.OnDrawerCloseListener {
    final BrinetecGui gui;

    DrawerClosedListener(final BrinetecGui iGui) {
        gui = iGui;
    }

    @Override
    public void onDrawerClosed() {
        gui.flagView.setBackgroundResource(DrawableIds.drawerClosedBackground);
    }
}
