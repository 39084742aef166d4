package com.draratro.ANAP.functions.fullbrowse;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.FileTypeListener;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.functions.common.ListConditionBrowseAdapter;
import com.draratro.ANAP.functions.common.SimpleAdapter;
import com.draratro.ANAP.functions.common.WaitDialog;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;
import java.util.TimerTask;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.dao.ListConditionDao;
import jp.co.draratro.lfx.anap.dao.SensMeDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonBoost;
import jp.co.draratro.lfx.anap.entity.ListCondition;
import jp.co.draratro.lfx.anap.view.MarqueeView;

/*
 * 全曲ブラウズ画面
 */

@SuppressLint("ClickableViewAccessibility")
public class FullBrowserActivity extends CommonFragmentActivity implements View.OnTouchListener, FileTypeListener {

	// コンテキスト
	private Context mContext;

	// フラグ
	private boolean mRelatedClicked = false;

	// 外部絞り込み条件
	private String mExternalCondition = "";

	// コーデック絞り込み条件
	private String mCodecCondition = "";

	// 選択されたジャンルID
	private int mCheckedGenreId = -1;

	// 選択されたアーティストID
	private int mCheckedArtistId = -1;

	// 選択されたアルバムID
	private int mCheckedAlbumId = -1;

	// リスト
	private ListConditionBrowseAdapter conGenreAdapter;
	private ListConditionBrowseAdapter conArtistAdapter;
	private ListConditionBrowseAdapter conAlbumAdapter;

	// 各リスト
	private ListView lvConGenre;
	private ListView lvConArtist;
	private ListView lvConAlbum;

	// 関連情報フッター
	private LinearLayout llGenreRelated;
	private LinearLayout llArtistRelated;
	private LinearLayout llAlbumRelated;

	// 最近の関連情報
	private LinearLayout llGenreRelatedRecent;
	private LinearLayout llArtistRelatedRecent;
	private LinearLayout llAlbumRelatedRecent;

	// SENS ME
	private LinearLayout llGenreRelatedSensMe;
	private LinearLayout llArtistRelatedSensMe;
	private LinearLayout llAlbumRelatedSensMe;

	// リスト
	private ArrayList<Integer> lstGenreRelatedRecent = new ArrayList<Integer>();
	private ArrayList<Integer> lstArtistRelatedRecent = new ArrayList<Integer>();
	private ArrayList<Integer> lstAlbumRelatedRecent = new ArrayList<Integer>();
	private ArrayList<Integer> lstGenreRelatedSensMe = new ArrayList<Integer>();
	private ArrayList<Integer> lstArtistRelatedSensMe = new ArrayList<Integer>();
	private ArrayList<Integer> lstAlbumRelatedSensMe = new ArrayList<Integer>();

	// 関連情報の表示件数
	private int mGenreRelatedVisibleCount = 0;
	private int mArtistRelatedVisibleCount = 0;
	private int mAlbumRelatedVisibleCount = 0;

	// ハンドラ
	private Handler mHandler;

	// インスタンス保存済みフラグ
	private boolean mIsOnSaveInstance = false;

	/**
	 * SortValueDialog クラス
	 *
	 */
	@SuppressLint("ValidFragment")
	public class SortValueDialog extends DialogFragment {

		private int type = -1;

		private int position = -1;
		private Context context;
		private String[] array;

		/**
		 * The framework uses this constructor when it recreates the fragment. Context, array and
		 * type then keep their defaults, and type stays -1.
		 */
		public SortValueDialog() {
			//何もしない
		}

		/**
		 * type selects both where the starting sort comes from and which sort method runs on
		 * confirm.
		 */
		public SortValueDialog(final Context con, final int type, final String[] array) {
			this.context = con;
			this.array = array;
			this.type = type;
		}

		@Override
		public Dialog onCreateDialog(final Bundle savedInstanceState) {
			// インスタンス生成

			final AlertDialog.Builder builder = new AlertDialog.Builder(context);

			final View customTitle = FullBrowserActivity.this.getLayoutInflater().inflate(R.layout.context_title, null);
			// Type 261 takes the saved album sort from preferences and type 264 takes the current
			// full-browse track sort. Any other type leaves position at -1.
			if (type == 261) {
				position = CommonPreference.getInstance().getSortFullBrowseAlbum(context);
			} else if (type == 264) {
				position = Common.getInstance().getSortTypeFullBrowse();
			}
			final String title = getString(R.string.MBAPID_OPTALBUMSORT_TITLE);

			// set dialog title
			final MarqueeView titleView = (MarqueeView) customTitle.findViewById(R.id.menu_title);
			titleView.setText(title);
			builder.setCustomTitle(customTitle);

			// set dialog positive button
			builder.setPositiveButton(R.string.MBAPID_OPTALBUMSORT_BTN2, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// With no valid choice (-1 or out of range), pressing this button neither
					// sorts nor dismisses the dialog.
					if (position >= 0 && array != null) {
						if (array.length > position) {
							String s = array[position];

							// 選択された表示文字列をソート種別に変換する
							int mode = 0;

							// Display strings map to sort modes in a fixed order that is not
							// numeric order. VALUE6 is 5 and MENU9 and MENU10 are 8 and 9. A
							// string that matches nothing falls back to mode 0.
							if (getString(R.string.MBAPID_BRWSOPTION_MENU6_VALUE1).equals(s)) {
								mode = 0;
							} else if (getString(R.string.MBAPID_BRWSOPTION_MENU6_VALUE6).equals(s)) {
								mode = 5;
							} else if (getString(R.string.MBAPID_BRWSOPTION_MENU6_VALUE2).equals(s)) {
								mode = 1;
							} else if (getString(R.string.MBAPID_BRWSOPTION_MENU6_VALUE7).equals(s)) {
								mode = 6;
							} else if (getString(R.string.MBAPID_BRWSOPTION_MENU6_VALUE3).equals(s)) {
								mode = 2;
							} else if (getString(R.string.MBAPID_BRWSOPTION_MENU6_VALUE8).equals(s)) {
								mode = 7;
							} else if (getString(R.string.MBAPID_BRWSOPTION_MENU6_VALUE4).equals(s)) {
								mode = 3;
							} else if (getString(R.string.MBAPID_BRWSOPTION_MENU6_VALUE5).equals(s)) {
								mode = 4;
							} else if (getString(R.string.MBAPID_OPTTRACKSORT_MENU9).equals(s)) {
								mode = 8;
							} else if (getString(R.string.MBAPID_OPTTRACKSORT_MENU10).equals(s)) {
								mode = 9;
							}

							// The same mode value is sent to albumSort for 261 and to trackSort
							// for 264. Both must read the modes the same way.
							if (type == 261) {
								albumSort(mode);
							} else if (type == 264){
								trackSort( mode );
							}

							SortValueDialog.this.dismiss();
						}
					}
				}
			});

			// set dialog negative button
			builder.setNegativeButton(R.string.MBAPID_OPTALBUMSORT_BTN1_1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SortValueDialog.this.dismiss();
					// Clearing position makes a later positive press before a new tap do nothing.
					position = -1;
				}
			});

			// set custom dialog area view
			final View view = FullBrowserActivity.this.getLayoutInflater().inflate(R.layout.context_list, null);
			final ListView list = (ListView) view.findViewById(R.id.list);
			final SimpleAdapter adapter = new SimpleAdapter(mContext, array);
			list.setAdapter(adapter);
			list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

			final String[] menu = getResources().getStringArray(R.array.menu_sort);
			int length = array.length;
			// position starts as an index into menu_sort. This loop turns it into the matching
			// index in array. If no entry matches, position keeps the menu_sort index.
			for (int i = 0; i < length; i++) {
				if (menu[position].equals(array[i])) {
					position = i;
					break;
				}
			}
			list.setItemChecked(position, true);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
					// A tap only records the choice. The sort is applied when the positive button
					// is pressed.
					SortValueDialog.this.position = position;
				}
			});
			builder.setView(view);

			// create dialog
			final Dialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			// set dialog title
			dialog.setTitle(title);
			return dialog;
		}
	}

	/**
	 * RelatedInfoTask クラス
	 *
	 */
	private class RelatedInfoTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(final Void... params) {
			// The SensMe lists are fetched off the UI thread. Each query returns at most num (5)
			// ids, filtered by the current external and codec conditions.
			final int timeZone = getTimeZoneOfSensMe();

			final SensMeDao dao = new SensMeDao();
			int num = 5;
			lstGenreRelatedSensMe = dao.selectGenreForRelated(mContext, timeZone, num, mExternalCondition, mCodecCondition);
			lstArtistRelatedSensMe = dao.selectArtistForRelated(mContext, timeZone, num, mExternalCondition, mCodecCondition);
			lstAlbumRelatedSensMe = dao.selectAlbumForRelated(mContext, timeZone, num, mExternalCondition, mCodecCondition);

			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			// These must match the status values returned by setRelated. Any other status is
			// neither counted nor removed.
			final int VISIBLE = 0;
			final int INVALID = 1;
			// Clearing the flag lets later timer ticks refresh the related info again.
			mRelatedClicked = false;

			// Footers are taken off before the rows are rebuilt, so no list carries a footer built
			// from old data.
			lvConGenre.removeFooterView(llGenreRelated);
			lvConArtist.removeFooterView(llArtistRelated);
			lvConAlbum.removeFooterView(llAlbumRelated);
			initRelatedInfoWithoutAddRecents();

			final ArrayList<Integer> invalidList = new ArrayList<Integer>();

			int status;
			int size;
			invalidList.clear();

			// Counts are reset on each run because every loop below adds to them.
			mGenreRelatedVisibleCount = 0;
			mArtistRelatedVisibleCount = 0;
			mAlbumRelatedVisibleCount = 0;

			size = lstGenreRelatedRecent.size();
			for (int i = 0; i < size; i++) {
				// The last argument is the category for this list: 1 genre, 2 artist, 261 album.
				// It has to match the list and layout passed with it.
				status = setRelated(i, mExternalCondition, mCodecCondition, lstGenreRelatedRecent, llGenreRelatedRecent, 1);
				if (status == VISIBLE) {
					mGenreRelatedVisibleCount++;
				} else if (status == INVALID) {
					invalidList.add(i);
				}
			}
			// Ids found invalid are removed only after the loop, so the indexes recorded during
			// the loop stay valid while it runs.
			removeInvalidId(invalidList, lstGenreRelatedRecent);

			size = lstGenreRelatedSensMe.size();
			for (int i = 0; i < size; i++) {
				status = setRelated(i, mExternalCondition, mCodecCondition, lstGenreRelatedSensMe, llGenreRelatedSensMe, 1);
				if (status == VISIBLE) {
					mGenreRelatedVisibleCount++;
				} else if (status == INVALID) {
					invalidList.add(i);
				}
			}
			removeInvalidId(invalidList, lstGenreRelatedSensMe);

			size = lstArtistRelatedRecent.size();
			for (int i = 0; i < size; i++) {
				status = setRelated(i, mExternalCondition, mCodecCondition, lstArtistRelatedRecent, llArtistRelatedRecent, 2);
				if (status == VISIBLE) {
					mArtistRelatedVisibleCount++;
				} else if (status == INVALID) {
					invalidList.add(i);
				}
			}
			removeInvalidId(invalidList, lstArtistRelatedRecent);

			size = lstArtistRelatedSensMe.size();
			for (int i = 0; i < size; i++) {
				status = setRelated(i, mExternalCondition, mCodecCondition, lstArtistRelatedSensMe, llArtistRelatedSensMe, 2);
				if (status == VISIBLE) {
					mArtistRelatedVisibleCount++;
				} else if (status == INVALID) {
					invalidList.add(i);
				}
			}
			removeInvalidId(invalidList, lstArtistRelatedSensMe);

			size = lstAlbumRelatedRecent.size();
			for (int i = 0; i < size; i++) {
				status = setRelated(i, mExternalCondition, mCodecCondition, lstAlbumRelatedRecent, llAlbumRelatedRecent, 261);
				if (status == VISIBLE) {
					mAlbumRelatedVisibleCount++;
				} else if (status == INVALID) {
					invalidList.add(i);
				}
			}
			removeInvalidId(invalidList, lstAlbumRelatedRecent);

			size = lstAlbumRelatedSensMe.size();
			for (int i = 0; i < size; i++) {
				status = setRelated(i, mExternalCondition, mCodecCondition, lstAlbumRelatedSensMe, llAlbumRelatedSensMe, 261);
				if (status == VISIBLE) {
					mAlbumRelatedVisibleCount++;
				} else if (status == INVALID) {
					invalidList.add(i);
				}
			}
			removeInvalidId(invalidList, lstAlbumRelatedSensMe);

			// The footer stays only when the category has a nonzero rank and at least one visible
			// related entry.
			if (CommonDao.getInstance().getRank(1) == 0 || mGenreRelatedVisibleCount == 0) {
				lvConGenre.removeFooterView(llGenreRelated);
			}
			if (CommonDao.getInstance().getRank(2) == 0 || mArtistRelatedVisibleCount == 0) {
				lvConArtist.removeFooterView(llArtistRelated);
			}
			if (CommonDao.getInstance().getRank(261) == 0 || mAlbumRelatedVisibleCount == 0) {
				lvConAlbum.removeFooterView(llAlbumRelated);
			}

		}
	}

	/**
	 * SensMe用タイマータスク
	 */
	private class SensMeTimerTask extends TimerTask {
		@Override
		public void run() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The timer fires off the UI thread, so the refresh is posted to mHandler. It
					// is skipped while mRelatedClicked is set.
					if (!mRelatedClicked) {
						setRelatedInfo();
					}
				}
			});
		}
	}

	/**
	 * UpdateTask クラス
	 *
	 */

	private class UpdateTask extends AsyncTask<Void, Void, Void> {
		private boolean updateAudio;

		private boolean updateGenre;
		private boolean updateArtist;
		private boolean updateAlbum;
		private WaitDialog waitDialog;

		public UpdateTask() {
			super();
			// Update flags are read when the task is built, so changes made after construction do
			// not affect this run.
			updateAudio = Common.getInstance().isUpdateAudio();

			updateGenre = Common.getInstance().isUpdateGenre();
			updateArtist = Common.getInstance().isUpdateArtist();
			updateAlbum = Common.getInstance().isUpdateAlbum();
		}

		@Override
		protected void onPreExecute() {
			// After the state is saved, showing a DialogFragment would throw. The task cancels
			// instead, and onCancelled runs in place of onPostExecute.
			if (mIsOnSaveInstance) {
				cancel(false);
				DevLog.e("UpdateTask Cancel");
			} else {
				// wait...
				waitDialog = new WaitDialog(mContext, R.string.MBAPID_PROCESSING_MSG);
				waitDialog.setVisibleText(true);
				waitDialog.show(getSupportFragmentManager(), WaitDialog.class.getSimpleName());
			  }
		}

		@Override
		protected Void doInBackground(final Void... params) {
			// Cancellation is checked between steps so a cancelled task stops early.
			if (updateAudio) {
      		  Common.getInstance().initTracksCount(mContext);
        	}
			if (isCancelled()) return null;
			
			if (updateGenre) {
				CommonControl.updateBoostGenre();
				// Each update flag is cleared only after its step completes. A step cut off by
				// cancellation stays pending for the next run.
				Common.getInstance().setUpdateGenre(false);
			}
			if (isCancelled()) return null;
			if (updateArtist) {
				CommonControl.updateBoostArtist();
				Common.getInstance().setUpdateArtist(false);
			}
			if (isCancelled()) return null;
			if (updateAlbum) {
				// The album list is rebuilt from a new list and then handed to CommonBoost in one
				// call.
				final ArrayList<ListCondition> con = new ArrayList<ListCondition>();
				ListConditionDao.selectAlbum(mContext, con);
				CommonBoost.getInstance().setAlbum(con);
				Common.getInstance().setUpdateAlbum(false);
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			int sortPlace = -1;
			final int sortType = CommonPreference.getInstance().getSortFullBrowseTrack( mContext );
			// sortPlace is 0 only when the saved track sort equals the current full-browse sort,
			// otherwise -1. For example, saved 3 and current 3 gives 0, while saved 3 and current
			// 5 gives -1.
			if( sortType == Common.getInstance().getSortTypeFullBrowse() ){
				sortPlace = 0;
			}
			// Each list is rebuilt only where a selection exists. -1 means nothing is selected.
			if (mCheckedGenreId != -1) {
				setListConditionAndListArea(conGenreAdapter, lvConGenre, 0, false, mCheckedGenreId, sortPlace);
			}
			if (mCheckedArtistId != -1) {
				setListConditionAndListArea(conArtistAdapter, lvConArtist, 0, false, mCheckedArtistId, sortPlace);
			}
			if (mCheckedAlbumId != -1) {
				setListConditionAndListArea(conAlbumAdapter, lvConAlbum, 0, false, mCheckedAlbumId, sortPlace);
			}
			// With nothing selected in any list, the view is rebuilt from the minimum rank.
			if (mCheckedGenreId == -1 && mCheckedArtistId == -1 && mCheckedAlbumId == -1 ) {
				setListConditionLocal( CommonDao.getInstance().getMinRank(), false );
			}

			// Related info is refreshed after the lists are rebuilt so it reflects the same data.
			setRelatedInfo();

			dismissDialog();
		}

		@Override
		protected void onCancelled() {
			dismissDialog();
		}

		private void dismissDialog() {
			// A wait dialog that was never shown, or was already dismissed, is skipped. Setting it
			// to null makes a repeat call do nothing.
			if (waitDialog != null && waitDialog.getDialog() != null) {
				waitDialog.onDismiss(waitDialog.getDialog());
				waitDialog = null;
			}
		}
	}
}
