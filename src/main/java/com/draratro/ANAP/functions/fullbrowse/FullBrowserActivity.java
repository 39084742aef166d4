package com.draratro.ANAP.functions.fullbrowse;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.FileTypeListener;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.functions.common.ListAreaAudioAdapter;
import com.draratro.ANAP.functions.common.ListConditionBrowseAdapter;
import com.draratro.ANAP.functions.tracks.TracksContextDialogFragment;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.entity.CommonDispInfo;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.CommonStartPlay;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;
import jp.co.draratro.lfx.anap.entity.ListCondition;
import jp.co.draratro.lfx.anap.view.MarqueeView;

@SuppressLint("ClickableViewAccessibility")
public class FullBrowserActivity extends CommonFragmentActivity implements View.OnTouchListener, FileTypeListener {

	private ArrayList<ListAreaAudio> lstAreaAudioArray = new ArrayList<ListAreaAudio>();
	private ArrayList<ListCondition> lstConArtistArray = new ArrayList<ListCondition>();
	private ArrayList<ListCondition> lstConGenreArray = new ArrayList<ListCondition>();
	private ArrayList<ListCondition> lstConAlbumArray = new ArrayList<ListCondition>();

	private FadeInTask mFadeInTask;

	/**
	 * Values for mPlayKind, showing where playback was started from.
	 */
	private static final int PLAY_KIND_MINIPLAYER = 0;
	private static final int PLAY_KIND_CATEGORY = 1;
	private static final int PLAY_KIND_TRACK = 2;
	private static final int PLAY_KIND_TRACK_SENSME = 3;

	private static final int RELATED_ID_KEY = R.string.RELATED_ID_KEY;
	private static final int RELATED_TYPE_KEY = R.string.RELATED_TYPE_KEY;

	private class FadeInTask extends TimerTask {
		@Override
		public void run() {
			// fadeInFooterBar runs on the Timer's thread, not the UI thread.
			fadeInFooterBar();
		}
	}

	private FunctionFragment mCurrentFragment;

	private LayoutInflater mInflater;
	private Handler mHandler;
	private Context mContext;
	private CommonFragmentActivity mActivity;

	// Differ the behavior of item click
	private boolean mRelatedClicked = false;

	// Holding search word
	private String mExternalCondition = "";

	private String mCodecCondition = "";

	// ListView
	private ListView lvArea;
	private ListView lvConAlbum;
	private ListView lvConArtist;
	private ListView lvConGenre;

	// LinearLayout
	private LinearLayout llCondition;

	// Adapter
	private ListAreaAudioAdapter areaAudioAdapter;
	private ListConditionBrowseAdapter conAlbumAdapter;
	private ListConditionBrowseAdapter conArtistAdapter;
	private ListConditionBrowseAdapter conGenreAdapter;

	// Condition loading
	private Runnable runConAlbum;
	private Runnable runConArtist;
	private Runnable runConGenre;
	private Thread thConAlbum;
	private Thread thConArtist;
	private Thread thConGenre;

	private float mFontSize;
	private int mPlayId;
	private int mPlayKind;
	private int mPosition;
	private int mSensMeId;

	// mini player
	private View mFooterBar;
	private ImageView mMiniJacket;
	private ImageView mRadioJacket;
	private MarqueeView mMiniTrackTitle;
	private MarqueeView mMiniRadioTitle;
	private MarqueeView mMiniAlbumName;
	private MarqueeView mMiniArtistName;
	private ImageView mPlayPq;
	private SeekBar mPlaySeek;
	private TextView mTotalTime;
	private TextView mNowTime;
	private ImageView mPrevButton;
	private ImageView mPlayButton;
	private ImageView mNextButton;
	private ImageView mRepeatButton;
	private ImageView mShuffleButton;
	private ImageView mHomeButton;
	private ImageView mFilterButton;
	private FrameLayout mAddPlayList;
	private FrameLayout mSearchResult;

	/**
	 * -1 means no track row has been long clicked yet.
	 */
	private int mLongClickPosition = -1;

	private int mAddPlayListVisibility = View.GONE;

	private View mllAddPlayList;
	private TextView mGenreCount;
	private TextView mArtistCount;
	private TextView mAlbumCount;
	private TextView mTrackCount;

	/**
	 * -1 means there is no track to jump to.
	 */
	private int mJumpTrackId = -1;

	private UpdateTask mUpdateTask = null;

	private ListConditionLocalTask mListConditionLocalTask = null;
	private RelatedInfoTask mRelatedInfoTask = null;

	// Focused
	private int mCheckedGenreId = -1;
	private int mCheckedArtistId = -1;
	private int mCheckedAlbumId = -1;

	// Demo
	private int mDemoTotalTime = 0;

	private LinearLayout mBackground;

	private TextView mTextSelectGenre;
	private TextView mTextSelectArtist;
	private TextView mTextSelectAlbum;
	private TextView mTextSelectTrack;

	private int topPosition = -1;
	private int topPositionY = -1;
	private int posConGenre = -1;
	private int posConArtist = -1;
	private int posConAlbum = -1;

	private ViewFlipper mFlipper1;
	private ViewFlipper mFlipper2;
	private ViewFlipper mFlipper3;
	private ViewFlipper mFlipper4;

	private LinearLayout llGenreRelated;
	private LinearLayout llArtistRelated;
	private LinearLayout llAlbumRelated;

	private TextView tvGenreRelatedTitle;
	private TextView tvArtistRelatedTitle;
	private TextView tvAlbumRelatedTitle;

	private LinearLayout llGenreRelatedRecent;
	private LinearLayout llGenreRelatedSensMe;
	private LinearLayout llArtistRelatedRecent;
	private LinearLayout llArtistRelatedSensMe;
	private LinearLayout llAlbumRelatedRecent;
	private LinearLayout llAlbumRelatedSensMe;

	private ArrayList<Integer> lstGenreRelatedRecent = new ArrayList<Integer>();
	private ArrayList<Integer> lstArtistRelatedRecent = new ArrayList<Integer>();
	private ArrayList<Integer> lstAlbumRelatedRecent = new ArrayList<Integer>();
	private ArrayList<Integer> lstGenreRelatedSensMe = new ArrayList<Integer>();
	private ArrayList<Integer> lstArtistRelatedSensMe = new ArrayList<Integer>();
	private ArrayList<Integer> lstAlbumRelatedSensMe = new ArrayList<Integer>();

	private int mGenreRelatedVisibleCount = 0;
	private int mArtistRelatedVisibleCount = 0;
	private int mAlbumRelatedVisibleCount = 0;

	private CommonDispInfo mCommonDispInfo = new CommonDispInfo();

	private boolean mIsDemoMode = false;
	/**
	 * The seek bar range defaults to 100 until a real maximum is known.
	 */
	private long mSeekMax = 100;
	private boolean mIsOnSaveInstance = false;
	private boolean mSaveConditionPriorityAvailable = false;

	/**
	 * Display states for a related section, ordered from normal to hidden.
	 */
	private static final int RELATED_GONE = 2;
	private static final int RELATED_INVALID = 1;
	private static final int RELATED_NORMAL = 0;

	private int mRelatedType = -1;
	private int mRelatedId = -1;

	private Timer mTimer;
	private Timer mRelatedSensMeTimer;
	/**
	 * The SensMe related refresh interval in milliseconds: 600000 ms is 10 minutes.
	 */
	private static final int RELATED_SENSEME_UPDATE_TIME = 600000;

	/**
	 * At most 5 entries are kept per related list.
	 */
	private static final int RELATED_MAX_COUNT = 5;

	int playingListVersion = 0;
	private boolean initialize = false;
	Boolean flag1 = false;
	Boolean flag2 = false;
	Boolean flag3 = false;
	int listId = -1;
	long lastTime = 0L;

	private int mRepeatType = 0;
	private int mShuffleType = 0;
	private boolean isChangeSeek = false;
	private Boolean isTouchSeek = false;

	//
	// Context menu listener
	//
	private AdapterView.OnItemLongClickListener mContextMenuListner = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

			// Offline mode does not display the context menu.
			if (CommonPreference.getInstance().isOfflineMode(mContext)) {
				return true;
			}

			String name;

			switch (parent.getId()) {
				case R.id.lvConGenre:
					name = ((TextView)view.findViewById(R.id.txtName)).getText().toString();
					ListCondition genre = (ListCondition) conGenreAdapter.getItem(position);
					showGenreContext(genre.getId(), name, position, false);

					break;

				case R.id.lvConArtist:
					name = ((TextView)view.findViewById(R.id.txtName)).getText().toString();
					ListCondition artist = (ListCondition) conArtistAdapter.getItem(position);
					showArtistContext(artist.getId(), name, position, false);
					break;

				case R.id.lvConAlbum:
					name = ((TextView)view.findViewById(R.id.txtName)).getText().toString();
					ListCondition album = (ListCondition) conAlbumAdapter.getItem(position);
					showAlbumContext(album.getId(), name, position, false);
					break;
				case R.id.lvArea:

					// Name
					name = ((TextView) view.findViewById(R.id.txtListAreaName)).getText().toString();
					// getText().toString() does not return null for a TextView, so this check only
					// guards the unusual case and the menu is normally shown.
					if(name == null) {
						break;
					}

					int ratingType = ((ListAreaAudio) areaAudioAdapter.getItem(position)).getRatingType();
					int trackId = ((ListAreaAudio) areaAudioAdapter.getItem(position)).getId();
					int menu = R.array.menu_tracks;

					// Unplayable
					if(lstAreaAudioArray.get(position).getPlayable() == 0) {
						menu = R.array.menu_unplayable_contents;
					}

					TracksContextDialogFragment dialog = new TracksContextDialogFragment(name, trackId, position, ratingType, menu, new DismissListener(), null);
			    	dialog.setActivity(mActivity);
			    	// Focused
			    	if(mCheckedAlbumId != -1 && mCheckedGenreId == -1 && mCheckedArtistId == -1) {
			    		dialog.setAlbumJump(true);
			    	} else {
			    		dialog.setAlbumJump(false);
			    	}

			    	DevLog.i("albumId = " + mCheckedAlbumId + " genreId = " + mCheckedGenreId + " artistId = " + mCheckedArtistId);

			    	dialog.show(getSupportFragmentManager(), TracksContextDialogFragment.class.getSimpleName());
					// The position is stored after show() so that DismissListener can find the
					// same row when the dialog closes.
					mLongClickPosition = position;

					break;
			}

			return true;
		}
	};

	private class DismissListener implements DialogInterface.OnDismissListener{
		// While Dialog fragment is dismissed, browse list item update
		@Override
		public void onDismiss(DialogInterface dialog) {

			// Update favorite mark
			int id = ((ListAreaAudio) areaAudioAdapter.getItem(mLongClickPosition)).getId();
			// The rating is read back from CommonDao after the dialog closes, so a favorite change
			// made in the dialog shows in the list without reloading it.
			int favoriteType = CommonDao.getInstance().getRatingType(mContext, id);
			((ListAreaAudio) areaAudioAdapter.getItem(mLongClickPosition)).setRatingType(favoriteType);
			areaAudioAdapter.notifyDataSetChanged();
		}
	}

	private void createActivity() {
		// Initialize the action bar
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		// Action bar menu
		setOptionMenuId(R.layout.full_browser_option_menu);
		setOptionMenuRadioId(R.layout.full_browser_radio_option_menu);

		// Icon
		getSupportActionBar().setCustomView(R.layout.launcher_action_bar_full);
		mHomeButton = (ImageView)findViewById(R.id.homeIcon);
		mHomeButton.setVisibility(View.VISIBLE);

		// Action bar codec Filter Icon
		ImageView button = (ImageView)(getSupportActionBar().getCustomView().findViewById(R.id.menu_item_action_codecfilter));
		super.setCodecFilterButton(button);
		mFilterButton = (ImageView)(findViewById(R.id.menu_item_action_filter));
		// The filter button is disabled until the condition lists have loaded.
		setFilterEnabled(false);

		// Layout
		setContentView(R.layout.full_browser);

		// Text Object
		mTextSelectGenre = (TextView)findViewById(R.id.txtSelectGenre);
		mTextSelectArtist = (TextView)findViewById(R.id.txtSelectArtist);
		mTextSelectAlbum = (TextView)findViewById(R.id.txtSelectAlbum);
		mTextSelectTrack = (TextView)findViewById(R.id.txtSelectTrack);

		// Mini player
		mFooterBar = findViewById(R.id.footerbar);
		mTotalTime = (TextView)findViewById(R.id.totalTime);
		mNowTime = (TextView)findViewById(R.id.nowTime);

		mGenreCount = (TextView)findViewById(R.id.genreCount);
		mArtistCount = (TextView)findViewById(R.id.artistCount);
		mAlbumCount = (TextView)findViewById(R.id.albumCount);
		mTrackCount = (TextView)findViewById(R.id.tracksCount);

		mllAddPlayList = (View)findViewById(R.id.llAddPlaylist);
		mAddPlayList = (FrameLayout)findViewById(R.id.flAddPlaylist);
		mSearchResult = (FrameLayout)findViewById(R.id.flSearch);

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHandler = new Handler();

		// initMiniPlayer runs after the footer views are looked up and mHandler is created, so it
		// can use both.
		initMiniPlayer();

		// RANK
		CommonDao.getInstance().beginUseRank();

		// Initialize rank
		CommonDao.getInstance().initRank();

		// ListView
		lvArea = (ListView)findViewById(R.id.lvArea);
		lvConArtist = (ListView)findViewById(R.id.lvConArtist);
		lvConGenre = (ListView)findViewById(R.id.lvConGenre);
		lvConAlbum = (ListView)findViewById(R.id.lvConAlbum);

		// LinearLayout
		llCondition = (LinearLayout)findViewById(R.id.llCondition);

		// Adapter
		areaAudioAdapter = new ListAreaAudioAdapter(this, null, R.layout.item_full_track, 0, lstAreaAudioArray, -100, true, 1);
		areaAudioAdapter.setVisibleArtist(false);

		conArtistAdapter = new ListConditionBrowseAdapter(this, null, R.layout.lv_browse_condition, 0, lstConArtistArray, 2);
		conGenreAdapter = new ListConditionBrowseAdapter(this, null, R.layout.lv_browse_condition, 0, lstConGenreArray, 1);
		conAlbumAdapter = new ListConditionBrowseAdapter(this, null, R.layout.lv_browse_condition, 0, lstConAlbumArray, 261);
		// mContext is read here before anything in this method assigns it.
		conAlbumAdapter.setSortType(CommonPreference.getInstance().getSortFullBrowseAlbum(mContext));

		// Register adapter
		setAdapterInfo();

		initRelatedInfo();

		setListViewInfo(true);

		// The activity listens for touches on all four lists itself, through onTouch.
		lvArea.setOnTouchListener(this);
		lvConGenre.setOnTouchListener(this);
		lvConArtist.setOnTouchListener(this);
		lvConAlbum.setOnTouchListener(this);

		DevLog.writeEndLog();

		// The initialize flag makes sure the condition setup and the first list load run only
		// once, even if createActivity is called again.
		if (!initialize) {
             // Setting the display state of the jacket
   			changeLayoutThumbnail(true);

             // Display mode setting
    		setConditionStyle();

    		// Retrieves the Genre/artist/annual / album word condition
    		initCondition();

    		// Set of area audio and conditions
    	 	setListConditionLocal(CommonDao.getInstance().getMinRank(), true);

        	// Switch display
        	onClickChangeView();
        	initialize = true;
		}

	}

	/**
	 * Initialize display related information.
	 */
	private void initRelatedInfo() {
		// Passing true adds information to the Recently section; initRelatedInfoWithoutAddRecents
		// passes false for refreshes that must leave Recently unchanged.
		initRelatedInfoBase(true);
	}

	/**
	 * Initialize display related information.
	 * Do not add information the Recently.
	 */
	private void initRelatedInfoWithoutAddRecents() {
		initRelatedInfoBase(false);
	}

	////
	// Update the playback position
	////
	private SeekBar.OnSeekBarChangeListener mSeekBarListner = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(final SeekBar seekBar) {
			if(!mIsDemoMode) {
				switch(seekBar.getId()){

						case R.id.playSeek:
							// isTouchSeek is a Boolean field that gets reassigned, so each
							// synchronized block may lock a different object; the lock does not
							// order these updates.
							synchronized (isTouchSeek) {
								Thread thread = new Thread(new Runnable() {
									@Override
									public void run() {
										double time = seekBar.getProgress();

										// The seek runs on a worker thread because CommonControl
										// calls may block; a result of 41046 is treated as the cue
										// to show the Spotify inactive dialog, as with the
										// previous and next buttons.
										if (CommonControl.setPlaySeek(mContext, time) == 41046) {
											showSpotifyInactiveDialog();
										}

										// Clearing isTouchSeek only after the seek call keeps
										// onProgressChanged showing the dragged time, not the
										// player's position, until the request has been sent.
										isTouchSeek = false;
										isChangeSeek = true;
									}
								});
								thread.start();
							}
							break;
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			switch(seekBar.getId()) {
				case R.id.playSeek:
					synchronized (isTouchSeek) {
						isTouchSeek = true;
					}
					break;
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			switch(seekBar.getId()) {
				case R.id.playSeek:
					synchronized (isTouchSeek) {
						// Only progress from a user drag updates the time label here; progress set
						// by code while isTouchSeek is false leaves the label alone.
						if(isTouchSeek) {
							long nowTime = progress;
							long totalTime;
							if(!mIsDemoMode) {
								totalTime = CommonSoundInfo.getInstance().getAudioInfo().getDurationTime();
							} else {
								// In demo mode the total time comes from mDemoTotalTime instead of
								// the current audio info, so the label works without a connected
								// player.
								totalTime = mDemoTotalTime;
							}
							setNowTime(nowTime, totalTime);
						}
					}
					break;
			}
		}

	};

	private View.OnLongClickListener mPlayLongPressListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View view) {

			// In demo mode there is no player, so long presses on prev and next are ignored.
			if(!mIsDemoMode) {

				int id = view.getId();
				if (id == R.id.controlPrev) {
					execLongClickPrev();

				} else if (id == R.id.controlNext) {
					execLongClickNext();
				}
			}

			return true;
		}
	};

	private boolean mIsPlayLongClick = false;

	private View.OnTouchListener mPlayTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {

			if(event.getAction() == MotionEvent.ACTION_UP) {
				// Lifting the finger ends a long press on prev or next; returning false lets the
				// click and long click listeners still receive the event.
				mIsPlayLongClick = false;
			}

			return false;
		}
	};

	private View.OnClickListener mPlayButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			int id = view.getId();
			if (id == R.id.miniJacket || id == R.id.radioLogo) {
				// Play screen
				mPlayKind = PLAY_KIND_MINIPLAYER;
				CommonStartPlay commonStartPlay = new CommonStartPlay(mContext, FullBrowserActivity.this, null, id, getSupportFragmentManager());
				commonStartPlay.startPlay();

			} else if (id == R.id.controlPlay) {
				onClickPlay(view);

			} else if (id == R.id.controlPrev) {
				if (!mIsDemoMode) {
					// Skip commands run off the UI thread; in demo mode they are not sent at all.
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							if (CommonControl.setPlayPreviousContent(mContext) == 41046) {
								showSpotifyInactiveDialog();
							}
						}
					});
					thread.start();
				}

			} else if (id == R.id.controlNext) {
				if (!mIsDemoMode) {
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							if (CommonControl.setPlayNextContent(mContext) == 41046) {
								showSpotifyInactiveDialog();
							}
						}
					});
					thread.start();
				}
			} else if (id == R.id.controlShuffle) {
				onClickShuffle(view);

			} else if (id == R.id.controlRepeat) {
				onClickRepeat(view);
			}

		}
	};

}
