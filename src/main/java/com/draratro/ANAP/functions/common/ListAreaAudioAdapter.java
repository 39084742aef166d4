/*
 * An ArrayAdapter that binds track items to list rows, drawing each item either as a heading row
 * (when the item uses an initial) or as a detail row with title, artist, format, duration, rating,
 * use count, a now-playing marker and playlist edit buttons. getView inflates a row once and
 * caches its child views in a ViewHolder kept in the view tag, so recycled rows skip the lookups.
 * Heading content depends on a sort type read from the Common singleton, chosen by mBaseType. The
 * setters only store flags, which getView reads on its next call. The SectionIndexer part exposes
 * one label per item in mTopChars, which is rebuilt on every notifyDataSetChanged and, on API 19
 * and later, lazily in getSections.
 */
package com.draratro.ANAP.functions.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.functions.playlists.EditPlaylistsFragment;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.lfx.anap.dao.ListAreaDao;
import jp.co.draratro.lfx.anap.dao.ListConditionDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;

/**
 * 楽曲の詳細情報を設定する ArrayAdapter
 */
public class ListAreaAudioAdapter extends ArrayAdapter<ListAreaAudio> implements
		SectionIndexer {

	private LayoutInflater mInflater;
	private int mLayoutResource;
	private Context mContext;
	private Resources mResources;
	/**
	 * Section labels with one slot per item, built by setIndex; a slot holds an upper-cased
	 * initial or, on other rows, null (API 19+) or a single space.
	 */
	private String[] mTopChars = null;
	private boolean mIsUsePlay = true;
	private boolean mIsShowAlbumArt = false;
	private EditPlaylistsFragment mEditPlaylistFragment;
	private boolean mIsShowThumbnail = false;
	/**
	 * Chooses where the sort type comes from: 0 uses getSortType and 1 uses getSortTypeFullBrowse;
	 * in getView any other value leaves the sort type at 0.
	 */
	private int mBaseType = 0;
	/**
	 * Controls the use-count label: -3 and -2 always show it, and -100 shows it for sort types 8
	 * and 9 and reloads the count from the database.
	 */
	private int mPlayListId = -100;
	private float mFontSize = 21.0F;
	/**
	 * Demo mode is read once here at construction, but the album-art branch of getView asks the
	 * preference again on every bind.
	 */
	private boolean mIsDemo;
	/**
	 * -1 means the queue position is unknown; in non-demo play-queue mode getView fills it once
	 * from CommonSoundInfo and then keeps it until setListIndex changes it.
	 */
	private int listIndex = -1;
	/**
	 * Set by the move handle's touch listener: ACTION_DOWN and ACTION_MOVE set it true, ACTION_UP
	 * sets it false, and other actions leave it as is.
	 */
	private boolean mDragging = false;
	private boolean mIsPlayQueue = false;
	private boolean mIsVisibleArtist = true;

	/**
	 * コンストラクタ
	 */
	public ListAreaAudioAdapter(Context context, EditPlaylistsFragment fragment, int layoutResource,
									int textViewResourceId, List<ListAreaAudio> objects,
									int playListId, boolean isShowThumnail, int baseType) {
		super(context, layoutResource, textViewResourceId, objects);
		mContext = context;
		mEditPlaylistFragment = fragment;
		mLayoutResource = layoutResource;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mResources = context.getResources();
		mPlayListId = playListId;
		mIsShowThumbnail = isShowThumnail;
		mBaseType = baseType;
		// Caches the demo-mode flag that getView uses for thumbnails, titles and the now-playing
		// marker.
		mIsDemo = CommonPreference.getInstance().isDemoMode(mContext);
	}


	/**
	 * 再生中表示の有無
	 * 
	 * @param isUse 再生中表示
	 */
	public void setIsUsePlay(boolean isUse) {
		mIsUsePlay = isUse;
	}


	/**
	 * Now Play画面用アルバムアート表示の有無
	 *
	 * @param isShowAlbumArt アルバムアート表示
	 */
	public void setIsShowAlbumArt(boolean isShowAlbumArt) {
		mIsShowAlbumArt = isShowAlbumArt;
	}

	public void changeFontSize(float size) {
		mFontSize = size;
	}

	public void setListIndex(int index) {
		listIndex = index;
	}

	public int getListIndex() {
		return listIndex;
	}

	/**
	 * クリックの有無
	 *
	 * @param position リスト位置
	 * @return クリック有無判定
	 */
	@Override
	public boolean isEnabled(int position) {
		// Positions at or past getCount() and heading rows are reported as disabled, so a list
		// view ignores clicks on them.
		boolean result = true;
		if (getCount() <= position) {
			result = false;
		} else {
			if (getItem(position).isUseInitial()) {
				result = false;
			}
		}
		return result;
	}

	public boolean isDragging() {
		return mDragging;
	}

	public void setDragState(boolean isDrag) {
		mDragging = isDrag;
	}

	public void setPlayQueue(boolean isPlayQueue) {
		mIsPlayQueue = isPlayQueue;
	}

	/**
	 * リストの１行を設定する
	 * 
	 * @param position
	 *            リスト位置
	 * @param convertView
	 *            ビュー
	 * @param parent
	 *            親のビュー
	 * @return ビュー
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder is made on every call but is replaced by the cached one when a row is
		// recycled.
		ViewHolder holder = new ViewHolder();

		// Out-of-range positions return the passed view untouched, which may be null.
		if (getCount() <= position) {
			return convertView;
		}

		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutResource, parent,
					false);

			// 見出し用領域
			holder.llInitial = (LinearLayout) convertView
					.findViewById(R.id.initialArea);
			// 並び替えアイコン
			holder.imgMove = (ImageView) convertView
					.findViewById(R.id.imgMove);
			// 概要
			holder.txtInitial = (TextView) convertView
					.findViewById(R.id.initialText);

			// 情報領域
			holder.llInfo = (LinearLayout) convertView
					.findViewById(R.id.infoArea);
			holder.separate = (View) convertView.findViewById(R.id.separate);
			// ファイル名
			holder.txtName = (TextView) convertView
					.findViewById(R.id.txtListAreaName);
			// レイアウトの取得
			holder.llArea = (LinearLayout) convertView
					.findViewById(R.id.llListInfoArea);
			// アーティスト
			holder.txtArtist = (TextView) convertView.findViewById(R.id.txtListAreaArtist);
			// フォーマット
			holder.txtFormat = (TextView) convertView
					.findViewById(R.id.txtListAreaFormat);
			// 再生時間
			holder.txtTotalTime = (TextView) convertView
					.findViewById(R.id.txtTotalTime);
			// 再生中表示
			holder.txtNowPlayIcon = (TextView) convertView
					.findViewById(R.id.txtNowPlayIcon);
			// お気に入り
			holder.imgFavorite = (ImageView) convertView
					.findViewById(R.id.imgFavorite);

			holder.txtUseCount = (TextView) convertView.findViewById(R.id.txtListAreaUseCount);
			holder.ivThumbnail = (ImageView) convertView.findViewById(R.id.ivThumbnail);
			holder.ivAlbumArt = (ImageView) convertView.findViewById(R.id.ivAlbumArt);

			holder.llEditPlaylist = (View) convertView.findViewById(R.id.llEditPlaylist);
			holder.imgAddToPlaylist = (ImageView) convertView
					.findViewById(R.id.imgAddPlaylist);
			holder.imgRemoveToPlaylist = (ImageView) convertView
					.findViewById(R.id.imgRemovePlaylist);

			// Storing the holder in the tag lets the else branch recover the cached child views
			// instead of searching the layout again.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ListAreaAudio lstArea = getItem(position);

		// Stays 0 when mBaseType is neither 0 nor 1, which sends heading rows to the case 0
		// branch.
		int sortType = 0;
		if (mBaseType == 0){
			sortType = Common.getInstance().getSortType();
		} else if (mBaseType == 1) {
			sortType = Common.getInstance().getSortTypeFullBrowse();
		}

		if (lstArea.isUseInitial() == true) {
			// A recycled row may still show detail content or be fully hidden by hideIndex; in
			// both cases llInitial is GONE, so this restores the heading layout.
			if(holder.llInitial.getVisibility() == View.GONE){
				holder.llInitial.setVisibility(View.VISIBLE);
				holder.llInfo.setVisibility(View.GONE);
				holder.separate.setVisibility(View.GONE);
			}
			switch (sortType) {
			case 0:
			case 5:
				// setText runs only when the text differs, so rebinding an unchanged heading
				// leaves the TextView alone.
				if(!holder.txtInitial.getText().toString().equals(lstArea
							.getInitial())) {
					holder.txtInitial.setText(lstArea.getInitial());
				}
				holder.ivThumbnail.setVisibility(View.GONE);
				break;
			case 1:
			case 6:
				if(!holder.txtInitial.getText().toString().equals(lstArea
							.getInitial())) {
					holder.txtInitial.setText(lstArea.getInitial());
				}
				holder.ivThumbnail.setVisibility(View.GONE);
				break;
			case 2:
			case 7:
				// With thumbnails on, the heading shows the album jacket (a demo resource, the
				// stored bitmap, or a default cover when the bitmap is null), is raised to the
				// jacket height and shows the album name, or a string resource when the name is
				// null or empty.
				if (mIsShowThumbnail) {
					int albumId = lstArea.getAlbumId();
					holder.ivThumbnail.setVisibility(View.VISIBLE);
					if (mIsDemo){
						holder.ivThumbnail.setImageResource(DemoModeContent.getInstance().getDemoAlbumJacketThumbOfAlbumId(albumId));
					} else {
						Bitmap bm = ListConditionDao.selectThumbnailToBitmap(albumId);
						if(bm != null) {
							holder.ivThumbnail.setImageBitmap(bm);
						} else {
							holder.ivThumbnail.setImageResource(ImgID.BROWSE_ALBUM_COVERART);
						}
					}
					ViewGroup.LayoutParams params = holder.txtInitial.getLayoutParams();
					params.height = (int)mContext.getResources().getDimension(R.dimen.list_item_initial_jacket_height);
					holder.txtInitial.setLayoutParams(params);

					String txtAlbumName = lstArea.getAlbumName();
					if (txtAlbumName == null || txtAlbumName.isEmpty()){
						txtAlbumName = mResources.getString(R.string.MBAPID_GENRES3_LIST3);
					}
					holder.txtInitial.setText(txtAlbumName);
				} else{
					// With thumbnails off, the heading and detail areas are both collapsed, so the
					// row takes no content space.
					hideIndex(holder);
				}
				break;
			case 3:
				hideIndex(holder);
				break;
			case 4:
				hideIndex(holder);
				break;
			case 8:
			case 9:
				// Appends one of two labels by count: 0 or 1 takes PLAYLISTS3_LIST2 and 2 or more
				// takes PLAYLISTS3_LIST1, so initial "7" with count 3 becomes "7 " plus LIST1.
				String summary = lstArea.getInitial();
				int useCount = lstArea.getUseCount();
				if (useCount < 2) {
					summary = summary + " "
							+ mResources.getString(R.string.MBAPID_PLAYLISTS3_LIST2);
				} else {
					summary = summary + " "
							+ mResources.getString(R.string.MBAPID_PLAYLISTS3_LIST1);
				}
				if(!holder.txtInitial.getText().toString().equals(summary)) {
					holder.txtInitial.setText(summary);
				}
				holder.ivThumbnail.setVisibility(View.GONE);
				break;
			default:
				hideIndex(holder);
				break;
			}

			// Heading rows are disabled at view level too, matching isEnabled.
			convertView.setEnabled(false);
		} else {

			/*
			 * レイアウトのサイズを取得し、ファイル形式のサイズ(横幅)を指定する
			 */
			if (holder.llArea != null) {
				// measure(0, 0) uses UNSPECIFIED specs, so timeW is the time text's natural width,
				// while lw and formatW keep the widths from the row's last layout pass. With lw
				// 600, formatW 200 and timeW 120, 600 < 640 caps the format text at 200; when lw
				// is at least twice the sum, the format text wraps its content.
				holder.txtTotalTime.measure(0, 0);
				int lw = holder.llArea.getMeasuredWidth();
				int formatW = holder.txtFormat.getMeasuredWidth();
				int timeW = holder.txtTotalTime.getMeasuredWidth();
				if (lw < (formatW + timeW) * 2) {
					holder.txtFormat.setWidth(lw / 3);
				} else {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					holder.txtFormat.setLayoutParams(params);
				}
			}

			if (holder.imgMove != null) {
				holder.imgMove.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						final int pos = (Integer)v.getTag();
						DevLog.i("drag pos: " + pos);
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
							case MotionEvent.ACTION_MOVE:
								mDragging = true;
								break;
							case MotionEvent.ACTION_UP:
								mDragging = false;
								break;
						}
						return false;
					}
				});
				holder.imgMove.setTag(position);
			}

			// Switches a recycled heading or hidden row back to the detail layout.
			if (holder.llInfo != null  && holder.llInfo.getVisibility() == View.GONE){
				holder.llInitial.setVisibility(View.GONE);
				holder.llInfo.setVisibility(View.VISIBLE);
				holder.separate.setVisibility(View.VISIBLE);
			}

			if (holder.ivAlbumArt != null) {
				if (mIsShowAlbumArt) {
					holder.ivAlbumArt.setVisibility(View.VISIBLE);
					int albumId = lstArea.getAlbumId();
					if (CommonPreference.getInstance().isDemoMode(mContext)){
						holder.ivAlbumArt.setImageResource(DemoModeContent.getInstance().getDemoAlbumJacketThumbOfAlbumId(albumId));
					} else {
						Bitmap albumArt = ListConditionDao.selectThumbnailToBitmap(albumId);
						if (albumArt != null) {
							holder.ivAlbumArt.setImageBitmap(albumArt);
						} else {
							holder.ivAlbumArt.setImageResource(ImgID.BROWSE_ALBUM_COVERART);
						}
					}
				} else {
					holder.ivAlbumArt.setVisibility(View.GONE);
					holder.ivAlbumArt.setImageBitmap(null);
				}
			}

			// 楽曲タイトル設定

			String setText = "";

			// Items with a negative id get no title lookup and show an empty name; in the play
			// queue the title lookup also passes the playback type, taken from the demo preference
			// in demo mode.
			if (lstArea.getId() >= 0) {
				if (mIsPlayQueue) {
					String playbackType;
					if(mIsDemo) {
						playbackType = CommonPreference.getInstance().getDemoPlayingType(mContext);
					} else {
						playbackType = CommonSoundInfo.getInstance().getAudioInfo().getPlaybackType();
					}
					setText = ListAreaDao.selectAudioName(lstArea.getId(), playbackType);
				} else{
					setText = ListAreaDao.selectAudioName(lstArea.getId());
				}
			}

			if (setText == null || setText.isEmpty()) {
				setText = "";
			}

			// Prefixes the track number only when it is positive: track 5 and title "Song" give
			// "5. Song", while 0 or below leaves the title unchanged.
			if (lstArea.isAddTrackNo()) {

				int trackNo = lstArea.getTrackNo();
				if (trackNo <= 0) {
					setText = String.format("%s", setText);
				} else {
					setText = String.format("%d. %s", trackNo, setText);
				}
			}
			// An empty title is always set again, so a recycled row cannot keep an earlier title.
			if (!holder.txtName.getText().toString().equals(setText)
					|| setText.equals("")) {
				holder.txtName.setText(setText);
			}

			if (holder.txtArtist != null) {
				StringBuilder setArtistText = new StringBuilder();
				// Queue rows look the artist up by track id, other rows by artist id with category
				// 2; an empty result falls back to a string resource.
				if (lstArea.getId() >= 0) {
					if (mIsPlayQueue) {
						setArtistText.append(ListConditionDao
								.getArtistName(lstArea.getId()));
					} else {
						// アーティスト
						setArtistText.append(ListConditionDao
								.selectCategoryName(lstArea.getArtistId(), 2));
					}
				}

				if (setArtistText.toString().isEmpty()) {
					setArtistText.append(mResources.getString(R.string.MBAPID_GENRES2_LIST3));
				}
				if (!holder.txtArtist.getText().toString().equals(
						setArtistText.toString())) {
					holder.txtArtist.setText(setArtistText.toString());
				}
				// This branch only hides; nothing in getView sets the artist view back to VISIBLE.
				if (!mIsVisibleArtist) {
					holder.txtArtist.setVisibility(View.GONE);
				}
			}

			// 再生可否を設定
			if (lstArea.getPlayable() == 1) {
				holder.txtName.setTextColor(Common.getColor(mContext, R.color.white));
			} else {
				holder.txtName.setTextColor(Common
						.getColor(mContext, R.color.white_50));
			}

			// プレイリスト編集ボタンを設定
			if (holder.llEditPlaylist != null
					&& lstArea.getPlayable() == 0) {
				if (mEditPlaylistFragment != null) {
					holder.llEditPlaylist.setVisibility(View.INVISIBLE);
				} else {
					holder.llEditPlaylist.setVisibility(View.GONE);
				}
			} else if (holder.llEditPlaylist != null
					&& holder.imgAddToPlaylist != null
					&& holder.imgRemoveToPlaylist != null&& mEditPlaylistFragment != null) {
				holder.llEditPlaylist.setVisibility(View.VISIBLE);

				// Each button gets a one-item list holding only this row's item, built fresh on
				// every bind.
				ArrayList<ListAreaAudio> get = new ArrayList<>();
				get.add(lstArea);

				// プレイリストへ追加ボタン
				holder.imgAddToPlaylist.setOnClickListener(
						mEditPlaylistFragment.new AddToPlaylistListener(get));

				// When the remove feature is supported, items the editor already counts as newly
				// added show the remove button and an orange title; others show only the add
				// button and a white title.
				if (!Common.isUnsupportedFeature()) {
					// プレイリストから削除ボタン
					holder.imgRemoveToPlaylist.setOnClickListener(
							mEditPlaylistFragment.new RemoveToPlaylistListener(get));


					// 登録済みのアイテムか確認して追加・削除ボタンを制御する
					if (mEditPlaylistFragment.isExistNewAddAudio(get)) {
						// 削除可能な場合
						holder.imgRemoveToPlaylist.setVisibility(View.VISIBLE);
						holder.txtName.setTextColor(Common.getColor(mContext, R.color.orange));
					} else {
						// 追加のみ可能な場合
						holder.imgRemoveToPlaylist.setVisibility(View.GONE);
						holder.txtName.setTextColor(Common.getColor(mContext, R.color.white));
					}
				}
			}

			// 再生中表示を初期化
			if (holder.txtNowPlayIcon != null
					&& holder.txtNowPlayIcon.getVisibility() != View.GONE) {
				holder.txtNowPlayIcon.setVisibility(View.GONE);
			}
			if (holder.imgMove != null && holder.imgMove.getVisibility() != View.VISIBLE) {
				holder.imgMove.setVisibility(View.VISIBLE);
			}

			// 再生中表示をする場合
			if (mIsDemo) {
				if (mIsUsePlay){
					int id = CommonPreference.getInstance().getDemoPlayingTrackId(mContext);


					if(lstArea.getId() == id){
						if(holder.txtNowPlayIcon != null &&
								holder.txtNowPlayIcon.getVisibility() != View.VISIBLE){
							holder.txtNowPlayIcon.setVisibility(View.VISIBLE);
						}
						if(mIsPlayQueue) {
							if(holder.imgMove != null) {
								if (holder.imgMove.getVisibility() != View.INVISIBLE) {
									holder.imgMove.setVisibility(View.INVISIBLE);
								}
							}
						}
					} else {
						if (holder.txtNowPlayIcon != null && holder.txtNowPlayIcon.getVisibility() != View.VISIBLE) {
							holder.txtNowPlayIcon.setVisibility(View.GONE);
						}
						if (mIsPlayQueue) {
							if (holder.imgMove != null && holder.imgMove.getVisibility() != View.INVISIBLE) {
								holder.imgMove.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			} else {
				// Outside demo mode the queue matches by position rather than track id, so only
				// one row is marked even if a track is queued twice; mIsUsePlay is not checked
				// here.
				if (mIsPlayQueue) {
					if(listIndex == -1) {
						listIndex = CommonSoundInfo.getInstance().getListIndex();
					}
					if (position == listIndex){
						if(holder.txtNowPlayIcon != null &&
								holder.txtNowPlayIcon.getVisibility() != View.VISIBLE){
							holder.txtNowPlayIcon.setVisibility(View.VISIBLE);
						}
						if(holder.imgMove != null &&
								holder.imgMove.getVisibility() != View.INVISIBLE){
							holder.imgMove.setVisibility(View.INVISIBLE);
						}
					}
				} else {
					// Outside the queue, the row whose id equals the current track id is marked
					// and loses its move handle.
					if (mIsUsePlay) {
						if (lstArea.getId() == CommonSoundInfo.getInstance().getTrackId()) {
							if (holder.txtNowPlayIcon != null
									&& holder.txtNowPlayIcon.getVisibility() != View.VISIBLE) {
								holder.txtNowPlayIcon.setVisibility(View.VISIBLE);
							}
							if (holder.imgMove != null
									&& holder.imgMove.getVisibility() != View.INVISIBLE) {
								holder.imgMove.setVisibility(View.INVISIBLE);
							}
						} else {
							if (holder.txtNowPlayIcon != null) {
								holder.txtNowPlayIcon.setVisibility(View.GONE);
							}
							if(holder.imgMove != null) {
								holder.imgMove.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}

			// ファイル形式を設定
			if (lstArea.getId() >= 0) {
				// Format, rating and duration are filled only for non-negative ids, from the
				// item's own fields.
				String format = Common.getFormat(
						lstArea.getFormat(), lstArea.getSampleRate(),
						lstArea.getBitWidth(), lstArea.getBitRate());
				holder.txtFormat.setText(format);
			}

			// お気に入りを設定
			if (lstArea.getId() >= 0) {
				int favoriteType = lstArea.getRatingType();
				holder.imgFavorite.setImageResource(Common
						.getRatingResource(favoriteType));
			}
			// 再生時間を設定
			if (lstArea.getId() >= 0) {
				String str = Common
						.getTimeForDisp(lstArea.getDuration());
				holder.txtTotalTime.setText(str);
			}
			if (lstArea.getId() >= 0
					&& holder.txtUseCount != null) {
				// For base type 1 the global use-count flag alone decides; otherwise the label
				// shows for playlist ids -3 and -2, for -100 with sort type 8 or 9, or when the
				// flag is on.
				if(mBaseType == 1 && !Common.isTrackUseCountVisible()) {
					holder.txtUseCount.setVisibility(View.GONE);
				} else if (mPlayListId == -3
						|| mPlayListId == -2
						|| ((mPlayListId == -100) && ((sortType == 8) || (sortType == 9)))
						|| Common.isTrackUseCountVisible()) {
					holder.txtUseCount.setVisibility(View.VISIBLE);
					if (mPlayListId == -100) {
						// For playlist id -100 the count is re-read from the database into a
						// temporary item and written back to the list item before formatting.
						ListAreaAudio targetAudio = new ListAreaAudio();
						targetAudio.setId(lstArea.getId());
						ListAreaDao.selectAudio(targetAudio);
						lstArea.setUseCount(targetAudio.getUseCount());
					}
					String useCountText;
					int useCount = lstArea.getUseCount();
					// 0 or 1 takes the LIST2 label; above 9999 the number is capped, so 12000
					// shows "9999" plus the PLUS string and LIST1; other counts take LIST1.
					if (useCount < 2) {
						useCountText = lstArea.getUseCount() + " " + mResources.getString(R.string.MBAPID_PLAYLISTS3_LIST2);
					} else if (9999 < useCount) {
						useCountText = String.valueOf(9999) + mResources.getString(R.string.MBAPID_PLAYLISTS3_PLUS)
								+ " " + mResources.getString(R.string.MBAPID_PLAYLISTS3_LIST1);
					} else {
						useCountText = lstArea.getUseCount() + " " + mResources.getString(R.string.MBAPID_PLAYLISTS3_LIST1);
					}
					holder.txtUseCount.setText(useCountText);
				} else {
					holder.txtUseCount.setVisibility(View.GONE);
				}
			}

			convertView.setEnabled(true);

			// The configured font size applies to the title only on tablets.
			if (Common.isTablet(mContext)) {
				holder.txtName.setTextSize(mFontSize);
			}
		}
		return convertView;
	}

	/**
	 * Builds one label per item: heading items with a non-empty initial get it upper-cased when
	 * the sort type is 0 or 5, and every other slot gets null on API 19+ or a single space below
	 * that.
	 */
	private void setIndex() {
		mTopChars = null;
		mTopChars = new String[getCount()];
		DevLog.i("getCount: " + getCount());
		for (int i = 0; i < mTopChars.length; i++) {
			String setIndex = getItem(i).getInitial();
			if (setIndex != null && !setIndex.isEmpty()) {
				int sortType = Common.getInstance().getSortType();
				// Unlike getView, any base type other than 1 uses getSortType here.
				if (mBaseType == 1) {
					sortType = Common.getInstance().getSortTypeFullBrowse();
				}
				if((sortType == 0)
						|| (sortType == 5)){
					// 見出しを初期化
					mTopChars[i] = setIndex.toUpperCase();
				} else {
					if (Build.VERSION.SDK_INT >= 19) {
						mTopChars[i] = null;
					} else {
						mTopChars[i] = " ";
					}
				}
			} else {
				if (Build.VERSION.SDK_INT >= 19) {
					mTopChars[i] = null;
				} else {
					mTopChars[i] = " ";
				}
			}
		}
	}

	/**
	 * Collapses the heading, detail area, separator and thumbnail together, leaving the row with
	 * no visible content.
	 */
	private void hideIndex(ViewHolder holder) {
		holder.llInitial.setVisibility(View.GONE);
		holder.llInfo.setVisibility(View.GONE);
		holder.separate.setVisibility(View.GONE);
		holder.ivThumbnail.setVisibility(View.GONE);
	}

	/**
	 * Child views of one inflated row, looked up once and reused while the row is recycled.
	 */
	public class ViewHolder {
		private LinearLayout llInitial;
		private LinearLayout llInfo;
		private TextView txtName;
		private TextView txtArtist;
		private LinearLayout llArea;
		private ImageView imgMove;
		private TextView txtFormat;
		private TextView txtNowPlayIcon;
		private TextView txtTotalTime;
		private TextView txtInitial;
		private ImageView imgFavorite;
		private View separate;
		private ImageView imgAddToPlaylist;
		private ImageView imgRemoveToPlaylist;
		private View llEditPlaylist;
		private ImageView ivThumbnail;
		private ImageView ivAlbumArt;
		private TextView txtUseCount;
	}

	public void setVisibleArtist(boolean isVisible){
		mIsVisibleArtist = isVisible;
	}

	/*インターフェースセクション実装*/
	@Override
	public int getPositionForSection(int section) {
		// Since mTopChars has one label per item, section i maps straight to position i.
		return section;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position reports section 1, whatever the data.
		return 1;
	}

	@Override
	public Object[] getSections() {
		// On API 19+ the labels are rebuilt when missing or out of step with the item count; on
		// older versions the array from the last notifyDataSetChanged is returned, which is null
		// until that has run.
		if (Build.VERSION.SDK_INT >= 19 && (mTopChars == null || mTopChars.length != getCount())){
			setIndex();
		}
		return mTopChars;
	}

	/**
	 * 一覧更新時に呼ばれる
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Rebuilding after every data change keeps one label per current item.
		setIndex();
	}
}
