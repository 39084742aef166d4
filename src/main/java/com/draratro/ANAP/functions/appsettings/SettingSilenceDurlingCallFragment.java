/*
 * Shows the in-call silence setting as a list in which the selected row's index is the stored
 * value. initView reads CommonPreference.getSilenceDurlingCall and checks the row at that
 * position. A tap saves the tapped position through setSettingSilenceDurlingCall. Unlike the
 * layout mode screen, a tap only saves: nothing restarts and the fragment stays open.
 */
package com.draratro.ANAP.functions.appsettings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.functions.LauncherActivity;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

/**
 * アプリ設定（通話中の消音）Fragment
 */
public class SettingSilenceDurlingCallFragment extends FunctionFragment {
	private Context mContext;
	private ListView mListView;

	private ImageView mBackButton;

	@Override
	protected void onInitialCreateView(View view, Bundle savedInstanceState) {
		super.onInitialCreateView(view, savedInstanceState);
		mContext = getActivity();
		initView(view);

		// When hosted by LauncherActivity, the fragment registers itself as that activity's
		// current fragment.
		if (getActivity() instanceof LauncherActivity) {
			((LauncherActivity) getActivity()).setCurrentFragment(this);
		}
	}

	private void initView(View view) {
		((TextView) view.findViewById(R.id.breadCrumb)).setText(R.string.MBAPID_APPSTGLYOUT_TITLE2);
		mBackButton = (ImageView) view.findViewById(R.id.backButton);
		if (mBackButton != null) {
			mBackButton.setVisibility(View.VISIBLE);
			mBackButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}

		// リスト項目設定
		mListView = (ListView) view.findViewById(R.id.list);
		mListView.setDivider(getResources().getDrawable(R.drawable.list_line_40));

		ArrayList<String> data = new ArrayList<String>();
		SettingsCommonAdapter adapter = new SettingsCommonAdapter(mContext, 0, data);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(mItemClickListner);

		// 前回の設定を反映
		int mode = CommonPreference.getInstance().getSilenceDurlingCall(mContext);
		// The saved value is used directly as a row index, so a stored 1 checks the second row.
		mListView.setItemChecked(mode, true);
	}

	/**
	 * Saving is the only effect; no orientation or restart follows.
	 */
	private void setSettingSilenceDurlingCall(int mode) {
		// 設定値を保存
		CommonPreference.getInstance().setSilenceDurlingCall(mContext, mode);
	}

	private AdapterView.OnItemClickListener mItemClickListner = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The tapped row position is stored as the mode.
			int mode = position;
			setSettingSilenceDurlingCall(mode);
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.common_list_fragment;
	}
}
