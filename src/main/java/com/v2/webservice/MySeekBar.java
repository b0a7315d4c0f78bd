/*
 * A SeekBar whose change listener receives this MySeekBar instead of the plain SeekBar, so
 * handlers get the subclass type without casting.
 */
package com.v2.webservice;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 滑动条 for the room's volume and frame-rate settings: a SeekBar whose listener reports this view.
 */
public class MySeekBar extends SeekBar
{
	public interface OnSeekBarChangeListener
	{
		void onProgressChanged(MySeekBar seekBar, int progress, boolean fromUser);
		void onStartTrackingTouch(MySeekBar seekBar);
		void onStopTrackingTouch(MySeekBar seekBar);
	}

	public MySeekBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Wraps l in a platform listener that forwards each of the three events with MySeekBar.this; a
	 * later call replaces the wrapper, and l must be non-null because every event calls it.
	 */
	public void setOnSeekBarChangeListener(final OnSeekBarChangeListener l)
	{
		super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar s, int progress, boolean fromUser)
			{
				l.onProgressChanged(MySeekBar.this, progress, fromUser);
			}

			@Override
			public void onStartTrackingTouch(SeekBar s)
			{
				l.onStartTrackingTouch(MySeekBar.this);
			}

			@Override
			public void onStopTrackingTouch(SeekBar s)
			{
				l.onStopTrackingTouch(MySeekBar.this);
			}
		});
	}
}
