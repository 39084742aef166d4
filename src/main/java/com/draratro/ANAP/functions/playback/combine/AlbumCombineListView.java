/*
 * Hands every drag step (start, move, stop, state) and data-change notice from this drag-capable
 * list straight to its album combine adapter, which holds the drag state. setAdapter must run
 * before any drag call, because the adapter field stays null until then.
 */
package com.draratro.ANAP.functions.playback.combine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import com.draratro.ANAP.functions.common.DragListView;
import com.draratro.HAP.HDDAudioRemote.R;

/** List view where drag drop is available */
public class AlbumCombineListView extends DragListView {

	/** Adapter for album combine */
	private AlbumCombineAdapter mAdapter = null;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the list of attributes
	 */
	public AlbumCombineListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);

		// Only an AlbumCombineAdapter is accepted; any other adapter type fails at this cast.
		mAdapter = (AlbumCombineAdapter) adapter;
	}

	@Override
	public boolean isDragging() {
		return mAdapter.isDragging();
	}

	@Override
	public void startDrag(int position) {
		mAdapter.startDrag(position);
	}

	@Override
	public void setDragging(boolean isDragging) {
		mAdapter.setDragging(isDragging);
	}

	@Override
	public void doDrag(int dest) {
		mAdapter.doDrag(dest);
	}

	@Override
	public void stopDrag() {
		mAdapter.stopDrag();
	}

	@Override
	public void notifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public View getChildByIndex(int index) {
		View v = super.getChildByIndex(index);
		// Display area for divide message
		View groupDiv = v.findViewById(R.id.item_album_divide_newalbum_message);
		// When a row's new-album divide message is laid out (height above zero), its info area is
		// returned instead of the whole row, leaving the message out.
		if (groupDiv != null && groupDiv.getHeight() > 0) {
			v = v.findViewById(R.id.item_album_combine_info_area);
		}
		return v;
	}
}
