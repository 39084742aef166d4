package com.draratro.ANAP.framework.functions;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.HAP.HDDAudioRemote.R;
import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.view.MarqueeView;

/**
 * 共通Activity
 */
@SuppressLint({"ClickableViewAccessibility", "HandlerLeak"})
public class CommonFragmentActivity extends	SherlockFragmentActivity	implements	FileTypeListener {
	private CommonFragmentActivity	mContext;
	private LayoutInflater 			mInflater;

	private Handler					mHandler		= new Handler();

	// DIALOG
	private boolean					mIsShowingPowerControlDialog	= false;
	private PowerControlDialogFragment	mPowerControlDialog				= null;
	private	ArrayList<Integer>		mSupportedSleepTime	=	new ArrayList<Integer>();

	// 検索履歴
	private class SearchHistoryInfo {
		// id
		private	int		id;
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}

		// word
		private String		word;
		public	String		getWord() {
			return word;
		}
		public	void		setWord(final String history) {
			this.word = history;
		}

		// date
		private	String		date;
		public	String		getDate() {
			return date;
		}
		public	void		setDate(final String date) {
			this.date = date;
		}

	}

	// 電源メニューダイアログListItem情報
	private static class ContextListItem {
		/**
		 * メニュー名
		 */
		String itemName;
		/**
		 * コンテキストダイアログ設定値(非表示時=空文字)
		 */
		String value;
		/**
		 * コンテキストダイアログプログレスバー表示有無
		 */
		boolean isProgressEnable;
	}

	// 電源ON、OFF操作・タイマー操作
	@SuppressLint("DefaultLocale")
	public class PowerControlDialogFragment extends DialogFragment {
		private	ItemAdapter mAdapter;
		private	ListView		mListView;
		private Dialog			mDialog;

		private ArrayList<String>	mData	=	new ArrayList<String>();
		private ArrayList<ContextListItem> mArray;

		/**
		 * Minute format: count and unit, e.g. "30 <min>".
		 */
		private static final	String SLEEP_TIME_MINUTE	= "%1$d %2$s";
		/**
		 * Hour format: hours, unit, minutes, unit.
		 */
		private static final	String SLEEP_TIME_HOUR		= "%1$d %2$s %3$d %4$s";

		@Override
		public void onDismiss(DialogInterface dialog) {
		    // Resets the flag so the power dialog can be shown again.
		    super.onDismiss(dialog);
			mIsShowingPowerControlDialog = false;
		}

		/**
		 * 電源メニュー選択時の処理
		 */
		private AdapterView.OnItemClickListener mListner  = new AdapterView.OnItemClickListener() {
			private	Dialog mSleepSettingDialog = null;
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// In demo mode a tap only closes the dialog and sends no command.
				if (CommonPreference.getInstance().isDemoMode(mContext)) {
					dismiss();
				} else {
					ContextListItem item = mAdapter.getItem(position);
					if (item == null) {
						// アイテムがNULLだったら以降処理しない
						dismiss();
					} else if (item.itemName.equals(getString(R.string.MBAPID_POWERCTRL_MENU1))) {
						// 電源ON/OFF切替
						changePowerStatus();

					} else if (item.itemName.equals(getString(R.string.MBAPID_POWERCTRL_MENU2))) {
						// スリープタイマ
						// 値がブランクだったら以降処理しない
						if (!item.value.isEmpty()) {
							showSetSleepDialog();
						}
					} else if (item.itemName.equals(getString(R.string.MBAPID_POWERCTRL_MENU3))) {
						// NFCダイアログ表示処理
						if (CommonPreference.getInstance().isOfflineMode(mContext)) {
							dismiss();
						} else {
							// NFCダイアログ表示
							Common.showNfcDialog(mContext, mHandler);
						}
					}
				}
			}

			private void changePowerStatus() {
				// 現在の電源状態と逆の状態でCommand発行
				int powerCtl;
				int msgSuccessId;
				int msgFailedId;
				int targetPowerStatus;

				// Power status 1 means on and is turned off; 0 and -2 are both turned on; any
				// other status gets a network error toast and closes the dialog.
				targetPowerStatus = CommonSoundInfo.getInstance().getPowerStatus();

				if (targetPowerStatus == 1) {
					powerCtl = 0;
					msgSuccessId = R.string.MBAPID_POWEROFF_MSG;
					msgFailedId = R.string.MBAPID_CNNTPOWOFFERR_MSG;
				} else if ((targetPowerStatus == 0)
						|| (targetPowerStatus == -2)) {

					powerCtl = 1;
					msgSuccessId = R.string.MBAPID_POWERON_MSG;
					msgFailedId = R.string.MBAPID_CNNTPOWONERR_MSG;
				} else {
					ToastUtil.showToast(mContext, R.string.MBAPID_NETWORKERR_MSG, Toast.LENGTH_SHORT);
					dismiss();
					return;
				}

				final int i_powerCtl = powerCtl;
				final int i1 = msgSuccessId;
				final int i2 = msgFailedId;
				// The power command runs on a worker thread; the toast and dismiss go back through
				// mHandler to the UI thread.
				Thread th = new Thread(new Runnable() {
					@Override
					public void run() {
						// If the fragment has been detached by then, getActivity() returns null.
						final	boolean result = CommonControl.setPowerStatus(getActivity(),i_powerCtl);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								int msgId;
								if(result) {
									msgId = i1;
								} else {
									msgId = i2;
								}
								ToastUtil.showToast(mContext, msgId, Toast.LENGTH_SHORT);
								dismiss();
							}
						});
					}
				});
				th.start();
			}

			/**
			 * スリープタイマ設定用画面を表示する。
			 */
			private void showSetSleepDialog() {
				// AlertDialogを生成
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				//TitleBar
				builder.setTitle(R.string.MBAPID_SLEEP_TITLE);
				// An empty list means getting the supported timers failed, so an error toast is
				// shown and no dialog is opened.
				if (mSupportedSleepTime != null && mSupportedSleepTime.size() > 0) {

					final String[] items = new String[mSupportedSleepTime.size()];
					for (int i = 0; i < mSupportedSleepTime.size(); i++) {
						int minute = mSupportedSleepTime.get(i);
						items[i] = Common.getSupportedTimeForDisp(mContext, minute);
					}

					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, final int which) {
							if (!checkPowerStatus()) {
								return;
							}
							// Progress
							final ContextListItem item = ((ItemAdapter)mListView.getAdapter()).getItem(1);
							item.value = ""; // Progressバー表示
							updateValue();
							Thread th = new Thread(new Runnable() {
								public void run() {
									// which is an index into items, built in the same order as
									// mSupportedSleepTime, so both map to the same entry.
									int minute = mSupportedSleepTime.get(which);
									boolean ret = CommonControl.setSleepTimer(mContext, minute);
									if (ret) {
										item.value = getSleepTime();
										updateValue();
									} else {
										mHandler.post(new Runnable(){
											public void run() {
												ToastUtil.showToast(mContext, R.string.MBAPID_NETWORKERR_MSG, Toast.LENGTH_SHORT);
											}
										});
									}
								}
							});
							th.start();
					        // mSleepSettingDialog is assigned after setItems, so it is set before
					        // any click can arrive.
					        mSleepSettingDialog.dismiss();
						}
					});
				} else {
					// スリープタイマ情報取得に失敗
					ToastUtil.showToast(mContext, R.string.MBAPID_NETWORKERR_MSG, Toast.LENGTH_SHORT);
					return;
				}
				mSleepSettingDialog = Common.createDialog(builder, true);
				mSleepSettingDialog.show();
			}
		};

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			// TitleBar
			View titlelayout = mInflater.inflate(R.layout.context_title, null);
			final String title = getString(R.string.MBAPID_POWERCTRL_TITLE);
			((MarqueeView)titlelayout.findViewById(R.id.menu_title)).setText(title);

			final ViewFlipper	flipper = (ViewFlipper)titlelayout.findViewById(R.id.flipperTitle);
			final MarqueeView dialogTitle = (MarqueeView)titlelayout.findViewById(R.id.menu_title);
			Common.startMarquee(mContext, mHandler, dialogTitle, title, flipper);
			builder.setCustomTitle(titlelayout);

			// Button
			builder.setNegativeButton(R.string.MBAPID_POWERCTRL_BTN1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dismiss();
				}
			});
			ContextListItem con   = null;

			View v = mInflater.inflate(R.layout.context_list, null);
			mListView = (ListView) v.findViewById(R.id.list);
			mListView.setOnItemClickListener(mListner);

			// Listの作成
			mArray = new ArrayList<ContextListItem>();

			// ContextListItem生成
			con = new ContextListItem();
			con.itemName = getString(R.string.MBAPID_POWERCTRL_MENU1);
			// Demo mode always shows the "on" text, without asking for the device state.
			int powerStatus = 1;
			// 電源ON/OFF状態取得
			if (!CommonPreference.getInstance().isDemoMode(mContext)) {
				powerStatus = CommonSoundInfo.getInstance().getPowerStatus();
			}

			if (powerStatus == 1) {
				con.value = getString(R.string.MBAPID_POWERCTRL_MENU1_VALUE1);
			} else {
				con.value = getString(R.string.MBAPID_POWERCTRL_MENU1_VALUE2);
			}
			con.isProgressEnable = false;

			mArray.add(con);
			mData.add(con.itemName);

			// ContextListItem生成
			con = new ContextListItem();
			con.itemName = getString(R.string.MBAPID_POWERCTRL_MENU2);
			// An empty value with isProgressEnable true shows a spinner until the sleep time is
			// loaded.
			con.value = ""; // 設定値が空のためProgressを出す
			con.isProgressEnable = true;

			mArray.add(con);
			mData.add(con.itemName);

			// NFC
			// NFC対応チェック
			if (Common.isNfcSupported(mContext) ) {
				// ContextListItem生成
				con = new ContextListItem();
				con.itemName = getString(R.string.MBAPID_POWERCTRL_MENU3);
				con.value = "" ;
				con.isProgressEnable = false;

				mArray.add(con);
				mData.add(con.itemName);
			}

			mAdapter = new ItemAdapter(getActivity(), 0, mArray);
			mListView.setAdapter(mAdapter);

			builder.setView(v);

			// スリープ設定
			// 電源チェック
			if (!checkPowerStatus() || CommonPreference.getInstance().isDemoMode(mContext)) {
				// 電源OFFまたはデモモード
				mArray.get(1).value = getString(R.string.MBAPID_SLEEP_MENU1);
				updateValue();
			} else {
				// Progress
				Thread th = new Thread(new Runnable() {
					// Runs off the UI thread. The dialog check skips the write if it was dismissed
					// while the timer list was fetched; notifyDataSetChanged is posted by
					// updateValue.
					public void run() {
						mSupportedSleepTime.clear();
						CommonControl.getSupportedSleepTimer(mContext, mSupportedSleepTime);
						if (mPowerControlDialog != null && mPowerControlDialog.getDialog() != null) {
							mArray.get(1).value = getSleepTime();
							updateValue();
						}
					}
				});
				th.start();
			}

			mDialog = Common.createDialog(builder, true);
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					// Clearing mDialog lets getDialog() report null after dismissal.
					mDialog = null;
				}
			});
	        return mDialog;
		}

		/**
		 * Returns the dialog built here, or null once it is dismissed; the sleep worker thread
		 * checks this to see whether the dialog is still open.
		 */
		@Override
		public Dialog getDialog() {
			return mDialog;
		}

		/**
		 * リストの表示をUIスレッドで更新する
		 */
		public void updateValue() {
			mHandler.post(new Runnable() {
				public void run() {
					mAdapter.notifyDataSetChanged();
				}
			});
		}

		/**
		 * Turns the device timer value in seconds into display text. -1 or under one minute shows
		 * the "off" text. Example: 5400 s gives hour 1 and min 30, shown with the one-hour unit
		 * text; 7500 s gives hour 2 and min 5, shown with the plural-hour unit text; 600 s gives
		 * 10 with the minute unit text.
		 */
		private String getSleepTime() {
			int second = CommonControl.getSleepTimer(mContext);
			// Integer division drops leftover seconds, so 59 s counts as 0 min.
			int hour = second/60/60;
			int min = (second/60)%60;
			Resources r = mContext.getResources();

			String sleepTime = new String();
			if (second == -1 || (hour == 0 && min == 0)) {
				// オフの場合
				sleepTime = r.getString(R.string.MBAPID_SLEEP_MENU1);
			} else {
				if (hour < 1) {
					sleepTime = String.format(SLEEP_TIME_MINUTE
									, min
									, r.getString(R.string.MBAPID_POWERCTRL_MENU2_VALUE1));
				} else if (hour == 1) {
					sleepTime = String.format(SLEEP_TIME_HOUR
									, hour
									, r.getString(R.string.MBAPID_POWERCTRL_MENU2_VALUE2)
									, min
									, r.getString(R.string.MBAPID_POWERCTRL_MENU2_VALUE1));
				} else {
					sleepTime = String.format(SLEEP_TIME_HOUR
									, hour
									, r.getString(R.string.MBAPID_POWERCTRL_MENU2_VALUE3)
									, min
									, r.getString(R.string.MBAPID_POWERCTRL_MENU2_VALUE1));
				}

			}
			return sleepTime;
		}

		//ItemAdapter
		public class ItemAdapter extends ArrayAdapter<ContextListItem> {
			private LayoutInflater mInflater;
			public ItemAdapter(Context context, int layout,
					List<ContextListItem> listDataSet) {
				super(context, layout, listDataSet);
				mInflater = (LayoutInflater) context.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ContextHolder holder = null;
				// Views are reused through ContextHolder stored in the tag, so findViewById runs
				// only on first inflate.
				if (null == convertView) {
					convertView = mInflater.inflate(R.layout.context_item, null);
					holder = new ContextHolder();
					holder.name = (TextView) convertView.findViewById(R.id.menu_title);
					holder.value = (TextView) convertView.findViewById(R.id.menu_value);
					holder.progress = (ProgressBar) convertView.findViewById(R.id.menu_value_progress);
					convertView.setBackgroundResource(R.drawable.bg_list_item);
					convertView.setTag(holder);
				} else {
					holder = (ContextHolder) convertView.getTag();
				}
				if (holder.name != null) {
					holder.name.setText(getItem(position).itemName);
				}
				//  値(設定値ブランクの場合、隠す)
				if (holder.value != null && !getItem(position).value.isEmpty()) {
					holder.value.setText(getItem(position).value);
					holder.value.setVisibility(View.VISIBLE);
					// The progress bar is hidden once a value exists, because the same view is
					// reused after loading.
					holder.progress.setVisibility(View.GONE);
				} else {
					holder.value.setText("");
					holder.value.setVisibility(View.GONE);
					// If isProgressEnable is false, the spinner's visibility is left unchanged, so
					// a reused view keeps its earlier spinner state.
					if (getItem(position).isProgressEnable == true) {
						holder.progress.setVisibility(View.VISIBLE);
					}
				}
				return convertView;
			} 
	
			private class ContextHolder {
				TextView name;
				TextView value;
				ProgressBar	progress;
			};

			@Override
			public ContextListItem getItem(int position) {
				return (ContextListItem) super.getItem(position);
			}
		}
	}
}
