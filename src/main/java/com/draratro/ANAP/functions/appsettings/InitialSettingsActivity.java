/*
 * Runs the first-run settings flow. onCreate fixes the screen orientation by device type and shows
 * UsageSelectFragment in R.id.current_fragment. When the launching intent carries
 * "key_from_main_activity" set to true, it then pushes SettingConnectionFragment on top. The
 * activity ends only through finishConnected: setANAPConnected reports RESULT_OK, and any child
 * activity result reports RESULT_CANCELED.
 */
package com.draratro.ANAP.functions.appsettings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.HAP.HDDAudioRemote.R;

import jp.co.draratro.lfx.anap.entity.Common;

public class InitialSettingsActivity extends SherlockFragmentActivity {

	private Context mContext;
	private Handler mHandler = new Handler();

	/**
	 * mContext is assigned in onCreate, so calling this before onCreate passes a null context to
	 * CommonPreference.
	 */
	protected int getLayoutMode() {
		return CommonPreference.getInstance().getLayoutMode(mContext);
	}

	/** 起動時処理 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content is added, which is why it and setTheme
		// come before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(R.style.Theme_Sherlock_Transparent);
		mContext = this;

		if (Common.isTablet(mContext)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.initial_setting);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		UsageSelectFragment usageSelectFragment = new UsageSelectFragment();
		// The usage screen is the first fragment and is not put on the back stack, so it is shown
		// with its back button disabled.
		usageSelectFragment.setBackButtonDisable(true);
		transaction.replace(R.id.current_fragment, usageSelectFragment);
		transaction.commitAllowingStateLoss();

		// MainActivityから遷移かチェック
		boolean isSkipUsage = false;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			isSkipUsage = bundle.getBoolean("key_from_main_activity", false);
		}
		// 用途選択画面をスキップ
		if (isSkipUsage) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			SettingConnectionFragment fragment = new SettingConnectionFragment();
			if (findViewById(R.id.current_fragment) != null) {
				Common.setFragmentAnimation(ft);
				ft.replace(R.id.current_fragment, fragment);
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
			}
		}
	}

	/**
	 * Both exit paths pass through here, so the result code is always set before finish.
	 */
	private void finishConnected(int result) {
		setResult(result);
		finish();
	}

	/** 復帰時処理 */
	@Override
	protected void onResume() {
		super.onResume();
	};

	/** 中断時処理 */
	@Override
	protected void onPause() {
		super.onPause();
	};

	/** アプリ終了時処理 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		finishConnected(Activity.RESULT_CANCELED);
	}

	/** ANAP.SDK接続通知 */
	public void setANAPConnected() {
		finishConnected(Activity.RESULT_OK);
	}

	public Handler getHandler() {
		return mHandler;
	}
}
