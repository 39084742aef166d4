/*
 * Shows albums as a list with thumbnails, keeping a list of the row views it has handed out. A
 * view is added when it is bound and dropped when the list recycles it.
 */
package com.draratro.ANAP.functions.albums;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.draratro.ANAP.functions.common.ListConditionBrowseAdapter;
import com.draratro.ANAP.functions.playlists.EditPlaylistsFragment;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.ListCondition;

public class AlbumsAdapter extends ListConditionBrowseAdapter implements AbsListView.RecyclerListener {

	/**
	 * Returning false makes the ListView ask isEnabled for each position instead of treating every
	 * row as clickable.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	/**
	 * Thumbnails are always on; the album codec column is shown only when Common.isTablet reports
	 * a tablet.
	 */
	public AlbumsAdapter(Context context, EditPlaylistsFragment fragment, int layout, int resTextViewId, List<ListCondition> objects, int type) {
		super(context, fragment, layout, resTextViewId, objects, type);
		setIsThumbnail(true);
		setIsVisibleAlbumCodec(Common.isTablet(context));
	}

	/** Views currently handed out by getView and not yet moved to the scrap heap */
	private ArrayList<View> mActive = new ArrayList<View>();
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Removing before adding keeps each view in mActive once, so a rebound view moves to the
		// end rather than being duplicated.
		mActive.remove(view);
		mActive.add(view);
		return view;
	}
		
	@Override
	public void onMovedToScrapHeap(View view) {
		// A recycled view is no longer showing a row, so it leaves the active list.
		mActive.remove(view);
	}
}
