/*
 * Adapter for ListAreaAudio rows that keeps mActive, a list of the row views it has handed out:
 * getView appends each returned view, and onMovedToScrapHeap drops a view again when the list
 * calls it as its recycler listener. It also reports that not every item is enabled.
 */
package com.draratro.ANAP.functions.playlists;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.draratro.ANAP.functions.common.ListPlaylistAddAudioAdapter;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.entity.ListAreaAudio;

public class AddTracksAdapter
	extends ListPlaylistAddAudioAdapter
	implements AbsListView.RecyclerListener {
	private ArrayList<View> mActive = new ArrayList<View>();

	public AddTracksAdapter(
			Context context,
			int resource,
			int textViewResourceId,
			ArrayList<ListAreaAudio> array
	) {
		super(context, resource, textViewResourceId, array);
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		mActive.remove(view);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);

		// Removing before adding keeps a view that comes back again in mActive only once, moved to
		// the end.
		mActive.remove(v);
		mActive.add(v);

		return v;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
}
