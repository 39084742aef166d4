/*
 * Inflates and drives the settings panel inside NfcSettingDialog: a power spinner for dialog type
 * 1, a volume control with a check box, minus/plus buttons and a seek bar, and a sleep-timer
 * spinner that is filled asynchronously. Volume presses are applied live to the device through
 * CommonControl and also stored in mVolumeValue. Holding a button starts a thread that steps the
 * volume every 200 ms until the touch ends or stop() runs. The dialog reads the final choices
 * through getPowerValue, getVolumeValue and getSleepValue, and the last two return -1 and -2 when
 * the matching box is unchecked. stop() must be called when the dialog closes.
 */
package com.draratro.ANAP.functions.nfc.write;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;

public class NfcSettingView implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
	private Context mContext;
	private LayoutInflater mInflater;
	private Handler mHandler;
	private View mView;

	/**
	 * Loop flag for the long-press repeat thread, cleared by stop() on finger up or cancel, or
	 * when the dialog is dismissed.
	 */
	private boolean mIsVolumeLongClick = false;
	/**
	 * Stays -1 until the power spinner reports a selection, then becomes 1 for the first entry and
	 * 0 for the second.
	 */
	private int mPowerValue = -1;
	private CheckBox mVolumeCheck;
	private TextView mVolumeValueTxt;
	private SeekBar mVolumeSeek;
	/**
	 * Last volume passed through setVolume, within 0–74; the seek bar is pinned to it.
	 */
	private int mVolumeValue = -1;
	private ImageView mVolumeDownBtn;
	private ImageView mVolumeUpBtn;
	private Runnable mVolumeRun;
	private Thread mVolumeThread = null;
	/**
	 * Sleep times in spinner order, so a spinner position indexes this list directly.
	 */
	private ArrayList<Integer> mSleepArray = new ArrayList<Integer>();
	private CheckBox mSleepCheck;
	private Spinner mSleepSpinner;
	private int mSleepValue = -2;	// -2:スリープ設定をしない
	private Spinner mPowerSpinner;

	private int mDialogType = 0;

	private SleepTask mSleepTask;

	public NfcSettingView(Context ctx, Handler handler, String title, int dialogTipe) {
		mContext = ctx;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHandler = handler;
		mDialogType = dialogTipe;
		initDialog(title);
	}

	private void initDialog(String title) {
		mView = mInflater.inflate(R.layout.nfc_setting_dialog, null);
		TextView text = (TextView) mView.findViewById(R.id.nfc_setting_dialog_exp_txt);
		// Type 1 hides the explanation text, and type 0 prefixes the title with the subtitle
		// string.
		if (mDialogType == 1) {
			text.setVisibility(View.GONE);
		} else if (mDialogType == 0) {
			String exp = mContext.getResources().getString(R.string.MBAPID_WRITENFCPLAYCONTXT_SUBTITLE1) + title;
			text.setText(exp);
		}
		// The sleep controls are only looked up in SleepTask.onPostExecute, so mSleepCheck and
		// mSleepSpinner stay null until the list arrives, and getSleepValue returns -2 meanwhile.
		initPower();
		initVolume();
		initSleep();
	}

	public View getView() {
		return mView;
	}

	public int getVolumeValue() {
		int volume = -1;
		// mVolumeCheck is null when the model type is not 1 and the volume area is hidden, so the
		// result is -1 there.
		if (mVolumeCheck != null && mVolumeCheck.isChecked()) {
			volume = mVolumeValue;
		}
		return volume;
	}

	public int getSleepValue() {
		int sleep = -2;
		if (mSleepCheck != null && mSleepCheck.isChecked()) {
			sleep = mSleepValue;
		}
		return sleep;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.volumeDown:
			// One tap moves one step, and setVolume clamps the result, so pressing minus at 0
			// stays at 0 and shows MIN.
			setVolume(mVolumeSeek.getProgress() - 1, true);
			break;
		case R.id.volumeUp:
			setVolume(mVolumeSeek.getProgress() + 1, true);
			break;
		default:
			break;
		}
	}

	// 長押し処理
	public boolean onLongClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.volumeDown:
		case R.id.volumeUp:
			execLongClickVolChange(id);
			break;
		default:
			break;
		}
		return false;
	}

	private SeekBar.OnSeekBarChangeListener mSeekBarListner = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Any progress change, including a user drag, is snapped back to mVolumeValue, so the
			// bar only displays the value and the volume changes only through the buttons.
			mVolumeSeek.setProgress(mVolumeValue);
		}
	};

	private void execLongClickVolChange(final int id) {
		mIsVolumeLongClick = true;
		mVolumeRun = new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread: each pass waits 200 ms and then steps one unit from the
				// bar's current progress, so holding plus from 10 for one second reaches about 15.
				while (mIsVolumeLongClick) {
					SystemClock.sleep(200);
					int volume;
					switch (id) {
					case R.id.volumeDown:
						volume = mVolumeSeek.getProgress();
						setVolume(volume - 1, true);
						break;
					case R.id.volumeUp:
						volume = mVolumeSeek.getProgress();
						setVolume(volume + 1, true);
						break;
					default:
						mIsVolumeLongClick = false;
						break;
					}
				}
			}
		};
		mVolumeThread = new Thread(mVolumeRun);
		mVolumeThread.start();
	}

	public boolean onTouch(View v, MotionEvent event) {
		int id = v.getId();
		switch (id) {
		case R.id.volumeDown:
		case R.id.volumeUp:
			// Releasing or cancelling the press ends the repeat loop through stop().
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				stop();
			}
			break;
		}
		// Returning false lets the button's own click and long-click handling still run.
		return false;
	}

	public int getPowerValue() {
		return mPowerValue;
	}

	private int getVolume() {
		int volume = CommonSoundInfo.getInstance().getVolume();
		// Values outside 0–74 read from CommonSoundInfo fall back to 0; for example, 80 becomes 0.
		if (volume < 0 || 74 < volume) {
			volume = 0;
		}
		return volume;
	}

	private void setVolume(int volume, final boolean isSet) {
		String str;
		// Clamps the value and picks the label: 0 shows MIN, 74 shows MAX and 30 shows "30", while
		// -3 becomes 0 with MIN.
		if (volume <= 0) {
			volume = 0;
			str = "MIN";
		} else if (74 <= volume) {
			volume = 74;
			str = "MAX";
		} else {
			str = String.valueOf(volume);
		}
		final int vol = volume;
		final String txt = str;
		// Field and widget updates are posted to mHandler because the background repeat thread
		// also calls this method.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mVolumeValueTxt.setText(txt);
				mVolumeValue = vol;
				mVolumeSeek.setProgress(vol);
				// isSet is false only for the initial display from initVolume, so opening the
				// dialog sends no volume command.
				if (isSet) {
					// ミュート中の場合, 解除する
					if ("on".equals(CommonSoundInfo.getInstance().getMuteStatus())) {
						CommonControl.setAudioMute(mContext, "off");
					}
					CommonControl.setAudioVolume(mContext, vol);
				}
			}
		});
	}

	public void stop() {
		mIsVolumeLongClick = false;
		// The thread ends once it sees the cleared flag after its current wait; dropping the
		// reference lets a later long press start a new one.
		if (mVolumeThread != null && mVolumeThread.isAlive()) {
			mVolumeThread.interrupt();
			mVolumeThread = null;
		}
		mVolumeRun = null;
		// Cancelling a running lookup means its onPostExecute does not fill the spinner after the
		// dialog is gone.
		if (mSleepTask != null && mSleepTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSleepTask.cancel(true);
		}
	}

	private void initPower() {
		if (mDialogType == 1) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			adapter.add(mContext.getString(R.string.MBAPID_POWERCTRL_MENU1_VALUE1));
			adapter.add(mContext.getString(R.string.MBAPID_POWERCTRL_MENU1_VALUE2));

			mPowerSpinner = (Spinner) mView.findViewById(R.id.nfc_setting_dialog_power_spinner);
			mPowerSpinner.setAdapter(adapter);
			// Preselects the second entry; its listener callback then sets mPowerValue to 0 and
			// disables volume and sleep, so power off is the default.
			mPowerSpinner.setSelection(1);
			mPowerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					// Matches on the displayed text rather than pos: the first string means on (1)
					// and enables the other controls, and the second means off (0) and disables
					// them.
					if (view instanceof TextView) {
						String value = ((TextView) view).getText().toString();
						if (mContext.getString(R.string.MBAPID_POWERCTRL_MENU1_VALUE1).equals(value)) {
							mPowerValue = 1;
							setAllEnable(true);
						} else if (mContext.getString(R.string.MBAPID_POWERCTRL_MENU1_VALUE2).equals(value)) {
							mPowerValue = 0;
							setAllEnable(false);
						}
					}
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		} else if (mDialogType == 0) {
			mView.findViewById(R.id.nfc_setting_dialog_power_layout).setVisibility(View.GONE);
		}
	}

	private void initVolume() {
		LinearLayout volumeLayout = (LinearLayout) mView
			.findViewById(R.id.nfc_setting_dialog_volume_control);
		// PFが1かどうか
		if (CommonPreference.getInstance().getANAPSystemModelType(mContext) == 1) {
			mVolumeCheck = (CheckBox) mView.findViewById(R.id.nfc_setting_dialog_volume_check_box);
			mVolumeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					setVolumeEnable(isChecked);
				}
			});
			// initVolumeControl
			mVolumeDownBtn = (ImageView) volumeLayout.findViewById(R.id.volumeDown);
			mVolumeDownBtn.setOnClickListener(this);
			mVolumeDownBtn.setOnLongClickListener(this);
			mVolumeDownBtn.setOnTouchListener(this);
			mVolumeUpBtn = (ImageView) volumeLayout.findViewById(R.id.volumeUp);
			mVolumeUpBtn.setOnClickListener(this);
			mVolumeUpBtn.setOnLongClickListener(this);
			mVolumeUpBtn.setOnTouchListener(this);

			int volume = getVolume();
			mVolumeValueTxt = (TextView) volumeLayout.findViewById(R.id.volumeValue);
			mVolumeSeek = (SeekBar) volumeLayout.findViewById(R.id.volumeSeek);
			// 74 matches the clamp in setVolume and getVolume and the range check in
			// NfcSettingDialog.
			mVolumeSeek.setMax(74);
			mVolumeSeek.setOnSeekBarChangeListener(mSeekBarListner);

			// Shows the current device volume without sending it back, because isSet is false.
			setVolume(volume, false);
		} else {
			mView.findViewById(R.id.nfc_setting_dialog_volume_layout).setVisibility(View.GONE);
			volumeLayout.setVisibility(View.GONE);
		}
	}

	private void initSleep() {
		// Sleep Array生成&Spinner生成
		if (mSleepTask != null && mSleepTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSleepTask.cancel(true);
		}
		mSleepTask = new SleepTask();
		mSleepTask.execute((Void) null);
	}

	/*
	 * Volume・Sleep設定の有効/無効を切り替える
	 */
	private void setAllEnable(boolean value) {
		Common.setEnable(mContext, mVolumeCheck, value);
		// Controls under an unchecked box are left alone, so turning power on does not enable a
		// volume bar the user has not ticked.
		if (mVolumeCheck != null && mVolumeCheck.isChecked()) {
			setVolumeEnable(value);
		}
		Common.setEnable(mContext, mSleepCheck, value);
		if (mSleepCheck != null && mSleepCheck.isChecked()) {
			setSleepEnable(value);
		}
	}

	/*
	 * Volume true/false
	 */
	private void setVolumeEnable(boolean value) {
		Common.setEnable(mContext, mVolumeValueTxt, value);
		Common.setEnable(mContext, mVolumeSeek, value);
		Common.setEnable(mContext, mVolumeDownBtn, value);
		Common.setEnable(mContext, mVolumeUpBtn, value);
	}

	/*
	 * Sleep true/false
	 */
	private void setSleepEnable(boolean value) {
		Common.setEnable(mContext, mSleepSpinner, value);
	}

	private class SleepTask extends AsyncTask<Void, Void, ArrayList<Integer>> {

		@Override
		protected ArrayList<Integer> doInBackground(Void... params) {
			ArrayList<Integer> supportSleepArray = Common.getInstance().getSupportedSleepArray();
			// 無し以外のSleep設定が保持されていなかった場合は再取得する
			if (supportSleepArray == null || supportSleepArray.size() <= 1) {
				if (supportSleepArray == null) {
					supportSleepArray = new ArrayList<Integer>();
				}
				// The list is filled in place and stored back in Common, so later dialogs reuse it
				// without another query.
				CommonControl.getSupportedSleepTimer(mContext, supportSleepArray);
				Common.getInstance().setSupportedSleepArray(supportSleepArray);
			}
			return supportSleepArray;
		}

		@Override
		protected void onPostExecute(ArrayList<Integer> supportSleepArray) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// With one entry or none the spinner stays empty, so mSleepValue remains -2 even if
			// the box is checked.
			if (supportSleepArray != null && 1 < supportSleepArray.size()) {
				// 無し以外のSleep設定時間があった場合にメニュー生成
				mSleepArray.addAll(supportSleepArray);
				for (int value : mSleepArray) {
					adapter.add(Common.getSupportedTimeForDisp(mContext, value));
				}
			}
			mSleepCheck = (CheckBox) mView.findViewById(R.id.nfc_setting_dialog_sleep_check_box);
			mSleepCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					setSleepEnable(isChecked);
				}
			});

			mSleepSpinner = (Spinner) mView.findViewById(R.id.nfc_setting_dialog_sleep_spinner);
			mSleepSpinner.setAdapter(adapter);
			mSleepSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					// pos indexes mSleepArray because the adapter was filled from it in the same
					// order.
					mSleepValue = mSleepArray.get(pos);
				}
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			// The spinner replaces the progress indicator once the list is known.
			mSleepSpinner.setVisibility(View.VISIBLE);
			mView.findViewById(R.id.nfc_setting_dialog_sleep_progress).setVisibility(View.GONE);
		}
	}
}
