/*
 * Turns a list of menu titles into context-menu rows, each a title with an optional favorite icon,
 * and disables the queue rows when the player is in certain states. The constructors load the
 * resource strings for the favorite, queue-next and queue-last items. getView and isEnabled
 * recognize those rows only by comparing each item's text with these strings, and a string a
 * constructor does not load stays null and matches nothing. Both methods test the same player
 * condition from CommonSoundInfo, so grey text and a disabled click go together, and neither
 * applies in demo mode.
 */
package com.draratro.ANAP.functions.common;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.List;

import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.PlayingAudioInfo;

/**
 * Adapter of the context menu.<br>
 */
public class ContextAdapter extends ArrayAdapter<String> {
    /**
     * Kept for the demo-mode check and the color lookups done for each row.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Menu texts used to recognize special rows; null means that kind of row is not expected in
     * this menu.
     */
    private String mQueueFavorite = null;
    private String mQueueNext = null;
    private String mQueueLast = null;
    /**
     * Favorite icon choice: -1 shows the unfavorite image, 1 the favorite image, and anything else
     * the empty image. It stays 0 unless a constructor sets it.
     */
    private int mFavoriteType = 0;
    /**
     * Defaults to empty so the equals call in getView needs no null guard, unless a caller passes
     * null.
     */
    private String mServiceName = "";

    /**
     * Constructor
     */
    public ContextAdapter(Context context, List<String> objects) {
        // Resource id 0 is passed because getView inflates its own layout instead of using the one
        // ArrayAdapter would.
        super(context, 0, objects);

        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Constructor with queue menu items
     */
    public ContextAdapter(Context context, List<String> objects,
                          int queueNext, int queueLast) {
        super(context, 0, objects);

        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resources res = context.getResources();
        // queueNext and queueLast are string resource ids, resolved once here so that rows can be
        // compared by their text.
        mQueueNext = res.getString(queueNext);
        mQueueLast = res.getString(queueLast);
    }

    /**
     * Constructor with favorite and queue menu items
     */
    public ContextAdapter(Context context, List<String> objects,
                          int favorite, int queueNext, int queueLast, int status) {
        super(context, 0, objects);

        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resources res = context.getResources();
        mQueueFavorite = res.getString(favorite);
        mQueueNext = res.getString(queueNext);
        mQueueLast = res.getString(queueLast);
        mFavoriteType = status;
    }

    /**
     * Constructor with favorite menu item of a service
     */
    public ContextAdapter(Context context, List<String> objects, int favoriteType,
            String serviceName) {
        super(context, 0, objects);

        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // This menu always uses the fixed stations favorite text and leaves the queue strings
        // null, so no row is greyed.
        mQueueFavorite = context.getResources().getString(
                R.string.MBAPID_STATIONSCONTXT_MENU);
        mFavoriteType = favoriteType;
        mServiceName = serviceName;
    }

    @Override
    public boolean isEnabled(int position) {
        boolean valid = true;
        // Queue rows are disabled only outside demo mode, and only when the power status is 0 or
        // -2, the playback state is 102, or the playback type is one of the four listed. All other
        // rows stay enabled.
        if (!CommonPreference.getInstance().isDemoMode(mContext)) {
            PlayingAudioInfo playingAudio = CommonSoundInfo.getInstance().getAudioInfo();
            String playingAudioType = playingAudio.getPlaybackType();
            int powerStatus = CommonSoundInfo.getInstance().getPowerStatus();
            if (powerStatus == 0
                || powerStatus == -2
                || playingAudio.getState() == 102
                || "station".equals(playingAudioType)
                || "stationHistory".equals(playingAudioType)
                || "stationFavorite".equals(playingAudioType)
                || "download".equals(playingAudioType)
                ) {
                String item = getItem(position);
                // A null item becomes empty so the comparisons below cannot throw.
                if (item == null) {
                    item = "";
                }

                // A queue string that was never loaded is null, so equals returns false and the
                // row stays enabled.
                if (item.equals(mQueueNext) || item.equals(mQueueLast)) {
                    // Grey out
                    valid = false;
                }
            }
        }

        return valid;
    }

    @Override
    public View getView(int position, View convertView,
            ViewGroup parent) {
        ContextHolder holder;

        if (convertView == null) {
            // Inflated without a parent. The holder built here is stored as the tag, so recycled
            // rows skip the findViewById lookups.
            convertView = mInflater.inflate(R.layout.context_item_track, null);
            holder = new ContextHolder();
            holder.name = (TextView) convertView.findViewById(R.id.menu_title);
            holder.image = (ImageView) convertView.findViewById(R.id.menu_favorite);

            convertView.setBackgroundResource(R.drawable.bg_list_item);

            convertView.setTag(holder);
        } else {
            holder = (ContextHolder) convertView.getTag();
        }

        String item = getItem(position);
        if (item == null) {
            item = "";
        }

        // Favorite
        if (item.equals(mQueueFavorite)) {
            holder.image.setVisibility(View.VISIBLE);
            // Example: constructed with status 1, the favorite row shows MENU_FAVORITE; with
            // status 0 the icon stays visible but shows MENU_NONE.
            if (mFavoriteType == -1) {
                holder.image.setImageResource(ImgID.MENU_UNFAVORITE);
            } else if (mFavoriteType == 1) {
                holder.image.setImageResource(ImgID.MENU_FAVORITE);
            } else { // Hide favorite image.
                holder.image.setImageResource(ImgID.MENU_NONE);
            }
        } else {
            // Other rows hide the icon with GONE, which a recycled row that last showed the
            // favorite icon needs as a reset.
            if (mServiceName.equals("spotify_connect")) {
                holder.image.setVisibility(View.GONE);
            } else {
                holder.image.setVisibility(View.GONE);
            }
        }

        // Menu title
        if (holder.name != null) {
            holder.name.setText(item);
        }

        // Grey out queue menu buttons
        if (!CommonPreference.getInstance().isDemoMode(mContext)) {
            PlayingAudioInfo playingAudio = CommonSoundInfo.getInstance().getAudioInfo();
            String playingAudioType = playingAudio.getPlaybackType();
            int powerStatus = CommonSoundInfo.getInstance().getPowerStatus();
            // Same condition as isEnabled, so the greyed rows are exactly the ones that cannot be
            // clicked.
            if (powerStatus == 0
                || powerStatus == -2
                || playingAudio.getState() == 102
                || "station".equals(playingAudioType)
                || "stationHistory".equals(playingAudioType)
                || "stationFavorite".equals(playingAudioType)
                || "download".equals(playingAudioType)
                ) {
                if (item.equals(mQueueNext) || item.equals(mQueueLast)) {
                    // Grey out
                    holder.name.setTextColor(mContext.getResources().getColor(R.color.white_20));
                } else {
                    // Set back to white explicitly because the view may be a recycled row that was
                    // greyed.
                    holder.name.setTextColor(mContext.getResources().getColor(R.color.white));
                }
            } else {
                holder.name.setTextColor(mContext.getResources().getColor(R.color.white));
            }
        }

        return convertView;
    }

    private class ContextHolder {
        private TextView name;
        private ImageView image;
    }
}
