/*
 * Builds the context menu dialog for an artist row: a scrolling marquee title above a list of
 * strings taken from the array resource mMenuId. There are three constructors: search, which sets
 * mIsSearch and keeps the fragment as a MusicSearchFragment; plain list; and full, which sets
 * mIsFull. A tap starts playback through CommonStartPlay, adds tracks to the play queue, or adds
 * them to a playlist, then dismisses; in demo mode it only dismisses. startPlayback reads mIsAll,
 * set by the last tap, to choose between playing every artist and playing the one in mLstCon.
 */
package com.draratro.ANAP.functions.artists;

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
import com.draratro.ANAP.functions.playback.PlaybackActivity;
import com.draratro.ANAP.functions.search.MusicSearchFragment;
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

public class ArtistsContextDialogFragment extends DialogFragment {
    private Context mContext;
    private CommonFragmentActivity mActivity;
    private String mTitle;
    private ListCondition mLstCon;
    private Handler mHandler = new Handler();
    /**
     * Stays -1 unless a constructor supplies a row position. Position 0 together with the
     * all-artists play text selects the play-all branch.
     */
    private int mPosition = -1;
    private int mMenuId = R.array.menu_songs;
    private boolean mIsAll = false;

    private FunctionFragment mFragment = null;
    private MusicSearchFragment mMusicSearchFragment = null;
    private int mSearchPlace = -1;
    private CommonDispInfo mCommonDispInfo = new CommonDispInfo();
    private boolean mIsSearch = false;

    private boolean mIsFull = false;

    /**
     * No-argument constructor leaves context and activity null; onCreateDialog then takes them
     * from the hosting activity.
     */
    public ArtistsContextDialogFragment() {}

    /**
     * The given fragment is cast to MusicSearchFragment, so passing any other FunctionFragment
     * throws ClassCastException here.
     */
    public ArtistsContextDialogFragment(final Context context, final CommonFragmentActivity activity, final FunctionFragment fragment, final String title,
                                        final int position, final int menuId, final ListCondition lstCon, final int searchPlace, final CommonDispInfo commonDispInfo) {

        mContext = context;
        mActivity = activity;
        mFragment = fragment;
        mTitle = title;
        mPosition = position;
        mMenuId = menuId;
        mLstCon = lstCon;
        mMusicSearchFragment = (MusicSearchFragment) fragment;
        mSearchPlace = searchPlace;
        mCommonDispInfo = commonDispInfo;
        mIsSearch = true;
    }

    public ArtistsContextDialogFragment(final Context context, final CommonFragmentActivity activity, final FunctionFragment fragment, final String title,
                                        final int position, final int menuId, final ListCondition lstCon, final CommonDispInfo commonDispInfo) {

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
     * mPosition stays -1, mMenuId stays menu_songs and mCommonDispInfo stays a fresh default, so
     * the play-all branch cannot match in this mode.
     */
    public ArtistsContextDialogFragment(final Context context, final CommonFragmentActivity activity, final String title, final ListCondition lstCon) {

        mContext = context;
        mActivity = activity;
        mTitle = title;
        mLstCon = lstCon;

        mIsFull = true;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Only the activity and context are recovered here. The title, list condition and menu
        // fall back to their field defaults.
        if (mActivity == null) {
            mActivity = (CommonFragmentActivity) getActivity();
            mContext = mActivity;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        final View customTitle = mActivity.getLayoutInflater().inflate(R.layout.context_title, null);

        final ViewFlipper flipper = (ViewFlipper) customTitle.findViewById(R.id.flipperTitle);
        final MarqueeView dialogTitle = (MarqueeView) customTitle.findViewById(R.id.menu_title);
        Common.startMarquee(mContext, mActivity.getHandler(), dialogTitle, mTitle, flipper);

        builder.setCustomTitle(customTitle);

        final View view = mActivity.getLayoutInflater().inflate(R.layout.context_list, null);

        final ListView list = (ListView) view.findViewById(R.id.list);
        list.setOnItemClickListener(mListner);

        // The listener reads the same array again by position, so the list order must match the
        // array order.
        final String[] menuItems = getResources().getStringArray(mMenuId);

        final ArrayList<String> data = new ArrayList<String>();
        for (int i = 0; i < menuItems.length; i++) {
            data.add(menuItems[i]);
        }

        final ContextAdapter adapter = new ContextAdapter(mContext, data, R.string.MBAPID_ARTISTSCONTXT_MENU2, R.string.MBAPID_ARTISTSCONTXT_MENU3);
        list.setAdapter(adapter);

        builder.setView(view);

        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    private AdapterView.OnItemClickListener mListner = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            if (CommonPreference.getInstance().isDemoMode(mContext)) {
                dismiss();
            } else {
                final String[] menuArray = getResources().getStringArray(mMenuId);
                final String menuStr = menuArray[position];

                // Play-all requires three things: the all-artists play text, row position 0, and
                // not being in search mode. mIsAll = true makes startPlayback pass maxNum -1.
                if (menuStr.equals(getString(R.string.MBAPID_ALLARTISTSCONTXT_MENU1)) && (mPosition == 0) && !mIsSearch) {
                    mIsAll = true;
                    final CommonStartPlay startPlay = new CommonStartPlay(mContext, mActivity, mFragment, mPosition, getFragmentManager());
                    startPlay.startPlay();

                } else if (menuStr.equals(getString(R.string.MBAPID_ARTISTSCONTXT_MENU1))) {
                    mIsAll = false;
                    final CommonStartPlay startPlay = new CommonStartPlay(mContext, mActivity, mFragment, mPosition, getFragmentManager());
                    startPlay.startPlay();

                } else {
                    final ArrayList<ListAreaAudio> audioData = new ArrayList<ListAreaAudio>();
                    final ListCondition tempLstCon = new ListCondition(mLstCon);

                    // Tracks are gathered in one of three ways. Search mode queries by the id from
                    // mLstCon, full mode queries with the ids from getIdCategoryPlay, and a plain
                    // list asks CommonBoost for the audio in the condition.
                    if (mIsSearch) {
                        CommonDao.getInstance().getTrackIdOfCategory(mContext, 0, "", String.valueOf(tempLstCon.getId()), "", audioData,
                                false, true, mIsSearch);
                    } else {
                        if (mIsFull) {
                            final String genre = Common.getInstance().getIdCategoryPlay(1, 1);
                            String artist = Common.getInstance().getIdCategoryPlay(2, 1);
                            String album = Common.getInstance().getIdCategoryPlay(261, 1);
                            CommonDao.getInstance().getTrackIdOfCategory(mContext, 1, genre, artist, album, audioData, false, true, false);

                        } else {
                            CommonBoost.getInstance().getAudioInCategory(tempLstCon, audioData);
                        }
                    }
                    final PlayingAudioInfo playingAudio = CommonSoundInfo.getInstance().getAudioInfo();

                    // MENU2 queues with add mode 3 and MENU3 with add mode 4. Tracks are filtered
                    // by removeDislikeOrUnPlayableAndInitial before being handed to addPlayQueue.
                    if (menuStr.equals(getString(R.string.MBAPID_ARTISTSCONTXT_MENU2)) || menuStr.equals(getString(R.string.MBAPID_ARTISTSCONTXT_MENU3))) {
                        int addMode = -1;
                        if (menuStr.equals(getString(R.string.MBAPID_ARTISTSCONTXT_MENU2))) {
                            addMode = 3;
                        } else if (menuStr.equals(getString(R.string.MBAPID_ARTISTSCONTXT_MENU3))) {
                            addMode = 4;
                        }
                        Common.removeDislikeOrUnPlayableAndInitial(audioData);
                        Common.addPlayQueue(mContext, mHandler, audioData, playingAudio, addMode, 2);

                    } else if (menuStr.equals(getString(R.string.MBAPID_ARTISTSCONTXT_MENU4))) {
                        // Outside search mode, mMusicSearchFragment is null and mSearchPlace is -1
                        // when passed on.
                        Common.addToPlaylist(mContext, mTitle, audioData, mActivity, mMusicSearchFragment, mSearchPlace);
                    }
                }
                // Every non-demo tap ends by dismissing the dialog, whichever branch ran.
                dismiss();
            }
        }
    };

    /**
     * maxNum is -1 when mIsAll is set; otherwise it is the id from mLstCon (for example, id 42
     * gives maxNum 42). categoryPlay receives category 2 and the search flag. Only when it reports
     * success, the dialog came from search, and the host is a PlaybackActivity, is the search
     * fragment closed and its search string recorded for the playing audio.
     */
    public void startPlayback(final Context context, final Activity activity) {
        int maxNum = -1;

        if (!mIsAll) {
            final ListCondition lstCon = new ListCondition(mLstCon);
            maxNum = lstCon.getId();
        }
        final boolean canStartPlaybackActivity = Common.getInstance().categoryPlay(context, activity, mHandler, 2, maxNum, mCommonDispInfo, mIsSearch);

        if (canStartPlaybackActivity) {
            if (mMusicSearchFragment != null) {
                if (activity instanceof PlaybackActivity) {
                    mMusicSearchFragment.finishSearchFragment();

                    Common.getInstance().setSearchStrForPlaybackAudio(mMusicSearchFragment.getSearchStr());
                }
            }
        }
    }

}
