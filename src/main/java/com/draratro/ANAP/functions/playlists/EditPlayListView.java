/*
 * List view whose drag hooks all forward to its EditPlayListAdapter, which holds the drag
 * position, the dragging flag and the reordered data. setAdapter must receive an
 * EditPlayListAdapter, since it is cast and stored for these calls.
 */
package com.draratro.ANAP.functions.playlists;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.draratro.ANAP.functions.common.DragListView;

public class EditPlayListView extends DragListView {

	private EditPlayListAdapter mAdapter;

	public EditPlayListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Passing any other adapter type throws ClassCastException; every drag method dereferences
		// mAdapter, so none may run before setAdapter.
		mAdapter = (EditPlayListAdapter)adapter;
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
		mAdapter.setDragState(isDragging);
	}

	@Override
	public void doDrag(int position) {
		mAdapter.doDrag(position);
	}

	@Override
	public void stopDrag() {
		mAdapter.stopDrag();
	}

	@Override
	public void notifyDataSetChanged() {
		// Only the adapter is notified; the list view itself does nothing more here.
		mAdapter.notifyDataSetChanged();
	}
}
