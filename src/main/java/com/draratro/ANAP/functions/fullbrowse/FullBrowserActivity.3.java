package com.draratro.ANAP.functions.fullbrowse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.FileTypeListener;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.common.ListAreaAudioAdapter;
import com.draratro.ANAP.functions.common.ListConditionBrowseAdapter;
import com.draratro.ANAP.functions.playlists.AddToPlaylistsFragment;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.dao.ListConditionDao;
import jp.co.draratro.lfx.anap.dao.UnplayableDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonDispInfo;
import jp.co.draratro.lfx.anap.entity.CommonStartPlay;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;
import jp.co.draratro.lfx.anap.entity.ListCondition;

@SuppressLint("ClickableViewAccessibility")
public class FullBrowserActivity extends CommonFragmentActivity
        implements View.OnTouchListener, FileTypeListener {

    private ListView lvConArtist;
    private ListView lvConGenre;
    private ListView lvConAlbum;
    private ListView lvArea;

    private ListAreaAudioAdapter areaAudioAdapter;
    private ListConditionBrowseAdapter conArtistAdapter;
    private ListConditionBrowseAdapter conGenreAdapter;
    private ListConditionBrowseAdapter conAlbumAdapter;

    private ArrayList<ListAreaAudio> lstAreaAudioArray = new ArrayList<ListAreaAudio>();
    private ArrayList<ListCondition> lstConArtistArray = new ArrayList<ListCondition>();
    private ArrayList<ListCondition> lstConGenreArray = new ArrayList<ListCondition>();
    private ArrayList<ListCondition> lstConAlbumArray = new ArrayList<ListCondition>();

    private LinearLayout llCondition;
    private FrameLayout mSearchResult;
    private FrameLayout mAddPlayList;
    private View mllAddPlayList;
    private int mAddPlayListVisibility = View.GONE;

    private TextView mTextSelectGenre;        // GENREテキスト
    private TextView mTextSelectArtist;       // ARTISTテキスト
    private TextView mTextSelectAlbum;        // ALBUMテキスト
    private TextView mTextSelectTrack;        // TRACKテキスト
    private Thread thConArtist;
    private Thread thConGenre;
    private Thread thConAlbum;
    private Runnable runConArtist;
    private Runnable runConGenre;
    private Runnable runConAlbum;

    private ImageView mShuffleButton;
    private ImageView mRepeatButton;

    private CommonFragmentActivity mActivity;
    private Context mContext;
    private FunctionFragment mCurrentFragment;

    private String mExternalCondition = "";
    private String mCodecCondition = "";

    private int mCheckedGenreId = -1;
    private int mCheckedArtistId = -1;
    private int mCheckedAlbumId = -1;
    private int mPosition;
    private int mPlayId;
    private int mSensMeId;
    private int mPlayKind;

    private int posConGenre = -1;
    private int posConArtist = -1;
    private int posConAlbum = -1;
    private ArrayList<Integer> lstGenreRelatedRecent = new ArrayList<Integer>();
    private ArrayList<Integer> lstArtistRelatedRecent = new ArrayList<Integer>();
    private ArrayList<Integer> lstAlbumRelatedRecent = new ArrayList<Integer>();
    private int mGenreRelatedVisibleCount = 0;
    private int mArtistRelatedVisibleCount = 0;
    private int mAlbumRelatedVisibleCount = 0;
    private LinearLayout llGenreRelated;
    private LinearLayout llArtistRelated;
    private LinearLayout llAlbumRelated;
    private LinearLayout llGenreRelatedRecent;
    private LinearLayout llArtistRelatedRecent;
    private LinearLayout llAlbumRelatedRecent;
    private CommonDispInfo mCommonDispInfo = new CommonDispInfo();
    private float mFontSize;

    private boolean mIsDemoMode = false;

    private int mShuffleType = 0;

    private void setListViewInfo(boolean isAdd) {

        if (isAdd) {
            //Onclick
            lvArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                // A position of -1 is treated as "no track" throughout this handler. In that case
                // the selection text is cleared and no list entry is read.
                @Override
                public void onItemClick(AdapterView<?> adapterview, View view,
                        int position, long id) {
                    // Check whether the track is playable
                    if (position != -1
                            && lstAreaAudioArray.get(position)
                                    .getPlayable() == 0) {
                        // A track whose playable flag is 0 only gets an error toast. Nothing is
                        // stored and playback does not start.
                        UnplayableDao unpDao = new UnplayableDao();

                        String unpMsg = unpDao.getUnplayableErrorMessage(
                                mContext,
                                lstAreaAudioArray.get(position).getId());
                        ToastUtil.showToast(mContext, unpMsg, Toast.LENGTH_SHORT);

                    } else {

                        if (mIsDemoMode) {
                            // Demo mode needs the clicked view, so a null view ends the click here
                            // before any demo preference is written.
                            if (null == view) {
                                return;
                            }
                            int posId = 101;

                            if (-1 != position) {
                                posId = lstAreaAudioArray.get(position).getId();
                            }

                            CommonPreference.getInstance().setDemoPlayingTrackId(mActivity, posId);
                            CommonPreference.getInstance()
                                    .setDemoPlayingType(mActivity, "track");
                            CommonPreference.getInstance().setDemoPlayingState(mContext, 101);

                            // Enable the shuffle and repeat buttons
                            if (null != mShuffleButton) {
                                mShuffleButton.setVisibility(View.VISIBLE);
                            }
                            if (null != mRepeatButton) {
                                mRepeatButton.setVisibility(View.VISIBLE);
                            }

                            // When shuffle is 3 (disabled), switch it to 2
                            if (3 == mShuffleType) {
                                mShuffleType = 2;
                                CommonPreference.getInstance().setDemoPlayShuffle(mContext, mShuffleType);
                                // Store the new value and update the button
                                setShuffleButton(mShuffleType);
                            }

                            setDemoMiniPlayer();
                        }

                        if (-1 != position) {
                            // KeySelect
                            TextView textiView = (TextView) view
                                    .findViewById(R.id.txtListAreaName);
                            if (textiView != null) {
                                mTextSelectTrack
                                        .setText(textiView.getText());
                            }
                        } else {
                            mTextSelectTrack.setText("");
                            clearTextSelect();
                        }

                        mPosition = position;

                        // Both fields are read from the same "key_playback_id" extra. getExtras()
                        // must not be null here, so the activity has to be started with extras.
                        mPlayId = getIntent().getExtras().getInt("key_playback_id");
                        mSensMeId = getIntent().getExtras().getInt("key_playback_id");
                        mPlayKind = 2;
                        // In demo mode only the demo preferences and mini player change. Real
                        // playback through CommonStartPlay starts only outside demo mode.
                        if (!mIsDemoMode) {
                            CommonStartPlay commonSP = new CommonStartPlay(mContext,
                                    FullBrowserActivity.this, null, 0, getSupportFragmentManager());
                            commonSP.startPlay();
                        }
                    }
                }

            });

            lvConArtist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(
                        AdapterView<?> adapterview,
                        View view, int position, long id) {

                    lvArea.clearChoices();

                    mTextSelectTrack.setText("");

                    // The rank of this category decides which other selections become stale. At
                    // rank 0 both the genre and the album are cleared, and at rank 1 only the
                    // album is.
                    int myRank = CommonDao.getInstance().getRank(2);

                    if (myRank == 0) {
                        mCheckedGenreId = -1;
                        mCheckedAlbumId = -1;
                    } else if (myRank == 1) {
                        mCheckedAlbumId = -1;
                    }

                    // Choosing an item that is not yet checked resets the full-browse sort to type
                    // 2.
                    if (!conArtistAdapter.getItem(position).isChk()) {

                        // When condition is selected, set normal sort.
                        Common.getInstance()
                                .setSortTypeFullBrowse(2);

                    }

                    int type = 2;

                    // The related state is cleared before execConditionClick so it runs on a clean
                    // state. The position is stored first as well, since other code may read it.
                    clearRelatedStatus();

                    posConArtist = position;
                    execConditionClick(lstConArtistArray,
                            lvConArtist, thConArtist, runConArtist, position,
                            conArtistAdapter, mCommonDispInfo.getBeforeIds(type));

                    TextView textView = (TextView) view
                            .findViewById(R.id.txtName);
                    if (textView != null) {
                        mTextSelectArtist.setText(textView.getText());
                    }

                    // This runs after execConditionClick and reads lstConArtistArray at the same
                    // position, so that call must not shrink the list below position.
                    mCheckedArtistId = lstConArtistArray.get(position).getId();
                    mArtistRelatedVisibleCount =
                            addRelatedRecentList(
                                    position, lstConArtistArray, lstArtistRelatedRecent,
                                    llArtistRelatedRecent, lvConArtist, llArtistRelated,
                                    2, mArtistRelatedVisibleCount);

                }
            });

            lvConGenre.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(
                        AdapterView<?> adapterview,
                        View view, int position, long id) {

                    lvArea.clearChoices();

                    mTextSelectTrack.setText("");

                    // With the genre at rank 1, the artist rank decides which remaining selection
                    // is cleared: the album when the artist rank is 0, otherwise the artist.
                    int myRank = CommonDao.getInstance().getRank(1);

                    if (myRank == 0) {
                        mCheckedArtistId = -1;
                        mCheckedAlbumId = -1;
                    } else if (myRank == 1) {

                        int artistRank = CommonDao.getInstance().getRank(2);

                        if (artistRank == 0) {
                            mCheckedAlbumId = -1;
                        } else {
                            mCheckedArtistId = -1;
                        }

                    }

                    if (!conGenreAdapter.getItem(position).isChk()) {

                        // When condition is selected, set normal sort.
                        Common.getInstance()
                                .setSortTypeFullBrowse(2);
                    }

                    DevLog.writeStartLog();

                    int type = 1;
                    clearRelatedStatus();

                    posConGenre = position;
                    execConditionClick(
                            lstConGenreArray, lvConGenre, thConGenre,
                            runConGenre, position, conGenreAdapter,
                            mCommonDispInfo.getBeforeIds(type));

                    TextView textView = (TextView) view
                            .findViewById(R.id.txtName);
                    if (textView != null) {
                        mTextSelectGenre.setText(textView.getText());
                    }

                    mCheckedGenreId = lstConGenreArray.get(position).getId();
                    mGenreRelatedVisibleCount =
                            addRelatedRecentList(position, lstConGenreArray, lstGenreRelatedRecent,
                                    llGenreRelatedRecent, lvConGenre, llGenreRelated,
                                    1, mGenreRelatedVisibleCount);

                }
            });

            lvConAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(
                        AdapterView<?> adapterview,
                        View view, int position, long id) {

                    selectAlbum(position);
                }
            });

            lvArea.setOnItemLongClickListener(mContextMenuListner);
            lvConArtist.setOnItemLongClickListener(mContextMenuListner);
            lvConGenre.setOnItemLongClickListener(mContextMenuListner);
            lvConAlbum.setOnItemLongClickListener(mContextMenuListner);

            lvArea.setAdapter(areaAudioAdapter);
            lvConArtist.setAdapter(conArtistAdapter);
            lvConGenre.setAdapter(conGenreAdapter);
            lvConAlbum.setAdapter(conAlbumAdapter);
        } else {

            // Touch listeners, click listeners and adapters are all removed so the list views keep
            // no references to this activity or its data.
            lvArea.setOnTouchListener(null);
            lvConArtist.setOnTouchListener(null);
            lvConGenre.setOnTouchListener(null);
            lvConAlbum.setOnTouchListener(null);

            lvArea.setOnItemClickListener(null);
            lvConArtist.setOnItemClickListener(null);
            lvConGenre.setOnItemClickListener(null);
            lvConAlbum.setOnItemClickListener(null);

            lvArea.setAdapter(null);
            lvConArtist.setAdapter(null);
            lvConGenre.setAdapter(null);
            lvConAlbum.setAdapter(null);
        }
    }

    /**
     * Shared album selection logic, kept apart from the click listener so it can be called without
     * a view. The album name comes from ListConditionDao rather than from a row's text view.
     */
    private void selectAlbum(int position) {
        lvArea.clearChoices();

        mTextSelectTrack.setText("");

        // At album rank 0, the genre and artist choices are cleared. At any other rank they are
        // kept.
        int myRank = CommonDao.getInstance().getRank(261);

        if (myRank == 0) {
            mCheckedGenreId = -1;
            mCheckedArtistId = -1;

        }
        if (!conAlbumAdapter.getItem(position).isChk()) {
            // When condition is selected, set normal sort.
            Common.getInstance().setSortTypeFullBrowse(2);
        }
        int type = 261;

        clearRelatedStatus();

        posConAlbum = position;

        execConditionClick(
                lstConAlbumArray,
                lvConAlbum, thConAlbum, runConAlbum, position,
                conAlbumAdapter, mCommonDispInfo.getBeforeIds(type));

        mCheckedAlbumId = lstConAlbumArray.get(position).getId();
        String albumName = ListConditionDao.selectCategoryName(mCheckedAlbumId,
                lstConAlbumArray.get(position).getType());
        mTextSelectAlbum.setText(albumName);
        mAlbumRelatedVisibleCount = addRelatedRecentList(position, lstConAlbumArray,
                lstAlbumRelatedRecent, llAlbumRelatedRecent, lvConAlbum, llAlbumRelated,
                261, mAlbumRelatedVisibleCount);
    }

    /**
     * Records the chosen condition in its recent list and returns the new count of visible related
     * entries. The caller must store the returned value back into its own counter, because an int
     * passed in cannot be updated here.
     */
    private int addRelatedRecentList(int position, ArrayList<ListCondition> lstConArray,
                                     ArrayList<Integer> lstRelatedRecent, LinearLayout llRelatedRecent,
                                     ListView lvCon, LinearLayout llRelated, int type, int visibleCount) {

        clearRelatedBackGround();

        ListCondition con = new ListCondition(lstConArray.get(position));
        int Id = con.getId();
        int t = lstRelatedRecent.size();

        // An Id already in the recent list leaves the list and the views untouched and returns the
        // count unchanged, so the same entry is never shown twice.
        for (int i = 0; i < t; i++) {
            int already = lstRelatedRecent.get(i);
            if (already == Id) {
                return visibleCount;
            }
        }

        // Keep at most five recent entries
        if (5 <= t) {
            if (llRelatedRecent.getChildAt(0).getVisibility() == View.VISIBLE) {
                visibleCount--;
            }

            lstRelatedRecent.remove(0);
            llRelatedRecent.removeViewAt(0);
        }

        lstRelatedRecent.add(Integer.valueOf(Id));
        int lastPos = lstRelatedRecent.size() - 1;

        // The type codes match the callers: 1 reads the genre rank, 2 the artist rank and 261 the
        // album rank. Any other value leaves rank at 0, so no footer is ever added.
        int rank = 0;
        if (type == 1) {
            rank = CommonDao.getInstance().getGenreRank();
        } else if (type == 2) {
            rank = CommonDao.getInstance().getArtistRank();
        } else if (type == 261) {
            rank = CommonDao.getInstance().getAlbumRank();
        }

        int related = setRelated(lastPos, mExternalCondition, mCodecCondition, lstRelatedRecent,
                llRelatedRecent, type);

        // A result of 0 from setRelated makes the new entry count as visible. The footer is added
        // only on the first visible entry, and only when the rank is above 0. This keeps
        // addFooterView from running again for a list that already has it.
        if (related == 0) {
            if (visibleCount == 0 && rank > 0) {
                lvCon.addFooterView(llRelated, null, false);
            }
            visibleCount++;
        }
        return visibleCount;
    }

    @Override
    public void addPlaylist(ArrayList<ListAreaAudio> ids, String title, String breadCrumb,
                            FunctionFragment fromFragment) {

        // ADD playlist
        DevLog.i("add Playlist");

        // An empty or null list opens nothing. It shows the no-playable-content message and
        // returns to the condition layout.
        if (ids != null && ids.size() > 0) {

            FragmentTransaction fr = this.getSupportFragmentManager()
                    .beginTransaction();

            fr.replace(R.id.flAddPlaylist, new AddToPlaylistsFragment(
                    ids, title, fromFragment));
            fr.addToBackStack(null);
            // commitAllowingStateLoss lets the playlist screen open even after the state has been
            // saved, at the cost that the transaction may be lost if the activity is recreated.
            fr.commitAllowingStateLoss();

            setViewVisibility(true);
        } else {

            ToastUtil.showToast(mContext,
                    getString(R.string.MBAPID_NOPLAYABLECONTENTERR_MSG), Toast.LENGTH_SHORT);
            setViewVisibility(false);
        }
    }

    /**
     * true shows the add-playlist layout and hides the condition layout. false does the reverse.
     * Exactly one of the two is ever visible.
     */
    public void setViewVisibility(boolean isMain) {

        if (isMain) {
            mllAddPlayList.setVisibility(View.VISIBLE);
            llCondition.setVisibility(View.GONE);
        } else {
            mllAddPlayList.setVisibility(View.GONE);

            llCondition.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setSearchVisibility(boolean isVisible) {

        setSearchVisibility(isVisible, null);

    }

    @Override
    public void setSearchVisibility(boolean isVisible, FunctionFragment from) {

        // The add-playlist visibility is saved before the search result is shown, so closing the
        // search can restore it exactly.
        if (isVisible) {
            mAddPlayListVisibility = mAddPlayList.getVisibility();
            mSearchResult.setVisibility(View.VISIBLE);
            setViewVisibility(true);
        } else {
            mAddPlayList.setVisibility(mAddPlayListVisibility);
            mSearchResult.setVisibility(View.GONE);
            setViewVisibility(false);

            // Closing the search drops the current fragment, so the next back press with nothing
            // open finishes the activity.
            mCurrentFragment = null;
        }
    }

    public boolean isVisibleSearch() {

        boolean visible = false;

        // A null mSearchResult, as before the layout is set up, reports the search as not visible.
        if (null != mSearchResult) {

            if (mSearchResult.getVisibility() == View.VISIBLE) {
                visible = true;
            } else {
                visible = false;
            }
        }
        return visible;
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open search view. With no current fragment, it finishes the
        // activity. Otherwise the fragment may consume the event itself, and only if it does not
        // does the layout go back to the condition view before default handling.
        if (isSearchViewVisible()) {

            closeSearchView(0);
        } else {

            if (mCurrentFragment == null) {

                finish();
            } else if ((mCurrentFragment == null || !(mCurrentFragment instanceof FunctionFragment))
                    || !mCurrentFragment.onBackPressed()) {

                setViewVisibility(false);

                super.onBackPressed();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        DevLog.writeStartLog();

        // The theme and window feature must be set before super.onCreate, since window features
        // cannot be requested after the content has been set up.
        setTheme(R.style.Theme_Sherlock_Transparent);
        super.requestWindowFeature(9L);

        super.onCreate(savedInstanceState);

        mActivity = this;
        mContext = this;

        mIsDemoMode = CommonPreference.getInstance().isDemoMode(mContext);

        mExternalCondition = CommonControl
                .getExternalStorageConditions(mContext);
        mCodecCondition = CommonControl.getCodecCondition(mContext,
                CommonDao.AUDIO_TBL_S);

        // The genre, artist and album selections held in CommonDao are cleared before
        // createActivity, so a new screen does not start from an earlier filter.
        CommonDao.getInstance().clearSelectGenre();
        CommonDao.getInstance().clearSelectArtist();
        CommonDao.getInstance().clearSelectAlbum();

        createActivity();

        // set font size
        mFontSize = CommonPreference.getInstance().getFullBrowseFontSize(mContext);

        // Check value
        if (mFontSize < 15.0F
                || 30.0F < mFontSize) {

            mFontSize = 21.0F;
        }

        setFontSize(mFontSize);
    }
}
