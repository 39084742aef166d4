/*
 * Adapts the play queue for a drag-reorderable list: the dragged row is drawn invisible while it
 * moves, and each drag step moves the item within the shared list. PlayQueueListView drives it
 * through startDrag, doDrag and stopDrag; mCurrentPosition holds the dragged row's present index
 * and is -1 when no drag is active.
 */
package com.draratro.ANAP.functions.playback;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.draratro.ANAP.functions.common.ListAreaAudioAdapter;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.entity.ListAreaAudio;

public class PlayQueueListAdapter extends ListAreaAudioAdapter implements AbsListView.RecyclerListener{
	private ArrayList<ListAreaAudio> mArray;
	private ArrayList<View> mActive = new ArrayList<View>();
	private int mCurrentPosition = -1;

	public PlayQueueListAdapter(Context context, int group, int child, ArrayList<ListAreaAudio> array,int playFlag) {
		super(context, null, group, child, array, -100, false, playFlag);
		mArray = array;
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		mActive.remove(view);
	}

	public ArrayList<ListAreaAudio> getData(){
		return mArray;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		if(position == mCurrentPosition) {
			view.setVisibility(View.INVISIBLE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
		// Remove-then-add keeps each live view in mActive once.
		mActive.remove(view);
		mActive.add(view);
		return view;
	}

	public void startDrag(int position) {
		mCurrentPosition = position;
	}

	/**
	 * Dragging row 2 onto 3 moves item 2 to index 3, and a current-track marker on 3 moves to 2
	 * with the item that slid up; the same row or an out-of-range row is ignored.
	 */
	public void doDrag(int dragStatePosition) {
		if((mCurrentPosition != dragStatePosition) &&
			(dragStatePosition >= 0) && ((mArray.size()-1) >= dragStatePosition)) {
			if(getListIndex() == dragStatePosition) {
				setListIndex(mCurrentPosition);
			}
			swapPlayQueue(mCurrentPosition, dragStatePosition);
			mCurrentPosition = dragStatePosition;
			notifyDataSetChanged();
			notifyDataSetInvalidated();
		}
	}

	public void stopDrag() {
		mCurrentPosition = -1;
		notifyDataSetChanged();
	}

	public void swapPlayQueue(int currentPosition, int targetIndex) {
		ListAreaAudio item = mArray.get(currentPosition);
		mArray.remove(currentPosition);
		mArray.add(targetIndex, item);
	}
}
