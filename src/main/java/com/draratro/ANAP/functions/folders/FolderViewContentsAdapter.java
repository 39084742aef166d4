/*
 * Binds folder-browser rows (storage entries, folders, audio files, messages and initial-letter
 * headers) to views. It picks one of three row layouts by row type and caches each layout's child
 * views in a holder stored as the view tag. When built with a playlist-editing fragment, file and
 * folder rows also get add and remove buttons. Those buttons' listeners carry the tracks the row
 * stands for, gathered through the folder DAO. The adapter also acts as a section indexer:
 * getSections lazily fills one index label per row through setIndex, and getPositionForSection
 * maps a section straight back to that row.
 */
package com.draratro.ANAP.functions.folders;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.functions.playlists.EditPlaylistsFragment;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.dao.FolderViewDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;
import jp.co.draratro.lfx.anap.entity.ListFolderView;

public class FolderViewContentsAdapter extends ArrayAdapter<ListFolderView> implements SectionIndexer{
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Index labels, one per row, built by setIndex on the first getSections call; null until then.
	 */
	private String[] mTopChars = null;
	/**
	 * Read once in each constructor; decides where getView takes the now-playing track id from.
	 */
	private boolean mIsDemo = false;

	/**
	 * Null when the first constructor is used, which turns off every playlist-edit control in
	 * getView.
	 */
	private EditPlaylistsFragment mEditPlaylistFragment;
	/**
	 * Adapter for plain browsing; demo mode is sampled here, so a later change to it is not seen
	 * by this instance.
	 */
	public FolderViewContentsAdapter(Context context, int textViewResourceId,
			List<ListFolderView> contentsArray) {
		super(context, textViewResourceId, contentsArray);
		mContext = context;
		mInflater = (LayoutInflater)context.getSystemService("layout_inflater");
		mIsDemo = CommonPreference.getInstance().isDemoMode(mContext);
	}

	/**
	 * Same as the browsing constructor but keeps the fragment whose inner listener classes getView
	 * instantiates for the add and remove buttons.
	 */
	public FolderViewContentsAdapter(Context context, int textViewResourceId,
			List<ListFolderView> contentsArray, EditPlaylistsFragment editPlaylistFragment) {
		super(context, textViewResourceId, contentsArray);
		mContext = context;
		mInflater = (LayoutInflater)context.getSystemService("layout_inflater");
		mIsDemo = CommonPreference.getInstance().isDemoMode(mContext);
		mEditPlaylistFragment = editPlaylistFragment;
	}

	@Override
	public boolean isEnabled(int position) {
		boolean isEnable = true;
		ListFolderView data = getItem(position);
		if(data != null){
			if(data.isInitial()){
				isEnable = false;
			}else if(data.getType() == FolderViewConstant.TYPE_MESSAGE){
				isEnable = false;
			}
		}
		return isEnable;
	}

	@Override
	public int getPositionForSection(int section) {
		int position = section;
		return position;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 1;
	}

	@Override
	public Object[] getSections() {
		if (mTopChars == null) {
			setIndex();
		}
		return mTopChars;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContentsHolder holder = null;
		ListFolderView data = getItem(position);
		int type = data.getType();

		if((convertView == null && type == FolderViewConstant.TYPE_FOLDER) ||
				(convertView != null && type == FolderViewConstant.TYPE_FOLDER && convertView.getId() != R.layout.item_folder_view_folder)){
			convertView = mInflater.inflate(R.layout.item_folder_view_folder, null);
			holder = new ContentsHolder();
			holder.name = (TextView)convertView.findViewById(R.id.item_folder_view_folder_name);
			holder.count = (TextView)convertView.findViewById(R.id.item_folder_view_folder_count);
			holder.initial = (TextView)convertView.findViewById(R.id.item_folder_view_folder_initial_text);
			holder.initialArea = (LinearLayout)convertView.findViewById(R.id.item_folder_view_folder_initial_area);
			holder.infoArea = (LinearLayout)convertView.findViewById(R.id.item_folder_view_folder_info_area);
			holder.separate = convertView.findViewById(R.id.separate);
			holder.llEditPlaylist = convertView.findViewById(R.id.llEditPlaylist);
			holder.imgAddToPlaylist = (ImageView) convertView.findViewById(R.id.imgAddPlaylist);
			holder.imgRemoveToPlaylist = (ImageView) convertView.findViewById(R.id.imgRemovePlaylist);

			convertView.setTag(holder);

		}else if((convertView == null && type == FolderViewConstant.TYPE_FILE) ||
				(convertView != null && type == FolderViewConstant.TYPE_FILE && convertView.getId() != R.layout.item_folder_view_file) ){
			convertView = mInflater.inflate(R.layout.item_folder_view_file, null);
			holder = new ContentsHolder();
			holder.name = (TextView)convertView.findViewById(R.id.item_folder_view_file_name);
			holder.tracktitle = (TextView)convertView.findViewById(R.id.item_folder_view_file_track_title);
			holder.totalTime = (TextView)convertView.findViewById(R.id.item_folder_view_file_total_time);
			holder.format = (TextView)convertView.findViewById(R.id.item_folder_view_file_format);
			holder.nowPlayIcon = (TextView)convertView.findViewById(R.id.item_folder_view_file_play_icon);
			holder.favoriteIcon = (ImageView)convertView.findViewById(R.id.item_folder_view_file_favorite);
			holder.initial = (TextView)convertView.findViewById(R.id.item_folder_view_file_initial_text);
			holder.initialArea = (LinearLayout)convertView.findViewById(R.id.item_folder_view_file_initial_area);
			holder.infoArea = (LinearLayout)convertView.findViewById(R.id.item_folder_view_file_info_area);
			holder.llEditPlaylist= convertView.findViewById(R.id.llEditPlaylist);
			holder.imgAddToPlaylist= (ImageView) convertView.findViewById(R.id.imgAddPlaylist);
			holder.imgRemoveToPlaylist = (ImageView) convertView.findViewById(R.id.imgRemovePlaylist);

			holder.separate = convertView.findViewById(R.id.separate);

			convertView.setTag(holder);

		}else if((convertView == null && type == FolderViewConstant.TYPE_MESSAGE) ||
				(convertView != null && type == FolderViewConstant.TYPE_MESSAGE && convertView.getId() != R.layout.item_folder_view_message) ){
			convertView = mInflater.inflate(R.layout.item_folder_view_message, null);
			holder = new ContentsHolder();
			holder.name = (TextView)convertView.findViewById(R.id.item_folder_view_message_title);

			convertView.setTag(holder);
		}else{
			if(convertView != null){
				holder = (ContentsHolder)convertView.getTag();
			}
		}

		if(holder != null ){

			if(data.isInitial()){
				holder.initialArea.setVisibility(View.VISIBLE);
				holder.infoArea.setVisibility(View.GONE);
				holder.separate.setVisibility(View.GONE);
				if(holder.initial != null ){
					holder.initial.setText(data.getInitial());
				}

				// Extra top spacing for the first folder header that follows a file row
				if(position > 0 && type == FolderViewConstant.TYPE_FOLDER && getItem(position -1)!= null
						&& getItem(position -1).getType() == FolderViewConstant.TYPE_FILE){
					// setPadding takes pixels, so the header gains 40 px above its existing top
					// padding.
					int left = holder.initialArea.getPaddingLeft();
					int top = holder.initialArea.getPaddingTop() + 40;
					int right = holder.initialArea.getPaddingRight();
					int bottom = holder.initialArea.getPaddingBottom();
					holder.initialArea.setPadding(left, top, right, bottom);
				}

			}else{

				if(type == FolderViewConstant.TYPE_FOLDER){
					if(holder.name != null){
						holder.name.setText(data.getName());
					}
					if(holder.count != null){
						holder.count.setText(String.valueOf(data.getFileCount()));
					}
				}else if(type == FolderViewConstant.TYPE_FILE){
					if(holder.name != null){
						holder.name.setText(data.getName());
					}
					if(holder.tracktitle != null){
						holder.tracktitle.setText(data.getTrackTitle());
					}
					if(holder.totalTime != null){
						String totalTime = Common.getTimeForDisp(data.getDuration());
						holder.totalTime.setText(totalTime);
					}
					if(holder.format != null){
						String  formatText = Common.getFormat(data.getFormat(), data.getSampleRate(), data.getBitWidth(), data.getBitRate());
						holder.format.setText(formatText);
					}
					if(holder.favoriteIcon != null){
						int ratingR = data.getRatingType();
						holder.favoriteIcon.setImageResource(Common.getRatingResource(ratingR));
					}
					if(holder.nowPlayIcon != null){
						// In demo mode the playing track comes from stored preferences rather than
						// the sound info singleton; the icon shows only when that id matches this
						// row's track id.
						int trackId = 0;
						if(mIsDemo){
							trackId = CommonPreference.getInstance().getDemoPlayingTrackId(mContext);
						}else{
							trackId = CommonSoundInfo.getInstance().getTrackId();
						}
						holder.nowPlayIcon.setVisibility((trackId == data.getTrackId())?View.VISIBLE:View.GONE);
					}
					// A playable value of 1 gets full white; any other value dims the name to
					// white_50.
					if(data.getPlayable() == 1){
						holder.name.setTextColor(Common.getColor(mContext,R.color.white));
					}else{
						holder.name.setTextColor(Common.getColor(mContext,R.color.white_50));
					}
				}else if(type == FolderViewConstant.TYPE_MESSAGE){
					if(holder.name != null)
						holder.name.setText(data.getName());
				}

				// An unplayable file gets no edit controls: INVISIBLE while editing keeps the
				// row's space so rows stay aligned, GONE otherwise collapses it.
				if ( holder.llEditPlaylist!=null && type == FolderViewConstant.TYPE_FILE && data.getPlayable() == 0) {
					if (mEditPlaylistFragment!=null ) {
						holder.llEditPlaylist.setVisibility(View.INVISIBLE);
					}else{
						holder.llEditPlaylist.setVisibility(View.GONE);
					}
				} else if ( holder.llEditPlaylist!=null && holder.imgAddToPlaylist!=null && holder.imgRemoveToPlaylist!=null && mEditPlaylistFragment!=null ) {
					holder.llEditPlaylist.setVisibility(View.VISIBLE);

					// A folder with no files has nothing to add, so its add button is hidden but
					// still takes its space.
					if (type==FolderViewConstant.TYPE_FOLDER && data.getFileCount()<=0) {
						holder.imgAddToPlaylist.setVisibility(View.INVISIBLE);
					} else {
						ArrayList<ListAreaAudio> listAreaAudio = new ArrayList<ListAreaAudio>();

						// The tracks the row stands for are collected under the codec condition
						// for "B", unplayable and header entries are dropped, and the same list is
						// handed to both listeners.
						String condition = CommonControl.getCodecCondition(mContext, "B");

						setPlayTargetFile(data, listAreaAudio, condition);
						Common.removeUnPlayableAndInitial(listAreaAudio);

						holder.imgAddToPlaylist.setVisibility(View.VISIBLE);
						holder.imgAddToPlaylist.setOnClickListener(mEditPlaylistFragment.new AddToPlaylistListener(listAreaAudio));

						// The remove button is wired only for file rows when the feature is
						// supported; a track the fragment reports as newly added shows the button
						// and an orange name, overriding the colour set above.
						if (!Common.isUnsupportedFeature() && type==FolderViewConstant.TYPE_FILE) {
							holder.imgRemoveToPlaylist.setOnClickListener(mEditPlaylistFragment.new RemoveToPlaylistListener(listAreaAudio));
							if (mEditPlaylistFragment.isExistNewAddAudio(listAreaAudio)) {
								holder.imgRemoveToPlaylist.setVisibility(View.VISIBLE);
								holder.name.setTextColor(Common.getColor(mContext,R.color.orange));
							}else{
								holder.imgRemoveToPlaylist.setVisibility(View.GONE);
								holder.name.setTextColor(Common.getColor(mContext,R.color.white));
							}
						}

					}
				}
			}
		}
		return convertView;
	}

	/**
	 * Fills the caller's list in place: a storage row adds the files the DAO returns for that
	 * storage and its subfolders, and a folder row adds those under its folder id path. Any other
	 * row adds one entry for its own track, with artist and album ids looked up by track id and
	 * the storage id stored as import type.
	 */
	private void setPlayTargetFile( ListFolderView data, ArrayList<ListAreaAudio> listAreaAudio, String condition) {
		FolderViewDao folderViewDao = new FolderViewDao();
		if (data.getType()==FolderViewConstant.TYPE_STORAGE) {
			folderViewDao.getFileContainsSubFolder(listAreaAudio,data.getStorageId(),condition);
		} else if (data.getType()==FolderViewConstant.TYPE_FOLDER) {
			folderViewDao.getFileContainsSubFolder(listAreaAudio,data.getStorageId(),data.getFolderIdPath(),condition);
		} else {
			ListAreaAudio audio = new ListAreaAudio(data.getTrackId(), false);

			audio.setArtistId(CommonDao.getInstance().getArtistIdOfTrackId(data.getTrackId()));
			audio.setAlbumId(CommonDao.getInstance().getAlbumIdOfTrackId(data.getTrackId()));
			audio.setImportType(data.getStorageId());
			listAreaAudio.add(audio);
		}
	}

	/**
	 * Rebuilds mTopChars with one entry per current row. A non-file row with a non-empty initial
	 * gets it upper-cased; e.g. a header with initial "k" yields "K". File rows and rows without
	 * an initial get null on KitKat and later, or a single space on older releases.
	 */
	public void setIndex() {
		int maxCount = getCount();
		mTopChars = new String[maxCount];
		for (int i = 0; i < maxCount; i++) {
			ListFolderView item = getItem(i);

			String initial = item.getInitial();
			int type = item.getType();

			if(initial != null && !initial.isEmpty() && FolderViewConstant.TYPE_FILE != type ){
				mTopChars[i] = initial.toUpperCase();
			}else{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					mTopChars[i] = null;
				}else{
					mTopChars[i] = " ";
				}
			}
		}
	}

	/**
	 * Child views cached per inflated row; views absent from a layout stay null (the message
	 * layout fills only name), which is why getView null-checks most fields before use.
	 */
	private class ContentsHolder{
		private TextView name;
		private TextView tracktitle;
		private TextView format;
		private TextView nowPlayIcon;
		private TextView count;
		private TextView totalTime;
		private ImageView favoriteIcon;
		private TextView initial;
		private LinearLayout initialArea;
		private LinearLayout infoArea;
		private View separate;
		private ImageView imgAddToPlaylist;
		private View llEditPlaylist;
		private ImageView imgRemoveToPlaylist;
	}
}
