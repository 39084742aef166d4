/*
 * Builds one page per EditMusicInfoItem, each showing that item's album art. Art already held by
 * the item is shown at once, and art that exists but has no bitmap is loaded by a DownloadTask.
 * Each task is kept by position so destroyItem can cancel unfinished ones. The fragment handles
 * clicks on the art and is given the ImageView of the page at mAlbumPosition. The ImageViews are
 * also kept by position for getAlbumArt.
 */
package com.draratro.ANAP.functions.playback.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

/**
 * This adapter class provides views representing
 * the music information view pager adapter.
 */
public class EditMusicInfoPagerAdapter extends PagerAdapter {

    // Context
    private Context mContext;
    
    // Fragment
    private EditMusicInfoFragment mFragment;

    // Layout inflater
    private LayoutInflater mInflater;

    // Array
    private ArrayList<EditMusicInfoItem> mArray = new ArrayList<EditMusicInfoItem>();

    /**
     * Page whose ImageView is passed to the fragment; setAlbumPosition only affects pages built
     * after the call.
     */
    private int mAlbumPosition = 0;
    
    /**
     * Keeps the latest ImageView made for each position, so a rebuilt page replaces the one from
     * its destroyed page.
     */
    private SparseArray<ImageView> mAlbumArtArray = new SparseArray<ImageView>();

    /**
     * Task of DownloadTask
     */
    private ArrayList<DownloadTask> mTaskArray = null;
    
    /**
     * Size limit handed to each DownloadTask: 400, or 180 when there are 20 or more items.
     */
    private int mMaxSize = 400;

    /**
     * Constructor
     *
     * @param context Context
     * @param fragment Fragment
     * @param array Array of information
     * @param defaultArtId Id of default music art 
     */
    public EditMusicInfoPagerAdapter(Context context, EditMusicInfoFragment fragment, ArrayList<EditMusicInfoItem> array, int defaultArtId) {
        mContext = context;
        mFragment = fragment;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mArray = array;
        int size = mArray.size();
        // Filled with one null slot per item so that set(position, ...) works for any page; for
        // example, 5 items give 5 slots.
        mTaskArray = new ArrayList<DownloadTask>(size);
        for (int i = 0; i < size; i++) {
            mTaskArray.add(null);
        }
        // Smaller album art when many items are edited
        if (20 <= size) {
            mMaxSize = 180;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final EditMusicInfoItem item = mArray.get(position);
        LinearLayout linear = (LinearLayout) mInflater.inflate(R.layout.edit_music_info_folder_pager, null);
        ImageView albumArt = (ImageView) linear.findViewById(R.id.edit_music_info_album_art);
        albumArt.setOnClickListener(mFragment);
        // Three cases: a bitmap is on hand and shown now; art exists but is not loaded, so a
        // download is started and the progress view stays visible; no art, so the default cover is
        // shown.
        if (item.isAlbumArtExist()) {
            Bitmap coverBm = item.getAlbumArt();
            if (coverBm != null) {
                albumArt.setImageBitmap(coverBm);
                View progress = linear.findViewById(R.id.edit_music_info_progress);
                progress.setVisibility(View.GONE);
            } else {
                DownloadTask task = new DownloadTask(mContext, albumArt, mFragment, item, mMaxSize);
                // The task is stored at this position so that destroyItem can cancel it if the
                // page goes away first.
                task.execute(new Void[]{null});
                mTaskArray.set(position, task);
            }
        } else {
            albumArt.setImageDrawable(mContext.getResources().getDrawable(ImgID.FTR_PLAYER_COVERART));
            View progress = linear.findViewById(R.id.edit_music_info_progress);
            progress.setVisibility(View.GONE);
        }
        if (mAlbumPosition == position) {
            mFragment.setAlbumArt(albumArt);
        }
        // Keeps the latest view made for each position, so a rebuilt page replaces the one
        // destroyed with its old page.
        mAlbumArtArray.put(position, albumArt);
        container.addView(linear);
        return linear;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        DownloadTask task = mTaskArray.get(position);
        // Only unfinished tasks are cancelled and cleared; a finished task stays in its slot until
        // the position is rebuilt.
        if ((task != null) && (task.getStatus() != AsyncTask.Status.FINISHED)) {
            task.cancel(true);
            mTaskArray.set(position, null);
        }
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mArray.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object viewObj) {
        // The page object returned by instantiateItem is the inflated layout itself, so it is
        // compared directly with the view.
        return view.equals(viewObj);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page
        // instead of reusing existing ones.
        return POSITION_NONE;
    }

    public void setAlbumPosition(int albumPosition) {
        mAlbumPosition = albumPosition;
    }

    /**
     * Returns null for a position whose page has never been built.
     */
    public ImageView getAlbumArt(int position) {
        return mAlbumArtArray.get(position);
    }

}
