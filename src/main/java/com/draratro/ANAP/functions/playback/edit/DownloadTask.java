package com.draratro.ANAP.functions.playback.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.HAP.HDDAudioRemote.R;

import java.lang.ref.WeakReference;

import jp.co.draratro.lfx.anap.control.CommonControl;

/**
 * Background task for image downloading
 */
class DownloadTask extends AsyncTask<Void, Void, Bitmap> {
	/** Item for displayed image */
	private EditMusicInfoItem mItem = null;
	/** EditMusicInformation fragment */
	private EditMusicInfoFragment mFragment = null;
	/** Context */
	private Context mContext = null;
	/** ImageView holder */
	private final WeakReference<ImageView> mImageViewReference;
	/** Audio ID for image file access */
	private int mAudioId = -1;
	/** Original image size(Bigger side) */
	private int mMaxSize = 400;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param imageview
	 *            ImageView holder
	 * @param fragment
	 *            EditMusicInformation fragment
	 * @param audioid
	 *            Audio ID for image file access
	 */
	public DownloadTask(Context context, ImageView imageview,
			EditMusicInfoFragment fragment, int audioid) {
		mContext = context;
		mImageViewReference = new WeakReference<ImageView>(imageview);
		mFragment = fragment;
		mAudioId = audioid;
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param imageview
	 *            ImageView holder
	 * @param fragment
	 *            EditMusicInformation fragment
	 * @param item
	 *            Item for displayed image
	 * @param maxsize
	 *            Original image size(Bigger side)
	 */
	public DownloadTask(Context context, ImageView imageview,
			EditMusicInfoFragment fragment, EditMusicInfoItem item, int maxsize) {
		mContext = context;
		mImageViewReference = new WeakReference<ImageView>(imageview);
		mFragment = fragment;
		mItem = item;
		// The item must be non-null here; its audio ID chooses which cover art to load.
		mAudioId = item.getAudioId();
		// mMaxSize defaults to 400 when the first constructor is used.
		mMaxSize = maxsize;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		// Locks on this task so the cover art fetch for one task object is not run twice at once.
		synchronized (this) {
			// Get album art
			return CommonControl.getContentCoverArt(mContext, mAudioId,
					mMaxSize);
		}
	}

	@Override
	protected void onPostExecute(Bitmap bm) {
		// The weak reference lets the ImageView be collected if the screen goes away before
		// loading ends; a null result skips all UI work.
		if (mImageViewReference != null) {
			ImageView imageView = mImageViewReference.get();
			if (imageView != null) {
				// Assumes the ImageView sits directly in a FrameLayout that also holds the
				// progress bar; another parent type throws ClassCastException.
				FrameLayout contentView = (FrameLayout) imageView.getParent();
				View progress = contentView
						.findViewById(R.id.edit_music_info_progress);
				// Hide ProgressBar
				progress.setVisibility(View.GONE);
				// Show image
				if (bm != null) {
					// The fragment flag and the item's album art are updated only when a bitmap
					// arrived; on failure the default cover art is shown and neither is touched.
					imageView.setImageBitmap(bm);
					// Set false when getting album art
					if (mFragment != null) {
						mFragment.setIsDefaultAlbumArt(false);
					}
					// Set albumart information
					if (mItem != null) {
						mItem.setAlbumArt(bm);
					}
				} else {
					imageView.setImageDrawable(mContext.getResources()
							.getDrawable(ImgID.FTR_PLAYER_COVERART));
				}
			}
		}
	}
}
