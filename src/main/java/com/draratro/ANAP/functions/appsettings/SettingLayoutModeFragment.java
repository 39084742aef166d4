/*
 * Lets the user choose one of two layout modes stored in CommonPreference: mode 1 is the first
 * row, with the landscape icon, and mode 2 is the second row, with the portrait icon. initView
 * builds two ModeData rows, marks the row for the stored mode, and binds the rows through
 * SettingsLayoutModeAdapter. Tapping a row works out the mode from the row's text, saves it, and
 * locks the orientation. If the host is a CommonFragmentActivity, it then finishes that activity
 * and restarts the application through HDDAudioRemote.
 */
package com.draratro.ANAP.functions.appsettings;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.functions.LauncherActivity;
import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.HAP.HDDAudioRemote.HDDAudioRemote;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

/**
 * アプリ設定（外観変更） Fragment
 */
public class SettingLayoutModeFragment extends FunctionFragment {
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
		((TextView) view.findViewById(R.id.title)).setText(R.string.MBAPID_APPSTGLYOUT_TITLE2);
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

		// The stored mode is read before the rows are built. Value 1 checks the first ModeData and
		// value 2 the second; any other value leaves both unchecked.
		int mode = CommonPreference.getInstance().getLayoutMode(mContext);

		// リスト項目設定
		mListView = (ListView) view.findViewById(R.id.list);
		mListView.setDivider(getResources().getDrawable(R.drawable.list_line_40));

		ArrayList<ModeData> data = new ArrayList<ModeData>();
		ModeData tablet = new ModeData();
		tablet.name = getString(R.string.MBAPID_APPSTGLYOUT_LIST1);
		if (mode == 1) {
			tablet.checked = true;
		} else {
			tablet.checked = false;
		}
		data.add(tablet);

		ModeData phone = new ModeData();
		phone.name = getString(R.string.MBAPID_APPSTGLYOUT_LIST2);
		if (mode == 2) {
			phone.checked = true;
		} else {
			phone.checked = false;
		}
		data.add(phone);

		SettingsLayoutModeAdapter adapter = new SettingsLayoutModeAdapter(mContext, 0, data);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(mItemClickListner);

		// 前回の設定を反映
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// 表示として選択状態にする
		int position = mode - 1;
		mListView.setItemChecked(position, true);
	}

	private void setSettingLayoutMode(int mode) {
		// 設定値を保存
		CommonPreference.getInstance().setLayoutMode(mContext, mode);

		// ポートレート・ランドスケープ固定
		if (mode == 2) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		// 終了して再起動
		if (getActivity() instanceof CommonFragmentActivity) {
			getActivity().finish();
			HDDAudioRemote app = (HDDAudioRemote) getActivity().getApplication();
			app.restartApplication(mContext);
		}
	}

	private AdapterView.OnItemClickListener mItemClickListner = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The mode comes from the row's displayed text, not from its position. Text equal to
			// the second option's string gives 2, and any other text gives 1.
			TextView txtModelName = (TextView) view.findViewById(R.id.txtName);
			String modeName = txtModelName.getText().toString();
			int mode;
			if (modeName.equals(getString(R.string.MBAPID_APPSTGLYOUT_LIST2))) {
				mode = 2;
			} else {
				mode = 1;
			}

			setSettingLayoutMode(mode);
		}
	};

	/**
	 * Holds one row's data: the text shown for the row and the radio state it starts with.
	 */
	public class ModeData {
		String name;
		boolean checked;
	}

	/**
	 * getView inflates item_layoutmode itself, so the resource id passed to the constructor (0
	 * here) is not used to build rows.
	 */
	public class SettingsLayoutModeAdapter extends ArrayAdapter<ModeData> {

		private LayoutInflater mInflater;

		public SettingsLayoutModeAdapter(Context context, int resource, ArrayList<ModeData> data) {
			super(context, resource, data);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SettingsCommonHolder holder;
			// Reused row views keep their widget references in the tag, which avoids repeated
			// findViewById calls.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_layoutmode, null);
				holder = new SettingsCommonHolder();
				holder.name = (TextView) convertView.findViewById(R.id.txtName);
				holder.icon = (ImageView) convertView.findViewById(R.id.ivIcon);
				holder.checked = (RadioButton) convertView.findViewById(R.id.radioButton);
				convertView.setTag(holder);
			} else {
				holder = (SettingsCommonHolder) convertView.getTag();
			}

			if (holder.name != null) {
				holder.name.setText(getItem(position).name);
			}

			if (holder.icon != null) {
				// The icon is chosen by position: row 0 gets the landscape image and row 1 the
				// portrait image.
				if (position == 0) {
					holder.icon.setImageResource(ImgID.SETTING_LAYOUT_LANDSCAPE);
				} else if (position == 1) {
					holder.icon.setImageResource(ImgID.SETTING_LAYOUT_PORTRAIT);
				}
			}

			// The radio state comes from ModeData.checked, which is fixed in initView and
			// therefore shows the stored mode from when the screen opened.
			holder.checked.setChecked(getItem(position).checked);

			return convertView;
		}

		class SettingsCommonHolder {
			TextView name;
			ImageView icon;
			RadioButton checked;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.common_list_fragment;
	}
}
