/*
 * SeekBar with one extra call that sets the progress and then runs the size pass again so the
 * thumb is placed.
 */
package com.draratro.ANAP.functions.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * SeekBar whose thumb is moved together with the progress when it is set from code.
 */
public class CustomSeekBar extends SeekBar {

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A progress outside the bar's range is clamped by setProgress before the thumb is placed.
     */
    public void setProgressAndThumb(int progress) {
        setProgress(progress);
        // Recomputes the thumb position for the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
