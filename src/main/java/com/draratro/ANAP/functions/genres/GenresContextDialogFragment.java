/*
 * Builds the long-press menu for a genre row as an AlertDialog, with a marquee title and one list
 * entry per string in the mMenuId array. A tap is resolved by comparing the chosen string with
 * resource strings. Play entries hand off to CommonStartPlay and set mIsAll. startPlayback, which
 * the host fragment forwards to, later reads that flag. The other entries collect the genre's
 * tracks into a ListAreaAudio list and either queue them or add them to a playlist. In demo mode a
 * tap only dismisses the dialog.
 */
package com.draratro.ANAP.functions.genres;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.functions.common.ContextAdapter;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonBoost;
import jp.co.draratro.lfx.anap.entity.CommonDispInfo;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.CommonStartPlay;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;
import jp.co.draratro.lfx.anap.entity.ListCondition;
import jp.co.draratro.lfx.anap.entity.PlayingAudioInfo;
import jp.co.draratro.lfx.anap.view.MarqueeView;

public class GenresContextDialogFragment extends DialogFragment {
	private Context mContext;
	private CommonFragmentActivity mActivity;
	private String mTitle;
	private Handler mHandler = new Handler();
	private ListCondition mLstCon;
	private int mPosition = -1;
	private int mMenuId = R.array.menu_songs;
	private boolean mIsAll = false;
	private FunctionFragment mFragment = null;
	private CommonDispInfo mCommonDispInfo = new CommonDispInfo();
	private boolean mIsFull = false;

	/**
	 * The no-argument form leaves context and activity null, so onCreateDialog takes them from
	 * getActivity. The title and condition stay null, and the menu stays menu_songs.
	 */
	public GenresContextDialogFragment(){}

	public GenresContextDialogFragment (Context context, CommonFragmentActivity activity,
			FunctionFragment fragment, String title, int position, int menuId, ListCondition lstCon,
			CommonDispInfo commonDispInfo)
	{
		mContext = context;
		mActivity = activity;
		mFragment = fragment;
		mTitle = title;
		mPosition = position;
		mMenuId = menuId;
		mLstCon = lstCon;
		mCommonDispInfo = commonDispInfo;
	}
	/**
	 * In this form mIsFull is true, so non-play entries gather tracks through CommonDao instead of
	 * the row's condition. mFragment stays null and mPosition stays -1, so the all-genres play
	 * branch cannot match.
	 */
	public GenresContextDialogFragment (Context context, CommonFragmentActivity activity,
			String title, ListCondition lstCon)
	{
		mContext = context;
		mActivity = activity;
		mTitle = title;
		mLstCon = lstCon;
		mIsFull = true;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// This fills in the context and activity when the dialog was created without them.
		if (mActivity == null) {
			mActivity = (CommonFragmentActivity) getActivity();
			mContext = mActivity;
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		//タイトルの設定
		View customTitle = mActivity.getLayoutInflater().inflate(R.layout.context_title, null);
		ViewFlipper flipper = (ViewFlipper) customTitle.findViewById(R.id.flipperTitle);
		MarqueeView dialogTitle = (MarqueeView) customTitle.findViewById(R.id.menu_title);
		Common.startMarquee(mContext, mActivity.getHandler(), dialogTitle, mTitle, flipper);
		builder.setCustomTitle(customTitle);

		View view = mActivity.getLayoutInflater().inflate(R.layout.context_list, null);
		ListView list = (ListView) view.findViewById(R.id.list);
		list.setOnItemClickListener(mListner);

		String[] ary = getResources().getStringArray(mMenuId);
		ArrayList<String> data = new ArrayList<String>();
		for (int i = 0; i < ary.length; i++) {
			data.add(ary[i]);
		}
		// The menu array is copied into a list for ContextAdapter, which also receives the string
		// ids of the two queue entries.
		ContextAdapter adapter = new ContextAdapter(mContext, data,
				R.string.MBAPID_GENRESCONTXT_MENU2,R.string.MBAPID_GENRESCONTXT_MENU3);
		list.setAdapter(adapter);

		builder.setView(view);
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}
	/**
	 * When mIsAll is false, the id comes from a copy of the row's condition. When it is true, the
	 * id stays -1, and that value is passed on to categoryPlay.
	 */
	public void startPlayback(Context context,Activity activity) {
		int id = -1;

		if(mIsAll == false){
			ListCondition lstCon = new ListCondition(mLstCon);
			id = lstCon.getId();
		}
		Common.getInstance().categoryPlay(mContext, mActivity, mHandler, 1, id,
				mCommonDispInfo, false);
	}

	private AdapterView.OnItemClickListener mListner = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (CommonPreference.getInstance().isDemoMode(mContext)) {
				GenresContextDialogFragment.this.dismiss();
				return;
			}
			// The position indexes the same string array that filled the adapter, so the tapped
			// text is recovered by re-reading it.
			String[] ary = getResources().getStringArray(mMenuId);
			String item =  ary[position];

			// Playing all genres is accepted only when the long-pressed row was position 0, the
			// list header.
			if(item.equals(getString(R.string.MBAPID_ALLGENRESCONTXT_MENU1))
					&& mPosition == 0){
				mIsAll = true;
				CommonStartPlay commonStartPlay = new CommonStartPlay(
						mContext, mActivity, mFragment, mPosition, getFragmentManager());
				commonStartPlay.startPlay();
			}
			else if(item.equals(getString(R.string.MBAPID_GENRESCONTXT_MENU1))){
				mIsAll = false;
				CommonStartPlay commonStartPlay = new CommonStartPlay(
						mContext, mActivity, mFragment, mPosition, getFragmentManager());
				commonStartPlay.startPlay();
			}
			else{
			//キューに追加、キューの次に再生、プレイリストに追加
			ArrayList<ListAreaAudio> area = new ArrayList<ListAreaAudio>();
			ListCondition cond = new ListCondition(mLstCon);
			// In full mode, the three ids from getIdCategoryPlay are passed straight to the track
			// lookup. Otherwise the tracks come from the stored condition.
			if(mIsFull){
				String genreId = Common.getInstance().getIdCategoryPlay(1,1);
				String artistId = Common.getInstance().getIdCategoryPlay(2,1);
				String albumId = Common.getInstance().getIdCategoryPlay(261,1);
				CommonDao.getInstance().getTrackIdOfCategory(mContext, 1, genreId, artistId, albumId, area, false, true, false);
			}
			else
			CommonBoost.getInstance().getAudioInCategory(cond, area);

			PlayingAudioInfo info = CommonSoundInfo.getInstance().getAudioInfo();
			// MENU2 maps to type 3 and MENU3 to type 4. Disliked or unplayable tracks are stripped
			// before the list goes to addPlayQueue.
			if(item.equals(getString(R.string.MBAPID_GENRESCONTXT_MENU2))
					|| item.equals(getString(R.string.MBAPID_GENRESCONTXT_MENU3))){
				int type = -1;
				if(item.equals(getString(R.string.MBAPID_GENRESCONTXT_MENU2)))
					type = 3;
				else if (item.equals(getString(R.string.MBAPID_GENRESCONTXT_MENU3)))
					type = 4;
				Common.removeDislikeOrUnPlayableAndInitial(area);
				Common.addPlayQueue(mContext, mHandler, area, info, type, 1);
			}
			else if (item.equals(getString(R.string.MBAPID_GENRESCONTXT_MENU4))) {
				// The dialog title is handed to addToPlaylist along with the collected tracks.
				Common.addToPlaylist(mContext, mTitle, area, mActivity, null, -1);
			}
			}
			// The dialog is dismissed after every branch, including taps on an entry that matches
			// no case.
			GenresContextDialogFragment.this.dismiss();
		}

	};



}
