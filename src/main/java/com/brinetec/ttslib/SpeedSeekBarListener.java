/*
 * Updates the speech-rate label beside the seek bar as it moves; the middle of the bar maps to
 * 1.0.
 */
package com.brinetec.ttslib;

import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * A OnSeekBarChangeListener for the BrinetecGui.
 */
class SpeedSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final BrinetecGui gui;

    SpeedSeekBarListener(final BrinetecGui iGui) {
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
        float newRate;
        // Progress is divided by half of max (integer division), giving 0 at the left end, 1 in
        // the middle and 2 at the right end.
        float seekBarRate = (float) progress / (seekBar.getMax() / 2);
        // Below the middle the rate runs linearly from 0.5 to 1.0, above it from 1.0 to 3.0. With
        // max 100, progress 25 gives 0.75, 75 gives 2.0 and 100 gives 3.0.
        if (seekBarRate < 1) {
            newRate = 0.5f + (seekBarRate * 0.5f);
        } else {
            newRate = 1 + ((seekBarRate - 1) * 2);
        }
        ((TextView) gui.findViewById(ViewIds.speedValue)).setText(String.format(Locale.US, "%.1f",
                newRate));
    }
}
