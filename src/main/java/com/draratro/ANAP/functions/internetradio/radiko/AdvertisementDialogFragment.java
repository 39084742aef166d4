/*
 * Builds a dialog listing radiko advertisement banners, each row showing a logo image that reacts
 * through the caller's click listener. onCreateDialog wires a marquee title, an OK button and a
 * ListView backed by AdvertisementAdapter, then starts one RadikoCmTask per entry. Each task
 * stores its logo in the shared RadikoCmCache and calls notifyDataSetChanged, so getView runs
 * again and now finds the bitmap. mArray is the adapter's backing list, which is why update
 * changes it in place rather than replacing it.
 */
package com.draratro.ANAP.functions.internetradio.radiko;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import jp.co.draratro.lfx.anap.entity.AdInfo;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.view.MarqueeView;

/**
 * Dialog fragment to display advertisements at radiko
 * 
 */
public class AdvertisementDialogFragment extends DialogFragment {

    /**
     * Null when the framework recreates the fragment through the empty constructor; onCreateDialog
     * then falls back to the activity.
     */
    private Context mContext;
    private Handler mHandler;
    /**
     * One listener instance shared by every banner; each banner view carries its own link URL as
     * its tag, which is what tells the rows apart.
     */
    private View.OnClickListener mBannerListener;
    /**
     * Backing list handed to the adapter in onCreateDialog; the full constructor replaces it with
     * the caller's list.
     */
    private ArrayList<AdInfo> mArray = new ArrayList<AdInfo>();
    private AdvertisementAdapter mAdapter;
    private LayoutInflater mInflater;

    /**
     * Advertisement adapter
     */
    private class AdvertisementAdapter extends ArrayAdapter<AdInfo> {

        /**
         * Constructor
         * 
         * @param context
         *            Context
         * @param resource
         *            Resource ID for a layout file containing a TextView to use
         *            when instantiating views.
         * @param objects
         *            The objects to represent in the ListView.
         */
        public AdvertisementAdapter(Context context, int resource, List<AdInfo> objects) {
            super(context, resource, objects);

        }

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.ArrayAdapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final AdInfo item = getItem(position);

            // A fresh holder is discarded in favour of the stored one when a row view is recycled,
            // so each row view keeps a single holder.
            Holder holder = new Holder();
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_radiko_cm, null);
                holder.image = (ImageView) convertView.findViewById(R.id.radiko_cm);
                holder.progress = (ProgressBar) convertView.findViewById(R.id.progressRescan);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            String url = item.getIconUrl();
            RadikoCmCache cache = RadikoCmCache.getInstance();
            // Only reads the cache; the download is started in onCreateDialog, and its task later
            // refreshes the list.
            Bitmap bmp = cache.getCmLogo(url);
            // The spinner is shown by default and hidden only once the logo is cached, so an
            // uncached row shows just the spinner.
            holder.progress.setVisibility(View.VISIBLE);
            if (bmp != null) {
                holder.image.setImageBitmap(bmp);
                holder.image.setVisibility(View.VISIBLE);
                holder.image.setOnClickListener(mBannerListener);
                // The link URL is stored on the image view as its tag for the shared listener.
                holder.image.setTag(item.getLinkUrl());
                holder.progress.setVisibility(View.GONE);

            } else {
                // No bitmap yet: the image is hidden and the spinner stays until RadikoCmTask
                // caches the logo and notifies the adapter.
                holder.image.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * ViewHolder
         * 
         * 
         */
        private class Holder {
            /**
             * CM logo
             */
            private ImageView image;
            /**
             * Loading progress
             */
            private ProgressBar progress;
        }

    }

    /**
     * Constructor
     */
    public AdvertisementDialogFragment() {
        super();
    }

    /**
     * Constructor
     * 
     * @param context
     *            Context
     * @param handler
     *            Marquee handler
     * @param array
     *            List of Advertisements
     * @param bannerListener
     *            OnClickListener for CM banners
     */
    public AdvertisementDialogFragment(Context context, Handler handler, ArrayList<AdInfo> array,
        View.OnClickListener bannerListener) {

        // These fields are set here; when the fragment is recreated through the empty constructor,
        // onCreateDialog sets the context, inflater and handler itself.
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mHandler = handler;
        mArray = array;
        mBannerListener = bannerListener;

    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mContext == null) {
            mContext = getActivity();
            mInflater = LayoutInflater.from(mContext);
            // This Handler binds to the looper of the calling thread, which is the main thread
            // when the dialog is created.
            mHandler = new Handler();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        // Title
        View titleDialog = mInflater.inflate(R.layout.context_title, null);
        String msg = getString(R.string.MBAPID_OPTADVERTISE_TITLE);
        ViewFlipper flipperTitle = (ViewFlipper) titleDialog.findViewById(R.id.flipperTitle);
        MarqueeView titleTextView = (MarqueeView) titleDialog.findViewById(R.id.menu_title);

        Common.startMarquee(mContext, mHandler, titleTextView, msg, flipperTitle);

        builder.setCustomTitle(titleDialog);

        // OK button
        builder.setPositiveButton(R.string.MBAPID_OPTADVERTISE_BTN1, null);

        // Advertisements list
        ListView listView = new ListView(mContext);
        // A transparent selector means tapping a row shows no highlight.
        listView.setSelector(getResources().getDrawable(android.R.color.transparent));
        // Resource id 0 is passed because getView inflates its own row layout and never uses the
        // adapter's default view.
        mAdapter = new AdvertisementAdapter(mContext, 0, mArray);
        listView.setAdapter(mAdapter);
        builder.setView(listView);

        // Start download CM logos
        try {
            // The catch sits outside the loop, so once the executor rejects one task, no task is
            // started for the remaining entries.
            for (int i = 0; i < mArray.size(); i++) {
                // In adapter mode each task reads the icon URL from its AdInfo and refreshes the
                // whole list when done.
                new RadikoCmTask(mContext, mArray.get(i), mAdapter)
                    .execute((Void) null);
            }
        } catch (RejectedExecutionException e) {
            // ignore
        }

        final Dialog dialog = builder.create();
        // Tapping outside also dismisses the dialog; the OK button has no listener and only
        // dismisses it.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Update CM logos
     * 
     * @param array
     *            List of CM Info to update
     */
    public void update(ArrayList<AdInfo> array) {
        // mArray is the same list the adapter holds, so it is emptied and refilled in place;
        // assigning a new list would leave the adapter showing the old one.
        mArray.clear();
        mArray.addAll(array);
        // mAdapter is null until onCreateDialog has run; in that case the new entries show when
        // the dialog is built.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

}
