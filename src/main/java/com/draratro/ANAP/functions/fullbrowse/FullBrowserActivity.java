package com.draratro.ANAP.functions.fullbrowse;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.actionbarsherlock.widget.SearchView;
import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.FileTypeListener;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.functions.LauncherActivity;
import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.albums.AlbumsContextDialogFragment;
import com.draratro.ANAP.functions.artists.ArtistsContextDialogFragment;
import com.draratro.ANAP.functions.common.DemoModeContent;
import com.draratro.ANAP.functions.common.ListAreaAudioAdapter;
import com.draratro.ANAP.functions.common.ListConditionBrowseAdapter;
import com.draratro.ANAP.functions.common.SimpleAdapter;
import com.draratro.ANAP.functions.common.WaitDialog;
import com.draratro.ANAP.functions.genres.GenresContextDialogFragment;
import com.draratro.ANAP.functions.playback.PlaybackActivity;
import com.draratro.ANAP.functions.playlists.AddToPlaylistsFragment;
import com.draratro.ANAP.functions.sensme.SensMeIds;
import com.draratro.ANAP.functions.tracks.TracksContextDialogFragment;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.dao.DemoDao;
import jp.co.draratro.lfx.anap.dao.FullBrowserRecentDao;
import jp.co.draratro.lfx.anap.dao.ListConditionDao;
import jp.co.draratro.lfx.anap.dao.SensMeDao;
import jp.co.draratro.lfx.anap.dao.UnplayableDao;
import jp.co.draratro.lfx.anap.entity.AdInfo;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonBoost;
import jp.co.draratro.lfx.anap.entity.CommonDispInfo;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.CommonStartPlay;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;
import jp.co.draratro.lfx.anap.entity.ListCondition;
import jp.co.draratro.lfx.anap.entity.PlayingAudioInfo;
import jp.co.draratro.lfx.anap.view.MarqueeView;

/**
 * The activity is also the raw touch listener of the four lists (see onTouch). Scrolling hides the
 * mini player footer, and the footer fades back in five seconds after the finger lifts.
 */
@SuppressLint("ClickableViewAccessibility")
public class FullBrowserActivity extends CommonFragmentActivity implements View.OnTouchListener, FileTypeListener {

	/**
	 * Backing list of areaAudioAdapter. Refreshes clear and refill this same instance instead of
	 * assigning a new list, because the adapter holds this reference and only sees changes through
	 * notifyDataSetChanged.
	 */
	private ArrayList<ListAreaAudio> lstAreaAudioArray = new ArrayList<ListAreaAudio>();
	/**
	 * Backing lists of the artist, genre and album adapters. Like the track list, they are
	 * refilled in place; finalizeActivity nulls them when the activity is destroyed.
	 */
	private ArrayList<ListCondition> lstConArtistArray = new ArrayList<ListCondition>();
	private ArrayList<ListCondition> lstConGenreArray = new ArrayList<ListCondition>();
	private ArrayList<ListCondition> lstConAlbumArray = new ArrayList<ListCondition>();

	/**
	 * Pending footer fade-in, scheduled on mTimer by onTouch on ACTION_UP and dropped on the next
	 * ACTION_DOWN.
	 */
	private FadeInTask mFadeInTask;

	/**
	 * Values of mPlayKind that startPlayback branches on. Some call sites assign the literals 1
	 * and 2 instead of these names.
	 */
	private static final int PLAY_KIND_MINIPLAYER = 0;
	private static final int PLAY_KIND_CATEGORY = 1;
	private static final int PLAY_KIND_TRACK = 2;
	private static final int PLAY_KIND_TRACK_SENSME = 3;

	/**
	 * View tag keys under which setRelated stores each related row's id and category type; its
	 * click handlers read them back.
	 */
	private static final int RELATED_ID_KEY = R.string.RELATED_ID_KEY;
	private static final int RELATED_TYPE_KEY = R.string.RELATED_TYPE_KEY;

	/**
	 * Runs on mTimer's own thread; fadeInFooterBar posts the view work to mHandler, so no view is
	 * touched from the timer thread.
	 */
	private class FadeInTask extends TimerTask {
		@Override
		public void run() {
			fadeInFooterBar();
		}
	}

	/**
	 * Fragment shown over the columns (add-to-playlist or search), or null when none is shown.
	 * onBackPressed finishes the activity only while this is null.
	 */
	private FunctionFragment mCurrentFragment;

	private LayoutInflater mInflater;
	private Handler mHandler;
	private Context mContext;
	private CommonFragmentActivity mActivity;

	// Differ the behavior of item click
	private boolean mRelatedClicked = false;

	// Holding search word
	private String mExternalCondition = "";

	/**
	 * Codec filter string from CommonControl.getCodecCondition. setRelated uses it to count the
	 * tracks a related entry still shows, and reload refreshes it.
	 */
	private String mCodecCondition = "";

	// ListView
	private ListView lvArea;
	/**
	 * The three condition columns. Their ids (lvConGenre, lvConArtist, lvConAlbum) are what the
	 * shared handlers switch on to tell the columns apart.
	 */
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
	/**
	 * Created in onResume by setRunnableAndThreadInfo(true). execConditionClick starts one on a
	 * new thread, and that thread only posts the column rebuild back to mHandler, so the rebuild
	 * runs on the UI thread after the current click finishes.
	 */
	private Runnable runConArtist;
	private Runnable runConGenre;
	private Thread thConAlbum;
	private Thread thConArtist;
	private Thread thConGenre;

	/**
	 * Text size for list rows and related rows. onCreate clamps it to 15..30 and falls back to 21;
	 * onFontSizeChange updates it.
	 */
	private float mFontSize;
	/**
	 * Inputs read by startPlayback: the playback id, the play kind, the tapped track position (-1
	 * means the whole list) and the SensMe id.
	 */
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
	 * Track row position of the last long press; DismissListener reads it after the track context
	 * dialog closes.
	 */
	private int mLongClickPosition = -1;

	/**
	 * Visibility that mAddPlayList had when the search overlay opened, restored when the overlay
	 * closes.
	 */
	private int mAddPlayListVisibility = View.GONE;

	private View mllAddPlayList;
	private TextView mGenreCount;
	private TextView mArtistCount;
	private TextView mAlbumCount;
	private TextView mTrackCount;

	/**
	 * Track to scroll to after the next list rebuild. Set by jumpAlbumTrackList;
	 * setListConditionLocal scrolls to it only when it is above 0, then resets it to -1.
	 */
	private int mJumpTrackId = -1;

	/**
	 * At most one of each task is kept: starting a new one cancels the previous one if it has not
	 * finished.
	 */
	private UpdateTask mUpdateTask = null;

	private ListConditionLocalTask mListConditionLocalTask = null;
	private RelatedInfoTask mRelatedInfoTask = null;

	// Focused
	private int mCheckedGenreId = -1;
	/**
	 * Id of the condition selected in each column, -1 for none. UpdateTask uses these to re-apply
	 * the selection after the data is reloaded.
	 */
	private int mCheckedArtistId = -1;
	private int mCheckedAlbumId = -1;

	// Demo
	private int mDemoTotalTime = 0;

	private LinearLayout mBackground;

	private TextView mTextSelectGenre;
	private TextView mTextSelectArtist;
	private TextView mTextSelectAlbum;
	private TextView mTextSelectTrack;

	/**
	 * Scroll state (first visible position and its pixel offset) captured before a second tap
	 * resets the columns, so the tapped column can be put back exactly where it was.
	 */
	private int topPosition = -1;
	private int topPositionY = -1;
	/**
	 * Last tapped row in each column. The posted rebuild runnables and setListConditionAndListArea
	 * scroll back to it.
	 */
	private int posConGenre = -1;
	private int posConArtist = -1;
	private int posConAlbum = -1;

	private ViewFlipper mFlipper1;
	private ViewFlipper mFlipper2;
	private ViewFlipper mFlipper3;
	private ViewFlipper mFlipper4;

	/**
	 * Footer views inflated from full_browser_related, one per column. Each holds a "recent"
	 * container and a "SensMe" container of related rows.
	 */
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

	/**
	 * Up to five recently selected ids per category, oldest first. Loaded from the preference keys
	 * KeyFullbrowserRelatedRecent*0..4 and written back in onDestroy.
	 */
	private ArrayList<Integer> lstGenreRelatedRecent = new ArrayList<Integer>();
	private ArrayList<Integer> lstArtistRelatedRecent = new ArrayList<Integer>();
	private ArrayList<Integer> lstAlbumRelatedRecent = new ArrayList<Integer>();
	/**
	 * Related ids from SensMeDao for the current hour bucket, replaced each time RelatedInfoTask
	 * runs.
	 */
	private ArrayList<Integer> lstGenreRelatedSensMe = new ArrayList<Integer>();
	private ArrayList<Integer> lstArtistRelatedSensMe = new ArrayList<Integer>();
	private ArrayList<Integer> lstAlbumRelatedSensMe = new ArrayList<Integer>();

	/**
	 * Number of related rows currently VISIBLE in each footer. A footer is attached to its column
	 * only while this is above 0 and the column is not at rank 0.
	 */
	private int mGenreRelatedVisibleCount = 0;
	private int mArtistRelatedVisibleCount = 0;
	private int mAlbumRelatedVisibleCount = 0;

	/**
	 * Per-category "before ids": the condition items that were checked, so the checks can be
	 * restored after the column lists are rebuilt.
	 */
	private CommonDispInfo mCommonDispInfo = new CommonDispInfo();

	private boolean mIsDemoMode = false;
	/**
	 * Last maximum given to the seek bar, so setMax is only called when the track duration
	 * changes.
	 */
	private long mSeekMax = 100;
	/**
	 * True from onSaveInstanceState until the next onResume. UpdateTask checks it and cancels
	 * itself instead of showing its wait dialog, because a dialog fragment cannot be committed
	 * after the state has been saved.
	 */
	private boolean mIsOnSaveInstance = false;
	/**
	 * Stays false until the first data load finishes, so the column clicks replayed by
	 * loadConditionPriority do not write the top column back to preferences.
	 */
	private boolean mSaveConditionPriorityAvailable = false;

	/**
	 * Mirror the status codes setRelated returns: 0 shown, 1 name missing and not added, 2 added
	 * but hidden.
	 */
	private static final int RELATED_GONE = 2;
	private static final int RELATED_INVALID = 1;
	private static final int RELATED_NORMAL = 0;

	/**
	 * Type and id of the related entry currently applied, -1 when none. Tapping the same selected
	 * entry again undoes it.
	 */
	private int mRelatedType = -1;
	private int mRelatedId = -1;

	/**
	 * Timer for the footer fade-in; null while no fade-in is pending.
	 */
	private Timer mTimer;
	/**
	 * Periodic SensMe refresh of the related footers, created in onResume and cancelled in
	 * onPause.
	 */
	private Timer mRelatedSensMeTimer;
	/**
	 * 600000 ms is ten minutes; onResume uses the same value as a literal for the period and the
	 * first delay.
	 */
	private static final int RELATED_SENSEME_UPDATE_TIME = 600000;

	private static final int RELATED_MAX_COUNT = 5;

	int playingListVersion = 0;
	/**
	 * Guards the first data load in createActivity.
	 */
	private boolean initialize = false;
	Boolean flag1 = false;
	Boolean flag2 = false;
	Boolean flag3 = false;
	int listId = -1;
	long lastTime = 0L;

	/**
	 * Current repeat and shuffle modes; onClickRepeat and onClickShuffle pick the next mode from
	 * these.
	 */
	private int mRepeatType = 0;
	private int mShuffleType = 0;
	/**
	 * Set after a seek command is sent, so the next position notification (which may still carry
	 * the old time) is skipped once instead of moving the bar back.
	 */
	private boolean isChangeSeek = false;
	/**
	 * True while the user is dragging the seek bar. Position notifications then leave the bar
	 * alone, and onProgressChanged shows the dragged time instead.
	 */
	private Boolean isTouchSeek = false;

	//
	// Context menu listener
	//
	private AdapterView.OnItemLongClickListener mContextMenuListner = new AdapterView.OnItemLongClickListener() {

		// One long-press handler is shared by all four lists; it tells them apart by the parent's
		// view id and opens the matching context dialog.
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

			// Offline mode does not display the context menu.
			if (CommonPreference.getInstance().isOfflineMode(mContext)) {
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}

			String name;

			switch (parent.getId()) {
				case R.id.lvConGenre:
					name = ((TextView)view.findViewById(R.id.txtName)).getText().toString();
					ListCondition genre = conGenreAdapter.getItem(position);
					// blockNext is false here, so prePlay combines the long-pressed item with the
					// conditions already chosen in the columns before it.
					showGenreContext(genre.getId(), name, position, false);

					break;

				case R.id.lvConArtist:
					name = ((TextView)view.findViewById(R.id.txtName)).getText().toString();
					ListCondition artist = conArtistAdapter.getItem(position);
					showArtistContext(artist.getId(), name, position, false);
					break;

				case R.id.lvConAlbum:
					name = ((TextView)view.findViewById(R.id.txtName)).getText().toString();
					ListCondition album = conAlbumAdapter.getItem(position);
					showAlbumContext(album.getId(), name, position, false);
					break;
				case R.id.lvArea:

					// Name
					name = ((TextView) view.findViewById(R.id.txtListAreaName)).getText().toString();
					if(name == null) {
						break;
					}

					int ratingType = areaAudioAdapter.getItem(position).getRatingType();
					int trackId = areaAudioAdapter.getItem(position).getId();
					int menu = R.array.menu_tracks;

					// Unplayable
					if(lstAreaAudioArray.get(position).getPlayable() == 0) {
						menu = R.array.menu_unplayable_contents;
					}

					TracksContextDialogFragment dialog = new TracksContextDialogFragment(name, trackId, position, ratingType, menu, new DismissListener(), null);
			    	dialog.setActivity(mActivity);
			    	// Focused
			    	if(mCheckedAlbumId != -1 && mCheckedGenreId == -1 && mCheckedArtistId == -1) {
			    		// "Jump to album" is offered only when an album alone is selected, with no
			    		// genre or artist condition.
			    		dialog.setAlbumJump(true);
			    	} else {
			    		dialog.setAlbumJump(false);
			    	}

			    	DevLog.i("albumId = " + mCheckedAlbumId + " genreId = " + mCheckedGenreId + " artistId = " + mCheckedArtistId);

			    	dialog.show(getSupportFragmentManager(), TracksContextDialogFragment.class.getSimpleName());
					// Stored so DismissListener can refresh this row once the dialog closes.
					mLongClickPosition = position;

					break;
			}

			return true;
		}
	};

	/**
	 * After a track context dialog closes, reads the row's rating again from CommonDao, so a
	 * favorite change made in the dialog shows in the list.
	 */
	private class DismissListener implements DialogInterface.OnDismissListener{
		// While Dialog fragment is dismissed, browse list item update
		@Override
		public void onDismiss(DialogInterface dialog) {

			// Update favorite mark
			int id = areaAudioAdapter.getItem(mLongClickPosition).getId();
			int favoriteType = CommonDao.getInstance().getRatingType(mContext, id);
			areaAudioAdapter.getItem(mLongClickPosition).setRatingType(favoriteType);
			areaAudioAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds the screen. Views are looked up after setContentView; the related footers are added
	 * (initRelatedInfo) before the adapters are set (setListViewInfo), because older ListView
	 * versions reject addFooterView once an adapter is set.
	 */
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
		// The codec filter button is handed to the base class; the filter button stays disabled
		// until a condition or related entry is selected.
		super.setCodecFilterButton(button);
		mFilterButton = (ImageView)(findViewById(R.id.menu_item_action_filter));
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

		// Needs the content view to be set first, because it looks up the footer controls.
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
		// mContext is already set by onCreate, so the stored album sort can be read here.
		conAlbumAdapter.setSortType(CommonPreference.getInstance().getSortFullBrowseAlbum(mContext));

		// Register adapter
		setAdapterInfo();

		// The footers must be added before setListViewInfo sets the adapters (see above).
		initRelatedInfo();

		setListViewInfo(true);

		// Every list reports raw touches to onTouch, which hides and shows the footer bar.
		lvArea.setOnTouchListener(this);
		lvConGenre.setOnTouchListener(this);
		lvConArtist.setOnTouchListener(this);
		lvConAlbum.setOnTouchListener(this);

		DevLog.writeEndLog();

		// First load only: single-choice columns, cleared lists and conditions, then a background
		// ListConditionLocalTask starting from the lowest rank.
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
		initRelatedInfoBase(true);
	}

	/**
	 * Initialize display related information.
	 * Do not add information the Recently.
	 */
	private void initRelatedInfoWithoutAddRecents() {
		// Used when the footers are rebuilt. The recent ids are already in memory, so reading them
		// from preferences again would add them twice.
		initRelatedInfoBase(false);
	}

	////
	// Update the playback position
	////
	private SeekBar.OnSeekBarChangeListener mSeekBarListner = new SeekBar.OnSeekBarChangeListener() {

		// When the drag ends, sends the new position from a worker thread. The result code 41046
		// makes it show the Spotify-inactive dialog.
		@Override
		public void onStopTrackingTouch(final SeekBar seekBar) {
			if(!mIsDemoMode) {
				switch(seekBar.getId()){

						case R.id.playSeek:
							synchronized (isTouchSeek) {
								Thread thread = new Thread(new Runnable() {
									@Override
									public void run() {
										double time = seekBar.getProgress();

										if (CommonControl.setPlaySeek(mContext, time) == 41046) {
											showSpotifyInactiveDialog();
										}

										// The flags change after the seek command returns;
										// isChangeSeek makes the next position notification get
										// skipped.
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

		// Stops position notifications from moving the bar while it is dragged.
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

		// Shows the dragged position only during a user drag. The total time comes from the demo
		// duration in demo mode and from the playing track otherwise.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			switch(seekBar.getId()) {
				case R.id.playSeek:
					synchronized (isTouchSeek) {
						if(isTouchSeek) {
							long nowTime = progress;
							long totalTime;
							if(!mIsDemoMode) {
								totalTime = CommonSoundInfo.getInstance().getAudioInfo().getDurationTime();
							} else {
								totalTime = mDemoTotalTime;
							}
							setNowTime(nowTime, totalTime);
						}
					}
					break;
			}
		}

	};

	/**
	 * Holding prev or next starts a loop that steps the play speed (see execLongClickPrev);
	 * returning true keeps the normal click from also firing.
	 */
	private View.OnLongClickListener mPlayLongPressListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View view) {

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

	private volatile boolean mIsPlayLongClick = false;

	/**
	 * Lifting or cancelling the touch clears mIsPlayLongClick, which ends the long-press loop.
	 * Returning false lets click and long-click handling continue.
	 */
	private View.OnTouchListener mPlayTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {

			if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				mIsPlayLongClick = false;
			}

			return false;
		}
	};

	private View.OnClickListener mPlayButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			int id = view.getId();
			// Tapping the jacket or radio logo sets PLAY_KIND_MINIPLAYER, so startPlayback opens
			// the playback screen instead of starting playback.
			if (id == R.id.miniJacket || id == R.id.radioLogo) {
				// Play screen
				mPlayKind = PLAY_KIND_MINIPLAYER;
				CommonStartPlay commonStartPlay = new CommonStartPlay(mContext, FullBrowserActivity.this, null, id, getSupportFragmentManager());
				commonStartPlay.startPlay();

			} else if (id == R.id.controlPlay) {
				onClickPlay(view);

			} else if (id == R.id.controlPrev) {
				if (!mIsDemoMode) {
					// Prev and next are sent from worker threads so the UI thread does not wait
					// for CommonControl; demo mode ignores them.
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

    /**
     * Inflates a fresh footer per column, keeps references to its title and its two row
     * containers, and adds it as a non-selectable footer. Rows are added later by setRelated.
     */
    private void initRelatedInfoBase(boolean isAddRecents) {
        llGenreRelated  = (LinearLayout) mInflater.inflate(R.layout.full_browser_related, null);
        llArtistRelated = (LinearLayout) mInflater.inflate(R.layout.full_browser_related, null);
        llAlbumRelated  = (LinearLayout) mInflater.inflate(R.layout.full_browser_related, null);

        tvGenreRelatedTitle = (TextView) llGenreRelated.findViewById(R.id.full_browser_related_title);
        tvGenreRelatedTitle.setText(getString(R.string.MBAPID_FULLBRWSARTIST_LIST3));

        tvArtistRelatedTitle = (TextView) llArtistRelated.findViewById(R.id.full_browser_related_title);
        tvArtistRelatedTitle.setText(getString(R.string.MBAPID_FULLBRWSGENRE_LIST1));

        tvAlbumRelatedTitle = (TextView) llAlbumRelated.findViewById(R.id.full_browser_related_title);
        tvAlbumRelatedTitle.setText(getString(R.string.MBAPID_FULLBRWSGENRE_LIST2));

        llGenreRelatedRecent  = (LinearLayout) llGenreRelated.findViewById(R.id.full_browser_related_recent);
        llArtistRelatedRecent = (LinearLayout) llArtistRelated.findViewById(R.id.full_browser_related_recent);
        llAlbumRelatedRecent  = (LinearLayout) llAlbumRelated.findViewById(R.id.full_browser_related_recent);

        llGenreRelatedSensMe  = (LinearLayout) llGenreRelated.findViewById(R.id.full_browser_related_sensme);
        llArtistRelatedSensMe = (LinearLayout) llArtistRelated.findViewById(R.id.full_browser_related_sensme);
        llAlbumRelatedSensMe  = (LinearLayout) llAlbumRelated.findViewById(R.id.full_browser_related_sensme);

        lvConGenre.addFooterView(llGenreRelated, null, false);
        lvConArtist.addFooterView(llArtistRelated, null, false);
        lvConAlbum.addFooterView(llAlbumRelated, null, false);

        // Reads the five recent slots per category; a negative stored value is skipped, so empty
        // slots add nothing.
        if (isAddRecents) {
            int key;
            for (int i = 0; i < 5; i++) {
                // ジャンル
                key = CommonPreference.getInstance().getBrowserRelated(mContext,
                        "KeyFullbrowserRelatedRecentGenres" + i);
                if (key >= 0) {
                    lstGenreRelatedRecent.add(key);
                }

                // アーティスト
                key = CommonPreference.getInstance().getBrowserRelated(mContext,
                        "KeyFullbrowserRelatedRecentArtists" + i);
                if (key >= 0) {
                    lstArtistRelatedRecent.add(key);
                }

                // アルバム
                key = CommonPreference.getInstance().getBrowserRelated(mContext,
                        "KeyFullbrowserRelatedRecentAlbums" + i);
                if (key >= 0) {
                    lstAlbumRelatedRecent.add(key);
                }
            }
        }
    }

    /**
     * Replaces any running RelatedInfoTask so only the newest SensMe query rebuilds the footers.
     */
    private void setRelatedInfo() {
        if (mRelatedInfoTask != null
                && mRelatedInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
            mRelatedInfoTask.cancel(true);
            mRelatedInfoTask = null;
        }

        mRelatedInfoTask = new RelatedInfoTask();
        mRelatedInfoTask.execute((Void) null);
    }

    // 位置の大きい方から削除し、残りの位置がずれないようにする
    private void removeInvalidId(ArrayList<Integer> invalidList, ArrayList<Integer> lst) {
        // invalidList holds positions in ascending order because the callers add them in loop
        // order. Since position is an int, lst.remove(position) removes by index, not by value.
        // Example: invalid [1, 3] on [a, b, c, d, e] removes index 3 and then index 1, leaving [a,
        // c, e].
        int size = invalidList.size();
        int position;
        for (int i = (size - 1); i >= 0; i--) {
            position = invalidList.get(i);
            lst.remove(position);
        }
        // Cleared so the caller can reuse the same list for the next pass.
        invalidList.clear();
    }

    private void clearRelatedStatus() {
        mRelatedId = -1;
        mRelatedType = -1;
    }

    // 戻り値: 0 = 表示, 1 = 名称が空で未追加, 2 = 追加したが非表示
    private int setRelated(int position, String externalCondition, String codecCondition,
            ArrayList<Integer> lstRelate, LinearLayout llRelate, int type) {
        int id = lstRelate.get(position);
        String name = "";
        switch (type) {
            case 1:
                name = FullBrowserRecentDao.getGenreName(id, externalCondition);
                break;
            case 2:
                name = FullBrowserRecentDao.getArtistName(id, externalCondition);
                break;
            case 261:
                name = FullBrowserRecentDao.getAlbumName(id, externalCondition);
                break;
            default:
                break;
        }

        int status;
        if (name != null && !name.isEmpty()) {
            int visibility;
            // A count of 0 keeps the row in its container but GONE, so it is not counted as
            // visible.
            if (FullBrowserRecentDao.getShowTargetCodecCount(type, id, externalCondition,
                    codecCondition) == 0) {
                status = 2;
                visibility = View.GONE;
            } else {
                status = 0;
                visibility = View.VISIBLE;
            }

            // レイアウトをInflate
            LinearLayout ll = (LinearLayout) mInflater.inflate(R.layout.full_browser_related_item, null);
            TextView text = (TextView) ll.findViewById(R.id.txtName);
            text.setText(name);
            text.setTextSize(mFontSize);

            // Only album rows show a thumbnail: a bundled jacket in demo mode, otherwise the
            // stored bitmap if one exists.
            if (type == 261) {
                ImageView cover = (ImageView) ll.findViewById(R.id.ivThumbnail);
                cover.setVisibility(View.VISIBLE);
                if (CommonPreference.getInstance().isDemoMode(mContext)) {
                    int resId = DemoModeContent.getInstance().getDemoAlbumJacketThumbOfAlbumId(id);
                    cover.setImageResource(resId);
                } else {
                    Bitmap bm = ListConditionDao.selectThumbnailToBitmap(id);
                    if (bm != null) {
                        cover.setImageBitmap(bm);
                    }
                }
            }
            // Captured for the click handler, which puts it in the column header.
            final String selectName = name;
            // 非表示関連設定
            ll.setVisibility(visibility);

            ll.setTag(R.string.RELATED_ID_KEY, id);

            ll.setTag(R.string.RELATED_TYPE_KEY, type);
            // Applies a related entry as the only condition: clears every selection, rebuilds the
            // column with the entry's id, and marks the row selected.
            ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int keyId  = (Integer) v.getTag(RELATED_ID_KEY);
                    int keyCon = (Integer) v.getTag(RELATED_TYPE_KEY);

                    ListConditionBrowseAdapter target = null;
                    ListView lv   = null;

                    TextView showText = null;

                    // A second tap on the selected entry calls the track list's click handler with
                    // position -1 and no view, the same path execConditionClick uses after a
                    // reset.
                    if ((mRelatedId == keyId) && (mRelatedType == keyCon) && (v.isSelected())) {
                        // 同じ関連情報にアクセスの場合は、関連解除相当
                        FullBrowserActivity.this.lvArea.getOnItemClickListener()
                                .onItemClick(null, null, -1, 0);
                    } else {
                        // Sort type 2 is set before the rebuild, as the column click handlers do
                        // when a new condition is chosen.
                        Common.getInstance().setSortTypeFullBrowse(2);

                        setRelatedBackGround(v);
                        mRelatedId = keyId;
                        mRelatedType = keyCon;

                        // initConSelect clears the checks, so the rebuild below finds nothing
                        // checked and falls back to the id passed in.
                        initConSelect();
                        mCheckedGenreId  = -1;
                        mCheckedArtistId = -1;
                        mCheckedAlbumId  = -1;
                        switch (keyCon) {
                            case 1:
                                target = conGenreAdapter;
                                lv  = lvConGenre;

                                showText = mTextSelectGenre;

                                // ジャンルのリストを再構築
                                setListConditionAndListArea(target, lv, 0, false, keyId, -1);
                                lvConGenre.clearChoices();
                                // Scrolling to getCount(), the index just past the items, brings
                                // the footer with the related rows back into view.
                                lvConGenre.setSelection(conGenreAdapter.getCount());
                                break;
                            case 2:
                                target = conArtistAdapter;
                                lv  = lvConArtist;

                                showText = mTextSelectArtist;

                                // アーティストのリストを再構築
                                setListConditionAndListArea(target, lv, 0, false, keyId, -1);
                                lvConArtist.clearChoices();
                                lvConArtist.setSelection(conArtistAdapter.getCount());
                                break;

                            case 261:
                                target = conAlbumAdapter;
                                lv  = lvConAlbum;

                                showText = mTextSelectAlbum;

                                // アルバムのリストを再構築
                                setListConditionAndListArea(target, lv, 0, false, keyId, -1);
                                lvConAlbum.clearChoices();
                                lvConAlbum.setSelection(conAlbumAdapter.getCount());
                                mCheckedAlbumId = keyId;
                                break;

                            default:
                                break;
                        }

                        if (showText != null) {
                            // ヘッダ更新
                            showText.setText(selectName);
                        }
                    }
                }
            });

            // Long press opens the category's context dialog with blockNext true, so playback uses
            // only this entry's id. Offline mode does nothing.
            ll.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    if (!CommonPreference.getInstance().isOfflineMode(mContext)) {
                        TextView nameView = (TextView) v.findViewById(R.id.txtName);
                        String name = nameView.getText().toString();
                        int keyId = (Integer) v.getTag(RELATED_ID_KEY);
                        int keyCon = (Integer) v.getTag(RELATED_TYPE_KEY);
                        switch (keyCon) {
                            case 1:
                                showGenreContext(keyId, name, -1, true);
                                break;
                            case 2:
                                showArtistContext(keyId, name, -1, true);
                                break;
                            case 261:
                                showAlbumContext(keyId, name, -1, true);
                                break;
                            default:
                                break;
                        }
                    }
                    return true;
                }
            });
            llRelate.addView(ll);
        } else {
            status = 1;
        }
        return status;
    }

    /**
     * Clears the selected state in all six related containers, then selects v. mRelatedClicked
     * stops the SensMe timer from rebuilding the footers, and the filter button is enabled.
     */
    private void setRelatedBackGround(View v) {
        clearRelatedBackGround(llGenreRelatedRecent);
        clearRelatedBackGround(llGenreRelatedSensMe);

        clearRelatedBackGround(llArtistRelatedRecent);
        clearRelatedBackGround(llArtistRelatedSensMe);

        clearRelatedBackGround(llAlbumRelatedRecent);
        clearRelatedBackGround(llAlbumRelatedSensMe);

        v.setSelected(true);
        mRelatedClicked = true;
        setFilterEnabled(true);
    }

    /**
     * Same clearing as above without selecting anything; it also lets the SensMe timer rebuild the
     * footers again.
     */
    private void clearRelatedBackGround() {
        clearRelatedBackGround(llGenreRelatedRecent);
        clearRelatedBackGround(llGenreRelatedSensMe);

        clearRelatedBackGround(llArtistRelatedRecent);
        clearRelatedBackGround(llArtistRelatedSensMe);

        clearRelatedBackGround(llAlbumRelatedRecent);
        clearRelatedBackGround(llAlbumRelatedSensMe);

        mRelatedClicked = false;
    }

    private void clearRelatedBackGround(LinearLayout relatedList) {
        int count = relatedList.getChildCount();
        for (int i = 0; i < count; i++) {
            ((LinearLayout) relatedList.getChildAt(i)).setSelected(false);
        }
    }

    /**
     * Writes the count under the column title on a new line, e.g. 12 becomes "\n(12)". Types other
     * than 1, 2 and 261 change nothing.
     */
    private void setStringAndCount(int type, int count) {
        DevLog.writeStartLog();

        StringBuilder st = new StringBuilder();

        switch (type) {
            case 1:
                st.append("\n(" + count + ")");
                mGenreCount.setText(st.toString());
                break;

            case 2:
                st.append("\n(" + count + ")");
                mArtistCount.setText(st.toString());
                break;

            case 261:
                st.append("\n(" + count + ")");
                mAlbumCount.setText(st.toString());
                break;
            default:
                break;
        }
    }

    /**
     * With isAdd true, builds the three column rebuild runnables, each posting to mHandler and
     * reading the posCon* field at run time. With false, as called from onPause, it does nothing.
     */
    private void setRunnableAndThreadInfo(boolean isAdd) {

        DevLog.writeStartLog();

        if (isAdd) {
            runConGenre = new Runnable() {
                @Override
                public void run() {
                    FullBrowserActivity.this.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setListConditionAndListArea(conGenreAdapter, lvConGenre, posConGenre,
                                    false);
                        }
                    });
                }
            };

            runConArtist = new Runnable() {
                @Override
                public void run() {
                    FullBrowserActivity.this.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setListConditionAndListArea(conArtistAdapter, lvConArtist, posConArtist,
                                    false);
                        }
                    });
                }
            };

            runConAlbum = new Runnable() {
                @Override
                public void run() {
                    FullBrowserActivity.this.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setListConditionAndListArea(conAlbumAdapter, lvConAlbum, posConAlbum,
                                    false);
                        }
                    });
                }
            };
        }
    }

    private void setAdapterInfo() {
        conGenreAdapter.setVisibleTracks(false);
        conArtistAdapter.setVisibleTracks(false);
        conAlbumAdapter.setVisibleTracks(false);
    }

    /**
     * true wires the item click and long-click listeners and sets the adapters; false, as called
     * from finalizeActivity, detaches touch listeners, click listeners and adapters.
     */
    private void setListViewInfo(boolean isAdd) {

        if (isAdd) {
            //Onclick
            lvArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                // position -1 with a null view is a call made from code (after a condition reset
                // or a related toggle): it clears the selected texts and plays the whole list
                // instead of one track.
                @Override
                public void onItemClick(AdapterView<?> adapterview, View view,
                        int position, long id) {
                    // Check whether the track is playable
                    if (position != -1
                            && lstAreaAudioArray.get(position)
                                    .getPlayable() == 0) {
                        UnplayableDao unpDao = new UnplayableDao();

                        String unpMsg = unpDao.getUnplayableErrorMessage(
                                mContext,
                                lstAreaAudioArray.get(position).getId());
                        ToastUtil.showToast(mContext, unpMsg, Toast.LENGTH_SHORT);

                    } else {

                        // In demo mode only the stored demo state changes; a call without a view
                        // returns at once, and position -1 falls back to track id 101.
                        if (mIsDemoMode) {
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

                        // mPosition -1 makes startPlayback play the whole list.
                        mPosition = position;

                        mPlayId = getIntent().getExtras().getInt("key_playback_id");
                        mSensMeId = getIntent().getExtras().getInt("key_playback_id");
                        // The literal 2 is PLAY_KIND_TRACK.
                        mPlayKind = 2;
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

                    // Clears the remembered ids of the columns ranked after artist, because the
                    // rebuild refills them. With genre 0, artist 1, album 2, only mCheckedAlbumId
                    // is cleared; with artist at rank 0, both others are cleared.
                    int myRank = CommonDao.getInstance().getRank(2);

                    if (myRank == 0) {
                        mCheckedGenreId = -1;
                        mCheckedAlbumId = -1;
                    } else if (myRank == 1) {
                        mCheckedAlbumId = -1;
                    }

                    // An item that is not yet checked is a first tap, so the track sort goes back
                    // to type 2.
                    if (!conArtistAdapter.getItem(position).isChk()) {

                        // When condition is selected, set normal sort.
                        Common.getInstance()
                                .setSortTypeFullBrowse(2);

                    }

                    int type = 2;

                    // A column click ends any related-entry selection.
                    clearRelatedStatus();

                    // Stored before execConditionClick, because the posted runnable reads
                    // posConArtist when it runs.
                    posConArtist = position;
                    execConditionClick(lstConArtistArray,
                            lvConArtist, thConArtist, runConArtist, position,
                            conArtistAdapter, mCommonDispInfo.getBeforeIds(type));

                    TextView textView = (TextView) view
                            .findViewById(R.id.txtName);
                    if (textView != null) {
                        mTextSelectArtist.setText(textView.getText());
                    }

                    // addRelatedRecentList adds the artist to the recent footer and returns the
                    // new visible count.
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

                    // With genre at rank 0, artist and album are both below it and are cleared.
                    // With genre at rank 1, only the column at rank 2 is cleared: album when
                    // artist is at rank 0, artist otherwise.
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

                    // Stored before execConditionClick, because the posted runnable reads
                    // posConGenre.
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

                    // Album selection lives in selectAlbum because jumpAlbumTrackList also calls
                    // it, without a row view.
                    selectAlbum(position);
                }
            });

            // One shared long-press listener for all four lists (see mContextMenuListner).
            lvArea.setOnItemLongClickListener(mContextMenuListner);
            lvConArtist.setOnItemLongClickListener(mContextMenuListner);
            lvConGenre.setOnItemLongClickListener(mContextMenuListner);
            lvConAlbum.setOnItemLongClickListener(mContextMenuListner);

            // Set after the footers were added in createActivity.
            lvArea.setAdapter(areaAudioAdapter);
            lvConArtist.setAdapter(conArtistAdapter);
            lvConGenre.setAdapter(conGenreAdapter);
            lvConAlbum.setAdapter(conAlbumAdapter);
        } else {

            // Detaching everything drops the lists' references to the adapters and to this
            // activity before the fields are nulled.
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
     * Same steps as the artist and genre handlers, but the header text comes from ListConditionDao
     * by id and type, because jumpAlbumTrackList calls this without a row view. At rank 0 the
     * genre and artist ids are cleared; other ranks clear nothing.
     */
    private void selectAlbum(int position) {
        lvArea.clearChoices();

        mTextSelectTrack.setText("");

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
     * Adds the tapped item to a category's recent list and footer and returns the updated visible
     * count. An id already present returns the count unchanged, with no reordering. A full list
     * drops its oldest entry first: recents [3, 8, 5, 9, 1] plus 7 gives [8, 5, 9, 1, 7].
     */
    private int addRelatedRecentList(int position, ArrayList<ListCondition> lstConArray,
                                     ArrayList<Integer> lstRelatedRecent, LinearLayout llRelatedRecent,
                                     ListView lvCon, LinearLayout llRelated, int type, int visibleCount) {

        clearRelatedBackGround();

        // Copies the item, so later changes to the column list do not affect it.
        ListCondition con = new ListCondition(lstConArray.get(position));
        int Id = con.getId();
        int t = lstRelatedRecent.size();

        for (int i = 0; i < t; i++) {
            int already = lstRelatedRecent.get(i);
            if (already == Id) {
                return visibleCount;
            }
        }

        // Keep at most five recent entries
        if (5 <= t) {
            // The dropped row counted toward visibleCount only if it was VISIBLE.
            if (llRelatedRecent.getChildAt(0).getVisibility() == View.VISIBLE) {
                visibleCount--;
            }

            lstRelatedRecent.remove(0);
            llRelatedRecent.removeViewAt(0);
        }

        lstRelatedRecent.add(Integer.valueOf(Id));
        int lastPos = lstRelatedRecent.size() - 1;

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

        if (related == 0) {
            // The first visible row attaches the footer, except when the column is at rank 0,
            // where related footers are not shown.
            if (visibleCount == 0 && rank > 0) {
                lvCon.addFooterView(llRelated, null, false);
            }
            visibleCount++;
        }
        return visibleCount;
    }

    /**
     * An empty or null list only shows a toast and keeps the columns. Otherwise the
     * add-to-playlist fragment replaces flAddPlaylist; the back stack entry lets Back close it,
     * and commitAllowingStateLoss avoids the exception a commit would throw after the state is
     * saved.
     */
    @Override
    public void addPlaylist(ArrayList<ListAreaAudio> ids, String title, String breadCrumb,
                            FunctionFragment fromFragment) {

        // ADD playlist
        DevLog.i("add Playlist");

        if (ids != null && ids.size() > 0) {

            FragmentTransaction fr = this.getSupportFragmentManager()
                    .beginTransaction();

            fr.replace(R.id.flAddPlaylist, new AddToPlaylistsFragment(
                    ids, title, fromFragment));
            fr.addToBackStack(null);
            fr.commitAllowingStateLoss();

            setViewVisibility(true);
        } else {

            ToastUtil.showToast(mContext,
                    getString(R.string.MBAPID_NOPLAYABLECONTENTERR_MSG), Toast.LENGTH_SHORT);
            setViewVisibility(false);
        }
    }

    /**
     * true shows the add-playlist container and hides the columns; false does the opposite.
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

        if (isVisible) {
            // Saves the playlist container's visibility so hiding the search later restores it
            // exactly.
            mAddPlayListVisibility = mAddPlayList.getVisibility();
            mSearchResult.setVisibility(View.VISIBLE);
            setViewVisibility(true);
        } else {
            mAddPlayList.setVisibility(mAddPlayListVisibility);
            mSearchResult.setVisibility(View.GONE);
            setViewVisibility(false);

            // Closing the search also forgets the current fragment, so the next Back finishes the
            // activity.
            mCurrentFragment = null;
        }
    }

    public boolean isVisibleSearch() {

        boolean visible = false;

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

        // Back closes an open search view first. With no fragment shown it finishes. Otherwise the
        // fragment may consume Back; if it does not, the columns come back and super pops the back
        // stack.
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

        // The theme and window feature must be set before super.onCreate.
        setTheme(R.style.Theme_Sherlock_Transparent);
        super.requestWindowFeature(9L);

        super.onCreate(savedInstanceState);

        // mContext must be set before createActivity, which reads preferences through it.
        mActivity = this;
        mContext = this;

        mIsDemoMode = CommonPreference.getInstance().isDemoMode(mContext);

        mExternalCondition = CommonControl
                .getExternalStorageConditions(mContext);
        mCodecCondition = CommonControl.getCodecCondition(mContext,
                CommonDao.AUDIO_TBL_S);

        // The CommonDao singleton keeps selections across screens, so they are cleared before this
        // screen builds its lists.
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

        // setFontSize also stores the size back to preferences.
        setFontSize(mFontSize);
    }

	/**
	 * SensMe用タイマータスク
	 */
	private class SensMeTimerTask extends TimerTask {
		/**
		 * Runs on the Timer thread and posts to the UI thread. While a related entry is selected
		 * the refresh is skipped, so the selected row is not rebuilt under the user.
		 */
		@Override
		public void run() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!mRelatedClicked) {
						setRelatedInfo();
					}
				}
			});
		}
	}

	/**
	 * Stores the size, pushes it to all four adapters, and resizes the rows already present in the
	 * six related containers.
	 */
	private void setFontSize(float size) {
		CommonPreference.getInstance().setFullBrowseFontSize(mContext, size);
		conGenreAdapter.changeFontSize(size);
		conGenreAdapter.notifyDataSetChanged();
		conAlbumAdapter.changeFontSize(size);
		conAlbumAdapter.notifyDataSetChanged();
		conArtistAdapter.changeFontSize(size);
		conArtistAdapter.notifyDataSetChanged();
		areaAudioAdapter.changeFontSize(size);
		areaAudioAdapter.notifyDataSetChanged();
		setFontSizeForRelated(size, llGenreRelatedRecent);
		setFontSizeForRelated(size, llGenreRelatedSensMe);
		setFontSizeForRelated(size, llArtistRelatedRecent);
		setFontSizeForRelated(size, llArtistRelatedSensMe);
		setFontSizeForRelated(size, llAlbumRelatedRecent);
		setFontSizeForRelated(size, llAlbumRelatedSensMe);
	}

	private void setFontSizeForRelated(float size, LinearLayout relatedList) {
		int count = relatedList.getChildCount();
		for (int i = 0; i < count; i++) {
			TextView text = (TextView) ((LinearLayout) relatedList.getChildAt(i)).findViewById(R.id.txtName);
			text.setTextSize(size);
		}
	}

	@Override
	protected void onStart() {
		DevLog.writeStartLog();
		super.onStart();
		DevLog.writeEndLog();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		DevLog.i("onSaveInstanceState");
		// Read by UpdateTask (see mIsOnSaveInstance).
		mIsOnSaveInstance = true;
	}

	@Override
	protected void onResume() {
		DevLog.writeStartLog();
		mIsOnSaveInstance = false;
		super.onResume();
		// On a smartphone only restartHddAudioRemote runs; everything below is for other devices.
		if (Common.isSmartPhone(mContext)) {
			restartHddAudioRemote();
		} else {
			if (!mIsDemoMode) {
				CommonSoundInfo.getInstance().startThread();
			}
			PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();
			// While the state is not 102 and the app is online, the background takes the picked
			// color of the playing audio; otherwise the default color is used.
			if (audioInfo.getState() != 102 && !CommonPreference.getInstance().isOfflineMode(mContext)) {
				mBackground.setBackgroundColor(audioInfo.getColorPicked());
			} else {
				mBackground.setBackgroundColor(getResources().getColor(R.color.default_background));
			}
			setPlayingView();
			setPlayingInfoListener();
			if (mIsDemoMode) {
				setDemoMode();
			} else {
				if (CommonSoundInfo.getInstance().getState() == 101) {
					mPlayButton.setImageResource(ImgID.FTR_PLAYER_PAUSE);
				} else {
					mPlayButton.setImageResource(ImgID.FTR_PLAYER_PLAY);
				}
				updatePlayPauseView();
			}
			// The rebuild runnables are recreated on each resume.
			setRunnableAndThreadInfo(true);
			// Delay the first related refresh when the data is reloaded here
			int sensMeTimerFirstDelay = 0;
			// When this resume reloads the data, the first SensMe refresh is pushed back a full
			// period, since the reload path refreshes the footers itself; for example UpdateTask
			// ends with setRelatedInfo.
			if (reloadIfCodecUpdated()) {
				sensMeTimerFirstDelay = 600000;
			} else if (Common.getInstance().isUpdateAudio() || Common.getInstance().isUpdateGenre()
					|| Common.getInstance().isUpdateArtist() || Common.getInstance().isUpdateAlbum()) {
				sensMeTimerFirstDelay = 600000;
				updateData();
			}
			DevLog.writeEndLog();
			SensMeTimerTask timerTask = new SensMeTimerTask();
			mRelatedSensMeTimer = new Timer();
			// A cancelled Timer cannot be scheduled again, so each resume creates a new one;
			// onPause cancels it.
			mRelatedSensMeTimer.schedule(timerTask, sensMeTimerFirstDelay, 600000L);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		setRunnableAndThreadInfo(false);
		CommonSoundInfo.getInstance().stopThread();
		if (mRelatedSensMeTimer != null) {
			mRelatedSensMeTimer.cancel();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// finalizeActivity does not touch the recent lists, so they are still intact for the
		// saving below.
		finalizeActivity();
		int size = lstGenreRelatedRecent.size();
		int i;
		for (i = 0; i < size; i++) {
			// Slot i receives the i-th recent id, oldest first, matching the order
			// initRelatedInfoBase reads back.
			CommonPreference.getInstance().setBrowserRelated(mContext, "KeyFullbrowserRelatedRecentGenres" + i,
					lstGenreRelatedRecent.get(i).intValue());
		}
		size = lstArtistRelatedRecent.size();
		for (i = 0; i < size; i++) {
			CommonPreference.getInstance().setBrowserRelated(mContext, "KeyFullbrowserRelatedRecentArtists" + i,
					lstArtistRelatedRecent.get(i).intValue());
		}
		size = lstAlbumRelatedRecent.size();
		for (i = 0; i < size; i++) {
			CommonPreference.getInstance().setBrowserRelated(mContext, "KeyFullbrowserRelatedRecentAlbums" + i,
					lstAlbumRelatedRecent.get(i).intValue());
		}
		mMiniTrackTitle.clearMarquee();
		mMiniArtistName.clearMarquee();
		mMiniAlbumName.clearMarquee();
		mMiniRadioTitle.clearMarquee();
		// Running tasks are cancelled so their onPostExecute does not touch the views and lists
		// just released.
		if (mListConditionLocalTask != null && mListConditionLocalTask.getStatus() != AsyncTask.Status.FINISHED) {
			mListConditionLocalTask.cancel(true);
		}
		mListConditionLocalTask = null;
		if (mRelatedInfoTask != null && mRelatedInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
			mRelatedInfoTask.cancel(true);
		}
		mRelatedInfoTask = null;
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		Common.overridePendingTransition(mActivity);
		// Pairs with beginUseRank in createActivity; the ranks are reset only when no other user
		// still holds them.
		CommonDao.getInstance().endUseRank();
		if (!CommonDao.getInstance().isUsingRank()) {
			CommonDao.getInstance().initRank();
		}
	}

	@Override
	protected void onChangePowerStatus(int status) {
		super.onChangePowerStatus(status);
		PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();
		// A status of -1 changes nothing. A status above -3 and not 0, while the state is not 102,
		// takes the picked color; any other status takes the default background.
		if (status != -1) {
			if (status > -3 && status != 0 && audioInfo.getState() != 102) {
				mBackground.setBackgroundColor(audioInfo.getColorPicked());
				if (isRadikoPlaying()) {
					Drawable radikoBg = getResources().getDrawable(ImgID.BROWSE_RADIKO_BG);
					Common.setBackgroundDrawable(mRadioJacket, radikoBg);
				}
			} else {
				mBackground.setBackgroundColor(getResources().getColor(R.color.default_background));
			}
		}
	}

	@Override
	public void onClickHome(View view) {
		finish();
	}

	/**
	 * Releases lists, adapters and views. After this, any code that reaches these fields finds
	 * null, which is why some later callbacks check for null.
	 */
	private void finalizeActivity() {
		setListViewInfo(false);
		lstAreaAudioArray.clear();
		lstConArtistArray.clear();
		lstConGenreArray.clear();
		lstConAlbumArray.clear();
		areaAudioAdapter = null;
		conArtistAdapter = null;
		conGenreAdapter = null;
		conAlbumAdapter = null;
		lstAreaAudioArray = null;
		lstConArtistArray = null;
		lstConGenreArray = null;
		lstConAlbumArray = null;
		lvArea = null;
		lvConArtist = null;
		lvConGenre = null;
		lvConAlbum = null;
		llCondition = null;
	}

	/**
	 * A tap on an item that is already checked resets every column ranked after this one, restores
	 * this column's checks and scroll, then posts the "whole list" track click. A first tap makes
	 * the item the only selected condition in CommonDao and starts run, which posts the column
	 * rebuild.
	 */
	private void execConditionClick(ArrayList<ListCondition> lstCon, ListView lvCon, Thread th, Runnable run,
			int position, ListConditionBrowseAdapter adapter, ArrayList<ListCondition> beforeIds) {
		ListCondition lst = lstCon.get(position);
		setFilterEnabled(true);
		if (lst.isChk()) {
			// Tapping an already selected item selects all items below its rank
			DevLog.i("List second Tap type = " + lvCon.getId());
			int rank = -1;
			switch (lvCon.getId()) {
				case R.id.lvConGenre:
					rank = CommonDao.getInstance().getGenreRank();
					break;
				case R.id.lvConArtist:
					rank = CommonDao.getInstance().getArtistRank();
					break;
				case R.id.lvConAlbum:
					rank = CommonDao.getInstance().getAlbumRank();
					break;
				default:
					break;
			}
			topPosition = lvCon.getFirstVisiblePosition();
			// The pixel offset of the first visible child, so setSelectionFromTop can restore the
			// exact scroll.
			topPositionY = lvCon.getChildAt(0).getTop();
			selectAllCategoryUnderRank(rank);
			setConditionBeforeChecks(lvCon, lstCon, adapter, beforeIds);
			lvCon.setSelectionFromTop(topPosition, topPositionY);
			// Posted so the track list click runs after this click has been handled.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					FullBrowserActivity.this.lvArea.getOnItemClickListener().onItemClick(null, null, -1, 0L);
				}
			});
		} else {
			DevLog.i("List first Tap type = " + lvCon.getId());
			switch (lvCon.getId()) {
				case R.id.lvConGenre:
					CommonDao.getInstance().clearSelectGenre();
					CommonDao.getInstance().addSelectGenre(lst);
					break;
				case R.id.lvConArtist:
					CommonDao.getInstance().clearSelectArtist();
					CommonDao.getInstance().addSelectArtist(lst);
					break;
				case R.id.lvConAlbum:
					CommonDao.getInstance().clearSelectAlbum();
					CommonDao.getInstance().addSelectAlbum(lst);
					break;
				default:
					break;
			}
			Thread th1 = new Thread(run);
			th1.start();
		}
	}

	/**
	 * Resets every column whose rank is greater than rank. With genre 0, artist 1, album 2, a rank
	 * of 1 resets only the album column.
	 */
	private void selectAllCategoryUnderRank(int rank) {
		if (rank < CommonDao.getInstance().getGenreRank()) {
			setListConditionAndListArea(conGenreAdapter, lvConGenre, 0, true);
		}
		if (rank < CommonDao.getInstance().getArtistRank()) {
			setListConditionAndListArea(conArtistAdapter, lvConArtist, 0, true);
		}
		if (rank < CommonDao.getInstance().getAlbumRank()) {
			setListConditionAndListArea(conAlbumAdapter, lvConAlbum, 0, true);
		}
	}

	private void setListConditionAndListArea(ListConditionBrowseAdapter adapter, ListView lv, int position, boolean isAll) {
		setListConditionAndListArea(adapter, lv, position, isAll, -1, -1);
	}

	/**
	 * Rebuilds the selection for one column. Its CommonDao condition and before ids are cleared
	 * first. Then either the checked rows become the new condition or, with isAll, every check is
	 * removed. CommonBoost then reselects from the current track set, and the columns ranked after
	 * this one scroll back to the top.
	 */
	private void setListConditionAndListArea(ListConditionBrowseAdapter adapter, ListView lv, int position, boolean isAll,
			int id, int sortPlace) {
		// Category types: 1 = genre, 2 = artist, 261 = album
		switch (lv.getId()) {
			case R.id.lvConGenre:
				CommonDao.getInstance().setConGenre("");
				mCommonDispInfo.clearBeforeIds(1);
				break;
			case R.id.lvConArtist:
				CommonDao.getInstance().setConArtist("");
				mCommonDispInfo.clearBeforeIds(2);
				break;
			case R.id.lvConAlbum:
				CommonDao.getInstance().setConAlbum("");
				mCommonDispInfo.clearBeforeIds(261);
				break;
			default:
				break;
		}
		String postStr = "";
		// getCheckedItemPositions also holds false entries for unchecked positions, hence the
		// valueAt test.
		SparseBooleanArray chks = lv.getCheckedItemPositions();
		DevLog.v("getCheckedItemPosition : " + lv.getCheckedItemPosition());
		DevLog.v("getCheckedItemIds      : " + lv.getCheckedItemIds().length);
		if (!isAll) {
			// Build a comma separated list of the checked ids
			ArrayList<ListCondition> array = new ArrayList<ListCondition>();
			for (int i = 0; i < chks.size(); i++) {
				if (chks.valueAt(i)) {
					int pos = chks.keyAt(i);
					ListCondition item = adapter.getItem(pos);
					if (!postStr.isEmpty()) {
						postStr += ",";
					}
					postStr += item.getId();
					array.add(item);
				}
			}
			// Nothing is checked after initConSelect, so a related-entry rebuild uses the id
			// passed in, if the adapter still contains that item.
			if (array.size() <= 0 && id != -1) {
				ListCondition con = getListConditionFromId(id, adapter);
				if (con != null) {
					postStr = String.valueOf(id);
					array.add(con);
				}
			}
			switch (lv.getId()) {
				case R.id.lvConGenre:
					CommonDao.getInstance().setConGenre(postStr);
					mCommonDispInfo.setBeforeIds(1, array);
					break;
				case R.id.lvConArtist:
					CommonDao.getInstance().setConArtist(postStr);
					mCommonDispInfo.setBeforeIds(2, array);
					break;
				case R.id.lvConAlbum:
					CommonDao.getInstance().setConAlbum(postStr);
					mCommonDispInfo.setBeforeIds(261, array);
					break;
				default:
					break;
			}
		} else {
			int count;
			// getCheckedItemPosition returns -1 when nothing is checked, so nothing needs
			// unchecking.
			if (-1 != lv.getCheckedItemPosition()) {
				count = 1;
			} else {
				count = 0;
			}
			if (count != 0) {
				for (int i = 0; i < chks.size(); i++) {
					if (chks.valueAt(i)) {
						int pos = chks.keyAt(i);
						lv.setItemChecked(pos, false);
					}
				}
			}
		}
		// The current track set is the base that the new conditions narrow.
		ArrayList<ListAreaAudio> tempArray = new ArrayList<ListAreaAudio>();
		CommonBoost.getInstance().getAreaAudio(tempArray);
		setListConditionLocal(CommonDao.getInstance().getMinRank(), tempArray, sortPlace);
		int genreType = CommonDao.getInstance().getRank(1);
		int artistType = CommonDao.getInstance().getRank(2);
		int albumType = CommonDao.getInstance().getRank(261);
		// Reset the lists ranked below the changed one to the top
		switch (lv.getId()) {
			case R.id.lvConGenre:
				lvConGenre.setSelection(posConGenre);
				if (genreType < artistType) {
					lvConArtist.setSelection(0);
				}
				if (genreType < albumType) {
					lvConAlbum.setSelection(0);
				}
				break;
			case R.id.lvConArtist:
				lvConArtist.setSelection(posConArtist);
				if (artistType < genreType) {
					lvConGenre.setSelection(0);
				}
				if (artistType < albumType) {
					lvConAlbum.setSelection(0);
				}
				break;
			case R.id.lvConAlbum:
				lvConAlbum.setSelection(posConAlbum);
				if (albumType < artistType) {
					lvConArtist.setSelection(0);
				}
				if (albumType < genreType) {
					lvConGenre.setSelection(0);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Linear search by id; null when no item matches, which leaves the condition empty.
	 */
	private ListCondition getListConditionFromId(int id, ListConditionBrowseAdapter adapter) {
		int count = adapter.getCount();
		ListCondition con;
		for (int i = 0; i < count; i++) {
			con = adapter.getItem(i);
			if (con.getId() == id) {
				return con;
			}
		}
		return null;
	}

	/**
	 * Choice mode 1 is ListView.CHOICE_MODE_SINGLE.
	 */
	private void setConditionStyle() {
		lvConArtist.setChoiceMode(1);
		lvConGenre.setChoiceMode(1);
		lvConAlbum.setChoiceMode(1);
	}

	private void initCondition() {
		lstAreaAudioArray.clear();
		lstConArtistArray.clear();
		lstConGenreArray.clear();
		lstConAlbumArray.clear();
		CommonDao.getInstance().clearFilterCondition();
		mCommonDispInfo.clearBeforeIds(2);
		mCommonDispInfo.clearBeforeIds(1);
		mCommonDispInfo.clearBeforeIds(261);
		CommonDao.getInstance().clearSelectGenre();
		CommonDao.getInstance().clearSelectArtist();
		CommonDao.getInstance().clearSelectAlbum();
	}

	/**
	 * background true cancels any running load and fills the lists on a worker thread. false fills
	 * the adapter lists directly and must run on the UI thread.
	 */
	private void setListConditionLocal(int rank, boolean background) {
		if (background) {
			if (mListConditionLocalTask != null && mListConditionLocalTask.getStatus() != AsyncTask.Status.FINISHED) {
				mListConditionLocalTask.cancel(true);
				mListConditionLocalTask = null;
			}
			mListConditionLocalTask = new ListConditionLocalTask(rank);
			mListConditionLocalTask.execute(new Void[]{null});
		} else {
			setData(rank, lstConGenreArray, lstConArtistArray, lstConAlbumArray, lstAreaAudioArray);
			notifyChangeData();
		}
	}

	/**
	 * Builds the boost data on first use, runs the track and category selection for rank, and
	 * copies the results into the given lists. Whether the adapter lists are touched depends on
	 * which arrays the caller passes.
	 */
	private void setData(int rank, ArrayList<ListCondition> genreArray, ArrayList<ListCondition> artistArray,
			ArrayList<ListCondition> albumArray, ArrayList<ListAreaAudio> audioArray) {
		if (!CommonBoost.getInstance().isExistBoostData()) {
			CommonControl.updateBoostData(mContext);
		}
		CommonBoost.getInstance().selectTrack(mContext, rank, 1, 0, mCommonDispInfo);
		CommonBoost.getInstance().selectCategory(mContext, rank, 1, mCommonDispInfo);
		CommonBoost.getInstance().getGenreForUI(genreArray);
		CommonBoost.getInstance().getNoInitialAreaGenreForUI(genreArray);
		CommonBoost.getInstance().getArtistForUI(artistArray);
		CommonBoost.getInstance().getAlbumForUI(albumArray);
		CommonBoost.getInstance().getAreaAudioForUI(audioArray);
	}

	/**
	 * Refreshes the three columns and the track list and updates their counts in the headers.
	 */
	private void notifyChangeData() {
		conGenreAdapter.notifyDataSetChanged();
		setStringAndCount(1, CommonBoost.getInstance().getCountAreaAudioForUI(1));

		conArtistAdapter.notifyDataSetChanged();
		setStringAndCount(2, CommonBoost.getInstance().getCountAreaAudioForUI(2));

		conAlbumAdapter.notifyDataSetChanged();
		setStringAndCount(261,CommonBoost.getInstance().getCountAreaAudioForUI(261));

		areaAudioAdapter.notifyDataSetChanged();
		int count = CommonBoost.getInstance().getCountAreaAudioForUI();
		StringBuffer st = new StringBuffer();
		st.append("\n(" + count + ")");
		mTrackCount.setText(st.toString());
	}

	/**
	 * Narrows the categories to trackSelectTmp and re-sorts the tracks unless pSortPlace is
	 * SORT_PLACE_NONE. It then refills the columns, restores the checks, updates the counts and
	 * the track list, blanks the headers of unchecked columns, and finally scrolls to mJumpTrackId
	 * if one is set.
	 */
	private void setListConditionLocal(int rank, ArrayList<ListAreaAudio> trackSelectTmp, int pSortPlace) {
		CommonBoost.getInstance().selectCategory(mContext, rank, trackSelectTmp, 1,mCommonDispInfo);

		if(pSortPlace != Common.SORT_PLACE_NONE){
			CommonBoost.getInstance().selectTrack(mContext, trackSelectTmp, 1, pSortPlace);
		}

		CommonBoost.getInstance().getGenreForUI(lstConGenreArray);
		CommonBoost.getInstance().getNoInitialAreaGenreForUI(lstConGenreArray);
		CommonBoost.getInstance().getArtistForUI(lstConArtistArray);
		CommonBoost.getInstance().getAlbumForUI(lstConAlbumArray);

		conGenreAdapter.notifyDataSetChanged();
		conArtistAdapter.notifyDataSetChanged();
		conAlbumAdapter.notifyDataSetChanged();

		int end = CommonDao.getInstance().getMaxRank();
		// Walks the ranks from 0 upward, so columns are restored from left to right.
		for (int chkRank = 0; chkRank < end; chkRank++) {
			if (chkRank == CommonDao.getInstance().getGenreRank()) {
				setConditionBeforeChecks(lvConGenre,lstConGenreArray,conGenreAdapter,mCommonDispInfo.getBeforeIds(1));
			} else if (chkRank == CommonDao.getInstance().getArtistRank()) {
				setConditionBeforeChecks(lvConArtist,lstConArtistArray,conArtistAdapter,mCommonDispInfo.getBeforeIds(2));
			} else if (chkRank == CommonDao.getInstance().getAlbumRank()) {
				setConditionBeforeChecks(lvConAlbum,lstConAlbumArray,conAlbumAdapter,mCommonDispInfo.getBeforeIds(261));
			}
		}

		setStringAndCount(1,CommonBoost.getInstance().getCountAreaAudioForUI(1));
		setStringAndCount(2,CommonBoost.getInstance().getCountAreaAudioForUI(2));
		setStringAndCount(261,CommonBoost.getInstance().getCountAreaAudioForUI(261));

		CommonBoost.getInstance().getAreaAudioForUI(lstAreaAudioArray);
		areaAudioAdapter.notifyDataSetChanged();

		int count = CommonBoost.getInstance().getCountAreaAudioForUI();
		StringBuffer st = new StringBuffer();
		st.append("\n(" + count + ")");
		mTrackCount.setText(st.toString());

		clearTextSelect();

		// A track id not found in the list leaves trackPos at 0, so the list scrolls to the top.
		if( mJumpTrackId > 0 ){
			int trackPos = 0;
			for (int i = 0; i < areaAudioAdapter.getCount(); i++) {
				ListAreaAudio audio = areaAudioAdapter.getItem(i);
				if (audio.getId() == mJumpTrackId) {
					trackPos = i;
					break;
				}
			}
			lvArea.setSelection(trackPos);
			mJumpTrackId = -1;
		}
	}

	/**
	 * Re-checks each remembered item still present (same id and type, ignoring initial-letter
	 * rows) and drops those that are gone. It returns true only when remembered items existed and
	 * none survived; with none remembered it clears the checks. Example: before ids [A, B] with
	 * only B present drops A, checks B and returns false.
	 */
	private boolean setConditionBeforeChecks(ListView lv,ArrayList<ListCondition> array,ListConditionBrowseAdapter adapter,ArrayList<ListCondition> beforeIds){
		int size = array.size();
		boolean isAll = false;

		if (beforeIds.size() != 0) {
			for (int idx = beforeIds.size() - 1; idx >= 0; idx--) {
				ListCondition before = beforeIds.get(idx);
				int pos;
				for (pos = 0; pos < size; pos++) {
					ListCondition lst = array.get(pos);
					if (!lst.isUseInitial() && before.getId() == lst.getId()
							&& before.getType() == lst.getType()) {
						lv.setItemChecked(pos, true);
						lv.setSelection(pos);
						break;
					}
				}
				if( pos == size ){
					beforeIds.remove(idx);
				}
			}
			if(beforeIds.size() == 0){
				isAll = true;
			}
		} else {
			lv.clearChoices();
		}

		adapter.notifyDataSetChanged();

		return isAll;
	}
	/**
	 * Shows the columns and makes the track list single-choice with its play indicator on.
	 */
	private void onClickChangeView() {
		DevLog.writeStartLog();

		llCondition.setVisibility(View.VISIBLE);

		lvArea.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		areaAudioAdapter.setIsUsePlay(true);
	}

	/**
	 * Swaps the ranks of the two categories in CommonDao, then swaps their column views and
	 * reselects. The separators sit at children 1 and 3 and are taken out first, so the three
	 * columns sit at indices 0..2, matching their ranks.
	 */
	private void changeConditionRank(int dragType, int dropType) {
		if (dragType != dropType) {

			int dragRank = CommonDao.getInstance().getRank(dragType);
			int dropRank = CommonDao.getInstance().getRank(dropType);

			CommonDao.getInstance().setRank(dragType, dropRank);
			CommonDao.getInstance().setRank(dropType, dragRank);

			Runnable run = new Runnable(){

				View getSeparateView(){
					View view = new View(mContext);
					view.setBackgroundColor(getResources().getColor(R.color.white_40));
					view.setLayoutParams(new ViewGroup.LayoutParams(1,ViewGroup.LayoutParams.MATCH_PARENT));
					return view;
				}

				@Override
				public void run() {
					mHandler.post(new Runnable() {

						@Override
						public void run() {

							int bigPos;
							int smallPos;

							if(dragRank > dropRank){
								bigPos = dragRank;
								smallPos = dropRank;
							}else{
								bigPos = dropRank;
								smallPos = dragRank;
							}

							// Take out the separators at 1 and 3, swap the two columns, then put the separators back
							llCondition.removeViewAt(3);
							llCondition.removeViewAt(1);

							// Removing the larger index first keeps the smaller index valid.
							// Example: ranks 2 and 0 on [A, B, C]: remove C, then A, leaving [B];
							// add C at 0 and A at 2 to get [C, B, A]; the separators go back at 1
							// and 3.
							View moveBigView = llCondition.getChildAt(bigPos);
							llCondition.removeViewAt(bigPos);
							View moveSmallView = llCondition.getChildAt(smallPos);
							llCondition.removeViewAt(smallPos);

							llCondition.addView(moveBigView,smallPos);
							llCondition.addView(moveSmallView,bigPos);

							llCondition.addView(getSeparateView(),1);
							llCondition.addView(getSeparateView(),3);

							ArrayList<ListAreaAudio> array = new ArrayList<ListAreaAudio>();
							CommonBoost.getInstance().getAreaAudio(array);

							// SORT_PLACE_NONE keeps the current track order.
							setListConditionLocal(CommonDao.getInstance().getMinRank(),array,Common.SORT_PLACE_NONE);
						}
					});
				}
			};
			// The thread only posts to mHandler, so join returns once the work is queued; the
			// views are swapped later on the UI thread.
			Thread th = new Thread(run);
			th.start();
			try {
				th.join();
			} catch (InterruptedException e) {
			}
		}
	}

	@Override
	public void closeSearchView(int closeFrom) {

		// Posted so the home icon reads the search state after super has closed the view.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if(mHomeButton != null){
					if(isVisibleSearch()){
						mHomeButton.setVisibility(ImageView.GONE);
					} else {
						mHomeButton.setVisibility(ImageView.VISIBLE);
					}
				}
			}
		});

		super.closeSearchView(closeFrom);
	}

	/**
	 * Clears all selections and remembered checks, reloads every column synchronously and blanks
	 * the headers.
	 */
	private void initConSelect() {
		CommonDao.getInstance().clearSelectGenre();
		CommonDao.getInstance().clearSelectArtist();
		CommonDao.getInstance().clearSelectAlbum();

		mCommonDispInfo.clearBeforeIds(1);
		mCommonDispInfo.clearBeforeIds(2);
		mCommonDispInfo.clearBeforeIds(261);

		setListConditionLocal(CommonDao.getInstance().getMinRank(),false);

		lvArea.clearChoices();
		lvConGenre.clearChoices();
		lvConArtist.clearChoices();
		lvConAlbum.clearChoices();

		mTextSelectGenre.setText("");
		mTextSelectArtist.setText("");
		mTextSelectAlbum.setText("");
		mTextSelectTrack.setText("");
	}

	/**
	 * Tapping the genre title when genre is already at rank 0 resets the selection and refreshes
	 * the related footers. Otherwise genre moves to rank 0: its own footer is removed, the column
	 * leaving rank 0 gets its footer back if it has visible rows, and the ranks are swapped.
	 */
	public void onClickConGenre(View view) {
		saveConditionPriority(1);

		int type = 1;
		int nextType = 2;
		int lastType = 261;

		int myRank = CommonDao.getInstance().getRank(type);
		if (myRank == 0) {
			setRelatedInfo();
			initConSelect();
		} else {
			lvConGenre.removeFooterView(llGenreRelated);

			int albumRank = CommonDao.getInstance().getRank(261);
			if(albumRank == 0 && mAlbumRelatedVisibleCount > 0){
				lvConAlbum.addFooterView(llAlbumRelated,null,false);
			}

			int artistRank = CommonDao.getInstance().getRank(2);
			if(artistRank == 0 && mArtistRelatedVisibleCount > 0){
				lvConArtist.addFooterView(llArtistRelated,null,false);
			}

			// getType(0) is the category currently at rank 0.
			int topType = CommonDao.getInstance().getType(0);
			changeConditionRank(type,topType);

			// A second swap puts the other two in artist-then-album order. Example: album 0, genre
			// 1, artist 2 becomes genre 0, album 1, artist 2 and then genre 0, artist 1, album 2.
			if((myRank == 1 && topType == lastType) || (myRank == 2 && topType == nextType)){
				changeConditionRank(nextType,lastType);
			}

			// The move buttons are redrawn for the new order; the top column's button is hidden.
			if (CommonDao.getInstance().getRank(type) == 0) {
				if(CommonDao.getInstance().getArtistRank() == 1){
					((ImageView) findViewById(R.id.artistButton)).setImageResource(R.drawable.full_move_center);
					((ImageView) findViewById(R.id.albumButton)).setImageResource(R.drawable.full_move_right);
				}else if(CommonDao.getInstance().getAlbumRank() == 1){
					((ImageView) findViewById(R.id.artistButton)).setImageResource(R.drawable.full_move_right);
					((ImageView) findViewById(R.id.albumButton)).setImageResource(R.drawable.full_move_center);
				}
				((ImageView) findViewById(R.id.artistButton)).setVisibility(ImageView.VISIBLE);
				((ImageView) findViewById(R.id.albumButton)).setVisibility(ImageView.VISIBLE);
				((ImageView) findViewById(R.id.genreButton)).setVisibility(ImageView.GONE);
			}
		}
	}

	/**
	 * Same as onClickConGenre for artist; the other two end up genre then album.
	 */
	public void onClickConArtist(View view) {
		saveConditionPriority(2);

		int type = 2;
		int nextType = 1;
		int lastType = 261;

		int myRank = CommonDao.getInstance().getRank(type);
		if (myRank == 0) {
			setRelatedInfo();
			initConSelect();
		} else {
			lvConArtist.removeFooterView(llArtistRelated);

			int genreRank = CommonDao.getInstance().getRank(1);
			if (genreRank == 0 && mGenreRelatedVisibleCount > 0) {
				lvConGenre.addFooterView(llGenreRelated, null, false);
			}

			int albumRank = CommonDao.getInstance().getRank(261);
			if(albumRank == 0 && mAlbumRelatedVisibleCount > 0){
				lvConAlbum.addFooterView(llAlbumRelated,null,false);
			}

			int topType = CommonDao.getInstance().getType(0);
			changeConditionRank(type,topType);

			if((myRank == 1 && topType == lastType) || (myRank == 2 && topType == nextType)){
				changeConditionRank(nextType,lastType);
			}

			if (CommonDao.getInstance().getRank(type) == 0) {
				if(CommonDao.getInstance().getGenreRank() == 1){
					((ImageView) findViewById(R.id.genreButton)).setImageResource(R.drawable.full_move_center);
					((ImageView) findViewById(R.id.albumButton)).setImageResource(R.drawable.full_move_right);
				}else if(CommonDao.getInstance().getAlbumRank() == 1){
					((ImageView) findViewById(R.id.genreButton)).setImageResource(R.drawable.full_move_right);
					((ImageView) findViewById(R.id.albumButton)).setImageResource(R.drawable.full_move_center);
				}
				((ImageView) findViewById(R.id.genreButton)).setVisibility(ImageView.VISIBLE);
				((ImageView) findViewById(R.id.albumButton)).setVisibility(ImageView.VISIBLE);
				((ImageView) findViewById(R.id.artistButton)).setVisibility(ImageView.GONE);
			}
		}
	}

	/**
	 * Same as onClickConGenre for album; the other two end up genre then artist.
	 */
	public void onClickConAlbum(View view) {
		saveConditionPriority(261);

		int type = 261;
		int nextType = 1;
		int lastType = 2;

		int myRank = CommonDao.getInstance().getRank(type);
		if (myRank == 0) {
			setRelatedInfo();
			initConSelect();
		} else {
			lvConAlbum.removeFooterView(llAlbumRelated);

			int genreRank = CommonDao.getInstance().getRank(1);
			if (genreRank == 0 && mGenreRelatedVisibleCount > 0) {
				lvConGenre.addFooterView(llGenreRelated, null, false);
			}

			int artistRank = CommonDao.getInstance().getRank(2);
			if(artistRank == 0 && mArtistRelatedVisibleCount > 0){
				lvConArtist.addFooterView(llArtistRelated,null,false);
			}

			int topType = CommonDao.getInstance().getType(0);
			changeConditionRank(type,topType);

			if((myRank == 1 && topType == lastType) || (myRank == 2 && topType == nextType)){
				changeConditionRank(nextType,lastType);
			}

			if (CommonDao.getInstance().getRank(type) == 0) {
				if(CommonDao.getInstance().getGenreRank() == 1){
					((ImageView) findViewById(R.id.genreButton)).setImageResource(R.drawable.full_move_center);
					((ImageView) findViewById(R.id.artistButton)).setImageResource(R.drawable.full_move_right);
				}else if(CommonDao.getInstance().getArtistRank() == 1){
					((ImageView) findViewById(R.id.genreButton)).setImageResource(R.drawable.full_move_right);
					((ImageView) findViewById(R.id.artistButton)).setImageResource(R.drawable.full_move_center);
				}
				((ImageView) findViewById(R.id.artistButton)).setVisibility(ImageView.VISIBLE);
				((ImageView) findViewById(R.id.genreButton)).setVisibility(ImageView.VISIBLE);
				((ImageView) findViewById(R.id.albumButton)).setVisibility(ImageView.GONE);
			}
		}
	}

	/**
	 * Type 261 makes SortValueDialog call albumSort, and 264 (below) makes it call trackSort.
	 */
	public void onClickConSortAlbum(View view) {
		String[] menu = getResources().getStringArray(R.array.menu_albums_sort);
		showSortValueDialog(mContext, 261, menu);
	}
	public void onClickConSortTrack(View view) {
		String[] menu = getResources().getStringArray(R.array.menu_tracks_sort);
		showSortValueDialog(mContext, 264, menu);
	}

	/**
	 * Remembers which column was last moved to the top, unless saving is switched off.
	 */
	private void saveConditionPriority(int pTopType) {
		if (mSaveConditionPriorityAvailable) {
			CommonPreference.getInstance().setTopType(mContext, pTopType);
		}
	}

	/**
	 * Replays the stored top column by calling its click handler with no view. Stored type 1
	 * triggers no click, and unknown values are logged. Saving stays off during the replay, then
	 * the previous setting returns.
	 */
	private void loadConditionPriority() {
		boolean orgSave = mSaveConditionPriorityAvailable;
		setSaveConditionPriorityAvailable(false);

		int topType = CommonPreference.getInstance().getTopType(mContext);
		switch (topType) {
		case 2:
			onClickConArtist(null);
			break;
		case 1:
			break;
		case 261:
			onClickConAlbum(null);
			break;
		default:
			DevLog.w("Unknown top type. value=" + topType);
			break;
		}
		setSaveConditionPriorityAvailable(orgSave);
	}

	private void setSaveConditionPriorityAvailable(boolean pAvailable) {
		mSaveConditionPriorityAvailable = pAvailable;
	}

	/**
	 * Re-sorts the albums in CommonBoost, re-adds the initial-letter rows that fit the sort (modes
	 * 2 and 7 get none), re-sorts the tracks to match, refreshes, re-checks the previously checked
	 * album by id, and scrolls both lists to the top.
	 */
	private void albumSort(int sortType) {
		int position = lvConAlbum.getCheckedItemPosition();
		int checkId = -1;
		if (position >= 0) {
			checkId = conAlbumAdapter.getItem(position).getId();
		}

		CommonPreference.getInstance().setSortFullBrowseAlbum(mContext, sortType);
		ArrayList<ListCondition> lstConAlbumForUI = CommonBoost.getInstance().getListCondition(261);
		ArrayList<ListAreaAudio> lstAreaAudioForUI = CommonBoost.getInstance().getListAreaAudio();

		// The initial-letter rows are removed before sorting, so they are not sorted among the
		// items.
		Common.clearInitialForListCondition(lstConAlbumForUI);
		Common.clearInitialForListAreaAudio(lstAreaAudioForUI);

		Collections.sort(lstConAlbumForUI, ListCondition.getAlbumComparator(sortType));

		switch (sortType){
		case 0:
		case 5:
			CommonBoost.getInstance().addInitialDataForName(lstConAlbumForUI);
			break;
		case 1:
		case 6:
			CommonBoost.getInstance().addInitialDataForAlbumYear(lstConAlbumForUI);
			break;
		case 3:
			CommonBoost.getInstance().addInitialDataForName(lstConAlbumForUI);
			break;
		case 4:
			CommonBoost.getInstance().addInitialDataForName(lstConAlbumForUI);
			break;
		}
		int trackSortType = CommonBoost.getInstance().getTrackSortType(mContext, 1, -1);
		CommonBoost.getInstance().trackSort(trackSortType, sortType, lstAreaAudioForUI);

		conAlbumAdapter.setSortType(CommonPreference.getInstance().getSortFullBrowseAlbum(mContext));

		CommonBoost.getInstance().getAlbumForUI(lstConAlbumArray);
		CommonBoost.getInstance().getAreaAudioForUI(lstAreaAudioArray);

		lvConAlbum.clearChoices();
		conAlbumAdapter.notifyDataSetChanged();
		areaAudioAdapter.notifyDataSetChanged();

		if (checkId != -1) {
			for (int pos = 0; pos < conAlbumAdapter.getCount(); pos++) {
				int id = conAlbumAdapter.getItem(pos).getId();
				if (id == checkId) {
					lvConAlbum.setItemChecked(pos, true);
					break;
				}
			}
		}
		lvConAlbum.setSelection(0);
		lvArea.setSelection(0);
	}

    /**
     * Same pattern as albumSort for the track list: it keeps the album sort, re-checks the checked
     * track by id and scrolls to the top.
     */
    private void trackSort(int sortType) {
        int position = lvArea.getCheckedItemPosition();
        int checkId = -1;
        if (position >= 0) {
            checkId = areaAudioAdapter.getItem(position).getId();
        }

        CommonPreference.getInstance().setSortFullBrowseTrack(mContext, sortType);
        Common.getInstance().setSortTypeFullBrowse(sortType);

        ArrayList<ListAreaAudio> lstAreaAudioForUI = CommonBoost.getInstance().getListAreaAudio();
        Common.clearInitialForListAreaAudio(lstAreaAudioForUI);
        int albumSortType = CommonPreference.getInstance().getSortFullBrowseAlbum(mContext);
        CommonBoost.getInstance().trackSort(sortType, albumSortType, lstAreaAudioForUI);
        CommonBoost.getInstance().getAreaAudioForUI(lstAreaAudioArray);

        lvArea.clearChoices();
        areaAudioAdapter.notifyDataSetChanged();
        if (checkId != -1) {
            for (int pos = 0; pos < areaAudioAdapter.getCount(); pos++) {
                int id = areaAudioAdapter.getItem(pos).getId();
                if (id == checkId) {
                    lvArea.setItemChecked(pos, true);
                    break;
                }
            }
        }
        lvArea.setSelection(0);
    }

    private void showSortValueDialog(Context con, int id, String[] array) {
        SortValueDialog dialog = new SortValueDialog(mContext, id, array);
        dialog.show(getSupportFragmentManager(), SortValueDialog.class.getSimpleName());
    }

    /**
     * true turns album thumbnails on; false turns them off for albums and artists.
     */
    private void changeLayoutThumbnail(boolean isVisible) {
        if (isVisible) {
            conAlbumAdapter.setIsThumbnail(true);
        } else {
            conAlbumAdapter.setIsThumbnail(false);
            conArtistAdapter.setIsThumbnail(false);
        }
        conAlbumAdapter.notifyDataSetChanged();
        conArtistAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClickMenuOption(View view) {
        super.onClickMenuOption(view);
        // With the playlist overlay open and no search, the menu shows sort options; otherwise it
        // shows the track display settings.
        if (mllAddPlayList.getVisibility() == View.VISIBLE && mSearchResult.getVisibility() != View.VISIBLE) {
            setVisibleSort(View.VISIBLE);
        } else {
            super.setVisibleTracksDisplaySetting(View.VISIBLE);
        }
    }

    @Override
    protected void setMenuValueSort() {
        super.setMenuValueSort();
        if (mllAddPlayList.getVisibility() == View.VISIBLE) {
            // Expects mCurrentFragment to be the add-to-playlist fragment whenever that container
            // is visible.
            AddToPlaylistsFragment fragment = (AddToPlaylistsFragment) mCurrentFragment;
            fragment.showSortValueDialog();
        }
    }

    /**
     * Clicking the title of the column at rank 0 goes down its reset branch, clearing the
     * selection and refreshing the related footers.
     */
    public void onClickMenuRefresh(View view) {
        if (CommonDao.getInstance().getGenreRank() == 0) {
            onClickConGenre(view);
        } else if (CommonDao.getInstance().getArtistRank() == 0) {
            onClickConArtist(view);
        } else if (CommonDao.getInstance().getAlbumRank() == 0) {
            onClickConAlbum(view);
        }
        setFilterEnabled(false);
        mCheckedGenreId = -1;
        mCheckedArtistId = -1;
        mCheckedAlbumId = -1;
    }


    /**
     * Both calls check for null, because mFilterButton is looked up in the action bar and may not
     * exist.
     */
    private void setFilterEnabled(boolean enable) {
        if (mFilterButton != null) {
            mFilterButton.setClickable(enable);
            mFilterButton.setEnabled(enable);
        }
    }

    public void setFilterVisibility(int visibility) {
        if (mFilterButton != null) {
            mFilterButton.setVisibility(visibility);
        }
    }

    /**
     * Binds the footer controls and their listeners. For track or folder playback it loads the
     * shuffle and repeat modes, from preferences in demo mode or from CommonControl on a worker
     * thread otherwise, then starts the marquees.
     */
    private void initMiniPlayer() {
        mPlayButton = (ImageView) findViewById(R.id.controlPlay);
        mPlayButton.setOnClickListener(mPlayButtonListener);

        mPrevButton = (ImageView) findViewById(R.id.controlPrev);
        mPrevButton.setOnClickListener(mPlayButtonListener);
        mPrevButton.setOnLongClickListener(mPlayLongPressListener);
        mPrevButton.setOnTouchListener(mPlayTouchListener);
        mNextButton = (ImageView) findViewById(R.id.controlNext);
        mNextButton.setOnClickListener(mPlayButtonListener);
        mNextButton.setOnLongClickListener(mPlayLongPressListener);
        mNextButton.setOnTouchListener(mPlayTouchListener);

        mShuffleButton = (ImageView) findViewById(R.id.controlShuffle);
        if (mShuffleButton != null) {
            mShuffleButton.setOnClickListener(mPlayButtonListener);
        }
        mRepeatButton = (ImageView) findViewById(R.id.controlRepeat);
        if (mRepeatButton != null) {
            mRepeatButton.setOnClickListener(mPlayButtonListener);
        }

        mPlayPq = (ImageView) findViewById(R.id.playPq);
        if (mPlayPq != null) {
            mPlayPq.setOnClickListener(mPlayButtonListener);
        }

        mMiniJacket = (ImageView) findViewById(R.id.miniJacket);
        mMiniJacket.setOnClickListener(mPlayButtonListener);
        mRadioJacket = (ImageView) findViewById(R.id.radioLogo);
        mRadioJacket.setOnClickListener(mPlayButtonListener);
        mMiniTrackTitle = (MarqueeView) findViewById(R.id.miniTrackTitle);
        mMiniArtistName = (MarqueeView) findViewById(R.id.miniArtistName);
        mMiniAlbumName = (MarqueeView) findViewById(R.id.miniAlbumName);
        mBackground = (LinearLayout) findViewById(R.id.background);
        mMiniRadioTitle = (MarqueeView) findViewById(R.id.radioStationName);

        mPlaySeek = (SeekBar) findViewById(R.id.playSeek);
        mPlaySeek.setOnSeekBarChangeListener(mSeekBarListner);
        mPlaySeek.setProgress(0);

        PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();
        final String type;
        if (mIsDemoMode == true) {
            type = CommonPreference.getInstance().getDemoPlayingType(mContext);
        } else {
            type = audioInfo.getPlaybackType();
        }

        if ("track".equals(type) || "folder".equals(type)) {
            mRepeatButton.setOnClickListener(mPlayButtonListener);
            mShuffleButton.setOnClickListener(mPlayButtonListener);

            if (mIsDemoMode == true) {
                mNowTime.setText("00:00");
            }

            if (mIsDemoMode == true) {
                setShuffleButton(CommonPreference.getInstance().getDemoPlayShuffle(mContext));
                setRepeatButton(CommonPreference.getInstance().getDemoPlayRepeat(mContext));
            } else {
                // setShuffleButton and setRepeatButton post their image changes through mHandler,
                // so they can be called from this worker thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int setType = CommonControl.getShuffleType(mContext);
                        setShuffleButton(setType);
                        setType = CommonControl.getRepeatType(mContext);
                        setRepeatButton(setType);
                    }
                }).start();
            }
        }

        setMiniPlayerVisibility();

        mFlipper1 = (ViewFlipper) findViewById(R.id.flipper1);
        mFlipper2 = (ViewFlipper) findViewById(R.id.flipper2);
        mFlipper3 = (ViewFlipper) findViewById(R.id.flipper3);
        mFlipper4 = (ViewFlipper) findViewById(R.id.flipper4);

        Common.startMarquee(mContext, mActivity.getHandler(), mMiniTrackTitle, "", mFlipper1);
        Common.startMarquee(mContext, mActivity.getHandler(), mMiniArtistName, "", mFlipper2);
        Common.startMarquee(mContext, mActivity.getHandler(), mMiniAlbumName, "", mFlipper3);
        Common.startMarquee(mContext, mActivity.getHandler(), mMiniRadioTitle, "", mFlipper4);
    }

    /**
     * Steps the play speed to -1 every second until the touch listener clears mIsPlayLongClick.
     * The flag is checked before each step, so no step follows the release.
     */
    private void execLongClickPrev() {
        mIsPlayLongClick = true;
        Runnable runPrev = new Runnable() {
            @Override
            public void run() {
                while (mIsPlayLongClick) {
                    execPrev();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        };
        Thread th = new Thread(runPrev);
        th.start();
    }

    private void execPrev() {

        // Posted to the UI thread, so CommonControl.setPlaySpeed runs there.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                CommonControl.setPlaySpeed(mContext, -1);
            }
        });
    }

    /**
     * Same loop as execLongClickPrev with speed 1.
     */
    private void execLongClickNext() {
        mIsPlayLongClick = true;
        Runnable runNext = new Runnable() {
            @Override
            public void run() {
                while (mIsPlayLongClick) {
                    execNext();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        };
        Thread th = new Thread(runNext);
        th.start();
    }

    private void execNext() {

        mHandler.post(new Runnable() {

            @Override
            public void run() {
                CommonControl.setPlaySpeed(mContext, 1);
            }
        });
    }


    /**
     * Registers the callbacks that keep the footer in step with playback; demo mode registers
     * nothing. Callbacks that touch views post their work through mHandler.
     */
    private void setPlayingInfoListener() {

        if (mIsDemoMode == true) {
            return;
        }

        CommonSoundInfo.getInstance().setOnPlayingInfoListener(new CommonSoundInfo.OnPlayingInfoListener() {
            @Override
            public void notifyChangeID(int id) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        setPlayingView();
                        // An open search overlay is refreshed too when the playing id changes.
                        if (mSearchResult.getVisibility() == View.VISIBLE) {
                            updateSearchFragment();
                        }
                    }
                });
            }

            @Override
            public void notifyChangeState(int state) {
                updatePlayPauseView();
                setMiniPlayerVisibility();
            }

            @Override
            public void notifyChangeNowTime(long time) {
                // A time at or above Integer.MAX_VALUE is not used as a position; only the footer
                // visibility is refreshed.
                if (time >= Integer.MAX_VALUE) {
                    setMiniPlayerVisibility();
                } else {
                    // Nothing moves during a drag, and the first update after a seek is skipped
                    // (see isChangeSeek).
                    if (isTouchSeek == false) {
                        if (isChangeSeek) {
                            isChangeSeek = false;
                        } else {
                            setNowTime(time, CommonSoundInfo.getInstance().getAudioInfo().getDurationTime());
                            setPlaySeekBar(time, CommonSoundInfo.getInstance().getAudioInfo().getDurationTime());
                        }
                    }
                }
            }

            @Override
            public void notifyChangeRatingType(int rating) {
                // DO NOTHING
            }

            @Override
            public void notifyChangeRepeatType(int repeat) {
                setRepeatButton(repeat);
            }

            @Override
            public void notifyChangeShuffleType(int shuffle) {
                setShuffleButton(shuffle);
            }

            @Override
            public void notifyChangeListID(int id) {
                // DO NOTHING
            }

            @Override
            public void notifyChangeListVersion(int version) {
                // DO NOTHING
            }

            @Override
            public void notifyChangeListIndex(int id) {
                // DO NOTHING
            }

            @Override
            public void notifyChangeTrackName(final String trackName) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mMiniTrackTitle.setText(trackName);
                        mMiniTrackTitle.startSyncMarquee();
                        mMiniRadioTitle.setText(trackName);
                        mMiniRadioTitle.startSyncMarquee();
                    }
                });
            }

            @Override
            public void notifyChangeAlbumName(final String name) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mMiniAlbumName.setText(name);
                        mMiniAlbumName.startSyncMarquee();
                    }
                });
            }

            @Override
            public void notifyChangeFileName(String file) {
                // DO NOTHING
            }

            @Override
            public void notifyChangeArtist(final String name) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mMiniArtistName.setText(name);
                        mMiniArtistName.startSyncMarquee();
                    }
                });
            }

            @Override
            public void notifyChangeCover(final Drawable cover) {

                ImageView imageJacket;
                final Drawable bg;
                // Radio playback draws on the radio logo view, with the radiko background when
                // radiko is playing; other playback draws on the jacket without a background.
                if (isRadio()) {
                    imageJacket = mRadioJacket;
                    if (isRadikoPlaying()) {
                        bg = getResources().getDrawable(ImgID.BROWSE_RADIKO_BG);
                    } else {
                        bg = null;
                    }
                } else {
                    imageJacket = mMiniJacket;
                    bg = null;
                }

                final ImageView view = imageJacket;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Common.setCoverArt(mContext, view, cover);
                        Common.setBackgroundDrawable(view, bg);
                    }
                });
            }

            @Override
            public void notifyChangePlaybackType(final String type) {
                setMiniPlayerVisibility();
            }

            @Override
            public void notifyChangeCodec(String codec) {
                // DO NOTHING
            }

            @Override
            public void notifyChangeDesc(String desc) {
                // DO NOTHING
            }

            @Override
            public void notifyChangeStreamInfo(String streamInfo) {
                // DO NOTHING
            }

            @Override
            public void notifyChangeFormat(String format) {
                // DO NOTHING
            }

            @Override
            public void notifyChangeBackGroundColor() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();
                        // State 102 or offline mode keeps the default background; otherwise
                        // Common.setBackgroundColor applies the colored one.
                        if ((audioInfo.getState() == 102)
                                || (CommonPreference.getInstance().isOfflineMode(mContext))) {
                            Common.setBackgroundColor(mBackground, true);
                        } else {
                            Common.setBackgroundColor(mBackground);
                        }
                    }
                });
            }

            @Override
            public void notifyChangeErrorType(final String errorType) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Common.showStationPlayingError(mContext, errorType);
                    }
                });
            }

            @Override
            public void notifyChangeProgramTitle(String programTitle) {
                // DO NOTHING
            }

            @Override
            public void notifyChangePerformer(String performer) {
                // DO NOTHING
            }

            @Override
            public void notifyChangeStartDateTime(String startDateTime) {
                // DO NOTHING
            }

            @Override
            public void notifyChangeInputType(int inputType) {
                // DO NOTHING
            }

            @Override
            public void notifyChangeAdInfo(ArrayList<AdInfo> adInfo) {
                // DO NOTHING
            }

            @Override
            public void notifyChangeStopType() {
                // DO NOTHING
            }

            @Override
            public void notifyChangePlaylistName(String playlistName) {
                // do nothing
            }

            @Override
            public void notifyChangePlaylistId(String playlistId) {
                // do nothing
            }

            @Override
            public void notifyChangeSensMeIndex(int index) {
                // DO NOTHING
            }

            @Override
            public void notifyChangeDisAllowInfo() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateDisAllowView();
                    }
                });
            }

        });

    }

	@Override
	public void updateDisAllowView() {
		// Enables footer controls from the playing audio's allowed actions; demo mode leaves them
		// unchanged. The play button is enabled when play and pause are both allowed, when only
		// play is allowed in state 103, or when only pause is allowed in state 101.
		if (!CommonPreference.getInstance().isDemoMode(mContext)) {
			boolean isPlayAvailable = CommonSoundInfo.getInstance().getAudioInfo().isPlayAvailable();
			boolean isPauseAvailable = CommonSoundInfo.getInstance().getAudioInfo().isPauseAvailable();
			int status = CommonSoundInfo.getInstance().getState();

			if (isPlayAvailable && isPauseAvailable) {
				//当ボタンのactiveを維持する
				setEnableView(mPlayButton,true);
			} else if (isPlayAvailable && !isPauseAvailable) {
				if (status == 103) {
					setEnableView(mPlayButton,true);
				} else {
					//other
					setEnableView(mPlayButton,false);
				}
			} else if (!isPlayAvailable && isPauseAvailable) {
				if (status == 101) {
					setEnableView(mPlayButton,true);
				} else {
					//other
					setEnableView(mPlayButton,false);
				}
			} else if (!isPlayAvailable && !isPauseAvailable) {
				setEnableView(mPlayButton,false);
			}

			boolean isSeekAvailable = CommonSoundInfo.getInstance().getAudioInfo().isSeekAvailable();
			boolean isPrevAvailable = CommonSoundInfo.getInstance().getAudioInfo().isPrevAvailable();
			// Prev stays enabled when seeking is allowed even if prev is not.
			if (!isPrevAvailable && isSeekAvailable) {
				setEnableView(mPrevButton,true);
			} else {
				setEnableView(mPrevButton,isPrevAvailable);
			}
			boolean isNextAvailable = CommonSoundInfo.getInstance().getAudioInfo().isNextAvailable();
			setEnableView(mNextButton,isNextAvailable);
			// シーク
			setEnableView(mPlaySeek,isSeekAvailable);

			// シャッフル
			setEnableView(mShuffleButton,CommonSoundInfo.getInstance().getAudioInfo().isShuffleAvailable());

			// リピート押下可否　トラックorAll　のどれか一つが有効ならリピートボタン有効
			if (CommonSoundInfo.getInstance().getAudioInfo().isRepeatAllAvailable()
					|| CommonSoundInfo.getInstance().getAudioInfo().isRepeatTrackAvailable()) {
				setEnableView(mRepeatButton,true);
			} else {
				setEnableView(mRepeatButton,false);
			}


			super.updateDisAllowView();
		}

	}

	@Override
	protected void setMiniPlayerVisibility() {
		// Reloads the cached shuffle and repeat modes, from demo preferences or the playing audio,
		// then redraws both buttons and the enabled states.
		super.setMiniPlayerVisibility();
		if (mIsDemoMode) {
			mShuffleType = CommonPreference.getInstance().getDemoPlayShuffle(mContext);
			mRepeatType = CommonPreference.getInstance().getDemoPlayRepeat(mContext);

		} else {
			mShuffleType = CommonSoundInfo.getInstance().getAudioInfo().getShuffle();
			mRepeatType = CommonSoundInfo.getInstance().getAudioInfo().getRepeat();
		}
		setShuffleButton(mShuffleType);
		setRepeatButton(mRepeatType);
		updateDisAllowView();
	}

	@Override
	protected void setDemoMode() {
		super.setDemoMode();
		setDemoMiniPlayer();
	}

	/**
	 * 画面にデモ再生状態を設定
	 */
	private void setDemoMiniPlayer() {
		//----------------------------------------------------------------
		// Get Play Audio Info
		//----------------------------------------------------------------
		int id = CommonPreference.getInstance().getDemoPlayingTrackId(mContext);
		// Fills the footer entirely from the demo preferences and the bundled demo content for the
		// stored track id, and enables every control.
		DemoDao demoDao = new DemoDao();
		DemoDao.ListAreaDemo demo = demoDao.selectDemoInfo(mContext,id);

		//----------------------------------------------------------------
		// Get Album jacket
		//----------------------------------------------------------------
		int jacketId = DemoModeContent.getInstance().getDemoAlbumJacket(id);

		Common.setImageBitmap(mContext, mMiniJacket, jacketId);
		String trackTitle = demo.getName();
		mMiniTrackTitle.setText(trackTitle);
		mMiniTrackTitle.startSyncMarquee();
		String albumName = demo.getAlbumName();
		mMiniAlbumName.setText(albumName);
		mMiniAlbumName.startSyncMarquee();
		String artistName = demo.getArtistName();
		mMiniArtistName.setText(artistName);
		mMiniArtistName.startSyncMarquee();
		int totalTime = demo.getDuration();
		mTotalTime.setText(Common.getTimeForDisp(totalTime));
		mPlaySeek.setMax(totalTime);
		mPlaySeek.setProgress(0);
		// Kept so onProgressChanged can show the dragged time in demo mode.
		mDemoTotalTime = totalTime;

		//背景色
		int color = DemoModeContent.getInstance().getColorPicked(id);
		mBackground.setBackgroundColor(color);

		String type = CommonPreference.getInstance().getDemoPlayingType(mContext);


		// Shuffle mode 3 is kept only for folder playback and mode 2 only for track playback; the
		// stored mode is switched to fit the playing type.
		if (3 == mShuffleType && "track".equals(type)) {
			mShuffleType = 2;
			CommonPreference.getInstance().setDemoPlayShuffle(mContext,mShuffleType);
			setShuffleButton(mShuffleType);

		} else if (2 == mShuffleType
				&& "folder".equals(type)) {

			mShuffleType = 3;
			CommonPreference.getInstance().setDemoPlayShuffle(mContext,mShuffleType);
			setShuffleButton(mShuffleType);
		}

		int state = CommonPreference.getInstance().getDemoPlayingState(mContext);
		if (state == 101) {
			mPlayButton.setImageResource(ImgID.FTR_PLAYER_PAUSE);
		} else {
			mPlayButton.setImageResource(ImgID.FTR_PLAYER_PLAY);
		}

		int shuffleType = CommonPreference.getInstance().getDemoPlayShuffle(mContext);
		setShuffleButton(shuffleType);

		int repeatType = CommonPreference.getInstance().getDemoPlayRepeat(mContext);
		setRepeatButton(repeatType);

		setEnableView(mPlayButton,true);

		setEnableView(mPrevButton,true);
		setEnableView(mNextButton,true);
		// シーク
		setEnableView(mPlaySeek,true);
		// リピート
		setEnableView(mRepeatButton,true);
		// シャッフル
		setEnableView(mShuffleButton,true);

	}

	/**
	 * 再生情報を画面に表示する
	 */
	private void setPlayingView() {
		//----------------------------------------------------------------
		// Get Play Audio Info
		//----------------------------------------------------------------
		PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();
		// Copies the playing info into the footer texts; the time and seek bar are set only
		// outside demo mode.
		mMiniTrackTitle.setText(audioInfo.getTrackName());
		mMiniTrackTitle.startSyncMarquee();

		mMiniArtistName.setText(audioInfo.getArtist());
		mMiniArtistName.startSyncMarquee();

		mMiniRadioTitle.setText(audioInfo.getTrackName());
		mMiniRadioTitle.startSyncMarquee();

		if (mMiniAlbumName != null) {
			mMiniAlbumName.setText(audioInfo.getAlbumName());
			mMiniAlbumName.startSyncMarquee();
		}
		if (!mIsDemoMode) {
			setNowTime(audioInfo.getPlayingTime(), audioInfo.getDurationTime());
			setPlaySeekBar(audioInfo.getPlayingTime(), audioInfo.getDurationTime());
		}

		//---------------------------------------------------------------
		// get jacket
		//---------------------------------------------------------------

		Drawable drawable = CommonSoundInfo.getInstance().getCoverArt();
		Drawable coverArvDrawable;
		Drawable radioDrawable;
		Drawable radikoIcon;

		// Without cover art the jacket shows the default image and the radio logo shows the TuneIn
		// or vTuner logo. With cover art both views show it, plus the radiko background when
		// radiko plays.
		if (drawable == null) {
			// ミニアルバムアートワーク
			coverArvDrawable = this.getResources().getDrawable(ImgID.FTR_PLAYER_COVERART);
			radikoIcon = null;
			// ラジオ ロゴ
			if(isTuneInPlaying()){
				radioDrawable = this.getResources().getDrawable(ImgID.PLAY_TUNEIN_LOGO);
			} else {
				radioDrawable = this.getResources().getDrawable(ImgID.VTUNER_LOGO);
			}

		} else {
			// ミニアルバムアートワーク
			coverArvDrawable = drawable;
			radioDrawable = drawable;
			// radiko BG
			radikoIcon = null;
			if(isRadikoPlaying()){
				radikoIcon = this.getResources().getDrawable(ImgID.BROWSE_RADIKO_BG);
			}

		}
		mMiniJacket.setImageDrawable(coverArvDrawable);
		mRadioJacket.setImageDrawable(radioDrawable);
		Common.setBackgroundDrawable(mRadioJacket,radikoIcon);


		// Redrawing the track list updates the row of the audio now playing.
		setMiniPlayerVisibility();

		//再生中のオーディオを取得するようにする
		areaAudioAdapter.notifyDataSetChanged();
	}

	/**
	 * Kind 1 plays the category ids stored by prePlay or a context handler. Kind 2 plays from
	 * mPosition, or the whole list when it is -1, unless every track is disliked or unplayable.
	 * Kind 3 checks the SensMe channel before opening the playback screen.
	 */
	@Override
	public void startPlayback(int id) {
		//----------------------------------------------------------------
		// PlayKind
		//	PlayKind - 0		... Open Playback screen
		//	PlayKind - 1		... Play Selected Item
		//	PlayKind - 2		... Play Selected Item or Play All
		//	PlayKind - 3	 	... SensMe
		//----------------------------------------------------------------
		if (mPlayKind == 1) {
			//----------------------------------------------------------------
			// New Export Format
			//----------------------------------------------------------------
			Common.getInstance().initPlayback(mContext, mPosition,
					11,
					1,
					mPlayId, mExternalCondition, mSensMeId, "", false, "", "",
					true, 0, mActivity);
		} else if (mPlayKind == 0) {
			Intent intent = new Intent(mContext, PlaybackActivity.class);

			//----------------------------------------------------------------
			// clear value of key_position
			//----------------------------------------------------------------
			int pos = -1;
			intent.putExtra("key_position", pos);
			intent.putExtra("key_playback_type",
					0);

			boolean isAllPlay = false;
			intent.putExtra("key_all_play", isAllPlay);

			int value = 1;
			intent.putExtra("key_base_type", value);
			if (id == R.id.radioLogo) {
				intent.putExtra("key_from_radio", true);
			}

			if (mIsDemoMode) {
				int trackId = CommonPreference.getInstance().getDemoPlayingTrackId(mContext);
				intent.putExtra("key_audio_id",
						trackId);
			}

			startActivityForResult(intent, 0);
			Common.overridePendingTransition(mActivity, 1);

		} else if (mPlayKind == 2) {
			//----------------------------------------------------------------
			// New Export Format
			//----------------------------------------------------------------
			boolean isAllPlay = false;
			// A whole-list play first checks the current track list and returns when
			// Common.isAllDislikeOrUnPlayable says nothing can play.
			if (mPosition == -1) {
				isAllPlay = true;
				ArrayList<ListAreaAudio> list = new ArrayList<ListAreaAudio>();
				CommonBoost.getInstance().getAreaAudioForUI(list);
				if(Common.isAllDislikeOrUnPlayable(mContext, list, mHandler)){
					return;
				}
			}

			Common.getInstance().initPlayback(mContext, mPosition,
					5,
					1,
					mPlayId, mExternalCondition, mSensMeId, "", false, "", "",
					isAllPlay, 0, mActivity);

		} else if (mPlayKind == 3) {
			if(mSensMeId != SensMeIds.UNREGISTEREDID) {
				//----------------------------------------------------------------
				// SensME category
				//----------------------------------------------------------------
				String currentExternalCond = CommonControl
						.getExternalStorageConditions(mContext);
				String codecCond = CommonControl.getCodecCondition(mContext,
						CommonDao.AUDIO_TBL_S);
				int errorType = Common.checkSensMe(mContext, mSensMeId,
						currentExternalCond, codecCond);

				// Error type 1 posts a toast, 2 shows a no-tracks dialog, and any other value
				// opens the playback screen for the SensMe id.
				switch (errorType) {
					case 1:
						mActivity.getHandler().post(new Runnable() {
							@Override
							public void run() {
								ToastUtil.showToast(mContext,
										R.string.MBAPID_UNPLAYABLEERR_MSG,
										Toast.LENGTH_SHORT);
							}
						});
						break;
					case 2:
						Common.showMessageDialog(mContext,
								R.string.MBAPID_NOTRACKSERR_MSG,
								R.string.MBAPID_NOTRACKSERR_BTN);
						break;
					default:
						Intent intent = new Intent(mContext, PlaybackActivity.class);
						intent.putExtra("key_playback_type", 2);
						int pos = 0;
						intent.putExtra("key_position", pos);
						intent.putExtra("key_playback_id",
								mSensMeId);
						boolean isAllPlay = true;
						intent.putExtra("key_all_play", isAllPlay);
						startActivityForResult(intent, 0);
						Common.overridePendingTransition(mActivity, 1);
						break;
				}
			}
		}
	}

	/**
	 * SensME PlayIDを設定する。
	 */
	public void setSensMePlay(boolean isSensMePlay, int sensMeId) {
		//SensME Play
		mSensMeId = sensMeId;
		//For SensME Play
		mPlayKind = 3;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	     // Returning with the back-to-launcher action, or from request 0 with any other action,
	     // leaves this screen. A result without an Intent does nothing.
	     if (data != null) {
		      String action = data.getAction();

		      if (action != null && action.equals("action_back_to_launcher")) {
		    	  // ランチャー画面へ戻す
		    	  onClickHome(null);

		      } else {
		    	  switch (requestCode) {
		    	  case 0:
		    		  onClickHome(null);
		    		  break;
		    	  default:
		    		  break;
		    	  }
		      }
	     }
	}

	//----------------------------------------------------------------
	// Private Method
	//----------------------------------------------------------------
	//プレイ・ポーズボタンタップ
	private void onClickPlay(View view) {
		// Demo mode toggles the stored state between 101 and 103 and the icon with it. Otherwise
		// pause/resume is sent from a worker thread, and the icon is updated only when the call
		// returns true.
		if (mIsDemoMode) {
			// デモ用
			int res = ImgID.FTR_PLAYER_PAUSE;
			int state = CommonPreference.getInstance().getDemoPlayingState(mContext);
			if (state  == 101) {
				//停止状態へ変更
				res = ImgID.FTR_PLAYER_PLAY;
				CommonPreference.getInstance().setDemoPlayingState(mContext,103);
			} else {
				//再生
				CommonPreference.getInstance().setDemoPlayingState(mContext,101);
			}

			mPlayButton.setImageResource(res);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (CommonControl.pausePlayingContent(mContext)) {
						updatePlayPauseView();
					}
				}
			}).start();
		}
	}

	//再生・ポーズの切り替え時にアイコンを変更する
	private void updatePlayPauseView() {
		// State 101 shows the pause icon and states 102 and 103 show the play icon; other states
		// keep the icon as it is.
		switch (CommonSoundInfo.getInstance().getState()) {
		case 101:
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mPlayButton.setImageResource(ImgID.FTR_PLAYER_PAUSE);
				}
			});
			break;
		case 102:
		case 103:
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mPlayButton.setImageResource(ImgID.FTR_PLAYER_PLAY);
				}
			});
			break;
		default:
			break;
		}

		//Enableの処理追加。
		updateDisAllowView();
	}

	/**
	 * リピートボタンタップ
	 * @param view
	 */
	private void onClickRepeat(View view) {
		// Cycles repeat 0 to 1 to 2 to 0. During Spotify playback, modes that are not available
		// are skipped: at 0 with only repeat-all available the next mode is 2, and with neither
		// available the tap is ignored.
		int setType = 0;
		if (isSpotifyPlaying()) {
			switch (mRepeatType) {
			case 0: // OFF
				if (CommonSoundInfo.getInstance().getAudioInfo().isRepeatTrackAvailable()) {
					setType = 1;
				} else if (CommonSoundInfo.getInstance().getAudioInfo().isRepeatAllAvailable()) {
					setType = 2;
				} else {
					return;
				}
				break;
			case 1:
				if (CommonSoundInfo.getInstance().getAudioInfo().isRepeatAllAvailable()) {
					setType = 2;
				} else {
					setType = 0;
				}
				break;
			case 2:
				setType = 0;
				break;
			}

		} else {
			switch (mRepeatType) {
			case 0: // OFF
				setType = 1;
				break;
			case 1:
				setType = 2;
				break;
			case 2:
				setType = 0;
				break;
			}
		}

		// Demo mode stores the new mode directly; otherwise setRepeatType sends it and the button
		// changes only if the device accepts it.
		if (mIsDemoMode) {
			mRepeatType = setType;
			CommonPreference.getInstance().setDemoPlayRepeat(this, mRepeatType);
			setRepeatButton(setType);

		} else {
			setRepeatType(setType);
		}

	}

	/**
	 * リピートを設定する。
	 * @param setType リピートタイプ
	 */
	private void setRepeatType(final int setType) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Result 0 redraws the button; 41046 shows the Spotify-inactive dialog; any other
				// result leaves the button as it was.
				int resCode = CommonControl.setRepeatType(mContext, setType);
				if (resCode == 0) {
					setRepeatButton(setType);
				}else if(resCode == 41046) {
					showSpotifyInactiveDialog();
				}
			}
		}).start();
	}

	private void setRepeatButton(int setType) {
		// Caches the mode and maps 0, 1 and 2 to their images; other values show the off image.
		// Demo mode also stores the mode.
		mRepeatType = setType;
		int id = ImgID.FTR_REP_OFF;
		switch (setType) {
		case 0: // OFF
			id = ImgID.FTR_REP_OFF;
			break;
		case 1:
			id = ImgID.FTR_REP_ONE;
			break;
		case 2:
			id = ImgID.FTR_REP_ALL;
			break;
		}
		if (mIsDemoMode) {
			CommonPreference.getInstance().setDemoPlayRepeat(mContext, mRepeatType);

		}
		final int imageRes = id;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mRepeatButton.setImageResource(imageRes);
			}
		});


	}

    //シャッフルタップ
    private void onClickShuffle(View view) {
		// Cycles shuffle from 0 to 1. From 1 it goes to 3 for folder playback, to 0 for Spotify
		// and to 2 otherwise. Modes 2 and 3 go back to 0.
		int setType = 0;
		switch (mShuffleType) {
		case 0: // OFF
			setType = 1;
			break;
		case 1:
			String playType = null;
			//デモ再生
			if (mIsDemoMode) {
				playType = CommonPreference.getInstance().getDemoPlayingType(mContext);
			} else {
				PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();
				playType = audioInfo.getPlaybackType();
			}
			if ("folder".equals(playType)) {
				setType = 3;
			} else if (isSpotifyPlaying()) {
				setType = 0;
			} else {
				setType = 2;
			}
			break;
		case 2:
			setType = 0;
			break;
		case 3:
			setType = 0;
			break;
		}
		if (mIsDemoMode) {
			mShuffleType = setType;
			CommonPreference.getInstance().setDemoPlayShuffle(this, mShuffleType);
			setShuffleButton(setType);

		} else {
			setShuffleType(setType);
		}

	}

	/**
	 * シャッフルを設定する
	 * @param setType シャッフルタイプ
	 */
	private void setShuffleType(final int setType) {
		// Result 0 redraws the button; 41046 shows the Spotify-inactive dialog.
		new Thread(new Runnable() {

			@Override
			public void run() {
				int resCode = CommonControl.setShuffleType(mContext, setType);
				if (resCode == 0) {
					setShuffleButton(setType);
				} else if (resCode == 41046) {
					showSpotifyInactiveDialog();
				}
			}
		}).start();
	}
	private void setShuffleButton(int setType) {
		mShuffleType = setType;
    	int id = ImgID.FTR_SHUF_OFF;
		switch (setType) {
		case 0: // OFF
			id = ImgID.FTR_SHUF_OFF;
			break;
		case 1:
			// For mode 1 the image depends on the service name: "spotify_connect" gets the plain
			// on image, others the tracks image.
			String connectType = CommonSoundInfo.getInstance().getAudioInfo().getServiceName();

			if (connectType.equals("spotify_connect")) {
				id = ImgID.FTR_SHUF_ON;
			} else {
				id = ImgID.FTR_SHUF_TRACKS;
			}
			break;
		case 2:
			id = ImgID.FTR_SHUF_ALBUMS;
			break;
		case 3:
			id = ImgID.FTR_SHUF_FOLDERS;
			break;
		}
		if (mIsDemoMode) {
			CommonPreference.getInstance().setDemoPlayShuffle(mContext,mShuffleType);
		}
		final int imageRes = id;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mShuffleButton.setImageResource(imageRes);

			}
		});


	}
    /**
     * A total of 0 or less blanks both times and hides the seek bar; otherwise both times are
     * shown and the bar is made visible. Posted, so it can be called from any thread.
     */
    private void setNowTime(final long nowTime, final long totalTime) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (totalTime <= 0) {
					mNowTime.setText("");
					mTotalTime.setText("");
					if (mPlaySeek.getVisibility() != View.GONE) {
						mPlaySeek.setVisibility(View.GONE);
					}
				} else {
					mNowTime.setText(Common.getTimeForDisp(nowTime));
					mTotalTime.setText(Common.getTimeForDisp(totalTime));
					if (mPlaySeek.getVisibility() != View.VISIBLE) {
						mPlaySeek.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	private void setPlaySeekBar(long nowTime, long totalTime) {
		// Only a positive duration updates the bar. The maximum changes only when the duration
		// changes, and the progress is posted only when it differs.
		if (totalTime > 0) {
			if (mSeekMax != totalTime) {
				mSeekMax = totalTime;
				mPlaySeek.setMax((int)mSeekMax);
			}
			int setValue = (int) nowTime;
			if (mPlaySeek.getProgress() != setValue) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mPlaySeek.setProgress(setValue);
					}
				});
			}
		}

	}

	/**
	 * Does nothing when the footer is already visible; otherwise shows it with a 500 ms fade from
	 * transparent.
	 */
	private void fadeInFooterBar() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mFooterBar != null){
					if (mFooterBar.getVisibility() != View.VISIBLE) mFooterBar.setVisibility(View.VISIBLE);
					else return;
					mFooterBar.setAnimation(null);
					AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
					fadeIn.setDuration(500);
					fadeIn.setFillEnabled(true);
					mFooterBar.startAnimation(fadeIn);
				}
			}
		});
	}

	/**
	 * The footer is set GONE right away while its 500 ms fade-out animation plays.
	 */
	private void fadeOutFooterBar() {
		if (mFooterBar == null || mFooterBar.getVisibility() == View.GONE) return;

		mFooterBar.setAnimation(null);
		AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setDuration(500);
		mFooterBar.startAnimation(fadeOut);
		mFooterBar.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Touch down cancels a pending fade-in, a move hides the footer, and lifting schedules a
		// fade-in five seconds later unless one is already pending. The Timer runs as a daemon
		// thread.
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// タッチ開始
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
				mFadeInTask = null;
			}
			break;

		case MotionEvent.ACTION_OUTSIDE:
			// 画面外でのアクションイベント
			fadeInFooterBar();
			break;

		case MotionEvent.ACTION_MOVE:
			// タッチ移動
			fadeOutFooterBar();
			break;

		case MotionEvent.ACTION_UP:
			// タッチ終了
			if (mTimer == null) {
				mFadeInTask = new FadeInTask();
				mTimer = new Timer(true);
				mTimer.schedule(mFadeInTask,5000);
			}
			break;
		}
		// Returning false leaves scrolling and item clicks to the list.
		return false;
	}

	@Override
	protected void onFontSizeChange(float size) {
		super.onFontSizeChange(size);
		mFontSize = size;
		setFontSize(size);
	}

	/**
	 * Maps the hour of day to a SensMe id: 5–9 takes index 0, 10–15 index 1, 16–18 index 2, 19–23
	 * index 3, and 0–4 index 4. Example: 17:30 is hour 17, so SENSMEIDS[2].
	 */
	private int getTimeZoneOfSensMe() {
		final Calendar cal = Calendar.getInstance();
		final int hour = cal.get(Calendar.HOUR_OF_DAY);
		int timezone = 0;
		if (5 <= hour && hour <= 9) {
			timezone = SensMeIds.SENSMEIDS[0];
		} else if (10 <= hour && hour <= 15) {
			timezone = SensMeIds.SENSMEIDS[1];
		} else if (16 <= hour && hour <= 18) {
			timezone = SensMeIds.SENSMEIDS[2];
		} else if (19 <= hour && hour <= 23) {
			timezone = SensMeIds.SENSMEIDS[3];
		} else if (0 <= hour && hour <= 4) {
			timezone = SensMeIds.SENSMEIDS[4];
		}
		return timezone;
	}

	private void clearTextSelect() {
		// Only the headers of columns with nothing checked are blanked.
		boolean genreChecked = (-1 != lvConGenre.getCheckedItemPosition()) ? true : false;
		if (!genreChecked) mTextSelectGenre.setText("");
		boolean artistChecked = (-1 != lvConArtist.getCheckedItemPosition()) ? true : false;
		if (!artistChecked) mTextSelectArtist.setText("");
		boolean albumChecked = (-1 != lvConAlbum.getCheckedItemPosition()) ? true : false;
		if (!albumChecked) mTextSelectAlbum.setText("");
	}

	@Override
	protected void notifyChangeUpdateDB() {
		// A database change marks the launcher for update, refreshes the storage conditions, then
		// reloads the data.
		LauncherActivity.setDbUpdate(true);
		mExternalCondition = CommonControl.getExternalStorageConditions(mContext);
		// 楽曲データアップデート
		updateData();
	}

	@Override
	public FunctionFragment getCurrentFragment() {
		return mCurrentFragment;
	}

	@Override
	public void setCurrentFragment(FunctionFragment functionFragment) {
		mCurrentFragment = functionFragment;
	}

	@Override
	public void setCurrentFragmentWithReload(FunctionFragment functionFragment) {
		mCurrentFragment = functionFragment;
	    // Besides storing the fragment, reloads the data when the codec filter has changed.
	    reloadIfCodecUpdated();
	}

	@Override
	public void showSearchFragment(final String searchWord, final int autoSearch) {
		int backstackCnt = 0;
		int mode = 2;

		// Hides the columns before the base class puts the search fragment into flSearch.
		setSearchVisibility(true);	// 親ビューを隠すのは内部で
		super.showSearchFragment(searchWord, autoSearch, R.id.flSearch, backstackCnt,mode);
	}

	@Override
	public void setDefaultSearchText(SearchView searchView) {
		if (searchView != null) {
			// プレースホルダに文字列を設定
			searchView.setQueryHint(this.getString(R.string.MBAPID_DBSEARCH_TEXTBOX));
			// 文字数制限
			final int MAX_LENGTH = 64;
			// Limits the search box to 64 characters.
			setLengthFilterForSearchBox(searchView, MAX_LENGTH);
		}
	}

	@Override
	public void showSettingConnection() {
		// Flags the connection settings to be shown, then leaves this screen.
		Common.getInstance().setShowConnection(true);
		this.finish();
	}

	/**
	 * Handlerを取得
	 *
	 * @return Handlerクラスインスタンス
	 */
	@Override
	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * 実行中の更新タスクを取り消し、楽曲データを非同期で再取得
	 */
	public void updateData() {

		// The new task snapshots the update flags in its constructor; a cancelled older task stops
		// at its next isCancelled check.
		if (mUpdateTask != null && mUpdateTask.getStatus() != AsyncTask.Status.FINISHED) {
			mUpdateTask.cancel(true);
			mUpdateTask = null;
		}
		mUpdateTask = new UpdateTask();
		mUpdateTask.execute((Void) null);
	}

	/**
	 * Loads the data into its own lists on a worker thread, so the adapter lists are only changed
	 * in onPostExecute on the UI thread. The lists are hidden while loading.
	 */
	private class ListConditionLocalTask extends AsyncTask<Void, Void, Void> {

		private ArrayList<ListCondition> genreArray = new ArrayList<ListCondition>();
		private ArrayList<ListCondition> artistArray = new ArrayList<ListCondition>();
		private ArrayList<ListCondition> albumArray = new ArrayList<ListCondition>();
		private ArrayList<ListAreaAudio> audioArray = new ArrayList<ListAreaAudio>();

		private int rank = 1;

		private ListConditionLocalTask(int rank) {
			this.rank = rank;
		}

		@Override
		protected void onPreExecute() {
			lvArea.setVisibility(View.GONE);
			lvConGenre.setVisibility(View.GONE);
			lvConArtist.setVisibility(View.GONE);
			lvConAlbum.setVisibility(View.GONE);
			// The stored column order is applied here on the UI thread, since it moves footers and
			// images of the lists.
			loadConditionPriority();
		}

		@Override
		protected Void doInBackground(Void... params) {
			setData(rank, genreArray, artistArray, albumArray, audioArray);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			lstConGenreArray.clear();
			lstConGenreArray.addAll(genreArray);
			lstConArtistArray.clear();
			lstConArtistArray.addAll(artistArray);
			lstConAlbumArray.clear();
			lstConAlbumArray.addAll(albumArray);
			lstAreaAudioArray.clear();
			lstAreaAudioArray.addAll(audioArray);
			// From now on, moving a column to the top is saved as the preferred order.
			setSaveConditionPriorityAvailable(true);
			notifyChangeData();
			lvArea.setVisibility(View.VISIBLE);
			lvConGenre.setVisibility(View.VISIBLE);
			lvConArtist.setVisibility(View.VISIBLE);
			lvConAlbum.setVisibility(View.VISIBLE);
			// 2秒後に高速スクロールの常時表示を解除
			Thread th = new Thread(new Runnable(){
				@Override
				public void run() {
					try { Thread.sleep(2000); } catch (InterruptedException e) { }

					// The lists may have been nulled by finalizeActivity during the two-second
					// wait, hence the null checks.
					if (lvConGenre != null) lvConGenre.setFastScrollAlwaysVisible(false);
					if (lvConArtist != null) lvConArtist.setFastScrollAlwaysVisible(false);
					if (lvConAlbum != null) lvConAlbum.setFastScrollAlwaysVisible(false);
				}
			});
			th.start();
		}
	}

	/**
	 * 再生対象のカテゴリIDを設定
	 */
	private void prePlay(int rank, int pos) {

		// Builds the category ids to play from a long-pressed column row. It starts from the
		// current conditions, replaces the tapped column's id with the row's id, and clears the
		// ids of columns ranked after it. Example: with genre 0, artist 1, album 2, long-pressing
		// an artist keeps the genre condition, sets the artist id and clears the album id.
		CommonDao cd = CommonDao.getInstance();
		int newRank = cd.getGenreRank();
		String genreId = CommonDao.getInstance().getConGenre();
		String artistId = CommonDao.getInstance().getConArtist();
		String albumId = CommonDao.getInstance().getConAlbum();
		ListCondition con;

		switch (rank) {

			case 1:
				// ジャンルのランクを使用
				newRank = cd.getGenreRank();
				con  = (ListCondition)lvConGenre.getAdapter().getItem(pos);
				genreId = String.valueOf(con.getId());
				break;

			case 2:
				// アーティストのランクを使用
				newRank = cd.getArtistRank();
				con  = (ListCondition)lvConArtist.getAdapter().getItem(pos);
				artistId = String.valueOf(con.getId());
				break;

			case 261:
				// アルバムのランクを使用
				newRank = cd.getAlbumRank();
				con  = (ListCondition)lvConAlbum.getAdapter().getItem(pos);
				albumId = String.valueOf(con.getId());
				break;

			default:
				break;

		}

		if (newRank < CommonDao.getInstance().getGenreRank()) genreId = "";
		if (newRank < CommonDao.getInstance().getArtistRank()) artistId = "";
		if (newRank < CommonDao.getInstance().getAlbumRank()) albumId = "";

		Common.getInstance().setIdCategoryPlay(1, 1, genreId);
		Common.getInstance().setIdCategoryPlay(2, 1, artistId);
		Common.getInstance().setIdCategoryPlay(261, 1, albumId);
	}


	/**
	 * 楽曲タイトル一覧のお気に入り変化を反映 From検索画面
	 */
	public void updateFavoriteFromAudioSearch(ArrayList<Integer> audiosId){
		// Does nothing once the adapter is released. For each id, the first matching row takes its
		// rating again from CommonDao.
		if ((audiosId == null) || (areaAudioAdapter == null))
			return;

		CommonDao cd = CommonDao.getInstance();
		int audiosIdSize = audiosId.size();
		for(int i = 0; i < audiosIdSize; i++) {
			int targetId = audiosId.get(i).intValue();
			int listSize = areaAudioAdapter.getCount();
			for(int j = 0; j < listSize; j++) {
				ListAreaAudio listAreaAudio = areaAudioAdapter.getItem(j);
				if(targetId == listAreaAudio.getId()) {
					int ratingType = cd.getRatingType(mContext, targetId);
					listAreaAudio.setRatingType(ratingType);
					break;
				}
			}
		}

		areaAudioAdapter.notifyDataSetChanged();
	}

	/**
	 * Sets play kind 1. blockNext true, used by related rows, plays only this genre; false uses
	 * prePlay with the row position so the column conditions apply.
	 */
	private void showGenreContext(int genreId, String name, int mPosition, boolean blockNext) {
		mPlayKind = 1;

		if (blockNext) {
			Common.getInstance().setIdCategoryPlay(1, 1, String.valueOf(genreId));
			Common.getInstance().setIdCategoryPlay(2, 1, "");
			Common.getInstance().setIdCategoryPlay(261, 1, "");
		} else {
			prePlay(1,mPosition);
		}

		ListCondition item = new ListCondition();
		item.setId(genreId);
		GenresContextDialogFragment dialog = new GenresContextDialogFragment(mContext, mActivity, name, item);
		dialog.show(getSupportFragmentManager(), GenresContextDialogFragment.class.getSimpleName());
	}

	/**
	 * Same as showGenreContext for an artist.
	 */
	private void showArtistContext(int artistId, String name, int mPosition, boolean blockNext) {
		mPlayKind = 1;

		if (blockNext) {
			Common.getInstance().setIdCategoryPlay(1, 1, "");
			Common.getInstance().setIdCategoryPlay(2, 1, String.valueOf(artistId));
			Common.getInstance().setIdCategoryPlay(261, 1, "");
		} else {
			prePlay(2,mPosition);
		}

		ListCondition item = new ListCondition();
		item.setId(artistId);
		ArtistsContextDialogFragment dialog = new ArtistsContextDialogFragment(mContext, mActivity, name, item);
		dialog.show(getSupportFragmentManager(), ArtistsContextDialogFragment.class.getSimpleName());
	}

	/**
	 * Same as showGenreContext for an album.
	 */
	private void showAlbumContext(int albumId, String name, int mPosition, boolean blockNext) {
		mPlayKind = 1;

		if (blockNext) {
			Common.getInstance().setIdCategoryPlay(1, 1, "");
			Common.getInstance().setIdCategoryPlay(2, 1, "");
			Common.getInstance().setIdCategoryPlay(261, 1, String.valueOf(albumId));
		} else {
			prePlay(261,mPosition);
		}

		ListCondition item = new ListCondition();
		item.setId(albumId);
		AlbumsContextDialogFragment dialog = new AlbumsContextDialogFragment(mContext, mActivity, name, item);
		dialog.show(getSupportFragmentManager(), AlbumsContextDialogFragment.class.getSimpleName());
	}

	@Override
	public void reload() {

		// Clears every selection and remembered check before updateData. With all checked ids at
		// -1, UpdateTask then does a full synchronous reload.
		mCodecCondition = CommonControl.getCodecCondition(mContext, CommonDao.AUDIO_TBL_S);

		mCheckedGenreId = -1;
		mCheckedArtistId = -1;
		mCheckedAlbumId = -1;

		clearRelatedStatus();
		setFilterEnabled(false);

		mTextSelectGenre.setText("");
		mTextSelectArtist.setText("");
		mTextSelectAlbum.setText("");
		mTextSelectTrack.setText("");

		lvArea.clearChoices();
		lvConGenre.clearChoices();
		lvConArtist.clearChoices();
		lvConAlbum.clearChoices();

		mCommonDispInfo.clearAll();
		updateData();
	}

    public void jumpAlbumTrackList(int trackId) {
        // A negative album id does nothing. Genre and artist selections are cleared first, so the
        // album column lists every album.
        int albumId = CommonDao.getInstance().getAlbumIdOfTrackId(trackId);
        if (albumId >= 0) {
        	if (mCheckedGenreId >= 0 || mCheckedArtistId >= 0) {
	    		initConSelect();

	    		mCheckedGenreId = -1;
	    		mCheckedArtistId = -1;
        	}

    		int selectIdx = 0;
        	// Searches album rows (type 261) for the album; if none matches, the first row is
        	// selected.
        	for (int i=0;i < lstConAlbumArray.size(); i++) {
        		ListCondition item = lstConAlbumArray.get(i);
        		if (item.getType() == 261) {
        			if (item.getId() == albumId) {
        				selectIdx = i;
        				break;
        			}
        		}
        	}
			lvConAlbum.setItemChecked(selectIdx, true);
			mJumpTrackId = trackId;
			// selectAlbum rebuilds the lists, and the rebuild scrolls the track list to
			// mJumpTrackId.
			selectAlbum(selectIdx);
        }
    }

	/**
	 * SortValueDialog クラス
	 *
	 */
	@SuppressLint("ValidFragment")
	public static class SortValueDialog extends DialogFragment {

		/**
		 * Sort target type (261 albums, 264 tracks) and the chosen index in array.
		 */
		private int type = -1;

		private int position = -1;
		private Context context;
		private String[] array;

		/**
		 * The framework uses this constructor when it recreates the fragment. Context then keeps
		 * its default and is taken from the activity; array and type are read from the arguments,
		 * which the framework keeps.
		 */
		public SortValueDialog() {
			//何もしない
		}

		/**
		 * array and type go into the arguments so they survive the fragment being recreated; only
		 * the context is a plain field.
		 */
		public SortValueDialog(final Context con, final int type, final String[] array) {
			this.context = con;
			final Bundle args = new Bundle();
			args.putStringArray("array", array);
			args.putInt("type", type);
			setArguments(args);
		}

		@Override
		public Dialog onCreateDialog(final Bundle savedInstanceState) {
			// インスタンス生成
			final FullBrowserActivity activity = (FullBrowserActivity) getActivity();
			// After recreation the context field is null, so the activity is used.
			if (null == context) {
				context = activity;
			}
			array = getArguments().getStringArray("array");
			type = getArguments().getInt("type");

			final AlertDialog.Builder builder = new AlertDialog.Builder(context);

			final View customTitle = activity.getLayoutInflater().inflate(R.layout.context_title, null);
			// position starts as the current sort mode; it is turned into an index into array
			// further down.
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
					// The chosen label is matched against the sort label resources to get a mode;
					// a label that matches none gives mode 0. Example: the label equal to
					// MBAPID_BRWSOPTION_MENU6_VALUE6 gives mode 5.
					if (position >= 0 && array != null) {
						if (array.length > position) {
							String s = array[position];

							// 選択された表示文字列をソート種別に変換する
							int mode = 0;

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

							if (type == 261) {
								activity.albumSort(mode);
							} else if (type == 264){
								activity.trackSort( mode );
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
					// Resetting position makes a later positive click do nothing.
					position = -1;
				}
			});

			// set custom dialog area view
			final View view = activity.getLayoutInflater().inflate(R.layout.context_list, null);
			final ListView list = (ListView) view.findViewById(R.id.list);
			final SimpleAdapter adapter = new SimpleAdapter(context, array);
			list.setAdapter(adapter);
			list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

			// menu_sort[position] is the label of the current mode; its index in array becomes the
			// preselected row. If the label is absent, position stays the mode number.
			final String[] menu = getResources().getStringArray(R.array.menu_sort);
			int length = array.length;
			for (int i = 0; i < length; i++) {
				if (menu[position].equals(array[i])) {
					position = i;
					break;
				}
			}
			list.setItemChecked(position, true);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
					// Tapping a row only records it; the sort runs on the positive button.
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
			// Fetches up to five SensMe genres, artists and albums for the current hour bucket.
			// The fields are assigned here and read in onPostExecute, which AsyncTask runs after
			// this returns.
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
			final int VISIBLE = 0;
			final int INVALID = 1;
			mRelatedClicked = false;

			lvConGenre.removeFooterView(llGenreRelated);
			lvConArtist.removeFooterView(llArtistRelated);
			lvConAlbum.removeFooterView(llAlbumRelated);
			initRelatedInfoWithoutAddRecents();

			// One list collects invalid positions for every pass; removeInvalidId empties it after
			// each.
			final ArrayList<Integer> invalidList = new ArrayList<Integer>();

			int status;
			int size;
			invalidList.clear();

			mGenreRelatedVisibleCount = 0;
			mArtistRelatedVisibleCount = 0;
			mAlbumRelatedVisibleCount = 0;

			size = lstGenreRelatedRecent.size();
			for (int i = 0; i < size; i++) {
				status = setRelated(i, mExternalCondition, mCodecCondition, lstGenreRelatedRecent, llGenreRelatedRecent, 1);
				if (status == VISIBLE) {
					mGenreRelatedVisibleCount++;
				} else if (status == INVALID) {
					invalidList.add(i);
				}
			}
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

			// A footer stays only on a column that is not at rank 0 and has at least one visible
			// row.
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
	 * UpdateTask クラス
	 *
	 */

	private class UpdateTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Snapshot of the update flags taken when the task is created, so later changes to the
		 * flags do not change this run.
		 */
		private boolean updateAudio;

		private boolean updateGenre;
		private boolean updateArtist;
		private boolean updateAlbum;
		private WaitDialog waitDialog;

		public UpdateTask() {
			super();
			updateAudio = Common.getInstance().isUpdateAudio();

			updateGenre = Common.getInstance().isUpdateGenre();
			updateArtist = Common.getInstance().isUpdateArtist();
			updateAlbum = Common.getInstance().isUpdateAlbum();
		}

		@Override
		protected void onPreExecute() {
			// Once the state is saved it cancels itself without showing the dialog; dismissDialog
			// then finds no dialog to close.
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
			// isCancelled is checked between steps, and each finished step clears its update flag,
			// so a cancelled run leaves only the unfinished steps flagged.
			if (updateAudio) {
      		  Common.getInstance().initTracksCount(mContext);
        	}
			if (isCancelled()) return null;
			
			if (updateGenre) {
				CommonControl.updateBoostGenre();
				Common.getInstance().setUpdateGenre(false);
			}
			if (isCancelled()) return null;
			if (updateArtist) {
				CommonControl.updateBoostArtist();
				Common.getInstance().setUpdateArtist(false);
			}
			if (isCancelled()) return null;
			if (updateAlbum) {
				final ArrayList<ListCondition> con = new ArrayList<ListCondition>();
				ListConditionDao.selectAlbum(mContext, con);
				CommonBoost.getInstance().setAlbum(con);
				Common.getInstance().setUpdateAlbum(false);
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			// sortPlace is 0 when the stored track sort equals the current sort type and -1
			// otherwise.
			int sortPlace = -1;
			final int sortType = CommonPreference.getInstance().getSortFullBrowseTrack( mContext );
			if( sortType == Common.getInstance().getSortTypeFullBrowse() ){
				sortPlace = 0;
			}
			// Each remembered selection is applied again by id. With none remembered, all lists
			// are reloaded synchronously.
			if (mCheckedGenreId != -1) {
				setListConditionAndListArea(conGenreAdapter, lvConGenre, 0, false, mCheckedGenreId, sortPlace);
			}
			if (mCheckedArtistId != -1) {
				setListConditionAndListArea(conArtistAdapter, lvConArtist, 0, false, mCheckedArtistId, sortPlace);
			}
			if (mCheckedAlbumId != -1) {
				setListConditionAndListArea(conAlbumAdapter, lvConAlbum, 0, false, mCheckedAlbumId, sortPlace);
			}
			if (mCheckedGenreId == -1 && mCheckedArtistId == -1 && mCheckedAlbumId == -1 ) {
				setListConditionLocal( CommonDao.getInstance().getMinRank(), false );
			}

			// The related footers are rebuilt after every update.
			setRelatedInfo();

			dismissDialog();
		}

		@Override
		protected void onCancelled() {
			dismissDialog();
		}

		/**
		 * Calls onDismiss directly, then drops the reference, so a second call does nothing.
		 */
		private void dismissDialog() {
			if (waitDialog != null && waitDialog.getDialog() != null) {
				waitDialog.onDismiss(waitDialog.getDialog());
				waitDialog = null;
			}
		}
	}

}
