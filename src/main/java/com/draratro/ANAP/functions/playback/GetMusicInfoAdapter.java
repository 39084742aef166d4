/*
 * Fills list rows for MusicInfo items, using a holder cached in each row view's tag to avoid
 * repeated findViewById calls. With any scope other than "track", a row shows the album title and
 * artist, plus an info icon on smartphones when any track is marked "noUpdate". With the "track"
 * scope, a row shows the first track's numbered title and artist, and only the row at position 0
 * shows the file-info icon. mActive tracks the row views handed out by getView, and
 * onMovedToScrapHeap removes them when the list recycles them.
 */
package com.draratro.ANAP.functions.playback;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.MusicInfo;

class GetMusicInfoAdapter extends ArrayAdapter<MusicInfo>
	implements AbsListView.RecyclerListener {
	private Context	mContext;
	private LayoutInflater	mInflater;
	private int mLayoutResource;
	/**
	 * Each view is added by getView and removed when the ListView moves it to the scrap heap, so
	 * this holds the rows currently in use.
	 */
	private ArrayList<View> mActive = new ArrayList<View>();
	int mCount = 0;
	private Resources mResources;
	private String mScope;

	public GetMusicInfoAdapter(
			Context context,
			int resource,
			int textViewResourceId,
			ArrayList<MusicInfo> objects,
			String scope) {
			super(context, resource, textViewResourceId, objects);

			mContext = context;
			mLayoutResource = resource;
			mInflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mResources = context.getResources();
			mScope = scope;
	}

	interface OnSelectListener{
		 public void onSelectInfo(int index);
	}

	@Override
	public void onMovedToScrapHeap(View view) {
	    // Called by the ListView for this adapter's views when they are recycled, which keeps
	    // mActive in line with the rows on screen.
	    mActive.remove(view);
	}



	static class MusicInfoHolder{
			ImageView coverArt;
			ImageView fileInfo;
			TextView trackTitle;
			TextView artistName;
			LinearLayout albumInfoView;
			LinearLayout tracksInfoView;
	}

	@Override
	public boolean areAllItemsEnabled(){
		// This only tells the ListView that some items may be disabled; isEnabled is not
		// overridden here.
		return false;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent){
			MusicInfoHolder holder;
			// A new view is inflated and its child views are cached in a holder stored as the
			// view's tag; a recycled view reuses that holder.
			if(convertView == null){
					convertView = mInflater.inflate(mLayoutResource, parent, false);
					holder = new MusicInfoHolder();
					holder.coverArt = (ImageView) convertView.findViewById(R.id.ivThumbnail);
					holder.fileInfo = (ImageView) convertView.findViewById(R.id.ivFileInfo);
					holder.trackTitle = (TextView) convertView.findViewById(R.id.txtListTitle);
					holder.artistName = (TextView) convertView.findViewById(R.id.txtListArtist);
					holder.albumInfoView = (LinearLayout) convertView.findViewById(R.id.albumInfo);
					holder.tracksInfoView = (LinearLayout) convertView.findViewById(R.id.tracksInfo);
					convertView.setTag(holder);
			}else{
					holder = (MusicInfoHolder) convertView.getTag();
			}

			MusicInfo musicInfo = getItem(position);
			// Rows whose track list is null or empty skip all of the holder updates below and keep
			// whatever the view showed before.
			if(musicInfo.getTrackInfo() != null && musicInfo.getTrackInfo().size() > 0){
				Drawable coverart = musicInfo.getCoverArtThumbDrawable();
				// アルバムアートの無い場合デフォルト画像を使う
				if(coverart == null){
					coverart = mResources.getDrawable(GetMusicInfoFragment.getCoverArtId());
				}
				holder.coverArt.setImageDrawable(coverart);

				// Any scope other than exactly "track" gets the album layout; a null mScope throws
				// NullPointerException here.
				if(!mScope.equals("track")){
					holder.trackTitle.setText(musicInfo.getAlbumTitle());
					holder.artistName.setText(musicInfo.getAlbumArtist());
					holder.fileInfo.setVisibility(View.INVISIBLE);
					// The loop stops at the first track that qualifies, so one "noUpdate" track is
					// enough to show the info icon. On devices that are not smartphones, the icon
					// stays hidden.
					for(MusicInfo.TrackInfo trackInfo : musicInfo.getTrackInfo()){
						if(Common.isSmartPhone(mContext) && trackInfo.getUpdateType().equals("noUpdate")){
							holder.fileInfo.setVisibility(View.VISIBLE);
							holder.fileInfo.setImageResource(ImgID.GETMUSICINFO_INFO);
							break;
						}
					}
					// Removing before adding keeps a reused view in the list only once, now at the
					// end.
					mActive.remove(convertView);
					mActive.add(convertView);
					return convertView;
				}

				int number = musicInfo.getTrackInfo().get(0).getNumber();
				// A positive track number is used as a prefix. For example, number 3 with title
				// "Intro" gives "3. Intro", while number 0 gives just "Intro".
				String title = number > 0 ? String.valueOf(number) + ". " + musicInfo.getTrackInfo().get(0).getTitle()
												: musicInfo.getTrackInfo().get(0).getTitle();
				holder.trackTitle.setText(title);
				holder.artistName.setText(musicInfo.getTrackInfo().get(0).getArtist());
				// Only the first row shows the file-info icon. Every other row hides it
				// explicitly, because a recycled view may still be showing it.
				if(position != 0){
					holder.fileInfo.setVisibility(View.INVISIBLE);
				}else{
					holder.fileInfo.setImageResource(ImgID.FILE_INFO);
					holder.fileInfo.setVisibility(View.VISIBLE);
				}
			}

			mActive.remove(convertView);
			mActive.add(convertView);
			return convertView;
	}

}
