/*
 * Adapter that adds drag-to-reorder to the ListAreaAudio list: startDrag records the dragged
 * index, doDrag moves that entry in the shared list and notifies the view, and stopDrag ends the
 * drag. getView hides the row at the dragged index and tracks handed-out views in mActive, which
 * the recycler callback prunes.
 */
package com.draratro.ANAP.functions.playlists;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.draratro.ANAP.functions.common.ListPlaylistAddAudioAdapter;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.entity.ListAreaAudio;

public class EditPlayListAdapter
	extends ListPlaylistAddAudioAdapter
	implements AbsListView.RecyclerListener {
	private ArrayList<View> mActive = new ArrayList<View>();

	/**
	 * Index of the dragged entry, or -1 when no drag is active, in which case getView hides no
	 * row.
	 */
	private int mCurrentPosition = -1;

	private ArrayList<ListAreaAudio> mArray;

	public EditPlayListAdapter(Context context, int resource, int textViewResourceId,
		ArrayList<ListAreaAudio> objects) {
		super(context, resource, textViewResourceId, objects);
		// Keeps the caller's list object, so moves in doDrag change the list the caller owns.
		mArray = objects;
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		mActive.remove(view);
	}

	public ArrayList<ListAreaAudio> getData() {
		return mArray;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = super.getView(position, convertView, parent);

		if (position == mCurrentPosition) {
			// The dragged row is left blank while it moves, with its space kept in the layout.
			view.setVisibility(View.INVISIBLE);

		} else {
			view.setVisibility(View.VISIBLE);
		}

		mActive.remove(view);
		mActive.add(view);

		return view;
	}

	public void startDrag(int position) {
		mCurrentPosition = position;
	}

	/**
	 * startDrag must have set a valid index first. Example: list [A,B,C,D], current 1, doDrag(3)
	 * removes B to get [A,C,D], inserts it at 3 to get [A,C,D,B], and sets current to 3.
	 */
	public void doDrag(int position) {
		if (mCurrentPosition == position) {
			return;
		}

		// Targets outside 0 to size-1 are ignored, leaving the order unchanged.
		if (position < 0 || mArray.size() - 1 < position) {
			return;
		}

		ListAreaAudio holder = mArray.get(mCurrentPosition);
		mArray.remove(mCurrentPosition);
		mArray.add(position, holder);
		mCurrentPosition = position;
		notifyDataSetChanged();
		notifyDataSetInvalidated();
	}

	public void stopDrag() {
		mCurrentPosition = -1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
}
