/*
 * Custom layout that fills itself with a tablet or phone splash layout when initialize is called.
 */
package com.draratro.ANAP.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.draratro.HAP.HDDAudioRemote.R;

import jp.co.draratro.lfx.anap.entity.Common;

public class SplashPanel extends RelativeLayout {
 
	public SplashPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void initialize(Context context) {
		// Each call inflates again and appends to this panel, so initialize should run once.
		if (Common.isTablet(context)) {
			inflate(context, R.layout.splash_panel, this);
		} else {
			inflate(context, R.layout.splash_panel_phone, this);
		}
	}
}
