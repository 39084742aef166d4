package com.draratro.ANAP.functions.fullbrowse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.FileTypeListener;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.functions.common.ListAreaAudioAdapter;
import com.draratro.ANAP.functions.common.ListConditionBrowseAdapter;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;
import java.util.Collections;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonBoost;
import jp.co.draratro.lfx.anap.entity.CommonDispInfo;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;
import jp.co.draratro.lfx.anap.entity.ListCondition;

/**
 * Suppressed because this activity implements View.OnTouchListener without a matching performClick
 * path.
 */
@SuppressLint("ClickableViewAccessibility")
public class FullBrowserActivity extends CommonFragmentActivity implements View.OnTouchListener,FileTypeListener {

	private Context mContext;

	private ListAreaAudioAdapter areaAudioAdapter;

	private ListConditionBrowseAdapter conGenreAdapter;
	private ListConditionBrowseAdapter conArtistAdapter;
	private ListConditionBrowseAdapter conAlbumAdapter;

	private ImageView mHomeButton;

	private ListView lvArea;
	private ListView lvConGenre;
	private ListView lvConArtist;
	private ListView lvConAlbum;

	private LinearLayout llCondition;
	private LinearLayout llGenreRelated;
	private LinearLayout llArtistRelated;
	private LinearLayout llAlbumRelated;

	private TextView mTrackCount;
	private TextView mTextSelectTrack;

	private TextView mTextSelectGenre;
	private TextView mTextSelectArtist;
	private TextView mTextSelectAlbum;

	private Handler mHandler;

	private ArrayList<ListAreaAudio> lstAreaAudioArray = new ArrayList<>();
	private ArrayList<ListCondition> lstConArtistArray = new ArrayList<>();
	private ArrayList<ListCondition> lstConGenreArray = new ArrayList<>();
	private ArrayList<ListCondition> lstConAlbumArray = new ArrayList<>();

	/**
	 * Id of a track to scroll to on the next list rebuild; -1 means none, and it is reset after
	 * one use.
	 */
	private int mJumpTrackId = -1;

	/**
	 * Counts used as "has related rows" flags: a related footer is only re-added when its count is
	 * above zero.
	 */
	private int mGenreRelatedVisibleCount = 0;
	private int mArtistRelatedVisibleCount = 0;
	private int mAlbumRelatedVisibleCount = 0;

	private CommonDispInfo mCommonDispInfo = new CommonDispInfo();

	/**
	 * Off while the saved priority is being replayed, so restoring the order does not rewrite the
	 * stored top type.
	 */
	private boolean mSaveConditionPriorityAvailable = false;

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
	 * Rebuilds every condition list and the track list from CommonBoost, restores prior checks in
	 * rank order, then optionally scrolls to mJumpTrackId.
	 */
	private void setListConditionLocal(int rank, ArrayList<ListAreaAudio> trackSelectTmp, int pSortPlace) {
		CommonBoost.getInstance().selectCategory(mContext, rank, trackSelectTmp, 1,mCommonDispInfo);

		// SORT_PLACE_NONE skips the extra track selection, as when only the column order changed.
		if(pSortPlace != Common.SORT_PLACE_NONE){
			CommonBoost.getInstance().selectTrack(mContext, trackSelectTmp, 1, pSortPlace);
		}

		// The genre list is filled twice; the second call adds the entries without an
		// initial-letter area to the same array.
		CommonBoost.getInstance().getGenreForUI(lstConGenreArray);
		CommonBoost.getInstance().getNoInitialAreaGenreForUI(lstConGenreArray);
		CommonBoost.getInstance().getArtistForUI(lstConArtistArray);
		CommonBoost.getInstance().getAlbumForUI(lstConAlbumArray);

		conGenreAdapter.notifyDataSetChanged();
		conArtistAdapter.notifyDataSetChanged();
		conAlbumAdapter.notifyDataSetChanged();

		int end = CommonDao.getInstance().getMaxRank();
		// Checks are restored in rank order (0 up to getMaxRank), so the top column's choices are
		// applied before those of the lower ones.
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

		// If the id is not in the list, trackPos stays 0 and the list scrolls to the top.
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
			// One-shot: later rebuilds do not jump again.
			mJumpTrackId = -1;
		}
	}

	/**
	 * Re-checks rows whose id and type match an earlier choice, and returns true only when
	 * beforeIds was non-empty and none of its entries could be found.
	 */
	private boolean setConditionBeforeChecks(ListView lv,ArrayList<ListCondition> array,ListConditionBrowseAdapter adpt,ArrayList<ListCondition> beforeIds){
		int size = array.size();
		boolean isAll = false;

		// An empty beforeIds clears all checks instead and returns false.
		if (beforeIds.size() != 0) {
			// Walks backwards so removing entry idx does not shift entries not yet visited.
			for (int idx = beforeIds.size() - 1; idx >= 0; idx--) {
				ListCondition before = beforeIds.get(idx);
				int pos;
				for (pos = 0; pos < size; pos++) {
					ListCondition lst = array.get(pos);
					// Initial-letter header rows never match, even if their id and type would.
					if (!lst.isUseInitial() && before.getId() == lst.getId()
							&& before.getType() == lst.getType()) {
						lv.setItemChecked(pos, true);
						// The last match found wins the scroll; walking backwards, that is the
						// earliest entry in beforeIds.
						lv.setSelection(pos);
						break;
					}
				}
				// Choices that no longer appear in the list are dropped from beforeIds, so the
				// caller's list shrinks.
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

		adpt.notifyDataSetChanged();

		return isAll;
	}
	private void onClickChangeView() {
		DevLog.writeStartLog();

		llCondition.setVisibility(View.VISIBLE);

		lvArea.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		areaAudioAdapter.setIsUsePlay(true);
	}

	/**
	 * Swaps the ranks of two condition types, then rebuilds the column layout and lists on the
	 * handler's thread. No-op when both types are equal.
	 */
	private void changeConditionRank(int dragType, int dropType) {
		if (dragType != dropType) {

			int dragRank = CommonDao.getInstance().getRank(dragType);
			int dropRank = CommonDao.getInstance().getRank(dropType);

			// The ranks are swapped before the posted layout work runs, so that work reads the new
			// order from CommonDao.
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

							// Keeps smallPos < bigPos, so removing the higher index first leaves
							// the lower index valid.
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

							View moveBigView = llCondition.getChildAt(bigPos);
							llCondition.removeViewAt(bigPos);
							View moveSmallView = llCondition.getChildAt(smallPos);
							llCondition.removeViewAt(smallPos);

							// Inserting at smallPos first puts the second insert's index back in
							// range. For example, swapping ranks 0 and 2: after both removals one
							// child remains, the big view goes to index 0 and the small view to
							// index 2.
							llCondition.addView(moveBigView,smallPos);
							llCondition.addView(moveSmallView,bigPos);

							llCondition.addView(getSeparateView(),1);
							llCondition.addView(getSeparateView(),3);

							ArrayList<ListAreaAudio> array = new ArrayList<ListAreaAudio>();
							CommonBoost.getInstance().getAreaAudio(array);

							setListConditionLocal(CommonDao.getInstance().getMinRank(),array,Common.SORT_PLACE_NONE);
						}
					});
				}
			};
			Thread th = new Thread(run);
			th.start();
			try {
				// join only waits for the post; the layout work itself runs later, when the
				// handler's looper gets to it.
				th.join();
			} catch (InterruptedException e) {
			}
		}
	}

	@Override
	public void closeSearchView(int closeFrom) {

		// Home button visibility is set on the handler's thread and mirrors isVisibleSearch():
		// hidden while search is visible.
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

	private void initConSelect() {
		CommonDao.getInstance().clearSelectGenre();
		CommonDao.getInstance().clearSelectArtist();
		CommonDao.getInstance().clearSelectAlbum();

		mCommonDispInfo.clearBeforeIds(1);
		mCommonDispInfo.clearBeforeIds(2);
		mCommonDispInfo.clearBeforeIds(261);

		// This overload takes a boolean and is a different method from the three-argument one
		// above.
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

	public void onClickConGenre(View view) {
		saveConditionPriority(1);

		int type = 1;
		int nextType = 2;
		int lastType = 261;

		// Rank 0 means genre is already the top column; clicking it again resets all selections
		// instead of reordering.
		int myRank = CommonDao.getInstance().getRank(type);
		if (myRank == 0) {
			setRelatedInfo();
			initConSelect();
		} else {
			// The related footer moves away from the column being promoted and onto the column
			// leaving rank 0.
			lvConGenre.removeFooterView(llGenreRelated);

			int albumRank = CommonDao.getInstance().getRank(261);
			if(albumRank == 0 && mAlbumRelatedVisibleCount > 0){
				lvConAlbum.addFooterView(llAlbumRelated,null,false);
			}

			int artistRank = CommonDao.getInstance().getRank(2);
			if(artistRank == 0 && mArtistRelatedVisibleCount > 0){
				lvConArtist.addFooterView(llArtistRelated,null,false);
			}

			int topType = CommonDao.getInstance().getType(0);
			changeConditionRank(type,topType);

			// The second swap makes the other two columns end up as nextType then lastType. For
			// example, [artist, album, genre]: the first swap gives [genre, album, artist], and
			// this swap gives [genre, artist, album].
			if((myRank == 1 && topType == lastType) || (myRank == 2 && topType == nextType)){
				changeConditionRank(nextType,lastType);
			}

			// The button images show which of the two lower columns sits at rank 1 (center) and
			// which at rank 2 (right). The top column's button is hidden.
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
	 * Same promotion rules as onClickConGenre, with artist as the clicked type and genre before
	 * album.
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
	 * Same promotion rules as onClickConGenre, with album as the clicked type and genre before
	 * artist.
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

	public void onClickConSortAlbum(View view) {
		String[] menu = getResources().getStringArray(R.array.menu_albums_sort);
		showSortValueDialog(mContext, 261, menu);
	}
	public void onClickConSortTrack(View view) {
		String[] menu = getResources().getStringArray(R.array.menu_tracks_sort);
		// 264 is passed as the sort target for tracks, alongside 261 for albums.
		showSortValueDialog(mContext, 264, menu);
	}

	private void saveConditionPriority(int pTopType) {
		if (mSaveConditionPriorityAvailable) {
			CommonPreference.getInstance().setTopType(mContext, pTopType);
		}
	}

	/**
	 * Replays the stored top type by simulating a column click with a null view; the click
	 * handlers never read the view. Type 1 triggers no click.
	 */
	private void loadConditionPriority() {
		boolean orgSave = mSaveConditionPriorityAvailable;
		setSaveConditionPriorityAvailable(false);

		int topType = CommonPreference.getInstance().getTopType(mContext);
		// Unknown stored values are only logged, and the current order is kept.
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
	 * Re-sorts the albums in place and restores the checked album by id, since its position
	 * changes with the new order.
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

		// Initial-letter rows are stripped before sorting and rebuilt afterwards for the new
		// order. Sort type 2 and any unlisted type get no initial rows.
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

		// Reads the sort type back from the preference just written, so the adapter follows the
		// stored value.
		conAlbumAdapter.setSortType(CommonPreference.getInstance().getSortFullBrowseAlbum(mContext));

		CommonBoost.getInstance().getAlbumForUI(lstConAlbumArray);
		CommonBoost.getInstance().getAreaAudioForUI(lstAreaAudioArray);

		// Clears choices before re-checking, because the old checked position now points at a
		// different album.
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
		// Both lists scroll to the top after every re-sort, even when a checked album was
		// restored.
		lvConAlbum.setSelection(0);
		lvArea.setSelection(0);
	}

}
