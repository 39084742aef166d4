/*
 * Builds the list rows for search results. Each item's numeric type picks one of several row
 * layouts, and the row is filled from its ListSearchInfo. When getView inflates a layout, it
 * caches the child views in a ViewHolder stored as the view's tag; when it reuses a view, it reads
 * that tag back. It then binds the text, thumbnail, now-playing marker, favorite icon and codec
 * label. Index rows are shown as headings and reported as not enabled. When an
 * EditPlaylistsFragment is supplied, data rows also get add and remove buttons whose listeners
 * carry the tracks gathered for that row.
 */
package com.draratro.ANAP.functions.search;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.functions.common.DemoModeContent;
import com.draratro.ANAP.functions.playlists.EditPlaylistsFragment;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.dao.FolderViewDao;
import jp.co.draratro.lfx.anap.dao.ListConditionDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;
import jp.co.draratro.lfx.anap.entity.ListSearchInfo;

/**
 * Keeps the list passed to the constructor as mArray, which getCount reads, while getItem comes
 * from ArrayAdapter over that same list object.
 */
public class MusicSearchAdapter extends ArrayAdapter<ListSearchInfo>{
	/**
	 * Caches the child views of one inflated row. Fields for views that the chosen layout does not
	 * contain stay null, and most uses in getView check for null before touching them.
	 */
	private class ViewHolder {
		private LinearLayout mLinearInitial;
		private RelativeLayout mRelativeInitial;
		private TextView mTxtInitial;
		private LinearLayout mLinearInfo;
		private RelativeLayout mRelativeInfo;
		private View mSeparate;
		private ImageView mImgThumbnail;
		private ImageView mImgFavorite;
		private TextView mTxtName;
		private TextView mTxtArtist;
		private TextView mTxtTrack;
		private TextView mTxtCount;
		private TextView mTxtAlbumCodec;
		private TextView mTxtNowPlayIcon;
		private TextView mTxtFormat;
		private TextView mTxtTotalTime;
		private View llEditPlaylist;
		private ImageView imgAddToPlaylist;
		private ImageView imgRemoveToPlaylist;
	}

	private LayoutInflater mInflater;
	private Context mContext;
	private Resources mResources;
	private List<ListSearchInfo> mArray;
	/**
	 * Set once in the constructor from Common.isTablet. When it is false, the album codec label is
	 * hidden on every row that has one.
	 */
	private boolean mIsVisibleAlbumCodec = false;
	/**
	 * May be null; in that case the playlist edit buttons are never set up and stay as inflated.
	 */
	private EditPlaylistsFragment mEditPlaylistFragment;

	public MusicSearchAdapter(Context context, EditPlaylistsFragment fragment, int textViewResourceId, List<ListSearchInfo> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
		mResources = mContext.getResources();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mArray = objects;
		mEditPlaylistFragment = fragment;
        setIsVisibleAlbumCodec(Common.isTablet(context));
	}

	private void setIsVisibleAlbumCodec(boolean isVisible) {
		mIsVisibleAlbumCodec = isVisible;
	}

	@Override
	public int getCount() {
		// The row count comes straight from mArray, so headings, data rows and any type 0 message
		// row all count as positions.
		return mArray.size();
	}

	@Override
	public boolean isEnabled(int position) {

		ListSearchInfo info = getItem(position);
		// Index rows are section headings, so the list reports them as not enabled and does not
		// treat them as selectable items.
		return !info.isIndex();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// This fresh holder is filled only when a layout is inflated below. On the reuse path it
		// is replaced by the holder taken from the recycled view's tag.
		ViewHolder holder = new ViewHolder();

		ListSearchInfo info = getItem(position);
		int type = info.getType();

		// A layout is inflated when no view is given, or when the given view's ID differs from
		// this layout's resource ID. The final branch reuses the cached holder only when none of
		// these conditions hold. Types 2 and 261 use RelativeLayout heading and info areas, while
		// 264, 274 and 275 use LinearLayout ones, which is why the heading code later switches on
		// the type.
		if ((null == convertView && 2 == type)
				|| (null != convertView && 2 == type && R.layout.lv_browse_condition != convertView.getId())) {
			// When it is necessary and the view has not been generated or When it can be regenerated.
			convertView = mInflater.inflate(R.layout.lv_browse_condition, null);
			// Cache the view items in the ViewHolder
			holder.mRelativeInitial = (RelativeLayout) convertView.findViewById(R.id.initialArea);
			holder.mTxtInitial = (TextView) convertView.findViewById(R.id.initialText);
			holder.mRelativeInfo = (RelativeLayout) convertView.findViewById(R.id.infoArea);
			holder.mSeparate = convertView.findViewById(R.id.separate);
			holder.mImgThumbnail = (ImageView) convertView.findViewById(R.id.ivThumbnail);
			holder.mTxtName = (TextView) convertView.findViewById(R.id.txtName);
			holder.mTxtNowPlayIcon = (TextView) convertView.findViewById(R.id.txtNowPlayIcon);
			holder.mTxtCount = (TextView) convertView.findViewById(R.id.count);
			holder.llEditPlaylist = convertView.findViewById(R.id.llEditPlaylist);
			holder.imgAddToPlaylist = (ImageView)convertView.findViewById(R.id.imgAddPlaylist);
			holder.imgRemoveToPlaylist = (ImageView)convertView.findViewById(R.id.imgRemovePlaylist);

			convertView.setTag(holder);
		} else if ((null == convertView && 261 == type)
				|| (null != convertView && 261 == type && R.layout.item_album != convertView.getId())) {
			// When it is necessary and the view has not been generated or When it can be regenerated.
			convertView = mInflater.inflate(R.layout.item_album, null);
			// Cache the view items in the ViewHolder
			holder.mRelativeInitial = (RelativeLayout) convertView.findViewById(R.id.initialArea);
			holder.mTxtInitial = (TextView) convertView.findViewById(R.id.initialText);
			holder.mRelativeInfo = (RelativeLayout) convertView.findViewById(R.id.infoArea);
			holder.mSeparate = convertView.findViewById(R.id.separate);
			holder.mImgThumbnail = (ImageView) convertView.findViewById(R.id.ivThumbnail);
			holder.mTxtName = (TextView) convertView.findViewById(R.id.txtName);
			holder.mTxtArtist = (TextView) convertView.findViewById(R.id.txtArtistName);
			holder.mTxtNowPlayIcon = (TextView) convertView.findViewById(R.id.txtNowPlayIcon);
			holder.mTxtCount = (TextView) convertView.findViewById(R.id.count);
			holder.mTxtAlbumCodec = (TextView) convertView.findViewById(R.id.txtAlbumCodec);
			holder.llEditPlaylist = convertView.findViewById(R.id.llEditPlaylist);
			holder.imgAddToPlaylist = (ImageView)convertView.findViewById(R.id.imgAddPlaylist);
			holder.imgRemoveToPlaylist = (ImageView)convertView.findViewById(R.id.imgRemovePlaylist);
			convertView.setTag(holder);

		}else if ((null == convertView && 264 == type)
				|| (null != convertView && 264 == type && R.layout.item_track != convertView.getId())) {
			// When it is necessary and the view has not been generated or When it can be regenerated.
			convertView = mInflater.inflate(R.layout.item_track, null);
			// Cache the view items in the ViewHolder
			holder.mLinearInitial = (LinearLayout) convertView.findViewById(R.id.initialArea);
			holder.mTxtInitial = (TextView) convertView.findViewById(R.id.initialText);
			holder.mLinearInfo = (LinearLayout) convertView.findViewById(R.id.infoArea);
			holder.mSeparate = convertView.findViewById(R.id.separate);
			holder.mTxtName = (TextView) convertView.findViewById(R.id.txtListAreaName);
			holder.mTxtArtist = (TextView) convertView.findViewById(R.id.txtListAreaArtist);
			holder.mTxtFormat = (TextView) convertView.findViewById(R.id.txtListAreaFormat);
			holder.mTxtTotalTime = (TextView) convertView.findViewById(R.id.txtTotalTime);

			// Now-playing icon
			holder.mTxtNowPlayIcon = (TextView) convertView.findViewById(R.id.txtNowPlayIcon);
			holder.mImgFavorite = (ImageView) convertView.findViewById(R.id.imgFavorite);
			holder.mImgThumbnail= (ImageView) convertView.findViewById(R.id.ivThumbnail);
			holder.llEditPlaylist = convertView.findViewById(R.id.llEditPlaylist);
			holder.imgAddToPlaylist = (ImageView)convertView.findViewById(R.id.imgAddPlaylist);
			holder.imgRemoveToPlaylist = (ImageView)convertView.findViewById(R.id.imgRemovePlaylist);

			convertView.setTag(holder);

		}else if ((null == convertView && 274 == type)
				|| (null != convertView && 274 == type && R.layout.item_folder_view_folder != convertView.getId())) {
			// When it is necessary and the view has not been generated or When it can be regenerated.
			convertView = mInflater.inflate(R.layout.item_folder_view_folder,null);

			// The folder layout uses its own view IDs for name, count and heading, but shares the
			// playlist button and separator IDs with the other layouts.
			holder.mTxtName = (TextView) convertView.findViewById(R.id.item_folder_view_folder_name);
			holder.mTxtCount = (TextView) convertView.findViewById(R.id.item_folder_view_folder_count);
			holder.mTxtInitial = (TextView) convertView.findViewById(R.id.item_folder_view_folder_initial_text);
			holder.mLinearInitial = (LinearLayout) convertView.findViewById(R.id.item_folder_view_folder_initial_area);
			holder.mLinearInfo = (LinearLayout) convertView.findViewById(R.id.item_folder_view_folder_info_area);
			holder.llEditPlaylist = convertView.findViewById(R.id.llEditPlaylist);
			holder.imgAddToPlaylist = (ImageView)convertView.findViewById(R.id.imgAddPlaylist);
			holder.imgRemoveToPlaylist = (ImageView)convertView.findViewById(R.id.imgRemovePlaylist);
			holder.mSeparate = convertView.findViewById(R.id.separate);

			convertView.setTag(holder);
		}else if ((null == convertView && 275 == type)
				|| (null != convertView && 275 == type && R.layout.item_folder_view_file != convertView.getId())) {
			// When it is necessary and the view has not been generated or When it can be regenerated.
			convertView = mInflater.inflate(R.layout.item_folder_view_file,null);

			// The file layout is the only one that caches a separate track-title view next to the
			// file name.
			holder.mTxtName = (TextView) convertView.findViewById(R.id.item_folder_view_file_name);
			holder.mTxtTrack = (TextView) convertView.findViewById(R.id.item_folder_view_file_track_title);
			holder.mTxtTotalTime = (TextView) convertView.findViewById(R.id.item_folder_view_file_total_time);
			holder.mTxtFormat = (TextView) convertView.findViewById(R.id.item_folder_view_file_format);

			// Now-playing icon
			holder.mTxtNowPlayIcon = (TextView) convertView.findViewById(R.id.item_folder_view_file_play_icon);
			holder.mImgFavorite = (ImageView) convertView.findViewById(R.id.item_folder_view_file_favorite);
			holder.mTxtInitial = (TextView) convertView.findViewById(R.id.item_folder_view_file_initial_text);
			holder.mLinearInitial = (LinearLayout) convertView.findViewById(R.id.item_folder_view_file_initial_area);
			holder.mLinearInfo = (LinearLayout) convertView.findViewById(R.id.item_folder_view_file_info_area);
			holder.llEditPlaylist = convertView.findViewById(R.id.llEditPlaylist);
			holder.imgAddToPlaylist = (ImageView)convertView.findViewById(R.id.imgAddPlaylist);
			holder.imgRemoveToPlaylist = (ImageView)convertView.findViewById(R.id.imgRemovePlaylist);
            holder.mSeparate = convertView.findViewById(R.id.separate);

			convertView.setTag(holder);
		}else if ((null == convertView && 0 == type
		          || (null != convertView && 0 == type && R.layout.item_track!= convertView.getId()))){

			// Type 0 reuses the track layout but caches only the name and separator, because it
			// shows a single fixed message.
			convertView = mInflater.inflate(R.layout.item_track, null);
			holder.mTxtName = (TextView) convertView.findViewById(R.id.txtListAreaName);
			holder.mSeparate = convertView.findViewById(R.id.separate);

			convertView.setTag(holder);

		}else if (null != convertView) {
			// Reuse path: takes the holder that setTag stored when this view was inflated.
			holder = (ViewHolder) convertView.getTag();
		}

		// A type 0 row shows a fixed message string that may wrap over several lines. It has no
		// separator and is disabled like a heading.
		if(type == 0){
			holder.mTxtName.setText(mResources.getString(R.string.MBAPID_DBSEARCHRESULT_LIST));
			holder.mTxtName.setSingleLine(false);
			holder.mSeparate.setVisibility(View.GONE);
			if (null != convertView) {
				convertView.setEnabled(false);
			}
		}else{
			// Restores single-line names, undoing the multi-line setting a type 0 row applies in
			// case this view last showed one.
			holder.mTxtName.setSingleLine(true);
			if (info.isIndex()) {
				// Section index row
				if(264 == type
						|| 274 == type
						|| 275 == type){
					// Shows the heading area and hides the info area, but only when the heading is
					// currently hidden, which is the case for a view last bound as a data row.
					if (View.GONE == holder.mLinearInitial.getVisibility()) {
						holder.mLinearInitial.setVisibility(View.VISIBLE);
						holder.mLinearInfo.setVisibility(View.GONE);
					}

					// The heading text depends on the type: 264, 274 and 275 get subtitles 3, 4
					// and 5, while 2 and 261 below get subtitles 1 and 2.
					if(264 == type){
						holder.mTxtInitial.setText(mResources.getString(R.string.MBAPID_DBSEARCHRESULT_SUBTITLE3));
					}else if(274 == type){
						holder.mTxtInitial.setText(mResources.getString(R.string.MBAPID_DBSEARCHRESULT_SUBTITLE4));
					}else if(275 == type){
						holder.mTxtInitial.setText(mResources.getString(R.string.MBAPID_DBSEARCHRESULT_SUBTITLE5));
					}
				}else{
					if (View.GONE == holder.mRelativeInitial.getVisibility()) {
						holder.mRelativeInitial.setVisibility(View.VISIBLE);
						holder.mRelativeInfo.setVisibility(View.GONE);
					}

					if(2 == type){
						holder.mTxtInitial.setText(mResources.getString(R.string.MBAPID_DBSEARCHRESULT_SUBTITLE1));
					}else if(261 == type){
						holder.mTxtInitial.setText(mResources.getString(R.string.MBAPID_DBSEARCHRESULT_SUBTITLE2));
					}
				}

				// Headings get no separator, and the view is disabled so it cannot be pressed.
				holder.mSeparate.setVisibility(View.GONE);
				if (null != convertView) {
					convertView.setEnabled(false);
				}
			} else {
				// The main label comes from a different getter for each type. Artist and album
				// names fall back to a placeholder string when they are null or empty, while
				// track, folder and file names are set exactly as returned.
				String txtName = "";
				if (2 == type) {
					txtName = info.getArtistName();
					if(txtName == null || txtName.isEmpty()){
						txtName = mResources.getString(R.string.MBAPID_ARTISTS_LIST3);
					}
				} else if (261 == type) {
					txtName = info.getAlbumName();
					if(txtName == null || txtName.isEmpty()){
					txtName = mResources.getString(R.string.MBAPID_ALBUMS_LIST3);
					}

				} else if (264 == type) {
					txtName = info.getTrackName();
				} else if (274 == type) {
					txtName = info.getFolderName();
				} else if (275 == type) {
					txtName = info.getFileName();
				}
				holder.mTxtName.setText(txtName);

				// Only holders whose layout has an artist view get this. A missing artist name
				// shows the placeholder on track rows (264) and stays blank on other rows.
				if(holder.mTxtArtist !=null) {
					String artistName = info.getArtistName();
					if (artistName == null || artistName.isEmpty()) {
					    if (264 == type) {
					        artistName = mResources.getString(R.string.MBAPID_ARTISTS_LIST3);
                        } else {
					        artistName = "";
                        }
					}

					holder.mTxtArtist.setText(artistName);
				}
				// Only the file layout caches a track-title view; a null track name is shown as
				// empty text.
				if(holder.mTxtTrack !=null) {
					String trackName = info.getTrackName();
					if(trackName == null) {
					    trackName = "";
					}
					holder.mTxtTrack.setText(trackName);
				}

				// Album rows always show a thumbnail. In demo mode the album ID is mapped to a
				// bundled image; otherwise the stored bitmap is read through ListConditionDao on
				// every bind, with a default cover image used when it returns null.
				if (261 == type) {
					holder.mImgThumbnail.setVisibility(View.VISIBLE);
					if (CommonPreference.getInstance().isDemoMode(getContext())) {
						DemoModeContent dmc = DemoModeContent.getInstance();
						holder.mImgThumbnail.setImageResource(dmc.getDemoAlbumJacketThumbOfAlbumId(info.getAlbumId()));
					} else {
						Bitmap bm = ListConditionDao.selectThumbnailToBitmap(info.getAlbumId());
						if (bm != null) {
							holder.mImgThumbnail.setImageBitmap(bm);
						} else {
							holder.mImgThumbnail.setImageResource(ImgID.BROWSE_ALBUM_COVERART);
						}
					}
				} else if (null != holder.mImgThumbnail) {
					// Other layouts that have a thumbnail view hide it.
					if (holder.mImgThumbnail.getVisibility() != View.GONE) {
						holder.mImgThumbnail.setVisibility(View.GONE);
					}
				}

				// The count is written only in layouts that cache a count view, which are types 2,
				// 261 and 274 as inflated above.
				if (null != holder.mTxtCount) {
					holder.mTxtCount.setText(String.valueOf(info.getCount()));
				}

				// Only track and file rows can show the now-playing marker; every other row hides
				// it. The row's track ID is compared with the demo playing ID from preferences in
				// demo mode, or with the ID held by CommonSoundInfo otherwise.
				if((264 != type)&&(275 != type)){
					if(null != holder.mTxtNowPlayIcon){
						holder.mTxtNowPlayIcon.setVisibility(View.GONE);
					}
				}else if (CommonPreference.getInstance().isDemoMode(getContext())) {
					int id = CommonPreference.getInstance().getDemoPlayingTrackId(getContext());
					if(id == info.getTrackId() && null != holder.mTxtNowPlayIcon){
						if(holder.mTxtNowPlayIcon.getVisibility()!=View.VISIBLE){
							holder.mTxtNowPlayIcon.setVisibility(View.VISIBLE);
						}

					}
				} else {
					if(info.getTrackId() == CommonSoundInfo.getInstance().getTrackId()){
						holder.mTxtNowPlayIcon.setVisibility(View.VISIBLE);
					}else{
						holder.mTxtNowPlayIcon.setVisibility(View.GONE);
					}
				}
				if ((null != holder.mImgFavorite )) {
					int favoriteType = info.getRatingType();
					// A rating of -1 shows the not-favorite icon and 1 shows the favorite icon.
					// Any other value clears the image by setting resource 0.
					if(favoriteType == -1){
						holder.mImgFavorite.setImageResource(ImgID.BROWSE_TRACK_UNFAVORITE);
					}else if(favoriteType == 1){
						holder.mImgFavorite.setImageResource(ImgID.BROWSE_TRACK_FAVORITE);
					}else{
						holder.mImgFavorite.setImageResource(0);
					}
				}

				// When the codec label is enabled, it appears only if the album codec string is
				// non-empty. setText is skipped when the label already holds that text.
				if (mIsVisibleAlbumCodec) {
					if (holder.mTxtAlbumCodec != null) {
						if (info.getAlbumCodec().isEmpty()) {
							holder.mTxtAlbumCodec.setVisibility(View.GONE);
						} else {
							holder.mTxtAlbumCodec.setVisibility(View.VISIBLE);
							if (!holder.mTxtAlbumCodec.getText().toString().equals(info.getAlbumCodec())) {
								holder.mTxtAlbumCodec.setText(info.getAlbumCodec());
							}
						}
					}				
				} else {
					if (holder.mTxtAlbumCodec != null) {
						if (holder.mTxtAlbumCodec.getVisibility() != View.GONE) {
							holder.mTxtAlbumCodec.setVisibility(View.GONE);
						}
					}				
				}
				// Track and file rows draw the name in full white when getPlayable returns 1 and
				// in 50% white otherwise. They show a format string built from the format, sample
				// rate, bit width and bit rate, and set the duration only when the track ID is
				// non-negative.
				if ((264 == type)||(275 == type)
						) {
					if(info.getPlayable() == 1){
						holder.mTxtName.setTextColor(Common.getColor(mContext, R.color.white));
					}else{
						holder.mTxtName.setTextColor(Common.getColor(mContext, R.color.white_50));
					}
					String format= Common.getFormat(info.getFormat(),info.getSampleRate(),info.getBitWidth(),info.getBitRate());
					holder.mTxtFormat.setText(format);
					if(info.getTrackId()>=0){
						holder.mTxtTotalTime.setText(Common.getTimeForDisp(info.getDuration()));
					}
				}
				// Playlist buttons need all three views plus a fragment. The list get collects the
				// audio behind the row. For type 2 and 261 rows, CommonDao fills in every track of
				// that artist ID or album ID. For folder rows, it holds every file under the
				// folder path and its subfolders, filtered by the codec condition. For track and
				// file rows, it holds just the one track. The add and remove listeners share this
				// same list.
				if ((null != holder.llEditPlaylist) && (null != holder.imgAddToPlaylist) &&
					(null != holder.imgRemoveToPlaylist) && (null != mEditPlaylistFragment)) {
					holder.llEditPlaylist.setVisibility(View.VISIBLE);
					ArrayList<ListAreaAudio> get = new ArrayList<>();
					if (2 == type) {
						CommonDao.getInstance().getTrackIdOfCategory(mContext, 0, "", String.valueOf(info.getArtistId()), "", get, false, true, true);
					} else if (261 == type) {
						CommonDao.getInstance().getTrackIdOfCategory(mContext, 0, "", "", String.valueOf(info.getAlbumId()), get, false, true, true);
					} else if (274 == type) {
						String codecCondition = CommonControl.getCodecCondition(mContext, "B");
						FolderViewDao folderViewDao = new FolderViewDao();
						folderViewDao.getFileContainsSubFolder(get, info.getStorageId(), info.getFolderIdPath(), codecCondition);
					} else if ((264 == type) || (275 == type)) {
						ListAreaAudio audio = new ListAreaAudio(info.getTrackId(), false);
						get.add(audio);
					}
					holder.imgAddToPlaylist.setOnClickListener(mEditPlaylistFragment.new AddToPlaylistListener(get));
					holder.imgRemoveToPlaylist.setOnClickListener(mEditPlaylistFragment.new RemoveToPlaylistListener(get));

					// For track and file rows, the remove button and an orange name appear only
					// when the fragment reports this audio as newly added. Otherwise the button is
					// hidden and the name is set to white, replacing the dimmed color chosen
					// above.
					if ((264 == type) || (275 == type)) {
						holder.imgRemoveToPlaylist.setOnClickListener(mEditPlaylistFragment.new RemoveToPlaylistListener(get));
						if (mEditPlaylistFragment.isExistNewAddAudio(get)) {
							holder.imgRemoveToPlaylist.setVisibility(View.VISIBLE);
							holder.mTxtName.setTextColor(Common.getColor(mContext, R.color.orange));
						} else {
							holder.imgRemoveToPlaylist.setVisibility(View.GONE);
							holder.mTxtName.setTextColor(Common.getColor(mContext, R.color.white));
						}
					}
				}

				if (null != convertView) {
					// Data rows are enabled again because a recycled view may have been disabled
					// while it showed a heading or a type 0 row.
					convertView.setEnabled(true);
				}
			}
		}

		return convertView;
	}
}
