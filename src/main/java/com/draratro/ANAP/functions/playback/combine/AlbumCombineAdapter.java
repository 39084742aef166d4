/*
 * Drives a drag-to-rearrange list in which album rows (display type 0, or 2 for the album being
 * renamed) are followed by their track rows (type 1). startDrag records the touched row and its
 * album, doDrag follows the hovered row and its album id, and stopDrag moves either one track or
 * all of an album's tracks into the hovered album, then fixes counts and codecs, clears the drag
 * state and enables the fragment's save button. getView dims what is being dragged and outlines
 * the target album with separator views. In edit type 2 the name of a type 2 row opens a dialog
 * that renames the item at index 0.
 */
package com.draratro.ANAP.functions.playback.combine;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.functions.common.EditDialogBuilder;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.dao.ListConditionDao;
import jp.co.draratro.lfx.anap.entity.Common;

public class AlbumCombineAdapter extends ArrayAdapter<AlbumCombineItem> implements AbsListView.RecyclerListener {

	// Item display types: 0 = album, 1 = track, 2 = album whose name is being edited.
	// Edit type 2 = album division mode.
	private static final boolean SHOWTRACKCOUNT = true;
	/**
	 * Values of mMoveType, chosen in startDrag from the dragged row's display type; -1 means none
	 * has been chosen yet.
	 */
	private static final int ALBUM_MOVE = 0;
	private static final int TRACK_MOVE = 1;
	private Context mContext;
	private AlbumCombineFragment mFragment;
	private LayoutInflater mInflater;
	private boolean mDragging = false;
	private ArrayList<View> mActive = new ArrayList<View>();
	/**
	 * The same list that is passed to super, so changes made through mArray are what the adapter
	 * shows after notifyDataSetChanged.
	 */
	private ArrayList<AlbumCombineItem> mArray = new ArrayList<AlbumCombineItem>();
	/**
	 * Drag positions and album ids are -1 while no drag is in progress; stopDrag puts them back to
	 * -1.
	 */
	private int mCurrentPosition = -1;
	private int mStartPosition = -1;
	private int mCurrentAlbumId = -1;
	private int mStartAlbumId = -1;
	/**
	 * Number of list header views, used only to bound the positions doDrag accepts.
	 */
	private int mHeaderCount = 0;
	private boolean mIsTablet = false;
	private int mMoveType = -1;
	private int mEditType = 1;

	/**
	 *
	 * 
	 * @param context context
	 * @param editType edit type
	 * @param values list
	 * @param instance instance
	 * @param headerViewCount count
	 */
	public AlbumCombineAdapter(Context context, int editType, ArrayList<AlbumCombineItem> values, AlbumCombineFragment instance, int headerViewCount) {
		// Resource id 0 is never used, because getView inflates its own layout.
		super(context, 0, values);
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mEditType = editType;
		mArray = values;
		mFragment = instance;
		mHeaderCount = headerViewCount;
		// Decides whether codec, duration and track count are shown in rows.
		mIsTablet = Common.isTablet(mContext);
	}

	@Override
	public void onMovedToScrapHeap(View v) {
		// Views recycled by the list are dropped from mActive.
		mActive.remove(v);
	}

	/**
	 *
	 * 
	 * @return true/false
	 */
	public boolean isDragging() {
		return mDragging;
	}

	/**
	 *
	 * 
	 * @param val true/false
	 */
	public void setDragging(boolean val) {
		mDragging = val;
	}

	/**
	 *
	 * 
	 * @param position position
	 */
	public void startDrag(int position) {

		// A type 2 row sets neither move type, so mMoveType keeps its previous value.
		AlbumCombineItem item = mArray.get(position);
		if (item.getDispType() == 0) {
			mMoveType = ALBUM_MOVE;
		} else if (item.getDispType() == 1) {
			mMoveType = TRACK_MOVE;
		}
		// Start and current album are the same at first, so a drop in the same album makes
		// stopDrag move nothing.
		mStartAlbumId = item.getAlbumId();
		mCurrentAlbumId = item.getAlbumId();
		mCurrentPosition = position;
		mStartPosition = position;
	}

	/**
	 *
	 * 
	 * @param position position
	 */
	public void doDrag(int position) {
		// Accepts only a new, non-negative position no greater than size minus headers; e.g. with
		// 10 items and 1 header, positions 0 to 9 pass. The last test checks the old current
		// position.
		if ((mCurrentPosition != position) && (position >= 0) && ((mArray.size() - mHeaderCount) >= position) && mArray.size() > mCurrentPosition) {
			mCurrentPosition = position;
			mCurrentAlbumId = mArray.get(mCurrentPosition).getAlbumId();
			// Redraws so getView can outline the newly hovered album.
			notifyDataSetChanged();
		}
	}

	public void stopDrag() {

		// Must follow startDrag, because mStartPosition indexes mArray here.
		AlbumCombineItem moveItem = mArray.get(mStartPosition);
		if (moveItem.getAlbumId() != mCurrentAlbumId) {
			int size = mArray.size();
			// Finds the insertion point just past the target album's block: the first row at or
			// after the hovered row with another album id, or the list end. E.g. rows A-album,
			// A-track, A-track, B-album with the hover at 1 give pos 3.
			int pos = size;
			for (int i = mCurrentPosition; i < size; i++) {
				AlbumCombineItem item = mArray.get(i);
				if (item.getAlbumId() != mCurrentAlbumId) {
					pos = i;
					break;
				}
			}

			if (moveItem.getDispType() == 1) {
				moveTrack(mStartPosition, pos, mCurrentAlbumId);

			} else if (moveItem.getDispType() == 0) {
				moveAlbum(mStartPosition, pos, mCurrentAlbumId);
			}
			// An album's codec depends on its tracks, so it is rebuilt after every move.
			updateAlbumCodec();
		}

		mCurrentPosition = -1;
		mStartPosition = -1;
		mCurrentAlbumId = -1;
		mStartAlbumId = -1;
		// Runs whether or not anything moved.
		mFragment.setSaveBtnEnable();
		notifyDataSetChanged();
	}

	/**
	 *
	 * 
	 * @param position position
	 * @return true/false
	 */
	@Override
	public boolean isEnabled(int position) {

		// Only album rows (type 0) with no tracks are disabled; tracks and type 2 rows stay
		// enabled.
		boolean enabled = true;
		AlbumCombineItem item = getItem(position);
		if (item.getDispType() == 0) {
			if (item.getCount() == 0) {
				enabled = false;
			}
		}
		return enabled;
	}

	/**
	 *
	 * 　@param position position
	 * 　@param convertView convertView
	 * 　@param parent parent
	 * 　@return convertView
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		int type = 1;
		final AlbumCombineItem item = getItem(position);
		int col = 255;
		type = item.getDispType();
		if (convertView == null) {

			// Child views are looked up once per inflated view and cached in the tag for reuse.
			convertView = mInflater.inflate(R.layout.item_album_combine, null);
			holder.info = (TextView) convertView.findViewById(R.id.item_album_info);
			holder.moveBtn = (ImageView) convertView.findViewById(R.id.item_album_combine_move);
			holder.albumArt = (ImageView) convertView.findViewById(R.id.item_album_combine_album_art);
			holder.name = (TextView) convertView.findViewById(R.id.item_album_combine_name);
			holder.divMessage = (TextView) convertView.findViewById(R.id.item_album_divide_newalbum_message);
			holder.albumCodec = (TextView) convertView.findViewById(R.id.item_album_combine_album_codec);
			holder.artist = (TextView) convertView.findViewById(R.id.item_album_combine_artist_name);
			holder.codec = (TextView) convertView.findViewById(R.id.item_album_combine_track_codec);
			holder.totalTime = (TextView) convertView.findViewById(R.id.item_album_combine_track_time);
			holder.trackNo = (TextView) convertView.findViewById(R.id.item_album_combine_track_no);
			holder.count = (TextView) convertView.findViewById(R.id.item_album_combine_track_count);
			holder.codecArea = (LinearLayout) convertView.findViewById(R.id.item_album_combine_track_codec_area);
			holder.countArea = (LinearLayout) convertView.findViewById(R.id.item_album_combine_track_count_area);
			holder.topSeparate = convertView.findViewById(R.id.item_album_combine_top_separate);
			holder.leftSeparate = convertView.findViewById(R.id.item_album_combine_left_separate);
			holder.rightSeparate = convertView.findViewById(R.id.item_album_combine_right_separate);
			holder.bottomSeparate = convertView.findViewById(R.id.item_album_combine_bottom_separate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Recycled views may hold a listener or text box from a type 2 row, so other rows clear
		// both.
		if (mEditType == 2) {
			if (type == 2) {
				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showEditDialog();
					}

				};
				holder.name.setOnClickListener(listener);
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.edi_txtbox);
				Common.setBackgroundDrawable(holder.name, drawable);
			} else {
				holder.name.setOnClickListener(null);
				Common.setBackgroundDrawable(holder.name, null);
			}
		}

		// Starts from full white and opaque, so a recycled row never keeps an earlier dimmed
		// state.
		setColor(holder, Common.getColor(mContext, R.color.white), 255);

		if (type == 1) {
			holder.moveBtn.setVisibility(View.VISIBLE);
			holder.name.setText(item.getTrackName());
			holder.name.setBackgroundColor(mContext.getResources().getColor(R.color.bg_initial));
			holder.name.setMaxLines(1);
			holder.artist.setText(item.getArtist());
			if (mIsTablet) {
				holder.codec.setText(item.getCodec());
				holder.totalTime.setText(Common.getTimeForDisp(item.getDuration()));
				holder.codecArea.setVisibility(View.VISIBLE);
			} else {
				holder.codecArea.setVisibility(View.GONE);
			}

			holder.trackNo.setText(item.getTrackNo());
			holder.trackNo.setVisibility(View.VISIBLE);
			holder.info.setVisibility(View.GONE);
			holder.countArea.setVisibility(View.GONE);

			holder.albumArt.setImageBitmap(null);
			holder.albumArt.setVisibility(View.GONE);
			holder.albumCodec.setVisibility(View.GONE);

			// A track is dimmed to half alpha when it is the dragged row or belongs to an album
			// being dragged as a whole.
			if (mStartPosition != position && (mStartAlbumId != item.getAlbumId() || mMoveType != ALBUM_MOVE)) {
				col = 255;
				setColor(holder, Common.getColor(mContext, R.color.white), col);
			} else {
				col = 128;
				setColor(holder, Common.getColor(mContext, R.color.white_50), col);
			}

		} else {
			holder.artist.setText(item.getAlbumArtist());

			if (mIsTablet) {

				if (SHOWTRACKCOUNT) {
					holder.countArea.setVisibility(View.VISIBLE);
					holder.count.setText(String.valueOf(item.getCount()));
				} else {
					holder.countArea.setVisibility(View.GONE);
				}

			} else {
				holder.countArea.setVisibility(View.GONE);
			}
			holder.codecArea.setVisibility(View.GONE);
			holder.trackNo.setVisibility(View.GONE);
			holder.name.setText(item.getAlbum());

			if (mIsTablet) {
				String codec = item.getCodec();
				// An empty codec hides the view; getCodec must not return null here.
				holder.albumCodec.setVisibility(codec.isEmpty() == true ? View.GONE : View.VISIBLE);
				holder.albumCodec.setText(codec);
			} else {
				holder.albumCodec.setVisibility(View.GONE);
			}

			// Division mode loads the thumbnail by the initial album id, other modes by the
			// current album id.
			int albumId = 0;
			if (mEditType == 2) {
				albumId = item.getInitialAlbumId();
				holder.info.setVisibility(View.VISIBLE);
				holder.moveBtn.setVisibility(View.GONE);
				if (type == 2) {
					holder.info.setText(R.string.MBAPID_DIVIDEALBUM_SUBTITLE1);
					holder.name.setText(item.getAlbum());
				} else {
					holder.info.setText(R.string.MBAPID_DIVIDEALBUM_SUBTITLE2);
				}
				holder.name.setMaxLines(99);

			} else {
				holder.name.setMaxLines(1);
				albumId = item.getAlbumId();
				holder.info.setVisibility(View.GONE);
				holder.moveBtn.setVisibility(View.VISIBLE);
				// An album row is dimmed when it has no tracks or is the album being dragged.
				if (item.getCount() == 0 || (mStartAlbumId == item.getAlbumId() && mMoveType == ALBUM_MOVE)) {
					col = 128;
					setColor(holder, Common.getColor(mContext, R.color.white_50), col);
				} else {
					col = 255;
					setColor(holder, Common.getColor(mContext, R.color.white), col);
				}
			}

			Bitmap bm = ListConditionDao.selectThumbnailToBitmap(albumId);
			if (bm != null) {
				holder.albumArt.setImageBitmap(bm);
			} else {
				holder.albumArt.setImageResource(ImgID.BROWSE_ALBUM_COVERART);
			}
			holder.albumArt.setVisibility(View.VISIBLE);
		}

		int rightView = View.INVISIBLE;
		int topView = View.INVISIBLE;
		int bottomView = View.INVISIBLE;

		// Rows of the hovered album, unless it is the source album, get side separators; top only
		// on the block's first row, bottom only on its last.
		if (mCurrentAlbumId == item.getAlbumId() && mStartAlbumId != item.getAlbumId()) {
			rightView = View.VISIBLE;

			if ((position == getCount() - 1) || (mArray.get(position + 1).getAlbumId() != mCurrentAlbumId)) {
				bottomView = View.VISIBLE;
			}

			if ((position == 0) || (mArray.get(position - 1).getAlbumId() != mCurrentAlbumId)) {
				topView = View.VISIBLE;
			}
		}

		holder.topSeparate.setVisibility(topView);
		holder.bottomSeparate.setVisibility(bottomView);
		// Both side separators share the same visibility value.
		holder.leftSeparate.setVisibility(rightView);
		holder.rightSeparate.setVisibility(rightView);

		// In division mode the message appears under the last row of each album block that another
		// album follows.
		if (mEditType == 2 && ((position + 1) < mArray.size()) && (mArray.get(position + 1).getAlbumId() != mArray.get(position).getAlbumId())) {
			holder.divMessage.setVisibility(View.VISIBLE);
		} else {
			holder.divMessage.setVisibility(View.GONE);
		}

		// Transparent by default, white_20 behind the album being dragged, white_10 behind the
		// target album.
		int color = Color.argb(0, 0, 0, 0);
		if (mStartAlbumId == item.getAlbumId() && mMoveType == ALBUM_MOVE) {
			color = Common.getColor(mContext, R.color.white_20);
		} else if (mCurrentAlbumId == item.getAlbumId() && mStartAlbumId != item.getAlbumId()) {
			color = Common.getColor(mContext, R.color.white_10);
		}
		convertView.setBackgroundColor(color);

		// Only enabled rows get a drag-handle touch listener.
		if (isEnabled(position)) {
			holder.moveBtn.setOnTouchListener(new MoveTouchListener());
		} else {
			holder.moveBtn.setOnTouchListener(null);
		}

		return convertView;
	}

	public void showEditDialog() {

		String title = mContext.getString(R.string.MBAPID_DIVIDEALBUM_SUBTITLE1);
		// Always edits row 0, starting from its current album name.
		showEditDialog(title, mArray.get(0).getAlbum());
	}

	/**
	 *
	 * 
	 * @param strTitle title
	 * @param editText text
	 */
	private void showEditDialog(String strTitle, String editText) {

		// The fragment's activity must be a CommonFragmentActivity, since its handler is given to
		// the builder.
		CommonFragmentActivity activity = (CommonFragmentActivity) mFragment.getActivity();
		EditDialogBuilder builder = new EditDialogBuilder(mContext, editText, strTitle, InputType.TYPE_CLASS_TEXT, false, activity.getHandler());
		final EditText edit = builder.getEditText();

		builder.setPositiveButton(mContext.getString(R.string.MBAPID_DIVIDEALBUM_BTN2), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String inputStr = edit.getText().toString();

				AlbumCombineItem item = getItem(0);
				// Passes both the new and the old name to the item.
				item.setAlbum(mContext, inputStr, item.getAlbum());

				mArray.set(0, item);
				// Enables saving and redraws so the new name shows.
				mFragment.setSaveBtnEnable();
				notifyDataSetChanged();
			}
		});
		builder.setNegativeButton(mContext.getString(R.string.MBAPID_DIVIDEALBUM_BTN1), null);
		Dialog dialog = builder.create();
		// Shows the soft keyboard as soon as the dialog opens.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		// Touching outside closes the dialog like the negative button, without renaming.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	/**
	 *
	 * 
	 * @param before before
	 * @param after after
	 * @param albumId id
	 */
	private void moveTrack(int before, int after, int albumId) {

		AlbumCombineItem item = mArray.get(before);
		int bfAlbumId = item.getAlbumId();

		// Removing first shifts later indices down by one, so a target after the source is
		// decremented. E.g. before 2, after 5: the item lands at 4, just ahead of the row that was
		// at 5.
		mArray.remove(before);

		int pos = after;
		if (before < after) {
			pos--;

		}
		mArray.add(pos, item);
		// The moved track now belongs to the target album.
		mArray.get(pos).setAlbumId(albumId);
		// Source album count drops by one, target rises by one.
		setCount(bfAlbumId, albumId, -1, 1);
	}

	/**
	 *
	 * 
	 * @param before before
	 * @param after after
	 * @param albumId id
	 */
	private void moveAlbum(int before, int after, int albumId) {

		// Walks backwards so each removal leaves the indices still to visit unchanged; only the
		// source album's tracks are taken, its album row stays. Each removed track ahead of the
		// target lowers the insertion point by one.
		int bfAlbumId = mArray.get(before).getAlbumId();
		ArrayList<AlbumCombineItem> arr = new ArrayList<AlbumCombineItem>();
		int pos = after;
		int size = mArray.size();
		for (int i = size - 1; i >= 0; i--) {
			AlbumCombineItem item = mArray.get(i);
			if (bfAlbumId == item.getAlbumId() && item.getDispType() == 1) {
				item.setAlbumId(albumId);
				arr.add(item);
				if (i < after) {
					pos--;
				}
				mArray.remove(i);
			}
		}

		size = arr.size();
		// arr holds the tracks in reverse; inserting each at the same pos restores the order. E.g.
		// [t2, t1]: t2 at pos, then t1 at pos pushes t2 right, giving t1, t2.
		for (int i = 0; i < size; i++) {
			AlbumCombineItem item = arr.get(i);
			mArray.add(pos, item);
		}

		// Source count becomes 0, so isEnabled then disables that album row; the target gains the
		// number of tracks moved.
		setCount(bfAlbumId, albumId, 0, arr.size());
	}

	// Recomputes each album's codec from the tracks that follow it.
	private void updateAlbumCodec() {

		// The inner loop moves i to the block's last track, so the outer i++ lands on the next
		// album row.
		int count = mArray.size();
		for (int i = 0; i < count;) {
			AlbumCombineItem item = mArray.get(i);
			if (item.getDispType() != 1) {
				// init, put and finish work on state shared in Common's instance, so they must run
				// in this order for each album.
				Common.getInstance().initAlbumCodec();
				for (int j = i + 1; j < count; j++) {
					AlbumCombineItem trackItem = mArray.get(j);
					if (trackItem.getDispType() != 1) {
						break;
					}

					String strCodec = trackItem.getCodec();
					Common.getInstance().putAlbumCodec(strCodec);
					i = j;
				}

				// An album with no following tracks gets whatever finish returns after no puts.
				String strAlbumCodec = Common.getInstance().finishAlbumCodec();
				item.setCodec(strAlbumCodec);
			}
			i++;
		}
	}

	/**
	 *
	 * 
	 * @param bfAlbumId bfAlbumId
	 * @param albumId id
	 * @param bCount count
	 * @param aCount count
	 */
	private void setCount(int bfAlbumId, int albumId, int bCount, int aCount) {

		// Only the first album row (not a track) with each id is updated, and the loop stops once
		// both are found.
		int size = mArray.size();
		boolean bfSet = false;
		boolean set = false;
		for (int i = 0; i < size; i++) {
			AlbumCombineItem item = mArray.get(i);

			if (item.getDispType() != 1) {
				if (item.getAlbumId() == bfAlbumId && !bfSet) {
					// bCount -1 decrements, 0 resets to zero; any other value stores -1.
					int count = -1;
					if (bCount == -1) {
						count = item.getCount() - 1;
					} else if (bCount == 0) {
						count = 0;
					}
					item.setCount(count);
					bfSet = true;
				}

				if (item.getAlbumId() == albumId && !set) {
					int count = item.getCount() + aCount;
					item.setCount(count);
					set = true;
				}
			}

			if (bfSet && set) {
				break;
			}
		}
	}

	private class MoveTouchListener implements View.OnTouchListener {

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Only sets the flag that isDragging reports; returning false lets the event continue
			// to other handlers.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				mDragging = true;
				break;
			case MotionEvent.ACTION_UP:
				mDragging = false;
				break;
			default:
				break;
			}
			return false;
		}
	}

	/**
	 * Child views of one row, cached in the row's tag by getView.
	 */
	private class ViewHolder {
		private TextView name;
		private TextView artist;
		private TextView codec;
		private TextView totalTime;
		private TextView trackNo;
		private TextView info;
		private TextView count;
		private ImageView albumArt;
		private ImageView moveBtn;
		private View topSeparate;
		private View leftSeparate;
		private View rightSeparate;
		private View bottomSeparate;
		private TextView divMessage;
		private TextView albumCodec;
		private LinearLayout codecArea;
		private LinearLayout countArea;
	}

	/**
	 * Sets text colour and the alpha of the art and the drag handle; 128 is half visible, 255
	 * opaque.
	 */
	private void setColor(ViewHolder holder, int textColor, int alpha) {
		if (holder != null) {
			holder.name.setTextColor(textColor);
			Common.setAlpha(holder.albumArt, alpha);
			Common.setAlpha(holder.moveBtn, alpha);
		}
	}
}
