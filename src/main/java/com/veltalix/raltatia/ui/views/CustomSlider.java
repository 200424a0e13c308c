package com.veltalix.raltatia.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A slider that stops only on its positions, 0 to android:max. A position the user picks is
 * reported to the listener; one set with setSelectedPosition is not.
 */
public class CustomSlider extends SeekBar {

    public interface OnDiscreteSliderChangeListener {
        void onPositionChanged(int position);
    }

    private OnDiscreteSliderChangeListener listener;

    public CustomSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && listener != null) {
                    listener.onPositionChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setSelectedPosition(int position) {
        setProgress(position);
    }

    public void setOnDiscreteSliderChangeListener(OnDiscreteSliderChangeListener listener) {
        this.listener = listener;
    }
}
