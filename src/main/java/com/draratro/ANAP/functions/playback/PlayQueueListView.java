/*
 * Turns a finished drag in the play queue into an edit of the playing list: each drag step goes to
 * PlayQueueListAdapter, and on release a remove-and-insert edit is sent through
 * CommonControl.updatePlayinglist. startDrag resets the edit array and saves the current list
 * index, stopDrag consumes both, and cancelDrag drops the edits. Each non-demo touch-down records
 * the playing list id for getPlayingListId.
 */
package com.draratro.ANAP.functions.playback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;

import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.functions.common.DragListView;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.control.EditListInfo;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;
import jp.co.draratro.lfx.anap.entity.PlayingAudioInfo;

public class PlayQueueListView extends DragListView {
	private PlayQueueListAdapter mAdapter;
	private Context mContext;
	private int mPlayingListId = -1;
	private ArrayList<EditListInfo> mEditArray;
	private int mInitialListIndex = 0;

	public PlayQueueListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = (PlayQueueListAdapter) adapter;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(CommonPreference.getInstance().isDemoMode(mContext)) {
			return super.onTouchEvent(ev);
		} else {
			switch(ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Captured on every non-demo touch-down, before the base class handles the event.
				mPlayingListId = CommonSoundInfo.getInstance().getAudioInfo().getPlayingListId();
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean startDrag(MotionEvent ev) {
		mEditArray = new ArrayList<EditListInfo>();
		mInitialListIndex = CommonSoundInfo.getInstance().getAudioInfo().getListIndex();
		return super.startDrag(ev);
	}

	@Override
	public void cancelDrag() {
		mEditArray = null;
		super.cancelDrag();
	}

	@Override
	public boolean stopDrag(MotionEvent ev) {
		if(isDragging()) {
			final int startPos = getStartPosition();
			final int stopPos = getStopPosition();
			Thread MovePlayQueueThread = null;

			// Only a real move is sent; a drop on the start row or an unknown position just
			// restores the list index saved at startDrag.
			if((startPos != -1) && (stopPos != -1) && (startPos != stopPos)) {
				MovePlayQueueThread = new Thread(new Runnable() {
					public void run() {
						// Id of the item now at stopPos in the adapter's list, which doDrag has
						// already reordered.
						int playQueueIdAdd = mAdapter.getData().get(stopPos).getId();
						int updateResult[];
			            PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance().getAudioInfo();
			            int listId = audioInfo.getPlayingListId();
			            int listVer = audioInfo.getPlayingListVersion();

						DevLog.i("startPos: " + startPos + ", stopPos: " + stopPos);
						// Two edits in order: one at startPos carrying no id (-1), then one at
						// stopPos carrying the moved track's id.
						mEditArray.add(new EditListInfo(1, -1, startPos));
						mEditArray.add(new EditListInfo(0, playQueueIdAdd, stopPos));
						audioInfo.setNotUpdatePlayQueue(listId, listVer+1);

						DevLog.i("startPos: " + startPos + ", stopPos: " + stopPos);
						updateResult = CommonControl.updatePlayinglist(getContext(), listId, listVer, mEditArray);

						// Success needs result 0 and a list id and version other than -1; these
						// then replace the stored ones, and the adapter's list index becomes the
						// playing index.
						if(updateResult[0] == 0 && updateResult[1] != -1 && updateResult[2] != -1) {
							audioInfo.setListIndex(mAdapter.getListIndex());
							audioInfo.setPlayingListId(updateResult[1]);
							audioInfo.setPlayingListVersion(updateResult[2]);
							CommonSoundInfo.getInstance().setNowPlayingListVer(updateResult[2]);
						} else {
							// revert the local move when the server update fails
							mAdapter.setListIndex(audioInfo.getListIndex());
							mAdapter.swapPlayQueue(stopPos, startPos);
							audioInfo.setNotUpdatePlayQueue(listId, listVer);
							audioInfo.resetNotUpdatePlayQueue();
						}
					}
				});
				MovePlayQueueThread.start();
			} else {
				mAdapter.setListIndex(mInitialListIndex);
			}

			// join makes stopDrag wait for the update, so the adapter is either committed or moved
			// back before super.stopDrag ends the drag; an interrupt is ignored.
			if (MovePlayQueueThread != null) {
				try {
					MovePlayQueueThread.join();
				} catch (InterruptedException e) {}
			}
			mEditArray = null;
			mInitialListIndex = 0;
			return super.stopDrag(ev);
		} else {
			return false;
		}
	}

	@Override
	public boolean isDragging() {
		// Drag state lives in the adapter, so the view and adapter never disagree about it.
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
		mAdapter.notifyDataSetChanged();
	}

	public int getPlayingListId() {
		return mPlayingListId;
	}

}
