/*
 * Updates the pitch label beside the seek bar as the bar moves; starting and stopping a drag do
 * nothing.
 */
package com.brinetec.ttslib;

import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * A OnSeekBarChangeListener for the BrinetecGui.
 */
class PitchSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final BrinetecGui gui;

    PitchSeekBarListener(final BrinetecGui iGui) {
        gui = iGui;
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress,
            final boolean fromUser) {
        int newProgress = progress;
        // Capping progress at 100 keeps the divisor 101 - progress at 1 or more, so it is never
        // zero or negative.
        if (newProgress > 100) {
            newProgress = 100;
        }
        // Half of max (integer division) is divided by the distance from 101. With max 200,
        // progress 0 gives 100/101 ≈ 1.0, progress 50 gives 100/51 ≈ 2.0, and progress 100 gives
        // 100.0.
        float newPitch = (float) (seekBar.getMax() / 2) / (101 - newProgress);
        ((TextView) gui.findViewById(ViewIds.pitchValue)).setText(String.format(Locale.US, "%.1f",
                newPitch));
    }
}
