/*
 * Row layout that reports its checked state from its child check box with id check. setChecked and
 * toggle do nothing, so the list cannot change the box through Checkable; the box is flipped
 * directly in AddTracksFragment.onItemClick.
 */
package com.draratro.ANAP.functions.playlists;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.draratro.HAP.HDDAudioRemote.R;

public class AddTracksItemView
	extends LinearLayout
	implements Checkable {

	private CheckBox mCheck;

	public AddTracksItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public AddTracksItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public AddTracksItemView(Context context) {
		super(context);
		initialize();
	}

	private void initialize() {
		// Children may not be attached yet while a constructor runs, so this can leave mCheck
		// null; isChecked looks the box up again in that case.
		mCheck = (CheckBox) findViewById(R.id.check);
	}

	@Override
	public boolean isChecked() {
		if (mCheck == null) {
			mCheck = (CheckBox) findViewById(R.id.check);
		}

		return mCheck.isChecked();
	}

	@Override
	public void setChecked(boolean checked) {
		// Intentionally empty
	}

	@Override
	public void toggle() {
		// Intentionally empty
	}
}
