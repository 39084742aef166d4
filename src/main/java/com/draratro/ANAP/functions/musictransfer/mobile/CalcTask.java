/*
 * Computes, off the main thread, the total byte size, file count and file path list of one item's
 * folder tree. doInBackground walks the tree recursively through calc and keeps only the files the
 * fragment accepts as targets. The walk gives up with null on cancellation or after thirty
 * seconds. onPostExecute stores the result, or timeout markers when it got null, then refreshes
 * the adapter and asks the fragment to start the next calculation, so the fragment's items are
 * calculated one after another.
 */
package com.draratro.ANAP.functions.musictransfer.mobile;

import android.content.Context;
import android.os.AsyncTask;

import com.draratro.ANAP.functions.musictransfer.MusicTransferConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

class CalcTask extends AsyncTask<Void, Void, FolderItem> {
    private MusicTransferMobileItem      mItem     = null;
    private MusicTransferMobileFragment  mFragment = null;
    private MusicTransferMobileAdapter   mAdapter  = null;
    /**
     * Start time of the walk. calc reads it after every child to enforce TIMEOUT, which is thirty
     * seconds in milliseconds, across the whole tree rather than per folder.
     */
    private long                         mStart    = 0;
    private static final int             TIMEOUT   = 30 * 1000;

    /**
     * コンストラクタ
     *
     * @param context
     */
    public CalcTask(Context context, MusicTransferMobileItem item, MusicTransferMobileFragment fragment, MusicTransferMobileAdapter adapter) {
        mItem     = item;
        mFragment = fragment;
        mAdapter  = adapter;
    }

    /*
     * 非同期処理
     */
    @Override
    protected FolderItem doInBackground(Void... params) {
    	FolderItem item = null;

    	mStart = System.currentTimeMillis();

        try {
            File file = new File(mItem.getPath());
            item = calc(file);
        }
        catch (StackOverflowError e) {
        	item = new FolderItem();
        }

    	return item;
    }

    /*
     * 計算結果を項目に反映し、次の計算を開始
     */
    @Override
    protected void onPostExecute(FolderItem item) {
        if (item != null) {
            mItem.setSize(item.getSize());
            mItem.setCount(item.getCount());
            ArrayList<String>  array    = item.getPathArray();
            // Paths are sorted case-insensitively before they are stored, so the item's path list
            // is in name order whatever order listFiles returned.
            Comparator<String> comparator = new MusicTransferMobileComparator.ComparatorPath();
            Collections.sort(array, comparator);
            mItem.setPathArray(array);
            // Only checked items are reported back to the fragment once their paths are known.
            if (mItem.isChecked()) {
            	mFragment.chkOverPathFromCalc(mItem);
            }
        }
        else {
            mItem.setSize(MusicTransferConstants.SIZE_TIMEOUT);
            mItem.setCount(MusicTransferConstants.SIZE_TIMEOUT);
        }

        // The totals are uploaded only once the fragment reports that every item has finished.
        if (mFragment.isAllCalculationFinished()) {
        	mFragment.uploadSizeAndCount();
        }

        mAdapter.notifyDataSetChanged();

        // Each finished task starts the next one unless this task was cancelled, which stops the
        // chain.
        if (!isCancelled()) {
        	mFragment.startCalc();
        }
    }

    /**
    *  計算
    *
    * @param file
    * @return
    */
    private FolderItem calc(File file) {
        FolderItem item = new FolderItem();
        if (file != null) {
            // Example: a folder holding target file a of 100 bytes, a subfolder with target file b
            // of 200 bytes, and one non-target file gives size 300, count 2 and the paths of a and
            // b.
            if (file.isDirectory()) {
                File[] files = file.listFiles();
    			if (files != null) {
    	            int len = files.length;
    	            for (int i = 0; i < len; i++) {
    	                FolderItem tmpItem = calc(files[i]);
    	                // A null child result means cancellation or a timeout deeper in the tree.
    	                // It propagates up, so the whole walk returns null.
    	                if (tmpItem != null) {
    	                    item.setSize(item.getSize() + tmpItem.getSize());
    	                    item.setCount(item.getCount() + tmpItem.getCount());
    	                    item.addAllPathArray(tmpItem.getPathArray());
    	                } else {
    	                	item = null;
    	                	break;
    	                }
    	                if (isCancelled()) {
    	                	item = null;
    	                	break;
    	                }
    	                // Once more than 30,000 ms have passed since mStart, the walk is abandoned
    	                // with null.
    	                long time = System.currentTimeMillis() - mStart;
    	                if (TIMEOUT < time) {
    	                    item = null;
    	                	break;
    	                }
    	            }
    			} else {
    				// listFiles returns null for an unreadable folder or an I/O error. Such a
    				// folder counts as empty instead of failing the walk.
    				item = new FolderItem();
    			}
            }
            else {
                // A plain file counts only if the fragment accepts it. Otherwise the empty item
                // adds zero size and zero count.
                if (mFragment.isTargetFile(file)) {
                    item.setSize(file.length());
                    item.setCount(1);
                    String path = file.getPath();
                    item.addPath(path);
                }
            }
        }

        return item;
    }
}
