/*
 * Wraps the shared condition-browse adapter for the genre list and tracks the row views currently
 * on screen in mActive. getView appends each returned view, and the ListView's recycler callback
 * removes a view once it is scrapped. areAllItemsEnabled returns false, so the ListView asks each
 * item whether it is enabled.
 */
package com.draratro.ANAP.functions.genres;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.draratro.ANAP.functions.common.ListConditionBrowseAdapter;
import com.draratro.ANAP.functions.playlists.EditPlaylistsFragment;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.lfx.anap.entity.ListCondition;

public class GenresAdapter extends ListConditionBrowseAdapter implements
		AbsListView.RecyclerListener {

	// アクティブなVIEWを格納する
	private ArrayList<View> mActive = new ArrayList<View>();

	public GenresAdapter(Context context, EditPlaylistsFragment fragmnet,
			int resource, int textViewResourceId,
			List<ListCondition> objects, int listType) {

		super(context, fragmnet, resource, textViewResourceId, objects, listType);

	}

	@Override
	public void onMovedToScrapHeap(View view) {
		mActive.remove(view);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);

		// Removing before adding keeps each view in the list at most once when a convertView comes
		// back.
		mActive.remove(view);
		mActive.add(view);

		return view;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
}
